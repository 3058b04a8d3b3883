/*
 * Provides spectral tools for the deconvolutions. fftr converts a packed real series to its packed
 * half-spectrum and back. The spectral routines (filter, shift, Gaussian, multiply, add,
 * correlate, power) work on that packed form, and the rest work on plain double series. Index 0
 * carries both the zero-frequency and the Nyquist term, so every spectral routine treats a[0].x
 * and a[0].y apart from bins 1..n-1. Complex has no import here, so it is this package's own type,
 * with public x and y.
 */
package cn.org.ralrivel.seis.hk;

import org.netlib.util.doubleW;

/**
 * FFT and spectrum helpers of the deconvolutions. A real series of 2n points is held as n complex
 * values (even samples in x, odd in y); its spectrum, of bins 0..n at frequency step 1/(2n dt), is
 * packed the same way with the real zero-frequency term in a[0].x and the real Nyquist term in
 * a[0].y. Forward transforms are scaled by dt, inverse ones by 1/(2n dt).
 */
public class FFT {

	/** Cosine taper of n points; the first and last taper*n points rise and fall as half cosines. */
	public static double[] coswndw(int n, double taper) {
		double[] w = new double[n];
		// m points rise at each end. With n = 100 and taper 0.1, m = 10, w[0] = 0 and w[5] = 0.5.
		// With m = 0 the loop never runs and no division by zero occurs.
		int m = (int) (taper * n);
		for (int i = 0; i < n; i++) {
			w[i] = 1.0;
		}
		for (int i = 0; i < m; i++) {
			w[i] = 0.5 * (1 - Math.cos(Math.PI * i / m));
			w[n - 1 - i] = w[i];
		}
		return w;
	}

	/** In-place complex FFT of a[off..off+n) by signal.FFT; sign -1 forward, +1 inverse (scaled by 1/n). */
	private static void fft(Complex[] a, int off, int n, int sign) {
		// signal.FFT works on separate real and imaginary arrays. The values are copied out, and
		// new Complex objects are stored back.
		double[] re = new double[n], im = new double[n];
		for (int i = 0; i < n; i++) {
			re[i] = a[off + i].x;
			im[i] = a[off + i].y;
		}
		cn.org.ralrivel.signal.FFT.fft(re, im, n, sign);
		for (int i = 0; i < n; i++) {
			a[off + i] = new Complex(re[i], im[i]);
		}
	}

	/**
	 * Real FFT of the 2n points packed in a[off..off+n): forward when dt > 0, inverse (back to the
	 * packed series) when dt < 0.
	 */
	public static void fftr(Complex[] a, int off, int n, double dt) {
		int n2 = n / 2;
		// delw = pi/n is the frequency step in radians per point of the 2n-point series.
		double delw = Math.PI / n;
		if (dt > 0) {
			// The n-point complex FFT mixes the even-sample and odd-sample spectra. Each pair of
			// bins is split into its even part e and odd part o and recombined with the twiddle
			// exp(-i delw k).
			fft(a, off, n, -1);
			double x0 = a[off].x;
			// Bin 0 becomes x0 + y0 (zero frequency) and x0 - y0 (Nyquist), both real.
			a[off] = new Complex(x0 + a[off].y, x0 - a[off].y);
			// Bins i and n - i are handled together. For even n the middle bin i = n/2 meets j = i
			// and is done once.
			for (int i = 1; i <= n2; i++) {
				int j = n - i;
				Complex zi = a[off + i], zj = Complex.conjg(a[off + j]);
				Complex e = Complex.dmltp(0.5, Complex.cplus(zi, zj));
				Complex o = Complex.cmltp(Complex.dmltp(0.5, Complex.cplus(zi, Complex.cngtv(zj))), new Complex(0, -1));
				Complex w = new Complex(Math.cos(delw * i), -Math.sin(delw * i));
				a[off + i] = Complex.cplus(e, Complex.cmltp(w, o));
				if (j != i) {
					Complex wj = new Complex(Math.cos(delw * j), -Math.sin(delw * j));
					a[off + j] = Complex.cplus(Complex.conjg(e), Complex.cmltp(wj, Complex.conjg(o)));
				}
			}
			specScale(a, off, dt, n);
		} else {
			double x0 = a[off].x;
			// The inverse path undoes the bin-0 packing with the factor 0.5 and then undoes the
			// even/odd split before the inverse complex FFT.
			a[off] = new Complex(0.5 * (x0 + a[off].y), 0.5 * (x0 - a[off].y));
			for (int i = 1; i <= n2; i++) {
				int j = n - i;
				Complex xi = a[off + i], xj = Complex.conjg(a[off + j]);
				Complex e = Complex.dmltp(0.5, Complex.cplus(xi, xj));
				Complex w = new Complex(Math.cos(delw * i), Math.sin(delw * i));
				Complex o = Complex.cmltp(Complex.dmltp(0.5, Complex.cplus(xi, Complex.cngtv(xj))), w);
				a[off + i] = Complex.cplus(e, Complex.cmltp(o, Complex.IMAGE));
				if (j != i) {
					a[off + j] = Complex.conjg(Complex.cplus(e, Complex.cngtv(Complex.cmltp(o, Complex.IMAGE))));
				}
			}
			fft(a, off, n, 1);
			// dt is negative on this path, so -1/dt is a positive scale.
			specScale(a, off, -1.0 / dt, n);
		}
	}

	/** Cosine-tapered high-pass (flag 1: 0 below f1, 1 above f2) or low-pass (else: 1 below f1, 0 above f2). */
	public static void filter(Complex[] a, int n, double f1, double f2, double dt, int flag) {
		// The bins run 0..n at step df; n = 512 and dt 0.01 give df ≈ 0.0977 Hz, and bin n lies at
		// 50 Hz.
		double df = 1.0 / (2 * n * dt);
		for (int i = 0; i <= n; i++) {
			double f = i * df, g;
			if (f <= f1) {
				g = 0;
			} else if (f >= f2) {
				g = 1;
			} else {
				g = 0.5 * (1 - Math.cos(Math.PI * (f - f1) / (f2 - f1)));
			}
			if (flag != 1) {
				// The low-pass gain is the complement of the high-pass gain.
				g = 1 - g;
			}
			// Bins 0 and n are real and stored in a[0].x and a[0].y.
			if (i == 0) {
				a[0].x *= g;
			} else if (i == n) {
				a[0].y *= g;
			} else {
				a[i] = Complex.dmltp(g, a[i]);
			}
		}
	}

	/** Correlation of a with b, back in the time domain in b, zero lag at point n of the 2n points. */
	public static void cor(Complex[] a, Complex[] b, double dt, int n) {
		// Bin 0 holds real values, so conjugation is not needed. The Nyquist product takes the
		// sign (-1)^n, matching the (-1)^i factor of the other bins at i = n.
		b[0] = new Complex(a[0].x * b[0].x, a[0].y * b[0].y * (n % 2 == 0 ? 1 : -1));
		for (int i = 1; i < n; i++) {
			// (-1)^i moves zero lag to the middle.
			b[i] = Complex.dmltp(i % 2 == 0 ? 1 : -1, Complex.cmltp(Complex.conjg(a[i]), b[i]));
		}
		// A negative dt makes fftr run the inverse.
		fftr(b, 0, n, -dt);
	}

	/** a = a * b. */
	public static void specMul(Complex[] a, Complex[] b, int n) {
		// The real end bins are multiplied part by part, because a complex product would mix them.
		a[0] = new Complex(a[0].x * b[0].x, a[0].y * b[0].y);
		for (int i = 1; i < n; i++) {
			a[i] = Complex.cmltp(a[i], b[i]);
		}
	}

	/** Delays the series by shift points. */
	public static void shiftSpec(Complex[] a, int n, double shift) {
		double delw = Math.PI / n;
		for (int i = 1; i < n; i++) {
			// Multiplying by exp(-i delw i shift) delays by shift points; with shift 1, bin i
			// turns by -pi i/n.
			a[i] = Complex.cmltp(a[i], new Complex(Math.cos(delw * i * shift), -Math.sin(delw * i * shift)));
		}
		// The Nyquist term is real, so only cos(pi shift) of its phase factor applies.
		a[0].y *= Math.cos(Math.PI * shift);
	}

	/** Gaussian low-pass exp(-(w/(2 gauss))^2), w in radians per point. */
	public static void fltGauss(Complex[] a, int n, double gauss) {
		double delw = Math.PI / n;
		for (int i = 1; i < n; i++) {
			// Here w = delw i runs from 0 to pi at the Nyquist bin.
			double g = 0.5 * delw * i / gauss;
			a[i] = Complex.dmltp(Math.exp(-g * g), a[i]);
		}
		double g = 0.5 * Math.PI / gauss;
		a[0].y *= Math.exp(-g * g);
	}

	/** Power of the spectrum: dt^2 times the energy of the series. */
	public static double specPwr(Complex[] a, int n) {
		// Bins 1..n-1 each stand for two conjugate bins, so the two end bins get half weight.
		double e = 0.5 * (a[0].x * a[0].x + a[0].y * a[0].y);
		for (int i = 1; i < n; i++) {
			e += a[i].x * a[i].x + a[i].y * a[i].y;
		}
		return e / n;
	}

	public static void specScale(Complex[] a, double s, int n) {
		specScale(a, 0, s, n);
	}

	private static void specScale(Complex[] a, int off, double s, int n) {
		for (int i = 0; i < n; i++) {
			a[off + i] = Complex.dmltp(s, a[off + i]);
		}
	}

	/** a = a + b. */
	public static void specAdd(Complex[] a, Complex[] b, int n) {
		for (int i = 0; i < n; i++) {
			a[i] = Complex.cplus(a[i], b[i]);
		}
	}

	/** Differentiation in place (forward differences; the last point repeats the one before). */
	public static void diffrt(double[] a, int n, double dt) {
		for (int i = 0; i < n - 1; i++) {
			a[i] = (a[i + 1] - a[i]) / dt;
		}
		// With n = 1 the loop does not run and a[0] stays unchanged.
		if (n > 1) {
			a[n - 1] = a[n - 2];
		}
	}

	/** Running integral in place. */
	public static void cumsum(double[] a, int n, double dt) {
		double s = 0;
		for (int i = 0; i < n; i++) {
			// Uses the rectangle rule, so the first output is a[0] * dt.
			s += a[i] * dt;
			a[i] = s;
		}
	}

	/** Index (from off) of the largest of a[off..off+n); its value goes to amp. */
	public static int findMax(double[] a, int off, int n, doubleW amp) {
		int k = 0;
		for (int i = 1; i < n; i++) {
			// Ties keep the earliest index, and the returned index counts from off.
			if (a[off + i] > a[off + k]) {
				k = i;
			}
		}
		amp.val = a[off + k];
		return k;
	}

	/** Index (from off) of the largest absolute value of a[off..off+n); its signed value goes to amp. */
	public static int findMaxAbs(double[] a, int off, int n, doubleW amp) {
		int k = 0;
		for (int i = 1; i < n; i++) {
			if (Math.abs(a[off + i]) > Math.abs(a[off + k])) {
				k = i;
			}
		}
		amp.val = a[off + k];
		return k;
	}
}
