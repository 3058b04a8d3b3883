// Stands in for edu.iris.miniseedutils.steim.GenericCompressMiniSeedRecord of the IRIS miniSEED utilities (not served):
// encodes samples into miniSEED data records of (frames + 1) * 64 bytes (7 frames: 512, 63 frames: 4096),
// Steim-1 or Steim-2 by seedCodec, the record built by seisFile.
package edu.iris.miniseedutils.steim;

import edu.iris.dmc.seedcodec.Steim1;
import edu.iris.dmc.seedcodec.Steim2;
import edu.iris.dmc.seedcodec.SteimException;
import edu.iris.dmc.seedcodec.SteimFrameBlock;
import edu.iris.timeutils.TimeStamp;
import edu.sc.seis.seisFile.mseed.Blockette1000;
import edu.sc.seis.seisFile.mseed.DataHeader;
import edu.sc.seis.seisFile.mseed.DataRecord;

import java.util.Arrays;
import java.util.Vector;

public class GenericCompressMiniSeedRecord {

	private short steimLevel;
	private short frames;
	private int seq = 0;
	private TimeStamp startTime = new TimeStamp(0);
	private int sampleRate;
	private String network = "", station = "", locID = "", channel = "";
	private int activityFlag;
	// kind of calibration signal; the data header has no field for it, bit 0 of the activity flags tells it is present
	private int caliFlag;
	private byte[] bytes;
	private Vector<byte[]> records = new Vector<byte[]>();

	public GenericCompressMiniSeedRecord(short steimLevel, short frames) {
		this.steimLevel = steimLevel;
		this.frames = frames;
	}

	public void setStartTime(TimeStamp startTime) {
		this.startTime = startTime;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public void setStationInfo(String network, String station, String locID, String channel) {
		this.network = network;
		this.station = station;
		this.locID = locID;
		this.channel = channel;
	}

	public void setActivityFlag(int activityFlag) {
		this.activityFlag = activityFlag;
	}

	public void setCaliFlag(int caliFlag) {
		this.caliFlag = caliFlag;
	}

	/**
	 * Encodes one record from the head of data[0..n); returns the number of samples it holds.
	 */
	public int encodeOneMiniSeedRecord(int[] data, int n) {
		records = new Vector<byte[]>();
		if (n <= 0)
			return 0;
		int[] samps = n == data.length ? data : Arrays.copyOf(data, n);
		try {
			return encode(samps, 0);
		} catch (Exception ex) {
			return 0;
		}
	}

	/**
	 * Encodes all of data[0..n) into consecutive records; returns the number of samples encoded.
	 */
	public int encodeMiniSeedRecord(int[] data, int n) {
		records = new Vector<byte[]>();
		int[] samps = n == data.length ? data : Arrays.copyOf(data, n);
		int done = 0;
		try {
			while (done < n)
				done += encode(samps, done);
		} catch (Exception ex) {
			// the caller compares the count with n
		}
		return done;
	}

	// one record of samps from offset on; the record's start time is moved by offset samples
	private int encode(int[] samps, int offset) throws Exception {
		int bias = offset > 0 ? samps[offset - 1] : 0;
		// a frame holds at most 15 words of 7 samples
		int[] part = Arrays.copyOfRange(samps, offset, Math.min(samps.length, offset + frames * 105));
		SteimFrameBlock fb = steimLevel == 1 ? Steim1.encode(part, frames, bias) : Steim2.encode(part, frames, bias);
		int n = fb.getNumSamples();
		if (n <= 0)
			throw new SteimException("no sample encoded");

		seq = (seq + 1) % 1000000;
		DataHeader h = new DataHeader(seq, 'D', false);
		h.setNetworkCode(network);
		h.setStationIdentifier(station);
		h.setLocationIdentifier(locID);
		h.setChannelIdentifier(channel);
		long ns = startTime.getNanos() + offset * 1000000000L / sampleRate;
		h.setStartBtime(GenericMiniSeedRecord.toBtime(Math.floorDiv(startTime.getTime(), 1000L) + ns / 1000000000L,
				(int) (ns % 1000000000L)));
		h.setNumSamples((short) n);
		h.setSampleRateFactor((short) sampleRate);
		h.setSampleRateMultiplier((short) 1);
		h.setActivityFlags((byte) activityFlag);

		DataRecord r = new DataRecord(h);
		Blockette1000 b = new Blockette1000();
		b.setEncodingFormat((byte) (steimLevel == 1 ? 10 : 11));
		b.setWordOrder(Blockette1000.SEED_BIG_ENDIAN);
		b.setDataRecordLength((byte) Integer.numberOfTrailingZeros((frames + 1) * 64));
		r.addBlockette(b);
		r.setData(fb.getEncodedData());
		bytes = r.toByteArray();
		records.add(bytes);
		return n;
	}

	/**
	 * The last record encoded.
	 */
	public byte[] getBytes() {
		return bytes;
	}

	/**
	 * The records of the last encode, one after another.
	 */
	public byte[] getTotalBytes() {
		int len = 0;
		for (byte[] b : records)
			len += b.length;
		byte[] total = new byte[len];
		len = 0;
		for (byte[] b : records) {
			System.arraycopy(b, 0, total, len, b.length);
			len += b.length;
		}
		return total;
	}

	/**
	 * The records of the last encode, each a byte[].
	 */
	public Vector<byte[]> getComressFrame() {
		return records;
	}
}
