/*
 * Stores the identifier of one channel of a station: its location and channel codes, instrument,
 * position, orientation, record length, sample rate and the dates it is in effect. The instrument
 * is a reference to a Blockette033 entry, so channels share dictionary entries instead of copying
 * their text.
 */
package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;
import java.util.Date;
import javax.persistence.*;

/**
 * Blockette 052, channel identifier.
 */
@Entity
public class Blockette052 extends LongIdEntity {

	private String location;

	private String channel;

	/**
	 * Cascades every operation except REMOVE. Deleting a channel therefore leaves the shared
	 * instrument entry in place, since other channels and the Abbreviation list may still point to
	 * it. Saving a channel with a new entry saves that entry too.
	 */
	@ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
	private Blockette033 instrument;

	private double latitude;

	private double longitude;

	private double elevation;

	private double localDepth;

	private double azimuth;

	private double dip;

	private int dataRecordLength;

	/**
	 * The rate is kept as a double here, while Waveform keeps its sample rate as a float.
	 */
	private double sampleRate;

	/**
	 * TIMESTAMP keeps the time of day as well as the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date startDate;

	@Temporal(TemporalType.TIMESTAMP)
	private Date endDate;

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

	public Blockette033 getInstrument() {
		return instrument;
	}

	public void setInstrument(Blockette033 instrument) {
		this.instrument = instrument;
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

	public double getLocalDepth() {
		return localDepth;
	}

	public void setLocalDepth(double localDepth) {
		this.localDepth = localDepth;
	}

	public double getAzimuth() {
		return azimuth;
	}

	public void setAzimuth(double azimuth) {
		this.azimuth = azimuth;
	}

	public double getDip() {
		return dip;
	}

	public void setDip(double dip) {
		this.dip = dip;
	}

	public int getDataRecordLength() {
		return dataRecordLength;
	}

	public void setDataRecordLength(int dataRecordLength) {
		this.dataRecordLength = dataRecordLength;
	}

	public double getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(double sampleRate) {
		this.sampleRate = sampleRate;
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
