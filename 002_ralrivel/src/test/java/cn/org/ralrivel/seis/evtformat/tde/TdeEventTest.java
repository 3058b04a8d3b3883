/*
 * Writes a TDE file at the path that TdeEvent.main uses and runs main on it. The same file is then
 * read with a new TdeEvent, and the test checks the channel count, the start time and the first
 * channel's samples against trace(0, 0). The file is removed in finally whatever the outcome.
 */
package cn.org.ralrivel.seis.evtformat.tde;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cn.org.ralrivel.seis.evtformat.EvtFiles;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;

public class TdeEventTest {

	/**
	 * The driver reads the file its main names, in the working folder: 20 one-second records of
	 * 3 x 50 samples offset by 2^23, after a 1108-byte header.
	 */
	@Test
	public void driverReadsTheTdeFileItNames() throws Exception {
		File f = new File("D:\\public\\EvtFormat\\98071421.tde");
		// 1108 header bytes, plus 20 records of 3 channels × 50 samples × 4 bytes, which is 600
		// bytes per record.
		ByteBuffer bb = ByteBuffer.allocate(1108 + 20 * 600).order(ByteOrder.LITTLE_ENDIAN);
		bb.position(6);
		// Six shorts starting at byte 6. The reader must turn the month field 3 into
		// Calendar.APRIL, and the other checks below touch only the year and the milliseconds.
		bb.putShort((short) 2024).putShort((short) 3).putShort((short) 9).putShort((short) 3).putShort((short) 4).putShort((short) 5);
		bb.putInt(21);
		bb.position(1108);
		for (int r = 0; r < 20; r++) {
			for (int c = 0; c < 3; c++) {
				for (int k = 0; k < 50; k++) {
					// Each record holds the channels one after another in blocks of 50 samples,
					// and each sample carries the 2^23 offset. The comparison below uses the raw
					// trace values, so the reader has to remove the offset.
					bb.putInt(EvtFiles.trace(0, c)[50 * r + k] + (1 << 23));
				}
			}
		}
		Files.write(f.toPath(), bb.array());
		try {
			TdeEvent.main(new String[0]);
			TdeEvent tde = new TdeEvent();
			tde.readEvtFile(f.getPath());
			assertEquals(3, tde.getTCN());
			Calendar cal = Calendar.getInstance();
			cal.setTime(tde.getArrivalTime(0));
			assertEquals(2024, cal.get(Calendar.YEAR));
			assertEquals(Calendar.APRIL, cal.get(Calendar.MONTH));
			assertEquals(0, cal.get(Calendar.MILLISECOND));
			// 20 records × 50 samples give 1000 samples, the first half of trace(0, 0).
			double[] z = new double[1000];
			for (int i = 0; i < 1000; i++) {
				z[i] = EvtFiles.trace(0, 0)[i];
			}
			// Looks up the vertical channel by the codes the reader assigns to it.
			assertArrayEquals(z, tde.getSampData(tde.getChanOrder("RALRIVEL", "MFS", "", "SHZ")), 0);
		} finally {
			f.delete();
		}
	}
}
