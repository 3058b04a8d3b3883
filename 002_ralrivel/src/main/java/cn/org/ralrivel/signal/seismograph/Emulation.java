/*
 * Re-expresses a channel's recorded waveform as if it had been recorded by another seismograph,
 * described by a pole-zero transfer function taken from the built-in tables or supplied by the
 * caller. emulate(EvtData,int,int) picks a table entry and forwards to
 * emulate(EvtData,int,TransferFun). That method demeans and zero-pads the samples, multiplies
 * their FFT spectrum by the instrument response, and writes the inverse transform back. It then
 * updates the channel's calibration, scale factor and pole-zero lists in EvtData. The windowed
 * emulate runs the same filtering on a slice and returns the result, calling no setters on the
 * EvtData.
 */
package cn.org.ralrivel.signal.seismograph;

import JSci.maths.ArrayMath;

import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.evtformat.TransferFun;
import cn.org.ralrivel.signal.FFT;

import com.nr.Complex;

import java.util.ArrayList;
import java.util.List;

/**
 * emulate the event plot spectrum curve by other instrument parameter
 */

public class Emulation {

	/**
	 * Selector codes accepted by emulate(EvtData,int,int); any other value makes it return false
	 * without touching the event.
	 */
	public static final int LPSRO = 1;
	public static final int KIRNOS = 2;
	public static final int WWSSNLP = 3;
	public static final int WWSSNSP = 4;
	public static final int WA = 5;
	public static final int DD1 = 6;
	public static final int SK = 7;

	/**
	 * Built-in instrument responses; in each constructor call the two integer counts equal the
	 * lengths of the zero and pole arrays that follow, and in every table the last zeros sit at
	 * the origin.
	 */
	public static final TransferFun LPSRO_PZ;
	public static final TransferFun KIRNOS_PZ;
	public static final TransferFun WA_PZ;
	public static final TransferFun WWSSNLP_PZ;
	public static final TransferFun WWSSNSP_PZ;
	public static final TransferFun DD1_PZ;
	public static final TransferFun SK_PZ;

	static {

		LPSRO_PZ = new TransferFun("LPSRO", 92384.54528458492, 0.04,
				7, 19, new Complex[] { new Complex(-0.1243, 0), new Complex(
						-47.62, 0), new Complex(0, 0), new Complex(0, 0),
						new Complex(0, 0), new Complex(0, 0), new Complex(0, 0) }, new Complex[] {
						new Complex(-4.648, 3.463),
						new Complex(-4.648, -3.463), new Complex(-0.1179, 0),
						new Complex(-40.73, 0), new Complex(-100, 0),
						new Complex(-0.15, 0), new Complex(-264, 0),
						new Complex(-3.928, 0), new Complex(-0.282, 0),
						new Complex(-0.201, 0.241),
						new Complex(-0.201, -0.241), new Complex(-0.1337,
								0.1001), new Complex(-0.1337, -0.1001),
						new Complex(-0.0251, 0), new Complex(-0.00924, 0),
						new Complex(-0.8547, 0.2555),
						new Complex(-0.8547, -0.2555),
						new Complex(-0.5415, 0.6834),
						new Complex(-0.5415, -0.6834) });
		KIRNOS_PZ = new TransferFun("KIRNOS",
				83.559, 0.5, 3, 4, new Complex[] {
						new Complex(0., 0.), new Complex(0., 0.),
						new Complex(0., 0.) }, new Complex[] {
						new Complex(-0.127, 0.25), new Complex(-0.127, -0.25),
						new Complex(-0.263, 0.), new Complex(-83.6, 0.) });
		WA_PZ = new TransferFun("W.A.", 0.9993750, 10, 2, 2,
				new Complex[] { new Complex(0., 0.), new Complex(0., 0.) },
				new Complex[] { new Complex(-5.4192, 5.6848),
						new Complex(-5.4192, -5.6848) });
		WWSSNLP_PZ = new TransferFun("WWSSNLP", 0.84546, 1/15., 3, 4,
				new Complex[] { new Complex(0., 0.), new Complex(0., 0.),
						new Complex(0., 0.) }, new Complex[] {
						new Complex(-0.411, 0.0252),
						new Complex(-0.411, -0.0252), new Complex(-0.0486, 0.),
						new Complex(-0.0874, 0.) });
		WWSSNSP_PZ = new TransferFun("WWSSNSP", 531.14, 1, 3, 5,
				new Complex[] { new Complex(0., 0.), new Complex(0., 0.),
						new Complex(0., 0.) }, new Complex[] {
						new Complex(-3.725, 6.22), new Complex(-3.725, -6.22),
						new Complex(-5.612, 0.), new Complex(-13.24, 0.),
						new Complex(-21.08, 0.) });
		DD1_PZ = new TransferFun("DD-1", 15791.0, 1, 3, 5,
				new Complex[] { new Complex(0., 0.), new Complex(0., 0.),
						new Complex(0., 0.) }, new Complex[] {
						new Complex(-2.8275, 5.6112),
						new Complex(-2.8275, -5.6112), new Complex(-4.5450, 0),
						new Complex(-88.85, 88.863),
						new Complex(-88.85, -88.863) });
		SK_PZ = new TransferFun("SK", 52.36, 0.5, 3, 4,
				new Complex[] { new Complex(0., 0.), new Complex(0., 0.),
						new Complex(0., 0.) }, new Complex[] {
						new Complex(-0.2236, 0.4683),
						new Complex(-0.2236, -0.4683),
						new Complex(-0.49591, 0.0), new Complex(-51.86409, 0) });

	}

	/**
	 * Applies a sine taper to both ends of the data.
	 *
	 * @param fr data to taper in place
	 * @param n number of samples
	 * @param perc taper length at each end, in percent of n
	 * @return the tapered data
	 */
	double[] taper(double[] fr, int n, int perc) {
		double x = 0;
		// Taper length per end; e.g. n=1000, perc=5 gives nz=50 and x=pi/100, so fr[0] is zeroed,
		// fr[49] is scaled by sin(0.49*pi), and fr[950..999] fall from 1 down to sin(pi/100).
		int nz = (int) (n * perc / 100.0);
		x = Math.PI / 2 / nz;
		int m = 0;
		for (m = 0; m < nz; m++)
			fr[m] *= (double) (float) Math.sin(m * x);
		for (m = n - nz; m < n; m++)
			fr[m] *= (double) (float) Math.sin((n - m) * x);
		return fr;
	}

	/**
	 * Evaluates H(f) = prod(j*2*pi*f - z_k) / prod(j*2*pi*f - p_k), using only the first nz zeros
	 * and np poles, so a caller can drop trailing zeros by passing a smaller nz.
	 */
	private Complex response(int nz, int np, double freq, Complex[] z,
			Complex[] p) {
		int k;
		Complex rsp = new Complex(1, 0);
		Complex jomg = new Complex(0, 2 * Math.PI * freq);
		Complex c = new Complex(0, 0);
		for (k = 0; k < nz; k++) {
			c = jomg.sub(z[k]);
			rsp = rsp.mul(c);
		}

		for (k = 0; k < np; k++) {
			c = jomg.sub(p[k]);
			rsp = rsp.div(c);
		}

		return rsp;
	}

	/**
	 * Same rational response as response(), but built from the channel's current roots and
	 * multiplied by its scale factor, giving the channel's amplitude gain at freq.
	 */
	private double normalf(EvtData evt, int chn, double freq) {
		Complex rsp = new Complex(1, 0);
		Complex jomg = new Complex(0, 2 * Math.PI * freq);
		Complex c = new Complex(0, 0);
		Complex[] zero = evt.getZero(chn);
		int i;
		for (i = 0; i < evt.getZeroNum(chn); i++) {
			c = (jomg.sub(zero[i]));
			rsp = rsp.mul(c);
		}
		Complex[] pole = evt.getPole(chn);
		for (i = 0; i < evt.getPoleNum(chn); i++) {
			c = (jomg.sub(pole[i]));
			rsp = rsp.div(c);
		}
		return rsp.mod() * evt.getScaleFactor(chn);
	}

	/**
	 * Only maps a selector code to its table entry; all work is done by the TransferFun overload.
	 */
	public boolean emulate(EvtData evt, int chn, int type) {
		TransferFun tf = null;
		switch (type) {
		case LPSRO:
			tf = LPSRO_PZ;
			break;
		case KIRNOS:
			tf = KIRNOS_PZ;
			break;
		case WWSSNLP:
			tf = WWSSNLP_PZ;
			break;
		case WWSSNSP:
			tf = WWSSNSP_PZ;
			break;
		case WA:
			tf = WA_PZ;
			break;
		case DD1:
			tf = DD1_PZ;
			break;
		case SK:
			tf = SK_PZ;
			break;
		default:
			return false;
		}
		return emulate(evt, chn, tf);
	}

	public boolean emulate(EvtData evt, int chn, TransferFun tf) {
		int i;
		int samp;
		int nfft = 8;
		int zc = 0;
		Complex c = new Complex(0., 0.), b = new Complex(0, 0), a = new Complex(
				0, 0);

		Complex[] new_zero, new_pole;

		samp = evt.getSamples(chn);
		// nfft becomes the smallest power of two strictly above samp, never below 8; e.g. 1000
		// samples give 1024 and exactly 1024 samples give 2048.
		while (samp >= nfft) {
			nfft <<= 1;
		}

		double[] re = new double[nfft];
		double[] im = new double[nfft];
		double A0 = tf.a0;
		double F0 = tf.f0;
		int np = tf.iNumPoles;
		int nz = tf.iNumZeros;
		Complex[] p = tf.poles;
		Complex[] z = tf.zeros;
		evt.setInstrumentType(chn, tf.instrument);

		// Removing the mean keeps the zero-frequency bin from carrying a large offset that padding
		// with zeros would otherwise turn into a step.
		double mean = ArrayMath.mean(evt.getSampData(chn));
		for (i = 0; i < nfft; i++) {
			if (i < samp)
				re[i] = evt.getSampData(chn)[i] - mean;
			else
				re[i] = 0;
			im[i] = 0.;
		}

		// number of zeros left out of the response depends on the original input type
		if (evt.getOriginalType(chn) == 1) {
			// Resetting the original type means a later emulate on this channel keeps all
			// instrument zeros; each dropped zero at the origin divides the response by j*2*pi*f.
			evt.setOriginalType(chn, 0);
			zc = 1;
		} else if (evt.getOriginalType(chn) == 2) {
			evt.setOriginalType(chn, 0);
			zc = 2;
		} else
			zc = 0;

		// Uses the channel's old poles, zeros and scale factor, so it must run before they are
		// replaced below.
		evt.setCalibFactor(chn, evt.getCalibFactor(chn) * 100
				* normalf(evt, chn, F0));
		evt.setCalper(chn, F0);
		FFT afft = new FFT();
		afft.doFFT(re, im, nfft, -1);
		re = afft.getReal();
		im = afft.getIm();

		// Only bins 0..nfft/2 are filtered; with nfft=1024 and 100 samples/s, bin i sits at
		// i*100/1024 Hz, so bin 512 is the 50 Hz Nyquist bin.
		for (i = 0; i <= (nfft >> 1); i++) {
			double freq = (double) i / nfft * evt.getSampleRate(chn);

			a = new Complex(re[i], im[i]);
			b = response(nz - zc, np, freq, z, p);
			c = a.mul(b);

			re[i] = A0 * c.re();
			im[i] = A0 * c.im();

			// Bins above Nyquist are set to the complex conjugates of their mirror bins so the
			// inverse transform stays real; bins 0 and nfft/2 are their own mirrors.
			if (i == nfft >> 1 || i == 0)
				continue;

			re[nfft - i] = re[i];
			im[nfft - i] = -im[i];
		}
		afft.doFFT(re, im, nfft, 1);
		re = afft.getReal();
		for (i = 0; i < samp; i++)
			re[i] = re[i] * 100;
		// Only the first samp outputs are kept; the tail produced from the zero padding is
		// discarded.
		System.arraycopy(re, 0, evt.getSampData(chn), 0, samp);
		// With zc back at zero, the pole-zero lists built below include all nz instrument zeros,
		// including those left out of the filter.
		zc = 0;
		// The new lists are the channel's existing roots followed by the instrument's roots.
		int new_np = evt.getPoleNum(chn) + np;
		int new_nz = evt.getZeroNum(chn) + nz - zc;
		new_pole = new Complex[new_np];
		new_zero = new Complex[new_nz];

		for (i = 0; i < evt.getPoleNum(chn); i++)
			new_pole[i] = evt.getPole(chn)[i];
		for (i = 0; i < evt.getZeroNum(chn); i++)
			new_zero[i] = evt.getZero(chn)[i];
		Complex ctemp = null;
		for (i = 0; i < nz - zc; i++) {
			ctemp = z[i].mul(1.0D);
			new_zero[evt.getZeroNum(chn) + i] = ctemp;
		}
		for (i = 0; i < np; i++) {
			ctemp = p[i].mul(1.0D);
			new_pole[evt.getPoleNum(chn) + i] = ctemp;
		}

		evt.setCalper(chn, F0);
		// Runs before setPole/setZero, so normalf still sees the old roots and old scale; the new
		// scale works out to 1/|H_old(F0)|, e.g. old scale 2 and |H_old(F0)|=0.5 give 2/(0.5*2)=2.
		evt.setScaleFactor(chn, 1 / normalf(evt, chn, F0)
				* evt.getScaleFactor(chn));
		evt.setPole(chn, new_pole);
		evt.setZero(chn, new_zero);

		return true;
	}
	
	/**
	 * Filters samples start..end-1 with a caller-supplied mean and returns the result instead of
	 * storing it.
	 */
	public List<double[]> emulate(EvtData evt, int chn, int start, int end,
			double mean, TransferFun tf) {
		int i;
		int nfft = 8;
		int zc = 0;
		Complex c = new Complex(0., 0.), b = new Complex(0, 0), a = new Complex(
				0, 0);

		// Requires 0 <= start <= end <= sample count, otherwise the array copy throws.
		int wDatLengh = end - start;
		double[] wDat = new double[wDatLengh];
		System.arraycopy(evt.getSampData(chn), start, wDat, 0, wDatLengh);
		while (wDatLengh >= nfft) {
			nfft <<= 1;
		}

		double[] re = new double[nfft];
		double[] im = new double[nfft];
		double A0 = tf.a0;
		double F0 = tf.f0;
		int np = tf.iNumPoles;
		int nz = tf.iNumZeros;
		Complex[] p = tf.poles;
		Complex[] z = tf.zeros;

		for (i = 0; i < nfft; i++) {
			if (i < wDatLengh)
				re[i] = wDat[i] - mean;
			else
				re[i] = 0;
			im[i] = 0.;
		}

		// Unlike the whole-channel version, the original type is only read here, so repeated calls
		// on a window give the same result.
		if (evt.getOriginalType(chn) == 1) {
			zc = 1;
		} else if (evt.getOriginalType(chn) == 2) {
			zc = 2;
		} else
			zc = 0;
		

		double[] calibFactor = new double[1];
		calibFactor[0] = evt.getCalibFactor(chn) * 100
				* normalf(evt, chn, F0);
		FFT afft = new FFT();
		afft.doFFT(re, im, nfft, -1);
		re = afft.getReal();
		im = afft.getIm();
		for (i = 0; i <= (nfft >> 1); i++) {
			double freq = (double) i / nfft * evt.getSampleRate(chn);

			a = new Complex(re[i], im[i]);
			b = response(nz - zc, np, freq, z, p);
			c = a.mul(b);

			re[i] = A0 * c.re();
			im[i] = A0 * c.im();

			if (i == nfft >> 1 || i == 0)
				continue;

			re[nfft - i] = re[i];
			im[nfft - i] = -im[i];
		}
		afft.doFFT(re, im, nfft, 1);
		re = afft.getReal();
		
		// Only the first end-start entries are scaled by 100; the returned array keeps its full
		// nfft length.
		for (i = 0; i < wDatLengh; i++)
			re[i] = re[i] * 100;
		
		// Element 0 holds the filtered samples and element 1 holds the single-entry calibration
		// factor.
		List<double[]> re_List = new ArrayList<double[]>(2);
		re_List.add(re);
		re_List.add(calibFactor);
		
		return re_List;
	}

}
