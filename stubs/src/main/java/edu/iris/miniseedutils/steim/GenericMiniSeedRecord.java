// Stands in for edu.iris.miniseedutils.steim.GenericMiniSeedRecord of the IRIS miniSEED utilities (not served):
// one miniSEED data record (512 or 4096 bytes), parsed by seisFile, its Steim-1/2 data decoded by seedCodec.
package edu.iris.miniseedutils.steim;

import edu.iris.timeutils.TimeStamp;
import edu.sc.seis.seisFile.mseed.Btime;
import edu.sc.seis.seisFile.mseed.DataHeader;
import edu.sc.seis.seisFile.mseed.DataRecord;
import edu.sc.seis.seisFile.mseed.SeedRecord;

import java.util.Calendar;
import java.util.TimeZone;

public class GenericMiniSeedRecord {

	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	private int recordLength;
	private byte[] bytes;
	private DataRecord record;
	private int[] udata;

	/**
	 * A decoder to be fed through setEncodeBuffer with records of recordLength bytes.
	 */
	public GenericMiniSeedRecord(int frameSize, int recordLength) {
		this.recordLength = recordLength;
	}

	private GenericMiniSeedRecord(byte[] bytes, DataRecord record) {
		this.bytes = bytes;
		this.record = record;
		this.recordLength = record.getRecordSize();
	}

	/**
	 * The record that starts buf, or null when buf holds no miniSEED data record.
	 */
	public static GenericMiniSeedRecord buildMiniSeedRecord(byte[] buf) {
		byte[] b = buf.clone();
		DataRecord r = parse(b);
		return r == null ? null : new GenericMiniSeedRecord(b, r);
	}

	static DataRecord parse(byte[] b) {
		// A data record has the quality indicator D, R, Q or M at byte 6.
		if (b == null || b.length < 64 || "DRQM".indexOf(b[6]) < 0)
			return null;
		try {
			SeedRecord r = SeedRecord.read(b);
			return r instanceof DataRecord ? (DataRecord) r : null;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Record length from blockette 1000 of the record that starts buf; 512 without one.
	 */
	public static int getRecordLength(byte[] buf) {
		boolean swap = Btime.shouldSwapBytes(buf, 20);
		int next = u16(buf, 46, swap);
		for (int n = 0; next >= 48 && next + 7 <= buf.length && n < 32; n++) {
			if (u16(buf, next, swap) == 1000)
				return 1 << buf[next + 6];
			next = u16(buf, next + 2, swap);
		}
		return 512;
	}

	private static int u16(byte[] b, int off, boolean swap) {
		return swap ? (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 : (b[off] & 0xff) << 8 | (b[off + 1] & 0xff);
	}

	public void setEncodeBuffer(byte[] buf) {
		bytes = buf;
		record = null;
		udata = null;
	}

	/**
	 * Parses and decodes the record set by setEncodeBuffer; false when it is no decodable data record.
	 */
	public boolean decompress() {
		udata = null;
		if (record == null) {
			byte[] b = bytes;
			if (b != null && b.length > recordLength) {
				b = new byte[recordLength];
				System.arraycopy(bytes, 0, b, 0, recordLength);
			}
			record = parse(b);
		}
		if (record == null)
			return false;
		try {
			udata = record.decompress().getAsInt();
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	/**
	 * Decodes the samples into data, at most data.length of them.
	 */
	public boolean decompress(int[] data) {
		if (!decompress())
			return false;
		System.arraycopy(udata, 0, data, 0, Math.min(data.length, udata.length));
		return true;
	}

	public int[] getUData() {
		return udata;
	}

	public String getSequenceNumber() {
		return new String(bytes, 0, 6);
	}

	public void setSequenceNumber(int seq) {
		byte[] s = String.format("%06d", seq % 1000000).getBytes();
		System.arraycopy(s, 0, bytes, 0, 6);
		record = parse(bytes);
	}

	public String getNetwork() {
		return record.getHeader().getNetworkCode().trim();
	}

	public String getStation() {
		return record.getHeader().getStationIdentifier().trim();
	}

	public void setStation(String station) {
		record.getHeader().setStationIdentifier(station);
		update();
	}

	public String getLocID() {
		return record.getHeader().getLocationIdentifier().trim();
	}

	public String getChannel() {
		return record.getHeader().getChannelIdentifier().trim();
	}

	public TimeStamp getStartTime() {
		return toTimeStamp(record.getHeader().getStartBtime());
	}

	public void setStartTime(TimeStamp ts) {
		record.getHeader().setStartBtime(toBtime(ts));
		update();
	}

	public int getNumSamples() {
		return record.getHeader().getNumSamples();
	}

	public double getSampleRate() {
		return record.getSampleRate();
	}

	int getRecordSize() {
		return record.getRecordSize();
	}

	/**
	 * The record bytes, with the changes made through the setters.
	 */
	public byte[] getBytes() {
		return bytes;
	}

	// writes the changed header back over the record's bytes; bytes past the record stay
	private void update() {
		byte[] b = record.toByteArray();
		System.arraycopy(b, 0, bytes, 0, Math.min(b.length, bytes.length));
		record = parse(bytes);
	}

	static TimeStamp toTimeStamp(Btime b) {
		Calendar c = Calendar.getInstance(UTC);
		c.clear();
		c.set(Calendar.YEAR, b.year);
		c.set(Calendar.DAY_OF_YEAR, b.jday);
		c.set(Calendar.HOUR_OF_DAY, b.hour);
		c.set(Calendar.MINUTE, b.min);
		c.set(Calendar.SECOND, b.sec);
		TimeStamp ts = new TimeStamp(c.getTimeInMillis());
		ts.setNanos(b.tenthMilli * 100000);
		return ts;
	}

	/**
	 * BTIME of a time given as epoch seconds and nanoseconds of that second, to 0.1 ms.
	 */
	static Btime toBtime(long sec, int nanos) {
		Calendar c = Calendar.getInstance(UTC);
		c.setTimeInMillis(sec * 1000);
		return new Btime(c.get(Calendar.YEAR), c.get(Calendar.DAY_OF_YEAR), c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE), c.get(Calendar.SECOND), nanos / 100000);
	}

	static Btime toBtime(TimeStamp ts) {
		return toBtime(Math.floorDiv(ts.getTime(), 1000L), ts.getNanos());
	}

	static double toSeconds(TimeStamp ts) {
		return Math.floorDiv(ts.getTime(), 1000L) + ts.getNanos() / 1e9;
	}

	public String toString() {
		if (record == null)
			return "GenericMiniSeedRecord: not decoded";
		DataHeader h = record.getHeader();
		return getSequenceNumber() + " " + h.getNetworkCode().trim() + "/" + h.getStationIdentifier().trim() + "/"
				+ h.getLocationIdentifier().trim() + "/" + h.getChannelIdentifier().trim() + " "
				+ getStartTime() + " n=" + getNumSamples() + " rate=" + getSampleRate();
	}
}
