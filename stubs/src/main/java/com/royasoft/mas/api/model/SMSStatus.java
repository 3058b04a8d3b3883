/* Stand-in for the Roya MAS SMS API (its gateway is not to be had): the send result of one phone. */
package com.royasoft.mas.api.model;

public class SMSStatus {
	private final String siSmsID;
	private final String destaddr;
	private final int sendResult;

	public SMSStatus(String siSmsID, String destaddr, int sendResult) {
		this.siSmsID = siSmsID;
		this.destaddr = destaddr;
		this.sendResult = sendResult;
	}

	public String getSiSmsID() {
		return siSmsID;
	}

	public String getDestaddr() {
		return destaddr;
	}

	/** 0: delivered, 3002: undeliverable */
	public int getSendResult() {
		return sendResult;
	}
}
