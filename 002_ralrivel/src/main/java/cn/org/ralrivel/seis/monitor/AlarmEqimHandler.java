/*
 * Carries alarm messages between stations over JMS, using Spring's JmsTemplate to send and the
 * MessageListener callback to receive. The send method sends a text message, and onMessage turns
 * incoming text into a display line for the alarm panel. The template and the panel are injected
 * through setters, and send needs the template set first. main loads a Spring XML context, takes
 * the template and listener container from it, starts the container, sends "Stop", then closes the
 * context.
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

public class AlarmEqimHandler implements MessageListener {
	static Logger logger = Logger.getLogger(AlarmEqimHandler.class);
	private JmsTemplate jmsTemplate;
	private AlarmJPanel alarmJPanel;

	
	// 发消息给对方，或停止对方的此ID的警报或打开之
	public void send(final String startOrStop)  {
		// The word is prefixed in a new text message, so send("Stop") sends the body "Alarm/Stop".
		jmsTemplate.send(new MessageCreator() {
			public Message createMessage(Session session) throws JMSException {
				return session.createTextMessage("Alarm/" + startOrStop);
			}
		});
	}
	
	/**
	 * 接收到其他台的告警信息
	 */
	public void onMessage(Message message) {
		// Any message that is not a TextMessage is dropped without logging.
		if (message instanceof TextMessage) {
			TextMessage tm = (TextMessage) message;
			try {
				String msg = tm.getText();
				// If the sender did not set the Net_code property, JMS returns null and the line
				// reads "来自null, id=...".
				String m = "来自" + tm.getStringProperty("Net_code") 
						+ ", id=" + msg;
				logger.info("Got from " + m);
				// The panel is optional; without it the message is only logged.
				if (alarmJPanel != null) {
					alarmJPanel.startEqimAlarm(m);
				}
			} catch (JMSException ex) {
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

	public static void main(String[] args) {
		Log4jConfig.loadForMain("log4j.properties");
		FileSystemXmlApplicationContext ctx = new FileSystemXmlApplicationContext(new String[]{"src/cn/org/ralrivel/seis/monitor/MonitorJApplet.xml"});
		AlarmEqimHandler ath = new AlarmEqimHandler();
		ath.setJmsTemplate((JmsTemplate) ctx.getBean("jmsTemplate"));
		DefaultMessageListenerContainer container = (DefaultMessageListenerContainer) ctx.getBean("listenerContainer");
		container.start();
		// This runs while the context is still open, because the template and its connection come
		// from that context.
		ath.send("Stop");
		ctx.close();
	}

}
