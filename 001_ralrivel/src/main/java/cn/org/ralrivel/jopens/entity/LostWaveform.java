/*
 * Records one gap in a station channel's data as a start time and a length in seconds, with a copy
 * constructor for duplicating a gap.
 */
package cn.org.ralrivel.jopens.entity;

import java.util.Date;
import javax.persistence.*;

/**
 * One interval of data a station channel lost: its start and length in seconds.
 */
@Entity
public class LostWaveform extends LongIdEntity {

	@Temporal(TemporalType.TIMESTAMP)
	private Date start;

	private String sta;

	private String chan;

	private float second;

	public Date getStart() {
		return start;
	}

	public void setStart(Date start) {
		this.start = start;
	}

	public String getSta() {
		return sta;
	}

	public void setSta(String sta) {
		this.sta = sta;
	}

	public String getChan() {
		return chan;
	}

	public void setChan(String chan) {
		this.chan = chan;
	}

	public float getSecond() {
		return second;
	}

	public void setSecond(float second) {
		this.second = second;
	}

	public LostWaveform() {
	}

	/**
	 * Copies every field except id, so the copy keeps id 0 and is written as a new row; start is
	 * the same Date object as in l.
	 */
	public LostWaveform(LostWaveform l) {
		start = l.start;
		sta = l.sta;
		chan = l.chan;
		second = l.second;
	}
}
