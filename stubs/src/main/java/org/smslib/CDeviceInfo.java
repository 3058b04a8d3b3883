/* Stand-in for SMSLib v2 (not served by any registry) over a GSM modem on a serial port (javax.comm): what the modem tells of itself. */
package org.smslib;

public class CDeviceInfo {
	String manufacturer = "", model = "", serialNo = "", imsi = "", swVersion = "";
	int batteryLevel, signalLevel;

	public String getManufacturer() {
		return manufacturer;
	}

	public String getModel() {
		return model;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public String getImsi() {
		return imsi;
	}

	public String getSwVersion() {
		return swVersion;
	}

	/** percent */
	public int getBatteryLevel() {
		return batteryLevel;
	}

	/** percent */
	public int getSignalLevel() {
		return signalLevel;
	}
}
