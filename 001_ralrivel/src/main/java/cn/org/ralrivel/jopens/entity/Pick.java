/*
 * Holds one automatic pick keyed by a string id. Pick and create times are each split into a
 * whole-second Date and an int fraction in units of 0.1 ms. getFullPickTime and setFullPickTime
 * join and split the pick time. buildId formats an id from the channel, that joined time and the
 * picker, and callers pass the result to setId.
 */
package cn.org.ralrivel.jopens.entity;

import java.util.Date;
import javax.persistence.*;

/**
 * A pick of an automatic picker on one channel.
 */
@Entity
public class Pick implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	private String id;

	@Embedded
	private ChannelLocator channelLocator;

	@Temporal(TemporalType.TIMESTAMP)
	private Date pickTime;

	private int pickTimeFrac;

	private String phaseHintCode;

	private String pickerId;

	private String filterId;

	private String status;

	@Temporal(TemporalType.TIMESTAMP)
	private Date createTime;

	private int createTimeFrac;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ChannelLocator getChannelLocator() {
		return channelLocator;
	}

	public void setChannelLocator(ChannelLocator channelLocator) {
		this.channelLocator = channelLocator;
	}

	public Date getPickTime() {
		return pickTime;
	}

	public void setPickTime(Date pickTime) {
		this.pickTime = pickTime;
	}

	public int getPickTimeFrac() {
		return pickTimeFrac;
	}

	public void setPickTimeFrac(int pickTimeFrac) {
		this.pickTimeFrac = pickTimeFrac;
	}

	public String getPhaseHintCode() {
		return phaseHintCode;
	}

	public void setPhaseHintCode(String phaseHintCode) {
		this.phaseHintCode = phaseHintCode;
	}

	public String getPickerId() {
		return pickerId;
	}

	public void setPickerId(String pickerId) {
		this.pickerId = pickerId;
	}

	public String getFilterId() {
		return filterId;
	}

	public void setFilterId(String filterId) {
		this.filterId = filterId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public int getCreateTimeFrac() {
		return createTimeFrac;
	}

	public void setCreateTimeFrac(int createTimeFrac) {
		this.createTimeFrac = createTimeFrac;
	}

	/**
	 * The pick time to 0.1 ms: whole seconds plus the fraction in units of 0.1 ms.
	 */
	public Date getFullPickTime() {
		// Integer division drops the last fraction digit, so a fraction of 1235 adds only 123 ms.
		return pickTime == null ? null : new Date(pickTime.getTime() + pickTimeFrac / 10);
	}

	public void setFullPickTime(Date t) {
		// floorMod keeps the remainder in 0..999 even for times before 1970, so pickTime always
		// lands on a whole second; t must not be null.
		long ms = Math.floorMod(t.getTime(), 1000L);
		pickTime = new Date(t.getTime() - ms);
		// Only whole milliseconds come in, so the fraction is always a multiple of 10; for example
		// 123 ms becomes 1230.
		pickTimeFrac = (int) ms * 10;
	}

	/**
	 * The id of a pick: its channel, time and picker, e.g. "XX.STA.00.BHZ.1262304000.1230.STA/LTA".
	 */
	public static String buildId(Pick p) {
		// Needs pickTime and channelLocator to be set. A time of 1262304000 s with fraction 1230
		// gives seconds 1262304000 and 123*10 = 1230, printed with four digits.
		long ms = p.getFullPickTime().getTime();
		return String.format("%s.%d.%04d.%s", p.channelLocator.toDotString(), Math.floorDiv(ms, 1000L), Math.floorMod(ms, 1000L) * 10,
				p.pickerId);
	}
}
