/*
 * Talks to TdeDevice directly through TDE324IO over a socket. One test logs in and decodes one
 * Steim2 packet into a sample array. The other checks that a login with a wrong password is
 * refused.
 */
package cn.org.ralrivel.liss.port.tde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.net.Socket;

import org.junit.Test;

import standin.Device;
import standin.TdeDevice;

public class TDE324IOTest {

	@Test
	public void loginAndDecodeOnePacket() throws Exception {
		TdeDevice device = new TdeDevice();
		device.setInterval(1);
		Socket s = new Socket("127.0.0.1", device.listen(0));
		try {
			DataInputStream dis = new DataInputStream(s.getInputStream());
			TDE324IO io = new TDE324IO();
			io.login("PASSWORD", dis, s.getOutputStream());
			// 1000 ints of room for the decoded samples; header.getSamplesNum bounds the check.
			int[] samples = new int[1000];
			TDEStreamData.STHEAD header = io.getSteim2packet(0, samples, dis, s.getOutputStream());
			// The first packet must have data count 1 and direction Z, with samples matching
			// channel 0 from index 0.
			assertEquals(1, header.getDataCt());
			assertEquals("Z", header.getDirection());
			for (int i = 0; i < header.getSamplesNum(); i++)
				assertEquals(Device.sample(0, i), samples[i]);
		} finally {
			s.close();
			device.stop();
		}
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		TdeDevice device = new TdeDevice();
		Socket s = new Socket("127.0.0.1", device.listen(0));
		try {
			new TDE324IO().login("WRONG", new DataInputStream(s.getInputStream()), s.getOutputStream());
			fail("logged in with a wrong password");
		} catch (TDE324IO.TDE324IOException ex) {
			// A refused login must surface as TDE324IOException with this message.
			assertEquals("PASSWORD ERROR", ex.getMessage());
		} finally {
			s.close();
			device.stop();
		}
	}
}
