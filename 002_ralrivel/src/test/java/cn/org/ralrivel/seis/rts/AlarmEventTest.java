/*
 * Loads the AlarmEvent.xml Spring context, swaps its broker for an embedded in-memory ActiveMQ
 * broker, and checks that a message sent through the shared JmsTemplate reaches the context's
 * alarmEvent bean as a property change. The broker URL has to be changed before the listener
 * container starts, so the steps must stay in this order.
 */
package cn.org.ralrivel.seis.rts;

import static org.junit.Assert.assertEquals;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.listener.DefaultMessageListenerContainer;

public class AlarmEventTest {

	@Test
	public void sentAlarmReachesTheStartedReceiver() throws Exception {
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("AlarmEvent.xml");
		try {
			// an embedded broker instead of the one the settings name
			ctx.getBean("connectionFactory", ActiveMQConnectionFactory.class).setBrokerURL("vm://rts?broker.persistent=false&broker.useJmx=false");
			final BlockingQueue<Object> got = new LinkedBlockingQueue<Object>();
			// Property-change events on the receiving bean are collected in a queue, so that the
			// test thread can wait for them.
			ctx.getBean("alarmEvent", AlarmEvent.class).addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent e) {
					got.add(e.getNewValue());
				}
			});
			// The container is started explicitly, after the listener is registered, so that no
			// message is consumed before the listener exists.
			ctx.getBean("listenerContainer", DefaultMessageListenerContainer.class).start();
			// A separate AlarmEvent acts only as the sender, sharing the context's JmsTemplate.
			AlarmEvent sender = new AlarmEvent();
			sender.setJmsTemplate((JmsTemplate) ctx.getBean("jmsTemplate"));
			sender.send("Alarm/Start");
			// poll returns null after 10 s, so a lost message fails the assertion instead of
			// hanging the test.
			assertEquals("Alarm/Start", got.poll(10, TimeUnit.SECONDS));
		} finally {
			ctx.close();
		}
	}
}
