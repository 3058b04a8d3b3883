// Stands in for edu.iris.timeutils.TimeStamp of the IRIS miniSEED utilities (not served):
// a point in time in epoch milliseconds whose fraction of a second is held in nanoseconds.
package edu.iris.timeutils;

import java.sql.Timestamp;

public class TimeStamp extends Timestamp {

	private static final long serialVersionUID = 1L;

	public TimeStamp(long ms) {
		super(ms);
	}

	/**
	 * Fraction of the second in nanoseconds, as getNanos().
	 */
	public int getNanoSecs() {
		return getNanos();
	}
}
