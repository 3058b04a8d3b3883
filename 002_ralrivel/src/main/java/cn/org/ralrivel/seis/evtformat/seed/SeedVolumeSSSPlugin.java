/*
 * Serves buffered LISS waveform records as a SeedVolume source, with metadata from a Dataless set
 * beforehand. Call the setters for the dataless, client and stations first, then setSource with
 * the start time and length in seconds. The first getNextMiniSeedData call fetches and sorts every
 * record of the window, and later calls walk that list until they return null. getDataless writes
 * the window into the volume index of the shared Dataless.
 */
package cn.org.ralrivel.seis.evtformat.seed;

import cn.org.ralrivel.jopens.entity.seed.Dataless;
import cn.org.ralrivel.jopens.service.ChannelWaveform;
import cn.org.ralrivel.liss.client.LissClient;
import cn.org.ralrivel.seis.ChannelLocator;

import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;
import edu.iris.miniseedutils.steim.MiniSeedRecord;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 从数据服务器(LISS)的缓冲区取波形，台站元数据来自设定的dataless。
 * setSource(起始时刻, 秒数)；秒数为空时只取元数据。
 */
public class SeedVolumeSSSPlugin implements SeedVolumePlugin {

	static Logger logger = Logger.getLogger(SeedVolumeSSSPlugin.class);

	private Dataless dataless;

	private LissClient lissClient;

	/**
	 * The station pattern is passed to both LISS calls; the default matches every station.
	 */
	private String[] stations = new String[] { "*" };

	private Date from;

	private int seconds;

	/**
	 * A null iterator means nothing has been fetched yet. setSource and cleanUpSource reset it, so
	 * the next read fetches again.
	 */
	private Iterator<GenericMiniSeedRecord> records;

	public void setDataless(Dataless dataless) {
		this.dataless = dataless;
	}

	public void setLissClient(LissClient lissClient) {
		this.lissClient = lissClient;
	}

	public void setStations(String[] stations) {
		this.stations = stations;
	}

	public void setSource(Object source, Object extra) {
		from = (Date) source;
		// A null extra gives 0 seconds, so fetch returns nothing and only the metadata is served.
		seconds = extra == null ? 0 : ((Number) extra).intValue();
		records = null;
	}

	public void cleanUpSource() {
		records = null;
	}

	public boolean accept(ChannelLocator cl, double sampRate) {
		return true;
	}

	public Dataless getDataless() {
		if (dataless != null && from != null) {
			// Changes the given Dataless in place: the end is the start plus seconds, so 60
			// seconds ends one minute after from.
			dataless.getVolumeIndex().getBlockette010().setStartTime(new Timestamp(from.getTime()));
			dataless.getVolumeIndex().getBlockette010().setEndTime(new Timestamp(from.getTime() + seconds * 1000L));
		}
		return dataless;
	}

	public MiniSeedRecord getNextMiniSeedData() {
		if (records == null) {
			records = fetch().iterator();
		}
		return records.hasNext() ? MiniSeedRecord.build(records.next()) : null;
	}

	/**
	 * 取起始时刻后seconds秒内的缓冲记录，按通道、时间排序
	 */
	private List<GenericMiniSeedRecord> fetch() {
		List<GenericMiniSeedRecord> l = new ArrayList<GenericMiniSeedRecord>();
		// Without a client or a positive length, an empty list is returned.
		if (lissClient == null || seconds <= 0) {
			return l;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long endMs = from.getTime() + seconds * 1000L;
		try {
			// The stream is opened before the buffer request, and the requested records then
			// arrive on it as fixed 512-byte records.
			InputStream in = lissClient.retrieveRealTimeStream("", stations);
			lissClient.getMiniSeedBufferRT(stations, sdf.format(from), seconds);
			DataInputStream dis = new DataInputStream(in);
			byte[] buf = new byte[512];
			while (true) {
				// readFully throws at the end of the stream. The catch below keeps the records
				// read so far.
				dis.readFully(buf);
				GenericMiniSeedRecord g = GenericMiniSeedRecord.buildMiniSeedRecord(buf);
				// Records that could not be parsed are skipped.
				if (g == null) {
					continue;
				}
				// 实时流中超过时间段的记录表示缓冲记录已取完
				if (g.getStartTime().getTime() >= endMs) {
					break;
				}
				l.add(g);
			}
			in.close();
		} catch (Exception ex) {
			// Any failure is only logged; the records gathered so far are still sorted and
			// returned.
			logger.warn(ex.getMessage(), ex);
		}
		// Sorting by the NET.STA.LOC.CHA key and then by start time puts each channel's records
		// together in time order.
		Collections.sort(l, new Comparator<GenericMiniSeedRecord>() {
			public int compare(GenericMiniSeedRecord a, GenericMiniSeedRecord b) {
				int c = key(a).compareTo(key(b));
				return c != 0 ? c : Long.compare(a.getStartTime().getTime(), b.getStartTime().getTime());
			}
		});
		return l;
	}

	private static String key(GenericMiniSeedRecord g) {
		return g.getNetwork() + "." + g.getStation() + "." + g.getLocID() + "." + g.getChannel();
	}

	public ChannelWaveform getNextChannelWaveform() {
		// This source serves only miniSEED records, and whole-channel waveforms are refused.
		throw new IllegalArgumentException("Not implemented in SeedVolumeSSSPlugin");
	}
}
