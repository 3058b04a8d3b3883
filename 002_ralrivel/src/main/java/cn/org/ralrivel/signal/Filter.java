/*
 * Runs an IIR filter with numerator b and denominator a in two ways: sample by sample with a state
 * carried between calls, or as a zero-phase forward-backward pass over a whole array. set pads
 * both coefficient lists with zeros to a common length and clears the state, which filter then
 * updates with each sample. filtfilt extends the data by reflection at both ends and starts each
 * pass from steady-state conditions found by an LU solve. It filters forward and then backward
 * through the private static filter and trims the extension. a[0] is never read, so the
 * coefficients must already be scaled to a[0] = 1.
 */
package cn.org.ralrivel.signal;

import VisualNumerics.math.DoubleLU;
import VisualNumerics.math.MathException;

public class Filter implements AbstractFilter {
	private String name = "";

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Filter() {
	}

	public Filter(double[] b, double[] a) {
		set(b, a);
	}

	/**
	 * Arrays as passed, unpadded; filtfilt and the getters use these.
	 */
	private double[] _b; // 保留原数据（直接进行 set()，当长度不够时会自动补0）
	private double[] _a;

	private double[] b; // 初始化时长度为 max(b.length, a.length)
	private double[] a;
	/**
	 * Delay state of the padded length, of which only the first len − 1 entries are used. It
	 * persists across filter calls, so consecutive calls continue one stream until set runs again.
	 */
	private double[] zi;

	public void set(double[] b, double[] a) {
		this._b = b;
		this._a = a;
		int len = Math.max(b.length, a.length);
		int nb = b.length;
		int na = a.length;
		this.b = new double[len];
		System.arraycopy(b, 0, this.b, 0, nb);
		this.a = new double[len];
		System.arraycopy(a, 0, this.a, 0, na);
		this.zi = new double[len];
	}

	/**
	 * One transposed direct-form-II step: the output is b0·x plus the first state, and each state
	 * shifts down, adding b[j+1]·x and subtracting a[j+1]·y. The longer coefficient list needs at
	 * least two entries so that order − 1 is a valid index.
	 */
	public double filter(double x) {
		int len = this.zi.length;
		int order = len - 1;
		double y = this.b[0] * x + this.zi[0];

		for (int j = 0; j < order - 1; j++) {
			this.zi[j] = this.b[j + 1] * x + this.zi[j + 1] - this.a[j + 1] * y;
		}
		this.zi[order - 1] = this.b[order] * x - this.a[order] * y;
		return y;
	}

	public double[] filter(double x[]) {
		double[] y = new double[x.length];
		for (int i = 0; i < x.length; i++)
			y[i] = filter(x[i]);
		return y;
	}
	/**
	 * int samples are widened to double and share the same state.
	 */
	public double[] filter(int x[]) {
        double[] y = new double[x.length];
        for (int i = 0; i < x.length; i++)
            y[i] = filter(x[i]);
        return y;
    }

	/**
	 * Each output is truncated toward zero by the cast.
	 */
	public int[] ifilter(int x[]) {
        int[] y = new int[x.length];
        for (int i = 0; i < x.length; i++)
            y[i] = (int)filter(x[i]);
        return y;
    }

	public double[] getNumCoef() {
		return _b;
	}

	public double[] getDenCoef() {
		return _a;
	}

	public Filter(FilterDB db) {
		set(db.getNum(), db.getDen());
	}

	/**
	 * A fresh Filter is used, so the state starts at zero.
	 */
	public static double[] filter(double b[], double a[], double x[]) {
		Filter f = new Filter(b, a);
		return f.filter(x);
	}

	public static double[] filter(FilterDB filterDB, double x[]) {
		return filter(filterDB.getNum(), filterDB.getDen(), x);
	}

	/**
	 * Same recurrence as filter(double) over a whole array, but the state lives in Zi and is
	 * updated in place. Zi may be longer than len − 1; the extra entries are left untouched.
	 */
	private static double[] filter(double[] b, double[] a, double[] x, double[] Zi) {
		int len = Math.max(b.length, a.length);
		// 将b[n], a[n]列长补到len
		int nb = b.length;
		int na = a.length;
		if (nb < len) {
			double[] b1 = new double[len];
			System.arraycopy(b, 0, b1, 0, nb);
			b = b1;
		}
		if (na < len) {
			double[] a1 = new double[len];
			System.arraycopy(a, 0, a1, 0, na);
			a = a1;
		}

		double[] y = new double[x.length];

		if (len - 1 > Zi.length) {
			throw new IllegalArgumentException("zi's length is not enough");
		}

		int order = len - 1;

		for (int i = 0; i < x.length; i++) {
			y[i] = b[0] * x[i] + Zi[0];

			for (int j = 0; j < order - 1; j++) {
				Zi[j] = b[j + 1] * x[i] + Zi[j + 1] - a[j + 1] * y[i];
			}
			Zi[order - 1] = b[order] * x[i] - a[order] * y[i];
		}
		return y;
	}

	/**
	 * Uses the unpadded coefficients and ignores zi.
	 */
	public double[] filtfilt(double x[]) {
		return filtfilt(_b, _a, x);
	}
	
	/**
	 * Widens to double, filters, and truncates each result toward zero.
	 */
	public int[] filtfilt(int x[]) {
		double[] dx = new double[x.length];
		for (int i=0; i<x.length; i++) dx[i]=x[i];
		double[] ret = filtfilt(dx);
		int[] iret = new int[x.length];
		for (int i=0; i<x.length; i++) iret[i] = (int)ret[i];
		dx = null;
		ret = null;
		return iret;
	}

	public static int[] filtfilt(double []b, double a[], int x[]) {
		double[] dx = new double[x.length];
		for (int i=0; i<x.length; i++) dx[i]=x[i];
		double[] ret = filtfilt(b, a, dx);
		int[] iret = new int[x.length];
		for (int i=0; i<x.length; i++) iret[i] = (int)ret[i];
		dx = null;
		ret = null;
		return iret;
	}

	
	public static double[] filtfilt(double b[], double a[], double x[]) {
		int len = x.length;
		int nb = b.length;
		int na = a.length;
		int nfilt = Math.max(nb, na);
		// nfact samples are added at each end to absorb start-up transients. For example, b and a
		// of length 3 give nfilt = 3 and nfact = 6, so x needs more than 6 samples.
		int nfact = 3 * (nfilt - 1); // length of edge transients
		if (len <= nfact) {
			throw new IllegalArgumentException("Data must have length more than 3 times filter order.");
		}
		// Set up filter's initial conditions to remove dc offset and
		// reduce startup transient
		if (nb < nfilt) {
			double[] b1 = new double[nfilt];
			System.arraycopy(b, 0, b1, 0, nb);
			b = b1;
		}
		if (na < nfilt) {
			double[] a1 = new double[nfilt];
			System.arraycopy(a, 0, a1, 0, na);
			a = a1;
		}

		// calculate initial conditions
		double[] B = new double[nfilt - 1];
		double[][] A = new double[nfilt - 1][nfilt - 1];
		for (int i = 0; i < nfilt - 1; i++) {
			B[i] = b[i + 1] - a[i + 1] * b[0];
		}
		A[0][0] = 1;
		for (int i = 0; i < nfilt - 1; i++) {
			for (int j = 0; j < nfilt - 1; j++) {
				if (j == 0) {
					A[i][j] += a[i + 1];
				} else if (i == j) {
					A[i][j] = 1;
				} else if (i + 1 == j) {
					A[i][j] = -1;
				}
			}
		}
		double[] zi = new double[nfilt - 1];
		try {
			DoubleLU aLU = new DoubleLU(A);
			zi = aLU.solve(B);
		} catch (MathException ex) {
		}

		B = null;
		A = null;

		// Extrapolate beginning and end of data sequence using a "reflection
		// method".
		// Slope of original data is preseved at edges. This reduces end effects.
		double[] y = new double[len + 2 * nfact];
		// Reflects the start about x[0]: with nfact = 6, y[0] = 2·x[0] − x[6] through y[5] =
		// 2·x[0] − x[1], which keeps the edge slope.
		for (int i = 0; i < nfact; i++) {
			y[i] = 2 * x[0] - x[nfact - i];
		}

		for (int i = 0; i < len; i++) {
			y[i + nfact] = x[i];
		}
		// Mirrors the end about x[len−1] the same way, starting from x[len−2].
		for (int i = 0; i < nfact; i++) {
			y[i + len + nfact] = 2 * x[len - 1] - x[len - 2 - i];
		}
		// Filter, reverse data, filter again, and reverse result.
		double[] tmpZi = new double[zi.length];
		// The steady-state state is scaled by the first value of the pass, as if the input had
		// been constant at that value.
		for (int i = 0; i < tmpZi.length; i++)
			tmpZi[i] = zi[i] * y[0];
		y = filter(b, a, y, tmpZi);

		// reverse
		int ylen = y.length - 1;
		// In-place reversal; with an odd length the middle element stays put.
		for (int i = 0; i < y.length / 2; i++) {
			double swap = y[i];
			y[i] = y[ylen - i];
			y[ylen - i] = swap;
		}
		for (int i = 0; i < tmpZi.length; i++)
			tmpZi[i] = zi[i] * y[0];
		y = filter(b, a, y, tmpZi);

		// reverse
		ylen = y.length - 1;
		for (int i = 0; i < y.length / 2; i++) {
			double swap = y[i];
			y[i] = y[ylen - i];
			y[ylen - i] = swap;
		}

		double[] ret = new double[len];

		// Drops the nfact reflected samples at each end.
		for (int i = 0; i < len; i++) {
			ret[i] = y[nfact + i];
		}
		y = null;
		tmpZi = null;
		return ret;
	}


    public static double[] filtfilt(FilterDB filterDB, double x[]) {
        return filtfilt(filterDB.getNum(), filterDB.getDen(), x);
    }
}
