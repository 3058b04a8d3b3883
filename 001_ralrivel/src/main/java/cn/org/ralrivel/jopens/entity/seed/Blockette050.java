/*
 * Stores what identifies one station and where it stands, together with the span of dates for
 * which that holds.
 */
package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;
import java.util.Date;
import javax.persistence.*;

/**
 * Blockette 050, station identifier: codes and coordinates (elevation in m).
 */
@Entity
public class Blockette050 extends LongIdEntity {

	private String networkCode;

	private String station;

	/**
	 * Latitude, longitude and elevation are stored exactly as given; this class neither checks nor
	 * converts them.
	 */
	private double latitude;

	private double longitude;

	private double elevation;

	private String siteName;

	/**
	 * TIMESTAMP keeps the time of day as well as the date, so a start at noon stays at noon.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date startDate;

	@Temporal(TemporalType.TIMESTAMP)
	private Date endDate;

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

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getElevation() {
		return elevation;
	}

	public void setElevation(double elevation) {
		this.elevation = elevation;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
