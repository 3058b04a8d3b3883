/*
 * Finds the slowness of the strongest plane wave crossing an array. The method first checks its
 * inputs and returns early with errMsg set if any check fails. It then fixes a common window
 * length and frequency band, transforms each channel once into clx, scans the slowness grid, and
 * finally derives power, velocity, azimuth and quality for the peak. All results go back through
 * the floatW, intW and StringW holders.
 */
package cn.org.ralrivel.seis.fk;

import cn.org.ralrivel.signal.Numeric;

import org.apache.commons.math.complex.Complex;
import org.apache.commons.math.transform.FastFourierTransformer;
import org.netlib.util.StringW;
import org.netlib.util.floatW;
import org.netlib.util.intW;

import org.apache.log4j.Logger;

/**
 * Broadband f-k analysis of an array for a plane wave (theta 90; alpha, beta and the elevations
 * are not used). Each channel's window is Fourier transformed, and for every slowness (sx, sy) of
 * a square grid of gridPts x gridPts points over -maxSlowKm..maxSlowKm the beam power
 * P = sum_f |sum_j X_j(f) exp(-2 pi i f (sx x_j + sy y_j))|^2, summed over the frequencies in
 * fLo..fHi, is divided by nchan times the sum of the channels' powers, so 1 means a perfectly
 * coherent wave. (sx, sy) points from the array to the source: a wave from back azimuth baz with
 * slowness s reaches (x, y) at -s (x sin(baz) + y cos(baz)). Arrays take f2j offsets; chanPtr
 * holds 1-based starts in fdat. The grid goes to work[workOff + iy * gridPts + ix] (sy rising with
 * iy, sx with ix).
 */
public class Slbbfk {
	static Logger logger = Logger.getLogger(Slbbfk.class);

	public static void slbbfk(float[] fdat, int fdatOff, int[] chanPtr, int chanPtrOff, int[] chanLen, int chanLenOff,
			float[] chanDt, int chanDtOff, float[] wdwStart, int wdwStartOff, float[] wdwEnd, int wdwEndOff,
			String[] station, int stationOff, String instr, float fLo, float fHi, float[] statX, float[] statY,
			float[] elev, float maxSlowKm, int nchan, float alpha, float beta, float theta, int gridPts,
			float[] work, int workOff, int wrkdim, Complex[] clx, int clxOff, int clxdim, floatW appVel,
			floatW azimuth, floatW sxMax, floatW syMax, floatW fLoOut, floatW fHiOut, floatW power,
			floatW absPower, intW quality, StringW errMsg, int verbosity) {
		// On an early return errMsg is non-empty and quality is 0, and the other output holders
		// are left as they were.
		quality.val = 0;
		errMsg.val = "";
		if (nchan < 2) {
			errMsg.val = "need two channels at least";
			return;
		}
		if (gridPts < 2 || gridPts * gridPts > wrkdim) {
			errMsg.val = "work space small";
			return;
		}
		float dt = chanDt[chanDtOff];
		int nsamp = Integer.MAX_VALUE;
		for (int j = 0; j < nchan; j++) {
			// Every channel must have exactly the first channel's sampling interval.
			if (chanDt[chanDtOff + j] != dt) {
				errMsg.val = "channels differ in sampling interval";
				return;
			}
			// Window times in seconds become sample indices clamped to the data, and nsamp is the
			// shortest window of all channels. For example, dt 0.01, a window of 1.0-11.0 s and
			// 2000 samples give b = 100, e = 1100, 1000 samples.
			int b = Math.max(0, Math.round(wdwStart[wdwStartOff + j] / dt));
			int e = Math.min(chanLen[chanLenOff + j], Math.round(wdwEnd[wdwEndOff + j] / dt));
			nsamp = Math.min(nsamp, e - b);
		}
		if (nsamp < 2) {
			errMsg.val = "window holds no data";
			return;
		}
		// Continuing the example, 1000 samples pad to 1024 and df = 1/(1024 * 0.01) ≈ 0.0977 Hz. A
		// band of 1-3 Hz then gives k1 = ceil(10.24) = 11, k2 = floor(30.72) = 30 and nf = 20.
		int nfft = Numeric.nextPowerOf2(nsamp);
		double df = 1.0 / (nfft * dt);
		// k1 is at least 1, so the zero-frequency bin is never used; k2 never passes the Nyquist
		// bin nfft/2.
		int k1 = Math.max(1, (int) Math.ceil(fLo / df));
		int k2 = Math.min(nfft / 2, (int) Math.floor(fHi / df));
		if (k2 < k1) {
			errMsg.val = "frequency band holds no Fourier bin";
			return;
		}
		int nf = k2 - k1 + 1;
		if (nchan * nf > clxdim) {
			errMsg.val = "complex work space small";
			return;
		}
		// The reported band edges are the frequencies of the bins actually used.
		fLoOut.val = (float) (k1 * df);
		fHiOut.val = (float) (k2 * df);

		// spectra of the demeaned windows: clx[clxOff + j * nf + k - k1]
		FastFourierTransformer fft = new FastFourierTransformer();
		double total = 0;
		for (int j = 0; j < nchan; j++) {
			// chanPtr is 1-based, hence the -1. The window start is rounded the same way as in the
			// length check.
			int start = fdatOff + chanPtr[chanPtrOff + j] - 1 + Math.max(0, Math.round(wdwStart[wdwStartOff + j] / dt));
			double[] x = new double[nfft];
			double mean = 0;
			for (int i = 0; i < nsamp; i++) {
				// Removing the mean keeps a constant offset from leaking into the low bins of the
				// band.
				mean += fdat[start + i] / (double) nsamp;
			}
			for (int i = 0; i < nsamp; i++) {
				x[i] = fdat[start + i] - mean;
			}
			// The Commons Math transformer needs a power-of-two length, which is why the window is
			// zero-padded to nfft.
			Complex[] s = fft.transform(x);
			for (int k = k1; k <= k2; k++) {
				clx[clxOff + j * nf + k - k1] = s[k];
				// total sums |X|^2 over all channels and band bins. A perfectly aligned wave gives
				// p = nchan * total, so rel = 1.
				total += s[k].abs() * s[k].abs();
			}
		}
		if (verbosity >= 2) {
			logger.info(String.format("fk: %d channels, %d samples, %d frequencies %.3f-%.3f Hz", nchan, nsamp, nf,
					fLoOut.val, fHiOut.val));
		}

		// Grid step in the units of maxSlowKm; maxSlowKm 0.4 with 41 points gives a step of 0.02.
		double ds = 2.0 * maxSlowKm / (gridPts - 1);
		double best = -1, bestAbs = 0;
		for (int iy = 0; iy < gridPts; iy++) {
			double sy = -maxSlowKm + iy * ds;
			for (int ix = 0; ix < gridPts; ix++) {
				double sx = -maxSlowKm + ix * ds;
				double p = 0;
				for (int k = k1; k <= k2; k++) {
					double re = 0, im = 0;
					for (int j = 0; j < nchan; j++) {
						// advance the channel by its delay -(sx x + sy y)
						double ph = -2 * Math.PI * k * df * (sx * statX[j] + sy * statY[j]);
						Complex c = clx[clxOff + j * nf + k - k1];
						// This is the complex product of X and exp(i ph) written out in real and
						// imaginary parts.
						re += c.getReal() * Math.cos(ph) - c.getImaginary() * Math.sin(ph);
						im += c.getReal() * Math.sin(ph) + c.getImaginary() * Math.cos(ph);
					}
					p += re * re + im * im;
				}
				// With all-flat data total is 0, and every grid point gets 0.
				double rel = total > 0 ? p / (nchan * total) : 0;
				work[workOff + iy * gridPts + ix] = (float) rel;
				// best starts at -1 so the first point is always taken. The strict > keeps the
				// first maximum in scan order (lowest iy, then ix).
				if (rel > best) {
					best = rel;
					// absPower is the peak beam power averaged over the nf bins and divided by
					// nchan squared.
					bestAbs = p / ((double) nchan * nchan * nf);
					sxMax.val = (float) sx;
					syMax.val = (float) sy;
				}
			}
		}
		power.val = (float) best;
		absPower.val = (float) bestAbs;
		double s = Math.hypot(sxMax.val, syMax.val);
		// The apparent velocity is the reciprocal of the peak slowness magnitude, and 0 when the
		// peak is at the grid centre.
		appVel.val = s > 0 ? (float) (1 / s) : 0;
		// atan2(sx, sy) measures the slowness direction clockwise from the y axis. sx 0.1, sy 0
		// gives 90, and negative angles are moved into 0-360.
		double az = Math.toDegrees(Math.atan2(sxMax.val, syMax.val));
		azimuth.val = (float) (az < 0 ? az + 360 : az);
		// 1 best .. 4 poor, by the relative power of the peak
		quality.val = best >= 0.8 ? 1 : best >= 0.6 ? 2 : best >= 0.4 ? 3 : 4;
	}
}
