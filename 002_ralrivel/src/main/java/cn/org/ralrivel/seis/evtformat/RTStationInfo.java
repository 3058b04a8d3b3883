/*
 * Serializable bean for one channel's station and instrument parameters, filled in by the stream
 * and event readers and then passed with a response and samples into RTOneChannelData. Setters
 * store values as given; setStationLocation keeps the caller's Location reference rather than a
 * copy.
 */
package cn.org.ralrivel.seis.evtformat;

import java.io.Serializable;

/**
 * 台站及通道参数信息
 */
public class RTStationInfo implements Serializable {
	/**
	 * Fixed so that stored serialized instances stay readable; changing it, or changing fields
	 * incompatibly, makes older streams fail to deserialize.
	 */
	static final long serialVersionUID = 1L;

	private String networkCode; // 台网代码
	private String stationCode; // 台站代码
	private String auxId; // 位置号
	private String channelCode; // 通道代码
	private String stationType; // 台站类型
	private String coordSys; // 坐标系
	private String instrumentType; // 仪器型号
	/**
	 * Holds the same Location object the caller passed in, so later changes to that object show
	 * through here.
	 */
	private Location stationLocation; // 台站位置
	/**
	 * Samples per second; readers copy it from the record or packet rate, for example 100.0 for a
	 * 100 Hz stream.
	 */
	private double sampleRate; // 采样率
	/**
	 * The readers in this code use hAng -1 with vAng 0 for vertical channels, hAng 90 with vAng 90
	 * for east, and hAng 0 with vAng 90 for north.
	 */
	private double hAng; // 仪器安装水平角
	private double vAng; // 仪器安装垂直角
	/**
	 * Component count: the miniSEED reader stores the number of channels the station profile
	 * lists, the EDAS converter stores the station's comp, and the REF TEK reader always stores 3.
	 */
	private int channelComp; // 通道分向

	public String getNetworkCode() {
		return networkCode;
	}

	public void setNetworkCode(String networkCode) {
		this.networkCode = networkCode;
	}

	public String getStationCode() {
		return stationCode;
	}

	public void setStationCode(String stationCode) {
		this.stationCode = stationCode;
	}

	public String getAuxId() {
		return auxId;
	}

	public void setAuxId(String auxId) {
		this.auxId = auxId;
	}

	public String getChannelCode() {
		return channelCode;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	public String getStationType() {
		return stationType;
	}

	public void setStationType(String stationType) {
		this.stationType = stationType;
	}

	public String getCoordSys() {
		return coordSys;
	}

	public void setCoordSys(String coordSys) {
		this.coordSys = coordSys;
	}

	public String getInstrumentType() {
		return instrumentType;
	}

	public void setInstrumentType(String instrumentType) {
		this.instrumentType = instrumentType;
	}

	public Location getStationLocation() {
		return stationLocation;
	}

	public void setStationLocation(Location stationLocation) {
		this.stationLocation = stationLocation;
	}

	public double getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(double sampleRate) {
		this.sampleRate = sampleRate;
	}

	public double getHAng() {
		return hAng;
	}

	public void setHAng(double hAng) {
		this.hAng = hAng;
	}

	public double getVAng() {
		return vAng;
	}

	public void setVAng(double vAng) {
		this.vAng = vAng;
	}

	public int getChannelComp() {
		return channelComp;
	}

	public void setChannelComp(int channelComp) {
		this.channelComp = channelComp;
	}
}
