/*
 * Sends alarm events to a JMS destination, and as a listener forwards received text alarms to
 * PropertyChangeListeners. Sending goes through the injected JmsTemplate, either as plain text or
 * as a persistent bytes message with string properties. onMessage turns each TextMessage into an
 * "alarmEvent" property change and ignores other message types. main picks a role from its first
 * argument, receiver or sender.
 */
package cn.org.ralrivel.seis.rts;

import cn.org.ralrivel.util.Log4jConfig;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.jms.BytesMessage;
import javax.jms.DeliveryMode;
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

/**
 * 
 * Alarm Event Server, can be used as a subscriber(Receiver)
 * or sender(publisher).
 * 
 *
 */
public class AlarmEvent implements MessageListener{

	static Logger logger = Logger.getLogger(AlarmEvent.class);
	private JmsTemplate jmsTemplate;
	/**
	 * Used by both send methods; the listener container's own destination comes from the Spring
	 * configuration.
	 */
	private String destinationName = "rts.alarm";
	transient PropertyChangeSupport alarmBrokerSupport =new PropertyChangeSupport(this);

	public synchronized void removePropertyChangeListener(PropertyChangeListener l) {
		alarmBrokerSupport.removePropertyChangeListener(l);       
	}
	public synchronized void addPropertyChangeListener(PropertyChangeListener l) {
		alarmBrokerSupport.addPropertyChangeListener(l);       
	}
	
    public void send(final String event) {

        // The template creates the session; the creator only builds the message within it.
        jmsTemplate.send(destinationName, new MessageCreator() {
            public Message createMessage(Session session) throws JMSException {
            	return session.createTextMessage(event);
            }
        });
    }
    /**
     * The caller supplies the payload bytes with dataType and id properties. The remaining
     * properties are fixed values, and delivery is marked persistent.
     */
    public void send(final String dataType, final String id, final byte[] eventMsg) {

        jmsTemplate.send(destinationName, new MessageCreator() {
            public Message createMessage(Session session) throws JMSException {
            	BytesMessage bmsg=session.createBytesMessage();
            	bmsg.writeBytes(eventMsg);
            	bmsg.setStringProperty("dataType", dataType);
            	bmsg.setStringProperty("id",id);
            	bmsg.setStringProperty("Operator","MSDP");
            	bmsg.setJMSDeliveryMode(DeliveryMode.PERSISTENT);
            	bmsg.setStringProperty("Net_code","HE");
            	bmsg.setStringProperty("Type","P");
            	bmsg.setStringProperty("Cata_id","2003090600243");
            	return bmsg;
            }
        });
    }
    public void onMessage(Message message) {
        if (message instanceof TextMessage) {
            TextMessage tm = (TextMessage) message;
            try {
                String msg=tm.getText();
                // The old value is "", so PropertyChangeSupport skips firing when the text itself
                // is empty.
                alarmBrokerSupport.firePropertyChange("alarmEvent","",msg);
                logger.info("Got msg: "+msg);
            } catch (JMSException ex) {
                logger.warn(ex.getMessage(),ex);
            }
        }
    }
    public void setJmsTemplate(JmsTemplate jmsTemplate) {
        this.jmsTemplate = jmsTemplate;
    }
    
 
	public static void main(String[] args) {
		Log4jConfig.loadForMain("log4j.properties");
        FileSystemXmlApplicationContext ctx = new FileSystemXmlApplicationContext(new String[] {"AlarmEvent.xml" });
    	AlarmEvent ath=new AlarmEvent();
        ath.setJmsTemplate((JmsTemplate) ctx.getBean("jmsTemplate"));
        // args[0] must be given; "receiver" starts the listener container, and any other value
        // sends a single "Alarm/Start" text.
        if (args[0].equals("receiver")){
        	DefaultMessageListenerContainer container = (DefaultMessageListenerContainer) ctx.getBean("listenerContainer");
        	container.start();	        	
        }else{
        	ath.send("Alarm/Start");
        	System.out.println("sent");
        	ctx.close();
        }
        try {
			// Keeps the process alive for one hour so the receiver can get messages, then exits
			// with status -1 in either role.
			Thread.sleep(60*60*1000);
		} catch (Exception e) {
		}
    	System.exit(-1);

	}

}
