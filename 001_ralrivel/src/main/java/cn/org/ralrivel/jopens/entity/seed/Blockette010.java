/*
 * Stores the volume identifier of a dataless: the exponent of the logical record length and the
 * start and end of the volume.
 */
package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;
import java.sql.Timestamp;
import javax.persistence.*;

/**
 * Blockette 010, volume identifier: record length as a power of two and the volume time span.
 */
@Entity
public class Blockette010 extends LongIdEntity {

	/**
	 * This is an exponent, not a byte count; for example 12 means 2^12 = 4096-byte records.
	 */
	private int logicalRecordLength;

	private Timestamp startTime;

	private Timestamp endTime;

	public int getLogicalRecordLength() {
		return logicalRecordLength;
	}

	public void setLogicalRecordLength(int logicalRecordLength) {
		this.logicalRecordLength = logicalRecordLength;
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	public Timestamp getEndTime() {
		return endTime;
	}

	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}
}
