/*
 * Runs the ISC locator's main on the shipped example bulletin. Setup writes ./config.txt as a copy
 * of the shipped config, with the station, output and instruction file names replaced by absolute
 * paths. run writes the instruction lines for one call to ISCLoc.main and reads the output ISF
 * back, expecting one event and then end of input. prime returns the third hypocentre, the one
 * with agency RALRIVEL. Other tests check Solve's statistics and phase limits on built arrays, and
 * what the Config and Correction drivers print.
 */
package cn.org.ralrivel.seis.location.iscloc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netlib.util.StringW;

/**
 * The ISC locator program on the shipped example bulletin: an event at 30.0 N, 103.0 E, 15 km,
 * 2026-01-10 08:30:12.00 UTC, whose P, S and pP times are TauP jb times with up to 0.2 s of
 * noise, reported with two origins 40 km and 2 s off. The program reads ./config.txt, so the test
 * writes one there, pointing at its own files.
 */
public class ISCLocTest {
	/**
	 * The event's origin time in epoch seconds, the unit ISCHyp.time is compared in.
	 */
	static final double OT = 1768033812.0;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File config = new File("config.txt");
	File out;

	@Before
	public void setUp() throws Exception {
		// tearDown deletes config.txt unconditionally, so the test is skipped rather than run over
		// a file it did not write.
		assumeFalse(config.exists());
		File ex = new File(getClass().getResource("/iscloc/config.txt").toURI()).getParentFile();
		out = tmp.newFile("out.isf");
		List<String> lines = new ArrayList<String>();
		for (String l : Files.readAllLines(new File(ex, "config.txt").toPath(), StandardCharsets.UTF_8)) {
			// Each replacement matches "= name" exactly, so it depends on the shipped file having
			// one space after the equals sign.
			l = l.replace("= stations.txt", "= " + new File(ex, "stations.txt"))
					.replace("= relocated.isf", "= " + out)
					.replace("= instructions.txt", "= " + new File(tmp.getRoot(), "instructions.txt"));
			lines.add(l);
		}
		Files.write(config.toPath(), lines, StandardCharsets.UTF_8);
	}

	@After
	public void tearDown() {
		config.delete();
	}

	private ISFIO.ISC_DATA run(String... instructions) throws Exception {
		Files.write(Paths.get(tmp.getRoot().getPath(), "instructions.txt"), Arrays.asList(instructions),
				StandardCharsets.UTF_8);
		ISCLoc.main(new String[0]);
		ISFIO.ISC_DATA d = new ISFIO.ISC_DATA();
		BufferedReader r = new BufferedReader(new FileReader(out));
		// read_isf_event gives 0 for the one event written, and 1 on the second call when none is
		// left.
		assertEquals(0, ISFIO.read_isf_event(r, d));
		assertEquals(1, ISFIO.read_isf_event(r, d));
		r.close();
		return d;
	}

	private static ISCHyp prime(ISFIO.ISC_DATA d) {
		// The two reported origins plus the new one make three, and the new one is index 2.
		assertEquals(3, d.ep.numhyps);
		ISCHyp h = d.hp[2];
		assertEquals("RALRIVEL", h.agency);
		return h;
	}

	@Test
	public void relocatesIsfEvent() throws Exception {
		String event = new File(getClass().getResource("/iscloc/event.isf").toURI()).getPath();
		ISFIO.ISC_DATA d = run("isf_infile=" + event);
		ISCHyp h = prime(d);
		assertEquals(30.0, h.lat, 0.02);
		assertEquals(103.0, h.lon, 0.02);
		assertEquals(15.0, h.depth, 3.0);
		assertEquals(OT, h.time, 0.5);
		assertEquals(0, h.depfix);
		// Of the 26 phases read, 20 are defining.
		assertEquals(20, h.ndef);
		assertEquals(26, d.ep.numphas);
		// the new origin is written as the prime one, which owns the phases
		assertEquals(h.hypid, d.pp[0].hypid);
		// mb of the seven stations with 120 nm at 1 s between 21 and 100 degrees
		assertTrue(Files.readAllLines(out.toPath(), StandardCharsets.UTF_8).contains("mb     5.7        7 RALRIVEL "));
	}

	@Test
	public void skipsUnreadableInstruction() throws Exception {
		String event = new File(getClass().getResource("/iscloc/event.isf").toURI()).getPath();
		ISCEvent e = new ISCEvent();
		StringW f = new StringW("");
		// A non-numeric fixed_depth and the depth_from=AGA line are each refused by
		// read_instruction with 1.
		assertEquals(1, ISFIO.read_instruction("isf_infile=" + event + " fixed_depth=deep", e, f));
		assertEquals(1, ISFIO.read_instruction("isf_infile=" + event + " depth_from=AGA", e, f));
		// the bad lines are reported and skipped; the next one, with a fixed depth, is located
		ISFIO.ISC_DATA d = run("isf_infile=" + event + " fixed_depth=deep", "isf_infile=" + event + " depth_from=AGA",
				"isf_infile=" + event + " fixed_depth=15");
		ISCHyp h = prime(d);
		assertEquals(15.0, h.depth, 1e-9);
		// depfix 1 marks the depth as held at the requested 15 km, which is why it matches
		// exactly.
		assertEquals(1, h.depfix);
		assertEquals(30.0, h.lat, 0.02);
		assertEquals(OT, h.time, 0.3);
	}

	@Test
	public void spreadAndPhaseLimits() {
		ISCSol s = new ISCSol();
		ISCPha[] p = new ISCPha[51];
		// Ten station names repeat across 51 readings with esaz stepping 36 degrees; at first
		// numphas counts only the first 10.
		for (int i = 0; i < p.length; i++) {
			p[i] = new ISCPha();
			p[i].sta = "S" + (i % 10);
			p[i].esaz = 36 * (i % 10);
			p[i].weight_factor = 1.0;
		}
		s.numphas = 10;
		s.sigma = 1.0;
		s.number_of_unknowns = 4;
		s.covar[2][2] = 1.0;
		s.covar[3][3] = 3.0;
		s.covar[2][3] = 1.0;
		assertEquals(0, Solve.calc_error(s, p));
		// sdobs is sigma times the square root of numphas over numphas minus unknowns: √(10 / (10
		// − 4)) ≈ 1.291.
		assertEquals(Math.sqrt(10.0 / 6.0), s.sdobs, 1e-9);
		// The azimuths 0, 36, …, 324 leave a largest gap of 36 degrees, including 324 back round
		// to 0.
		assertEquals(36.0, s.azimgap, 1e-9);
		// the ellipse's major axis, north 1, east 1 + sqrt(2), is 67.5 degrees east of north
		assertEquals(67.5, s.theta, 1e-9);
		// 51 readings of one station are refused, not written past the 50 kept
		s.numphas = 51;
		for (ISCPha pp : p) {
			pp.sta = "S0";
			pp.phase = "pP";
			pp.resid = 9.0;
		}
		assertEquals(1, Solve.mark_duplicates(s, p));
		assertEquals(1, Solve.pP_duplicates(s, p));
		assertEquals(1, Solve.purge_pha(new ISCEvent(), s, p));
	}

	@Test
	public void configAndCorrectionDrivers() throws Exception {
		// Config's driver reads a fixed path: the test makes that file when it is absent
		File fixed = new File("/home/user/tmp/seismic/isc/ISCloc.modify/config.txt");
		// made is true only when the file is absent, so the cleanup removes only what this test
		// created.
		boolean made = !fixed.exists();
		File top = fixed.getParentFile();
		// top climbs to the highest missing folder, so the deletion loop below stops at that
		// folder's parent and keeps folders that already existed.
		while (made && top.getParentFile() != null && !top.getParentFile().exists())
			top = top.getParentFile();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		try {
			if (made) {
				fixed.getParentFile().mkdirs();
				Files.write(fixed.toPath(), Arrays.asList("mag_range_warn_thresh = 0.75"), StandardCharsets.UTF_8);
			}
			// Both drivers' output is captured here; the finally block restores System.out even if
			// one throws.
			System.setOut(new PrintStream(buf, true, "UTF-8"));
			Config.main(new String[0]);
			Correction.main(new String[0]);
		} finally {
			System.setOut(stdout);
			if (made) {
				fixed.delete();
				for (File f = fixed.getParentFile(); f != null && !f.equals(top.getParentFile()); f = f.getParentFile())
					f.delete();
			}
		}
		// \R splits on any line ending. The 0.75 line is checked only when the test wrote the
		// file, since an existing one may hold another value.
		String[] printed = buf.toString("UTF-8").trim().split("\\R");
		if (made)
			assertEquals("0.75", printed[0]);
		assertTrue(printed[1].contains("Jeffreys-Bullen crust"));
	}
}
