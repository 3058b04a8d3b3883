/* Stand-in for the Jasson MAS SMS API (its IAGW gateway is not to be had): records each message in standin.SmsRecord instead of handing it to the gateway, and reports its delivery back to the handler at once. */
package com.jasson.mas.api.sms;

import com.jasson.mas.api.ApiException;
import com.jasson.mas.api.common.ConnectStatus;
import com.jasson.mas.api.sms.data.ApiSmsSendRequest;
import com.jasson.mas.api.smsapi.Report;

import java.util.List;

import standin.SmsRecord;

public class SmsApiClientImpl implements SmsApiClient {
	private static final int DEST_ADDRS_LIMIT = 100;
	private static int requests;

	private final SmsApiClientHandler handler;
	private final String appID;
	private ConnectStatus status = ConnectStatus.NotConnect;

	public SmsApiClientImpl(SmsApiClientHandler handler, String host, int port, String appID, String password) {
		this.handler = handler;
		this.appID = appID;
	}

	public void start() throws ApiException {
		status = ConnectStatus.Connect;
	}

	public void stop() {
		status = ConnectStatus.NotConnect;
	}

	public void setAutoConnect(boolean autoConnect) {
	}

	public void setConnectTimeout(int ms) {
	}

	public ConnectStatus getConnStatusIAGW() {
		return status;
	}

	public int getDestAddrsLimit() {
		return DEST_ADDRS_LIMIT;
	}

	/**
	 * A phone that is no mobile number is reported UNDELIV with a non-zero send result.
	 */
	public String sendSms(ApiSmsSendRequest request) throws ApiException {
		List<String> dest = request.getDestAddrs();
		if (status != ConnectStatus.Connect)
			throw new ApiException("not connected");
		if (dest == null || dest.isEmpty() || dest.size() > DEST_ADDRS_LIMIT)
			throw new ApiException("1 to " + DEST_ADDRS_LIMIT + " destination addresses needed");
		String requestID;
		synchronized (SmsApiClientImpl.class) {
			requestID = appID + "-" + ++requests;
		}
		Report[] reports = new Report[dest.size()];
		for (int i = 0; i < reports.length; i++) {
			String phone = dest.get(i);
			SmsRecord.add("SmsApiClient " + appID, phone, request.getMessage());
			boolean ok = SmsRecord.deliverable(phone);
			reports[i] = new Report();
			reports[i].sendTime = System.currentTimeMillis();
			reports[i].sendResult = ok ? 0 : 1;
			reports[i].stat = ok ? "DELIVRD" : "UNDELIV";
			reports[i].address = phone;
			reports[i].errDesc = ok ? "" : "not a mobile number";
			reports[i].detailResult = reports[i].stat;
		}
		if (request.isNeedReport())
			handler.notifySmsDeliveryStatus(requestID, reports);
		return requestID;
	}
}
