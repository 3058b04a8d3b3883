/* Stand-in for a GSM modem (a device, none here): answers the AT commands that SMSLib sends and takes SMS-SUBMIT PDUs, which it decodes into standin.SmsRecord. */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * GsmModem -d deviceFile (one end of a pseudo-terminal pair, the other end is the modem's port) |
 * -p port. The SIM needs no PIN; texts of concatenated parts are recorded once all parts came.
 */
public class GsmModem extends Device {
	private final Map<String, String[]> parts = new HashMap<String, String[]>();
	private int mr;

	public static void main(String[] args) throws IOException {
		run(new GsmModem(), args);
	}

	protected void serve(InputStream in, OutputStream out) throws IOException {
		boolean echo = true;
		StringBuilder line = new StringBuilder();
		int c;
		while (!stopped && (c = in.read()) >= 0) {
			if (c != '\r') {
				if (c != '\n')
					line.append((char) c);
				continue;
			}
			String cmd = line.toString().trim();
			line.setLength(0);
			if (cmd.length() == 0)
				continue;
			String up = cmd.toUpperCase();
			String reply = "OK";
			if (echo)
				write(out, cmd + "\r");
			if (up.equals("ATE0")) {
				echo = false;
			} else if (up.startsWith("AT+CMGS=")) {
				write(out, "\r\n> ");
				ByteArrayOutputStream pdu = new ByteArrayOutputStream();
				while ((c = in.read()) >= 0 && c != 0x1a && c != 0x1b)
					pdu.write(c);
				if (c != 0x1a)
					continue;
				try {
					take(pdu.toString("US-ASCII").trim());
					reply = "+CMGS: " + (mr = (mr + 1) & 0xff) + "\r\n\r\nOK";
				} catch (RuntimeException ex) {
					reply = "+CMS ERROR: 304";
				}
			} else if (up.equals("AT+CPIN?")) {
				reply = "+CPIN: READY\r\n\r\nOK";
			} else if (up.equals("AT+CGMI")) {
				reply = "standin\r\n\r\nOK";
			} else if (up.equals("AT+CGMM")) {
				reply = "GsmModem\r\n\r\nOK";
			} else if (up.equals("AT+CGSN")) {
				// The serial number, IMSI, battery level and signal quality are fixed values in
				// this stub, where a real modem reports its own identity and measured battery and
				// signal levels.
				reply = "000000000000001\r\n\r\nOK";
			} else if (up.equals("AT+CIMI")) {
				reply = "001010000000001\r\n\r\nOK";
			} else if (up.equals("AT+CGMR")) {
				reply = "1.0\r\n\r\nOK";
			} else if (up.equals("AT+CBC")) {
				reply = "+CBC: 0,100\r\n\r\nOK";
			} else if (up.equals("AT+CSQ")) {
				reply = "+CSQ: 31,99\r\n\r\nOK";
			} else if (!up.equals("AT") && !up.equals("ATZ") && !up.startsWith("AT+CPIN=") && !up.startsWith("AT+CMGF=")) {
				reply = "ERROR";
			}
			write(out, "\r\n" + reply + "\r\n");
		}
	}

	private static void write(OutputStream out, String s) throws IOException {
		out.write(s.getBytes("US-ASCII"));
		out.flush();
	}

	/** Decodes one SMS-SUBMIT PDU (8-bit or UCS2 data). */
	void take(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		int i = (b[0] & 0xff) + 1;
		int first = b[i++] & 0xff;
		if ((first & 0x03) != 1)
			throw new IllegalArgumentException("not an SMS-SUBMIT");
		i++; // message reference
		int digits = b[i++] & 0xff;
		StringBuilder phone = new StringBuilder((b[i++] & 0xff) == 0x91 ? "+" : "");
		for (int k = 0; k < digits; k++)
			phone.append((b[i + k / 2] >> (k % 2 == 0 ? 0 : 4)) & 0x0f);
		i += (digits + 1) / 2 + 1; // and the protocol identifier
		int dcs = b[i++] & 0xff;
		i += (first & 0x18) == 0x10 ? 1 : (first & 0x18) == 0x18 ? 7 : 0;
		int end = i + 1 + (b[i] & 0xff);
		i++;
		String key = null;
		String[] all = null;
		int seq = 0;
		if ((first & 0x40) != 0) {
			key = phone + "/" + (b[i + 3] & 0xff);
			all = parts.get(key);
			if (all == null)
				parts.put(key, all = new String[b[i + 4] & 0xff]);
			seq = (b[i + 5] & 0xff) - 1;
			i += (b[i] & 0xff) + 1;
		}
		String text;
		try {
			text = new String(b, i, end - i, dcs == 0x08 ? "UTF-16BE" : "ISO-8859-1");
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
		if (all == null) {
			SmsRecord.add("GsmModem", phone.toString(), text);
			return;
		}
		all[seq] = text;
		StringBuilder whole = new StringBuilder();
		for (String s : all) {
			if (s == null)
				return;
			whole.append(s);
		}
		parts.remove(key);
		SmsRecord.add("GsmModem", phone.toString(), whole.toString());
	}
}
