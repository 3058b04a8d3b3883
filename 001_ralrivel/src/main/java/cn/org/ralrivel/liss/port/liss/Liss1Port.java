/*
 * Connects a MiniSeedPort to one station's data server over a plain TCP socket using LISS1.
 * connectServer opens the socket with a 120-second read timeout and hands its input stream to the
 * inherited receiveFromLISS field. On any connection failure it sleeps four minutes and returns
 * false. closePort runs the superclass shutdown first and then closes this class's socket.
 */
package cn.org.ralrivel.liss.port.liss;

import cn.org.ralrivel.liss.port.MiniSeedPort;
import cn.org.ralrivel.liss.port.MiniSeedStreamInf;
import cn.org.ralrivel.util.Log4jConfig;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

public class Liss1Port extends MiniSeedPort implements MiniSeedStreamInf {
    static Logger logger = Logger.getLogger(Liss1Port.class);

    protected Socket socket = null;
    private String stationCode;

    public Liss1Port() {
        thisPort = this; // for liss1port

    }

    public Liss1Port(final String newServerName, final int newSeedPort,
                     final String stationCode) {
        super(newServerName, newSeedPort);
        this.stationCode = stationCode;
        thisPort = this; // for liss1port
        // Called last, after the station code is assigned, so getStationCode already returns it by
        // the time sendMiniSeedData runs.
        super.sendMiniSeedData();

    }

    /**
     * Connects a server with LISS1 protocol.
     *
     * @return boolean -- Whether or not a connect server success.
     */
    public boolean connectServer() {
        logger.info("Connecting " + host + ":" + port + " LISS1..." +
                 " In Liss1Port");
        try {
            socket = new Socket(host, port);
            socket.setSoTimeout(120000);
            receiveFromLISS = socket.getInputStream();
        }
        catch (UnknownHostException uhEx) {
            logger.warn("Unknown host " + host
                       + " : " + uhEx);
            try {
                // 4 * 60 * 1000 is 240000 ms, four minutes, before the method returns false. An
                // interruption cuts the wait short and is otherwise ignored.
                Thread.sleep(4 * 60 * 1000);
            }
            catch (InterruptedException ex) {
            }
            return false;
        }
        catch (InterruptedIOException iEx) {
            logger.warn(host + ":" + port + ": Socket Timeout");
            try {
                Thread.sleep(4 * 60 * 1000);
            }
            catch (InterruptedException ex) {
            }
            return false;
        }
        catch (IOException ioEx) {
            logger.warn("Failed I/O to " + host + ":" + port + " : " + ioEx);
            try {
                Thread.sleep(4 * 60 * 1000);
            }
            catch (InterruptedException ex) {
            }
            return false;
        }
        logger.info("Connected " + host + ":" + port);
        return true;
    }

    /**
     * @return String[] -- the single station code of this port.
     */
    public String[] getStationCode() {
        // Wraps the single station code in a one-element array to fit the array-based interface.
        String[] stns = new String[1];
        stns[0] = stationCode;
        return stns;
    }

    /**
     * Closes port and cleans up the socket.
     */
    public void closePort() {
        super.closePort();
        this.clean();
    }

    /**
     * Closes the socket.
     */
    private void clean() {
        try {
            if (socket != null) {
                socket.close();
            }
            // If close throws, this line is skipped and the field keeps the closed socket.
            socket = null;
        }
        catch (IOException ioEx) {
            logger.warn(ioEx.getMessage(), ioEx);
            logger.warn("Failed I/O to " + host + " : " + ioEx +
                                  " in this.close()");
        }
    }

    public static void main(String[] args) {
        Log4jConfig.loadForMain("Liss1Port.properties");
        new Liss1Port("127.0.0.1", 4000, "SHT");
    }

    public void setStationCode(String[] stationCode) {
        // Only the first element is kept. An empty array throws ArrayIndexOutOfBoundsException,
        // and a null array throws NullPointerException.
        this.stationCode = stationCode[0];
    }
}
