/* Stand-in for the Huawei SMS gateway API (not to be had): records each submitted message in standin.SmsRecord instead of handing it to the SMG. */
package com.huawei.api;

import java.util.Date;

import standin.SmsRecord;

/**
 * init names the gateway database, logIn opens the SMG session that submitShortMessage needs;
 * logOut ends it and cleanUp forgets the gateway.
 */
public class SMEntry {
	private static String host;
	private static String user;

	public static synchronized void init(String dbHost, String dbUser, String dbPassword) throws SMException {
		host = dbHost;
	}

	public static synchronized void logIn(String smgUser, String smgPassword) throws SMException {
		if (host == null)
			throw new SMException("SMEntry.init has not been called");
		user = smgUser;
	}

	/**
	 * @return the number of messages accepted: 1, or 0 for a phone that is no mobile number (undelivered)
	 */
	public static synchronized int submitShortMessage(Date atTime, String sourceAddr, String destAddr, String content,
		int needStateReport, String serviceID, String feeType, String feeCode) throws SMException {
		if (user == null)
			throw new SMException("not logged in to the SMG");
		if (destAddr == null || destAddr.length() == 0)
			throw new SMException("no destination address");
		SmsRecord.add("SMEntry " + sourceAddr, destAddr, content);
		return SmsRecord.deliverable(destAddr) ? 1 : 0;
	}

	public static synchronized void logOut() throws SMException {
		user = null;
	}

	public static synchronized void cleanUp() {
		host = null;
	}
}
