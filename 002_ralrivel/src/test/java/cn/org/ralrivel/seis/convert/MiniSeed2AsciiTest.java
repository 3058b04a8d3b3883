/*
 * Builds a miniSEED file from two Steim-encoded channels and checks that MiniSeed2Ascii writes one
 * text file per channel. Each file is named net.sta.loc.chan.txt, lands in the working folder and
 * holds one sample value per line.
 */
package cn.org.ralrivel.seis.convert;

import static org.junit.Assert.assertEquals;

import edu.iris.miniseedutils.steim.GenericCompressMiniSeedRecord;
import edu.iris.timeutils.TimeStamp;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MiniSeed2AsciiTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Compresses data into the miniSEED records of one channel of station XT.M2AT, all starting at
	 * the same time and sampled at 100 per second. The list of encoded records is returned.
	 */
	private Vector<byte[]> encode(String chan, int[] data) {
		GenericCompressMiniSeedRecord cmsr = new GenericCompressMiniSeedRecord((short) 2, (short) 7);
		cmsr.setStartTime(new TimeStamp(1700000000000L));
		cmsr.setSampleRate(100);
		cmsr.setStationInfo("XT", "M2AT", "00", chan);
		cmsr.encodeMiniSeedRecord(data, data.length);
		return cmsr.getComressFrame();
	}

	@Test
	public void writesOneTextFilePerChannel() throws Exception {
		int[] z = new int[1500], e = new int[1500];
		for (int i = 0; i < z.length; i++) {
			z[i] = (int) (20000 * Math.sin(i / 9.0));
			e[i] = i * i % 7001 - 3500;
		}
		Vector<byte[]> zr = encode("BHZ", z), er = encode("BHE", e);
		// the channels' records interleaved, with a block that is no miniSEED record between them
		File in = tmp.newFile("two.mseed");
		FileOutputStream fos = new FileOutputStream(in);
		for (int i = 0; i < Math.max(zr.size(), er.size()); i++) {
			if (i < zr.size())
				fos.write(zr.get(i));
			// After the first pair of records, a 512-byte block of zeros is written. The converter
			// must step over it without losing samples from either channel.
			if (i == 1)
				fos.write(new byte[512]);
			if (i < er.size())
				fos.write(er.get(i));
		}
		fos.close();

		File zf = new File("XT.M2AT.00.BHZ.txt"), ef = new File("XT.M2AT.00.BHE.txt");
		try {
			MiniSeed2Ascii.main(new String[] { in.getPath() });
			assertEquals(lines(z), Files.readAllLines(zf.toPath()));
			assertEquals(lines(e), Files.readAllLines(ef.toPath()));
		} finally {
			// The outputs are written to the working folder, not the temporary one, so they are
			// deleted in finally.
			zf.delete();
			ef.delete();
		}
	}

	private static List<String> lines(int[] data) {
		List<String> l = new ArrayList<String>();
		for (int d : data)
			l.add(String.valueOf(d));
		return l;
	}
}
