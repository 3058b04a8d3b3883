/*
 * Runs one calibration of a Guralp digitizer over a line-based text exchange. The five setters
 * fill the parameters, and getParString joins them. calibration() checks the device state with
 * CMD_FLAG, ends a running calibration when told "busy", then sends the parameter line followed by
 * CALIBRATE. Every exchange goes through command(), which sends one line and reads one line back.
 */
package cn.org.ralrivel.liss.port.guralp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.apache.log4j.Logger;

/**
 * One calibration through a Guralp digitizer's command line: CMD_FLAG asks whether a calibration
 * runs ("ok", or "busy" which is stopped with STOP-CAL), then
 * "type unit amplitude minute hz CALIBRATE" starts it and is answered "ok" or "?" (unknown).
 */
public class GuralpCalibration {
	static Logger logger = Logger.getLogger(GuralpCalibration.class);
	BufferedReader bfr;
	BufferedWriter bfw;
	private int caliType;
	private int unitType;
	private short amplitude;
	private short minute;
	private short hz;

	/**
	 * Both streams are wrapped with the platform default character set, and nothing here closes
	 * them.
	 */
	public GuralpCalibration(DataInputStream dis, DataOutputStream dos) {
		bfr = new BufferedReader(new InputStreamReader(dis));
		bfw = new BufferedWriter(new OutputStreamWriter(dos));
	}

	public void setCaliType(int caliType) {
		this.caliType = caliType;
	}

	public void setUnitType(int unitType) {
		this.unitType = unitType;
	}

	public void setAmplitude(short amplitude) {
		this.amplitude = amplitude;
	}

	public void setMinute(short minute) {
		this.minute = minute;
	}

	public void setHz(short hz) {
		this.hz = hz;
	}

	/**
	 * The flush comes before the blocking readLine so the device gets the whole line first. A
	 * closed stream gives an empty string, which callers comparing with "ok" treat as a refusal.
	 */
	private String command(String cmd) throws IOException {
		bfw.write(cmd + "\r\n");
		bfw.flush();
		String reply = bfr.readLine();
		if (logger.isDebugEnabled())
			logger.debug(cmd + " -> " + reply);
		return reply == null ? "" : reply.trim();
	}

	/**
	 * @return 1 started, 2 started after ending a running one, -1 CMD_FLAG not understood, -2
	 *         calibration command refused.
	 */
	public short calibration() throws IOException {
		short status = 1;
		String reply = command("CMD_FLAG");
		if (reply.equals("busy")) {
			// The reply to STOP-CAL is read but not checked; status 2 tells the caller that a
			// running calibration was ended first.
			command("STOP-CAL");
			status = 2;
		} else if (!reply.equals("ok")) {
			return -1;
		}
		if (!command(getParString() + " CALIBRATE").equals("ok"))
			return -2;
		return status;
	}

	/**
	 * Fixed order with single spaces. For example, type 1, unit 0, amplitude 100, minute 5 and hz
	 * 1 give "1 0 100 5 1".
	 */
	public String getParString() {
		return caliType + " " + unitType + " " + amplitude + " " + minute + " " + hz;
	}

	public String toString() {
		return "GuralpCalibration type=" + caliType + " unit=" + unitType + " amplitude=" + amplitude + " minute="
			+ minute + " hz=" + hz;
	}
}
