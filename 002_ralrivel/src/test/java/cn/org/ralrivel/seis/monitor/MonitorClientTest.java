/*
 * Starts a LissServer on a free port with the user liss and points a MonitorClient at it. Every
 * Result the client passes to its monitor listener goes into a blocking queue, so the test thread
 * can wait for the results in the order they arrive.
 */
package cn.org.ralrivel.seis.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cn.org.ralrivel.liss.message.Result;
import cn.org.ralrivel.util.QueueAddElementEvent;
import cn.org.ralrivel.util.QueueAddElementEventListener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import standin.LissServer;

public class MonitorClientTest {

	@Test
	public void queuesTheMonitorResultsOfTheDataServer() throws Exception {
		// Port 0 lets the server choose a free port, and getPort returns the one it bound.
		LissServer server = new LissServer(0);
		server.addUser("liss", "PASSWORD");
		server.start();
		MonitorClient client = new MonitorClient();
		client.setBaseURL("liss://127.0.0.1:" + server.getPort());
		final BlockingQueue<Result> got = new LinkedBlockingQueue<Result>();
		client.addMonitorMessageListener(new QueueAddElementEventListener() {
			public void queueAddElementHandler(QueueAddElementEvent e) {
				got.add((Result) e.getValue());
			}
		});
		try {
			client.init();
			// The first result may take up to 15 s. The second must then follow within 5 s and
			// carry a different type.
			Result r = got.poll(15, TimeUnit.SECONDS);
			assertNotNull(r);
			assertEquals(131074, r.getType());
			assertEquals(131077, got.poll(5, TimeUnit.SECONDS).getType());
		} finally {
			// These run even when an assertion fails, so both ends are always shut down.
			client.quit();
			server.close();
		}
	}
}
