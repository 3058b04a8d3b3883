/*
 * Turns a data point into a screen pixel with one linear map per axis; setTran fixes the map and
 * toPixel applies it to each point.
 */
package cn.org.ralrivel.convert;

import java.awt.Point;

/**
 * Maps data coordinates (sample index, value) to screen pixels: origin pixel for (x0, y0), xScale data units
 * per pixel to the right, yScale data units per pixel upwards.
 */
public class CoordinateTran {

	private Point origin = new Point();
	private double x0;
	private double y0;
	private double xScale = 1;
	private double yScale = 1;

	public void setTran(Point origin, double x0, double y0, double xScale, double yScale) {
		// Keeps the caller's Point object itself, so moving that Point later moves the mapping.
		this.origin = origin;
		this.x0 = x0;
		this.y0 = y0;
		this.xScale = xScale;
		this.yScale = yScale;
	}

	public double getXScale() {
		return xScale;
	}

	public Point toPixel(double x, double y) {
		// Screen y grows downward, hence the minus; e.g. origin (100,200), x0 = y0 = 0, xScale 0.5
		// and yScale 2 map (10,40) to (120,180).
		return new Point((int) Math.round(origin.x + (x - x0) / xScale),
				(int) Math.round(origin.y - (y - y0) / yScale));
	}
}
