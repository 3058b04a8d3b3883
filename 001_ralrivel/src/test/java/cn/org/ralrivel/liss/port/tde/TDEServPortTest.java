/*
 * Reads three miniSEED buffers from TDEServPort connected to TdeDevice and requires at least 3000
 * samples matching the device in total.
 */
package cn.org.ralrivel.liss.port.tde;

import static org.junit.Assert.assertTrue;

import cn.org.ralrivel.liss.port.MiniSeedCheck;

import org.junit.Test;

import standin.TdeDevice;

public class TDEServPortTest {

	@Test
	public void steim2PacketsComeOutAsMiniSeedOfTheSamplesSent() throws Exception {
		TdeDevice device = new TdeDevice();
		device.setInterval(2);
		TDEServPort csPort = new TDEServPort("127.0.0.1", device.listen(0), "PASSWORD");
		try {
			csPort.setChannelDiscription(new String[] { "GD/TST/00/BHZ:BHE:BHN" });
			csPort.openComServPort();
			int checked = 0;
			// Each read is checked on its own, and the counts are added toward the 3000 required.
			for (int i = 0; i < 3; i++)
				checked += MiniSeedCheck.check(csPort.readMiniSeedFrame(), device.getStart(), 50, "BHZ", "BHN", "BHE");
			assertTrue(checked >= 3000);
		} finally {
			csPort.close();
			device.stop();
		}
	}
}
