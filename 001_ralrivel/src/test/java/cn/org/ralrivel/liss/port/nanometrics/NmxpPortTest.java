/*
 * Reserves a free UDP port and opens NmxpPort with an NmxpClient on it. It then sends packets from
 * NmxpDevice on a daemon thread and checks the miniSEED from one read against the device samples.
 */
package cn.org.ralrivel.liss.port.nanometrics;

import static org.junit.Assert.assertTrue;

import cn.org.ralrivel.liss.port.MiniSeedCheck;

import java.net.DatagramSocket;

import org.junit.Test;

import standin.NmxpDevice;

public class NmxpPortTest {

	@Test
	public void nmxpPacketsOverUdpComeOutAsMiniSeedOfTheSamplesSent() throws Exception {
		// Binding port 0 and closing it yields a free port number for the client; the port is
		// opened before the sender thread starts.
		DatagramSocket free = new DatagramSocket(0);
		final int port = free.getLocalPort();
		free.close();
		NmxpClient client = new NmxpClient();
		client.setHost("127.0.0.1");
		client.setPort(port);
		NmxpPort csPort = new NmxpPort();
		csPort.setNmxpClient(client);
		csPort.setChannelDiscription(new String[] { "GD/TST/00/BHZ:BHE:BHN" });
		csPort.openComServPort();
		final NmxpDevice device = new NmxpDevice();
		device.setInterval(5);
		Thread t = new Thread() {
			public void run() {
				try {
					device.sendUdp(port);
				} catch (Exception ex) {
				}
			}
		};
		t.setDaemon(true);
		t.start();
		try {
			assertTrue(MiniSeedCheck.check(csPort.readMiniSeedFrame(), device.getStart(), 50, "BHZ", "BHN", "BHE") >= 1000);
		} finally {
			device.stop();
			csPort.close();
		}
	}
}
