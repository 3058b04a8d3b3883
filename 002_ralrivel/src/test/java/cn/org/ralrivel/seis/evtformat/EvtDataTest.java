/*
 * Checks that EvtData.readEvtData detects many waveform formats, each reported by its own
 * getEvtFormat code, and yields the same traces from each. Most inputs derive from one SAC event
 * made by EvtFiles.sacEvent: they are either converted with the project's writers or written byte
 * by byte here from the EvtFiles.trace samples starting at START. assertTraces then compares every
 * channel. The private helpers assemble binary records for SM-WIN32, REF TEK and EDAS-24GN out of
 * BCD digits, packed headers and bit strings. The last test runs the auto picker and the
 * theoretical phases.
 */
package cn.org.ralrivel.seis.evtformat;

import static cn.org.ralrivel.seis.evtformat.EvtFiles.CHA;
import static cn.org.ralrivel.seis.evtformat.EvtFiles.STA;
import static cn.org.ralrivel.seis.evtformat.EvtFiles.START;
import static cn.org.ralrivel.seis.evtformat.EvtFiles.assertTraces;
import static cn.org.ralrivel.seis.evtformat.EvtFiles.trace;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.evtformat.edas.GeoDevEvent;
import cn.org.ralrivel.seis.evtformat.edas.JZipEvent;
import com.nr.Complex;

import edu.iris.dmc.seedcodec.Steim1;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.DeflaterOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EvtDataTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Fails the test unless the file is detected as the expected format code, then returns the
	 * event for further checks.
	 */
	private EvtData read(File f, int format) {
		EvtData evt = EvtData.readEvtData(f.getPath());
		assertEquals(format, evt.getEvtFormat());
		return evt;
	}

	@Test
	public void readsSacEdasAndTheirZipAndOldForms() throws Exception {
		EvtData sac = read(EvtFiles.sacEvent(tmp.newFolder("sac")), 3);
		assertTraces(sac, "XX", "00", CHA, 2);

		File edas = tmp.newFile("a.evt");
		new GeoDevEvent(sac).writeEvtFile(edas.getPath());
		assertTraces(read(edas, 0), "XX", "00", CHA, 2);

		byte[] b = Files.readAllBytes(edas.toPath());
		// Overwriting the first 16 bytes with this other magic makes the same EDAS file read as
		// format 1.
		System.arraycopy("EVT-PC\0\0\0\0\0\0\0\0\0\0".getBytes(), 0, b, 0, 16);
		File old = tmp.newFile("old.evt");
		Files.write(old.toPath(), b);
		assertTraces(read(old, 1), "XX", "00", CHA, 2);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The 16-byte magic is written uncompressed, and the whole EDAS file is deflated after it.
		bos.write("SEISMIC EVENT\0\0\0".getBytes());
		DeflaterOutputStream dos = new DeflaterOutputStream(bos);
		dos.write(Files.readAllBytes(edas.toPath()));
		dos.close();
		File zevt = tmp.newFile("z.evt");
		Files.write(zevt.toPath(), bos.toByteArray());
		assertTraces(read(zevt, 9), "XX", "00", CHA, 2);

		JZipEvent jz = new JZipEvent();
		jz.setEvtData(sac);
		assertEquals(2, jz.getChanOrder(sac.getChannelLocator(2)));
		// A pole is set on the first trace so that its imaginary part, 4, can be checked after the
		// round trip through the zip form.
		sac.getTimeSeries(0).setPole(new Complex[] { new Complex(-4, 4) });
		File jzip = tmp.newFile("j.zip");
		assertTrue(jz.writeEvtFile(jzip.getPath()));
		EvtData j = read(jzip, 2);
		assertTraces(j, "XX", "00", CHA, 2);
		assertEquals(4, j.getTimeSeries(0).getPole()[0].im(), 0);
	}

	@Test
	public void readsRealTimeStreamAndMiniSeedDescriptions() throws Exception {
		EvtData sac = EvtData.readEvtData(EvtFiles.sacEvent(tmp.newFolder("sac")).getPath());
		File rt = tmp.newFolder("rt");
		// The wfdisc text starts with a format tag and then names one file per channel, each
		// holding one serialised time series.
		PrintWriter pw = new PrintWriter(new File(rt, "evt.wfdisc"));
		pw.println("FORMAT_RTStreamData");
		for (int i = 0; i < sac.getTCN(); i++) {
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(new File(rt, "c" + i)));
			oos.writeObject(sac.getTimeSeries(i));
			oos.close();
			pw.println("c" + i);
		}
		pw.close();
		assertTraces(read(new File(rt, "evt.wfdisc"), 5), "XX", "00", CHA, 2);

		File ms = tmp.newFolder("ms");
		MiniSeedExporter exp = new MiniSeedExporter();
		exp.setEvtData(sac);
		// MiniSeedExporter writes the traces into ms. The description then lists, for each
		// channel, the network, station, location and channel codes and a file name built from
		// them and START. It also names a network XML that gives each channel a response with one
		// zero and two poles.
		assertTrue(exp.writeEvtFile(ms.getPath()));
		pw = new PrintWriter(new File(ms, "evt.wfdisc"));
		pw.println("FORMAT_RTMiniSeedData");
		pw.println("net.xml");
		PrintWriter px = new PrintWriter(new File(ms, "net.xml"));
		px.println("<network clat='40' clon='116.5' calt='0.1'>");
		for (String sta : STA) {
			px.println("<station net='XX' sta='" + sta + "' staType='3C' coordsys='WGS-84' mtype='CMG-3' lat='40' lon='116' elev='0.05'>");
			for (String cha : CHA) {
				pw.println("XX " + sta + " 00 " + cha + " XX." + sta + ".00." + cha + ".D." + START);
				px.println("<channel locID='00' cha='" + cha + "' sampleRate='100' hang='0' vang='0'><tranFun sensitivity='1000'"
						+ " calper='1' sfactor='1' nzero='1' npole='2' iunits='um/s'><zero>0 0</zero><pole>-4 4 -4 -4</pole></tranFun></channel>");
			}
			px.println("</station>");
		}
		px.println("</network>");
		px.close();
		pw.close();
		EvtData rtms = read(new File(ms, "evt.wfdisc"), 6);
		assertTraces(rtms, "XX", "00", CHA, 2);
		// The two poles come from npole='2' in the network XML.
		assertEquals(2, rtms.getPoleNum(0));
		assertEquals(1, rtms.getOriginalType(0));
	}

	@Test
	public void readsWin32RefTekAndEdas24GN() throws Exception {
		File win = tmp.newFolder("win");
		DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(win, "evt.cnt")));
		// Twenty one-second blocks. In each block, every channel's data is a 2-byte prefix, its
		// channel id, a short with 4 in its top four bits and the sample count 100 below, the
		// first sample as an int, and 99 int differences.
		for (int sec = 0; sec < 20; sec++) {
			ByteArrayOutputStream blk = new ByteArrayOutputStream();
			DataOutputStream bo = new DataOutputStream(blk);
			for (int s = 0; s < 2; s++) {
				for (int c = 0; c < 3; c++) {
					int[] d = trace(s, c);
					bo.write(new byte[] { 1, 2 });
					bo.writeShort(0x3ec0 + 3 * s + c);
					bo.writeShort((4 << 12) | 100);
					bo.writeInt(d[sec * 100]);
					for (int i = sec * 100 + 1; i < sec * 100 + 100; i++) {
						bo.writeInt(d[i] - d[i - 1]);
					}
				}
			}
			Calendar t = Calendar.getInstance();
			t.setTimeInMillis(START + 1000L * sec);
			// Each block starts with an int 0, eight time bytes, the int 1000 and the byte length
			// of the channel data that follows.
			out.writeInt(0);
			for (int v : new int[] { 20, t.get(Calendar.YEAR) % 100, t.get(Calendar.MONTH) + 1, t.get(Calendar.DAY_OF_MONTH),
					t.get(Calendar.HOUR_OF_DAY), t.get(Calendar.MINUTE), t.get(Calendar.SECOND), 0 }) {
				// Every time field becomes two decimal digits in one byte, for example 59 becomes
				// 0x59.
				out.write(v / 10 << 4 | v % 10);
			}
			out.writeInt(1000);
			out.writeInt(blk.size());
			blk.writeTo(out);
		}
		out.close();
		PrintWriter ch = new PrintWriter(new File(win, "evt.ch"));
		for (int s = 0; s < 2; s++) {
			for (int c = 0; c < 3; c++) {
				// Each row starts with a channel id used in the blocks, printed in hex, followed
				// by XX joined to the station name and the component letter U, N or E.
				ch.printf("%04X 1 0 XX%s %s 6 24 200.0 m/s 20.0 0.7 0 1.0e-6 39.9 116.4 50%n", 0x3ec0 + 3 * s + c, STA[s], "UNE".charAt(c));
			}
		}
		ch.close();
		assertTraces(read(new File(win, "evt.cnt"), 11), "XX", "00", CHA, 2);

		File rec = tmp.newFolder("reftek");
		for (int s = 0; s < 2; s++) {
			// There is one unit folder per station, 9A00 and 9A01. Every packet is 1024 bytes: one
			// EH packet, then three channels of eight DT packets each fill the 25 * 1024 buffer
			// exactly.
			File dir = new File(rec, "2024100/9A0" + s + "/1");
			dir.mkdirs();
			ByteBuffer bb = ByteBuffer.allocate(1024 * 25);
			bb.put(refTekHeader("EH", s, 0));
			// Inside the EH packet, the station name goes at offset 24 + 35 and the rate text "
			// 100" at offset 24 + 64.
			bb.position(24 + 35);
			bb.put((" " + STA[s] + " ").getBytes());
			bb.position(24 + 64);
			bb.put(" 100".getBytes());
			bb.position(1024);
			for (int c = 0; c < 3; c++) {
				for (int p = 0; p < 2000; p += 250) {
					// A DT packet has a 16-byte header, an 8-byte block whose fourth byte is the
					// channel c, and 250 samples as plain ints: 16 + 8 + 250 * 4 = 1024.
					bb.put(refTekHeader("DT", s, p * 10)).put(new byte[] { 0, 1, 0, (byte) c, 0x02, 0x50, 0, 0x32 });
					for (int v : java.util.Arrays.copyOfRange(trace(s, c), p, p + 250)) {
						bb.putInt(v);
					}
				}
			}
			Files.write(new File(dir, "030405000_00001388").toPath(), bb.array());
		}
		// Expected with an empty network code and channels named HHZ, HHN and HHE.
		assertTraces(read(rec, 10), "", "00", new String[] { "HHZ", "HHN", "HHE" }, 2);
		File c0 = tmp.newFile("c0.ref");
		// A single-channel file whose DT packet carries Steim1-encoded data 64 bytes into the
		// packet. Its 8-byte block ends in 0xC0 instead of 0x32, and the 250 samples must come
		// back exactly.
		int[] d = Arrays.copyOf(trace(0, 0), 250);
		ByteBuffer pk = ByteBuffer.allocate(2048);
		pk.put(refTekHeader("EH", 0, 0));
		pk.position(24 + 64);
		pk.put(" 100".getBytes());
		pk.position(1024);
		pk.put(refTekHeader("DT", 0, 0)).put(new byte[] { 0, 1, 0, 0, 0x02, 0x50, 0, (byte) 0xC0 });
		pk.position(1024 + 64);
		pk.put(Steim1.encode(d, 15).getEncodedData());
		Files.write(c0.toPath(), pk.array());
		assertArrayEquals(Arrays.stream(d).asDoubleStream().toArray(), read(c0, 10).getSampData(0), 0);

		File gn = tmp.newFile("20240409030405_AAA_00.dat");
		Files.write(gn.toPath(), edas24GN());
		assertTraces(read(gn, 13), "XX", "00", CHA, 1);
	}

	@Test
	public void readsSMWin32FileAndFolder() throws Exception {
		File dir = tmp.newFolder("knet");
		File aic = smWin32(new File(dir, "AIC0021103120359.kwin"), "AIC002", 0, "0351234513698765");
		smWin32(new File(dir, "FKS0151103120359.kwin"), "FKS015", 1, "037345ee1403456e");
		String[] sta = { "AIC002", "FKS015" };
		double[][] loc = { { 35.12345, 136.98765 }, { 37.345, 140.3456 } };
		// A single file gives one station's three channels. The folder gives both stations, six
		// channels.
		EvtData[] evts = { read(aic, 12), read(dir, 12) };
		for (EvtData evt : evts) {
			assertEquals(evt == evts[0] ? 3 : 6, evt.getTCN());
			for (int s = 0; s < evt.getTCN() / 3; s++) {
				for (int c = 0; c < 3; c++) {
					// Looks up each channel by splitting the station name, for example AIC002 into
					// AI and C002, with channels SHN, SHE and SHZ in that order.
					int chn = evt.getChanOrder(sta[s].substring(0, 2), sta[s].substring(2), "00", new String[] { "SHN", "SHE", "SHZ" }[c]);
					assertEquals(START, evt.getArrivalTime(chn).getTime());
					assertEquals(100.0, evt.getSampleRate(chn), 1e-9);
					assertEquals(loc[s][0], evt.getStationLocation(chn).getLatitude(), 1e-4);
					assertEquals(loc[s][1], evt.getStationLocation(chn).getLongtitude(), 1e-4);
					assertArrayEquals(Arrays.stream(smTrace(s, c)).asDoubleStream().toArray(), evt.getSampData(chn), 0);
				}
			}
		}
	}

	/**
	 * Samples of SM-WIN32 channel c of station s: five 1-s frames, frame w needing width w (4 bits,
	 * then 1 to 4 bytes) for its differences.
	 */
	private static int[] smTrace(int s, int c) {
		int[] d = new int[500];
		for (int i = 0; i < 500; i++) {
			int w = i / 100;
			// Each frame restarts at 1000s + c - 5000w and is written as an absolute first sample.
			// Within frame w, each step (7i + c + s) % 15 - 7 lies in -7..7 and is shifted left by
			// 0, 4, 8, 16 or 24 bits. Width 1, for example, gives steps of up to ±112, which fits
			// one signed byte.
			d[i] = i % 100 == 0 ? 1000 * s + c - 5000 * w : d[i - 1] + ((7 * i + c + s) % 15 - 7 << new int[] { 0, 4, 8, 16, 24 }[w]);
		}
		return d;
	}

	/**
	 * Station sta as an SM-WIN32 file from START, latLon its 16 BCD coordinate digits: header, three
	 * 100-Hz channels, the earthquake block, then the frames of smTrace.
	 */
	private static File smWin32(File f, String sta, int s, String latLon) throws Exception {
		DataOutputStream o = new DataOutputStream(new FileOutputStream(f));
		o.write(new byte[] { 0x0A, 0x02, 0, 0, 1, 0, 0, 0, 1, 0x10, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0 });
		// bcd packs latLon and eight more digits, two per byte.
		o.write(bcd(latLon + "00012345"));
		o.write(Arrays.copyOf((sta + "      ").getBytes(), 12));
		o.write(bcd(smTime(0)));
		o.writeInt(50);
		o.write(bcd(smTime(0)));
		o.write(new byte[] { 1, 1, 0, 4, 0, 100, 3, 0 });
		for (int c = 0; c < 3; c++) {
			o.write(new byte[] { 1, 0x10, 0, (byte) c, 0, 1, 1, 3, 0, 0, 3, (byte) 0xE8, 0, 0, 0, 0, 0, 0x7F, -1, -1 });
		}
		o.writeShort(0xE020);
		o.writeShort(24);
		o.write(bcd(smTime(0) + latLon + "0001000065010000"));
		// Five one-second frames. Each has a BCD time, then per channel a 4-byte prefix, a short
		// with the width w in its top four bits and 100 below, the absolute first sample and 99
		// differences.
		for (int w = 0; w < 5; w++) {
			o.write(bcd(smTime(w)));
			o.writeInt(10);
			o.writeInt(0);
			for (int c = 0; c < 3; c++) {
				int[] d = smTrace(s, c);
				o.write(new byte[] { 1, 0x10, 0, (byte) c });
				o.writeShort(w << 12 | 100);
				o.writeInt(d[100 * w]);
				for (int i = 100 * w + 1; i < 100 * w + 100; i++) {
					// Width 0 packs two differences per byte. At each odd i, the high nibble holds
					// d[i] - d[i-1] and the low nibble the next difference. At i = 99 the
					// difference has no partner, so the low nibble is 0, giving 50 bytes per
					// channel.
					if (w == 0 && i % 2 == 1) {
						o.write((d[i] - d[i - 1]) << 4 | (i < 99 ? d[i + 1] - d[i] & 0xF : 0));
					}
					// For widths 1 to 4, each difference is written big-endian in w bytes. write
					// keeps only the low 8 bits of each shifted value.
					for (int b = w - 1; b >= 0; b--) {
						o.write((d[i] - d[i - 1]) >> 8 * b);
					}
				}
			}
		}
		o.close();
		return f;
	}

	private static String smTime(int sec) {
		// The time of START + sec as 14 digits plus "00", which bcd packs into 8 bytes.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(START + 1000L * sec)) + "00";
	}

	/**
	 * Reads each pair of characters as one hexadecimal byte, so decimal digits are packed two per
	 * byte: "2015" gives 0x20, 0x15.
	 */
	private static byte[] bcd(String digits) {
		byte[] b = new byte[digits.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	/**
	 * A REF TEK packet header of unit 9A0s at START + ms.
	 */
	private static byte[] refTekHeader(String type, int s, int ms) {
		// With ms = 2500: 5 + 2 = 7 s, minutes 4 + 7 / 60 = 4 and a fraction of 500, so the string
		// is "100030407500". Its 12 digits are then packed into six bytes.
		String time = String.format("10003%02d%02d%03d", 4 + (5 + ms / 1000) / 60, (5 + ms / 1000) % 60, ms % 1000);
		// The 16 bytes are the two-letter type, four bytes ending in the station index s, six time
		// bytes and four fixed bytes.
		ByteBuffer bb = ByteBuffer.allocate(16).put(type.getBytes()).put(new byte[] { 1, 0x24, (byte) 0x9A, (byte) s });
		for (int i = 0; i < 12; i += 2) {
			bb.put((byte) Integer.parseInt(time.substring(i, i + 2), 16));
		}
		return bb.put(new byte[] { 0x10, 0x24, 0, 0 }).array();
	}

	/**
	 * Station AAA as an EDAS-24GN file: header, three channels, the block index, then four 5-s
	 * blocks with 24-bit differences (bit-width index 15/3).
	 */
	private static byte[] edas24GN() {
		// The buffer is little-endian, so every putInt, putShort and putFloat here writes its low
		// byte first. Skipped positions are left as zero bytes.
		ByteBuffer bb = ByteBuffer.allocate(40000).order(ByteOrder.LITTLE_ENDIAN);
		bb.put("GZDAS".getBytes());
		bb.position(16);
		// The file start time in whole seconds, followed by an int 0 and the network code.
		bb.putInt((int) (START / 1000)).putInt(0).put("XX".getBytes());
		bb.position(32);
		bb.putInt(1).put("AAA".getBytes());
		bb.position(52);
		bb.put("AAA".getBytes());
		bb.position(66);
		bb.putShort((short) 24).putFloat(1).putInt(100).putInt(3);
		bb.position(bb.position() + 2 + 12 + 2 + 12 + 4);
		bb.putFloat(39.9f).putFloat(116.4f).putFloat(50);
		bb.position(bb.position() + 8 + 2 + 2 + 4 + 8);
		bb.putInt(1);
		// Three channel entries, UD, NS and EW. Each advances past a record of 2 + 10 + 116 + 440
		// = 568 bytes.
		for (String name : new String[] { "UD", "NS", "EW" }) {
			bb.put(name.getBytes());
			bb.position(bb.position() + 10 + 116 + 8 * 55);
		}
		bb.position(bb.position() + 240);
		for (int blk = 0; blk < 4; blk++) {
			byte[][] chn = new byte[3][];
			for (int c = 0; c < 3; c++) {
				int[] d = java.util.Arrays.copyOfRange(trace(0, c), blk * 500, blk * 500 + 500);
				// Per channel, the bit count is 32 + 5 + 50 * 2 + 499 * 24 = 12113 bits, which
				// bytes pads to 12120, so each channel is 1515 bytes.
				StringBuilder bits = new StringBuilder(bits(d[0], 32) + bits(15, 5));
				for (int j = 0; j < 50; j++) {
					bits.append(bits(3, 2));
				}
				for (int i = 1; i < 500; i++) {
					bits.append(bits(d[i] - d[i - 1], 24));
				}
				chn[c] = bytes(bits);
			}
			// The block length counts the 10 bytes after it, a 4-byte time and a 6-byte index,
			// plus the channels: 10 + 3 * 1515 = 4555. Each block starts 5 s after the one before.
			bb.putInt(10 + chn[0].length + chn[1].length + chn[2].length).putInt((int) (START / 1000) + 5 * blk);
			// The 48-bit index holds 5 and 0 in four bits each, then the end offsets of the first
			// two channels in 20 bits each.
			bb.put(bytes(new StringBuilder(bits(5, 4) + bits(0, 4) + bits(chn[0].length, 20) + bits(chn[0].length + chn[1].length, 20))));
			bb.put(chn[0]).put(chn[1]).put(chn[2]);
		}
		// Returns only the bytes actually written, not the whole 40000-byte buffer.
		return java.util.Arrays.copyOf(bb.array(), bb.position());
	}

	/**
	 * Returns the n lowest bits of v, most significant first. >>> gives negative values their
	 * two's-complement bits, so bits(-1, 3) is "111".
	 */
	private static String bits(int v, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = n - 1; i >= 0; i--) {
			sb.append((v >>> i) & 1);
		}
		return sb.toString();
	}

	/**
	 * Pads the builder itself with zero bits to a multiple of 8, then parses each 8-bit group. A
	 * group parsed as up to 255 wraps to a signed byte in the cast.
	 */
	private static byte[] bytes(StringBuilder bits) {
		while (bits.length() % 8 != 0) {
			bits.append('0');
		}
		byte[] b = new byte[bits.length() / 8];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(bits.substring(8 * i, 8 * i + 8), 2);
		}
		return b;
	}

	@Test
	public void autoPicksOnsetsAndComputesTheoreticPhases() throws Exception {
		EvtData evt = EvtData.readEvtData(EvtFiles.sacEvent(tmp.newFolder("sac")).getPath());
		// The first pick on each station's BHZ must be a P within 100 ms of START + 8 s, moving
		// 1.5 s later for the second station.
		evt.autoPicker(false);
		for (int s = 0; s < 2; s++) {
			Phase p = evt.getPhases(evt.getChanOrder("XX", STA[s], "00", "BHZ")).get(0);
			assertEquals("P", p.getPhaseName());
			assertEquals(START + 8000 + 1500 * s, p.getPhaseTime().getTime(), 100);
		}
		// An origin at START + 5 s is set before the iasp91 phases are computed. The first
		// theoretical phase of channel 0 must then be Pg, arriving after that origin.
		evt.prepareStationDelta(39.9, 116.0, new Date(START + 5000));
		evt.prepareTheoreticPhases("iasp91");
		Phase pg = evt.getTheoreticPhases(0).get(0);
		assertEquals("Pg", pg.getPhaseName());
		assertTrue(pg.getPhaseTime().getTime() > START + 5000);
	}
}
