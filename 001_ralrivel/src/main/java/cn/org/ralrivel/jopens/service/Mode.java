/*
 * Maps each summing period to a prefix width; DAY's 10 keeps "yyyy-MM-dd", so the hours of one day
 * fall together.
 */
package cn.org.ralrivel.jopens.service;

/**
 * How lost data is summed: per year, month, day or hour, by the length of the start time's
 * "yyyy-MM-dd HH" prefix.
 */
public enum Mode {
	YEAR(4), MONTH(7), DAY(10), HOUR(13);

	private final int width;

	Mode(int width) {
		this.width = width;
	}

	public int width() {
		return width;
	}
}
