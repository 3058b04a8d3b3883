/*
 * Pairs one channel's network, station, location and channel codes with its list of waveforms, one
 * channel at a time as the archive returns them.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.Waveform;

import java.util.List;

/**
 * One channel's run of waveform records.
 */
public class ChannelWaveform {

	/**
	 * Null until set; EventExportPlugin adds every element of it, so a source must set it.
	 */
	private List<Waveform> wfsList;
	private String networkCode;
	private String station;
	private String locId;
	private String channel;

	public List<Waveform> getWfsList() {
		return wfsList;
	}

	public void setWfsList(List<Waveform> wfsList) {
		this.wfsList = wfsList;
	}

	public String getNetworkCode() {
		return networkCode;
	}

	public void setNetworkCode(String networkCode) {
		this.networkCode = networkCode;
	}

	public String getStation() {
		return station;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public String getLocId() {
		return locId;
	}

	public void setLocId(String locId) {
		this.locId = locId;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
}
