/*
 * Sends and receives alarm start and stop commands over JMS as plain text of the form "Alarm/"
 * plus a word. send publishes through the injected JmsTemplate to alarmDestination. onMessage,
 * acting as a JMS MessageListener, turns "Alarm/Start" and "Alarm/Stop" into calls on the optional
 * AlarmJPanel. setJmsTemplate must be called before send, and setAlarmJPanel before incoming
 * messages have any visible effect.
 */
package cn.org.ralrivel.seis.monitor;

import cn.org.ralrivel.util.Log4jConfig;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.log4j.Logger;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;
import org.springframework.jms.listener.DefaultMessageListenerContainer;

public class AlarmTopicHandler implements MessageListener {
    static Logger logger = Logger.getLogger(AlarmTopicHandler.class);
    private JmsTemplate jmsTemplate;
    private AlarmJPanel alarmJPanel;
    /**
     * Default destination name used by send; setAlarmDestination replaces it.
     */
    private String alarmDestination ="rts.alarm";

    public AlarmTopicHandler() {
    }
    
    /**
     * The text is built inside the MessageCreator, so send("Stop") puts "Alarm/Stop" on the
     * destination; if setJmsTemplate was never called, jmsTemplate is null and this throws
     * NullPointerException.
     */
    public void send(final String startOrStop) {
        jmsTemplate.send(alarmDestination, new
                          MessageCreator() {
                              public Message createMessage(Session session) throws JMSException {
                                  return session.createTextMessage("Alarm/" + startOrStop );
                              }
                          }
                );
    }

    public void onMessage(Message message) {
    	// Messages that are not TextMessage instances are dropped without logging.
    	if (message instanceof TextMessage){
    		TextMessage tm = (TextMessage) message;
    		try {
				String msg = tm.getText();
	    		logger.info("Got msg: " + msg);
	    		// Only these two exact, case-sensitive texts trigger an action; any other text is
	    		// just logged.
	    		if (msg.equals("Alarm/Start")){
	    			// The panel is optional: with none set, commands are logged and otherwise
	    			// ignored.
	    			if (alarmJPanel != null)
	    				alarmJPanel.startEventAlarm();
	    		}
	    		if (msg.equals("Alarm/Stop")){
	    			if (alarmJPanel != null) {
	    				// Stop silences all three alarm kinds, while Start only starts the event
	    				// alarm.
	    				alarmJPanel.stopEventAlarm();
	    				alarmJPanel.stopBreakAlarm();
	    				alarmJPanel.stopEqimAlarm();
	    			}
	    		}
			} catch (JMSException ex) {
				// A failure to read the text is logged and the message is otherwise dropped.
				logger.warn(ex.getMessage(), ex);
			}
    	}
    }

	public void setJmsTemplate(JmsTemplate jmsTemplate) {
		this.jmsTemplate = jmsTemplate;
	}
	
	public void setAlarmJPanel(AlarmJPanel alarmJPanel) {
		this.alarmJPanel = alarmJPanel;
	}
	
	public String getAlarmDestination() {
		return alarmDestination;
	}

	public void setAlarmDestination(String alarmDestination) {
		this.alarmDestination = alarmDestination;
	}

	public static void main(String[] args) {
        Log4jConfig.loadForMain("log4j.properties");
        // Manual run: loads the Spring context from a path relative to the working directory,
        // starts its listener container, sends one "Alarm/Stop" and then closes the context.
        FileSystemXmlApplicationContext ctx = new FileSystemXmlApplicationContext(new String[]{"src/cn/org/ralrivel/seis/monitor/MonitorJApplet.xml"});
		AlarmTopicHandler ath = new AlarmTopicHandler();
		ath.setJmsTemplate((JmsTemplate) ctx.getBean("jmsTemplate"));
		DefaultMessageListenerContainer container = (DefaultMessageListenerContainer)ctx.getBean("listenerContainer");
		container.start();
		ath.send("Stop");
		ctx.close();
	}

}
