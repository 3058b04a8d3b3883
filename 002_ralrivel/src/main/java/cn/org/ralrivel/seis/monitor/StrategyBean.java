/*
 * Carries one alarm strategy as plain strings and string lists, with no validation of its own.
 * StrategyJPanel.config parses the time and count strings with Integer.valueOf, clamps them into
 * range, and copies each list into an array for the alarm.
 */
package cn.org.ralrivel.seis.monitor;

import java.util.List;

public class StrategyBean {
	/**
	 * Interruption length in seconds, as text; config keeps only values strictly between 150 and
	 * 27000.
	 */
	private String brokeTime;
	/**
	 * Number of interrupted stations that triggers an alarm, as text; config raises values below 1
	 * to 1.
	 */
	private String brokeNumber;
	/**
	 * Start and end hours as text; config accepts 0..23 and otherwise falls back to 0 for the
	 * start and 8 for the end.
	 */
	private String startTime;
	private String endTime;
	private String frameRelayInfo;
	private String SDHInfo;
	private String satalliteInfo;
	private String VPDNInfo;
	private String ADSLInfo;
	/**
	 * config calls size() on each of these lists, so any list left null makes config throw
	 * NullPointerException.
	 */
	private List<String> mainNet;
	private List<String> otherNet;
	private List<String> report;
	private List<String> frameRelay;
	private List<String> SDH;
	private List<String> satellite;
	private List<String> VPDN;
	private List<String> ADSL;

	public void setBrokeTime(String brokeTime) {
		this.brokeTime = brokeTime;
	}
	public String getBrokeTime() {
		return brokeTime;
	}
	public void setBrokeNumber(String brokeNum) {
		this.brokeNumber = brokeNum;
	}
	public String getBrokeNumber() {
		return brokeNumber;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setFrameRelayInfo(String frameRelayInfo) {
		this.frameRelayInfo = frameRelayInfo;
	}
	public String getFrameRelayInfo() {
		return frameRelayInfo;
	}
	public void setSDHInfo(String SDHInfo) {
		this.SDHInfo = SDHInfo;
	}
	public String getSDHInfo() {
		return SDHInfo;
	}
	public void setSatalliteInfo(String satalliteInfo) {
		this.satalliteInfo = satalliteInfo;
	}
	public String getSatalliteInfo() {
		return satalliteInfo;
	}
	public void setVPDNInfo(String VPDNInfo) {
		this.VPDNInfo = VPDNInfo;
	}
	public String getVPDNInfo() {
		return VPDNInfo;
	}
	public void setADSLInfo(String ADSLInfo) {
		this.ADSLInfo = ADSLInfo;
	}
	public String getADSLInfo() {
		return ADSLInfo;
	}
	/**
	 * List setters keep the caller's list itself, not a copy, so later edits to that list are seen
	 * through the getters.
	 */
	public void setMainNet(List<String> mainNet) {
		this.mainNet = mainNet;
	}
	public List<String> getMainNet() {
		return mainNet;
	}
	public void setOtherNet(List<String> otherNet) {
		this.otherNet = otherNet;
	}
	public List<String> getOtherNet() {
		return otherNet;
	}
	public void setReport(List<String> report) {
		this.report = report;
	}
	public List<String> getReport() {
		return report;
	}
	public void setFrameRelay(List<String> frameRelay) {
		this.frameRelay = frameRelay;
	}
	public List<String> getFrameRelay() {
		return frameRelay;
	}
	public void setSDH(List<String> SDH) {
		this.SDH = SDH;
	}
	public List<String> getSDH() {
		return SDH;
	}
	public void setSatellite(List<String> satellite) {
		this.satellite = satellite;
	}
	public List<String> getSatellite() {
		return satellite;
	}
	public void setVPDN(List<String> vPDN) {
		VPDN = vPDN;
	}
	public List<String> getVPDN() {
		return VPDN;
	}
	public void setADSL(List<String> aDSL) {
		ADSL = aDSL;
	}
	public List<String> getADSL() {
		return ADSL;
	}
}
