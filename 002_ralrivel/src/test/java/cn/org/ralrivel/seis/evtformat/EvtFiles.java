/*
 * Builds one synthetic event that the evtformat, seed and tde tests share: two stations, each with
 * three components. trace computes each channel's integer samples from a fixed formula, sacEvent
 * writes those samples out as SAC files, and assertTraces checks any EvtData against the same
 * formula. Readers and writers can therefore be compared exactly with regenerated values, with no
 * stored fixture files.
 */
package cn.org.ralrivel.seis.evtformat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cn.org.ralrivel.seis.evtformat.sac.SAC;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Event files for the tests: two stations (XX.AAA, XX.BBB) of three components, 100 Hz, 20 s from
 * START, with an onset at 8 s on AAA and 9.5 s on BBB.
 */
public class EvtFiles {

	public static final long START = 1712631845000L; // 2024-04-09 03:04:05 UTC
	public static final String[] STA = { "AAA", "BBB" };
	public static final String[] CHA = { "BHZ", "BHN", "BHE" };

	/**
	 * Small noise, then a decaying 5 Hz wave from the onset sample on.
	 */
	public static int[] trace(int n, int onset, int seed) {
		int[] d = new int[n];
		for (int i = 0; i < n; i++) {
			// Background noise of at most ±20 counts, because the product of the sine and the
			// cosine stays within ±1. The seed gives each channel its own noise pattern.
			d[i] = (int) (20 * Math.sin(i * 1.7 + seed) * Math.cos(i * 0.31 * seed));
			if (i > onset) {
				// Time in seconds since the onset at 100 samples per second. The onset sample
				// itself carries only noise because the test above is strict.
				double t = (i - onset) / 100.0;
				d[i] += (int) (3000 * Math.exp(-t / 3) * Math.sin(2 * Math.PI * 5 * t));
			}
		}
		return d;
	}

	public static int[] trace(int sta, int cha) {
		// Station 0 gets its onset at sample 800 (8 s) and station 1 at 950 (9.5 s). The seeds run
		// from 1 (sta 0, cha 0) to 6 (sta 1, cha 2), so no two channels share one, and 2000
		// samples cover 20 s.
		return trace(2000, 800 + 150 * sta, 3 * sta + cha + 1);
	}

	/**
	 * The event as a directory of SAC files.
	 */
	public static File sacEvent(File dir) throws IOException {
		dir.mkdirs();
		for (int s = 0; s < 2; s++) {
			for (int c = 0; c < 3; c++) {
				SAC sac = new SAC();
				int[] d = trace(s, c);
				sac.NPTS = d.length;
				sac.data1 = new float[d.length];
				for (int i = 0; i < d.length; i++) {
					// The samples stay below about 3020 in magnitude, well under 2^24, so each
					// integer is stored exactly as a float.
					sac.data1[i] = d[i];
				}
				// A DELTA of 0.01 s is the 100 Hz rate that trace assumes when it divides by 100.
				sac.DELTA = 0.01f;
				sac.setBeginTime(new Date(START));
				sac.STLA = 39.9f + s * 0.4f;
				sac.STLO = 116.4f + s * 0.5f;
				sac.STEL = 50;
				sac.KNETWK = "XX";
				sac.KSTNM = STA[s];
				sac.KHOLE = "00";
				sac.KCMPNM = CHA[c];
				SAC.writeBinarySAC(new File(dir, STA[s] + "." + CHA[c] + ".SAC"), sac);
			}
		}
		return dir;
	}

	/**
	 * Checks that evt holds the samples of trace(s, c) from START for the given channels.
	 */
	public static void assertTraces(EvtData evt, String net, String loc, String[] cha, int nsta) {
		// Every one of the nsta stations must carry every channel in cha, so the channel count is
		// their product; for example, 2 stations times 1 channel gives 2.
		assertEquals(nsta * cha.length, evt.getTCN());
		for (int s = 0; s < nsta; s++) {
			for (int c = 0; c < cha.length; c++) {
				int chn = evt.getChanOrder(net, STA[s], loc, cha[c]);
				assertEquals(START, evt.getArrivalTime(chn).getTime());
				assertEquals(100.0, evt.getSampleRate(chn), 1e-9);
				int[] x = trace(s, c);
				double[] e = new double[x.length];
				for (int i = 0; i < x.length; i++) {
					e[i] = x[i];
				}
				// A tolerance of 0 makes any rounding or offset in the reader fail the test. The
				// message names the channel that differs.
				assertArrayEquals(net + STA[s] + cha[c], e, evt.getSampData(chn), 0);
			}
		}
	}
}
