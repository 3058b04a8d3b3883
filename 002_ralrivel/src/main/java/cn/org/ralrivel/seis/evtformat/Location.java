/*
 * Serializable station position with public coordinate fields, plus delta, azimuth and maxResi,
 * which callers set relative to the current hypocentre and which read 0 until set.
 */
package cn.org.ralrivel.seis.evtformat;

import java.io.Serializable;

/**
 * 台站位置（纬度、经度、高程），及相对当前震源的震中距、方位角和最大残差
 */
public class Location implements Serializable {
	static final long serialVersionUID = 1L;

	/**
	 * The coordinate fields are public and mutable, so direct field writes and the getters always
	 * see the same values.
	 */
	public double lat;
	public double lon;
	public double alt;

	private double delta;
	private double azimuth;
	private float maxResi;

	public Location(double lat, double lon, double alt) {
		this.lat = lat;
		this.lon = lon;
		this.alt = alt;
	}

	public Location(double lat, double lon) {
		// The two-argument form delegates with altitude 0.
		this(lat, lon, 0);
	}

	public double getLatitude() {
		return lat;
	}

	public double getLongtitude() {
		return lon;
	}

	public double getAltitude() {
		return alt;
	}

	public double getDelta() {
		return delta;
	}

	public void setDelta(double delta) {
		this.delta = delta;
	}

	public double getAzimuth() {
		return azimuth;
	}

	public void setAzimuth(double azimuth) {
		this.azimuth = azimuth;
	}

	public float getMaxResi() {
		return maxResi;
	}

	public void setMaxResi(float maxResi) {
		this.maxResi = maxResi;
	}
}
