/* Stand-in for the Jasson MAS SMS API (its IAGW gateway is not to be had): the delivery report of one phone. */
package com.jasson.mas.api.smsapi;

public class Report {
	/** ms since 1970 */
	public long sendTime;
	/** 0: handed to the network */
	public int sendResult;
	/** DELIVRD when delivered */
	public String stat;
	public String address;
	public String errDesc;
	public String detailResult;
}
