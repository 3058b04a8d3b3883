/*
 * Reads every phase file in a directory, groups per-station phase readings into catalogs by
 * estimated origin time, computes a magnitude for each catalog and stores the catalogs with enough
 * phases as events through the seed volume service. importPhase drives the run: readAllPhase, then
 * weavePhase, then calcMag, then writeCatalog for each catalog with at least minPhaseCount phases.
 * The shared cataList carries catalogs between these steps, so weavePhase must run before calcMag
 * and writeCatalog. Origin times come from getOriginTime, tried first with a local travel-time
 * model and then with the iasp91 TauP model.
 */
package cn.org.ralrivel.seis.convert;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.CatalogA;
import cn.org.ralrivel.jopens.entity.EventInfo;
import cn.org.ralrivel.jopens.entity.NetworkInfo;
import cn.org.ralrivel.jopens.entity.Phase;
import cn.org.ralrivel.jopens.entity.PhaseA;
import cn.org.ralrivel.jopens.entity.Pick;
import cn.org.ralrivel.jopens.message.EventInfoReference;
import cn.org.ralrivel.jopens.service.SeedVolumeService;
import cn.org.ralrivel.seis.EventInfoUtils;
import cn.org.ralrivel.seis.location.AutoMag;
import cn.org.ralrivel.seis.location.ComputedTravelTime;
import cn.org.ralrivel.seis.location.LocalPlusCountry;
import cn.org.ralrivel.seis.location.MagnitudeFactory;
import cn.org.ralrivel.seis.location.MagnitudeInf;
import cn.org.ralrivel.seis.location.TauPToolkit;
import cn.org.ralrivel.util.Log4jConfig;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class EdasPhase2JOPENS {

	static Logger logger = Logger.getLogger(EdasPhase2JOPENS.class);

	private SeedVolumeService seedVolumeService;
	private String phasePath;
	/**
	 * Seconds; an estimated origin joins the first catalog whose origin lies strictly closer than
	 * this.
	 */
	private double maxOriginDiff;
	private int minPhaseCount;

	/**
	 * Filled by weavePhase and read by calcMag and importPhase; it is never cleared, so a second
	 * importPhase call adds to the earlier catalogs.
	 */
	private List<Catalog> cataList = new LinkedList<>();

	/**
	 * 导入Edas Phase
	 */
	public void importPhase() {

		List<EdasPhase.PHA> list = readAllPhase();
		weavePhase(list);

		calcMag();

		logger.info(String.format("total %d event", cataList.size()));

		for (Catalog c : cataList) {
			if (c.getPhases().size() >= minPhaseCount) {
				writeCatalog(c);
			}
		}
	}

	/**
	 * For each amplitude phase (type other than "time"), ML comes from amplitude, distance and
	 * "NET.STA"; NaN results are marked -99999 and left out of the average. The mean of valid
	 * values goes to getPreferredMag with every other magnitude type NaN. A catalog with no valid
	 * value gets M -99999, source ML.
	 */
	private void calcMag() {

		MagnitudeInf mag = MagnitudeFactory.newMagnitude();

		for (Catalog c : cataList) {

			int cnt = 0;
			double msum = 0;

			for (Phase p : c.getPhases()) {
				if (!p.getPhaseType().equals("time")) {
					String net_sta = p.getChannelLocator().getNetCode() + "."
							+ p.getChannelLocator().getStationCode();
					double m = mag.getML(p.getAmp(), p.getDistance(), net_sta);
					if (!Double.isNaN(m)) {
						p.setMagVal((float) m);
						++cnt;
						msum += m;
					} else {
						p.setMagVal(-99999);
					}
				}
			}

			if (cnt != 0) {

				double ml = msum / cnt;
				double nan = Double.NaN;
				MagnitudeInf.Mag m = mag.getPreferredMag(ml, nan, nan, nan, nan, nan, c.getDepth());

				c.setM((float) m.value);
				c.setMSource(m.type);
			} else {
				c.setM(-99999);
				c.setMSource("ML");
			}
		}
	}

	/**
	 * Returns the first match in list order, not the nearest: with maxOriginDiff 5 and catalogs at
	 * 0 s and 3 s, an origin at 4 s joins the 0 s catalog. Returns null when none match.
	 */
	private Catalog getClosestCatalog(Date origin) {

		Catalog found = null;

		for (Catalog c : cataList) {

			if (Math.abs(c.getFullOriginTime().getTime() / 1000.0 - origin.getTime() / 1000.0) < maxOriginDiff) {
				found = c;
				break;
			}
		}

		return found;
	}

	/**
	 * Each station group is placed by its estimated origin into an existing or new catalog, and
	 * all its phases are converted to entity phases and attached there.
	 */
	private void weavePhase(List<EdasPhase.PHA> list) {

		NetworkInfo ni = seedVolumeService.findNetworkInfoSelf();

		LocalPlusCountry lpc = new LocalPlusCountry();
		TauPToolkit tp = new TauPToolkit("iasp91");

		for (EdasPhase.PHA ep : list) {

			for (EdasPhase.STN_PHASE sp : ep.stn_phase_list) {

				Date origin = getOriginTime(sp, lpc);

				if (origin == null) {
					origin = getOriginTime(sp, tp);
				}

				// Neither model gave an origin, so the group is logged and dropped.
				if (origin == null) {
					logger.warn("ignore: " + ep.phaFile);
					for (cn.org.ralrivel.seis.Phase p : sp.toPhases(ni.getId())) {
						logger.warn(" " + p);
					}
					continue;
				}

				Catalog c = getClosestCatalog(origin);
				if (c == null) {
					// build a new catalog
					c = new CatalogA();
					c.setLat(-99999);
					c.setLon(-99999);
					c.setDepth(0.0f);
					c.setEpicId("00");
					c.setSourceId("00");
					c.setFullOriginTime(origin);
					c.setNetCode(ni.getId());
					c.setSaveTime(new Date());
					c.setPhases(new LinkedList<>());
					c.setMags(new HashSet<>());
					c.setOperator("EdasPhaImporter");
					cataList.add(c);
				}

				for (cn.org.ralrivel.seis.Phase p : sp.toPhases(ni.getId())) {
					Phase p1 = new PhaseA();
					EventInfoUtils.phase2EntityPhase(p, p1, seedVolumeService);
					p1.setCatalog(c);
					c.getPhases().add(p1);
				}

				// update catalog information
				c.setLocation("Edas Pha 导入: " + c.getPhases().size());
				c.setCataName(c.getFullOriginTime().toString());
				c.setRemark("震相数为" + c.getPhases().size());
			}
		}
	}

	/**
	 * Uses only phases with type 0 whose names do not start with "Lg", and needs at least two.
	 * After sorting, the first and last give a time spread; under 3 s the first phase time itself
	 * is returned. Otherwise the model turns the spread and the "first,last" name pair into a
	 * distance in degrees at a fixed 10 km depth. Any exception or a NaN result gives null.
	 */
	private Date getOriginTime(EdasPhase.STN_PHASE sp, ComputedTravelTime computedTravelTime) {

		NetworkInfo ni = seedVolumeService.findNetworkInfoSelf();
		List<cn.org.ralrivel.seis.Phase> stnPhases = sp.toPhases(ni.getId());

		// ignore to,ts,LgMn,LgMx
		Vector<cn.org.ralrivel.seis.Phase> sv = new Vector<cn.org.ralrivel.seis.Phase>();
		for (cn.org.ralrivel.seis.Phase p : stnPhases) {
			if (p.getPhaType() == 0 && !p.getPhaseName().startsWith("Lg")) {
				sv.add(p);
			}
		}

		int size = sv.size();
		if (size < 2) {
			return null;
		}

		Collections.sort(sv);
		cn.org.ralrivel.seis.Phase fp = sv.get(0);
		cn.org.ralrivel.seis.Phase lp = sv.get(size - 1);

		double difTime = lp.getPhaseTime().getTime() / 1000.0 - fp.getPhaseTime().getTime() / 1000.0;

		if (difTime < 3) {
			return new Date(fp.getPhaseTime().getTime());
		}

		String strPhaseType = fp.getPhaseName() + "," + lp.getPhaseName();
		double depth = 10.0;
		double delta = Double.NaN;

		try {

			delta = computedTravelTime.calDelta(depth, difTime, strPhaseType);

		} catch (Exception e) {
		}

		if (Double.isNaN(delta)) {
			return null;
		}

		// 111.19 km per degree: a delta of 1.5 gives 166.785 km.
		for (cn.org.ralrivel.seis.Phase p : stnPhases) {
			p.setDistance((float) (delta * 111.19));
		}

		double trvlTime = computedTravelTime.calTravelTime(depth, delta, fp.getPhaseName());

		if (Double.isNaN(trvlTime)) {

			return null;

		} else {

			// Origin is the first phase time minus its model travel time, e.g. a 25 s travel time
			// moves it 25000 ms earlier.
			return new Date(fp.getPhaseTime().getTime() - (long) (trvlTime * 1000));
		}
	}

	/**
	 * phasePath must name a readable directory, since listFiles gives null otherwise. Files that
	 * raise IOException are logged and skipped, and null parse results are dropped.
	 */
	private List<EdasPhase.PHA> readAllPhase() {

		List<EdasPhase.PHA> list = new LinkedList<EdasPhase.PHA>();
		File pathFile = new File(phasePath);
		logger.info(pathFile);
		File[] files = pathFile.listFiles();

		for (File f : files) {
			EdasPhase.PHA pr = null;
			try {
				pr = EdasPhase.readPha(f);
			} catch (IOException ex) {
				logger.warn("error in reading " + f);
				continue;
			}
			if (pr != null) {
				list.add(pr);
			}
		}

		return list;
	}

	/**
	 * Returns null for a catalog without phases or for an event id that already exists. Exceptions
	 * during storing are only logged, and the reference is still returned.
	 */
	public EventInfoReference writeCatalog(Catalog cata) {

		NetworkInfo ni = seedVolumeService.findNetworkInfoSelf();

		if (cata.getPhases().size() == 0)
			return null;

		// One pass finds the earliest phase time and the phase with the latest time.
		Date on = cata.getPhases().get(0).getFullPhaseTime();
		Phase last = cata.getPhases().get(0);
		for (Phase p : cata.getPhases()) {
			if (on.getTime() > p.getFullPhaseTime().getTime())
				on = p.getFullPhaseTime();
			if (last.getFullPhaseTime().getTime() < p.getFullPhaseTime().getTime())
				last = p;
		}
		// The window opens 90 s before the earliest phase (10:00:00 gives 09:58:30). It closes
		// after AutoMag's delay in minutes, which uses the latest phase's distance in degrees and
		// the catalog magnitude.
		Date evt_beg = new Date(on.getTime() - 90 * 1000);
		double delta = last.getDistance() / 111.19;
		double mag = cata.getM();
		Date evt_end = new Date(on.getTime() + (long) (AutoMag.getDelayTime(delta, mag) * 60 * 1000));

		long now = System.currentTimeMillis();
		String event_id = EventInfoUtils.getEventId(on, ni.getId(), seedVolumeService);
		// The last character of the generated id is replaced with "1".
		int len = event_id.length() - 1;
		event_id = event_id.substring(0, len) + "1";
		logger.info("Importing " + event_id);

		EventInfo info = seedVolumeService.findEventInfo(event_id);

		try {

			if (info != null) {
				logger.info(event_id + " is exist, not import again.");
				return null;
			}

			// The event record is created first and then read back, so the catalog is attached to
			// the stored instance.
			seedVolumeService.updateRtsEventInfo(event_id, evt_beg, evt_end);

			info = seedVolumeService.findEventInfo(event_id);

			cata.setId(event_id + ".A.001");

			// Every phase gets the same fixed automatic pick settings, with its own channel and
			// phase time.
			for (Phase ph : cata.getPhases()) {

				Pick pck = new Pick();
				pck.setChannelLocator(ph.getChannelLocator());
				pck.setCreateTime(new Date());
				pck.setCreateTimeFrac(0);
				pck.setFilterId("Butterworth bandpass 0.7Hz~2Hz, 4");
				pck.setPhaseHintCode("P");
				pck.setPickerId("STA/LTA");
				pck.setFullPickTime(ph.getFullPhaseTime());
				pck.setStatus("automatic");
				pck.setId(Pick.buildId(pck));

				ph.setPick(pck);
			}

			cata.setEventInfo(info);
			info.getCatalogs().add(cata);

			now = System.currentTimeMillis();
			info.setCreateTime(new Date(now));
			info.setCreateTimeFrac(0);

			seedVolumeService.updateEventInfo(info);

			logger.info("updateEventInfo: " + (System.currentTimeMillis() - now));
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
		}

		EventInfoReference eir = new EventInfoReference();
		eir.eventId = event_id;

		return eir;
	}

	/**
	 * Loads logging and the Spring context, takes the configured "ep2j" bean, runs the import and
	 * closes the context.
	 */
	public static void main(String[] args) throws Exception {

		Log4jConfig.loadForMain("EdasPhase2JOPENS.properties");

		FileSystemXmlApplicationContext ctx = new FileSystemXmlApplicationContext("EdasPhase2JOPENS.xml");
		EdasPhase2JOPENS ep2j = (EdasPhase2JOPENS) ctx.getBean("ep2j");

		ep2j.importPhase();

		ctx.close();
	}

	public List<Catalog> getCataList() {
		return cataList;
	}

	public void setCataList(List<Catalog> cataList) {
		this.cataList = cataList;
	}

	public double getMaxOriginDiff() {
		return maxOriginDiff;
	}

	public void setMaxOriginDiff(double maxOriginDiff) {
		this.maxOriginDiff = maxOriginDiff;
	}

	public int getMinPhaseCount() {
		return minPhaseCount;
	}

	public void setMinPhaseCount(int minPhaseCount) {
		this.minPhaseCount = minPhaseCount;
	}

	public String getPhasePath() {
		return phasePath;
	}

	public void setPhasePath(String phasePath) {
		this.phasePath = phasePath;
	}

	public void setSeedVolumeService(SeedVolumeService svs) {
		seedVolumeService = svs;
	}
}
