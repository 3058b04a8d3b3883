/*
 * Encodes and decodes binary frames of the EDAS-24 data socket with javolution Structs laid out
 * packed and little-endian. readFrame hunts for the sync, reads the fixed header, picks a Body
 * subclass with newBody from type and parameter, fills it and keeps the trailing checksum.
 * writeFrame computes length and checksum and sends header, body and checksum in one write.
 * request sends a command frame and reads until the matching answer or a refusal, and inquire,
 * config and calibrate are built on it. setIO must be called before any read or write; readFrame
 * takes no lock while writeFrame is synchronized.
 */
package cn.org.ralrivel.liss.port.edas;

import cn.org.ralrivel.liss.util.StructUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteOrder;

import javolution.io.Struct;

import org.apache.log4j.Logger;

/**
 * Frames of the EDAS-24 data socket, little-endian: a header (sync bf 13 97 74, sensor number,
 * type, parameter number, length = body bytes + 2), the body, and a checksum word that makes all
 * words after the sync add up to zero. Data frames (0x55DD Steim2, 0x55AA 24-bit) come from the
 * digitizer and are acknowledged; parameters are read with INQUIRE, written with CONFIG and
 * calibrations started with CALIBRATE, each answered by the type + 0x1000 with the parameter's
 * body, or by REFUSED.
 */
public class Edas24IPIO {
	static Logger logger = Logger.getLogger(Edas24IPIO.class);

	public static final int TYPE_STEIM2 = 0x55DD;
	public static final int TYPE_55AA = 0x55AA;
	public static final int TYPE_ACK = 0x1055;
	public static final int TYPE_DATA_REQUEST = 0x1012;
	public static final int TYPE_INQUIRE = 0x1030;
	public static final int TYPE_CONFIG = 0x1031;
	public static final int TYPE_CALIBRATE = 0x1032;
	public static final int TYPE_REFUSED = 0x20FF;
	/**
	 * Compared with the last four bytes read, assembled so that the stream bytes bf 13 97 74 in
	 * that order give this value.
	 */
	static final int SYNC = 0x749713BF;

	private DataInputStream in;
	private OutputStream out;

	public static class Edas24IPIOException extends Exception {
		public Edas24IPIOException(String s) {
			super(s);
		}
	}

	/**
	 * Base of all frame parts: packed, so fields sit back to back without padding, and
	 * little-endian, so an Unsigned16 of 0x1055 goes out as 55 10.
	 */
	static abstract class STRUCT extends Struct {
		public ByteOrder byteOrder() {
			return ByteOrder.LITTLE_ENDIAN;
		}

		public boolean isPacked() {
			return true;
		}

		public String toString() {
			return StructUtil.struct2String(this);
		}
	}

	/**
	 * Twelve bytes: the four-byte sync and four 16-bit words; length counts the body plus the two
	 * checksum bytes.
	 */
	public static class Header extends STRUCT {
		public final Signed32 sync = new Signed32();
		public final Signed16 no = new Signed16();
		public final Unsigned16 type = new Unsigned16();
		public final Unsigned16 param = new Unsigned16();
		public final Unsigned16 length = new Unsigned16();
	}

	public static class Tailer extends STRUCT {
		public final Unsigned16 checksum = new Unsigned16();
	}

	/**
	 * A frame body; bodies with a part of variable length write and read it after their fields.
	 */
	public static class Body extends STRUCT {
		/**
		 * Fixed fields come first and any variable part after them, so a subclass's writeTail must
		 * mirror its readTail.
		 */
		byte[] toBytes() throws IOException {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			write(bos);
			writeTail(bos);
			return bos.toByteArray();
		}

		void fromBytes(byte[] b) throws IOException {
			ByteArrayInputStream bis = new ByteArrayInputStream(b);
			read(bis);
			// The variable part starts where the fixed fields end; if the body is shorter than
			// those fields, off is b.length and the tail gets nothing.
			readTail(b, Math.min(size(), b.length));
		}

		void writeTail(OutputStream out) throws IOException {
		}

		void readTail(byte[] b, int off) throws IOException {
		}
	}

	/** A body of raw bytes, for types this class does not know. */
	public static class RAW extends Body {
		public byte[] data = new byte[0];

		void writeTail(OutputStream out) throws IOException {
			out.write(data);
		}

		void readTail(byte[] b, int off) {
			// Keeps every byte after the fixed fields, so a plain RAW holds the whole body and
			// EDAS_STEIM2 or EDAS_55AA hold their sample bytes.
			data = java.util.Arrays.copyOfRange(b, off, b.length);
		}
	}

	/** Steim2 data: rate code in the high nibble of rate, channel count in the low one of chns. */
	public static class EDAS_STEIM2 extends RAW {
		public final Unsigned16 reserved = new Unsigned16();
		public final Signed32 second = new Signed32();
		public final Unsigned8 rate = new Unsigned8();
		public final Unsigned8 chns = new Unsigned8();
	}

	/** 24-bit samples, channel after channel. */
	public static class EDAS_55AA extends RAW {
		public final Signed32 second = new Signed32();
		public final Unsigned8 flag = new Unsigned8();
		public final Unsigned8 localCheckSum = new Unsigned8();
	}

	public static class ACK extends Body {
		public final Signed32 second = new Signed32();
	}

	public static class DATA_REQUEST extends Body {
		public final Signed32 second = new Signed32();
		public final Signed32 length = new Signed32();
	}

	/** Parameter 0. Latitude and longitude in 1/3600000 degree, altitude in 1/100000 km. */
	public static class STATION_INFO extends Body {
		public final Signed16 stanum = new Signed16();
		public final UTF8String name = new UTF8String(20);
		public final UTF8String abb = new UTF8String(8);
		public final Signed16 seinum = new Signed16();
		public final Signed16 chnum = new Signed16();
		public final Signed32 lat = new Signed32();
		public final Signed32 lon = new Signed32();
		public final Signed32 alt = new Signed32();
		public final Signed32 useDate = new Signed32();
		public final UTF8String netmark = new UTF8String(4);
		public final UTF8String version = new UTF8String(16);
	}

	/** Parameter 3. */
	public static class HI_FILTER extends Body {
		public final Signed16 lowcut = new Signed16();
	}

	/** Parameter 5. */
	public static class SAMPLE_RATE extends Body {
		public final Unsigned8 phase = new Unsigned8();
		public final Unsigned8 samrate = new Unsigned8();
	}

	/** Parameter 7. */
	public static class INPUT_CONTROL extends Body {
		public final Signed16 range = new Signed16();
	}

	/** Parameter 32. */
	public static class PULSE_PARAM extends Body {
		public final Signed16 timeSwitch = new Signed16();
		public final Signed16 calMode = new Signed16();
		public final Signed16 timeOne = new Signed16();
		public final Signed16 timeTwo = new Signed16();
		public final Signed16 timeThree = new Signed16();
		public final Signed16 timeFour = new Signed16();
		public final Signed32 calTime = new Signed32();
		public final Signed16 amplitude = new Signed16();
		public final Signed16 width = new Signed16();
	}

	public static class SINE_FREQ extends Body {
		public final Signed16 periods = new Signed16();
		public final Signed16 freq = new Signed16();
		public final Signed16 factor = new Signed16();
	}

	/** Parameter 33: pointNum frequencies follow the fields. */
	public static class SINE_PARAM extends Body {
		public final Signed16 timeSwitch = new Signed16();
		public final Signed16 calMode = new Signed16();
		public final Signed16 timeOne = new Signed16();
		public final Signed16 timeTwo = new Signed16();
		public final Signed16 timeThree = new Signed16();
		public final Signed16 timeFour = new Signed16();
		public final Signed32 calTime = new Signed32();
		public final Signed16 pointNum = new Signed16();
		/**
		 * Written after the fixed fields; pointNum is not derived from this array, so a caller
		 * building a CONFIG body sets both.
		 */
		public SINE_FREQ[] freqs = new SINE_FREQ[0];

		void writeTail(OutputStream out) throws IOException {
			for (int i = 0; i < freqs.length; i++)
				freqs[i].write(out);
		}

		void readTail(byte[] b, int off) throws IOException {
			// Each SINE_FREQ takes 6 bytes; the count is pointNum cut to what the remaining bytes
			// hold and never negative, e.g. pointNum 5 with 20 bytes left gives 3.
			int n = Math.max(0, Math.min(pointNum.get(), (b.length - off) / 6));
			freqs = new SINE_FREQ[n];
			for (int i = 0; i < n; i++) {
				freqs[i] = new SINE_FREQ();
				freqs[i].fromBytes(java.util.Arrays.copyOfRange(b, off + 6 * i, off + 6 * i + 6));
			}
		}

		public String toString() {
			StringBuffer buf = new StringBuffer(super.toString());
			for (int i = 0; i < freqs.length; i++)
				buf.append(freqs[i]);
			return buf.toString();
		}
	}

	/** Parameter 34. */
	public static class RANDOM_PARAM extends Body {
		public final Signed16 timeSwitch = new Signed16();
		public final Signed16 calMode = new Signed16();
		public final Signed16 timeOne = new Signed16();
		public final Signed16 timeTwo = new Signed16();
		public final Signed16 timeThree = new Signed16();
		public final Signed16 timeFour = new Signed16();
		public final Signed32 calTime = new Signed32();
		public final Signed16 amplitude = new Signed16();
		public final Signed16 width = new Signed16();
		public final Signed16 signalFlag = new Signed16();
		public final Signed16 iteration = new Signed16();
	}

	/** Parameters 36, 37, 38: start pulse, sine or random calibration; -1 starts now. */
	public static class START_CALI extends Body {
		public final Signed32 starttime = new Signed32();
	}

	/** Parameter 145. */
	public static class TRIGGER_CLOCK extends Body {
		public final Signed16 repeat = new Signed16();
		public final Signed32 triggerTime = new Signed32();
		public final Signed16 timeInterval = new Signed16();
		public final Signed32 eventLen = new Signed32();
	}

	/** Parameter 146. */
	public static class TRIGGER_EXTERNAL extends Body {
		public final Signed16 allow = new Signed16();
		public final Signed16 eventLen = new Signed16();
	}

	/** Parameter 3828. */
	public static class RESET extends Body {
	}

	/** Parameter 3829. */
	public static class RESET_FACTORY extends Body {
	}

	public static class Frame {
		public Header header = new Header();
		public Body body;
		public Tailer tailer = new Tailer();

		/**
		 * The checksum word this frame's header and body call for.
		 */
		public int calculateCheckSum() throws IOException {
			// Serialising the body also fixes header.length, so the checksum covers the length
			// writeFrame then sends; an ACK with its 4-byte body gets length 6.
			byte[] b = body.toBytes();
			header.length.set(b.length + 2);
			// no is signed, so it is masked to its 16-bit word: -1 adds 0xffff.
			int sum = header.no.get() & 0xffff;
			sum += header.type.get() + header.param.get() + header.length.get();
			for (int i = 0; i < b.length; i += 2)
				sum += (b[i] & 0xff) | (i + 1 < b.length ? (b[i + 1] & 0xff) << 8 : 0);
			// Negated so that all words plus the checksum add to zero modulo 0x10000: no 1, type
			// 0x1055, param 0, length 6 and a zero body sum to 0x105C, giving 0xEFA4.
			return -sum & 0xffff;
		}

		public String toString() {
			return header + " " + body + " " + tailer;
		}
	}

	/** The body type of a frame type and parameter number. */
	protected Body newBody(int type, int param) {
		// Data, acknowledge, data-request and calibrate frames have fixed bodies whatever the
		// parameter; every other type, such as INQUIRE, CONFIG and their answers, is decoded by
		// parameter number, with RAW for unknown ones.
		if (type == TYPE_STEIM2)
			return new EDAS_STEIM2();
		if (type == TYPE_55AA)
			return new EDAS_55AA();
		if (type == TYPE_ACK)
			return new ACK();
		if (type == TYPE_DATA_REQUEST)
			return new DATA_REQUEST();
		if (type == TYPE_CALIBRATE || type == TYPE_CALIBRATE + 0x1000)
			return new RAW();
		switch (param) {
			case 0:
				return new STATION_INFO();
			case 3:
				return new HI_FILTER();
			case 5:
				return new SAMPLE_RATE();
			case 7:
				return new INPUT_CONTROL();
			case 32:
				return new PULSE_PARAM();
			case 33:
				return new SINE_PARAM();
			case 34:
				return new RANDOM_PARAM();
			case 36:
			case 37:
			case 38:
				return new START_CALI();
			case 145:
				return new TRIGGER_CLOCK();
			case 146:
				return new TRIGGER_EXTERNAL();
			case 3828:
				return new RESET();
			case 3829:
				return new RESET_FACTORY();
			default:
				return new RAW();
		}
	}

	public void setIO(InputStream in, OutputStream out) {
		this.in = new DataInputStream(in);
		this.out = out;
	}

	/**
	 * Reads the next frame, skipping bytes up to a sync.
	 */
	public Frame readFrame() throws IOException, Edas24IPIOException {
		byte[] h = new byte[12];
		int sync = 0;
		// Each new byte enters at the top, so after four reads the first byte sits lowest; bytes
		// before a sync are dropped, and end of stream throws EOFException.
		while (sync != SYNC)
			sync = (sync >>> 8) | (in.readUnsignedByte() << 24);
		// The sync is already consumed, so only the other eight header bytes are read into h from
		// offset 4, and the sync field is filled in afterwards.
		in.readFully(h, 4, 8);
		Frame frame = new Frame();
		frame.header.read(new ByteArrayInputStream(h));
		frame.header.sync.set(SYNC);
		int len = frame.header.length.get();
		// Below 2 there is no room for the checksum and len - 2 would be a negative body size.
		if (len < 2)
			throw new Edas24IPIOException("bad frame length " + len);
		byte[] b = new byte[len - 2];
		in.readFully(b);
		frame.body = newBody(frame.header.type.get(), frame.header.param.get());
		frame.body.fromBytes(b);
		// The checksum is stored as sent, low byte first.
		frame.tailer.checksum.set(in.readUnsignedByte() | (in.readUnsignedByte() << 8));
		if (logger.isDebugEnabled())
			logger.debug("read " + frame);
		return frame;
	}

	public synchronized void writeFrame(Frame frame) throws IOException {
		// The checksum must be computed before the header is written, since calculateCheckSum also
		// sets header.length.
		frame.header.sync.set(SYNC);
		frame.tailer.checksum.set(frame.calculateCheckSum());
		// Building the whole frame first and writing it once under the lock keeps frames from
		// concurrent writers from interleaving.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		frame.header.write(bos);
		bos.write(frame.body.toBytes());
		frame.tailer.write(bos);
		out.write(bos.toByteArray());
		out.flush();
	}

	/**
	 * length and checksum are left for writeFrame to fill in.
	 */
	public static Frame buildFrame(int no, int type, int param, Body body) {
		Frame frame = new Frame();
		// no is cast to a short, so only its low 16 bits survive.
		frame.header.no.set((short) no);
		frame.header.type.set(type);
		frame.header.param.set(param);
		frame.body = body;
		return frame;
	}

	/** Asks for length seconds of data from second on. */
	public static Frame buildDataRequestFrame(int no, int second, int length) {
		DATA_REQUEST req = new DATA_REQUEST();
		req.second.set(second);
		req.length.set(length);
		return buildFrame(no, TYPE_DATA_REQUEST, 0, req);
	}

	public static Frame buildAckFrame(int no, int second) {
		ACK ack = new ACK();
		ack.second.set(second);
		return buildFrame(no, TYPE_ACK, 0, ack);
	}

	/**
	 * Sends the request and returns its answer; data frames that arrive meanwhile are passed over.
	 */
	private Frame request(Frame frame) throws IOException, Edas24IPIOException {
		int type = frame.header.type.get();
		writeFrame(frame);
		// Frames that are neither the answer nor REFUSED, data frames among them, are dropped
		// without acknowledgement; the loop ends only on one of those two or when readFrame
		// throws.
		while (true) {
			Frame reply = readFrame();
			int t = reply.header.type.get();
			if (t == TYPE_REFUSED)
				throw new Edas24IPIOException("refused: type 0x" + Integer.toHexString(type) + " parameter "
					+ frame.header.param.get());
			// Answers carry the request's type plus 0x1000, e.g. INQUIRE 0x1030 is answered by
			// 0x2030, whose body newBody picks by parameter.
			if (t == type + 0x1000)
				return reply;
		}
	}

	/** Reads parameter cmd of sensor no. */
	public Frame inquire(int no, int cmd) throws IOException, Edas24IPIOException {
		// The empty RAW body makes the request just header and checksum.
		return request(buildFrame(no, TYPE_INQUIRE, cmd, new RAW()));
	}

	/** Writes parameter cmd of sensor no; the answer carries the value now in force. */
	public Frame config(int no, int cmd, Body body) throws IOException, Edas24IPIOException {
		return request(buildFrame(no, TYPE_CONFIG, cmd, body));
	}

	/** Runs calibration command cmd (e.g. 40 stops one) on sensor no. */
	public Frame calibrate(int no, int cmd) throws IOException, Edas24IPIOException {
		return request(buildFrame(no, TYPE_CALIBRATE, cmd, new RAW()));
	}
}
