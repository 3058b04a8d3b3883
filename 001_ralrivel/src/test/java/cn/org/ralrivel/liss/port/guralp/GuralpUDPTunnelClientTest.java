/*
 * Connects GuralpUDPTunnelClient to GuralpDevice in tunnel mode and pings it. It then reads three
 * packets, which must arrive in GuralpDevice.STREAMS order with element 49 equal to the device's
 * sample 49 for that stream.
 */
package cn.org.ralrivel.liss.port.guralp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.Device;
import standin.GuralpDevice;

public class GuralpUDPTunnelClientTest {

	@Test
	public void pingThenReadBlocks() throws Exception {
		GuralpDevice device = new GuralpDevice("-tunnel");
		device.setInterval(5);
		GuralpUDPTunnelClient client = new GuralpUDPTunnelClient();
		client.setHost("127.0.0.1");
		client.setPort(device.listen(0));
		try {
			client.connect();
			assertTrue(client.ping());
			for (int i = 0; i < 3; i++) {
				GuralpPacket gp = client.getGuralpPacket();
				assertEquals(GuralpDevice.STREAMS[i], gp.getStreamId());
				assertEquals(Device.sample(i, 49), gp.getData()[49]);
			}
			client.close();
		} finally {
			device.stop();
		}
	}
}
