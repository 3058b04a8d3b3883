/*
 * Wraps a 2-D array and offers two static helpers: the covariance of columns, and an eigen
 * decomposition of a real symmetric matrix that is delegated to Jama.
 */
package cn.org.ralrivel.linalg;

import Jama.EigenvalueDecomposition;

/**
 * A real matrix, with covariance and symmetric eigen helpers.
 */
public class Matrix {

	private double[][] mat;

	public Matrix(double[][] mat) {
		this.mat = mat;
	}

	public double[][] getMat() {
		return mat;
	}

	/**
	 * Covariance matrix (nCols x nCols, divided by nRows) of the columns of the first nRows rows of data.
	 */
	public static Matrix Cov(double[][] data, int nRows, int nCols) {
		double[] mean = new double[nCols];
		for (int i = 0; i < nRows; i++)
			for (int j = 0; j < nCols; j++)
				mean[j] += data[i][j] / nRows;
		double[][] c = new double[nCols][nCols];
		for (int j = 0; j < nCols; j++)
			for (int k = j; k < nCols; k++) {
				double s = 0;
				for (int i = 0; i < nRows; i++)
					s += (data[i][j] - mean[j]) * (data[i][k] - mean[k]);
				c[j][k] = c[k][j] = s / nRows;
			}
		return new Matrix(c);
	}

	/**
	 * Eigenvalues of the real symmetric n x n matrix a into eigVal, and the matching unit eigenvectors into
	 * the columns of eigVecColumns (column i goes with eigVal[i]).
	 */
	public static void calRealSymMatrixEig(int n, double[][] a, double[] eigVal, double[][] eigVecColumns) {
		Jama.Matrix m = new Jama.Matrix(a, n, n);
		EigenvalueDecomposition e = m.eig();
		double[] d = e.getRealEigenvalues();
		double[][] v = e.getV().getArray();
		// v[i][j] is copied unchanged, so column j of eigVecColumns is Jama's eigenvector for
		// d[j].
		for (int i = 0; i < n; i++) {
			eigVal[i] = d[i];
			for (int j = 0; j < n; j++)
				eigVecColumns[i][j] = v[i][j];
		}
	}
}
