/* Stand-in for the Jasson MAS SMS API (its IAGW gateway is not to be had): the text encodings. */
package com.jasson.mas.api.smsapi;

public enum MsgFmt {
	GB2312
}
