/*
 * Holds an instrument response as gain, zeros and poles in a ResponseStruct and works on it.
 * readSacPZ fills it from a text file, pzCancel drops matched zero-pole pairs, respLen estimates
 * how long the impulse response lasts, and response evaluates it on FFT bins. response and respLen
 * read only the first iNumZeros and iNumPoles entries, so those counts must agree with the arrays.
 * taper and ftaper are separate cosine windows, one for time samples and one for frequencies.
 */
package cn.org.ralrivel.signal.seismograph;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Instrument transfer functions as poles, zeros and gain: reading SAC pole-zero files, the
 * response on FFT bins, and tapers in time and frequency.
 */
public class Transfer {
	private Transfer() {
	}

	public static class PZNum {
		public double dReal;
		public double dImag;
	}

	public static class ResponseStruct {
		public double dGain;
		public int iNumZeros;
		public int iNumPoles;
		public PZNum[] Zeros;
		public PZNum[] Poles;
	}

	/**
	 * Reads a SAC pole-zero file: "ZEROS n", "POLES n" and "CONSTANT c" lines, each count followed
	 * by its "real imag" lines; zeros or poles not listed are at the origin. "*" starts a comment.
	 */
	public static void readSacPZ(String file, ResponseStruct rs) throws IOException {
		BufferedReader br = new BufferedReader(new FileReader(file));
		try {
			PZNum[] cur = null;
			int n = 0;
			// The gain stays 1 when no CONSTANT line appears.
			rs.dGain = 1.0;
			String line;
			while ((line = br.readLine()) != null) {
				int c = line.indexOf('*');
				if (c >= 0)
					line = line.substring(0, c);
				StringTokenizer st = new StringTokenizer(line);
				if (!st.hasMoreTokens())
					continue;
				String key = st.nextToken();
				if (key.equalsIgnoreCase("ZEROS") || key.equalsIgnoreCase("POLES")) {
					int num = Integer.parseInt(st.nextToken());
					// A fresh PZNum is 0 + 0i, so entries without a line stay at the origin.
					// Example: "ZEROS 3" followed by one number line leaves two zeros at 0.
					cur = new PZNum[num];
					for (int i = 0; i < num; i++)
						cur[i] = new PZNum();
					n = 0;
					if (key.equalsIgnoreCase("ZEROS")) {
						rs.iNumZeros = num;
						rs.Zeros = cur;
					} else {
						rs.iNumPoles = num;
						rs.Poles = cur;
					}
				} else if (key.equalsIgnoreCase("CONSTANT")) {
					rs.dGain = Double.parseDouble(st.nextToken());
				} else if (cur != null && n < cur.length) {
					cur[n].dReal = Double.parseDouble(key);
					cur[n].dImag = Double.parseDouble(st.nextToken());
					n++;
				} else {
					throw new IOException("Bad pole-zero line in " + file + ": " + line);
				}
			}
			if (rs.Zeros == null)
				rs.Zeros = new PZNum[0];
			if (rs.Poles == null)
				rs.Poles = new PZNum[0];
		} finally {
			br.close();
		}
	}

	/**
	 * Removes each zero that lies within tol of a pole, together with that pole.
	 */
	public static void pzCancel(ResponseStruct rs, double tol) {
		int nz = rs.iNumZeros, np = rs.iNumPoles;
		// Working on copies leaves rs's arrays as they were until the results are stored at the
		// end.
		PZNum[] z = rs.Zeros.clone(), p = rs.Poles.clone();
		for (int i = 0; i < nz; i++) {
			for (int j = 0; j < np; j++) {
				if (Math.hypot(z[i].dReal - p[j].dReal, z[i].dImag - p[j].dImag) < tol) {
					// This is a swap-remove: the last zero and the last pole move into the freed
					// slots, and i-- rechecks the zero just moved into slot i. Each zero cancels
					// at most one pole, and the survivors change order.
					z[i--] = z[--nz];
					p[j] = p[--np];
					break;
				}
			}
		}
		rs.iNumZeros = nz;
		rs.iNumPoles = np;
		rs.Zeros = new PZNum[nz];
		rs.Poles = new PZNum[np];
		System.arraycopy(z, 0, rs.Zeros, 0, nz);
		System.arraycopy(p, 0, rs.Poles, 0, np);
	}

	/**
	 * Samples until the impulse response has decayed to 1%: the slowest pole sets it, and a pole
	 * at the origin is held by the low taper corner fTaper[0]. Negative when a pole is unstable
	 * or an origin pole meets no low corner.
	 */
	public static int respLen(ResponseStruct rs, double deltat, double[] fTaper) {
		double t = 0;
		for (int i = 0; i < rs.iNumPoles; i++) {
			double re = rs.Poles[i].dReal;
			double decay;
			if (Math.hypot(re, rs.Poles[i].dImag) < 1.0e-10) {
				if (fTaper[0] <= 0)
					return -1;
				decay = 2 * Math.PI * fTaper[0];
			} else if (re >= 0) {
				return -1;
			} else {
				decay = -re;
			}
			// Decay to 1% means exp(-decay·t) = 0.01, so t = ln(100)/decay. Example: a pole at
			// -0.037 + 0.037i gives t ≈ 4.605/0.037 ≈ 124.5 s, which is 12446 samples at deltat
			// 0.01.
			t = Math.max(t, Math.log(100.0) / decay);
		}
		// With no poles, t stays 0 and the length is 0.
		return (int) (t / deltat);
	}

	public static void cleanPZ(ResponseStruct rs) {
		rs.Zeros = null;
		rs.Poles = null;
		rs.iNumZeros = 0;
		rs.iNumPoles = 0;
	}

	/**
	 * Cosine taper over ntaper samples at each end of the first npts samples.
	 */
	public static void taper(double[] data, int npts, int ntaper) {
		// Capping ntaper at half the length keeps the two tapered ends from overlapping.
		if (ntaper > npts / 2)
			ntaper = npts / 2;
		for (int i = 0; i < ntaper; i++) {
			// The weight starts at 0 for i = 0; with ntaper 4 the weights are 0, 0.146, 0.5 and
			// 0.854.
			double w = 0.5 * (1 - Math.cos(Math.PI * i / ntaper));
			data[i] *= w;
			data[npts - 1 - i] *= w;
		}
	}

	/**
	 * dGain * prod(s - zero) / prod(s - pole) at s = i*2*pi*f for the bins f = k/(nfft*deltat),
	 * k = 0..nfft/2, into re[k] and im[k].
	 */
	public static void response(int nfft, double deltat, ResponseStruct rs, double[] re, double[] im) {
		// Angular spacing of the bins; re and im need at least nfft/2 + 1 entries.
		double delomg = 2.0 * Math.PI / (nfft * deltat);
		for (int k = 0; k <= nfft / 2; k++) {
			double w = k * delomg;
			double hr = rs.dGain, hi = 0;
			for (int i = 0; i < rs.iNumZeros; i++) {
				// Multiplies by (iw - zero), whose real part is -zr and imaginary part is w - zi.
				double ar = -rs.Zeros[i].dReal, ai = w - rs.Zeros[i].dImag;
				double t = hr * ar - hi * ai;
				hi = hr * ai + hi * ar;
				hr = t;
			}
			for (int i = 0; i < rs.iNumPoles; i++) {
				double ar = -rs.Poles[i].dReal, ai = w - rs.Poles[i].dImag;
				double d = ar * ar + ai * ai;
				// Divides by a = (iw - pole) as h·conj(a)/|a|².
				double t = (hr * ar + hi * ai) / d;
				hi = (hi * ar - hr * ai) / d;
				hr = t;
			}
			re[k] = hr;
			im[k] = hi;
		}
	}

	/**
	 * Cosine taper in frequency: 1 at and beyond fon, 0 at and beyond foff (on either side), rising
	 * between them.
	 */
	public static double ftaper(double f, double fon, double foff) {
		// fon > foff is a low corner that passes frequencies above fon; fon < foff is a high
		// corner that passes frequencies below fon. When fon equals foff, the first two tests
		// settle every f, so the division below is never reached.
		if (fon > foff ? f >= fon : f <= fon)
			return 1.0;
		if (fon > foff ? f <= foff : f >= foff)
			return 0.0;
		// Example: fon 2, foff 1 and f 1.5 give 0.5·(1 - cos(π/2)) = 0.5.
		return 0.5 * (1.0 - Math.cos(Math.PI * (f - foff) / (fon - foff)));
	}
}
