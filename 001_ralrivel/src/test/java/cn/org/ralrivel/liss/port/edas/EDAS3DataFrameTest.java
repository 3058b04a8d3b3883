/*
 * Round-trips EDAS3DataFrame: frames built into raw bytes are read back through
 * DataFrameInputStream. The test checks time, rate, samples and channel mapping, and that a flag
 * bit selects a second channel description. twice doubles the buffer because the reader needs that
 * much input before it parses.
 */
package cn.org.ralrivel.liss.port.edas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cn.org.ralrivel.liss.port.DataFrame;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class EDAS3DataFrameTest {

	/** A built frame is read back by the EDAS reader with its time and samples. */
	@Test
	public void builtFrameReadsBack() throws Exception {
		EDAS3DataFrame[] edfs = new EDAS3DataFrame[3];
		// The three channels share site and time. The samples (j-25)*(i+1)*1000 cover negative and
		// positive values; for example, channel 2 runs from -75000 to 72000.
		for (int i = 0; i < 3; i++) {
			edfs[i] = new EDAS3DataFrame();
			edfs[i].siteID = 1;
			edfs[i].time = 1300000000L;
			edfs[i].data = new int[50];
			for (int j = 0; j < 50; j++)
				edfs[i].data[j] = (j - 25) * (i + 1) * 1000;
		}
		byte[] buf = EDAS3DataFrame.buildRawEDAS3DataFrame(edfs);
		// Three channels of 50 samples each pack into 468 bytes.
		assertEquals(468, buf.length);
		DataFrameInputStream in = new DataFrameInputStream(new ByteArrayInputStream(twice(buf)), "test",
			new String[] { "GD/TST/00/BHZ:BHE:BHN" });
		DataFrame[] dfs = in.readDataFrame();
		assertEquals(3, dfs.length);
		for (int i = 0; i < 3; i++) {
			assertEquals(1300000000L, dfs[i].time);
			assertEquals(50, dfs[i].sampRate);
			assertArrayEquals(edfs[i].data, dfs[i].data);
		}
		// The third frame maps to the third code in the description BHZ:BHE:BHN.
		assertEquals("BHN", dfs[2].getChannelLocator().getChanCode());
	}

	/** A frame whose flag byte has the trigger bit goes to the description of location 50. */
	@Test
	public void triggeredFrameReadsAsLocation50() throws Exception {
		EDAS3DataFrame[] edfs = new EDAS3DataFrame[3];
		for (int i = 0; i < 3; i++) {
			edfs[i] = new EDAS3DataFrame();
			// 0x10 sets the bit the reader treats as the trigger; the samples stay zero because
			// only the location is checked.
			edfs[i].flag = 0x10;
			edfs[i].data = new int[50];
		}
		byte[] buf = EDAS3DataFrame.buildRawEDAS3DataFrame(edfs);
		DataFrameInputStream in = new DataFrameInputStream(new ByteArrayInputStream(twice(buf)), "test",
			new String[] { "GD/TST/00/BHZ:BHE:BHN", "GD/TST/50/BHZ:BHE:BHN" });
		assertEquals("50", in.readDataFrame()[0].getChannelLocator().getLocID());
	}

	/** Two copies of a frame: the reader waits for that much before it reads. */
	private static byte[] twice(byte[] buf) {
		byte[] two = new byte[2 * buf.length];
		System.arraycopy(buf, 0, two, 0, buf.length);
		System.arraycopy(buf, 0, two, buf.length, buf.length);
		return two;
	}
}
