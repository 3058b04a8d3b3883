/*
 * Treats each real vector of n values as n/2 complex values z(j) = x(2j) + i x(2j+1), transforms
 * them with the recursive cfft, and separates or merges the even and odd parts with values from
 * twiddle. The forward direction copies the vector into work as that complex array, transforms it
 * into buf, and writes the spectrum back. The inverse builds the packed complex spectrum in work,
 * transforms it into buf, and copies the reals back. buf is allocated once and refilled for each
 * of the lot vectors.
 */
package cn.org.ralrivel.signal.cfft99;

/**
 * Multiple real FFTs (Temperton's FFT991 interface) of even length n, done as a complex FFT of
 * length n/2 over the factors in ifax, with the tables that Fftfax made in trigs.
 * Each of the lot vectors starts at a[aOff + l*jump] and has its elements inc apart.
 * isign -1 (gridpoint to spectral): n reals become a(k), b(k) for k = 0..n/2 at elements 2k, 2k+1,
 * with a(k) + i b(k) = (1/n) sum x(j) exp(-2 pi i jk/n); the vector needs n+2 elements.
 * isign +1 (spectral to gridpoint): x(j) = sum over k = 0..n-1 of (a(k) + i b(k)) exp(2 pi i jk/n),
 * the upper half taken as conjugates; b(0) and b(n/2) are ignored.
 * work needs n values.
 */
public class Fft991 {
	private Fft991() {
	}

	public static void fft991(double[] a, int aOff, double[] work, int workOff, double[] trigs, int trigsOff,
			int[] ifax, int ifaxOff, int inc, int jump, int n, int lot, int isign) {
		int nn = n / 2;
		double[] buf = new double[n];
		for (int l = 0; l < lot; l++) {
			int base = aOff + l * jump;
			if (isign < 0) {
				for (int j = 0; j < n; j++)
					work[workOff + j] = a[base + j * inc];
				cfft(work, workOff, 1, nn, buf, 0, trigs, trigsOff, ifax, ifaxOff, 1, nn, -1);
				for (int k = 0; k <= nn; k++) {
					// Z(nn) equals Z(0), so the index wraps; E is the spectrum of the even samples
					// and O, from (Z - conj Z(nn-k))/2i, that of the odd ones.
					int k1 = k % nn, k2 = (nn - k) % nn;
					double zr = buf[2 * k1], zi = buf[2 * k1 + 1];
					double cr = buf[2 * k2], ci = -buf[2 * k2 + 1];
					double er = (zr + cr) / 2, ei = (zi + ci) / 2;
					double or = (zi - ci) / 2, oi = -(zr - cr) / 2;
					double[] w = twiddle(trigs, trigsOff, nn, k);
					// X = E + (c - i s) O
					a[base + 2 * k * inc] = (er + w[0] * or + w[1] * oi) / n;
					a[base + (2 * k + 1) * inc] = (ei + w[0] * oi - w[1] * or) / n;
				}
			} else {
				for (int k = 0; k < nn; k++) {
					int k2 = nn - k;
					// b(0) is forced to 0, and since k2 is nn only at k 0, b(n/2) is never read.
					double xr = a[base + 2 * k * inc], xi = k == 0 ? 0 : a[base + (2 * k + 1) * inc];
					double cr = a[base + 2 * k2 * inc], ci = k == 0 ? 0 : -a[base + (2 * k2 + 1) * inc];
					double er = (xr + cr) / 2, ei = (xi + ci) / 2;
					double dr = (xr - cr) / 2, di = (xi - ci) / 2;
					double[] w = twiddle(trigs, trigsOff, nn, k);
					// O = D / (c - i s) = D (c + i s)
					double or = dr * w[0] - di * w[1], oi = dr * w[1] + di * w[0];
					// 2Z = 2(E + i O)
					work[workOff + 2 * k] = 2 * (er - oi);
					work[workOff + 2 * k + 1] = 2 * (ei + or);
				}
				cfft(work, workOff, 1, nn, buf, 0, trigs, trigsOff, ifax, ifaxOff, 1, nn, 1);
				for (int j = 0; j < n; j++)
					a[base + j * inc] = buf[j];
				// The two slots beyond the n reals are cleared, so the vector needs n+2 elements
				// here too.
				a[base + n * inc] = 0;
				a[base + (n + 1) * inc] = 0;
			}
		}
	}

	/** cos and sin of 2 pi k/n for k = 0..n/2, from the second table of trigs. */
	private static double[] twiddle(double[] trigs, int off, int nn, int k) {
		// The table covers k below (nn+1)/2; a larger k uses cos(pi - t) = -cos t with the same
		// sine, and k = nn/2 for even nn is the angle pi/2.
		int nh = (nn + 1) / 2;
		int t = off + 2 * nn;
		if (k < nh)
			return new double[] { trigs[t + 2 * k], trigs[t + 2 * k + 1] };
		int k1 = nn - k;
		if (k1 < nh)
			return new double[] { -trigs[t + 2 * k1], trigs[t + 2 * k1 + 1] };
		return new double[] { 0, 1 };
	}

	/**
	 * Complex FFT without scaling, by decimation in time over the factors from ifax[ifaxOff+depth]
	 * on: l complex values of in (stride apart) go in order to out at outOff.
	 */
	private static void cfft(double[] in, int inOff, int stride, int l, double[] out, int outOff, double[] trigs,
			int trigsOff, int[] ifax, int ifaxOff, int depth, int nn, int sign) {
		if (l == 1) {
			out[2 * outOff] = in[inOff];
			out[2 * outOff + 1] = in[inOff + 1];
			return;
		}
		// ifax[ifaxOff] holds the count, so depth starts at 1; the factors must multiply to nn.
		int p = ifax[ifaxOff + depth];
		int m = l / p;
		// Each of the p subsequences, stride*p apart, is transformed into its own block of m
		// outputs.
		for (int r = 0; r < p; r++)
			cfft(in, inOff + 2 * r * stride, stride * p, m, out, outOff + r * m, trigs, trigsOff, ifax, ifaxOff,
					depth + 1, nn, sign);
		double[] tr = new double[p], ti = new double[p];
		int step = nn / l;
		for (int k = 0; k < m; k++) {
			for (int r = 0; r < p; r++) {
				int o = 2 * (outOff + r * m + k);
				// The first trigs table is read as cos and sin of 2 pi j/nn at 2j and 2j+1; step =
				// nn/l makes index r*k*step the twiddle of a length-l transform.
				int j = 2 * ((r * k * step) % nn);
				double c = trigs[trigsOff + j], s = sign * trigs[trigsOff + j + 1];
				tr[r] = out[o] * c - out[o + 1] * s;
				ti[r] = out[o] * s + out[o + 1] * c;
			}
			for (int q = 0; q < p; q++) {
				double sr = 0, si = 0;
				for (int r = 0; r < p; r++) {
					// A direct p-point DFT of the twiddled values, writing X(k + q*m).
					int j = 2 * ((r * q * (nn / p)) % nn);
					double c = trigs[trigsOff + j], s = sign * trigs[trigsOff + j + 1];
					sr += tr[r] * c - ti[r] * s;
					si += tr[r] * s + ti[r] * c;
				}
				out[2 * (outOff + q * m + k)] = sr;
				out[2 * (outOff + q * m + k) + 1] = si;
			}
		}
	}
}
