/*
 * Supplies waveform data for building a SEED volume, for one event or for a time window, from one
 * of three places: an archive wave server plugin, a JDBC data source queried directly, or a list
 * of Waveform objects loaded through SeedVolumeService. setSource, or the time and event setters,
 * picks the mode and opens the matching cursor. Callers then pull single records with
 * getNextMiniSeedData or per-channel groups with getNextChannelWaveform until null, and finish
 * with cleanUpSource. getDataless loads and caches the station metadata and writes the volume's
 * time range into it.
 */
package cn.org.ralrivel.seis.evtformat.seed;

import cn.org.ralrivel.jopens.entity.EventInfo;
import cn.org.ralrivel.jopens.entity.SeedConfig;
import cn.org.ralrivel.jopens.entity.Waveform;
import cn.org.ralrivel.jopens.entity.seed.Dataless;
import cn.org.ralrivel.jopens.service.ArchiveWaveServerPlugin;
import cn.org.ralrivel.jopens.service.ChannelWaveform;
import cn.org.ralrivel.jopens.service.SeedVolumeService;
import cn.org.ralrivel.seis.ChannelLocator;

import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;
import edu.iris.miniseedutils.steim.MiniSeedRecord;
import edu.iris.timeutils.TimeStamp;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Holds one source at a time: all cursor state lives in instance fields, so a new setSource or
 * setter call replaces the previous cursor.
 */
public class SeedVolumeDatabasePlugin implements SeedVolumePlugin {

	static Logger logger = Logger.getLogger(SeedVolumeDatabasePlugin.class);

	private SeedVolumeService seedVolumeService;

	/**
	 * Non-null selects event mode: getDataless then looks up the dataless by event, and
	 * initDataStore queries Waveform_event when useTimeSpan is false.
	 */
	private String eventId = null;

	private Date startTime;
	private Date endTime;

	/**
	 * In-memory cursor for the service path. count is the index of the next list item and
	 * waveformSize the list length; a size of 0 with a data source set makes both getNext methods
	 * fall back to the database cursor.
	 */
	private List<Waveform> wfs;
	private int waveformSize = 0;
	private int count = 0;

	/**
	 * True when startTime/endTime drive the queries; it is also the only case in which the archive
	 * plugin is read by the getNext methods.
	 */
	private boolean useTimeSpan = false;

	/**
	 * Seconds subtracted from startTime in the Waveform_con query; the default of 1200 starts the
	 * window 20 minutes early.
	 */
	private int preFetchSize = 1200;

	private DataSource waveformDataStore;

	private Connection waveformConnection;

	private Dataless dl = null;

	/**
	 * When true, every mode reads from waveformDataStore and seedVolumeService is not asked for
	 * waveforms.
	 */
	private boolean useWaveformDataStore = false;

	/**
	 * Statement that owns rs; rs is scrollable and shared by both data store readers.
	 */
	private Statement stmt = null;

	private ResultSet rs = null;

	/**
	 * Reused decoders, one per record size, chosen in decodeMiniSeed's callers by the row's record
	 * length.
	 */
	private GenericMiniSeedRecord g_512 = new GenericMiniSeedRecord(64, 512);
	private GenericMiniSeedRecord g_4096 = new GenericMiniSeedRecord(64, 4096);

	/**
	 * The single record returned by every getNextMiniSeedData call, so each call overwrites the
	 * record handed out before.
	 */
	private MiniSeedRecord msr = null;

	/**
	 * initDataStore uses only element 0 of each array, while the length of networkRegex sizes the
	 * begin and end arrays passed to the archive plugin.
	 */
	private String[] networkRegex = null;
	private String[] stationRegex = null;
	private String[] locIdRegex = null;
	private String[] chanRegex = null;
	private Date[] awsBeg;
	private Date[] awsEnd;

	private ArchiveWaveServerPlugin archiveWaveServerPlugin;

	private String datalessStaRegex = ".*";

	public SeedVolumeDatabasePlugin() {
		msr = new MiniSeedRecord();
	}

	@Override
	public void setSource(Object source, Object extr) {
		// Event mode: a bare event id, with no second argument.
		if (source instanceof String && extr == null) {
			eventId = (String) source;
			// Loads the dataless first so it is cached; with eventId set, its blockette 010 times
			// come from the event.
			getDataless();
			useTimeSpan = false;
			if (this.useWaveformDataStore) {
				try {
					initDataStore();
				} catch (SQLException ex) {
					logger.warn(ex.getMessage(), ex);
					waveformSize = 0;
				}
			} else {
				// Service path; if the service returns an empty list and a data source is
				// configured, the database cursor is opened instead.
				long now_ms = System.currentTimeMillis();
				wfs = seedVolumeService.getWaveform(eventId);
				waveformSize = wfs.size();
				logger.info("waveform size:" + waveformSize);
				logger.info("waveform query time: "
						+ (System.currentTimeMillis() - now_ms));
				count = 0;
				if (waveformSize == 0 && waveformDataStore != null) {
					try {
						initDataStore();
					} catch (SQLException ex) {
						logger.warn(ex.getMessage(), ex);
						waveformSize = 0;
					}
				}
			}
		} else if (source instanceof Date && extr instanceof Date) {
			// startTime and endTime are assigned and eventId cleared before getDataless, because
			// with no event it copies these two times into blockette 010.
			useTimeSpan = true;
			startTime = (Date) source;
			endTime = (Date) extr;
			eventId = null;
			getDataless();

			// The archive plugin takes over the whole window: every filter entry gets the same
			// begin and end. This needs setChannelFilter to have set a non-null networkRegex, and
			// it returns without opening a database cursor.
			if (this.archiveWaveServerPlugin != null) {
				awsBeg = new Date[networkRegex.length];
				for (int i = 0; i < awsBeg.length; i++) {
					awsBeg[i] = startTime;
				}
				awsEnd = new Date[networkRegex.length];
				for (int i = 0; i < awsEnd.length; i++) {
					awsEnd[i] = endTime;
				}
				this.archiveWaveServerPlugin.setTimespan(networkRegex,stationRegex,locIdRegex, chanRegex, awsBeg, awsEnd);
				return;
			}

			// No service list is loaded in this mode. waveformSize is 0 here, so the second branch
			// opens the database cursor whenever a data source is set.
			waveformSize = 0;
			if (this.useWaveformDataStore==true) {
				try {
					initDataStore();
				} catch (SQLException ex) {
					logger.warn(ex.getMessage(), ex);
					waveformSize = 0;
				}

			}else if (waveformSize == 0 && waveformDataStore != null) {
				try {
					initDataStore();
				} catch (SQLException ex) {
					logger.warn(ex.getMessage(), ex);
					waveformSize = 0;
				}
			}
		} else if (source instanceof String && extr instanceof String) {
			// Event id with any String second argument; its value is not read. The range is the
			// event's time, which getDataless wrote into blockette 010, and the call then proceeds
			// as a time span.
			eventId = (String) source;
			getDataless();
			useTimeSpan = true;
			startTime = dl.getVolumeIndex().getBlockette010().getStartTime();
			endTime = dl.getVolumeIndex().getBlockette010().getEndTime();

			if (this.archiveWaveServerPlugin != null) {
				awsBeg = new Date[networkRegex.length];
				for (int i = 0; i < awsBeg.length; i++) {
					awsBeg[i] = startTime;
				}
				awsEnd = new Date[networkRegex.length];
				for (int i = 0; i < awsEnd.length; i++) {
					awsEnd[i] = endTime;
				}
				this.archiveWaveServerPlugin.setTimespan(networkRegex,stationRegex,locIdRegex, chanRegex, awsBeg, awsEnd);
				return;
			}

			if (this.useWaveformDataStore) {
				try {
					initDataStore();
				} catch (SQLException ex) {
					logger.warn(ex.getMessage(), ex);
					waveformSize = 0;
				}
			}else if (waveformSize == 0 && waveformDataStore != null) {
				try {
					initDataStore();
				} catch (SQLException ex) {
					logger.warn(ex.getMessage(), ex);
					waveformSize = 0;
				}
			}

		} else {
			throw new IllegalArgumentException("arg should be String or Date");
		}
	}

	@Override
	public void cleanUpSource() {
		if (wfs != null) {
			wfs.clear();
			wfs = null;
		}
		waveformSize = 0;
		count = 0;

		eventId = null;
		endTime = null;
		startTime = null;

		// Releases the result set, statement and connection of the database cursor.
		closeDataStore();

		if(archiveWaveServerPlugin!=null){
			archiveWaveServerPlugin.cleanup();
		}
		// Dropping the cache makes the next getDataless reload metadata and times.
		dl = null;
	}

	@Override
	public boolean accept(ChannelLocator cl, double sampRate) {
		// Every channel and sample rate is accepted.
		return true;
	}

	@Override
	public Dataless getDataless() {
		// The cached dataless keeps the blockette 010 times from its first load until
		// cleanUpSource clears it.
		if (dl != null) {
			return dl;
		}
		long now_ms = (new Date()).getTime();
		long datalessId = -1;
		// Without an event, the id comes from the unique code of the service's own network info.
		if (eventId == null) {
			datalessId = seedVolumeService.findNetworkInfoSelf().getUniCode();
		} else {
			datalessId = seedVolumeService.findDatalessIdByEventId(eventId);
		}
		logger.info("Dataless Id: " + datalessId);

		dl = seedVolumeService.findDatalessById(datalessId, false, false,
				datalessStaRegex);
		if (dl == null) {
			return null;
		}
		// If either save time is missing, both are stamped with the current time and written back
		// before the dataless is reloaded.
		if (dl.getSaveTime() == null
				|| dl.getSeedConfig().getSaveTime() == null) {
			dl.setSaveTime(new java.sql.Timestamp((new Date().getTime())));
			dl.getSeedConfig().setSaveTime(
					new java.sql.Timestamp((new Date().getTime())));
			seedVolumeService.writeDataless(dl);
		}

		// Reloaded with the second flag true; from here on this object is the one returned and
		// cached.
		dl = seedVolumeService.findDatalessById(datalessId, true, false,
				datalessStaRegex);

		long scId = dl.getSeedConfig().getId();
		SeedConfig cacheSC = seedVolumeService.findSeedConfig(scId,
				datalessStaRegex);
		// Replaces the loaded seed config with the one from findSeedConfig, filtered by the same
		// station regex.
		dl.setSeedConfig(cacheSC);

		if (eventId != null) {
			EventInfo ei = seedVolumeService.getTimeInfo(eventId);
			dl.getVolumeIndex()
					.getBlockette010()
					.setStartTime(new Timestamp(ei.getStartTime().getTime()));
			dl.getVolumeIndex()
					.getBlockette010()
					.setEndTime(new Timestamp(ei.getEndTime().getTime()));
		} else
		{
			// Time mode requires startTime and endTime to be non-null here.
			dl.getVolumeIndex()
					.getBlockette010()
					.setStartTime(new Timestamp(startTime.getTime()));
			dl.getVolumeIndex().getBlockette010()
					.setEndTime(new Timestamp(endTime.getTime()));
		}
		long n_now_ms = (new Date()).getTime();
		logger.info("Station Query Time :" + (n_now_ms - now_ms));
		return dl;
	}

	/**
	 * Closes the result set, statement and connection of the last query, if any.
	 */
	private void closeDataStore() {
		try {
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
			if (waveformConnection != null) {
				waveformConnection.close();
				waveformConnection = null;
			}
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
		}
	}

	private void initDataStore() throws SQLException {

		long now_ms = System.currentTimeMillis();
		// Reset because getChannelWaveformFromDataStore uses count as the cursor's row number.
		count = 0;
		// Any previous cursor is closed before a new connection is taken.
		closeDataStore();
		waveformConnection = waveformDataStore.getConnection();
		String channelFilter = "";
		List<String> filterParams = new ArrayList<String>();
		// An empty first element adds no filter for that column. Each regex is bound as a
		// parameter, not joined into the SQL.
		if (networkRegex != null && networkRegex[0].length() != 0) {
			channelFilter += " AND Net_code REGEXP ?";
			filterParams.add(networkRegex[0]);
		}
		if (stationRegex != null && stationRegex[0].length() != 0) {
			channelFilter += " AND Sta_code REGEXP ?";
			filterParams.add(stationRegex[0]);
		}
		if (locIdRegex != null && locIdRegex[0].length() != 0) {
			channelFilter += " AND Loc_id REGEXP ?";
			filterParams.add(locIdRegex[0]);
		}
		if (chanRegex != null && chanRegex[0].length() != 0) {
			channelFilter += " AND Chn_code REGEXP ?";
			filterParams.add(chanRegex[0]);
		}
		if (useTimeSpan) {
			// Example: startTime 10:00:00 with preFetchSize 1200 gives a lower bound of 09:40:00,
			// formatted as yyyyMMddHHmmss.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

			//发震时刻前后时间
			String start_time = sdf.format(new Date(startTime.getTime() - preFetchSize * 1000l));
			String end_time = sdf.format(endTime);

			Calendar c = new GregorianCalendar();
			//设置时间
			c.setTime(new Date(startTime.getTime() - preFetchSize * 1000l));

			c.setTime(endTime);

			// Sorting by channel and then by start time keeps each channel's rows contiguous,
			// which the grouping in getChannelWaveformFromDataStore depends on.
			String sqlStr = "select * from Waveform_con where Start_time >= ? AND Start_time <= ?"
					+ channelFilter + " order by Net_code, Sta_code, Loc_id, Chn_code, Start_time, Start_time_frac";
			// End is inserted at 0 first, then start, so the list reads start, end, then the regex
			// values in placeholder order.
			filterParams.add(0, end_time);
			filterParams.add(0, start_time);
			rs = executeQuery(sqlStr, filterParams);
		} else {
			String sqlStr = "select * from Waveform_event where Event_id=?"
					+ channelFilter + " order by Net_code, Sta_code, Loc_id, Chn_code, Start_time, Start_time_frac";
			filterParams.add(0, eventId);
			rs = executeQuery(sqlStr, filterParams);
		}

		logger.info("waveform query time: "
				+ (System.currentTimeMillis() - now_ms));
	}

	// Binds the parameters in order; the statement stays open for the returned result set
	private ResultSet executeQuery(String sqlStr, List<String> params) throws SQLException {
		// Held in stmt so cleanUpSource can close it.
		// Scrollable, because getChannelWaveformFromDataStore steps back with absolute().
		PreparedStatement ps = waveformConnection.prepareStatement(sqlStr, ResultSet.TYPE_SCROLL_INSENSITIVE,
				ResultSet.CONCUR_READ_ONLY);
		stmt = ps;
		for (int i = 0; i < params.size(); i++) {
			ps.setString(i + 1, params.get(i));
		}
		return ps.executeQuery();
	}

	private MiniSeedRecord getNextMiniSeedDataFromDataStore() throws
			SQLException {
		// Advances the shared cursor and returns null once it is past the last row.
		if (!rs.next()) {
			return null;
		}
		Blob waveform = rs.getBlob("waveform");
		int len = (int) waveform.length();
		// Blob positions are 1-based, so this reads the whole value.
		byte[] buf = waveform.getBytes(1, len);
		if (buf.length % 512 != 0) {
			logger.warn("Internal Error! buf.length =" + buf.length);
		}

		msr.setNetwork(rs.getString("Net_code"));
		msr.setStation(rs.getString("Sta_code"));
		msr.setLocID(rs.getString("Loc_id"));
		msr.setChannel(rs.getString("Chn_code"));

		// The fraction is in units of 1/10000 s. Example: a Start_time of 1000 ms and a frac of
		// 2500 give 1.0 + 0.25 = 1.25 s.
		double st = ((double) rs.getTimestamp("Start_time").getTime()) / 1000 + ((double)
				rs.getInt("Start_time_frac")) / 10000;
		msr.setStartTime(st);
		double ed = ((double) rs.getTimestamp("End_time").getTime()) / 1000 + ((double) rs.
				getInt("End_time_frac")) / 10000;
		msr.setEndTime(ed);

		msr.setSampleRate(rs.getDouble("Samp_rate"));
		msr.setRecordLength(rs.getInt("Rec_lenth"));

		// Example: a 10 s span at 100 Hz gives 1000 samples; the data array is sized to this, and
		// decoded samples beyond it are dropped.
		int nsamples = (int) (Math.round((msr.getEndTime() - msr.getStartTime())
				* msr.getSampleRate()));
		msr.setNumSamples(nsamples);

		msr.setData(new int[nsamples]);

		if (msr.getRecordLength() == 4096) {
			decodeMiniSeed(buf, 4096, g_4096, msr);
		} else {
			decodeMiniSeed(buf, 512, g_512, msr);
		}

		return msr;
	}

	@Override
	public MiniSeedRecord getNextMiniSeedData() {
		// Checked in order: archive plugin (time mode only), forced data store, data store
		// fallback when the service list is empty, then the in-memory list.
		if(useTimeSpan && this.archiveWaveServerPlugin !=null){
			return this.archiveWaveServerPlugin.getNextMiniSeedData();
		}else if (this.useWaveformDataStore){
			MiniSeedRecord gmsr = null;
			try {
				gmsr = getNextMiniSeedDataFromDataStore();
			} catch (SQLException ex) {
				logger.warn(ex.getMessage(), ex);
			}
			return gmsr;			
		}else if(waveformSize == 0 && waveformDataStore != null){
			MiniSeedRecord gmsr = null;
			try {
				gmsr = getNextMiniSeedDataFromDataStore();
			} catch (SQLException ex) {
				logger.warn(ex.getMessage(), ex);
			}
			return gmsr;
		}else if (count < waveformSize) {
			Waveform w = wfs.get(count++);
			double st, ed;
			msr.setNetwork(w.getChannelLocator().getNetCode());
			msr.setStation(w.getChannelLocator().getStationCode());
			msr.setLocID(w.getChannelLocator().getLocId());
			msr.setChannel(w.getChannelLocator().getChanCode());

			// Same seconds-plus-1/10000 conversion as the database path.
			st = ((double) w.getStartTime().getTime()) / 1000 + ((double) w.
					getStartTimeFrac()) / 10000;
			msr.setStartTime(st);
			ed = ((double) w.getEndTime().getTime()) / 1000 + ((double) w.
					getEndTimeFrac()) / 10000;
			msr.setEndTime(ed);

			msr.setSampleRate(w.getSampRate());
			msr.setRecordLength(w.getRecLenth());

			int nsamples = (int) (Math.round((msr.getEndTime() - msr.
					getStartTime())
					* msr.getSampleRate()));
			msr.setNumSamples(nsamples);

			msr.setData(new int[nsamples]);

			if (msr.getRecordLength() == 4096) {
				decodeMiniSeed(w.getWaveform(), 4096, g_4096, msr);
			} else {
				decodeMiniSeed(w.getWaveform(), 512, g_512, msr);
			}

			return msr;
		}
		return null;
	}

	private void decodeMiniSeed(byte[] buf, int mseedSize, GenericMiniSeedRecord g,
			MiniSeedRecord msr) {
		// Each fixed-size record is copied out of buf in turn; buf holds consecutive records of
		// mseedSize bytes.
		byte[] mbuf = new byte[mseedSize];
		int[] udata = null;
		int index = 0;
		// Start of the target array, in milliseconds, against which each record's start is placed.
		long startMs = Math.round(msr.getStartTime() * 1000);

		TimeStamp gts = null;
		int[] data = msr.getData();

		for (int i = 0; i < buf.length; i += mseedSize) {
			System.arraycopy(buf, i, mbuf, 0, mseedSize);
			g.setEncodeBuffer(mbuf);
			boolean success = false;
			// Records that fail to decompress are skipped and leave their span of data at zero.
			success = g.decompress();

			if (success) {
				udata = g.getUData();
				gts = g.getStartTime();
				//计算偏移位
				long ms = gts.getTime() / 1000 * 1000 + gts.getNanos() / 1000000;

				// ms keeps whole seconds from getTime and takes the sub-second part from getNanos.
				// Example: a record starting 2000 ms after startMs at 100 Hz lands at index 200.
				index = (int) Math.round((ms - startMs) * msr.getSampleRate()
						/ 1000);
				// Records starting before the target array are skipped entirely.
				if (index >= 0) {
					if (index >= data.length) {
						logger.info("bad packet: " + g);
						continue;
					}
					int nn = 0;
					// A record that runs past the end is truncated to the remaining slots.
					if (index + udata.length > data.length) {
						for (int k = 0; k < data.length - index; k++) {
							nn = index + k;
							data[nn] = udata[k];
						}
					} else {
						System.arraycopy(udata, 0, data, index, udata.length);
						nn = (index + udata.length - 1);
					}

					// Copies the last decoded sample into the next slot; a following contiguous
					// record overwrites it.
					if ((nn + 1) < data.length) {
						data[nn + 1] = data[nn];
					}
				}
			}
		}
	}

	@Override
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
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
		// Nothing is queried until both times are set; the query then repeats on every later call
		// to either setter.
		if (this.startTime == null || this.endTime == null) {
			return;
		}
		this.useTimeSpan = true;

		if (this.useWaveformDataStore) {
			try {
				initDataStore();
			} catch (SQLException ex) {
				logger.warn(ex.getMessage(), ex);
				waveformSize = 0;
			}
		} else {
			long now_ms = System.currentTimeMillis();
			wfs = seedVolumeService.getWaveform(startTime, endTime);
			waveformSize = wfs.size();
			logger.info("waveform size: " + waveformSize);
			logger.info("waveform query time: "
					+ (System.currentTimeMillis() - now_ms));
			count = 0;
			if (waveformSize == 0 && waveformDataStore != null) {
				try {
					initDataStore();
				} catch (SQLException ex) {
					logger.warn(ex.getMessage(), ex);
					waveformSize = 0;
				}
			}
		}
	}

	@Override
	public Date getStartTime() {
		return startTime;
	}

	@Override
	public void setStartTime(Date startTime) {
		// Same rule as setEndTime: reload only once both bounds are present.
		this.startTime = startTime;
		if (this.startTime == null || this.endTime == null) {
			return;
		}
		this.useTimeSpan = true;
		if (this.useWaveformDataStore) {
			try {
				initDataStore();
			} catch (SQLException ex) {
				logger.warn(ex.getMessage(), ex);
				waveformSize = 0;
			}
		} else {
			long now_ms = System.currentTimeMillis();
			wfs = seedVolumeService.getWaveform(startTime, endTime);
			waveformSize = wfs.size();
			logger.info("waveform size: " + waveformSize);
			logger.info(
					"waveform query time: " + (System.currentTimeMillis() - now_ms));
			count = 0;
			if (waveformSize == 0 && waveformDataStore != null) {
				try {
					initDataStore();
				} catch (SQLException ex) {
					logger.warn(ex.getMessage(), ex);
					waveformSize = 0;
				}
			}
		}
	}

	@Override
	public String getEventId() {
		return eventId;
	}

	@Override
	public void setEventId(String eventId) {
		this.eventId = eventId;

		// Switches to event mode but does not reload the dataless; a cached one keeps its earlier
		// times.
		useTimeSpan = false;
		if (this.useWaveformDataStore) {
			try {
				initDataStore();
			} catch (SQLException ex) {
				logger.warn(ex.getMessage(), ex);
				waveformSize = 0;
			}
		} else {
			long now_ms = System.currentTimeMillis();
			wfs = seedVolumeService.getWaveform(eventId);
			waveformSize = wfs.size();
			logger.info("waveform size: " + waveformSize);
			logger.info(
					"waveform query time: " + (System.currentTimeMillis() - now_ms));
			count = 0;
			if (waveformSize == 0 && waveformDataStore != null) {
				try {
					initDataStore();
				} catch (SQLException ex) {
					logger.warn(ex.getMessage(), ex);
					waveformSize = 0;
				}
			}
		}
	}

	public DataSource getWaveformDataStore() {
		return waveformDataStore;
	}

	public void setWaveformDataStore(DataSource waveformDataStore) {
		this.waveformDataStore = waveformDataStore;
	}

	@Override
	public void setChannelFilter(String[] netRe, String[] staRe, String[] locRe,
			String[] chaRe, Date[] awsBeg, Date[] awsEnd) {
		// Arrays are kept by reference; in the archive cases setSource overwrites awsBeg and
		// awsEnd with the window times.
		networkRegex = netRe;
		stationRegex = staRe;
		locIdRegex = locRe;
		chanRegex = chaRe;
		this.awsBeg = awsBeg;
		this.awsEnd = awsEnd;
	}

	public void setPreFetchSize(int preFetchSize) {
		// Value in seconds, applied only to time-span database queries.
		this.preFetchSize = preFetchSize;
	}

	@Override
	public void setDatalessStaRegex(String staRegex) {
		this.datalessStaRegex = staRegex;
	}

	public void setArchiveWaveServerPlugin(
			ArchiveWaveServerPlugin archiveWaveServerPlugin) {
		this.archiveWaveServerPlugin = archiveWaveServerPlugin;
	}

	public ChannelWaveform getNextChannelWaveform() {
		// Same source priority as getNextMiniSeedData; database errors are printed and yield null.
		if(this.useTimeSpan && this.archiveWaveServerPlugin !=null){ 
			return archiveWaveServerPlugin.getNextChannelWaveform();    			
		}else if (this.useWaveformDataStore){
			ChannelWaveform cwf = null;
			try {
				cwf = getChannelWaveformFromDataStore();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return cwf;		        		
		}else if(waveformSize == 0 && waveformDataStore != null){
			ChannelWaveform cwf = null;
			try {
				cwf = getChannelWaveformFromDataStore();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return cwf;
		}else if (count == wfs.size()) {
			return null;
		}

		ChannelWaveform s = new ChannelWaveform();
		Waveform w = wfs.get(count++);

		String netCode0 = w.getChannelLocator().getNetCode();
		String staCode0 = w.getChannelLocator().getStationCode();
		String locId0 = w.getChannelLocator().getLocId();
		String channel0 = w.getChannelLocator().getChanCode();

		String netCode = null;
		String staCode = null;
		String locId = null;
		String channel = null;

		List<Waveform> wfsList = new ArrayList<Waveform>();
		s.setWfsList(wfsList);
		s.getWfsList().add(w);
		s.setNetworkCode(netCode0);
		s.setStation(staCode0);
		s.setLocId(locId0);
		s.setChannel(channel0);
		// Collects the following items while all four codes match the first, so only adjacent
		// items of one channel are grouped.
		for (int i = count; i < waveformSize; i++) {
			w = wfs.get(i);
			netCode = w.getChannelLocator().getNetCode();
			staCode = w.getChannelLocator().getStationCode();
			locId = w.getChannelLocator().getLocId();
			channel = w.getChannelLocator().getChanCode();

			if (!netCode.equals(netCode0)
					|| !staCode.equals(staCode0)
					|| !locId.equals(locId0)
					|| !channel.equals(channel0)) {
				// Leaves count on the first item of the next channel for the following call.
				count = i;
				return s;
			}
			s.getWfsList().add(w);
		}
		return s;
	}

	private ChannelWaveform getChannelWaveformFromDataStore() throws SQLException {
		if (!rs.next()) {
			return null;
		}
		// count tracks the cursor's 1-based row number; it matches only when rows are read through
		// this method since initDataStore reset it.
		count++;

		String netCode0 = rs.getString("Net_code");
		String staCode0 = rs.getString("Sta_code");
		String locId0 = rs.getString("Loc_id");
		String channel0 = rs.getString("Chn_code");


		String netCode = null;
		String staCode = null;
		String locId = null;
		String channel = null;

		List<Waveform> wfsList = new ArrayList<Waveform>();
		ChannelWaveform s = new ChannelWaveform();

		s.setWfsList(wfsList);
		s.getWfsList().add(wrapedWaveformFromDataStore());
		s.setNetworkCode(netCode0);
		s.setStation(staCode0);
		s.setLocId(locId0);
		s.setChannel(channel0);

		while (rs.next()) {
			count++;
			netCode = rs.getString("Net_code");
			staCode = rs.getString("Sta_code");
			locId = rs.getString("Loc_id");
			channel = rs.getString("Chn_code");

			if (!netCode.equals(netCode0)
					|| !staCode.equals(staCode0)
					|| !locId.equals(locId0)
					|| !channel.equals(channel0)) {
				// Steps back so the next call's rs.next() lands on the new channel's row. Example:
				// rows 1 to 3 are channel A and row 4 is B; count reaches 4, is set to 3, and
				// absolute(3) leaves row 4 for the next call.
				count--;
				rs.absolute(count);
				return s;
			}
			s.getWfsList().add(wrapedWaveformFromDataStore());
		}
		return s;
	}

	/**
	 * Builds a Waveform from the cursor's current row without moving the cursor; a SQLException is
	 * logged and a partly filled Waveform is returned.
	 */
	private Waveform wrapedWaveformFromDataStore() {
		Waveform w = new Waveform();
		try {
			cn.org.ralrivel.jopens.entity.ChannelLocator c = new cn.org.ralrivel.jopens.entity.ChannelLocator();
			w.setChannelLocator(c);

			Blob waveform = rs.getBlob("waveform");
			int len = (int) waveform.length();
			byte[] buf = waveform.getBytes(1, len);
			if (buf.length % 512 != 0) {
				logger.warn("Internal Error! buf.length =" + buf.length);
			}
			w.setWaveform(buf);

			w.getChannelLocator().setNetCode(rs.getString("Net_code"));
			w.getChannelLocator().setStationCode(rs.getString("Sta_code"));
			w.getChannelLocator().setLocId(rs.getString("Loc_id"));
			w.getChannelLocator().setChanCode(rs.getString("Chn_code"));

			w.setStartTime(rs.getTimestamp("Start_time"));
			w.setStartTimeFrac(rs.getInt("Start_time_frac"));
			w.setEndTime(rs.getTimestamp("End_time"));
			w.setEndTimeFrac(rs.getInt("End_time_frac"));

			// The sample rate is narrowed to float for Waveform, and nsamples below uses that
			// float.
			w.setSampRate((float) rs.getDouble("Samp_rate"));
			w.setRecLenth(rs.getInt("Rec_lenth"));

			w.setEncodeFormat(rs.getInt("Encode_format"));
			double st = ((double) rs.getTimestamp("Start_time").getTime()) / 1000 + ((double) rs.
					getInt("Start_time_frac")) / 10000;
			double ed = ((double) rs.getTimestamp("End_time").getTime()) / 1000 + ((double) rs.
					getInt("End_time_frac")) / 10000;

			int nsamples = (int) (Math.round((ed - st) * w.getSampRate()));
			w.setNsamples(nsamples);

		} catch (SQLException e) {
			logger.warn(e.getMessage(), e);
		}
		return w;
	}
}
