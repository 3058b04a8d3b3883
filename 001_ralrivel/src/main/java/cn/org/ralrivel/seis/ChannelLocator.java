/*
 * Identifies a seismic channel by four codes and compares locators through their
 * "NET/STA/LOC/CHAN" text. equals, hashCode and compareTo all go through toString, so they always
 * agree and order locators by network first. parse reads the same text form back.
 */
package cn.org.ralrivel.seis;

import java.io.Serializable;

/**
 * Names one channel: network, station, location ID and channel code. An empty locator has empty codes.
 */
public class ChannelLocator implements Serializable, Comparable<ChannelLocator> {

	private static final long serialVersionUID = 1L;

	private String netCode = "";
	private String stationCode = "";
	private String locID = "";
	private String chanCode = "";

	public ChannelLocator() {
	}

	public ChannelLocator(String netCode, String stationCode, String locID, String chanCode) {
		setChannelLocator(netCode, stationCode, locID, chanCode);
	}

	public void setChannelLocator(String netCode, String stationCode, String locID, String chanCode) {
		this.netCode = netCode;
		this.stationCode = stationCode;
		this.locID = locID;
		this.chanCode = chanCode;
	}

	/**
	 * Parses "NET/STA/LOC/CHAN".
	 */
	public static ChannelLocator parse(String s) {
		return parse(s, "/");
	}

	/**
	 * Parses net, station, location ID and channel split by the regular expression sep.
	 */
	public static ChannelLocator parse(String s, String sep) {
		// The -1 limit keeps trailing empty fields, so "GD/SHT//" gives empty location and channel
		// codes. Fewer than four fields throws ArrayIndexOutOfBoundsException. Because sep is a
		// regular expression, "." or "|" must be escaped.
		String[] f = s.trim().split(sep, -1);
		return new ChannelLocator(f[0], f[1], f[2], f[3]);
	}

	public String getNetCode() {
		return netCode;
	}

	public String getStationCode() {
		return stationCode;
	}

	public String getLocID() {
		return locID;
	}

	public String getChanCode() {
		return chanCode;
	}

	public boolean equals(Object o) {
		return o instanceof ChannelLocator && toString().equals(o.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}

	public int compareTo(ChannelLocator o) {
		return toString().compareTo(o.toString());
	}

	public String toString() {
		return netCode + "/" + stationCode + "/" + locID + "/" + chanCode;
	}
}
