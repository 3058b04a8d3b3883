/*
 * Fetches miniSEED waveform data from an Archive Wave Server for the channels listed in a dataless
 * volume's station configuration, and returns it either as decoded sample records or as raw record
 * bytes. setSource, or setTimespan (which cleans up first and then narrows the channel list),
 * loads the dataless, opens a client connection, registers this object as its callback and builds
 * the channel iterator. getNextMiniSeedData and getNextChannelWaveform walk that iterator and send
 * one request per channel. While the client receives, handle appends 512-byte-aligned chunks to
 * the shared wfs list, which the getters join into one buffer. cleanUpSource closes the connection
 * and drops all state, so setSource must run again before further reads.
 */
package cn.org.ralrivel.seis.evtformat.seed;

import cn.org.ralrivel.jopens.entity.EventInfo;
import cn.org.ralrivel.jopens.entity.SeedConfig;
import cn.org.ralrivel.jopens.entity.Waveform;
import cn.org.ralrivel.jopens.entity.seed.Channel;
import cn.org.ralrivel.jopens.entity.seed.Dataless;
import cn.org.ralrivel.jopens.entity.seed.Station;
import cn.org.ralrivel.jopens.service.ArchiveWaveServerPlugin;
import cn.org.ralrivel.jopens.service.ChannelWaveform;
import cn.org.ralrivel.jopens.service.SeedCache;
import cn.org.ralrivel.jopens.service.SeedVolumeService;
import cn.org.ralrivel.jopens.wfpool.ArchiveWaveClient;
import cn.org.ralrivel.jopens.wfpool.AwcCallBack;
import cn.org.ralrivel.seis.ChannelLocator;

import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;
import edu.iris.miniseedutils.steim.MiniSeedHeader;
import edu.iris.miniseedutils.steim.MiniSeedRecord;
import edu.iris.timeutils.TimeStamp;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 根据数据选取条件(网络,台站,通道,时间)要求ArchiveWaveServer提供的数据
 * 
 */
public class SeedVolumeArchiveWaveServerPluginMultiCmd implements SeedVolumePlugin, AwcCallBack, ArchiveWaveServerPlugin {
	static Logger logger = Logger.getLogger(SeedVolumeArchiveWaveServerPluginMultiCmd.class);
	private SeedVolumeService seedVolumeService;

	private String eventId = null;
	private Date startTime, endTime;

	/**
	 * Chunks received for the current channel. handle fills it; each getter joins and clears it.
	 */
	private List<byte[]> wfs;
	/**
	 * Channels still to be requested; setSource builds it and setTimespan may replace it with a
	 * filtered list.
	 */
	private Iterator<ChannelLocator> clIterator = null;
	/**
	 * Dataless returned by getDataless on later calls; cleanUpSource clears it so the next
	 * setSource reloads it.
	 */
	private Dataless dl;

	/**
	 * Decoders reused for every record of the matching length; getNextMiniSeedData picks one by
	 * the record length in the buffer.
	 */
	private GenericMiniSeedRecord g_512 = new GenericMiniSeedRecord(64, 512),
			g_4096 = new GenericMiniSeedRecord(64, 4096);

	private SeedCache seedCache = null;

	private String awcHost;
	private int awcPort;
	private ArchiveWaveClient awc;

	/**
	 * Runs during awc.receive once this object is registered as the callback. Only whole 512-byte
	 * blocks are taken, and any tail stays in the buffer.
	 */
	@Override
	public void handle(ByteBuffer bb) {
		bb.flip();
		// The length is rounded down to a multiple of 512. For example, 1300 readable bytes give a
		// 1024-byte chunk and leave 276 bytes.
		byte[] buf = new byte[(bb.limit() / 512) * 512];
		bb.get(buf);
		wfs.add(buf);
		// compact moves the unread tail to the front so the next call prepends it to newly arrived
		// bytes.
		bb.compact();
	}

	@Override
	public void cleanup() {

	}

	/**
	 * Accepts only a pair of Dates; any other argument types throw IllegalArgumentException.
	 */
	@Override
	public void setSource(Object source, Object extra) {
		if ((source instanceof Date) && (extra instanceof Date)) {
			Dataless d = getDataless();
			this.startTime = (Date) source;
			this.endTime = (Date) extra;
			this.eventId = null;
			try {
				// Each call opens a new connection. A connect failure is logged and rethrown
				// unchecked.
				awc = new ArchiveWaveClient(awcHost, awcPort);
			} catch (IOException ioEx) {
				logger.warn(ioEx.getMessage(), ioEx);
				throw new IllegalStateException(ioEx.getMessage(), ioEx);
			}
			// Without this registration, receive would not feed handle and wfs would stay empty.
			awc.setAwcCallBack(this);

			LinkedList<ChannelLocator> clList = new LinkedList<ChannelLocator>();

			// One locator is built per channel of every station: network and station come from
			// blockette 050, and location and channel from blockette 052.
			for (Station s : d.getSeedConfig().getStation()) {
				String net = s.getBlockette050().getNetworkCode();
				String sta = s.getBlockette050().getStation();

				for (Channel c : s.getChannel()) {
					clList.add(new ChannelLocator(net, sta, c.getBlockette052().getLocation(), c.getBlockette052()
							.getChannel()));
				}
			}

			clIterator = clList.iterator();

			wfs = new LinkedList<byte[]>();
			return;
		} else
			throw new IllegalArgumentException("arg should be Long or Date");
	}

	/**
	 * The channels of the dataless whose codes match an entry of the filter (parallel arrays of
	 * regular expressions), all over the span of the first entry.
	 */
	@Override
	public void setTimespan(String[] netRe, String[] staRe, String[] locRe, String[] chaRe, Date[] beg, Date[] end) {
		// Closes any earlier connection and clears the dataless so setSource reloads it and
		// rebuilds the full channel list.
		cleanUpSource();
		setSource(beg[0], end[0]);
		List<ChannelLocator> clList = new LinkedList<ChannelLocator>();
		while (clIterator.hasNext()) {
			ChannelLocator cl = clIterator.next();
			// Index i uses the i-th entry of all four arrays, and String.matches must match each
			// whole code. A channel matching ("IU","ANMO",".*","BH.") is kept once, because break
			// stops at the first matching entry.
			for (int i = 0; i < netRe.length; i++) {
				if (cl.getNetCode().matches(netRe[i]) && cl.getStationCode().matches(staRe[i]) && cl.getLocID().matches(locRe[i])
						&& cl.getChanCode().matches(chaRe[i])) {
					clList.add(cl);
					break;
				}
			}
		}
		clIterator = clList.iterator();
	}

	@Override
	public void cleanUpSource() {
		if (wfs != null) {
			wfs.clear();
			wfs = null;
		}
		eventId = null;
		endTime = startTime = null;

		try {
			// If quit throws, the exception is logged, not rethrown, and awc keeps its old
			// reference.
			if (awc != null)
				awc.quit();
			awc = null;
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
		}

		dl = null;
	}

	/**
	 * Every channel is accepted, at any sample rate.
	 */
	@Override
	public boolean accept(ChannelLocator cl, double sampRate) {
		return true;
	}

	@Override
	public Dataless getDataless() {
		// The dataless loaded earlier is reused until cleanUpSource clears it.
		if (dl != null)
			return dl;

		long now_ms = new Date().getTime();

		long datalessId = -1;

		// Without an event, the dataless id comes from the service's own network info; otherwise
		// it comes from the event.
		if (eventId == null)
			datalessId = seedVolumeService.findNetworkInfoSelf().getUniCode();
		else
			datalessId = seedVolumeService.findDatalessIdByEventId(eventId);

		logger.info("Dataless Id: " + datalessId);
		// step 1: get partial dataless
		dl = seedVolumeService.findDatalessById(datalessId, false, false);
		if (dl == null)
			return null;

		// A missing save time is stamped with the current time and written back, so the cache
		// comparisons below have times to compare.
		if (dl.getSaveTime() == null || dl.getSeedConfig().getSaveTime() == null) {
			dl.setSaveTime(new Timestamp(new Date().getTime()));
			dl.getSeedConfig().setSaveTime(new Timestamp(new Date().getTime()));
			seedVolumeService.writeDataless(dl);
		}

		Dataless cacheDl = null;

		// The full dataless is fetched again when there is no cache or no cached entry, or when
		// the id or save time differs; otherwise the cached instance is used.
		if (seedCache == null || (cacheDl = seedCache.getDataless(datalessId)) == null || cacheDl.getId() != dl.getId()
				|| cacheDl.getSaveTime().getTime() != dl.getSaveTime().getTime()) {
			// we don't have cache or cache is out of date
			dl = seedVolumeService.findDatalessById(datalessId, true, false);
			if (seedCache != null)
				seedCache.updateDataless(dl);
		} else {
			dl = cacheDl;
			logger.info("Using client side cache Dataless: " + dl.getId());
		}

		long scId = dl.getSeedConfig().getId();

		// 填充干净的SeedConfig
		SeedConfig cacheSC = null;
		// The seed configuration is checked against the cache by config id and save time in the
		// same way, and is replaced on the dataless either way.
		if (seedCache == null || (cacheSC = seedCache.getSeedConfig(scId)) == null
				|| cacheSC.getId() != dl.getSeedConfig().getId()
				|| cacheSC.getSaveTime().getTime() != dl.getSeedConfig().getSaveTime().getTime()) {
			cacheSC = seedVolumeService.findSeedConfig(scId);
			dl.setSeedConfig(cacheSC);
			if (seedCache != null)
				seedCache.updateSeedConfig(cacheSC);
		} else {
			dl.setSeedConfig(cacheSC);
			logger.info("Using client side cache SeedConfig: " + cacheSC.getId());
		}

		// For an event, the volume index start and end times are overwritten with the event's time
		// span.
		if (eventId != null) {
			EventInfo ei = seedVolumeService.getTimeInfo(eventId);
			// 改变起止时间
			dl.getVolumeIndex().getBlockette010().setStartTime(new Timestamp(ei.getStartTime().getTime()));
			dl.getVolumeIndex().getBlockette010().setEndTime(new Timestamp(ei.getEndTime().getTime()));
		}

		long n_now_ms = new Date().getTime();

		logger.info("Station Query Time :" + (n_now_ms - now_ms));

		return this.dl;
	}

	/**
	 * Each remaining channel is requested in turn. A closed connection ends the stream with null,
	 * while an IOException is only logged and the data received so far is still used.
	 */
	@Override
	public MiniSeedRecord getNextMiniSeedData() {
		while (clIterator.hasNext()) {
			ChannelLocator cl = clIterator.next();
			try {
				awc.sendCommand(cl, startTime, endTime);
				wfs.clear();
				if (awc.receive() == -1) {
					logger.warn("Unexpected close Archive Wave Server connection");
					return null;
				}
			} catch (IOException ioEx) {
				logger.warn(ioEx.getMessage(), ioEx);
			}

			int len = 0;
			for (byte[] bb : wfs)
				len += bb.length;
			// Channels with no returned bytes are skipped.
			if (len == 0)
				continue;
			byte[] buf = new byte[len];
			len = 0;
			for (byte[] bb : wfs) {
				System.arraycopy(bb, 0, buf, len, bb.length);
				len += bb.length;
			}
			// 清空队列
			wfs.clear();

			MiniSeedRecord msr = new MiniSeedRecord();

			msr.setNetwork(cl.getNetCode());
			msr.setStation(cl.getStationCode());
			msr.setLocID(cl.getLocID());
			msr.setChannel(cl.getChanCode());

			/// XXX : get start time from miniseed head
			MiniSeedHeader msh = new MiniSeedHeader();
			// Start time and sample rate come from the first record header, and the record length
			// is read from the buffer itself.
			msh.setHead(buf, 0);

			double st = msh.getStartTime();
			msr.setStartTime(st);
			msr.setSampleRate(msh.getSampleRate());
			msr.setRecordLength(GenericMiniSeedRecord.getRecordLength(buf));

			// Buffer length is a multiple of the record length, so this is the header of the last
			// record. For three 512-byte records the offset is 1024. The end time comes from there,
			// while the start time comes from the first header.
			msh.setHead(buf, (buf.length / msr.getRecordLength()) * msr.getRecordLength() - msr.getRecordLength());
			double ed = msh.getEndTime();
			msr.setEndTime(ed);

			/// XXX: effective sample number is (delta t * sample rate)
			// does NOT right, do a round operation
			long nsamplesL = Math.round((msr.getEndTime() - msr.getStartTime()) * msr.getSampleRate());
			// Counts that are negative or exceed the int range skip the channel instead of
			// allocating the array.
			if (nsamplesL < 0 || nsamplesL > Integer.MAX_VALUE) {
				logger.warn("bad sample count: " + nsamplesL + " for " + cl);
				continue;
			}
			int nsamples = (int) nsamplesL;

			msr.setNumSamples(nsamples);
			msr.setData(new int[nsamples]);

			// Any record length other than 4096 is decoded as 512-byte records.
			if (msr.getRecordLength() == 4096) {
				decodeMiniSeed(buf, 4096, g_4096, msr);
			} else {
				decodeMiniSeed(buf, 512, g_512, msr);
			}

			return msr;
		}
		return null;
	}

	/**
	 * Splits buf into fixed-size records and decompresses each one. Each record's samples are
	 * placed by the offset of its start time from msr's start, converted to a sample index.
	 */
	private void decodeMiniSeed(byte[] buf, int mseedSize, GenericMiniSeedRecord g, MiniSeedRecord msr) {
		byte[] mbuf = new byte[mseedSize];
		int[] udata = (int[]) null;
		int index = 0;

		long startMs = Math.round(msr.getStartTime() * 1000.0);

		TimeStamp gts = null;

		// A trailing partial record is ignored. A record that fails to decompress is skipped
		// silently, leaving zeros in its slot.
		for (int i = 0; i + mseedSize <= buf.length; i += mseedSize) {
			System.arraycopy(buf, i, mbuf, 0, mseedSize);
			g.setEncodeBuffer(mbuf);
			boolean success = false;
			success = g.decompress();

			if (success) {
				udata = g.getUData();

				gts = g.getStartTime();

				// The time is truncated to whole seconds and the sub-second part is added from
				// nanos, giving milliseconds.
				long ms = ((gts.getTime() / 1000) * 1000) + (gts.getNanos() / 1000000);

				/// XXX : fill in msr
				index = (int) (((ms - startMs) * msr.getSampleRate()) / 1000.0);
				// Records starting before msr's start are dropped, and records starting past the
				// end of the array are logged.
				if (index < 0) {
					// lower than our start time
				} else if (index >= msr.getData().length) {
					logger.info("bad packet: " + g);
				} else {
					// Samples that run past the end of the array are cut off at the array's
					// length.
					if (udata.length > msr.getData().length - index) {
						for (int k = 0; k < msr.getData().length - index; k++)
							msr.getData()[index + k] = udata[k];
					} else
						// index + udata.length <= msr.getData().length
						System.arraycopy(udata, 0, msr.getData(), index, udata.length);
				}
			}
		}
	}

	// getter & setter
	public SeedVolumeService getSeedVolumeService() {
		return seedVolumeService;
	}

	@Override
	public void setSeedVolumeService(SeedVolumeService seedVolumeService) {
		this.seedVolumeService = seedVolumeService;
	}

	@Override
	public Date getEndTime() {
		return endTime;
	}

	@Override
	public Date getStartTime() {
		return startTime;
	}

	@Override
	public String getEventId() {
		return this.eventId;
	}

	/**
	 * Has no effect; setTimespan does the channel filtering.
	 */
	@Override
	public void setChannelFilter(String networkRegex, String stationRegex, String locIdRegex, String chanRegex) {
	}

	@Override
	public void setPreFetchSize(int preFetchSize) {

	}

	@Override
	public void setSeedCache(SeedCache seedCache) {
		this.seedCache = seedCache;
	}

	/**
	 * Uses the same request loop as getNextMiniSeedData but returns the joined record bytes
	 * undecoded, in a single Waveform. Here wfs is cleared before the request is sent.
	 */
	@Override
	public ChannelWaveform getNextChannelWaveform() {
		while (clIterator.hasNext()) {
			ChannelLocator cl = clIterator.next();
			try {
				wfs.clear();
				awc.sendCommand(cl, startTime, endTime);
				if (awc.receive() == -1) {
					logger.warn("Unexpected close Archive Wave Server connection");
					return null;
				}
			} catch (IOException ioEx) {
				logger.warn(ioEx.getMessage(), ioEx);
			}

			int len = 0;
			for (byte[] bb : wfs)
				len += bb.length;
			if (len == 0)
				continue;
			byte[] buf = new byte[len];
			len = 0;
			for (byte[] bb : wfs) {
				System.arraycopy(bb, 0, buf, len, bb.length);
				len += bb.length;
			}
			wfs.clear();

			List<Waveform> wfsList = new ArrayList<Waveform>();
			Waveform w = new Waveform();
			wfsList.add(w);

			ChannelWaveform s = new ChannelWaveform();
			s.setWfsList(wfsList);

			cn.org.ralrivel.jopens.entity.ChannelLocator c = new cn.org.ralrivel.jopens.entity.ChannelLocator(cl.getNetCode(),
					cl.getStationCode(), cl.getLocID(), cl.getChanCode());
			w.setChannelLocator(c);

			w.setWaveform(buf);

			// XXX : get start time from miniseed head
			MiniSeedHeader msh = new MiniSeedHeader();
			msh.setHead(buf, 0);

			double st = msh.getStartTime();
			// The time in seconds becomes a Date, truncated to whole milliseconds.
			w.setStartTime(new Date((long) (st * 1000)));
			w.setSampRate((float) msh.getSampleRate());
			w.setRecLenth(GenericMiniSeedRecord.getRecordLength(buf));

			msh.setHead(buf, (buf.length / w.getRecLenth()) * w.getRecLenth() - w.getRecLenth());
			double ed = msh.getEndTime();
			w.setEndTime(new Date((long) (ed * 1000)));

			// XXX: effective sample number is (delta t * sample rate)
			// does NOT right, do a round operation
			int nsamples = (int) Math.round((ed - st) * w.getSampRate());

			w.setNsamples(nsamples);

			return s;

		}
		return null;
	}

	/**
	 * Read only when setSource opens the next connection.
	 */
	public void setAwcHost(String awcHost) {
		this.awcHost = awcHost;
	}

	public void setAwcPort(int awcPort) {
		this.awcPort = awcPort;
	}
}
