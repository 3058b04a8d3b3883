/*
 * Designs a digital Butterworth filter and measures its magnitude response. The setters fill the
 * fields. design() turns them into numCoeff and denCoeff, and filterGain() reads those arrays
 * back, so design() must run after the last setter and before filterGain(). design() places analog
 * prototype poles on the left half of the unit circle and maps them to low-pass, high-pass or
 * band-pass poles at the prewarped corners. It carries poles and zeros to the z plane through
 * bilinear(), expands both root sets with poly(), and uses eval() to scale the numerator so the
 * gain is 1 at one chosen point. Both arrays hold coefficients of ascending powers of z^-1.
 */
package cn.org.ralrivel.signal.filter.design;

import org.apache.commons.math.complex.Complex;

/**
 * Butterworth IIR design by the bilinear transform with prewarped corners. Types "LP" and "HP"
 * use freq1; "BP" uses freq1 to freq2. The order is that of the digital filter, so a band-pass
 * order is even and puts half of it on each band edge. Gain is 1 at DC (LP), Nyquist (HP) or the
 * band centre (BP); a "BP" whose upper edge is at or above Nyquist is the high-pass of its lower edge.
 */
public class IIRFilter {
	private String filterType = "LP";
	private int order = 2;
	private double freq1;
	private double freq2;
	/**
	 * Number of points filterGain() returns; a value of 1 gives only the gain at DC.
	 */
	private int freqPoints = 250;
	/**
	 * Sampling rate, in the same units as freq1 and freq2; each corner is used only as a fraction
	 * of it.
	 */
	private double rate = 1;
	private double[] numCoeff;
	private double[] denCoeff;

	public IIRFilter() {
	}

	public void setFilterType(String filterType) {
		this.filterType = filterType;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setFreq1(double freq1) {
		this.freq1 = freq1;
	}

	public void setFreq2(double freq2) {
		this.freq2 = freq2;
	}

	public void setFreqPoints(int freqPoints) {
		this.freqPoints = freqPoints;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}

	public double[] getNumCoeff() {
		return numCoeff;
	}

	public double[] getDenCoeff() {
		return denCoeff;
	}

	public void design() {
		String type = filterType;
		int n = order;
		if ("BP".equals(type)) {
			// Each band-pass prototype pole yields two poles, so n prototype poles give the full
			// order.
			n = order / 2;
			// an upper edge at Nyquist leaves, in the limit, the high-pass of the lower edge
			if (freq2 >= rate / 2)
				type = "HP";
		} else if (!"LP".equals(type) && !"HP".equals(type))
			throw new IllegalArgumentException("Unknown filter type " + filterType);
		boolean bp = "BP".equals(type);
		double k = 2 * rate;
		// Prewarping w = 2·rate·tan(π·f/rate) makes the bilinear map land the corner exactly at f.
		// Example: rate 100 and freq1 10 give w1 = 200·tan(0.1π) ≈ 65.0.
		double w1 = k * Math.tan(Math.PI * freq1 / rate);
		double w2 = k * Math.tan(Math.PI * freq2 / rate);
		double w0 = Math.sqrt(w1 * w2), bw = w2 - w1;
		int np = bp ? 2 * n : n;
		Complex[] poles = new Complex[np];
		Complex[] zeros = new Complex[np];
		Complex z0; // where the gain is set to 1
		for (int i = 0; i < n; i++) {
			// The angles π(2i+n+1)/(2n) lie strictly between π/2 and 3π/2. For n = 2 they are 3π/4
			// and 5π/4, a conjugate pair, so the expanded polynomials come out real.
			double ang = Math.PI * (2 * i + n + 1) / (2 * n);
			Complex p = new Complex(Math.cos(ang), Math.sin(ang)); // prototype pole, left half plane
			if ("LP".equals(type)) {
				poles[i] = bilinear(p.multiply(w1), k);
				zeros[i] = new Complex(-1, 0);
			} else if ("HP".equals(type)) {
				poles[i] = bilinear(new Complex(w1, 0).divide(p), k);
				zeros[i] = Complex.ONE;
			} else {
				// s^2 - p*bw*s + w0^2 = 0 gives two band-pass poles
				Complex pb = p.multiply(bw);
				// The two roots multiply to w0², so each pair sits geometrically around the centre
				// frequency.
				Complex d = pb.multiply(pb).subtract(new Complex(4 * w0 * w0, 0)).sqrt();
				poles[2 * i] = bilinear(pb.add(d).multiply(0.5), k);
				poles[2 * i + 1] = bilinear(pb.subtract(d).multiply(0.5), k);
				// Half the band-pass zeros sit at z = 1 (DC) and half at z = -1 (Nyquist).
				zeros[2 * i] = Complex.ONE;
				zeros[2 * i + 1] = new Complex(-1, 0);
			}
		}
		if ("LP".equals(type))
			z0 = Complex.ONE;
		else if ("HP".equals(type))
			z0 = new Complex(-1, 0);
		else {
			// The analog centre w0 maps back through the bilinear transform to the digital angle
			// 2·atan(w0/k).
			double th = 2 * Math.atan(w0 / k);
			z0 = new Complex(Math.cos(th), Math.sin(th));
		}
		Complex[] b = poly(zeros);
		Complex[] a = poly(poles);
		// g = |A(z0)|/|B(z0)| makes |g·B/A| exactly 1 at z0.
		double g = eval(a, z0).abs() / eval(b, z0).abs();
		numCoeff = new double[np + 1];
		denCoeff = new double[np + 1];
		for (int i = 0; i <= np; i++) {
			// Poles and zeros are real or come in conjugate pairs, so the imaginary parts are only
			// rounding residue and are dropped.
			numCoeff[i] = g * b[i].getReal();
			denCoeff[i] = a[i].getReal();
		}
	}

	/**
	 * Gain |H| at freqPoints frequencies spaced evenly from 0 to rate/2.
	 */
	public double[] filterGain() {
		double[] gain = new double[freqPoints];
		Complex[] b = new Complex[numCoeff.length];
		Complex[] a = new Complex[denCoeff.length];
		for (int i = 0; i < b.length; i++)
			b[i] = new Complex(numCoeff[i], 0);
		for (int i = 0; i < a.length; i++)
			a[i] = new Complex(denCoeff[i], 0);
		for (int i = 0; i < freqPoints; i++) {
			// th runs from 0 to π, which is DC to rate/2 on the unit circle.
			double th = freqPoints > 1 ? Math.PI * i / (freqPoints - 1) : 0;
			Complex z = new Complex(Math.cos(th), Math.sin(th));
			gain[i] = eval(b, z).abs() / eval(a, z).abs();
		}
		return gain;
	}

	private static Complex bilinear(Complex s, double k) {
		// z = (k + s)/(k - s) with k = 2·rate; an s in the left half plane lands inside the unit
		// circle.
		return new Complex(k, 0).add(s).divide(new Complex(k, 0).subtract(s));
	}

	/** Coefficients of prod(1 - r z^-1), in powers of z^-1. */
	private static Complex[] poly(Complex[] roots) {
		Complex[] c = new Complex[roots.length + 1];
		c[0] = Complex.ONE;
		for (int i = 1; i < c.length; i++)
			c[i] = Complex.ZERO;
		for (int j = 0; j < roots.length; j++)
			for (int i = j + 1; i > 0; i--)
				c[i] = c[i].subtract(roots[j].multiply(c[i - 1]));
		return c;
	}

	/** Value of the polynomial in z^-1 at z. */
	private static Complex eval(Complex[] c, Complex z) {
		// Horner's rule in z^-1 works from the highest coefficient down to get c[0] + c[1]z^-1 +
		// ….
		Complex zi = Complex.ONE.divide(z);
		Complex v = Complex.ZERO;
		for (int i = c.length - 1; i >= 0; i--)
			v = v.multiply(zi).add(c[i]);
		return v;
	}
}
