/*
 * Tests two deconvolutions on synthetic SAC traces. trace writes either a single pulse or its sum
 * with shifted, scaled copies, then Deconvolution.run and Deconvolution2.run each write an output
 * beside the response file, suffixed "d" and "i". Each output is checked for its begin time, for a
 * peak at every spike lag (found with peak) and for one amplitude ratio.
 */
package cn.org.ralrivel.seis.hk;

import static org.junit.Assert.assertEquals;

import cn.org.ralrivel.seis.evtformat.sac.SAC;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A source pulse at A = 45 s and a response that is the same pulse convolved with spikes of 1 at
 * 0 s, 0.5 at 3 s and -0.3 at 7 s (20 Hz, 102.4 s); both deconvolutions find the spikes again.
 */
public class DeconvolutionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final double DT = 0.05;
	static final double[] LAG = { 0, 3, 7 }, AMP = { 1, 0.5, -0.3 };

	static double pulse(double t) {
		return Math.exp(-t * t / 0.09) * Math.cos(6 * t);
	}

	/**
	 * 2048 samples at 0.05 s span 102.4 s. Both traces begin at 0 with A set to 45.
	 */
	File trace(String name, boolean response) throws IOException {
		SAC sac = new SAC();
		sac.NPTS = 2048;
		sac.DELTA = (float) DT;
		sac.B = 0;
		sac.A = 45;
		sac.data1 = new float[sac.NPTS];
		for (int i = 0; i < sac.NPTS; i++) {
			// Sample 920 gives t = 0, so the pulse peaks at 46 s, 1 s after A.
			double t = i * DT - 46;
			sac.data1[i] = (float) (response ? AMP[0] * pulse(t) + AMP[1] * pulse(t - LAG[1]) + AMP[2] * pulse(t - LAG[2])
					: pulse(t));
		}
		File f = new File(tmp.getRoot(), name);
		SAC.writeBinarySAC(f, sac);
		return f;
	}

	/** Time of the largest absolute sample of the trace between t1 and t2. */
	static double peak(SAC s, double t1, double t2) {
		// k starts at -1, so the first sample inside the window is taken. If no sample falls in
		// the window, k stays -1 and the result is B - DELTA.
		int k = -1;
		for (int i = 0; i < s.NPTS; i++) {
			double t = s.B + i * s.DELTA;
			if (t >= t1 && t <= t2 && (k < 0 || Math.abs(s.data1[i]) > Math.abs(s.data1[k]))) {
				k = i;
			}
		}
		return s.B + k * s.DELTA;
	}

	@Test
	public void waterLevelDeconvolutionFindsTheSpikes() throws IOException {
		File src = trace("KUL.z", false), r = trace("KUL.r", true);
		new Deconvolution().run(src.getPath(), new String[] { r.getPath() });
		SAC out = new SAC();
		out.readBinarySAC(new File(r.getPath() + "d"));
		// The output starts at -5 s, so a lag L sits at index (L + 5) / DT: lag 0 at 100, lag 3 at
		// 160 and lag 7 at 240.
		assertEquals(-5, out.B, 1e-6);
		assertEquals(5, out.USER1, 1e-6);
		for (int j = 0; j < 3; j++) {
			// Each peak must land within two samples (0.1 s) of its lag.
			assertEquals(LAG[j], peak(out, LAG[j] - 1, LAG[j] + 1), 2 * DT);
		}
		// Compares samples 240 and 100, whose ratio should come close to -0.3 / 1.
		assertEquals(AMP[2] / AMP[0], out.data1[(int) Math.round((LAG[2] + 5) / DT)] / out.data1[(int) Math.round(5 / DT)], 0.1);
	}

	@Test
	public void iterativeDeconvolutionFindsTheSpikes() throws IOException {
		File src = trace("KUL.z", false), r = trace("KUL.r", true);
		new Deconvolution2().run(new String[] { src.getPath(), r.getPath() });
		SAC out = new SAC();
		out.readBinarySAC(new File(r.getPath() + "i"));
		assertEquals(-5, out.B, 1e-6);
		for (int j = 0; j < 3; j++) {
			assertEquals(LAG[j], peak(out, LAG[j] - 1, LAG[j] + 1), DT);
		}
		// Compares samples 160 and 100, whose ratio should come close to 0.5 / 1, within a tighter
		// 0.05.
		assertEquals(AMP[1] / AMP[0], out.data1[(int) Math.round((LAG[1] + 5) / DT)] / out.data1[(int) Math.round(5 / DT)], 0.05);
	}
}
