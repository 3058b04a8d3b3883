/*
 * Picks an onset as the split of a window where the AIC sum is least, and uses prefix sums so that
 * each split costs constant time.
 */
package cn.org.ralrivel.seis.picker;

/**
 * Onset by the Akaike information criterion on the samples themselves (Maeda's form):
 * AIC(k) = k*ln(var(x[off..off+k-1])) + (len-k)*ln(var(x[off+k..off+len-1])), least at the onset.
 */
public class AICPicker {
	private AICPicker() {
	}

	/**
	 * Returns the index in x of the least AIC over x[off..off+len-1].
	 */
	public static int pick(double[] x, int off, int len) {
		// s[i] and s2[i] are the sum and the sum of squares of the first i samples, so each side's
		// variance is the mean of squares minus the squared mean.
		double[] s = new double[len + 1];
		double[] s2 = new double[len + 1];
		for (int i = 0; i < len; i++) {
			s[i + 1] = s[i] + x[off + i];
			s2[i + 1] = s2[i] + x[off + i] * x[off + i];
		}
		int best = off;
		double min = Double.MAX_VALUE;
		for (int k = 2; k < len - 1; k++) {
			double v1 = (s2[k] - s[k] * s[k] / k) / k;
			double r = s[len] - s[k], r2 = s2[len] - s2[k];
			double v2 = (r2 - r * r / (len - k)) / (len - k);
			// A flat stretch has zero variance, whose log is minus infinity, so it is skipped; if
			// every split is skipped, off is returned.
			if (v1 <= 0 || v2 <= 0)
				continue;
			double aic = k * Math.log(v1) + (len - k) * Math.log(v2);
			if (aic < min) {
				min = aic;
				best = off + k;
			}
		}
		return best;
	}
}
