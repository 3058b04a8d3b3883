/*
 * Decodes a GCF block in place from a byte buffer, without copying it. Each getter reads its
 * header bytes on demand through u32 or a single masked byte. getData rebuilds the integer samples
 * as a running sum over the difference records. The buffer is held by reference, so changing it
 * afterwards changes what the getters return.
 */
package cn.org.ralrivel.liss.port.guralp;

import java.util.Date;

/**
 * One GCF data block, big-endian: system id and stream id (base 36, six characters each), date
 * code (day number since 1989-11-17 in the top 15 bits, second of the day in the low 17), a
 * reserved byte, sample rate, compression code (4, 2 or 1 for 8, 16 or 32-bit differences) and
 * record count, then the first sample, the records of differences and the last sample.
 */
public class GuralpPacket {
	/** 1989-11-17 00:00:00 UTC in ms. */
	static final long GCF_EPOCH = 627264000000L;

	private byte[] buf;
	private int length;
	/**
	 * Start of the block inside buf; every field position below is relative to it.
	 */
	private int offset;

	public GuralpPacket(byte[] buf, int len) {
		this(buf, len, 0);
	}

	GuralpPacket(byte[] buf, int len, int offset) {
		this.buf = buf;
		this.length = len;
		this.offset = offset;
	}

	public byte[] getBuf() {
		return buf;
	}

	public int getLength() {
		return length;
	}

	private long u32(int i) {
		int p = offset + i;
		// The first byte is widened to long, so values of 2^31 and above stay positive.
		return ((buf[p] & 0xffL) << 24) | ((buf[p + 1] & 0xff) << 16) | ((buf[p + 2] & 0xff) << 8) | (buf[p + 3] & 0xff);
	}

	/**
	 * Digits come out least significant first and are inserted at the front. For example, 36 gives
	 * "10", and 0 gives "0" because the loop body always runs once.
	 */
	static String base36(long v) {
		StringBuffer s = new StringBuffer();
		do {
			s.insert(0, Character.toUpperCase(Character.forDigit((int) (v % 36), 36)));
			v /= 36;
		} while (v > 0);
		return s.toString();
	}

	public String getSystemId() {
		return base36(u32(0));
	}

	/** E.g. "TESTZ2": sensor, component letter at index 4, tap digit from index 5. */
	public String getStreamId() {
		return base36(u32(4));
	}

	public Date getStartTime() {
		long code = u32(8);
		// The high part counts days and the low 17 bits count seconds. For example, code (1 << 17)
		// | 3600 gives the epoch plus one day and one hour.
		return new Date(GCF_EPOCH + (code >>> 17) * 86400000L + (code & 0x1ffff) * 1000L);
	}

	public int getSampleRate() {
		return buf[offset + 13] & 0xff;
	}

	public int getCompression() {
		return buf[offset + 14] & 0xff;
	}

	public int getRecords() {
		return buf[offset + 15] & 0xff;
	}

	/**
	 * Rebuilds the samples from the first sample and the differences; the first difference
	 * belongs to the previous block.
	 */
	public int[] getData() {
		int comp = getCompression();
		int n = getRecords() * comp;
		int[] data = new int[n];
		// Zero records or an unknown compression code give an empty array rather than an
		// exception.
		if (n == 0 || (comp != 1 && comp != 2 && comp != 4))
			return new int[0];
		int p = offset + 20;
		// The first sample sits at bytes 16 to 19, and the differences start at byte 20.
		int value = (int) u32(16);
		for (int i = 0; i < n; i++) {
			int diff;
			if (comp == 4)
				diff = buf[p + i];
			else if (comp == 2)
				diff = (short) (((buf[p + 2 * i] & 0xff) << 8) | (buf[p + 2 * i + 1] & 0xff));
			else
				diff = (int) u32(20 + 4 * i);
			// For example, first sample 100 with differences x, 2, -1 gives 100, 102, 101.
			value = i == 0 ? value : value + diff;
			data[i] = value;
		}
		return data;
	}

	public String toString() {
		return "GCF " + getSystemId() + " " + getStreamId() + " " + getStartTime() + " rate=" + getSampleRate()
			+ " samples=" + getRecords() * getCompression();
	}
}
