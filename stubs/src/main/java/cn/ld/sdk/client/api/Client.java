/* Stand-in for the cn.ld SMS SDK client (its service is not to be had): records each message in standin.SmsRecord instead of sending it, and keeps a delivery report of each phone for getReport. */
package cn.ld.sdk.client.api;

import java.util.ArrayList;
import java.util.List;

import standin.SmsRecord;

/**
 * Replies: 0 sent, -9017 no content, -9019 priority not 1..5, -9020 no mobile. A phone that is no
 * mobile number is reported UNDELIV.
 */
public class Client {
	private final String serialNo;
	private final List<StatusReport> reports = new ArrayList<StatusReport>();

	public Client(String serialNo, String key) {
		this.serialNo = serialNo;
	}

	public int sendSMS(String[] mobiles, String content, int priority) {
		return sendSMSEx(mobiles, content, "", "GBK", priority, 0);
	}

	public synchronized int sendSMSEx(String[] mobiles, String content, String extNo, String charset, int priority,
		long seqId) {
		if (mobiles == null || mobiles.length == 0)
			return -9020;
		if (content == null || content.length() == 0)
			return -9017;
		if (priority < 1 || priority > 5)
			return -9019;
		for (String m : mobiles) {
			SmsRecord.add("Client " + serialNo, m, content);
			reports.add(new StatusReport(seqId, m, SmsRecord.deliverable(m) ? "DELIVRD" : "UNDELIV"));
		}
		return 0;
	}

	/**
	 * @return the reports that came in since the last call
	 */
	public synchronized List<StatusReport> getReport() {
		List<StatusReport> list = new ArrayList<StatusReport>(reports);
		reports.clear();
		return list;
	}
}
