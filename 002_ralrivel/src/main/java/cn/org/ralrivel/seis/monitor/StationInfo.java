/*
 * Holds a station name, report and transmit type codes, an alarm participation flag and 180 status
 * slots.
 */
package cn.org.ralrivel.seis.monitor;

public class StationInfo {
	// 台站名
	public String name = null;
	// 接收数据集中转发的类型，0：不转；1、2：中继多台站
	private int reportType;
	// 180s状态, 0:连续；1:缺数；2:断连；3:离线；4:不稳定；5:长期在线
	// status[0]：最后一秒的状态
	private int[] status;
	// 传输类型：0：公网；1：信道；
	private int transmitType;
	// 是否参与告警
	private boolean joinAlarm;
	
	/**
	 * Both constructors set the same defaults: report type 1, transmit type 0, joining alarms, and
	 * every status slot set to 1; this one also sets the name.
	 */
	public StationInfo(String name) {
		this.name = name;
		reportType = 1;
		status = new int[180];
		for(int i = 0; i < 180; i++) {
			status[i] = 1;
		}
		transmitType = 0;
		joinAlarm = true;
	}
	
	public StationInfo() {
		reportType = 1;
		status = new int[180];
		for(int i = 0; i < 180; i++) {
			status[i] = 1;
		}
		transmitType = 0;
		joinAlarm = true;
	}
	
	public void setStationName(String name) {
		this.name = name;
	}
	
	public String getStationName() {
		return this.name;
	}
	
	public void setReportType(int type) {
		this.reportType = type;
	}
	
	public int getReportType() {
		return this.reportType;
	}
	
	/**
	 * count indexes the status array directly, so it must be 0 to 179 or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	public void setStatus(int count, int status) {
		this.status[count] = status;
	}
	
	public int getStatus(int count) {
		return this.status[count];
	}
	
	public void setTransmitType(int type) {
		this.transmitType = type;
	}
	
	public int getTransmitType() {
		return this.transmitType;
	}
	
	public void setJoinAlarm(boolean alarm) {
		this.joinAlarm = alarm;
	}
	
	public boolean getJoinAlarm() {
		return this.joinAlarm;
	}
}
