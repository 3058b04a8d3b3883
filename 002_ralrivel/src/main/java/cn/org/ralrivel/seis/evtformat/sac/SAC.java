/*
 * Reads and writes binary SAC files and converts EvtData channels into them. readBinarySAC fills
 * the private header arrays fh, ih and kh, then copies chosen words into the public fields.
 * writeBinarySAC does the reverse: it copies the public fields back into the same arrays and then
 * serializes them, so header words with no public field pass through unchanged. The byte order
 * found on reading is kept in order and reused on writing. evtData2SAC builds one object per
 * channel and writes each with writeBinarySAC.
 */
package cn.org.ralrivel.seis.evtformat.sac;

import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.evtformat.Location;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * SAC二进制文件：632字节头段(70个浮点、40个整型、192字节字符)及NPTS个浮点数据。
 * 读入时按NVHDR(=6)判断字节序，写出时用读入时的字节序(新建为大端)。
 */
public class SAC {

	/**
	 * These are the undefined markers. Every public header field starts at one of them, and getK
	 * turns a stored KUNDEF back into an empty string.
	 */
	public static final float FUNDEF = -12345.0f;
	public static final int IUNDEF = -12345;
	public static final String KUNDEF = "-12345";

	public float DELTA = FUNDEF, SCALE = FUNDEF, B = FUNDEF, E = FUNDEF, O = FUNDEF, A = FUNDEF;
	public float STLA = FUNDEF, STLO = FUNDEF, STEL = FUNDEF, CMPAZ = FUNDEF, CMPINC = FUNDEF;
	public float USER0 = FUNDEF, USER1 = FUNDEF, USER2 = FUNDEF, USER3 = FUNDEF, USER4 = FUNDEF;
	public float USER5 = FUNDEF, USER6 = FUNDEF, USER7 = FUNDEF, USER8 = FUNDEF, USER9 = FUNDEF;
	public int NZYEAR = IUNDEF, NZJDAY = IUNDEF, NZHOUR = IUNDEF, NZMIN = IUNDEF, NZSEC = IUNDEF, NZMSEC = IUNDEF;
	/**
	 * writeBinarySAC reads data1[0..NPTS), so data1 must hold at least NPTS values when written or
	 * the sample loop throws.
	 */
	public int NPTS;
	public String KSTNM = KUNDEF, KHOLE = KUNDEF, KCMPNM = KUNDEF, KNETWK = KUNDEF;
	public float[] data1 = new float[0];

	/** 头段中其余的字，原样读写 */
	private float[] fh = new float[70];
	/**
	 * ih is written from byte 280, right after the 70 floats; kh is written from byte 440, after
	 * the 40 ints.
	 */
	private int[] ih = new int[40];
	private byte[] kh = new byte[192];
	/**
	 * The order stays big-endian for a new object, and readBinarySAC replaces it with the order
	 * found in the file.
	 */
	private ByteOrder order = ByteOrder.BIG_ENDIAN;

	public SAC() {
		java.util.Arrays.fill(fh, FUNDEF);
		java.util.Arrays.fill(ih, IUNDEF);
		// Fills each of the 24 eight-byte slots of kh with KUNDEF padded with spaces.
		for (int i = 0; i < 192; i += 8) {
			putK(i, 8, KUNDEF);
		}
		// Bytes 8 to 23 form one 16-byte string field, so they are rewritten as a single padded
		// KUNDEF instead of two 8-byte ones.
		putK(8, 16, KUNDEF);
		ih[6] = 6; // NVHDR
		ih[15] = 1; // IFTYPE = ITIME
		ih[35] = 1; // LEVEN
	}

	public void readBinarySAC(File file) throws IOException {
		// The whole file is read into memory, and the header and samples are then read by absolute
		// offsets.
		ByteBuffer bb = ByteBuffer.wrap(Files.readAllBytes(file.toPath()));
		if (bb.capacity() < 632) {
			throw new IOException(file + " is not a SAC file");
		}
		// NVHDR is int word 6, which is header word 76 (70 floats plus 6). The code tries
		// big-endian first and falls back to little-endian.
		order = bb.order(ByteOrder.BIG_ENDIAN).getInt(76 * 4) == 6 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
		bb.order(order);
		// Checks the word again in the chosen order. If neither order gives 6, the file is
		// rejected.
		if (bb.getInt(76 * 4) != 6) {
			throw new IOException(file + " is not a SAC file");
		}
		for (int i = 0; i < 70; i++) {
			fh[i] = bb.getFloat(i * 4);
		}
		for (int i = 0; i < 40; i++) {
			ih[i] = bb.getInt(280 + i * 4);
		}
		// A relative get from position 440 (280 + 40 * 4) copies the 192 character bytes.
		bb.position(440);
		bb.get(kh);
		DELTA = fh[0]; SCALE = fh[3]; B = fh[5]; E = fh[6]; O = fh[7]; A = fh[8];
		STLA = fh[31]; STLO = fh[32]; STEL = fh[33]; CMPAZ = fh[57]; CMPINC = fh[58];
		USER0 = fh[40]; USER1 = fh[41]; USER2 = fh[42]; USER3 = fh[43]; USER4 = fh[44];
		USER5 = fh[45]; USER6 = fh[46]; USER7 = fh[47]; USER8 = fh[48]; USER9 = fh[49];
		NZYEAR = ih[0]; NZJDAY = ih[1]; NZHOUR = ih[2]; NZMIN = ih[3]; NZSEC = ih[4]; NZMSEC = ih[5];
		NPTS = ih[9];
		KSTNM = getK(0, 8); KHOLE = getK(24, 8); KCMPNM = getK(160, 8); KNETWK = getK(168, 8);
		// The 4L keeps the size check in long arithmetic so a huge NPTS cannot overflow. For
		// example, 1000 samples need 632 + 4000 = 4632 bytes.
		if (NPTS < 0 || 632 + 4L * NPTS > bb.capacity()) {
			throw new IOException(file + ": NPTS " + NPTS + " beyond the end of file");
		}
		data1 = new float[NPTS];
		for (int i = 0; i < NPTS; i++) {
			data1[i] = bb.getFloat(632 + i * 4);
		}
	}

	public static void writeBinarySAC(File file, SAC sac) throws IOException {
		// Modifies the header arrays of the given object in place before writing, so the object
		// afterwards holds the header just written.
		float[] f = sac.fh;
		int[] n = sac.ih;
		f[0] = sac.DELTA; f[3] = sac.SCALE; f[5] = sac.B; f[6] = sac.E; f[7] = sac.O; f[8] = sac.A;
		f[31] = sac.STLA; f[32] = sac.STLO; f[33] = sac.STEL; f[57] = sac.CMPAZ; f[58] = sac.CMPINC;
		f[40] = sac.USER0; f[41] = sac.USER1; f[42] = sac.USER2; f[43] = sac.USER3; f[44] = sac.USER4;
		f[45] = sac.USER5; f[46] = sac.USER6; f[47] = sac.USER7; f[48] = sac.USER8; f[49] = sac.USER9;
		n[0] = sac.NZYEAR; n[1] = sac.NZJDAY; n[2] = sac.NZHOUR; n[3] = sac.NZMIN; n[4] = sac.NZSEC; n[5] = sac.NZMSEC;
		n[9] = sac.NPTS;
		// putK stores a null or empty string as KUNDEF.
		sac.putK(0, 8, sac.KSTNM); sac.putK(24, 8, sac.KHOLE); sac.putK(160, 8, sac.KCMPNM); sac.putK(168, 8, sac.KNETWK);
		// Relative puts follow the layout: floats in bytes 0-279, ints in 280-439, characters in
		// 440-631, samples from 632.
		ByteBuffer bb = ByteBuffer.allocate(632 + 4 * sac.NPTS).order(sac.order);
		for (int i = 0; i < 70; i++) {
			bb.putFloat(f[i]);
		}
		for (int i = 0; i < 40; i++) {
			bb.putInt(n[i]);
		}
		bb.put(sac.kh);
		for (int i = 0; i < sac.NPTS; i++) {
			bb.putFloat(sac.data1[i]);
		}
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		// Truncating first means an older, longer file leaves no stale bytes after the new data.
		raf.setLength(0);
		raf.write(bb.array());
		raf.close();
	}

	/**
	 * 参考时刻(NZYEAR...NZMSEC)加B秒，即第一个采样的时刻
	 */
	public Date getBeginTime() {
		// Builds the time in UTC. clear() zeroes every field, and day-of-year carries the date. B
		// is rounded to milliseconds, so B = -1.5 gives a time 1500 ms before the reference time.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(Calendar.YEAR, NZYEAR);
		c.set(Calendar.DAY_OF_YEAR, NZJDAY);
		c.set(Calendar.HOUR_OF_DAY, NZHOUR);
		c.set(Calendar.MINUTE, NZMIN);
		c.set(Calendar.SECOND, NZSEC);
		c.set(Calendar.MILLISECOND, NZMSEC);
		return new Date(c.getTimeInMillis() + Math.round(B * 1000.0));
	}

	/**
	 * 以t为参考时刻，B为0
	 */
	public void setBeginTime(Date t) {
		// The reference fields are taken in UTC. E is derived from NPTS and DELTA, so set both
		// before calling; for example, 1000 samples at 0.01 s give E = 9.99.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTime(t);
		NZYEAR = c.get(Calendar.YEAR);
		NZJDAY = c.get(Calendar.DAY_OF_YEAR);
		NZHOUR = c.get(Calendar.HOUR_OF_DAY);
		NZMIN = c.get(Calendar.MINUTE);
		NZSEC = c.get(Calendar.SECOND);
		NZMSEC = c.get(Calendar.MILLISECOND);
		B = 0;
		E = (NPTS - 1) * DELTA;
	}

	/**
	 * 每个通道写一个SAC文件 NET.STA.LOC.CHA.SAC；overwrite为false时保留已有文件
	 */
	public static void evtData2SAC(EvtData evt, File dir, boolean overwrite) throws IOException {
		for (int i = 0; i < evt.getTCN(); i++) {
			// The file name comes from the channel locator with '/' replaced by '.'.
			File f = new File(dir, evt.getChannelLocator(i).toString().replace('/', '.') + ".SAC");
			if (f.exists() && !overwrite) {
				continue;
			}
			SAC sac = new SAC();
			double[] d = evt.getSampData(i);
			sac.NPTS = d.length;
			sac.data1 = new float[d.length];
			for (int j = 0; j < d.length; j++) {
				sac.data1[j] = (float) d[j];
			}
			// For example, a rate of 100 Hz gives DELTA 0.01.
			sac.DELTA = (float) (1.0 / evt.getSampleRate(i));
			sac.SCALE = (float) evt.getCalibFactor(i);
			// Must come after NPTS and DELTA are set, because setBeginTime computes E from them.
			sac.setBeginTime(evt.getArrivalTime(i));
			Location loc = evt.getStationLocation(i);
			if (loc != null) {
				sac.STLA = (float) loc.getLatitude();
				sac.STLO = (float) loc.getLongtitude();
				// STEL is in metres while the Location altitude is in kilometres, as the division
				// by 1000 in SacEvent shows.
				sac.STEL = (float) (loc.getAltitude() * 1000.0);
			}
			sac.CMPAZ = (float) evt.getHAng(i);
			sac.CMPINC = (float) evt.getVAng(i);
			sac.KNETWK = evt.getNetworkCode(i);
			sac.KSTNM = evt.getStationCode(i);
			sac.KHOLE = evt.getAuxId(i);
			sac.KCMPNM = evt.getChannelCode(i);
			writeBinarySAC(f, sac);
		}
	}

	private String getK(int off, int len) {
		// Bytes are decoded with the platform charset and the space padding is trimmed. KUNDEF
		// maps to "".
		String s = new String(kh, off, len).trim();
		return s.equals(KUNDEF) ? "" : s;
	}

	private void putK(int off, int len, String s) {
		// Pads with spaces or truncates to exactly len bytes; for example, "ABC" in an 8-byte slot
		// becomes ABC followed by five spaces.
		byte[] b = (s == null || s.isEmpty() ? KUNDEF : s).getBytes();
		for (int i = 0; i < len; i++) {
			kh[off + i] = i < b.length ? b[i] : (byte) ' ';
		}
	}
}
