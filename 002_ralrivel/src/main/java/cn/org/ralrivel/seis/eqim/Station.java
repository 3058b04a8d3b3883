/*
 * Mutable bean for one station: network and station codes plus latitude, longitude and elevation
 * as doubles, stored without checks; coordinates read 0 until they are set.
 */
package cn.org.ralrivel.seis.eqim;

/**
 * Station of a Network.
 */
public class Station {

	private String net;
	private String code;
	private double lat;
	private double lon;
	private double elev;

	public String getNet() {
		return net;
	}

	public void setNet(String net) {
		this.net = net;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getElev() {
		return elev;
	}

	public void setElev(double elev) {
		this.elev = elev;
	}
}
