// Stands in for edu.iris.miniseedutils.steim.MiniSeedChunk of the IRIS miniSEED utilities (not served):
// consecutive miniSEED records of one channel kept as one byte block, with the span they cover.
package edu.iris.miniseedutils.steim;

import edu.iris.timeutils.TimeStamp;

public class MiniSeedChunk {

	private String network, station, locID, channel;
	private TimeStamp startTime, endTime;
	private double sampleRate;
	private int recordLength, numSamples;
	private byte[] buf;
	private int len;

	/**
	 * A chunk holding record g, with room for capacity bytes.
	 */
	public static MiniSeedChunk build(GenericMiniSeedRecord g, int capacity) {
		MiniSeedChunk c = new MiniSeedChunk();
		c.network = g.getNetwork();
		c.station = g.getStation();
		c.locID = g.getLocID();
		c.channel = g.getChannel();
		c.startTime = g.getStartTime();
		c.sampleRate = g.getSampleRate();
		c.recordLength = g.getRecordSize();
		c.numSamples = g.getNumSamples();
		c.endTime = endOf(c.startTime, c.numSamples, c.sampleRate);
		c.buf = new byte[Math.max(capacity, c.recordLength)];
		System.arraycopy(g.getBytes(), 0, c.buf, 0, c.recordLength);
		c.len = c.recordLength;
		return c;
	}

	private static TimeStamp endOf(TimeStamp start, int n, double rate) {
		long ns = start.getNanos() + Math.round(n * 1e9 / rate);
		TimeStamp t = new TimeStamp((Math.floorDiv(start.getTime(), 1000L) + ns / 1000000000L) * 1000);
		t.setNanos((int) (ns % 1000000000L));
		return t;
	}

	/**
	 * Appends the records of c, which follow this chunk's.
	 */
	public void merge(MiniSeedChunk c) {
		if (len + c.len > buf.length) {
			byte[] b = new byte[len + c.len];
			System.arraycopy(buf, 0, b, 0, len);
			buf = b;
		}
		System.arraycopy(c.buf, 0, buf, len, c.len);
		len += c.len;
		numSamples += c.numSamples;
		endTime = c.endTime;
	}

	public String getNetwork() {
		return network;
	}

	public String getStation() {
		return station;
	}

	public String getLocID() {
		return locID;
	}

	public String getChannel() {
		return channel;
	}

	public TimeStamp getStartTime() {
		return startTime;
	}

	/**
	 * Time just after the last sample.
	 */
	public TimeStamp getEndTime() {
		return endTime;
	}

	public double getSampleRate() {
		return sampleRate;
	}

	public int getRecordLength() {
		return recordLength;
	}

	public int getNumSamples() {
		return numSamples;
	}

	public byte[] getBytes() {
		byte[] b = new byte[len];
		System.arraycopy(buf, 0, b, 0, len);
		return b;
	}
}
