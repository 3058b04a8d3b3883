// Stands in for the Numerical Recipes bilinear interpolation, which no registry serves: the members the project calls.
package com.nr.interp;

/**
 * Bilinear interpolation in a table y[i][j] given at x1[i], x2[j] (both ascending). Points outside the
 * grid are extrapolated from the nearest cell.
 */
public class Bilin_interp {

	private double[] x1;
	private double[] x2;
	private double[][] y;

	public Bilin_interp(double[] x1, double[] x2, double[][] y) {
		this.x1 = x1;
		this.x2 = x2;
		this.y = y;
	}

	public double interp(double xp1, double xp2) {
		int i = cell(x1, xp1), j = cell(x2, xp2);
		double t = (xp1 - x1[i]) / (x1[i + 1] - x1[i]);
		double u = (xp2 - x2[j]) / (x2[j + 1] - x2[j]);
		return (1 - t) * (1 - u) * y[i][j] + t * (1 - u) * y[i + 1][j] + (1 - t) * u * y[i][j + 1]
				+ t * u * y[i + 1][j + 1];
	}

	/** index of the lower node of the cell holding x, kept within 0..n-2 */
	private static int cell(double[] xx, double x) {
		int lo = 0, hi = xx.length - 1;
		while (hi - lo > 1) {
			int m = (lo + hi) >> 1;
			if (x >= xx[m])
				lo = m;
			else
				hi = m;
		}
		return lo;
	}
}
