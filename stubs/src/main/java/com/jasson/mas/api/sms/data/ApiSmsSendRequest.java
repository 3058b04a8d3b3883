/* Stand-in for the Jasson MAS SMS API (its IAGW gateway is not to be had): one send request. */
package com.jasson.mas.api.sms.data;

import com.jasson.mas.api.smsapi.MsgFmt;
import com.jasson.mas.api.smsapi.SmsType;

import java.util.List;

public class ApiSmsSendRequest {
	private List<String> destAddrs;
	private long validTime;
	private String xCode;
	private String message;
	private MsgFmt msgFormat;
	private int priority;
	private SmsType type;
	private String appID;
	private boolean needReport;

	public List<String> getDestAddrs() {
		return destAddrs;
	}

	public void setDestAddrs(List<String> destAddrs) {
		this.destAddrs = destAddrs;
	}

	public void setValidTime(long validTime) {
		this.validTime = validTime;
	}

	public void setXCode(String xCode) {
		this.xCode = xCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMsgFormat(MsgFmt msgFormat) {
		this.msgFormat = msgFormat;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setType(SmsType type) {
		this.type = type;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public boolean isNeedReport() {
		return needReport;
	}

	public void setNeedReport(boolean needReport) {
		this.needReport = needReport;
	}
}
