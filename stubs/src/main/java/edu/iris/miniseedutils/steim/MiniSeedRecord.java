// Stands in for edu.iris.miniseedutils.steim.MiniSeedRecord of the IRIS miniSEED utilities (not served):
// the decoded samples of a channel with their time span (epoch seconds) and sample rate.
package edu.iris.miniseedutils.steim;

public class MiniSeedRecord {

	private String network, station, locID, channel;
	private double startTime, endTime, sampleRate;
	private int recordLength, numSamples;
	private int[] data;

	public MiniSeedRecord() {
	}

	/**
	 * Decodes g; the data stay null when g cannot be decoded.
	 */
	public static MiniSeedRecord build(GenericMiniSeedRecord g) {
		MiniSeedRecord m = new MiniSeedRecord();
		m.network = g.getNetwork();
		m.station = g.getStation();
		m.locID = g.getLocID();
		m.channel = g.getChannel();
		m.startTime = GenericMiniSeedRecord.toSeconds(g.getStartTime());
		m.sampleRate = g.getSampleRate();
		m.numSamples = g.getNumSamples();
		m.endTime = m.startTime + m.numSamples / m.sampleRate;
		m.recordLength = g.getRecordSize();
		if (g.decompress())
			m.data = g.getUData();
		return m;
	}

	/**
	 * NET/STA/LOC/CHAN, as cn.org.ralrivel.seis.ChannelLocator writes itself.
	 */
	public String getChannelLocatorKey() {
		return network + "/" + station + "/" + locID + "/" + channel;
	}

	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public String getStation() {
		return station;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public String getLocID() {
		return locID;
	}

	public void setLocID(String locID) {
		this.locID = locID;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public double getStartTime() {
		return startTime;
	}

	public void setStartTime(double startTime) {
		this.startTime = startTime;
	}

	public double getEndTime() {
		return endTime;
	}

	public void setEndTime(double endTime) {
		this.endTime = endTime;
	}

	public double getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(double sampleRate) {
		this.sampleRate = sampleRate;
	}

	public int getRecordLength() {
		return recordLength;
	}

	public void setRecordLength(int recordLength) {
		this.recordLength = recordLength;
	}

	public int getNumSamples() {
		return numSamples;
	}

	public void setNumSamples(int numSamples) {
		this.numSamples = numSamples;
	}

	public int[] getData() {
		return data;
	}

	public void setData(int[] data) {
		this.data = data;
	}

	public String toString() {
		return getChannelLocatorKey() + " start=" + startTime + " end=" + endTime + " rate=" + sampleRate + " n="
				+ numSamples;
	}
}
