package cn.org.ralrivel.seis.pca;

import JSci.maths.ArrayMath;

import cn.org.ralrivel.linalg.Matrix;

import org.apache.log4j.Logger;

/**
 * Polarization Analysis Class
 */
public class Polarization {

	static Logger logger = Logger.getLogger(Polarization.class);
	double[] maxEig;
	double[][] eigVec = new double[3][3];
	double[] eig = new double[3];
	double[][] nez = null;
	int start, winLen;
	int[] sortIndx = null;

	/**
	 * Copies rows start..start+len-1 of nez into a len x 3 window, so start must be at least 0 and
	 * start+len at most nez.length. Call this before any getter that reads sortIndx; until then
	 * sortIndx is null.
	 */
	public void calPolarization(double[][] nez, int start, int len) {
		this.nez = nez;
		this.start = start;
		winLen = len;
		double[][] tmp = new double[len][3];
		for (int i = 0; i < len; i++)
			for (int j = 0; j < 3; j++)
				tmp[i][j] = nez[start + i][j];
		Matrix M = Matrix.Cov(tmp, len, 3);
		Matrix.calRealSymMatrixEig(3, M.getMat(), eig, eigVec);
		// Getters read eig only through sortIndx, so the order has to be rebuilt each time eig
		// changes.
		sortIndx = sortEigValue();
		M = null;
		tmp = null;
	}

	/**
	 * 
	 * @return the maximum eigen value(ramda1)
	 */
	public double getMaxEig() {
		return ArrayMath.max(eig);
	}

	/**
	 * 
	 * @return the ratio of maximum eigen value to average
	 */
	public double getDegreeOfPolarization() {
		double sum = 0;
		for (int i = 0; i < 3; i++)
			sum += eig[i];
		sum /= 3;
		// Largest eigenvalue over the mean. For eigenvalues 4, 2, 0.5: 4 / (6.5/3) = 1.85. An
		// all-zero window gives NaN.
		return ArrayMath.max(eig) / sum;
	}

	/**
	 * Degree of polarization from the spread of the three eigen values
	 * 
	 * @return the sum of the squared pairwise differences of the eigen values
	 *         divided by twice the squared sum of the eigen values
	 */
	public double getDegreeOfPolarization1() {
		double sum = 0, sumM = 0;
		sum = sum + (eig[0] - eig[1]) * (eig[0] - eig[1]);
		sum = sum + (eig[0] - eig[2]) * (eig[0] - eig[2]);
		sum = sum + (eig[1] - eig[2]) * (eig[1] - eig[2]);
		sumM = sumM + eig[0] + eig[1] + eig[2];
		// For 4, 2, 0.5: squared differences 4 + 12.25 + 2.25 = 18.5, and 0.5*18.5 / 6.5^2 =
		// 0.219.
		return 0.5 * sum / (sumM * sumM);
	}

	/*
	 * azimuth from the horizontal covariance of the data
	 */
	public float getEQAzi() {
		int N = 0, E = 1, U = 2;
		Matrix M = Matrix.Cov(java.util.Arrays.copyOfRange(nez, start, start + winLen), winLen, 3);
		double[][] e = M.getMat();
		double maxRamda = (e[N][N] + e[E][E] + Math.sqrt((e[E][E] - e[N][N])
				* (e[E][E] - e[N][N]) + 4 * e[E][N] * e[E][N])) / 2;
		double azimuth = Math.atan((maxRamda - e[N][N]) / e[N][E]) * 180
				/ Math.PI;
		if (Double.isNaN(azimuth)) {
			logger.warn("In Polarization.getEQAzi(), "
					+ "your three component data should have some problem");
		}
		if (e[E][N] > 0 && e[U][E] > 0)
			azimuth += 180;
		if (e[E][N] < 0 && e[U][E] < 0)
			azimuth += 180;
		azimuth = azimuth < 0 ? 360 + azimuth : azimuth;
		M = null;
		return (float) azimuth;
	}

	/*
	 * use max eigenVector
	 */
	public float getEQAzi3() {
		int N = 0, E = 1, U = 2;

		int max = sortIndx[0];
		// Column max of eigVec is the principal eigenvector. Its sign is arbitrary, and atan only
		// spans -90..90, so the sign products below choose the half-plane. Negative results are
		// then wrapped, giving 0..360.
		double azimuth = Math.atan(eigVec[E][max] / eigVec[N][max]) * 180
				/ Math.PI;
		if ((eigVec[E][max] * eigVec[N][max]) > 0
				&& (eigVec[U][max] * eigVec[E][max]) > 0)
			azimuth += 180;
		if ((eigVec[E][max] * eigVec[N][max]) < 0
				&& (eigVec[U][max] * eigVec[E][max]) < 0)
			azimuth += 180;
		azimuth = azimuth < 0 ? 360 + azimuth : azimuth;
		return (float) azimuth;
	}

	/**
	 * 
	 * @param order
	 *            0 ---E-N UPAngle 1: E-Z 2: N-Z
	 * @return
	 */
	public double getPolaAngle(int order) {
		if (order == 0)
			return getEQAzi3();

		int N = 0, E = 1, U = 2;
		int xAxis, yAxis;
		if (order == 1) {
			yAxis = U;
			xAxis = E;
		} else {
			yAxis = U;
			xAxis = N;
		}
		int max = sortIndx[0];
		// atan gives -90..90, so adding 180 keeps the result within 90..270.
		double Azimuth = Math.atan(eigVec[xAxis][max] / eigVec[yAxis][max])
				* 180 / Math.PI;
		Azimuth += 180;
		return Azimuth;
	}

	/**
	 * get the incident of the eigen vector of the given order
	 * 
	 * @param order
	 *            the order of the eigen value from the maximum, range from [0 2]
	 * @return
	 */
	public double getIncident(int order) {
		int U = 2;
		int max = sortIndx[order];
		// Folded into 0..90 because the eigenvector may point up or down. acos is NaN when the
		// component's magnitude exceeds 1.
		double incident = Math.acos(eigVec[U][max]) * 180 / Math.PI;
		if (incident > 90) {
			incident = 180 - incident;
		}
		return incident;
	}

	/**
	 * Planarity of the particle motion in the hodogram
	 * 
	 * @return
	 */
	public double getPlanarity() {
		int max = sortIndx[0];
		int mid = sortIndx[1];
		int min = sortIndx[2];
		// For sorted eigenvalues 4, 2, 0.5: 1 - 1/6 = 0.833.
		return (1 - 2 * eig[min] / (eig[max] + eig[mid]));
	}

	/**
	 * Rectilinearity of the particle motion in the hodogram
	 * 
	 * @return
	 */
	public double getRectilinearity() {
		int max = sortIndx[0];
		int mid = sortIndx[1];
		int min = sortIndx[2];
		// For sorted eigenvalues 4, 2, 0.5: 1 - 2.5/8 = 0.6875.
		return (1 - (eig[mid] + eig[min]) / (2 * eig[max]));
	}

	public double[] getEigValue() {
		double[] eigTmp = new double[3];
		for (int i = 0; i < eigTmp.length; i++)
			eigTmp[i] = eig[sortIndx[i]];
		return eigTmp;
	}

	/**
	 * Selection sort of indices by descending eigenvalue, leaving eig itself unchanged. On ties
	 * the earlier index stays first.
	 */
	private int[] sortEigValue() {
		int len = 3;
		int[] sort = new int[len];
		for (int i = 0; i < len; i++)
			sort[i] = i;
		for (int i = 0; i < len; i++) {
			int max = i;
			for (int j = i + 1; j < len; j++) {
				if (eig[sort[max]] < eig[sort[j]]) {
					max = j;
				}
			}
			int temp = sort[i];
			sort[i] = sort[max];
			sort[max] = temp;
		}
		return sort;
	}
}
