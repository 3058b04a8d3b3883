/* Stand-in for the Jasson MAS SMS API (its IAGW gateway is not to be had): the client. */
package com.jasson.mas.api.sms;

import com.jasson.mas.api.ApiException;
import com.jasson.mas.api.common.ConnectStatus;
import com.jasson.mas.api.sms.data.ApiSmsSendRequest;

public interface SmsApiClient {
	void start() throws ApiException;

	void stop();

	void setAutoConnect(boolean autoConnect);

	void setConnectTimeout(int ms);

	ConnectStatus getConnStatusIAGW();

	int getDestAddrsLimit();

	/** @return the request ID that the delivery reports name */
	String sendSms(ApiSmsSendRequest request) throws ApiException;
}
