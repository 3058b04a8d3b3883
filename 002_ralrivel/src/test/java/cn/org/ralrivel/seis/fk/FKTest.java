/*
 * Writes the header and data files that FK.main reads from TestData/fk: station count, coordinates
 * and settings in the header, and one 1000-sample trace per station in the data file. It then runs
 * FK and checks the output file for velocity, back azimuth, grid size and line count. @After
 * deletes the files and folders.
 */
package cn.org.ralrivel.seis.fk;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * FK.main on TestData/fk (under the working folder, which the test writes) for a plane wave of
 * slowness 0.1 s/km from back azimuth 53.13 degrees (sx 0.08, sy 0.06) across nine stations.
 */
public class FKTest {

	File dir = new File("TestData/fk");

	@After
	public void removeData() {
		for (File f : dir.listFiles()) {
			f.delete();
		}
		dir.delete();
		// File.delete fails on a folder that is not empty, so TestData is removed only when
		// nothing else is in it.
		dir.getParentFile().delete();
	}

	static double pulse(double t) {
		// A sharp odd-shaped wavelet at 0 s plus a broader positive bump centred at 0.4 s.
		return -t * Math.exp(-t * t / 0.01) + 0.5 * Math.exp(-(t - 0.4) * (t - 0.4) / 0.02);
	}

	@Test
	public void findsSlownessAndBackAzimuthOfAPlaneWave() throws Exception {
		dir.mkdirs();
		PrintWriter hdr = new PrintWriter(new File(dir, "fk_signal.hdr"));
		PrintWriter dat = new PrintWriter(new File(dir, "fk_signal.dat"));
		hdr.println("! plane wave, 0.1 s/km from 53.13 deg");
		hdr.println(9);
		for (int j = 0; j < 9; j++) {
			// A 3 × 3 grid with 4 km spacing, with two stations moved: j=4 sits at (1.5, 0) and
			// j=2 at (4, -5).
			double x = 4 * (j % 3 - 1) + (j == 4 ? 1.5 : 0), y = 4 * (j / 3 - 1) + (j == 2 ? -1 : 0);
			hdr.printf("%.1f %.1f 100 S%d\n", x, y, j);
			// Onset is 5 s minus the slowness dotted with the position. For j=2 this is 5 - (0.32
			// - 0.30) = 4.98 s.
			double t0 = 5 - (0.08 * x + 0.06 * y);
			// Each block is the station name, sample interval 0.01, N and the count 1000, followed
			// by the samples.
			dat.printf("S%d 0.01 N 1000\n", j);
			for (int i = 0; i < 1000; i++) {
				dat.printf("%.6f\n", pulse(i * 0.01 - t0));
			}
		}
		hdr.println("1 8");
		hdr.println("0.2");
		hdr.println("41");
		hdr.println("0");
		hdr.println("0");
		hdr.close();
		dat.close();
		FK.main(new String[0]);
		List<String> out = Files.readAllLines(new File(dir, "fk_signal.out.new").toPath());
		assertEquals("! plane wave, 0.1 s/km from 53.13 deg", out.get(0));
		// A slowness of 0.1 s/km corresponds to an apparent velocity of 10 km/s. atan2(0.08, 0.06)
		// gives the expected back azimuth of 53.13 degrees.
		assertEquals(10.0, value(out.get(1)), 0.01);
		assertEquals(53.1, value(out.get(3)), 0.05);
		assertEquals(1.0, value(out.get(7)), 0.01);
		assertEquals(1, (int) value(out.get(9)));
		// The 41 × 41 grid follows from the "41" header line, and the output holds those 1681 grid
		// lines plus 11 lines before them.
		assertEquals("  41  41", out.get(10));
		assertEquals(41 * 41 + 11, out.size());
	}

	static double value(String line) {
		// Takes the text after the first colon, up to the first comma.
		return Double.parseDouble(line.substring(line.indexOf(':') + 1).split(",")[0].trim());
	}
}
