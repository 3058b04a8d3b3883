/*
 * readPha reads the report one line at a time. Each STATION line opens a new STN_PHASE, and each
 * data line after it adds one Phase stamped with that block's station and location. toPhases later
 * adds the network code, which the file itself doesn't hold.
 */
package cn.org.ralrivel.seis.convert;

import cn.org.ralrivel.seis.Phase;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;

/**
 * Reads an EDAS phase report, a text file of station blocks:
 * <pre>
 * # comment
 * STATION &lt;station&gt; [&lt;location id&gt;]
 * &lt;channel&gt; &lt;phase&gt; &lt;yyyy-MM-dd HH:mm:ss.SSS&gt;                    arrival time
 * &lt;channel&gt; &lt;phase&gt; &lt;yyyy-MM-dd HH:mm:ss.SSS&gt; &lt;amp&gt; &lt;period&gt;     amplitude (half peak, um; period s)
 * </pre>
 * Times are in the JVM's time zone, as in the other phase reports.
 */
public class EdasPhase {

	public static class PHA {
		public File phaFile;
		/**
		 * Station blocks in the order they appear in the file.
		 */
		public List<STN_PHASE> stn_phase_list = new LinkedList<STN_PHASE>();
	}

	public static class STN_PHASE {
		private List<Phase> phases = new LinkedList<Phase>();

		/**
		 * The station's phases with the network code set; every call hands back the same Phase
		 * objects, so what a caller sets on them stays.
		 */
		public List<Phase> toPhases(String netCode) {
			for (Phase p : phases) {
				p.setNetCode(netCode);
			}
			return phases;
		}
	}

	/**
	 * @return the report, or null when the file holds no station block
	 */
	public static PHA readPha(File phaFile) throws IOException {
		// A new formatter on each call, because SimpleDateFormat keeps parse state and can't be
		// shared safely.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		PHA pha = new PHA();
		pha.phaFile = phaFile;
		STN_PHASE sp = null;
		// When a STATION line has no location, loc falls back to "00", and each STATION line
		// resets it.
		String sta = null, loc = "00";
		Scanner sc = new Scanner(phaFile);
		try {
			while (sc.hasNextLine()) {
				// A blank line splits to [""], so it is skipped together with comment lines.
				String[] f = sc.nextLine().trim().split("\\s+");
				if (f[0].length() == 0 || f[0].startsWith("#")) {
					continue;
				}
				if (f[0].equals("STATION")) {
					sta = f[1];
					loc = f.length > 2 ? f[2] : "00";
					sp = new STN_PHASE();
					pha.stn_phase_list.add(sp);
					continue;
				}
				// A data line before any STATION line, or one with fewer than four fields, is
				// rejected.
				if (sp == null || f.length < 4) {
					throw new IOException("not an EDAS phase line: " + String.join(" ", f));
				}
				Phase p = new Phase();
				p.setStationCode(sta);
				p.setLocId(loc);
				p.setChanCode(f[0]);
				p.setPhaseName(f[1]);
				p.setPhaseTime(sdf.parse(f[2] + " " + f[3]));
				// Six or more fields make an amplitude line: in "BHZ Sg <date> <time> 12.5 0.8",
				// 12.5 becomes amp and 0.8 the period. A fifth field on its own is ignored, and
				// the line counts as an arrival time.
				if (f.length >= 6) {
					p.setPhaType(1);
					p.setAmpType(Phase.SINGLE_AMP);
					p.setAmp(Double.parseDouble(f[4]));
					p.setPeriod(Double.parseDouble(f[5]));
				} else {
					p.setPhaType(0);
				}
				sp.phases.add(p);
			}
		} catch (ParseException | NumberFormatException e) {
			// Bad dates and numbers are reported as IOException, prefixed with the file name.
			throw new IOException(phaFile + ": " + e.getMessage(), e);
		} finally {
			sc.close();
		}
		// A file that holds only comments or blank lines gives null, not an empty report.
		return pha.stn_phase_list.isEmpty() ? null : pha;
	}
}
