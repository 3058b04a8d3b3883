/*
 * Builds a SEED volume file for a set of stations over either an event or a time span. The setters
 * configure it first. export then takes the plugin's dataless and keeps only the stations chosen
 * by the regular expression, or else by the net and station arrays. It fetches the waveforms by
 * event id or by span and stations, and derives the volume's time bounds. It writes a reduced
 * dataless header, then every whole record of each kept waveform, with the record's first six
 * bytes overwritten by a running sequence number.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.SeedConfig;
import cn.org.ralrivel.jopens.entity.Waveform;
import cn.org.ralrivel.jopens.entity.seed.Blockette010;
import cn.org.ralrivel.jopens.entity.seed.Blockette050;
import cn.org.ralrivel.jopens.entity.seed.Dataless;
import cn.org.ralrivel.jopens.entity.seed.Station;
import cn.org.ralrivel.jopens.entity.seed.VolumeIndex;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Writes a full SEED volume: the dataless of the chosen stations, then their miniSEED records,
 * channel by channel, numbered on from the dataless records.
 */
public class SeedExporterUtil {

	static Logger logger = Logger.getLogger(SeedExporterUtil.class);

	/**
	 * Supplies both the dataless and the waveforms; it must be set before export.
	 */
	private EventExportPlugin seedExportPlugin;
	private Date startTime;
	private Date endTime;
	private File file;
	private String[] net;
	private String[] station;
	private String eventId;
	private String netStationRegexp;

	public void setSeedExportPlugin(EventExportPlugin seedExportPlugin) {
		this.seedExportPlugin = seedExportPlugin;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	/**
	 * The stations to export, as parallel arrays of network and station codes.
	 */
	public void setNetStation(String[] net, String[] station) {
		this.net = net;
		this.station = station;
	}

	/**
	 * Exports the waveforms stored with this event, over their span.
	 */
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	/**
	 * Selects stations whose "NET.STA" contains a match of this expression.
	 */
	public void setNetStationRegexp(String netStationRegexp) {
		this.netStationRegexp = netStationRegexp;
	}

	public void export() throws IOException {
		Dataless dl = seedExportPlugin.getDataless();
		// Without a dataless there is no station list or abbreviation to build from, so export
		// stops here, before the output file is created.
		if (dl == null) {
			throw new IOException("No dataless for " + (eventId != null ? eventId : startTime + " - " + endTime));
		}
		Date beg = startTime;
		Date end = endTime;

		// A fresh config carries only the chosen stations plus the source's abbreviation, so the
		// written header lists nothing else.
		SeedConfig sc = new SeedConfig();
		sc.setAbbreviation(dl.getSeedConfig().getAbbreviation());
		Set<String> chosen = new HashSet<String>();
		List<String> nets = new ArrayList<String>();
		List<String> stas = new ArrayList<String>();
		// When a regexp is set it alone decides, and the net and station arrays are ignored.
		// find() accepts a match anywhere, so "AB" selects both "XX.AB" and "XX.ABC".
		Pattern p = netStationRegexp == null ? null : Pattern.compile(netStationRegexp);
		for (Station s : dl.getSeedConfig().getStation()) {
			Blockette050 b = s.getBlockette050();
			String ns = b.getNetworkCode() + "." + b.getStation();
			if (p != null ? p.matcher(ns).find() : isChosen(b.getNetworkCode(), b.getStation())) {
				// Every matching Station entry goes into the new config. chosen, nets and stas
				// hold each NET.STA only once, even when the dataless has several entries for it.
				sc.getStation().add(s);
				if (chosen.add(ns)) {
					nets.add(b.getNetworkCode());
					stas.add(b.getStation());
				}
			}
		}
		// An event id wins over the span: the event's stored waveforms are taken, and the span
		// setters then only seed the volume bounds.
		List<Waveform> wfs = eventId != null ? seedExportPlugin.getWaveform(eventId)
				: seedExportPlugin.getWaveform(beg, end, nets.toArray(new String[nets.size()]), stas.toArray(new String[stas.size()]));
		// An event's volume spans its waveforms.
		for (int k = 0; eventId != null && k < wfs.size(); k++) {
			Waveform w = wfs.get(k);
			// End time frac counts tenths of a millisecond (the continuous query adds it as frac *
			// 100 microseconds), so /10 turns it into milliseconds; e.g. frac 12345 adds 1234 ms.
			Date e = new Date(w.getEndTime().getTime() + w.getEndTimeFrac() / 10);
			// Bounds only widen. A null bound takes the first waveform's value, and a set one
			// moves only to an earlier start or a later end.
			beg = beg == null || w.getStartTime().before(beg) ? w.getStartTime() : beg;
			end = end == null || e.after(end) ? e : end;
		}

		Blockette010 v = new Blockette010();
		v.setLogicalRecordLength(12);
		// A bound that is still null (no span set and no waveforms) leaves the volume time unset
		// rather than failing.
		v.setStartTime(beg == null ? null : new Timestamp(beg.getTime()));
		v.setEndTime(end == null ? null : new Timestamp(end.getTime()));
		VolumeIndex vi = new VolumeIndex();
		vi.setBlockette010(v);
		Dataless out = new Dataless();
		out.setVolumeIndex(vi);
		out.setSeedConfig(sc);

		// The file is created or truncated here, and it is closed in finally even when writing
		// fails part way.
		OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
		try {
			// The count that writing the dataless returns is used as the first sequence number of
			// the data records.
			int seq = out.writeSeedVolumeDataless(os);
			int n = 0;
			for (Waveform w : wfs) {
				String ns = w.getChannelLocator().getNetCode() + "." + w.getChannelLocator().getStationCode();
				// Waveforms of stations that were not chosen are skipped. In span mode, those
				// outside [beg, end] are skipped too; an event's waveforms all count, since they
				// defined the span.
				if (!chosen.contains(ns) || (eventId == null && !inSpan(w, beg, end))) {
					continue;
				}
				byte[] buf = w.getWaveform();
				// A non-positive record length falls back to 512 bytes.
				int len = w.getRecLenth() > 0 ? w.getRecLenth() : 512;
				// Only whole records are written. With 1300 bytes and len 512, records at offsets
				// 0 and 512 go out and the last 276 bytes are not written.
				for (int off = 0; off + len <= buf.length; off += len) {
					// The counter wraps at a million: seq 42 gives "000042" and seq 1000000 gives
					// "000000". The number is written into the waveform's own byte array before
					// the record is sent.
					byte[] sn = String.format("%06d", seq++ % 1000000).getBytes("ISO-8859-1");
					System.arraycopy(sn, 0, buf, off, 6);
					os.write(buf, off, len);
				}
				// n counts written waveforms, not records.
				n++;
			}
			logger.info("Exported " + n + " waveforms of " + chosen.size() + " stations into " + file);
		} finally {
			os.close();
		}
	}

	private boolean isChosen(String n, String s) {
		// Scans the parallel arrays in order, pairing index i of net with index i of station; a
		// null net array chooses nothing.
		for (int i = 0; net != null && i < net.length; i++) {
			if (net[i].equals(n) && station[i].equals(s)) {
				return true;
			}
		}
		return false;
	}

	private static boolean inSpan(Waveform w, Date beg, Date end) {
		// Overlap test that is closed at both ends, with an open side for each null bound: a
		// waveform ending exactly at beg or starting exactly at end is kept.
		return (beg == null || w.getEndTime().getTime() + w.getEndTimeFrac() / 10 >= beg.getTime())
				&& (end == null || w.getStartTime().getTime() <= end.getTime());
	}
}
