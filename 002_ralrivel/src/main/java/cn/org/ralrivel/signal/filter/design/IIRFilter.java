package cn.org.ralrivel.signal.filter.design;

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
	private int freqPoints = 250;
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
			n = order / 2;
			// an upper edge at Nyquist leaves, in the limit, the high-pass of the lower edge
			if (freq2 >= rate / 2)
				type = "HP";
		} else if (!"LP".equals(type) && !"HP".equals(type))
			throw new IllegalArgumentException("Unknown filter type " + filterType);
		boolean bp = "BP".equals(type);
		double k = 2 * rate;
		double w1 = k * Math.tan(Math.PI * freq1 / rate);
		double w2 = k * Math.tan(Math.PI * freq2 / rate);
		double w0 = Math.sqrt(w1 * w2), bw = w2 - w1;
		int np = bp ? 2 * n : n;
		double[][] poles = new double[np][];
		double[][] zeros = new double[np][];
		double[] z0; // where the gain is set to 1
		for (int i = 0; i < n; i++) {
			double ang = Math.PI * (2 * i + n + 1) / (2 * n);
			double[] p = { Math.cos(ang), Math.sin(ang) }; // prototype pole, left half plane
			if ("LP".equals(type)) {
				poles[i] = bilinear(mul(p, new double[] { w1, 0 }), k);
				zeros[i] = new double[] { -1, 0 };
			} else if ("HP".equals(type)) {
				poles[i] = bilinear(div(new double[] { w1, 0 }, p), k);
				zeros[i] = new double[] { 1, 0 };
			} else {
				// s^2 - p*bw*s + w0^2 = 0 gives two band-pass poles
				double[] pb = mul(p, new double[] { bw, 0 });
				double[] d = sqrt(sub(mul(pb, pb), new double[] { 4 * w0 * w0, 0 }));
				poles[2 * i] = bilinear(mul(add(pb, d), new double[] { 0.5, 0 }), k);
				poles[2 * i + 1] = bilinear(mul(sub(pb, d), new double[] { 0.5, 0 }), k);
				zeros[2 * i] = new double[] { 1, 0 };
				zeros[2 * i + 1] = new double[] { -1, 0 };
			}
		}
		if ("LP".equals(type))
			z0 = new double[] { 1, 0 };
		else if ("HP".equals(type))
			z0 = new double[] { -1, 0 };
		else {
			double th = 2 * Math.atan(w0 / k);
			z0 = new double[] { Math.cos(th), Math.sin(th) };
		}
		double[][] b = poly(zeros);
		double[][] a = poly(poles);
		double g = abs(eval(a, z0)) / abs(eval(b, z0));
		numCoeff = new double[np + 1];
		denCoeff = new double[np + 1];
		for (int i = 0; i <= np; i++) {
			numCoeff[i] = g * b[i][0];
			denCoeff[i] = a[i][0];
		}
	}

	/**
	 * Gain |H| at freqPoints frequencies spaced evenly from 0 to rate/2.
	 */
	public double[] filterGain() {
		double[] gain = new double[freqPoints];
		double[][] b = new double[numCoeff.length][];
		double[][] a = new double[denCoeff.length][];
		for (int i = 0; i < b.length; i++)
			b[i] = new double[] { numCoeff[i], 0 };
		for (int i = 0; i < a.length; i++)
			a[i] = new double[] { denCoeff[i], 0 };
		for (int i = 0; i < freqPoints; i++) {
			double th = freqPoints > 1 ? Math.PI * i / (freqPoints - 1) : 0;
			double[] z = { Math.cos(th), Math.sin(th) };
			gain[i] = abs(eval(b, z)) / abs(eval(a, z));
		}
		return gain;
	}

	private static double[] bilinear(double[] s, double k) {
		return div(add(new double[] { k, 0 }, s), sub(new double[] { k, 0 }, s));
	}

	/** Coefficients of prod(1 - r z^-1), in powers of z^-1. */
	private static double[][] poly(double[][] roots) {
		double[][] c = new double[roots.length + 1][];
		c[0] = new double[] { 1, 0 };
		for (int i = 1; i < c.length; i++)
			c[i] = new double[] { 0, 0 };
		for (int j = 0; j < roots.length; j++)
			for (int i = j + 1; i > 0; i--)
				c[i] = sub(c[i], mul(roots[j], c[i - 1]));
		return c;
	}

	/** Value of the polynomial in z^-1 at z. */
	private static double[] eval(double[][] c, double[] z) {
		double[] zi = div(new double[] { 1, 0 }, z);
		double[] v = { 0, 0 };
		for (int i = c.length - 1; i >= 0; i--)
			v = add(mul(v, zi), c[i]);
		return v;
	}

	private static double[] add(double[] x, double[] y) {
		return new double[] { x[0] + y[0], x[1] + y[1] };
	}

	private static double[] sub(double[] x, double[] y) {
		return new double[] { x[0] - y[0], x[1] - y[1] };
	}

	private static double[] mul(double[] x, double[] y) {
		return new double[] { x[0] * y[0] - x[1] * y[1], x[0] * y[1] + x[1] * y[0] };
	}

	private static double[] div(double[] x, double[] y) {
		double d = y[0] * y[0] + y[1] * y[1];
		return new double[] { (x[0] * y[0] + x[1] * y[1]) / d, (x[1] * y[0] - x[0] * y[1]) / d };
	}

	private static double abs(double[] x) {
		return Math.hypot(x[0], x[1]);
	}

	private static double[] sqrt(double[] x) {
		double m = Math.sqrt(abs(x)), a = Math.atan2(x[1], x[0]) / 2;
		return new double[] { m * Math.cos(a), m * Math.sin(a) };
	}
}
