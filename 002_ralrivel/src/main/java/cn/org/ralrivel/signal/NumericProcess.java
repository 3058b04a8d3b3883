/*
 * A numeric helper used in trace processing; it returns a new array.
 */
package cn.org.ralrivel.signal;

public class NumericProcess {
	private NumericProcess() {
	}

	/**
	 * Running integral by the trapezium rule with step dx; the first value is 0.
	 */
	public static double[] trapezium(double[] y, double dx) {
		double[] s = new double[y.length];
		for (int i = 1; i < y.length; i++)
			s[i] = s[i - 1] + (y[i - 1] + y[i]) * dx / 2;
		return s;
	}
}
