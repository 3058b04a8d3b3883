/*
 * Holds fixed limits with getters only; nothing checks that each minimum is at or below its
 * maximum.
 */
package cn.org.ralrivel.seis.regions;

/**
 * Axis-aligned box of a polygon or collection; the constructor takes both x limits before the y
 * limits.
 */
public class Bounds2D {
	private double minX;
	private double maxX;
	private double minY;
	private double maxY;

	/**
	 * The order is minX, maxX, minY, maxY; swapping the middle two silently gives a different box.
	 */
	public Bounds2D(double minX, double maxX, double minY, double maxY) {
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
	}

	public double getMinX() {
		return minX;
	}

	public double getMaxX() {
		return maxX;
	}

	public double getMinY() {
		return minY;
	}

	public double getMaxY() {
		return maxY;
	}

}
