/*
 * Checks PhaseUtil's conversion between the .phase text format and the .pha format. main converts
 * the file it is given into the other format beside it, and a second call converts it back.
 * writePhase makes the sample report both tests use. Pha2Phase then converts a whole folder tree
 * of .pha files into an output folder.
 */
package cn.org.ralrivel.seis.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PhaseUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A phase report as CatalogExporter writes it: two stations, two arrivals and one amplitude each. */
	static void writePhase(File f, String day) throws Exception {
		// The day argument sets both the header date and every pick date, so files converted
		// together can be told apart afterwards.
		Files.write(f.toPath(), ("2015 01 " + day + " 13  04 5.3 30.500 1.20 104.250 1.20  12.0 2.00 3.400    ML 0.10 0.500\n"
				+ "#Phase Arrivals:\n"
				+ "            #id   dist azi  phase                    time   res  wt\n"
				+ "  XX.ST0.00.BHZ   0.50  45   IPgU 2015-01-" + day + " 13:04:15.120  0.10   1\n"
				+ "  XX.ST0.00.BHE   0.50  45   ESg  2015-01-" + day + " 13:04:20.500 -0.20   1\n"
				+ "  XX.ST1.00.BHZ   1.10 200   IPg  2015-01-" + day + " 13:04:25.000  0.05   0\n"
				+ "#Station Magnitudes:\n"
				+ "            #id   dist azi  type                    time value  res         amp  per\n"
				+ "  XX.ST0.00.BHN   0.50  45   SMN 2015-01-" + day + " 13:04:21.000   3.3  0.00      120.00  0.5\n"
				+ "  XX.ST1.00.BHN   1.10 200   SMN 2015-01-" + day + " 13:04:28.000   3.5  0.00       80.00  0.6\n").getBytes());
	}

	/** .phase -> .pha -> .phase keeps every arrival and amplitude, with integer weights. */
	@Test
	public void phaseToPhaAndBack() throws Exception {
		File phase = new File(tmp.getRoot(), "XX.201501021304.0001.phase");
		writePhase(phase, "02");
		PhaseUtil.main(new String[] { phase.getPath() });
		File pha = new File(tmp.getRoot(), "XX.201501021304.0001.pha");
		assertTrue(pha.length() > 0);
		// The original .phase is deleted, so the next call has to rebuild it from the .pha alone.
		assertTrue(phase.delete());
		PhaseUtil.main(new String[] { pha.getPath() });
		List<String> l = Files.readAllLines(phase.toPath());
		// Ten lines: one header, two section titles each with a column line, three arrivals and
		// two amplitudes.
		assertEquals(10, l.size());
		assertTrue(l.get(0).startsWith("2015 01 02 13  04 5.3 30.500 1.20 104.250"));
		assertEquals("  XX.ST0.00.BHZ   0.50  45   IPgU 2015-01-02 13:04:15.120  0.10   1", l.get(3));
		// The ST1 arrival was written with weight 0 and must come back as the integer 0.
		assertTrue(l.get(5).endsWith("   0"));
		assertTrue(l.get(8).startsWith("  XX.ST0.00.BHN   0.50  45   SMN 2015-01-02 13:04:21.000   3.3"));
		assertTrue(l.get(9).endsWith("80.00  0.6"));
	}

	/** Pha2Phase turns every .pha under a folder into a .phase in the output folder. */
	@Test
	public void pha2PhaseFolder() throws Exception {
		File in = tmp.newFolder("pha"), sub = new File(in, "sub"), out = tmp.newFolder("out");
		sub.mkdir();
		for (File f : new File[] { new File(in, "a.phase"), new File(sub, "b.phase") }) {
			writePhase(f, f.getName().startsWith("a") ? "02" : "03");
			PhaseUtil.main(new String[] { f.getPath() });
			// Only the .pha files remain, so the .phase files that Pha2Phase writes can come only
			// from them.
			f.delete();
		}
		Pha2Phase.main(new String[] { in.getPath(), out.getPath() });
		assertEquals(10, Files.readAllLines(new File(out, "a.phase").toPath()).size());
		// b.phase appears directly in the output folder, although its source was in the sub
		// folder.
		assertTrue(Files.readAllLines(new File(out, "b.phase").toPath()).get(0).startsWith("2015 01 03 13  04 5.3"));
	}
}
