/* Stand-in for SMSLib v2 (not served by any registry) over a GSM modem on a serial port (javax.comm): a message to send. */
package org.smslib;

public class COutgoingMessage {
	final String recipient;
	final String text;
	/** 3: UCS2 (Unicode); any other value: 8-bit data */
	int messageEncoding = 2;
	boolean statusReport;
	/** hours, -1: the network's default */
	int validityPeriod = -1;

	public COutgoingMessage(String recipient, String text) {
		this.recipient = recipient;
		this.text = text;
	}

	public void setMessageEncoding(int messageEncoding) {
		this.messageEncoding = messageEncoding;
	}

	public void setStatusReport(boolean statusReport) {
		this.statusReport = statusReport;
	}

	public void setValidityPeriod(int hours) {
		this.validityPeriod = hours;
	}
}
