/*
 * Formats a double with a fixed count of decimals through String.format.
 */
package cn.org.ralrivel.convert;

/**
 * Fixed-point text of a double.
 */
public class DoubleFormat {

	private DoubleFormat() {
	}

	/**
	 * v rounded to the given number of decimals, e.g. toString(3.14159, 2) is "3.14".
	 */
	public static String toString(double v, int decimals) {
		// Uses the default locale, so the decimal separator may be a comma.
		return String.format("%." + decimals + "f", v);
	}
}
