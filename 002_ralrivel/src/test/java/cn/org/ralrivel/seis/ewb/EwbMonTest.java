/*
 * Integration test over an MQTT broker. A log4j appender collects the messages of EwbMon and
 * EwbSub in a queue. The monitor and the subscriber start on separate threads, and once both have
 * logged "Subscribed", EwbPub publishes a bulletin. The test then waits for the monitor to log
 * both the bulletin and this subscriber's acknowledgement, and the appender is removed in finally.
 */
package cn.org.ralrivel.seis.ewb;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

/**
 * Needs an MQTT broker: mosquitto on 127.0.0.1:1883, or the setting mqtt.host.
 */
public class EwbMonTest {

	@Test
	public void bulletinIsAcknowledgedAndTheMonitorLogsBoth() throws Exception {
		String host = System.getProperty("mqtt.host", "tcp://127.0.0.1:1883");
		final BlockingQueue<String> log = new LinkedBlockingQueue<String>();
		// Queues only the logger name and the rendered message, with no layout, so requiresLayout
		// returns false.
		AppenderSkeleton app = new AppenderSkeleton() {
			protected void append(LoggingEvent e) {
				log.add(e.getLoggerName() + " " + e.getRenderedMessage());
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		};
		Logger.getLogger(EwbMon.class).addAppender(app);
		Logger.getLogger(EwbSub.class).addAppender(app);
		try {
			final EwbMon mon = new EwbMon();
			mon.setHost(host);
			// The nanoTime suffix gives each client a new user name on every run.
			mon.setUser("mon-" + System.nanoTime());
			final EwbSub sub = new EwbSub();
			sub.setHost(host);
			sub.setUser("sub-" + System.nanoTime());
			for (Runnable r : new Runnable[] { mon::subscribe, sub::subscribe }) {
				Thread t = new Thread(r);
				// Daemon threads do not keep the JVM running after the test ends.
				t.setDaemon(true);
				t.start();
			}
			int subscribed = 0;
			// Each poll waits up to 10 s. The loop stops after two "Subscribed" lines or at the
			// first timeout (null), and the test publishes either way.
			for (String s; subscribed < 2 && (s = log.poll(10, TimeUnit.SECONDS)) != null;) {
				subscribed += s.contains("Subscribed") ? 1 : 0;
			}
			EwbPub pub = new EwbPub();
			pub.setHost(host);
			pub.setUser("pub-" + System.nanoTime());
			// The checks below expect ver=1, msgType=1, msgId=4321, serial=2 and mag=6.5 back from
			// these arguments.
			pub.publish((short) 1, (short) 1, 4321, (short) 2, 1700000000000L, (short) 4, 39.6f, 117.2f, 10, 6.5f, 8.1f,
					(short) 2, "GD");
			boolean bul = false, ack = false;
			for (String s; !(bul && ack) && (s = log.poll(10, TimeUnit.SECONDS)) != null;) {
				bul |= s.startsWith(EwbMon.class.getName() + " Got: ver=1/msgType=1/msgId=4321/serial=2/") && s.contains("/mag=6.5/");
				// The acknowledgement must carry this subscriber's client id and end with
				// msgId.serial, here 4321.2.
				ack |= s.startsWith(EwbMon.class.getName() + " Got: clientId=" + sub.getClientId() + "/") && s.endsWith("/ackId=4321.2");
			}
			// A false flag here means the loop above ran out of 10-second waits before seeing that
			// message.
			assertTrue("bulletin logged by the monitor", bul);
			assertTrue("acknowledgement logged by the monitor", ack);
		} finally {
			Logger.getLogger(EwbMon.class).removeAppender(app);
			Logger.getLogger(EwbSub.class).removeAppender(app);
		}
	}
}
