/*
 * Checks that ComServPort turns what a simulated device sends over TCP into frames holding the
 * same samples. open() starts the device on a free port with interval 5, names the channels BHZ,
 * BHE and BHN, and connects. Each test compares received values with Device.sample for the same
 * channel and sample index, and closes port and device in finally.
 */
package cn.org.ralrivel.liss.port;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.org.ralrivel.liss.port.edas.GenericFrame;

import org.junit.Test;

import standin.Device;
import standin.EdasDevice;
import standin.PacketDevice;

public class ComServPortTest {

	private ComServPort open(Device device, int dataType) throws Exception {
		device.setInterval(5);
		ComServPort csPort = new ComServPort("127.0.0.1", device.listen(0));
		csPort.setDataType(dataType);
		csPort.setChannelDiscription(new String[] { "GD/TST/00/BHZ:BHE:BHN" });
		csPort.openComServPort();
		return csPort;
	}

	@Test
	public void edasFramesComeOutAsMiniSeedOfTheSamplesTheDeviceSent() throws Exception {
		EdasDevice device = new EdasDevice(true);
		ComServPort csPort = open(device, 0);
		try {
			// With data type 0 the test sends the 1072 request frame itself before reading.
			csPort.requestNewDataFrame(GenericFrame.build_1072_Frame());
			int checked = 0;
			for (int i = 0; i < 2; i++)
				checked += MiniSeedCheck.check(csPort.readMiniSeedFrame(), device.getStart(), 50, "BHZ", "BHE", "BHN");
			// Two miniSEED records must together hold at least 1500 checked samples.
			assertTrue(checked >= 1500);
		} finally {
			csPort.close();
			device.stop();
		}
	}

	@Test
	public void edasReqAsksForTheFramesAndLearnsTheSiteId() throws Exception {
		EdasDevice device = new EdasDevice(false);
		ComServPort csPort = open(device, 3);
		try {
			int frames = 0;
			// readDataFrame can return null, so the loop keeps reading until one frame arrives.
			while (frames < 1) {
				DataFrame[] dfs = csPort.readDataFrame();
				if (dfs == null)
					continue;
				frames++;
				assertEquals("BHN", dfs[2].getChannelLocator().getChanCode());
				// Seconds since the device's start, times 50 samples per second, give the index of
				// the frame's first sample; for example, start plus 3 s gives 150.
				long n0 = (dfs[2].time - device.getStart()) * 50;
				for (int j = 0; j < 50; j++)
					assertEquals(Device.sample(2, n0 + j), dfs[2].data[j]);
			}
		} finally {
			csPort.close();
			device.stop();
		}
	}

	@Test
	public void altusDr24AndTytFramesCarryTheSamplesSent() throws Exception {
		String[] types = { "ALTUS", "DR24", "TYT" };
		// ALTUS, DR24 and TYT map to data types 1, 2 and 4 by position.
		int[] dataTypes = { 1, 2, 4 };
		for (int t = 0; t < types.length; t++) {
			PacketDevice device = new PacketDevice(types[t]);
			ComServPort csPort = open(device, dataTypes[t]);
			try {
				DataFrame[] dfs = csPort.readDataFrame();
				assertEquals(types[t], 3, dfs.length);
				String[] chans = { "BHZ", "BHE", "BHN" };
				for (int c = 0; c < 3; c++) {
					assertEquals(chans[c], dfs[c].getChannelLocator().getChanCode());
					long n0 = (dfs[c].time - device.getStart()) * 50;
					for (int j = 0; j < 50; j++)
						assertEquals(types[t], Device.sample(c, n0 + j), dfs[c].data[j]);
				}
			} finally {
				csPort.close();
				device.stop();
			}
		}
	}
}
