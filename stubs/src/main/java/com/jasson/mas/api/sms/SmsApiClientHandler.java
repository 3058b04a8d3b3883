/* Stand-in for the Jasson MAS SMS API (its IAGW gateway is not to be had): what the client hands to its user. */
package com.jasson.mas.api.sms;

import com.jasson.mas.api.smsapi.Report;
import com.jasson.mas.api.smsapi.Sms;

public interface SmsApiClientHandler {
	void notifySmsDeliveryStatus(String requestID, Report[] deliveryInfo);

	void notifySmsReception(Sms message);
}
