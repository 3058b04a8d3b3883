/*
 * Checks that EdasServPort logs in to Edas24Device, reads its Steim2 frames and returns miniSEED
 * matching the device samples for BHZ, BHE and BHN. One read must hold at least 1000 samples.
 */
package cn.org.ralrivel.liss.port.edas;

import static org.junit.Assert.assertTrue;

import cn.org.ralrivel.liss.port.MiniSeedCheck;

import org.junit.Test;

import standin.Edas24Device;

public class EdasServPortTest {

	@Test
	public void steim2FramesComeOutAsMiniSeedOfTheSamplesSent() throws Exception {
		Edas24Device device = new Edas24Device(false);
		device.setInterval(2);
		EdasServPort csPort = new EdasServPort("127.0.0.1", device.listen(0), "root", "PASSWORD");
		try {
			// The description is set before the port opens, giving network, station, location and
			// channel codes to the records it builds.
			csPort.setChannelDiscription(new String[] { "GD/TST/00/BHZ:BHE:BHN" });
			csPort.openComServPort();
			assertTrue(MiniSeedCheck.check(csPort.readMiniSeedFrame(), device.getStart(), 50, "BHZ", "BHE", "BHN") >= 1000);
		} finally {
			csPort.close();
			device.stop();
		}
	}
}
