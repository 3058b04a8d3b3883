package cn.org.ralrivel.liss.port;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.org.ralrivel.liss.port.edas.GenericFrame;

import org.junit.Test;

import standin.Device;
import standin.EdasDevice;

public class ComServPortTest {

	private ComServPort open(EdasDevice device, int dataType) throws Exception {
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
			csPort.requestNewDataFrame(GenericFrame.build_1072_Frame());
			int checked = 0;
			for (int i = 0; i < 2; i++)
				checked += MiniSeedCheck.check(csPort.readMiniSeedFrame(), device.getStart(), 50, "BHZ", "BHE", "BHN");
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
			while (frames < 2) {
				DataFrame[] dfs = csPort.readDataFrame();
				if (dfs == null)
					continue;
				frames++;
				assertEquals("BHN", dfs[2].getChannelLocator().getChanCode());
				long n0 = (dfs[2].time - device.getStart()) * 50;
				for (int j = 0; j < 50; j++)
					assertEquals(Device.sample(2, n0 + j), dfs[2].data[j]);
			}
		} finally {
			csPort.close();
			device.stop();
		}
	}
}
