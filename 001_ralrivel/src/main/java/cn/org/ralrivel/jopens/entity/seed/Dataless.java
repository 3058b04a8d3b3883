/*
 * Maps a SEED dataless to JPA entities and converts it to and from SEED control-header records.
 * writeSeedVolumeDataless walks volumeIndex and seedConfig in header order and hands each
 * blockette, formatted as fixed-width and '~'-ended fields, to RecordWriter, which numbers and
 * pads the records. readSeedVolumeDataless strips the record headers into one text, cuts it into
 * blockettes and parses each back with Fields, building new VolumeIndex and SeedConfig objects.
 * The two methods share every field layout, so a width changed in one must change in the other.
 */
package cn.org.ralrivel.jopens.entity.seed;

import cn.org.ralrivel.jopens.entity.LongIdEntity;
import cn.org.ralrivel.jopens.entity.SeedConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import javax.persistence.*;

/**
 * A SEED dataless: the volume index, the station configuration and the time spans.
 */
@Entity
public class Dataless extends LongIdEntity {

	@OneToOne(cascade = CascadeType.ALL)
	private VolumeIndex volumeIndex;

	@ManyToOne(cascade = CascadeType.ALL)
	private SeedConfig seedConfig;

	/**
	 * Joined by a dataless_id column and loaded in id order; neither the reader nor the writer
	 * here touches it.
	 */
	@OneToMany(cascade = CascadeType.ALL)
	@JoinColumn(name = "dataless_id")
	@OrderBy("id")
	private List<TimeSpan> timeSpan = new ArrayList<TimeSpan>();

	/**
	 * Written as the third time of blockette 010, with the current time used when this is null,
	 * and read back from there.
	 */
	private Timestamp saveTime;

	public VolumeIndex getVolumeIndex() {
		return volumeIndex;
	}

	public void setVolumeIndex(VolumeIndex volumeIndex) {
		this.volumeIndex = volumeIndex;
	}

	public SeedConfig getSeedConfig() {
		return seedConfig;
	}

	public void setSeedConfig(SeedConfig seedConfig) {
		this.seedConfig = seedConfig;
	}

	public List<TimeSpan> getTimeSpan() {
		return timeSpan;
	}

	public void setTimeSpan(List<TimeSpan> timeSpan) {
		this.timeSpan = timeSpan;
	}

	public Timestamp getSaveTime() {
		return saveTime;
	}

	public void setSaveTime(Timestamp saveTime) {
		this.saveTime = saveTime;
	}

	/**
	 * The station with these network and station codes, or null.
	 */
	public Station findStation(String net, String sta) {
		// First match wins; every station needs a 050 with its network and station codes set,
		// since equals is called on the stored codes.
		for (Station s : seedConfig.getStation()) {
			if (s.getBlockette050().getNetworkCode().equals(net) && s.getBlockette050().getStation().equals(sta)) {
				return s;
			}
		}
		return null;
	}

	/**
	 * Writes the dataless as SEED control headers: volume (010), abbreviations (033, 034) and one
	 * station record each (050, then 052, 053 and 058 per channel), in records of the volume's length.
	 * Returns the sequence number of the next record.
	 */
	public int writeSeedVolumeDataless(OutputStream out) throws IOException {
		Blockette010 b010 = volumeIndex.getBlockette010();
		// Blockette 010 stores the record length as a power-of-two exponent; 0 or less falls back
		// to 12, that is 4096-byte records (1 << 12).
		int exp = b010.getLogicalRecordLength() > 0 ? b010.getLogicalRecordLength() : 12;
		RecordWriter w = new RecordWriter(out, 1 << exp);
		// Each start flushes the record before it, so the volume, the abbreviations and every
		// station begin a new record; an add must always follow a start.
		w.start('V');
		// Writes version "02.4" and then the two-digit exponent; the reader takes that exponent
		// from characters 11 and 12 of the first record's blockette, for example "12".
		w.add("010", String.format("02.4%02d%s%s%s~~", exp, time(b010.getStartTime()), time(b010.getEndTime()),
				time(saveTime != null ? saveTime : new Date())));
		List<Blockette033> b033s = seedConfig.getAbbreviation().getBlockette033();
		w.start('A');
		for (int i = 0; i < b033s.size(); i++) {
			// Codes pass through code(), so an unset code (0) becomes its position plus one: the
			// third entry is written as 003.
			w.add("033", String.format("%03d%s~", code(b033s.get(i).getLookupCode(), i), b033s.get(i).getDescription()));
		}
		for (Blockette034 b : seedConfig.getAbbreviation().getBlockette034()) {
			w.add("034", String.format("%03d%s~%s~", b.getLookupCode(), b.getName(), b.getDescription()));
		}
		for (Station s : seedConfig.getStation()) {
			Blockette050 b = s.getBlockette050();
			w.start('S');
			// Writes station, latitude, longitude and elevation in fixed widths, the 4-digit
			// channel count plus "000", the site name ended by '~', then the fixed "001321010";
			// the reader skips those 7- and 9-character runs with fix().
			w.add("050", String.format("%-5s%+010.6f%+011.6f%+07.1f%04d000%s~001321010%s%s %-2s", b.getStation(), b.getLatitude(),
					b.getLongitude(), b.getElevation(), s.getChannel().size(), b.getSiteName() == null ? "" : b.getSiteName(),
					time(b.getStartDate()), time(b.getEndDate()), b.getNetworkCode()));
			for (Channel c : s.getChannel()) {
				Blockette052 b2 = c.getBlockette052();
				// A data record length of 0 or less is written as 4096; for a power of two
				// numberOfTrailingZeros gives its exponent, so 4096 gives 12.
				int len = b2.getDataRecordLength() > 0 ? b2.getDataRecordLength() : 4096;
				w.add("052", String.format("%-2s%-3s0000%03d~000000%+010.6f%+011.6f%+07.1f%05.1f%05.1f%+05.1f0000%02d%10.4E%10.4E0000~%s%s ",
						b2.getLocation(), b2.getChannel(), code(b2.getInstrument() == null ? 0 : b2.getInstrument().getLookupCode(),
								b033s.indexOf(b2.getInstrument())), b2.getLatitude(), b2.getLongitude(), b2.getElevation(),
						b2.getLocalDepth(), b2.getAzimuth(), b2.getDip(), Integer.numberOfTrailingZeros(len), b2.getSampleRate(), 0.0,
						time(b2.getStartDate()), time(b2.getEndDate())));
				// Responses go out in list order, and a stage with neither a 053 nor a 058 writes
				// nothing.
				for (Response r : c.getResponse()) {
					Blockette053 b3 = r.getBlockette053();
					if (b3 != null) {
						// Writes the type character, the two-digit stage and six zero unit
						// characters, then the factor and frequency, each 12 characters in %+12.5E
						// form such as +1.00000E+00.
						StringBuilder sb = new StringBuilder(String.format("%c%02d000000%+12.5E%+12.5E", b3.getTransferFunctionType(),
								r.getStage(), b3.getNormalizationFactor(), b3.getNormalizationFreq()));
						// Zeros first, then poles, each as a three-digit count followed by four
						// 12-character numbers per entry.
						for (List<ComplexError> l : Arrays.asList(b3.getZeros(), b3.getPoles())) {
							sb.append(String.format("%03d", l.size()));
							for (ComplexError e : l) {
								sb.append(String.format("%+12.5E%+12.5E%+12.5E%+12.5E", e.getRealPart(), e.getImPart(), e.getRealError(),
										e.getImError()));
							}
						}
						w.add("053", sb.toString());
					}
					if (r.getBlockette058() != null) {
						// Writes the stage, sensitivity and frequency, then "00" for an empty
						// calibration history.
						w.add("058", String.format("%02d%+12.5E%+12.5E00", r.getStage(), r.getBlockette058().getSensitivity(),
								r.getBlockette058().getFreq()));
					}
				}
			}
		}
		// Flushes the last, partly filled record and returns the number the next record would get:
		// records numbered 1 to 4 return 5.
		return w.flush();
	}

	/**
	 * Reads SEED control headers (as writeSeedVolumeDataless writes them) into this dataless, up to
	 * the first data record, which is pushed back. False when the stream holds no volume header.
	 */
	public boolean readSeedVolumeDataless(PushbackInputStream in) throws IOException {
		// Record bodies without their 8-character headers, joined so that a blockette split across
		// records reads as one string.
		StringBuilder body = new StringBuilder();
		// Used when the first blockette is not a 010.
		int recLen = 4096;
		byte[] head = new byte[8];
		while (readFully(in, head)) {
			// Character 7 of a record header is its type; any type other than V, A, S or T ends
			// the control headers and that header is unread, so the stream needs at least 8 bytes
			// of pushback room.
			if ("VAST".indexOf(head[6]) < 0) {
				in.unread(head);
				break;
			}
			// The first 13 bytes cover a 010's type, length, version and record-length exponent.
			byte[] first = new byte[13];
			// A short read ends the loop, and the records gathered so far are still parsed.
			if (!readFully(in, first)) {
				break;
			}
			String r = new String(first, "ISO-8859-1");
			// Blockette 010 of the first record gives the record length.
			if (body.length() == 0 && r.startsWith("010")) {
				// The exponent "12" gives 4096-byte records; this record and every later one is
				// read at that length.
				recLen = 1 << Integer.parseInt(r.substring(11, 13));
			}
			// 21 is the 8 header bytes plus the 13 already read.
			byte[] rest = new byte[recLen - 21];
			if (!readFully(in, rest)) {
				break;
			}
			body.append(r).append(new String(rest, "ISO-8859-1"));
		}
		// Replaces any volume index and configuration already held, even when the method then
		// returns false.
		setVolumeIndex(new VolumeIndex());
		setSeedConfig(new SeedConfig());
		seedConfig.setAbbreviation(new Abbreviation());
		// The last station and channel seen: a 052 attaches to sta and a 053 or 058 to chn, so
		// blockettes must arrive in the order the writer emits them.
		Station sta = null;
		Channel chn = null;
		// Length of one record's part of body.
		int seg = recLen - 8;
		// At least a type and a 4-digit length must remain.
		for (int p = 0; p + 7 <= body.length();) {
			// The type is read only up to the end of the current record's part; blanks there are
			// padding, so the cursor jumps to the next part, for example from p 4000 to 4088 when
			// seg is 4088.
			String type = body.substring(p, Math.min(p + 3, (p / seg + 1) * seg));
			if (type.trim().isEmpty()) {
				p = (p / seg + 1) * seg;
				continue;
			}
			// A type cut by a record boundary is re-read across it.
			type = body.substring(p, p + 3);
			// The length counts the 7 header characters: fields "005M~~" give 0013.
			int len = Integer.parseInt(body.substring(p + 3, p + 7));
			Fields f = new Fields(body.substring(p + 7, p + len));
			p += len;
			if (type.equals("010")) {
				Blockette010 b = new Blockette010();
				// Skips version "02.4"; the exponent read next is stored as it is, not converted
				// to bytes.
				f.fix(4);
				b.setLogicalRecordLength(f.num(2));
				b.setStartTime(f.time());
				b.setEndTime(f.time());
				saveTime = f.time();
				volumeIndex.setBlockette010(b);
			} else if (type.equals("033")) {
				Blockette033 b = new Blockette033();
				b.setLookupCode(f.num(3));
				b.setDescription(f.var());
				seedConfig.getAbbreviation().getBlockette033().add(b);
			} else if (type.equals("034")) {
				Blockette034 b = new Blockette034();
				b.setLookupCode(f.num(3));
				b.setName(f.var());
				b.setDescription(f.var());
				seedConfig.getAbbreviation().getBlockette034().add(b);
			} else if (type.equals("050")) {
				Blockette050 b = new Blockette050();
				b.setStation(f.fix(5).trim());
				b.setLatitude(f.dbl(10));
				b.setLongitude(f.dbl(11));
				b.setElevation(f.dbl(7));
				// Skips the channel count and "000"; channels are counted from the 052s that
				// follow instead.
				f.fix(7);
				b.setSiteName(f.var());
				f.fix(9);
				b.setStartDate(f.time());
				b.setEndDate(f.time());
				f.fix(1);
				b.setNetworkCode(f.fix(2).trim());
				sta = new Station();
				sta.setBlockette050(b);
				seedConfig.getStation().add(sta);
			} else if (type.equals("052")) {
				Blockette052 b = new Blockette052();
				// A blank location "  " becomes "", which callers of findChannel must then pass.
				b.setLocation(f.fix(2).trim());
				b.setChannel(f.fix(3).trim());
				f.fix(4);
				int inst = f.num(3);
				// The last 033 with a matching code wins; no match leaves the instrument null.
				for (Blockette033 a : seedConfig.getAbbreviation().getBlockette033()) {
					if (a.getLookupCode() == inst) {
						b.setInstrument(a);
					}
				}
				// Skips the comment and the six unit characters.
				f.var();
				f.fix(6);
				b.setLatitude(f.dbl(10));
				b.setLongitude(f.dbl(11));
				b.setElevation(f.dbl(7));
				b.setLocalDepth(f.dbl(5));
				b.setAzimuth(f.dbl(5));
				b.setDip(f.dbl(5));
				f.fix(4);
				// Stored in bytes, so exponent 12 becomes 4096, which the writer turns back into
				// 12.
				b.setDataRecordLength(1 << f.num(2));
				b.setSampleRate(f.dbl(10));
				// Skips the 10-character clock drift and the four zeros that follow; the next
				// var() reads the empty channel flags.
				f.fix(14);
				f.var();
				b.setStartDate(f.time());
				b.setEndDate(f.time());
				chn = new Channel();
				chn.setStation(sta);
				chn.setBlockette052(b);
				sta.getChannel().add(chn);
			} else if (type.equals("053")) {
				Blockette053 b = new Blockette053();
				b.setTransferFunctionType(f.fix(1).charAt(0));
				// The stage comes before the other fields; a 053 and a 058 of one stage share the
				// Response that response() finds or adds.
				Response r = response(chn, f.num(2));
				f.fix(6);
				b.setNormalizationFactor(f.dbl(12));
				b.setNormalizationFreq(f.dbl(12));
				List<List<ComplexError>> zp = new ArrayList<List<ComplexError>>();
				for (int k = 0; k < 2; k++) {
					List<ComplexError> l = new ArrayList<ComplexError>();
					// A three-digit count, then four 12-character numbers per zero or pole: real
					// part, imaginary part and their errors.
					for (int n = f.num(3); n > 0; n--) {
						l.add(new ComplexError(f.dbl(12), f.dbl(12), f.dbl(12), f.dbl(12)));
					}
					zp.add(l);
				}
				b.setZeros(zp.get(0));
				b.setPoles(zp.get(1));
				r.setBlockette053(b);
			} else if (type.equals("058")) {
				Blockette058 b = new Blockette058();
				Response r = response(chn, f.num(2));
				b.setSensitivity(f.dbl(12));
				b.setFreq(f.dbl(12));
				r.setBlockette058(b);
			}
		}
		// True only if a 010 blockette was parsed.
		return volumeIndex.getBlockette010() != null;
	}

	/**
	 * The response of this stage of the channel, added when it is new.
	 */
	private static Response response(Channel c, int stage) {
		// A new stage is appended, so stages in memory stay in the order their blockettes arrive.
		Response r = c.findResponse(stage);
		if (r == null) {
			r = new Response();
			r.setStage(stage);
			c.getResponse().add(r);
		}
		return r;
	}

	/**
	 * Fills b by repeated reads, stopping when a read returns 0 or less; it returns true only when
	 * every byte arrived, and a partly read buffer is consumed but reported as false.
	 */
	private static boolean readFully(InputStream in, byte[] b) throws IOException {
		int n = 0;
		for (int k; n < b.length && (k = in.read(b, n, b.length - n)) > 0;) {
			n += k;
		}
		return n == b.length;
	}

	/**
	 * A lookup code, or pos + 1 where the code is unset.
	 */
	private static int code(int lookupCode, int pos) {
		return lookupCode > 0 ? lookupCode : pos + 1;
	}

	/**
	 * A SEED time field "YYYY,DDD,HH:MM:SS.FFFF~"; "~" for null.
	 */
	private static String time(Date t) {
		// Null is written as an empty variable field, which Fields.time reads back as null.
		if (t == null) {
			return "~";
		}
		// Year, day of year and clock are taken in UTC, as Fields.time parses them.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTime(t);
		// The four fraction digits are ten-thousandths of a second: 123 ms is written as 1230, and
		// Fields.time divides by 10 to get 123 back.
		return String.format("%04d,%03d,%02d:%02d:%02d.%04d~", c.get(Calendar.YEAR), c.get(Calendar.DAY_OF_YEAR),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND) * 10);
	}

	/**
	 * The fields of one blockette, read in order.
	 */
	private static class Fields {
		private final String s;
		/**
		 * Cursor into s; each call moves past what it returns, so fields must be read in their
		 * written order.
		 */
		private int p;

		Fields(String s) {
			this.s = s;
		}

		String fix(int n) {
			// Returns the next n characters; substring throws when fewer remain.
			return s.substring(p, p += n);
		}

		int num(int n) {
			return Integer.parseInt(fix(n).trim());
		}

		double dbl(int n) {
			return Double.parseDouble(fix(n).trim());
		}

		String var() {
			// Reads up to the next '~' and steps past it; an empty field gives "".
			int e = s.indexOf('~', p);
			String v = s.substring(p, e);
			p = e + 1;
			return v;
		}

		Timestamp time() {
			String v = var();
			if (v.isEmpty()) {
				return null;
			}
			// Splits "YYYY,DDD,HH:MM:SS.FFFF" into up to six numbers; later parts that are missing
			// count as zero.
			String[] f = v.split("[,:.]");
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			// clear() drops the fields of the current time, so parts left unset are zero.
			c.clear();
			c.set(Calendar.YEAR, Integer.parseInt(f[0]));
			c.set(Calendar.DAY_OF_YEAR, Integer.parseInt(f[1]));
			c.set(Calendar.HOUR_OF_DAY, f.length > 2 ? Integer.parseInt(f[2]) : 0);
			c.set(Calendar.MINUTE, f.length > 3 ? Integer.parseInt(f[3]) : 0);
			c.set(Calendar.SECOND, f.length > 4 ? Integer.parseInt(f[4]) : 0);
			// The fraction is in ten-thousandths of a second, so dividing by 10 gives
			// milliseconds.
			return new Timestamp(c.getTimeInMillis() + (f.length > 5 ? Integer.parseInt(f[5]) / 10 : 0));
		}
	}

	/**
	 * Puts blockettes into numbered records of one length; a blockette that does not fit goes on in
	 * a continuation record.
	 */
	private static class RecordWriter {
		private final OutputStream out;
		private final int len;
		private final StringBuilder rec = new StringBuilder();
		/**
		 * The next sequence number; it starts at 1 and counts continuation records too.
		 */
		private int seq = 1;
		/**
		 * Type of the current record, repeated on its continuation records.
		 */
		private char type;

		RecordWriter(OutputStream out, int len) {
			this.out = out;
			this.len = len;
		}

		void start(char t) throws IOException {
			if (rec.length() > 0) {
				flush();
			}
			type = t;
			// Header: six-digit sequence number, type, and a blank marking a new record.
			rec.append(String.format("%06d%c ", seq++, type));
		}

		void add(String type, String fields) throws IOException {
			// The length includes the 3-character type and the 4-digit length, so 20 field
			// characters give 0027.
			String b = String.format("%s%04d%s", type, fields.length() + 7, fields);
			// Example: with len 4096, a record holding 4000 characters and a 150-character
			// blockette, 96 characters end this record, and a continuation header (sequence, type,
			// '*') is followed by the other 54.
			while (rec.length() + b.length() > len) {
				int n = len - rec.length();
				rec.append(b, 0, n);
				b = b.substring(n);
				flush();
				rec.append(String.format("%06d%c*", seq++, this.type));
			}
			rec.append(b);
		}

		int flush() throws IOException {
			// Pads with blanks, which the reader skips as padding.
			while (rec.length() < len) {
				rec.append(' ');
			}
			out.write(rec.toString().getBytes("ISO-8859-1"));
			rec.setLength(0);
			// seq was already advanced by this record's header, so this is the next record's
			// number.
			return seq;
		}
	}
}
