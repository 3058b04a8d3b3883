/*
 * Holds the four codes that name one recording channel. They are embedded as four columns in the
 * row of the entity that owns the locator and can be rendered as dot- or slash-separated text.
 */
package cn.org.ralrivel.jopens.entity;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Network, station, location id and channel code of a phase, pick or waveform, stored in their rows.
 */
@Embeddable
public class ChannelLocator implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "Net_code")
	private String netCode;

	@Column(name = "Sta_code")
	private String stationCode;

	@Column(name = "Loc_id")
	private String locId;

	@Column(name = "Chn_code")
	private String chanCode;

	/**
	 * JPA uses this no-argument constructor to build the object when it loads a row.
	 */
	public ChannelLocator() {
	}

	/**
	 * equals and hashCode are not overridden, so two locators with the same four codes are not
	 * equal.
	 */
	public ChannelLocator(String netCode, String stationCode, String locId, String chanCode) {
		this.netCode = netCode;
		this.stationCode = stationCode;
		this.locId = locId;
		this.chanCode = chanCode;
	}

	public String getNetCode() {
		return netCode;
	}

	public void setNetCode(String netCode) {
		this.netCode = netCode;
	}

	public String getStationCode() {
		return stationCode;
	}

	public void setStationCode(String stationCode) {
		this.stationCode = stationCode;
	}

	public String getLocId() {
		return locId;
	}

	public void setLocId(String locId) {
		this.locId = locId;
	}

	public String getChanCode() {
		return chanCode;
	}

	public void setChanCode(String chanCode) {
		this.chanCode = chanCode;
	}

	/**
	 * "NET.STA.LOC.CHN".
	 */
	public String toDotString() {
		// e.g. ("XX","ABC","00","BHZ") gives "XX.ABC.00.BHZ"; a null part appears as the text
		// "null".
		return netCode + "." + stationCode + "." + locId + "." + chanCode;
	}

	/**
	 * "NET/STA/LOC/CHN".
	 */
	@Override
	public String toString() {
		return netCode + "/" + stationCode + "/" + locId + "/" + chanCode;
	}
}
