/* Stand-in for SMSLib v2 (not served by any registry) over a GSM modem on a serial port (javax.comm): talks AT commands and PDU mode to the modem. */
package org.smslib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;

/**
 * connect opens the port (8N1 at the baud rate), checks the modem, enters the SIM PIN when the
 * modem asks for it, switches to PDU mode and reads the device information. sendMessage sends a
 * text longer than one SMS as concatenated parts.
 */
public class CService {
	private static final int TIMEOUT = 10000;
	private static int reference;

	private final String port;
	private final int baudRate;
	private String simPin, simPin2, smscNumber = "";
	private SerialPort serialPort;
	private InputStream in;
	private OutputStream out;
	private final CDeviceInfo deviceInfo = new CDeviceInfo();

	public CService(String port, int baudRate, String manufacturer, String model) {
		this.port = port;
		this.baudRate = baudRate;
		deviceInfo.manufacturer = manufacturer;
		deviceInfo.model = model;
	}

	public void setSimPin(String simPin) {
		this.simPin = simPin;
	}

	public void setSimPin2(String simPin2) {
		this.simPin2 = simPin2;
	}

	public void setSmscNumber(String smscNumber) {
		this.smscNumber = smscNumber == null ? "" : smscNumber;
	}

	public CDeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	/**
	 * @throws javax.comm.PortInUseException while another program holds the port
	 */
	public void connect() throws Exception {
		serialPort = CommPortIdentifier.getPortIdentifier(port).open("SMSLib", 2000);
		try {
			serialPort.setSerialPortParams(baudRate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
				SerialPort.PARITY_NONE);
			serialPort.enableReceiveTimeout(100);
			in = serialPort.getInputStream();
			out = serialPort.getOutputStream();
			at("AT");
			at("ATE0");
			if (at("AT+CPIN?").contains("SIM PIN"))
				at("AT+CPIN=\"" + simPin + "\"");
			at("AT+CMGF=0");
			deviceInfo.manufacturer = at("AT+CGMI");
			deviceInfo.model = at("AT+CGMM");
			deviceInfo.serialNo = at("AT+CGSN");
			deviceInfo.imsi = at("AT+CIMI");
			deviceInfo.swVersion = at("AT+CGMR");
			deviceInfo.batteryLevel = Integer.parseInt(at("AT+CBC").replaceAll(".*,", "").trim());
			int rssi = Integer.parseInt(at("AT+CSQ").replaceAll("\\D*(\\d+),.*", "$1"));
			deviceInfo.signalLevel = rssi > 31 ? 0 : rssi * 100 / 31;
		} catch (Exception ex) {
			disconnect();
			throw ex;
		}
	}

	public void disconnect() {
		if (serialPort != null)
			serialPort.close();
		serialPort = null;
	}

	public void sendMessage(COutgoingMessage msg) throws Exception {
		if (serialPort == null)
			throw new IOException("not connected to " + port);
		for (String pdu : pdus(msg)) {
			int smscOctets = Integer.parseInt(pdu.substring(0, 2), 16) + 1;
			out.write(("AT+CMGS=" + (pdu.length() / 2 - smscOctets) + "\r").getBytes("US-ASCII"));
			out.flush();
			read(true);
			out.write((pdu + "\u001a").getBytes("US-ASCII"));
			out.flush();
			read(false);
		}
	}

	/** Sends a command and returns its answer, less the echo and the final OK. */
	private String at(String cmd) throws IOException {
		out.write((cmd + "\r").getBytes("US-ASCII"));
		out.flush();
		StringBuilder answer = new StringBuilder();
		for (String line : read(false).split("[\r\n]+")) {
			line = line.trim();
			if (line.length() > 0 && !line.equals(cmd) && !line.equals("OK"))
				answer.append(answer.length() > 0 ? "\n" : "").append(line);
		}
		return answer.toString();
	}

	/** Reads up to the final result code, or to the "> " prompt. */
	private String read(boolean prompt) throws IOException {
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		byte[] buf = new byte[256];
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end) {
			int n = in.read(buf, 0, buf.length);
			if (n < 0)
				break;
			got.write(buf, 0, n);
			String s = got.toString("ISO-8859-1");
			if (s.matches("(?s).*(ERROR|\\+CM[ES] ERROR: ?\\d+)\r\n"))
				throw new IOException(port + ": " + s.trim());
			if (prompt ? s.contains(">") : s.matches("(?s)(.*\r\n)?OK\r\n"))
				return s;
		}
		throw new IOException(port + ": no answer from the modem");
	}

	/** SMS-SUBMIT PDUs in hex, SMSC address first. */
	List<String> pdus(COutgoingMessage m) throws IOException {
		byte[] ud = m.text.getBytes(m.messageEncoding == 3 ? "UTF-16BE" : "ISO-8859-1");
		int parts = ud.length <= 140 ? 1 : (ud.length + 133) / 134;
		int ref = ++reference & 0xff;
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < parts; i++) {
			StringBuilder p = new StringBuilder(address(smscNumber, true));
			int vp = m.validityPeriod;
			p.append(hex(0x01 | (vp >= 0 ? 0x10 : 0) | (m.statusReport ? 0x20 : 0) | (parts > 1 ? 0x40 : 0)));
			p.append("00").append(address(m.recipient, false)).append("00");
			p.append(m.messageEncoding == 3 ? "08" : "04");
			if (vp >= 0)
				p.append(hex(vp <= 12 ? vp * 12 - 1 : vp <= 24 ? 143 + (vp - 12) * 2 : Math.min(196, 166 + vp / 24)));
			int from = parts > 1 ? i * 134 : 0, to = parts > 1 ? Math.min(ud.length, from + 134) : ud.length;
			p.append(hex(to - from + (parts > 1 ? 6 : 0)));
			if (parts > 1)
				p.append("050003").append(hex(ref)).append(hex(parts)).append(hex(i + 1));
			for (int j = from; j < to; j++)
				p.append(hex(ud[j] & 0xff));
			list.add(p.toString());
		}
		return list;
	}

	/** An SMSC address (length in octets, "00" for none) or a destination address (length in digits). */
	private static String address(String number, boolean smsc) {
		String digits = number.replaceAll("[^0-9]", "");
		if (smsc && digits.length() == 0)
			return "00";
		StringBuilder a = new StringBuilder(number.startsWith("+") ? "91" : "81");
		String d = digits.length() % 2 == 1 ? digits + "F" : digits;
		for (int i = 0; i < d.length(); i += 2)
			a.append(d.charAt(i + 1)).append(d.charAt(i));
		return hex(smsc ? 1 + d.length() / 2 : digits.length()) + a;
	}

	private static String hex(int b) {
		return String.format("%02X", b);
	}
}
