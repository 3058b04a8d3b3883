/*
 * Sends GCF blocks over UDP from GuralpDevice to GuralpPort and checks the miniSEED from one read
 * against the device samples.
 */
package cn.org.ralrivel.liss.port.guralp;

import static org.junit.Assert.assertTrue;

import cn.org.ralrivel.liss.port.MiniSeedCheck;

import java.net.DatagramSocket;

import org.junit.Test;

import standin.GuralpDevice;

public class GuralpPortTest {

	@Test
	public void gcfOverUdpComesOutAsMiniSeedOfTheSamplesSent() throws Exception {
		GuralpDevice device = new GuralpDevice("-udp");
		device.setInterval(5);
		int port = device.listenUdp(0);
		// Binds port 0 to find a free local port, then releases it so the UDP client can bind it
		// through the system property. The property is cleared in finally so later tests see no
		// override.
		DatagramSocket free = new DatagramSocket(0);
		System.setProperty("GuralpUDPClient.localPort", Integer.toString(free.getLocalPort()));
		free.close();
		GuralpPort csPort = new GuralpPort();
		try {
			GuralpUDPClient client = new GuralpUDPClient();
			client.setHost("127.0.0.1");
			client.setPort(port);
			csPort.setGuarlpUDPClient(client);
			csPort.setChannelDiscription(new String[] { "GD/TST/00/BHZ:BHE:BHN" });
			csPort.openComServPort();
			// The order BHZ, BHN, BHE sets the channel index used for the expected samples.
			assertTrue(MiniSeedCheck.check(csPort.readMiniSeedFrame(), device.getStart(), 50, "BHZ", "BHN", "BHE") >= 1000);
		} finally {
			csPort.close();
			device.stop();
			System.clearProperty("GuralpUDPClient.localPort");
		}
	}
}
