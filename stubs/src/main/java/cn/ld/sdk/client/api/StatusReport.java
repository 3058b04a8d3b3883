/* Stand-in for the cn.ld SMS SDK (its service is not to be had): the delivery report of one phone. */
package cn.ld.sdk.client.api;

public class StatusReport {
	private final long seqID;
	private final String mobile;
	private final String reportStatus;

	public StatusReport(long seqID, String mobile, String reportStatus) {
		this.seqID = seqID;
		this.mobile = mobile;
		this.reportStatus = reportStatus;
	}

	public long getSeqID() {
		return seqID;
	}

	public String getMobile() {
		return mobile;
	}

	/** DELIVRD when delivered, else UNDELIV */
	public String getReportStatus() {
		return reportStatus;
	}
}
