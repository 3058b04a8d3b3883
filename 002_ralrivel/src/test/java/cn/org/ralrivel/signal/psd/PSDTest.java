/*
 * Feeds PSD.analyze a 1024-point sine sampled at 0.01 s. Its 0.512 s period is 51.2 samples, so
 * exactly 1024/51.2 = 20 cycles fill the record and the power falls in one bin. The test checks
 * that bin's period and power.
 */
package cn.org.ralrivel.signal.psd;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PSDTest {

	/** A sine of period 0.512 s puts the peak of the spectrum at that period. */
	@Test
	public void peakAtSinePeriod() {
		int n = 1024;
		double delta = 0.01;
		double[] w = new double[n], pow = new double[n / 2], per = new double[n / 2];
		for (int i = 0; i < n; i++)
			w[i] = Math.sin(2 * Math.PI * i * delta / 0.512);
		PSD.analyze(delta, n, w, pow, per);
		int best = 0;
		for (int i = 1; i < n / 2; i++)
			if (pow[i] > pow[best])
				best = i;
		assertEquals(0.512, per[best], 1e-9);
		assertEquals(n * n / 4 * 2 * delta * 1.1428571 / n, pow[best], 1e-6);
	}
}
