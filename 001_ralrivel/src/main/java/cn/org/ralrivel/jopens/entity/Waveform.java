/*
 * Declares the columns shared by event and continuous waveform rows. As a mapped superclass it has
 * no table of its own, and each subclass table gets these columns under the names given. Times are
 * split into a whole-second Date and an int fraction, and the record bytes go into one large
 * object.
 */
package cn.org.ralrivel.jopens.entity;

import java.util.Date;
import javax.persistence.*;

/**
 * miniSEED records of one channel: their time span, sample rate, record length and bytes. Event
 * waveforms are WaveformEvent rows; continuous ones stand in table Waveform_con with the same columns.
 */
@MappedSuperclass
public class Waveform extends LongIdEntity {

	@Embedded
	private ChannelLocator channelLocator;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "Start_time")
	private Date startTime;

	/**
	 * Fraction of a second in units of 0.1 ms, as WaveformEvent fills it; for example 0.5 s is
	 * stored as 5000.
	 */
	@Column(name = "Start_time_frac")
	private int startTimeFrac;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "End_time")
	private Date endTime;

	@Column(name = "End_time_frac")
	private int endTimeFrac;

	@Column(name = "Samp_rate")
	private float sampRate;

	/**
	 * The column name is fixed by this annotation, so renaming the field leaves the table column
	 * as Rec_lenth.
	 */
	@Column(name = "Rec_lenth")
	private int recLenth;

	@Column(name = "Encode_format")
	private int encodeFormat;

	@Column(name = "Nsamples")
	private int nsamples;

	/**
	 * Holds the raw miniSEED record bytes as one large object; WaveformEvent stores the chunk's
	 * whole byte array here.
	 */
	@Lob
	@Column(name = "Waveform")
	private byte[] waveform;

	public ChannelLocator getChannelLocator() {
		return channelLocator;
	}

	public void setChannelLocator(ChannelLocator channelLocator) {
		this.channelLocator = channelLocator;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public int getStartTimeFrac() {
		return startTimeFrac;
	}

	public void setStartTimeFrac(int startTimeFrac) {
		this.startTimeFrac = startTimeFrac;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public int getEndTimeFrac() {
		return endTimeFrac;
	}

	public void setEndTimeFrac(int endTimeFrac) {
		this.endTimeFrac = endTimeFrac;
	}

	public float getSampRate() {
		return sampRate;
	}

	public void setSampRate(float sampRate) {
		this.sampRate = sampRate;
	}

	public int getRecLenth() {
		return recLenth;
	}

	public void setRecLenth(int recLenth) {
		this.recLenth = recLenth;
	}

	public int getEncodeFormat() {
		return encodeFormat;
	}

	public void setEncodeFormat(int encodeFormat) {
		this.encodeFormat = encodeFormat;
	}

	public int getNsamples() {
		return nsamples;
	}

	public void setNsamples(int nsamples) {
		this.nsamples = nsamples;
	}

	public byte[] getWaveform() {
		return waveform;
	}

	public void setWaveform(byte[] waveform) {
		this.waveform = waveform;
	}
}
