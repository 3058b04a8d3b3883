/* Part of the LISS and SeedLink server stand-ins: one miniSEED record and the replay of record files. */
package standin;

import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Consumer;

/**
 * Part of the stand-in LISS and SeedLink servers (no real server here): one 512- or 4096-byte
 * miniSEED record with the fields of its fixed header that the servers select and report by, and the
 * replay of record files as a real-time stream.
 */
public class Record {
	public final byte[] bytes;
	public final String seq, net, sta, loc, chan;
	public final long start;
	public final int nsamp;
	public final double rate;
	public final long arrival = System.currentTimeMillis();

	private final boolean swap;

	/**
	 * @throws IllegalArgumentException when bytes is no miniSEED data record
	 */
	public Record(byte[] bytes) {
		if (bytes.length != 512 && bytes.length != 4096 || "DQRM".indexOf(bytes[6]) < 0) {
			throw new IllegalArgumentException("not a 512- or 4096-byte miniSEED data record");
		}
		this.bytes = bytes;
		seq = text(0, 6);
		sta = text(8, 5);
		loc = text(13, 2);
		chan = text(15, 3);
		net = text(18, 2);
		int year = u16(20, false);
		swap = year < 1900 || year > 2100;
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(u16(20, swap), 0, 1, bytes[24] & 0xff, bytes[25] & 0xff, bytes[26] & 0xff);
		c.set(Calendar.DAY_OF_YEAR, u16(22, swap));
		start = c.getTimeInMillis() + u16(28, swap) / 10;
		nsamp = u16(30, swap);
		int f = (short) u16(32, swap), m = (short) u16(34, swap);
		rate = f > 0 ? (m >= 0 ? f * Math.max(m, 1) : -(double) f / m) : (m > 0 ? -(double) m / f : 1.0 / ((double) f * m));
	}

	public String station() {
		return net + "/" + sta;
	}

	private String text(int off, int len) {
		return new String(bytes, off, len).trim();
	}

	private int u16(int off, boolean swapped) {
		return swapped ? (bytes[off] & 0xff) | (bytes[off + 1] & 0xff) << 8 : (bytes[off] & 0xff) << 8 | (bytes[off + 1] & 0xff);
	}

	private void put16(int off, int v) {
		bytes[off + (swap ? 1 : 0)] = (byte) (v >> 8);
		bytes[off + (swap ? 0 : 1)] = (byte) v;
	}

	/**
	 * @return a copy that starts offset ms later
	 */
	public Record moved(long offset) {
		Record r = new Record(bytes.clone());
		long t = start + offset;
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(t);
		r.put16(20, c.get(Calendar.YEAR));
		r.put16(22, c.get(Calendar.DAY_OF_YEAR));
		r.bytes[24] = (byte) c.get(Calendar.HOUR_OF_DAY);
		r.bytes[25] = (byte) c.get(Calendar.MINUTE);
		r.bytes[26] = (byte) c.get(Calendar.SECOND);
		r.put16(28, (int) (t % 1000) * 10 + u16(28, swap) % 10);
		return new Record(r.bytes);
	}

	/**
	 * Reads the data records of a file of 512-byte miniSEED records; a record whose blockette 1000
	 * gives 4096 bytes is read whole.
	 */
	public static List<Record> read(File f) throws IOException {
		List<Record> recs = new ArrayList<Record>();
		DataInputStream in = new DataInputStream(new FileInputStream(f));
		try {
			while (true) {
				byte[] b = new byte[512];
				in.readFully(b);
				if (GenericMiniSeedRecord.getRecordLength(b) == 4096) {
					b = Arrays.copyOf(b, 4096);
					in.readFully(b, 512, 4096 - 512);
				}
				try {
					recs.add(new Record(b));
				} catch (IllegalArgumentException iaEx) {
					// a header or blockette record: not served
				}
			}
		} catch (EOFException eofEx) {
			return recs;
		} finally {
			in.close();
		}
	}

	/**
	 * Replays recs over and over on a daemon thread, one record every interval ms; each pass is
	 * moved in time so that its first record starts when the pass begins.
	 */
	public static Thread play(final List<Record> recs, final long interval, final Consumer<Record> sink) {
		Thread t = new Thread("replay") {
			public void run() {
				try {
					while (!recs.isEmpty()) {
						long offset = System.currentTimeMillis() - recs.get(0).start;
						for (Record r : recs) {
							sink.accept(r.moved(offset));
							Thread.sleep(interval);
						}
					}
				} catch (InterruptedException iEx) {
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return t;
	}
}
