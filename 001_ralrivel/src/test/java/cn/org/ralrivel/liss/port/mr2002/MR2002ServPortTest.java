/*
 * Reads frames from Mr2002Device through MR2002ServPort, checking channel order, samples and that
 * the device counts acknowledgements. A second test uses a plain server socket that sends text
 * with no frame head and closes, which must yield a null frame.
 */
package cn.org.ralrivel.liss.port.mr2002;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.org.ralrivel.liss.port.DataFrame;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import standin.Device;
import standin.Mr2002Device;

public class MR2002ServPortTest {

	@Test
	public void framesCarryTheSamplesSentAndAreAcknowledged() throws Exception {
		Mr2002Device device = new Mr2002Device();
		device.setInterval(5);
		device.setPassword("secret");
		MR2002ServPort csPort = new MR2002ServPort("127.0.0.1", device.listen(0), "secret");
		try {
			csPort.setChannelDiscription(new String[] { "GD/TST/00/BHZ:BHE:BHN" });
			csPort.openComServPort();
			int frames = 0;
			// readDataFrame may return null, so only non-null results count toward the three
			// frames.
			while (frames < 3) {
				DataFrame[] dfs = csPort.readDataFrame();
				if (dfs == null)
					continue;
				frames++;
				String[] chans = { "BHE", "BHN", "BHZ" };
				for (int c = 0; c < 3; c++) {
					assertEquals(chans[c], dfs[c].getChannelLocator().getChanCode());
					assertEquals(50, dfs[c].data.length);
					// Frame time is in whole seconds; at 50 Hz, (time - start)*50 gives the first
					// sample number, so a frame 3 s in starts at 150.
					long n0 = (dfs[c].time - device.getStart()) * 50;
					// Only the low 20 bits of the expected sample are compared with the frame
					// data.
					for (int j = 0; j < 50; j++)
						assertEquals(Device.sample(c, n0 + j) & 0xfffff, dfs[c].data[j]);
				}
			}
			// Acknowledgements may lag the frames, so the test waits up to about 1 s for three.
			for (int i = 0; i < 100 && device.acks < 3; i++)
				Thread.sleep(10);
			assertTrue(device.acks >= 3);
		} finally {
			csPort.close();
			device.stop();
		}
	}

	/**
	 * Bounded at 10 s, so a read that blocks fails the test instead of hanging it.
	 */
	@Test(timeout = 10000)
	public void aConnectionClosedBeforeAFrameHeadGivesNoFrame() throws Exception {
		ServerSocket server = new ServerSocket(0);
		MR2002ServPort csPort = new MR2002ServPort("127.0.0.1", server.getLocalPort(), "secret");
		try {
			csPort.setChannelDiscription(new String[] { "GD/TST/00/BHZ:BHE:BHN" });
			csPort.openComServPort();
			Socket device = server.accept();
			// Text with no frame head is sent and the socket closed; the read must end with null.
			device.getOutputStream().write("GPS OK,".getBytes());
			device.close();
			assertNull(csPort.readDataFrame());
		} finally {
			csPort.close();
			server.close();
		}
	}
}
