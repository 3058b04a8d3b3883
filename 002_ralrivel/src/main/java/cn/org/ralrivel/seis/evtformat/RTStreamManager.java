/*
 * Builds one RTOneChannelData per call, either by deserializing a stored object or by assembling a
 * miniSEED file. The miniSEED path first finds the station and channel in the StationProfile, then
 * scans the file record by record, keeps only the records of the requested channel, places their
 * samples on one time axis, and copies station and response parameters from the profile. Every
 * failure to find input yields null rather than an exception, except I/O errors.
 */
package cn.org.ralrivel.seis.evtformat;

import cn.org.ralrivel.seis.ChannelLocator;
import cn.org.ralrivel.seis.config.StationProfile;

import com.nr.Complex;

import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;
import edu.iris.miniseedutils.steim.MiniSeedRecord;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 读取实时流的单通道数据：序列化的通道对象，或一个通道的miniSEED文件加台网参数
 */
public class RTStreamManager {

	static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(RTStreamManager.class);

	/**
	 * 读取序列化保存的通道数据；文件不存在时返回null
	 */
	public RTOneChannelData readTimeSeries(String file) throws IOException, ClassNotFoundException {
		// A missing file or a directory returns null before any stream is opened.
		if (!new File(file).isFile()) {
			return null;
		}
		ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
		try {
			// A stream holding some other class fails with ClassCastException, which propagates to
			// the caller.
			return (RTOneChannelData) ois.readObject();
		} finally {
			// Closed in finally, so the file is released even when readObject throws.
			ois.close();
		}
	}

	/**
	 * 读取miniSEED文件中cl通道的记录，按时间拼接(缺数补零)，台站与响应取自台网参数；
	 * 文件不存在、无该通道记录或台网参数中无该通道时返回null
	 */
	public RTOneChannelData readTimeSeries(StationProfile sp, ChannelLocator cl, String msFile) throws IOException {
		// As with the serialized form, a missing file gives null rather than an exception.
		if (!new File(msFile).isFile()) {
			return null;
		}
		StationProfile.Station st = sp.getStation(cl.getStationCode());
		StationProfile.Channel ch = null;
		// No break: if the profile lists the same channel and location twice, the last match wins.
		for (StationProfile.Channel c : sp.getAllChannel(cl.getStationCode())) {
			if (c.getCha().equals(cl.getChanCode()) && c.getLocID().equals(cl.getLocID())) {
				ch = c;
			}
		}
		// Both the station and the matching channel must exist in the profile, because the station
		// fields and the transfer function below come from them.
		if (st == null || ch == null) {
			logger.warn(cl + " not in station profile");
			return null;
		}
		byte[] b = Files.readAllBytes(new File(msFile).toPath());
		List<MiniSeedRecord> recs = new ArrayList<MiniSeedRecord>();
		// Stops once fewer than 64 bytes remain, so a short trailing fragment is ignored; each
		// pass hands at most 4096 bytes to the parser and advances by the record length read from
		// the header.
		for (int off = 0; off + 64 <= b.length;) {
			byte[] rec = new byte[Math.min(4096, b.length - off)];
			System.arraycopy(b, off, rec, 0, rec.length);
			int len = GenericMiniSeedRecord.getRecordLength(rec);
			GenericMiniSeedRecord g = GenericMiniSeedRecord.buildMiniSeedRecord(rec);
			// The offset advances before the filter below, so skipped records still move the scan
			// forward.
			off += len;
			// Unparseable records and records from other channels are dropped; the comparison uses
			// a ChannelLocator built from the record header.
			if (g == null || !cl.equals(new ChannelLocator(g.getNetwork(), g.getStation(), g.getLocID(), g.getChannel()))) {
				continue;
			}
			MiniSeedRecord m = MiniSeedRecord.build(g);
			// Records that decode to no data are not kept, so they contribute neither samples nor
			// time span.
			if (m.getData() != null) {
				recs.add(m);
			}
		}
		if (recs.isEmpty()) {
			return null;
		}
		// Sorting by start time makes the first record the time origin and the last record set the
		// array end.
		recs.sort((x, y) -> Double.compare(x.getStartTime(), y.getStartTime()));
		// The first record's rate is used for every record, so records at another rate would be
		// placed at wrong offsets.
		double rate = recs.get(0).getSampleRate();
		double beg = recs.get(0).getStartTime();
		MiniSeedRecord last = recs.get(recs.size() - 1);
		// Length is the span to the last record in samples plus that record's count. For example,
		// at 100 Hz with the first record at 0.0 s and the last at 10.0 s holding 412 samples, the
		// array has 1000 + 412 = 1412 samples.
		double[] d = new double[(int) Math.round((last.getStartTime() - beg) * rate) + last.getNumSamples()];
		for (MiniSeedRecord m : recs) {
			// Each record lands at its rounded sample offset from the first start; gaps stay 0 and
			// overlapping samples are overwritten by the later record.
			int at = (int) Math.round((m.getStartTime() - beg) * rate);
			// The bound check stops a record that reaches past the end from writing outside the
			// array.
			for (int i = 0; i < m.getNumSamples() && at + i < d.length; i++) {
				d[at + i] = m.getData()[i];
			}
		}

		RTStationInfo si = new RTStationInfo();
		si.setNetworkCode(cl.getNetCode());
		si.setStationCode(cl.getStationCode());
		si.setAuxId(cl.getLocID());
		si.setChannelCode(cl.getChanCode());
		si.setStationType(st.getStaType());
		si.setCoordSys(st.getCoordsys());
		si.setInstrumentType(st.getMtype());
		si.setStationLocation(new Location(st.getLat(), st.getLon(), st.getElev()));
		si.setSampleRate(rate);
		si.setHAng(ch.getHang());
		si.setVAng(ch.getVang());
		// Set to the number of channels the profile lists for this station, not read from the
		// record.
		si.setChannelComp(sp.getAllChannel(cl.getStationCode()).length);

		StationProfile.TranFun tf = ch.getTranFun();
		RTResponse rsp = new RTResponse();
		rsp.setCalibFactor(tf.getSensitivity());
		rsp.setCalper(tf.getCalper());
		rsp.setScaleFactor(tf.getSfactor());
		// Zeros and poles are parsed from the profile text using its declared counts.
		rsp.setZero(complex(tf.getZero(), tf.getNzero()));
		rsp.setPole(complex(tf.getPole(), tf.getNpole()));
		// Input units of "um/s" map to 1, "um" to 0, and anything else to 2.
		rsp.setOriginalType(tf.getIunits().equals("um/s") ? 1 : (tf.getIunits().equals("um") ? 0 : 2));
		// Start times are in seconds, so they are scaled to milliseconds for Date; for example 1.5
		// s becomes 1500 ms.
		return new RTOneChannelData(si, rsp, new Date(Math.round(beg * 1000)), d);
	}

	/**
	 * Reads n complex values from whitespace-separated "re im" pairs, so 2 values need 4 tokens.
	 * Too few tokens throws NoSuchElementException, a non-number throws NumberFormatException, and
	 * extra tokens are ignored.
	 */
	private static Complex[] complex(String pairs, int n) {
		StringTokenizer st = new StringTokenizer(pairs, " \t\r\n");
		Complex[] c = new Complex[n];
		for (int k = 0; k < n; k++) {
			c[k] = new Complex(Double.parseDouble(st.nextToken()), Double.parseDouble(st.nextToken()));
		}
		return c;
	}
}
