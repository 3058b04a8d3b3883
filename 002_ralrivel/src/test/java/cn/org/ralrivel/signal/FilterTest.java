/*
 * Checks ButterFilter designs through element 0 of the array each call returns. A 0.7-10 Hz
 * band-pass at 40 Hz is tested for pass band, stop band and zero phase. A band whose upper edge
 * sits at Nyquist is tested, and a 1 Hz design is held to exact coefficients. The sine and peak
 * helpers make test signals and measure amplitude over a window chosen to skip start-up
 * transients.
 */
package cn.org.ralrivel.signal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FilterTest {

	private static double[] sine(double f, double sr, int n) {
		double[] x = new double[n];
		for (int i = 0; i < n; i++)
			x[i] = Math.sin(2 * Math.PI * f * i / sr);
		return x;
	}

	private static double peak(double[] x, int from, int to) {
		double m = 0;
		for (int i = from; i < to; i++)
			m = Math.max(m, Math.abs(x[i]));
		return m;
	}

	/** The pickers' band-pass keeps its band, rejects the rest, and filtfilt adds no delay. */
	@Test
	public void bandPassAndZeroPhase() {
		Filter f = ButterFilter.getButterFilter(40, 1, "BP", 4, 0.7, 10)[0];
		double[] in = sine(3, 40, 4000);
		// The 3 Hz input lies well inside the band. The middle 2000 samples must then match it
		// point by point within 0.02, which holds only if filtfilt adds no phase delay.
		double[] y = f.filtfilt(in);
		for (int i = 1000; i < 3000; i++)
			assertEquals(in[i], y[i], 0.02);
		// 0.05 Hz is far below the 0.7 Hz edge, and only the last quarter of 8000 samples is
		// checked, so the slow start-up has decayed. The static filter takes the coefficient
		// arrays directly.
		assertTrue(peak(Filter.filter(f.getNumCoef(), f.getDenCoef(), sine(0.05, 40, 8000)), 6000, 8000) < 0.01);
		// 19 Hz is above the 10 Hz upper edge and just below the 20 Hz Nyquist limit.
		assertTrue(peak(f.filter(sine(19, 40, 4000)), 2000, 4000) < 0.01);
	}

	/** An upper edge at Nyquist, as the pickers ask at low rates, keeps the band up to Nyquist. */
	@Test
	public void bandPassToNyquist() {
		// At 10 Hz sampling the 5 Hz upper edge equals Nyquist. A 4.5 Hz sine must keep unit
		// amplitude within 0.01, while 0.1 Hz, below the 0.7 Hz lower edge, must stay under 0.03.
		Filter f = ButterFilter.getButterFilter(10, 1, "BP", 2, 0.7, 5)[0];
		assertEquals(1, peak(f.filter(sine(4.5, 10, 4000)), 2000, 4000), 0.01);
		assertTrue(peak(f.filter(sine(0.1, 10, 4000)), 2000, 4000) < 0.03);
	}

	/** The design gives the fixed 1 Hz 0.02-0.1 Hz coefficients that PreproccessEvtData holds. */
	@Test
	public void butterworthDesignMatchesPreset() {
		// A second-order band-pass gives five numerator and five denominator coefficients, checked
		// here to 1e-12.
		Filter f = ButterFilter.getButterFilter(1, 1, "BP", 2, 0.02, 0.1)[0];
		assertArrayEquals(new double[] { 4.61318020933104e-02, 0, -9.22636041866207e-02, 0, 4.61318020933104e-02 },
				f.getNumCoef(), 1e-12);
		assertArrayEquals(new double[] { 1, -3.17477731945205, 3.88658158501051, -2.19912328950582, 0.491812237222575 },
				f.getDenCoef(), 1e-12);
	}
}
