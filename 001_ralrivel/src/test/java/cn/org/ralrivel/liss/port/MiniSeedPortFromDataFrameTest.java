/*
 * Drives MiniSeedPortFromDataFrame against an NmxpDevice on a local port. One test collects the
 * records fired to a listener and checks their samples. The other shows that a channel regex
 * matching nothing makes the connection fail. The listener hands records to the test thread
 * through a blocking queue.
 */
package cn.org.ralrivel.liss.port;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import cn.org.ralrivel.liss.port.event.MiniSeedPortEvent;
import cn.org.ralrivel.liss.port.event.MiniSeedPortEventListener;
import cn.org.ralrivel.liss.port.nanometrics.NaqsClient;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import standin.NmxpDevice;

public class MiniSeedPortFromDataFrameTest {

	/**
	 * Builds a client for the local device that subscribes only to channel names matching regex
	 * and stamps network GD on the records.
	 */
	private NaqsClient client(int port, String regex) {
		NaqsClient client = new NaqsClient("127.0.0.1", port);
		client.setChanRegex(new String[] { regex });
		client.setNetworkId("GD");
		return client;
	}

	@Test
	public void naqsDataIsFiredAsMiniSeedOfTheSamplesSent() throws Exception {
		NmxpDevice device = new NmxpDevice();
		device.setInterval(2);
		int port = device.listen(0);
		MiniSeedPortFromDataFrame msPort = new MiniSeedPortFromDataFrame();
		msPort.setClient(client(port, ".*BH."));
		final BlockingQueue<byte[]> got = new LinkedBlockingQueue<byte[]>();
		msPort.addMiniSeedPortEventListener(new MiniSeedPortEventListener() {
			public void miniSeedEvent(MiniSeedPortEvent e) {
				got.add(e.getGenericMiniSeedRecord().getBytes());
			}
		});
		try {
			msPort.openPort();
			int checked = 0;
			// Keeps reading records until at least 1000 samples have been verified in total; a 10
			// s wait that yields nothing fails at assertNotNull.
			while (checked < 1000) {
				byte[] record = got.poll(10, TimeUnit.SECONDS);
				assertNotNull(record);
				checked += MiniSeedCheck.check(record, device.getStart(), 50, "BHZ", "BHN", "BHE");
			}
		} finally {
			msPort.closePort();
			device.stop();
		}
	}

	@Test
	public void noMatchingChannelIsNoConnection() throws Exception {
		NmxpDevice device = new NmxpDevice();
		MiniSeedPortFromDataFrame msPort = new MiniSeedPortFromDataFrame();
		// The regex matches none of the BH channels received in the first test, so both the
		// connect call and the status check must report failure.
		msPort.setClient(client(device.listen(0), ".*HH."));
		try {
			assertFalse(msPort.connectServer());
			assertFalse(msPort.connectOK());
		} finally {
			device.stop();
		}
	}
}
