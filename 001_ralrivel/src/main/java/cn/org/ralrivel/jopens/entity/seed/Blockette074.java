/*
 * Entity recording which channel a time span's time series covers, and from when to when. TimeSpan
 * finds it by its network, station, location and channel codes.
 */
package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;
import java.util.Date;
import javax.persistence.*;

/**
 * Blockette 074, time series index of one channel.
 */
@Entity
public class Blockette074 extends LongIdEntity {

	/**
	 * TimeSpan.findBlockette074 compares all four codes with equals on the stored value, so each
	 * must be set before lookups run.
	 */
	private String networkCode;

	private String station;

	private String location;

	private String channel;

	/**
	 * Mapped as a full date and time, not a date only; endTime is mapped the same way.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date startTime;

	@Temporal(TemporalType.TIMESTAMP)
	private Date endTime;

	public String getNetworkCode() {
		return networkCode;
	}

	public void setNetworkCode(String networkCode) {
		this.networkCode = networkCode;
	}

	public String getStation() {
		return station;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
