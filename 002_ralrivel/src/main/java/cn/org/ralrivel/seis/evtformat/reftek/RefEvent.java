/*
 * Reads REF TEK 130 data from one file, or from a whole directory tree walked in sorted order, as
 * fixed 1024-byte packets. EH packets record a station name and sampling rate for each unit/stream
 * pair; DT packets are decoded into time-stamped blocks keyed by unit/stream/channel. Once every
 * packet is read, each channel's blocks are joined onto one zero-filled time axis. Packet handling
 * builds up state in the three maps, so the maps must be filled before channels are built.
 */
package cn.org.ralrivel.seis.evtformat.reftek;

import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.evtformat.Location;
import cn.org.ralrivel.seis.evtformat.RTOneChannelData;
import cn.org.ralrivel.seis.evtformat.RTResponse;
import cn.org.ralrivel.seis.evtformat.RTStationInfo;

import edu.iris.dmc.seedcodec.Steim1;
import edu.iris.dmc.seedcodec.Steim2;
import edu.iris.dmc.seedcodec.SteimException;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * REF TEK 130 事件：1024字节的数据包(EH事件头、DT数据，其余忽略)，
 * 一个包文件，或记录器目录(日期/仪器号/数据流/文件)。
 */
public class RefEvent extends EvtData {

	private static final long serialVersionUID = 1L;

	static Logger logger = Logger.getLogger(RefEvent.class);

	/** 一个通道的数据块：起始毫秒和采样 */
	static class Block {
		/**
		 * Block start time in epoch milliseconds, UTC.
		 */
		long ms;
		int[] data;
	}

	/** 数据流的台站名和采样率，来自EH包 */
	private TreeMap<String, String> staOf = new TreeMap<String, String>();
	/**
	 * Keyed by "unit/stream", the same key used for staOf.
	 */
	private TreeMap<String, Double> rateOf = new TreeMap<String, Double>();
	/** 仪器号/数据流/通道 -> 数据块 */
	private TreeMap<String, List<Block>> blocks = new TreeMap<String, List<Block>>();

	public RefEvent() {
		evtFormat = 10;
	}

	@Override
	public boolean readEvtFile(String fileName) {
		// Set before reading, so the id names the path even when nothing is read.
		eventId = "file://" + new File(fileName).getAbsolutePath();
		List<File> files = new ArrayList<File>();
		collect(new File(fileName), files);
		try {
			for (File f : files) {
				byte[] b = Files.readAllBytes(f.toPath());
				// A trailing piece shorter than 1024 bytes is ignored.
				for (int off = 0; off + 1024 <= b.length; off += 1024) {
					packet(Arrays.copyOfRange(b, off, off + 1024));
				}
			}
		} catch (IOException | SteimException ex) {
			logger.warn(ex.getMessage(), ex);
			return false;
		}
		List<RTOneChannelData> l = new ArrayList<RTOneChannelData>();
		// The TreeMap yields keys in string order, so channels come out sorted by unit, stream and
		// channel.
		for (String key : blocks.keySet()) {
			String[] k = key.split("/");
			String stream = k[0] + "/" + k[1];
			Double rate = rateOf.get(stream);
			// Data blocks without an EH packet for their stream have no rate and are dropped.
			if (rate == null) {
				logger.warn("No EH packet for stream " + stream + ", skipped");
				continue;
			}
			// The key's second and third parts, both decimal numbers written from BCD, become the
			// stream and channel numbers.
			l.add(channel(key, staOf.get(stream), Integer.parseInt(k[1]), Integer.parseInt(k[2]), rate));
		}
		// Returns false when no channel could be built, leaving the existing series unchanged.
		if (l.isEmpty()) {
			return false;
		}
		setTimeSeries(l.toArray(new RTOneChannelData[l.size()]));
		return true;
	}

	private static void collect(File f, List<File> files) {
		if (f.isDirectory()) {
			File[] fs = f.listFiles();
			// Sorting the directory listing makes the packet order, and so the block order before
			// sorting, repeatable.
			Arrays.sort(fs);
			for (File c : fs) {
				collect(c, files);
			}
		} else {
			files.add(f);
		}
	}

	private void packet(byte[] p) throws SteimException {
		String type = new String(p, 0, 2);
		// The unit id is bytes 4 and 5 as hex; for example 0x9A and 0x1B give "9A1B".
		String unit = String.format("%02X%02X", p[4], p[5]);
		String stream = unit + "/" + bcd(p, 18, 1);
		if (type.equals("EH")) {
			// The station name is the 4 bytes at offset 60 followed by the byte at offset 59,
			// trimmed; a blank name falls back to the unit id.
			String sta = (new String(p, 24 + 36, 4) + new String(p, 24 + 35, 1)).trim();
			staOf.put(stream, sta.isEmpty() ? unit : sta);
			// The rate is the 4-character text at offset 88; a later EH packet for the same stream
			// replaces earlier values.
			rateOf.put(stream, Double.valueOf(new String(p, 24 + 64, 4).trim()));
		} else if (type.equals("DT")) {
			Block blk = new Block();
			blk.ms = time(p);
			// The sample count is 2 BCD bytes at offset 20; for example 0x08 0x92 gives 892.
			int n = bcd(p, 20, 2);
			byte[] d = Arrays.copyOfRange(p, 24, 1024);
			// Format byte 0x16 means 16-bit integers, 0x32 and 0x33 mean 32-bit integers, and 0xC0
			// and 0xC2 mean Steim1 and Steim2 frames starting at byte 64.
			int fmt = p[23] & 0xff;
			if (fmt == 0x16) {
				blk.data = new int[n];
				// ByteBuffer defaults to big-endian, so samples are read most significant byte
				// first from byte 24 onward.
				ByteBuffer bb = ByteBuffer.wrap(d);
				for (int i = 0; i < n; i++) {
					blk.data[i] = bb.getShort();
				}
			} else if (fmt == 0x32 || fmt == 0x33) {
				blk.data = new int[n];
				ByteBuffer bb = ByteBuffer.wrap(d);
				for (int i = 0; i < n; i++) {
					blk.data[i] = bb.getInt();
				}
			} else if (fmt == 0xC0) {
				blk.data = Steim1.decode(Arrays.copyOfRange(p, 64, 1024), n, false);
			} else if (fmt == 0xC2) {
				blk.data = Steim2.decode(Arrays.copyOfRange(p, 64, 1024), n, false);
			} else {
				logger.warn("Unsupported data format 0x" + Integer.toHexString(fmt));
				// A packet in any other format is dropped whole and adds no block.
				return;
			}
			// The channel number, BCD at byte 19, extends the stream key.
			String key = stream + "/" + bcd(p, 19, 1);
			if (!blocks.containsKey(key)) {
				blocks.put(key, new ArrayList<Block>());
			}
			blocks.get(key).add(blk);
		}
	}

	/**
	 * 按时间拼接一个通道的数据块，缺数处补零
	 */
	private RTOneChannelData channel(String key, String sta, int stream, int chan, double rate) {
		List<Block> bl = blocks.get(key);
		// Blocks are sorted in place by start time, so the first sets the time origin and the last
		// sets the array end.
		bl.sort((a, b) -> Long.compare(a.ms, b.ms));
		Block last = bl.get(bl.size() - 1);
		long beg = bl.get(0).ms;
		// For example, at 100 Hz with blocks at 0 ms and 10000 ms and 892 samples in the last, the
		// length is round(10000 × 100 / 1000) + 892 = 1892.
		double[] d = new double[(int) Math.round((last.ms - beg) * rate / 1000.0) + last.data.length];
		for (Block b : bl) {
			// Gaps stay 0 and overlapping samples are overwritten by the later block.
			int at = (int) Math.round((b.ms - beg) * rate / 1000.0);
			for (int i = 0; i < b.data.length && at + i < d.length; i++) {
				d[at + i] = b.data[i];
			}
		}
		RTStationInfo si = new RTStationInfo();
		si.setNetworkCode("");
		si.setStationCode(sta);
		// The stream number becomes a two-digit location id, for example 1 gives "01".
		si.setAuxId(String.format("%02d", stream));
		// A rate of 100 gives HH, 40 gives BH and 1 gives LH.
		String band = rate >= 80 ? "HH" : (rate >= 10 ? "BH" : "LH");
		// Channel numbers map by remainder mod 3 to Z, N, E, so channel 4 becomes N.
		si.setChannelCode(band + "ZNE".charAt(chan % 3));
		si.setHAng(chan % 3 == 0 ? -1 : (chan % 3 == 1 ? 0 : 90));
		si.setVAng(chan % 3 == 0 ? 0 : 90);
		si.setSampleRate(rate);
		// Packets carry no coordinates here, so the position is 0, 0.
		si.setStationLocation(new Location(0, 0));
		si.setCoordSys("WGS-84");
		si.setStationType("3C");
		si.setInstrumentType("");
		si.setChannelComp(3);
		RTResponse rsp = new RTResponse();
		// The calibration factor is 1 with no zeros or poles set, so samples are left in raw
		// counts.
		rsp.setCalibFactor(1.0);
		return new RTOneChannelData(si, rsp, new Date(beg), d);
	}

	/**
	 * 包头时间：年(字节3，BCD两位)与DDDHHMMSSmmm(字节6-11，BCD)
	 */
	private static long time(byte[] p) {
		// For example, bytes 15 31 22 45 30 50 give "153122453050": day 153, 12:24:53.050.
		String t = String.format("%02X%02X%02X%02X%02X%02X", p[6], p[7], p[8], p[9], p[10], p[11]);
		// UTC and clear() keep the local zone and the current time from leaking into unset fields.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		// Only two year digits are stored, so the year is taken as 2000 plus that value.
		c.set(Calendar.YEAR, 2000 + bcd(p, 3, 1));
		c.set(Calendar.DAY_OF_YEAR, Integer.parseInt(t.substring(0, 3)));
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t.substring(3, 5)));
		c.set(Calendar.MINUTE, Integer.parseInt(t.substring(5, 7)));
		c.set(Calendar.SECOND, Integer.parseInt(t.substring(7, 9)));
		c.set(Calendar.MILLISECOND, Integer.parseInt(t.substring(9, 12)));
		return c.getTimeInMillis();
	}

	/**
	 * Each byte holds two decimal digits; for example 0x08 0x92 gives 8, then 8 × 100 + 92 = 892.
	 */
	private static int bcd(byte[] p, int off, int len) {
		int v = 0;
		for (int i = off; i < off + len; i++) {
			v = v * 100 + ((p[i] >> 4) & 0xf) * 10 + (p[i] & 0xf);
		}
		return v;
	}

	@Override
	public boolean writeEvtFile(String fileName) {
		// Writing this format is not supported; the method always returns false.
		return false;
	}
}
