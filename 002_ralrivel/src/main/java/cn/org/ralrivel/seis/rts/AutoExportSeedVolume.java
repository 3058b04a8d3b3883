/*
 * Exports seismic waveform data into SEED volume files, either once from the command line or as a
 * daily loop. main loads a Spring context, takes the "aesv" bean and picks a mode from its first
 * argument: a fixed time span, one event typed on the command line, a catalog text file, a run of
 * whole days, or a background thread. Every mode ends in the five-argument seedVolumeExport, which
 * reads the default dataless and keeps the stations that pass the exclude pattern, the distance
 * limit and the network.station pattern. It then hands the time window and station list to
 * SeedExporterUtil. Day exports also pass each event's first catalog through the inherited feed
 * filter.
 */
package cn.org.ralrivel.seis.rts;

import cn.org.ralrivel.convert.SphereUtil;
import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.EventInfo;
import cn.org.ralrivel.jopens.entity.seed.Dataless;
import cn.org.ralrivel.jopens.entity.seed.Station;
import cn.org.ralrivel.jopens.service.ArchiveWaveServerPlugin;
import cn.org.ralrivel.jopens.service.EventExportPlugin;
import cn.org.ralrivel.jopens.service.SeedExporterUtil;
import cn.org.ralrivel.jopens.service.SeedVolumeService;
import cn.org.ralrivel.seis.AbstractCatalogFilter;
import cn.org.ralrivel.util.Log4jConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Scanner;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.regexp.RE;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * 每天自动将地震事件导出为SeedVolume.
 * 
 */
public class AutoExportSeedVolume extends AbstractCatalogFilter implements Runnable {

	static Logger logger = Logger.getLogger(AutoExportSeedVolume.class);

	/**
	 * Assigned by main before the bean is fetched from it.
	 */
	public static ApplicationContext ctx;
	
	/** 运行时间 */
	private int hourOfDay = 8, moh = 3;

	/** 导出文件的路径 */
	private String exportPath;

	/**
	 * Supplies events, catalogs and the dataless, and serves as both the station and the waveform
	 * service of each export plugin.
	 */
	private SeedVolumeService seedVolumeService;

	/**
	 * Passed to every EventExportPlugin this class builds.
	 */
	private ArchiveWaveServerPlugin awsPlugin;

	/** 选台的正则表达式，默认是全部 */
	private String nsRegexp = ".*";
	/** 排除台 */
	private String excludeRegexp;

	/** 选台震中距（角度），默认是全部 */
	private double delta = 180;
	
	/** 事发前的长度（秒） */
	private int preSecond = 60;

	/**
	 * Checks the clock every 40 seconds against hourOfDay:moh in local time. The sleep is shorter
	 * than a minute, so the set minute cannot pass between two checks.
	 */
	public void run() {
		while (true) {
			// 到达设定的运行时间（时:分）时导出前一天的事件
			Date now = new Date();
			GregorianCalendar c = new GregorianCalendar();
			c.setTime(now);
			int hod = c.get(Calendar.HOUR_OF_DAY);
			int amoh = c.get(Calendar.MINUTE);
			// Cuts epoch milliseconds down to a whole multiple of one day, which is midnight UTC.
			// For example, 100000000 ms becomes 86400000, and the day exported then starts at 0.
			long ms = now.getTime() / 86400000l * 86400000l;
			if (hod == hourOfDay && moh == amoh) {
				export(new Date(ms - 86400000));
			}
			try {
				// sleep 40秒
				Thread.sleep(40000);
			} catch (InterruptedException e) {
				// The interrupt is only printed and the loop goes on, so interrupting the thread
				// does not stop it.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * @param cataFile
	 *            格式：时间 纬度 经度？ 深度 大地震？ 震级
	 * @throws Exception
	 */
	public void exportEventByCatalog(String cataFile) throws Exception {
		// Each line is read as date, time, latitude, longitude, depth, one ignored token, then
		// magnitude. The post-event length comes from the magnitude.
		BufferedReader fr = new BufferedReader(new FileReader(cataFile));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String line = null;
		while ((line = fr.readLine()) != null) {
			Catalog c = new Catalog();
			Scanner sc = new Scanner(line);
			// A "0" is appended to the time token to fill out the milliseconds field. For example,
			// "12:30:45.12" becomes "12:30:45.120".
			Date origin = sdf.parse(sc.next() + " " + sc.next() + "0");
			c.setFullOriginTime(origin);
			c.setLat(sc.nextFloat());
			c.setLon(sc.nextFloat());
			c.setDepth(sc.nextFloat());
			// Skips the fifth value on the line.
			sc.next();
			c.setM(sc.nextFloat());
			int nsec = estimateLength(c.getM());
			exportEventByCatalog(c, nsec);

			sc.close();
		}
		fr.close();
	}

	/**
	 * 根据震级估算事后长度（秒）
	 */
	private int estimateLength(float m) {
		// Steps of half a magnitude from 3 up. For example, M 4.7 falls through to the m < 5.0
		// branch and gets 2400 s. A NaN magnitude fails every comparison and gets 10800.
		if (m < 3) {
			return 600;
		} else if (m < 4.0f) {
			return 900;
		} else if (m < 4.5) {
			return 1800;
		} else if (m < 5.0) {
			return 2400;
		} else if (m < 5.5) {
			return 3600;
		} else if (m < 6.0) {
			return 4800;
		} else if (m < 6.5) {
			return 6000;
		} else if (m < 7.0) {
			return 7200;
		} else if (m < 7.5) {
			return 8400;
		} else {
			return 10800;
		}
	}

	/**
	 * The window runs from preSecond before the origin to length seconds after it. With the
	 * defaults and length 900, that is 960 s in total. length * 1000 is computed in int, so it
	 * holds only for lengths up to 2147483 seconds.
	 */
	public void exportEventByCatalog(Catalog c, int length) {
		Date otime = c.getFullOriginTime();
		// The file is named by the origin time as yyyyMMddHHmmss, so two events in the same second
		// write to the same file.
		String fn = String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS", otime);
		logger.info("Exporting " + fn);
		File exFile = new File(exportPath, fn + ".seed");
		seedVolumeExport(seedVolumeService, c,
				exFile.getAbsolutePath(), new Date(otime.getTime()-preSecond * 1000), new Date(otime.getTime()
						+ length * 1000));
	}
	
	/**
	 * Passes no catalog, so no distance limit applies and every station passing the patterns is
	 * kept.
	 */
	public void exportTimespanEvent(Date begDate, int length){
		String fn = String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS", begDate);
		logger.info("Exporting " + fn);
		File exFile = new File(exportPath, fn + ".seed");
		seedVolumeExport(seedVolumeService, null,
				exFile.getAbsolutePath(), begDate, new Date(begDate.getTime() + length * 1000));
	}

	/**
	 * Covers 24 hours from begDate. Each event's window is its own start and end time, not
	 * preSecond plus an estimated length.
	 */
	public void export(Date begDate) {
		Date endDate = new Date(begDate.getTime() + 86400000);

		List<EventInfo> evtList = seedVolumeService.findEventInfoList(begDate,
				endDate);

		logger.info("Export beginning...");
		for (EventInfo ei : evtList) {
			String eid = ei.getEventId();
			List<Catalog> cs = seedVolumeService.findCatalogByEventId(eid);
			// Events without a catalog are skipped, and only the first catalog is used for
			// filtering and distance.
			if (cs.size() == 0)
				continue;

			// 事件过滤
			if (!feed(cs.get(0)))
				continue;

			logger.info("Exporting " + eid);
			File exFile = new File(exportPath, eid + ".seed");
			seedVolumeExport(seedVolumeService, cs.get(0),
					exFile.getAbsolutePath(), ei.getStartTime(),
					ei.getEndTime());
		}
		logger.info("Export operation finised.");
	}

	/**
	 * Builds a new exporter and plugin on every call, so no export state carries over between
	 * events.
	 */
	private boolean seedVolumeExport(SeedVolumeService exportService,
			Catalog c, String exportFileName, Date startTime, Date endTime) {
		SeedExporterUtil util = new SeedExporterUtil();
		EventExportPlugin seedExportPlugin = new EventExportPlugin();
		seedExportPlugin.setStationService(exportService);
		seedExportPlugin.setWaveformService(exportService);
		seedExportPlugin.setAwsPlugin(awsPlugin);
		util.setSeedExportPlugin(seedExportPlugin);
		Dataless dl = exportService.findDefaultDataless();
		seedExportPlugin.setDataless(dl);

		util.setStartTime(startTime);
		util.setEndTime(endTime);
		util.setFile(new File(exportFileName));

		Vector<String> netVec = new Vector<String>();
		Vector<String> stationVec = new Vector<String>();
		RE reNS = new RE(nsRegexp);
		// With no exclude pattern, no station is excluded.
		RE reExclude = excludeRegexp == null ? null : new RE(excludeRegexp);
		for (Station s : dl.getSeedConfig().getStation()) {
			// 排除台
			if (reExclude != null && reExclude.match(new String(s
					.getBlockette050().getNetworkCode()
					+ "." + s.getBlockette050().getStation())))
				continue;
			// 震中距
			if (c!=null && c.getLat() > -90) {
				// Reached only with a catalog whose latitude is above -90. A latitude of -90 or
				// less turns the distance test off.
				double clat = c.getLat();
				double clon = c.getLon();
				double slat = s.getBlockette050().getLatitude();
				double slon = s.getBlockette050().getLongitude();
				double del = SphereUtil.distOnSphere(clat, clon, slat, slon);
				if (del > delta)
					continue;
			}
			// 台网正则表达式（默认为.*全部符合）
			boolean found = reNS.match(new StringBuilder(String.valueOf(s.getBlockette050()
					.getNetworkCode())).append(".")
					.append(s.getBlockette050().getStation()).toString());
			// Network and station are added together, so both lists keep the same length and order
			// for setNetStation.
			if (found) {
				netVec.add(s.getBlockette050().getNetworkCode());
				stationVec.add(s.getBlockette050().getStation());
			}
		}
		String[] net = new String[netVec.size()];
		String[] station = new String[net.length];
		netVec.toArray(net);
		stationVec.toArray(station);
		util.setNetStation(net, station);

		try {
			// An IOException is logged and reported as false, but callers in this class ignore the
			// result. Other exceptions reach the caller.
			util.export();
		} catch (IOException ex) {
			logger.warn(ex.getMessage(), ex);
			return false;
		}
		logger.info("Exported seed volume data into " + util.getFile());
		return true;
	}

	/**
	 * The stations come from a dataless looked up by event id. Selection is left to the exporter
	 * through nsRegexp, so neither the exclude pattern nor delta applies here.
	 */
	boolean seedVolumeExport(SeedVolumeService exportService,
			String exportFileName, String eventId) {
		SeedExporterUtil util = new SeedExporterUtil();
		EventExportPlugin seedExportPlugin = new EventExportPlugin();
		seedExportPlugin.setStationService(exportService);
		seedExportPlugin.setWaveformService(exportService);
		seedExportPlugin.setAwsPlugin(awsPlugin);
		util.setSeedExportPlugin(seedExportPlugin);
		Dataless dl = exportService.findDatalessByEventId(eventId, ".*");
		seedExportPlugin.setDataless(dl);
		util.setEventId(eventId);
		util.setFile(new File(exportFileName));
		util.setNetStationRegexp(nsRegexp);

		try {
			util.export();
		} catch (IOException ex) {
			logger.warn(ex.getMessage(), ex);
			return false;
		}
		logger.info("Exported seed volume data into " + util.getFile());
		return true;
	}

	public String getExportPath() {
		return exportPath;
	}

	public void setExportPath(String exportPath) {
		this.exportPath = exportPath;
	}

	public int getHourOfDay() {
		return hourOfDay;
	}

	/**
	 * Compared with Calendar.HOUR_OF_DAY, so the range is 0 to 23. moh is compared with the
	 * minute, 0 to 59.
	 */
	public void setHourOfDay(int hourOfDay) {
		this.hourOfDay = hourOfDay;
	}

	public int getMoh() {
		return moh;
	}

	public void setMoh(int moh) {
		this.moh = moh;
	}

	public String getNsRegexp() {
		return nsRegexp;
	}

	/**
	 * Matched against "NETWORK.STATION" for each station of the dataless.
	 */
	public void setNsRegexp(String nsRegexp) {
		this.nsRegexp = nsRegexp;
	}

	public double getDelta() {
		return delta;
	}

	/**
	 * Compared with the distance from SphereUtil.distOnSphere between epicentre and station.
	 */
	public void setDelta(double delta) {
		this.delta = delta;
	}

	public SeedVolumeService getSeedVolumeService() {
		return seedVolumeService;
	}

	public void setSeedVolumeService(SeedVolumeService seedVolumeService) {
		this.seedVolumeService = seedVolumeService;
	}

	public ArchiveWaveServerPlugin getAwsPlugin() {
		return awsPlugin;
	}

	public void setAwsPlugin(ArchiveWaveServerPlugin awsPlugin) {
		this.awsPlugin = awsPlugin;
	}

	private static void usage() {
		System.out
				.println("Usage: java AutoExportSeedVolume -ts \"yyyy-MM-dd HH:mm:ss\" nsec");
		System.out
				.println("       java AutoExportSeedVolume -catalog \"yyyy-MM-dd HH:mm:ss\" lat lon depth mag nsec");
		System.out
				.println("       java AutoExportSeedVolume -catalog catalog.txt");
		System.out
		.println("       java AutoExportSeedVolume -batch \"yyyy-MM-dd HH:mm:ss\" nday");
		System.out.println("       java AutoExportSeedVolume -auto");
		System.out.println("       java AutoExportSeedVolume -help");
	}

	public static void main(String[] args) throws Exception {
		Log4jConfig.loadForMain("AutoExportSeedVolume.properties");
		ctx = new FileSystemXmlApplicationContext(new String[] { "AutoExportSeedVolume.xml" });
		AutoExportSeedVolume aesv = (AutoExportSeedVolume) ctx.getBean("aesv");

		// No arguments or -help print the usage and exit with status -1.
		if (args.length == 0 || args[0].equals("-help")) {
			usage();
			System.exit(-1);
		} else if (args.length != 0) {
			Date beg = null;
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// 0=timespan, 1=catalog, 2=catalog file, 3=batch, 4=auto
			int mode = -1;
			int n = 0;
			int nsec = 0;
			// An unknown first argument leaves mode at -1, so no case matches and nothing is
			// exported.
			if (args[n].equals("-ts")) 
				mode = 0;
			else if (args[n].equals("-catalog")) 
				mode = args.length > 2 ? 1 : 2;
			else if (args[n].equals("-batch")) 
				mode = 3;
			else if (args[n].equals("-auto")) 
				mode = 4;

			n++;
			// Only date parse errors print the usage. Missing arguments or bad numbers end main
			// with an exception.
			try {
			switch (mode) {
			case 0:
				beg = sdf.parse(args[n++]);
				nsec = Integer.parseInt(args[n]);
				aesv.exportTimespanEvent(beg, nsec);
				break;
			case 1:
				beg = sdf.parse(args[n++]);
				Catalog c = new Catalog();
				c.setFullOriginTime(beg);
				c.setLat(Float.parseFloat(args[n++]));
				c.setLon(Float.parseFloat(args[n++]));
				c.setDepth(Float.parseFloat(args[n++]));
				c.setM(Float.parseFloat(args[n++]));
				nsec = Integer.parseInt(args[n]);
				aesv.exportEventByCatalog(c, nsec);
				break;
			case 2:
				aesv.exportEventByCatalog(args[n]);
				break;
			case 3:
				beg = sdf.parse(args[n++]);
				int nday = 1;
				if(args.length>n)
					nday = Integer.parseInt(args[n]);
				for(int i=0; i<nday; i++)
					aesv.export(new Date(beg.getTime()+i*24*3600*1000L));
				break;
			case 4:
				System.out.println("Run AutoExportSeedVolume in daemon mode...");
				// The new thread inherits the non-daemon status of the main thread, so the JVM
				// keeps running after main returns.
				Thread thr = new Thread(aesv);
				thr.start();
				break;
			}
			} catch (ParseException ex) {
				usage();
			}
		}
	}
}
