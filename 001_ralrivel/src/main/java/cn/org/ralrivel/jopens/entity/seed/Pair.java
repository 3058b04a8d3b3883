/*
 * Pairs a station code with the sequence number of that station's header record. Both stay null
 * and 0 until set.
 */
package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;
import javax.persistence.*;

/**
 * One station of blockette 011 with the sequence number of its header.
 */
@Entity
public class Pair extends LongIdEntity {

	private String station;

	private int seqNumber;

	public String getStation() {
		return station;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public int getSeqNumber() {
		return seqNumber;
	}

	public void setSeqNumber(int seqNumber) {
		this.seqNumber = seqNumber;
	}
}
