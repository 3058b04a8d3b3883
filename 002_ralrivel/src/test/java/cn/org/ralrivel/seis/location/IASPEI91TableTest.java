/*
 * Writes a minimal binary travel-time table to a file. calTravelTime must return the exact value
 * at a grid point and NaN where an interpolation would need a missing entry.
 */
package cn.org.ralrivel.seis.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IASPEI91TableTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** One phase P at 0 and 10 km depth and 0, 1, 2 degrees; it has no arrival at 2 degrees. */
	@Test
	public void noTimeNextToAMissingArrival() throws Exception {
		// Five ints (20 bytes), a 10-byte space-padded phase name, and six floats.
		ByteBuffer b = ByteBuffer.allocate(20 + 10 + 6 * 4).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(1).putInt(3).putInt(2).putInt(1).putInt(10).put("P         ".getBytes());
		b.putFloat(0).putFloat(1).putFloat(800).putFloat(801).putFloat(-1).putFloat(-1);
		File f = tmp.newFile("iaspei91.bin");
		Files.write(f.toPath(), b.array());
		IASPEI91Table t = new IASPEI91Table();
		t.setIaspei91FileName(f.getPath());
		// At depth 0 and exactly 1 degree the stored 800 comes back unchanged.
		assertEquals(800.0, t.calTravelTime(0, 1.0, "P"), 1e-9);
		// 1.01 degrees lies between 1 and 2, where the next node has no arrival, so NaN is
		// expected instead of a blend with -1.
		assertTrue(Double.isNaN(t.calTravelTime(0, 1.01, "P")));
	}
}
