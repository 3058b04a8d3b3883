/* Stand-in for the Jasson MAS SMS API (its IAGW gateway is not to be had): the message kinds. */
package com.jasson.mas.api.smsapi;

public enum SmsType {
	Long
}
