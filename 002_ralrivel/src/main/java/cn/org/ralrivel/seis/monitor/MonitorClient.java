/*
 * Logs in to a LISS server and streams its results into a shared queue, whose registered listeners
 * react to each added element. init blocks in loopConnect until a login succeeds or quit is
 * called. It then starts a background dispatcher thread that reads results from the agent stream
 * and reconnects after failures. quit sets the flag both outer loops poll and asks the client to
 * quit; connectionOK reflects only the outcome of the latest connect attempt.
 */
package cn.org.ralrivel.seis.monitor;

import cn.org.ralrivel.liss.client.LissClient;
import cn.org.ralrivel.liss.client.LissException;
import cn.org.ralrivel.liss.message.Result;
import cn.org.ralrivel.util.Log4jConfig;
import cn.org.ralrivel.util.QueueAddElementEventListener;
import cn.org.ralrivel.util.SynchronizedFixQueue;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class MonitorClient {
    static Logger logger = Logger.getLogger(MonitorClient.class);

    private String baseURL = "10.5.73.214";
    private String user = "liss";
    private String passwd = "PASSWORD";

    private LissClient client = null;

    private boolean connectionOK = false;
    private boolean bQuit = false;
    private boolean loopAlarm = false;

    /**
     * Holds received results; 50 and the name are passed to the queue, and listeners added below
     * are attached to it.
     */
    private SynchronizedFixQueue<Result> monitorQueue = new SynchronizedFixQueue<Result>(50, "monitorQueue");

    public void init() {

        receiveMonitorMessage();
    }

    public String getBaseURL() {
        return baseURL;
    }

    public String getUser() {
        return user;
    }

    public String getPasswd() {
        return passwd;
    }

    public void addMonitorMessageListener(QueueAddElementEventListener listener) {
        this.monitorQueue.addQueueAddElementEventListener(listener);
    }

    public void removeMonitorMessageListener(QueueAddElementEventListener listener) {
        this.monitorQueue.removeQueueAddElementEventListener(listener);
    }

    public boolean isConnectionOK() {
        return connectionOK;
    }

    /**
     * Replaces any earlier client with a new one for baseURL and logs in with the current user and
     * passwd, so setters take effect only on the next call.
     */
    public void connectServer() throws IOException, LissException {
        this.client = new LissClient(baseURL);
        this.client.login(this.user, this.passwd);

    }

    public void quit() {
        this.bQuit = true;
        try {
            client.quit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Retries the login every 10 seconds until one succeeds or quit is called, so it can block the
     * caller for as long as the server stays unreachable.
     */
    private void loopConnect() {
        while (!bQuit) {
            try {
                connectServer();
                logger.info("Connected " + baseURL);
                connectionOK = true;
                break;
            } catch (Exception ex) {
                connectionOK = false;
                logger.warn(ex.getMessage());
                try {
                    Thread.sleep(1000 * 10);
                } catch (InterruptedException ex1) {
                }
            }
        }
    }

    public void receiveMonitorMessage() {
        loopConnect();
        // The inner read loop ends only through an exception. End of stream waits 30 seconds and
        // asks for a new agent stream on the same login. An I/O or LISS error waits 120 seconds,
        // reconnects, then also waits 30 seconds, so recovery takes at least 150 seconds plus any
        // 10-second retries. quit is noticed only between these cycles.
        Thread thread = new Thread("MonitorMessageDispatcher") {
            public void run() {
                Result res = null;
                while (!bQuit) {
                    try {
                        InputStream in = MonitorClient.this.client.agent();
                        while (true) {
                            res = Result.buildResult(in);
                            // buildResult may yield null; such reads are skipped and the loop
                            // reads again.
                            if (res != null) {
                                MonitorClient.this.monitorQueue.addBack(res);
                                if (logger.isDebugEnabled()) {
                                    logger.debug("Got a result: " + res);
                                }
                            }
                        }
                    } catch (EOFException iioEx) {
                        //服务器断开
                    } catch (IOException ioEx) {
                        logger.warn("IOException: " + ioEx.getMessage());
                        try {
                            Thread.sleep(120 * 1000);
                        } catch (InterruptedException ex) {
                        }
                        loopConnect();
                    } catch (LissException iioEx) {
                        logger.warn("SSSException: " + iioEx.getMessage());
                        try {
                            Thread.sleep(120 * 1000);
                        } catch (InterruptedException ex) {
                        }
                        loopConnect();
                    }
                    try {
                        Thread.sleep(30 * 1000);
                    } catch (InterruptedException ex) {
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * @param args
     *            the command line arguments
     */
    public static void main(String[] args) {
        // 1.Load log4j
        Log4jConfig.loadForMain("MonitorClient.properties");

        MonitorClient monitorClient = new MonitorClient();
        // The data server: a setting, with the old address as default.
        monitorClient.setBaseURL(System.getProperty("MonitorClient.baseURL", monitorClient.getBaseURL()));
        // init does not return until a login succeeds or quit is called, and the dispatcher thread
        // it starts is not a daemon, so it keeps the JVM running.
        monitorClient.init();
    }

    /**
     * @param baseURL the baseURL to set
     */
    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    /**
     * @param passwd the passwd to set
     */
    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    /**
     * @param user the user to set
     */
    public void setUser(String user) {
        this.user = user;
    }

    /**
     * @return the loopAlarm
     */
    public boolean isLoopAlarm() {
        return loopAlarm;
    }

    /**
     * @param loopAlarm the loopAlarm to set
     */
    public void setLoopAlarm(boolean loopAlarm) {
        this.loopAlarm = loopAlarm;
    }
}
