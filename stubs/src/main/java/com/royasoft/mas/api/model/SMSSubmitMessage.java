/* Stand-in for the Roya MAS SMS API (its gateway is not to be had): one message for the gateway's sms_outbox table. */
package com.royasoft.mas.api.model;

import java.sql.Timestamp;

public class SMSSubmitMessage {
	private final String siSmsID;
	private final String destAddr;
	private final String content;
	private final String applicationID;
	private final Timestamp sendTime = new Timestamp(System.currentTimeMillis());
	private int reqDeliveryReport;
	private int sendMethod;

	/**
	 * @param destAddr phones, each followed by ';'
	 */
	public SMSSubmitMessage(String siSmsID, String destAddr, String content, String applicationID) {
		this.siSmsID = siSmsID;
		this.destAddr = destAddr;
		this.content = content;
		this.applicationID = applicationID;
	}

	public String getSiSmsID() {
		return siSmsID;
	}

	public String getDestAddr() {
		return destAddr;
	}

	public String getExtCode() {
		return "";
	}

	public String getContent() {
		return content;
	}

	public int getReqDeliveryReport() {
		return reqDeliveryReport;
	}

	public void setReqDeliveryReport(int reqDeliveryReport) {
		this.reqDeliveryReport = reqDeliveryReport;
	}

	/** 15: GBK text */
	public int getMsgFmt() {
		return 15;
	}

	public int getSendMethod() {
		return sendMethod;
	}

	public void setSendMethod(int sendMethod) {
		this.sendMethod = sendMethod;
	}

	public Timestamp getSendTime() {
		return sendTime;
	}

	public String getApplicationID() {
		return applicationID;
	}
}
