/*
 * Runs an Edas24Client session against Edas24Device. The session logs in, starts real-time
 * streaming and inquires and reconfigures parameters through the returned Edas24IPIO. It then
 * reads Steim2 frames and waits for the device to count their acknowledgements.
 */
package cn.org.ralrivel.liss.port.edas;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import standin.Edas24Device;

public class Edas24ClientTest {

	@Test
	public void loginStreamInquireConfigureAndAcknowledge() throws Exception {
		Edas24Device device = new Edas24Device(false);
		device.setInterval(5);
		Edas24Client client = new Edas24Client("127.0.0.1", device.listen(0));
		try {
			client.setTimeOut(5000);
			client.login("root", "PASSWORD");
			Edas24IPIO io = client.rtsOn(-2);
			Edas24IPIO.STATION_INFO sta = (Edas24IPIO.STATION_INFO) io.inquire(0, 0).body;
			assertEquals(3, sta.chnum.get());
			assertEquals("TST", sta.abb.get());
			Edas24IPIO.SINE_PARAM sine = (Edas24IPIO.SINE_PARAM) io.inquire(0, 33).body;
			assertEquals(2, sine.freqs.length);
			// Sets the second frequency's period count to 7, writes it back with config, then
			// inquires again to show the device kept it.
			sine.freqs[1].periods.set((short) 7);
			io.config(0, 33, sine);
			assertEquals(7, ((Edas24IPIO.SINE_PARAM) io.inquire(0, 33).body).freqs[1].periods.get());
			long second = -1;
			for (int i = 0; i < 3; i++) {
				Edas24IPIO.Frame frame = client.getRtsFrame();
				assertEquals(Edas24IPIO.TYPE_STEIM2, frame.header.type.get());
				assertEquals(frame.tailer.checksum.get(), frame.calculateCheckSum());
				Edas24IPIO.EDAS_STEIM2 data = (Edas24IPIO.EDAS_STEIM2) frame.body;
				// From the second frame on, each frame must carry the next whole second.
				if (second >= 0)
					assertEquals(second + 1, data.second.get());
				second = data.second.get();
			}
			// Acknowledgements arrive after the frames, so the test polls up to about 2 s for the
			// device to count three.
			for (int i = 0; i < 100 && device.acks < 3; i++)
				Thread.sleep(20);
			assertEquals(3, device.acks);
			client.logout();
		} finally {
			device.stop();
		}
	}
}
