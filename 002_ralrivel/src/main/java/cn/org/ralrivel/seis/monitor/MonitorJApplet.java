/*
 * Builds the monitoring window with four tabbed internal frames and wires it to Spring-configured
 * services and JMS listener containers. init resolves a base URL and lays out the panels. config
 * then loads two Spring contexts and fills the static fields other classes read, such as the
 * station service, network info and alarm strategy. Panels are linked by property change
 * listeners, and alarm events from the shared AlarmEvent bean play a sound and retitle the global
 * frame. main runs the same applet inside a JFrame.
 */
package cn.org.ralrivel.seis.monitor;

import cn.org.ralrivel.jopens.service.StationManagerService;
import cn.org.ralrivel.seis.rts.AlarmEvent;
import cn.org.ralrivel.util.Log4jConfig;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.jms.listener.DefaultMessageListenerContainer;

/**
 * A JFC/Swing based applet.
 */
public class MonitorJApplet extends JApplet implements PropertyChangeListener {

    private static final long serialVersionUID = -6180274838277202206L;
    static Logger logger = Logger.getLogger(MonitorJApplet.class);
    boolean standalone = false;
    /**
     * These statics are set by config and read elsewhere: NetworkInfo reads sms and LoggerJPanel
     * reads alarm, so config must run before those objects are built or notified.
     */
    static MonitorClient monitorClient = null;
    static FileSystemXmlApplicationContext factory;
    static StationManagerService sms;
    static NetworkInfo networkInfo = null;
    static AlarmStrategy alarm = null;

    static URL baseURL;

    InternalFramePanel gobalsfp = new InternalFramePanel();
    InternalFramePanel stationfp = new InternalFramePanel();
    InternalFramePanel strategyfp = new InternalFramePanel();
    InternalFramePanel loggerfp = new InternalFramePanel();

    JTabbedPane jTabbedPane1 = new JTabbedPane();
    GobalsJPanel jPanel1 = new GobalsJPanel();
    /**
     * Created in jbInit rather than here, so it stays null until init has laid out the frames.
     */
    StationJPanel jPanel2 = null;
    StrategyJPanel jPanel4 = new StrategyJPanel();
    LoggerJPanel jPanel3 = new LoggerJPanel();
    private AlarmEvent alarmEvent;

    DefaultMessageListenerContainer alarmTopicHandlerContainer = null;
    DefaultMessageListenerContainer alarmEventContainer = null;
    DefaultMessageListenerContainer eqimContainer = null;
    AudioClip audioEQ = null;

    static {
        try {
            // A failure to set the cross-platform look and feel is ignored and the default stays
            // in use.
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (Exception e) {
        }
    }

    /**
     * Get a parameter value
     */
    public String getParameter(String key, String def) {
        // Standalone runs read system properties; otherwise an applet parameter wins and def is
        // used only when it is absent.
        return standalone ? System.getProperty(key, def)
                : (getParameter(key) != null ? getParameter(key) : def);
    }

    /**
     * Construct the applet
     */
    public MonitorJApplet() {
    }

    /**
     * Initialize the applet
     */
    public void init() {

        logger.info("init ...");
        try {
            try {
                // getCodeBase may fail or give null outside a browser; the current working
                // directory then serves as the base for loading the alarm sound.
                baseURL = this.getCodeBase();
            } catch (Exception e) {
                baseURL = null;
            }
            if (baseURL == null) {
                File file = new File(".");
                baseURL = file.toURI().toURL();
            }
            logger.info("file to url..." + baseURL.toString());
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // config runs even when jbInit threw, since that exception is only printed.
        config();

        logger.info("config success");
    }

    public void config() {
        // The first context supplies the client, the station service, the handlers and the JMS
        // containers.
        factory = new FileSystemXmlApplicationContext(new String[]{"resource/MonitorJApplet.xml"});
        logger.info("getting Monitor client ...");
        monitorClient = (MonitorClient) factory.getBean("monitorClient");
        logger.info("got Monitor client.");
        logger.info("getting StationManager Service ...");
        sms = (StationManagerService) factory.getBean("stationManagerService");
        logger.info("got StationManager Service.");
        // NetworkInfo's constructor queries sms, so the service must be fetched before this line.
        networkInfo = new NetworkInfo();
        logger.info("got Network Info.");
        alarm = new AlarmStrategy();
        logger.info("new alarm strategy");
        jPanel1.config();


        // Each handler is given the global panel's alarm panel before its container starts, so
        // messages arriving right after start have a panel to update.
        AlarmEqimHandler eqimHandler = (AlarmEqimHandler) factory.getBean("eqimHandler");
        eqimHandler.setAlarmJPanel(jPanel1.alarmJPanel);
        eqimContainer = (DefaultMessageListenerContainer) factory.getBean("eqimContainer");
        eqimContainer.start();
        logger.info("started eqim Container.");

        AlarmTopicHandler ath = (AlarmTopicHandler) factory.getBean("alarmTopicHandler");
        ath.setAlarmJPanel(jPanel1.alarmJPanel);
        // The link runs both ways: the alarm panel also keeps a reference to the handler.
        jPanel1.alarmJPanel.setAlarmTopicHandler(ath);
        alarmTopicHandlerContainer = (DefaultMessageListenerContainer) factory.getBean("athc");
        alarmTopicHandlerContainer.start();
        logger.info("started Alarm Topic Container.");

        alarmEventContainer = (DefaultMessageListenerContainer) factory.getBean("alarmEventContainer");
        alarmEventContainer.start();
        logger.info("started Alarm Event Container.");
        alarmEvent = (AlarmEvent) factory.getBean("alarmEvent");
        alarmEvent.addPropertyChangeListener(this);

        //读取告警策略
        factory = new FileSystemXmlApplicationContext(new String[]{"resource/alarmStrategy.xml"});
        // From here the static factory holds this second context, which is the one main's window
        // handler closes.
        StrategyBean strategyBean = (StrategyBean) factory.getBean("strategyBean");
        jPanel4.config(strategyBean);
        jPanel3.config(strategyBean);
        // Strategy panel changes reach both the alarm panel and the logger panel, which reacts to
        // stationStatus events.
        jPanel4.addPropertyChangeListener(jPanel1.alarmJPanel);
        jPanel4.addPropertyChangeListener(jPanel3);
        // After the strategy has its stations: the station panel's monitor listener asks it about
        // each station.
        jPanel2.config(stationfp);

        jPanel2.addPropertyChangeListener(jPanel1.alarmJPanel);
        try {
            // The clip is resolved against baseURL; on failure audioEQ stays null and alarms
            // arrive without sound.
            audioEQ = Applet.newAudioClip(new URL(baseURL, "resource/audio/alarm.au"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Calling stop before play restarts the clip from the beginning if a new alarm comes while
        // it is still sounding; the new value must be a String, which becomes the global frame's
        // title.
        if (evt.getPropertyName().equals("alarmEvent")) {
            if (audioEQ != null) {
                audioEQ.stop();
                audioEQ.play();
            }
            String eventMsg = (String) evt.getNewValue();
            gobalsfp.setTitle(eventMsg);
        }
    }

    /**
     * Component initialization
     * <p/>
     *
     * @throws Exception
     */
    private void jbInit() throws Exception {
        this.setSize(new Dimension(1024, 768));
        getContentPane().add(jTabbedPane1, BorderLayout.CENTER);
        gobalsfp.addMainInternalFrame(jPanel1);
        jPanel2 = new StationJPanel();
        stationfp.addMainInternalFrame(jPanel2);
        strategyfp.addMainInternalFrame(jPanel4);
        loggerfp.addMainInternalFrame(jPanel3);


        // Tab indexes follow the add order: Global 0, Station 1, Strategy 2, Logger 3.
        jTabbedPane1.add(gobalsfp, "Global");
        jTabbedPane1.add(stationfp, "Station");
        jTabbedPane1.add(strategyfp, "Strategy");
        jTabbedPane1.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent evt) {
                jTabbedPane1StateChanged(evt);
            }
        });

        jTabbedPane1.add(loggerfp, "Logger");
    }

    private void jTabbedPane1StateChanged(ChangeEvent evt) {
        // Index 2 is the Strategy tab, so the strategy panel's getParameter is called each time
        // that tab is selected.
        if (jTabbedPane1.getSelectedIndex() == 2) {
            jPanel4.getParameter();
        }
    }

    /**
     * Start the applet
     */
    public void start() {
    }

    /**
     * Stop the applet
     */
    public void stop() {
    }

    /**
     * Destroy the applet
     */
    public void destroy() {
        // Stops the client, the two panels, then the three JMS containers; all of them are created
        // during init.
        monitorClient.quit();
        jPanel1.stop();
        jPanel2.stop();
        alarmEventContainer.shutdown();
        alarmTopicHandlerContainer.shutdown();
        eqimContainer.shutdown();
    }

    /**
     * Get Applet information
     *
     * @return a String representing the applet's information
     */
    public String getAppletInfo() {
        return "Applet Information";
    }

    /**
     * Get parameter info
     *
     * @return a string array representing the applet's parameter information
     */
    public String[][] getParameterInfo() {
        return null;
    }

    /**
     * Main method
     *
     * @param args
     *            String[]
     */
    public static void main(String[] args) {

        // 1.Load log4j
        Log4jConfig.loadForMain("Monitor.properties");

        MonitorJApplet applet = new MonitorJApplet();
        // standalone must be set before init so that getParameter reads system properties.
        applet.standalone = true;
        JFrame frame = new JFrame();
        frame.addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent evt) {
                // Closing the window quits the client, closes the Spring context held in factory
                // and ends the JVM.
                monitorClient.quit();
                factory.close();
                System.exit(0);
            }
        });
        frame.setTitle("Applet Frame");
        frame.getContentPane().add(applet, BorderLayout.CENTER);
        applet.init();
        applet.start();
        frame.setSize(1024, 788);
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the frame: on a 1920 by 1080 screen the 1024 by 788 frame is placed at (448,
        // 146).
        frame.setLocation((d.width - frame.getSize().width) / 2,
                (d.height - frame.getSize().height) / 2);
        frame.setVisible(true);
    }
}
