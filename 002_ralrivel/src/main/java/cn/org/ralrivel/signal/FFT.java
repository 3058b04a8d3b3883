/*
 * The static fft does the work; doFFT only keeps references to the transformed arrays for the
 * getters, without copying them.
 */
package cn.org.ralrivel.signal;

/**
 * Complex FFT in place: sign -1 forward, +1 inverse (scaled by 1/n, so a forward and an inverse
 * transform give the series back). Powers of 2 use radix 2; other lengths a direct transform.
 */
public class FFT {
	private double[] re;
	private double[] im;

	public FFT() {
	}

	/**
	 * Transforms the first n values of re and im in place; getReal and getIm return them.
	 */
	public void doFFT(double[] re, double[] im, int n, int sign) {
		fft(re, im, n, sign);
		this.re = re;
		this.im = im;
	}

	public double[] getReal() {
		return re;
	}

	public double[] getIm() {
		return im;
	}

	public static void fft(double[] re, double[] im, int n, int sign) {
		// An n that is not a power of two goes to the O(n^2) transform; an n of 0 passes this test
		// and does nothing.
		if ((n & (n - 1)) != 0) {
			dft(re, im, n, sign);
		} else {
			// bit-reversal permutation
			for (int i = 1, j = 0; i < n; i++) {
				// j steps through the indices in bit-reversed order by a reversed-carry increment;
				// swapping only when i < j swaps each pair once.
				int bit = n >> 1;
				for (; (j & bit) != 0; bit >>= 1)
					j ^= bit;
				j ^= bit;
				if (i < j) {
					double t = re[i];
					re[i] = re[j];
					re[j] = t;
					t = im[i];
					im[i] = im[j];
					im[j] = t;
				}
			}
			for (int len = 2; len <= n; len <<= 1) {
				// Butterflies of width len, with twiddle exp(sign*2*pi*i*k/len).
				double ang = sign * 2 * Math.PI / len;
				for (int k = 0; k < len / 2; k++) {
					double wr = Math.cos(ang * k), wi = Math.sin(ang * k);
					for (int i = k; i < n; i += len) {
						int j = i + len / 2;
						double tr = re[j] * wr - im[j] * wi;
						double ti = re[j] * wi + im[j] * wr;
						re[j] = re[i] - tr;
						im[j] = im[i] - ti;
						re[i] += tr;
						im[i] += ti;
					}
				}
			}
		}
		if (sign > 0) {
			for (int i = 0; i < n; i++) {
				re[i] /= n;
				im[i] /= n;
			}
		}
	}

	private static void dft(double[] re, double[] im, int n, int sign) {
		double[] r = new double[n];
		double[] m = new double[n];
		for (int k = 0; k < n; k++) {
			for (int j = 0; j < n; j++) {
				// j*k is reduced mod n in long arithmetic, so the product cannot overflow and the
				// angle stays below 2*pi.
				double ang = sign * 2 * Math.PI * ((long) j * k % n) / n;
				double c = Math.cos(ang), s = Math.sin(ang);
				r[k] += re[j] * c - im[j] * s;
				m[k] += re[j] * s + im[j] * c;
			}
		}
		System.arraycopy(r, 0, re, 0, n);
		System.arraycopy(m, 0, im, 0, n);
	}
}
