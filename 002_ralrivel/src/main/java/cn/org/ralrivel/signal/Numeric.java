/*
 * Helpers for FFT length and tapering; nextPowerOf2 gives 1 for any n up to 1.
 */
package cn.org.ralrivel.signal;

public class Numeric {
	private Numeric() {
	}

	/**
	 * The smallest power of 2 not below n, e.g. 1000 gives 1024 and 1024 gives 1024.
	 */
	public static int nextPowerOf2(int n) {
		int p = 1;
		while (p < n)
			p <<= 1;
		return p;
	}

	/**
	 * Cosine taper in place over frac*n samples at each end of the first n samples.
	 */
	public static void taper(double[] x, int n, double frac) {
		int nt = (int) (n * frac);
		for (int i = 0; i < nt; i++) {
			// The weight rises from 0 at the end sample; with nt 4 the weights are 0, 0.15, 0.5
			// and 0.85.
			double w = 0.5 * (1 - Math.cos(Math.PI * i / nt));
			x[i] *= w;
			x[n - 1 - i] *= w;
		}
	}
}
