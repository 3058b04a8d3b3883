/*
 * Passes 1 Hz and 2 Hz sines sampled at 100 Hz through the seismograph filters and compares
 * late-window peaks with each filter's expected gain. It also checks that HiPassFilter brings a
 * constant 5 to zero, and that WrapFilter matches the Butterworth band-pass it wraps.
 */
package cn.org.ralrivel.signal.seismograph;

import static org.junit.Assert.assertEquals;

import cn.org.ralrivel.signal.ButterFilter;
import cn.org.ralrivel.signal.Filter;

import org.junit.Test;

public class SeisFilterTest {

	/**
	 * The peak is taken from index from to the end, which leaves start-up transients out.
	 */
	private static double peak(double[] x, int from) {
		double m = 0;
		for (int i = from; i < x.length; i++)
			m = Math.max(m, Math.abs(x[i]));
		return m;
	}

	/**
	 * The difference filter scales a 1 Hz sine by 2*pi and the recursive one in proportion to
	 * frequency, the integrator by 1/(2*pi); the high-pass drops DC.
	 */
	@Test
	public void seismographFilters() {
		double sr = 100, w = 2 * Math.PI;
		double[] x = new double[4000], x2 = new double[4000];
		for (int i = 0; i < x.length; i++) {
			x[i] = Math.sin(w * i / sr);
			x2[i] = Math.sin(2 * w * i / sr);
		}
		assertEquals(w, peak(new DiffFilter(sr, 1).filter(x), 2000), 0.01 * w);
		double d1 = peak(new DiffFilter2(sr, 1).filter(x), 2000);
		// Doubling the frequency must double the peak, which shows the gain is proportional to
		// frequency without fixing its constant.
		assertEquals(2 * d1, peak(new DiffFilter2(sr, 1).filter(x2), 2000), 0.01 * d1);
		// The integrator is read from sample 3000 with a looser 3% tolerance than the others.
		assertEquals(1 / w, peak(new IntFilter(sr, 1, 0.99).filter(x), 3000), 0.03 / w);
		double[] dc = new double[4000];
		java.util.Arrays.fill(dc, 5.0);
		// Only the last of 4000 samples is checked, after the response to the jump at the first
		// sample has died away.
		assertEquals(0, new HiPassFilter(1, 0.99).filter(dc)[3999], 1e-6);
		Filter bp = ButterFilter.getButterFilter(sr, 1, "BP", 2, 0.5, 5)[0];
		assertEquals(peak(bp.filter(x), 2000), peak(new WrapFilter(bp).filter(x), 2000), 1e-12);
	}
}
