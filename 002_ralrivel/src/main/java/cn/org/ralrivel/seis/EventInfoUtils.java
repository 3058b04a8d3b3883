/*
 * Converts seismic event data between in-memory analysis objects (SourceParam, Phase, EvtData) and
 * the persistent entity graph (EventInfo, Catalog and its subclasses, entity Phase, Mag, Dataless,
 * WaveformEvent). buildEventInfo is the main path: it gets a free event id, picks a catalog and
 * phase subclass from the process flag, converts each phase with phase2EntityPhase, fills location
 * and magnitudes through sourceParam2Catalog, and either packs waveforms into MiniSEED chunks with
 * addWaveForm or records an offline file. The id generators probe the SeedVolumeService until an
 * id is unused, and magnitude types are looked up through a static cache shared by all callers.
 * resetEventInfo and resetDataless walk a finished graph and set every entity id to 0.
 */
package cn.org.ralrivel.seis;

import JSci.maths.ArrayMath;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.CatalogA;
import cn.org.ralrivel.jopens.entity.CatalogC;
import cn.org.ralrivel.jopens.entity.CatalogI;
import cn.org.ralrivel.jopens.entity.CatalogR;
import cn.org.ralrivel.jopens.entity.EventInfo;
import cn.org.ralrivel.jopens.entity.Mag;
import cn.org.ralrivel.jopens.entity.MagA;
import cn.org.ralrivel.jopens.entity.MagC;
import cn.org.ralrivel.jopens.entity.MagI;
import cn.org.ralrivel.jopens.entity.MagR;
import cn.org.ralrivel.jopens.entity.MagType;
import cn.org.ralrivel.jopens.entity.OffLineInfo;
import cn.org.ralrivel.jopens.entity.PhaseA;
import cn.org.ralrivel.jopens.entity.PhaseC;
import cn.org.ralrivel.jopens.entity.PhaseI;
import cn.org.ralrivel.jopens.entity.PhaseR;
import cn.org.ralrivel.jopens.entity.ReirInfo;
import cn.org.ralrivel.jopens.entity.Waveform;
import cn.org.ralrivel.jopens.entity.WaveformEvent;
import cn.org.ralrivel.jopens.entity.seed.Abbreviation;
import cn.org.ralrivel.jopens.entity.seed.Blockette010;
import cn.org.ralrivel.jopens.entity.seed.Blockette030;
import cn.org.ralrivel.jopens.entity.seed.Blockette031;
import cn.org.ralrivel.jopens.entity.seed.Blockette032;
import cn.org.ralrivel.jopens.entity.seed.Blockette033;
import cn.org.ralrivel.jopens.entity.seed.Blockette034;
import cn.org.ralrivel.jopens.entity.seed.Blockette051;
import cn.org.ralrivel.jopens.entity.seed.Blockette072;
import cn.org.ralrivel.jopens.entity.seed.Blockette074;
import cn.org.ralrivel.jopens.entity.seed.Channel;
import cn.org.ralrivel.jopens.entity.seed.Corner;
import cn.org.ralrivel.jopens.entity.seed.Dataless;
import cn.org.ralrivel.jopens.entity.seed.HistoryValue;
import cn.org.ralrivel.jopens.entity.seed.Magnitude;
import cn.org.ralrivel.jopens.entity.seed.Pair;
import cn.org.ralrivel.jopens.entity.seed.Response;
import cn.org.ralrivel.jopens.entity.seed.Response055;
import cn.org.ralrivel.jopens.entity.seed.Span;
import cn.org.ralrivel.jopens.entity.seed.Station;
import cn.org.ralrivel.jopens.entity.seed.TimeSpan;
import cn.org.ralrivel.jopens.entity.seed.VolumeIndex;
import cn.org.ralrivel.jopens.service.SeedVolumeService;
import cn.org.ralrivel.seis.convert.BeanCopyUtils;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.evtformat.TimeSeries;
import cn.org.ralrivel.seis.evtformat.seed.SeedVolume;

import edu.iris.miniseedutils.steim.GenericCompressMiniSeedRecord;
import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;
import edu.iris.miniseedutils.steim.MiniSeedChunk;
import edu.iris.timeutils.TimeStamp;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.converters.DateConverter;
import org.apache.log4j.Logger;

public class EventInfoUtils {
	static Logger logger = Logger.getLogger(EventInfoUtils.class);

	/**
	 * Six-digit zero-padded sequence formatter; addWaveForm writes its output over the first six
	 * bytes of each compressed record, so 7 becomes "000007".
	 */
	private static DecimalFormat fmt = new DecimalFormat("000000");

	/**
	 * Lazy cache of magnitude types keyed by id, filled only by findMagTypeById and never cleared.
	 */
	private static Hashtable<String, MagType> mtTbl = new Hashtable<String, MagType>(16);

	/**
	 * Looks in the cache first and asks the service only on a miss; a null result is not cached,
	 * so an unknown id is queried again on every call.
	 */
	private static MagType findMagTypeById(SeedVolumeService svs, String id) {
		MagType mt = mtTbl.get(id);
		if (mt == null) {
			mt = svs.findMagTypeById(id);
			if (mt != null) {
				mtTbl.put(id, mt);
			}
		}
		return mt;
	}

	/**
	 * Builds "eventId.type.seq" with the sequence zero-padded to three digits, e.g. ("E1", 'C', 1)
	 * gives "E1.C.001"; a sequence above 999 simply uses more digits.
	 */
	public static String getCatalogId(String eventId, char type, int cata_seq) {
		StringBuilder sb = new StringBuilder();
		Formatter fmt = new Formatter(sb);
		fmt.format("%1$s.%2$c.%3$03d", eventId, type, cata_seq);
		fmt.close();
		return sb.substring(0);
	}

	/**
	 * Tries sequences 001, 002, … and stops at the first id for which findCatalog returns null, so
	 * it returns the lowest unused catalog id for that type letter.
	 */
	public static String getCatalogId(String eventId, char type, SeedVolumeService svs) {
		String cataId = "";
		int n = 1;
		Catalog c = null;
		do {
			StringBuilder sb = new StringBuilder();
			Formatter fmt = new Formatter(sb);
			fmt.format("%1$s.%2$c.%3$03d", eventId, type, n++);
			fmt.close();
			cataId = sb.substring(0);
			c = svs.findCatalog(cataId);
		} while (c != null);
		return cataId;
	}

	/**
	 * Reports whether the event already holds the catalog with type letter 'C' and sequence 001; a
	 * null event counts as not having it.
	 */
	public static boolean isCatalogCExist(EventInfo evtInfo) {
		if (evtInfo == null) {
			return false;
		} else {
			return isExist(EventInfoUtils.getCatalogId(evtInfo.getEventId(), 'C', 1), evtInfo);
		}
	}

	/**
	 * Linear search of the event's catalogs by exact id; the catalog list must be non-null and
	 * each catalog needs a non-null id for equals to be called on it.
	 */
	public static boolean isExist(String cataId, EventInfo evtInfo) {
		if (evtInfo == null) {
			return false;
		}

		List<Catalog> cls = evtInfo.getCatalogs();
		Iterator<Catalog> iter = cls.iterator();
		boolean found = false;
		while (iter.hasNext()) {
			Catalog c = iter.next();
			if (c.getId().equals(cataId)) {
				found = true;
				break;
			}
		}

		return found;
	}

	/**
	 * Formats "net.yyyy-MM-dd HH:mm:ss" followed by longitude (width 7, two decimals), latitude
	 * (width 6, two decimals) and magnitude (space flag, one decimal); a magnitude at or below
	 * -9999 prints as -9.9. For lon 103.25, lat 30.5, M 4.2 the tail is " 103.25 30.50 4.2".
	 */
	public static String getCatalogName(SourceParam s, final String netCode, SeedVolumeService svs) {
		{
			StringBuilder sb = new StringBuilder();
			Formatter fmt = new Formatter(sb);
			fmt.format("%1$s.%2$tF %2$tT%3$7.2f%4$6.2f%5$ 3.1f",
					netCode,
					s.getOriginTime(),
					s.getLon(),
					s.getLat(),
					s.getM() > -9999.0 ? s.getM() : -9.9);
			fmt.close();
			return sb.substring(0);
		}
	}

	/**
	 * Event ids have the form net.yyyyMMddHHmm.NNNN, formatted in the JVM default time zone; the
	 * counter starts at 0001 and rises until findEventInfo finds no event with that id.
	 */
	public static String getEventId(Date originTime, final String netCode, SeedVolumeService svs) {
		int n = 1;
		String eventId = null;
		do {
			StringBuilder sb = new StringBuilder();
			Formatter fmt = new Formatter(sb);
			fmt.format("%1$s.%2$tY%2$tm%2$td%2$tH%2$tM.%3$04d", netCode, originTime, n++);
			eventId = sb.substring(0);
			fmt.close();
		} while (svs.findEventInfo(eventId) != null);
		return eventId;
	}

	/**
	 * Same probing scheme as getEventId, but the time includes seconds and the counter has two
	 * digits, so more than 99 clashes widen the id.
	 */
	public static String getRtsEventId(Date originTime, final String netCode, SeedVolumeService svs) {
		int n = 1;
		String eventId = null;
		do {
			StringBuilder sb = new StringBuilder();
			Formatter fmt = new Formatter(sb);
			fmt.format("%1$s.%2$tY%2$tm%2$td%2$tH%2$tM%2$tS.%3$02d", netCode, originTime, n++);
			eventId = sb.substring(0);
			fmt.close();
		} while (svs.findEventInfo(eventId) != null);
		return eventId;
	}

	/**
	 * Copies same-named properties first, then overrides the fields whose representation differs:
	 * string codes become ints (time→0, amp→1; half→0, full→1; V→1, D→0, A→2, SD→3), the entity
	 * subclass becomes the process letter, and weight -1 becomes the abandon flag. Copy exceptions
	 * are only printed, so conversion continues with partially copied fields.
	 */
	public static Phase entityPhase2Phase(cn.org.ralrivel.jopens.entity.Phase dbPh, Phase ph) {
		try {
			BeanCopyUtils.copyProperties(ph, dbPh);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		ph.setPhaseTime(dbPh.getFullPhaseTime());

		// The channel locator must be non-null; its four codes are flattened onto the phase.
		cn.org.ralrivel.jopens.entity.ChannelLocator cl = dbPh.getChannelLocator();
		ph.setNetCode(cl.getNetCode());
		ph.setStationCode(cl.getStationCode());
		ph.setLocId(cl.getLocId());
		ph.setChanCode(cl.getChanCode());

		// Phase type and record type must be non-null because equals is called on them; an
		// unrecognised value leaves the previously copied field untouched.
		if (dbPh.getPhaseType().equals("time")) {
			ph.setPhaType(0);
		} else if (dbPh.getPhaseType().equals("amp")) {
			ph.setPhaType(1);
			// Amplitude phases need a non-null MagType, whose id becomes the magnitude name.
			ph.setMagName(dbPh.getMagType().getId());
			if (dbPh.getAmpType().equals("half")) {
				ph.setAmpType(0);
			} else if (dbPh.getAmpType().equals("full")) {
				ph.setAmpType(1);
			}
		}
		// Replaces the earlier assignment with a plain Date built from the millisecond value, so
		// the phase holds a java.util.Date of its own rather than the entity's time object.
		ph.setPhaseTime(new Date(dbPh.getFullPhaseTime().getTime()));
		if (dbPh.getRecType().equals("V")) {
			ph.setRecType(1);
		} else if (dbPh.getRecType().equals("D")) {
			ph.setRecType(0);
		} else if (dbPh.getRecType().equals("A")) {
			ph.setRecType(2);
		} else if (dbPh.getRecType().equals("SD")) {
			ph.setRecType(3);
		}
		if (dbPh instanceof PhaseA) {
			ph.setProcessType('A');
		} else if (dbPh instanceof PhaseI) {
			ph.setProcessType('I');
		} else if (dbPh instanceof PhaseC) {
			ph.setProcessType('C');
		} else if (dbPh instanceof PhaseR) {
			ph.setProcessType('R');
		}

		// Only a weight of exactly -1 marks the phase as abandoned; every other weight clears the
		// flag.
		if (dbPh.getWeight() == -1) {
			ph.setAbandon(true);
		} else {
			ph.setAbandon(false);
		}

		return ph;
	}

	/**
	 * Groups a catalog's phases by the channel locator's string form and returns one vector per
	 * channel. Within a vector the phases keep the catalog's order, but the order of the vectors
	 * follows Hashtable iteration, not input order.
	 */
	public static Vector<Phase>[] buildAllStationPhases(Catalog cata) {

		Hashtable<String, Vector<Phase>> tbl = new Hashtable<String, Vector<Phase>>();

		Iterator<cn.org.ralrivel.jopens.entity.Phase> iter = cata.getPhases().iterator();
		while (iter.hasNext()) {
			cn.org.ralrivel.jopens.entity.Phase dbPh = iter.next();
			String key = dbPh.getChannelLocator().toString();
			Vector<Phase> vec = tbl.get(key);
			if (vec == null) {
				vec = new Vector<Phase>();
				tbl.put(key, vec);
			}
			// Each vector entry must be a distinct object, since vec stores the reference; reusing
			// one instance would make every entry show the last converted phase.
			Phase ph = new Phase(); // !!!必须放到循环之内，否则出错
			entityPhase2Phase(dbPh, ph);
			vec.add(ph);
		}
		@SuppressWarnings("unchecked")
		Vector<Phase>[] vecs = new Vector[tbl.values().size()];
		tbl.values().toArray(vecs);

		return vecs;
	}

	/**
	 * Copies the bean properties of an event into a new EventInfo, drops its dataless, and
	 * re-links every catalog to the new event. Mags and phases get id 0 and their catalog
	 * back-reference set.
	 */
	public static EventInfo copyEventInfo(EventInfo from) {
		EventInfo to = new EventInfo();
		try {
			// Registering a DateConverter with a null default makes null Date properties copy as
			// null instead of failing; the registration is global to ConvertUtils and so affects
			// later BeanUtils calls too.
			ConvertUtils.register(new DateConverter(null), java.util.Date.class);
			BeanUtils.copyProperties(to, from);
		} catch (Exception e) {
			e.printStackTrace();
		}
		to.setDataless(null);

		Iterator<Catalog> iter = to.getCatalogs().iterator();
		while (iter.hasNext()) {
			Catalog c = iter.next();
			c.setEventInfo(to);
			Iterator<Mag> iter1 = c.getMags().iterator();
			while (iter1.hasNext()) {
				Mag m = iter1.next();
				m.setId(0);
				m.setCatalog(c);
			}
			Iterator<cn.org.ralrivel.jopens.entity.Phase> iter2 = c.getPhases().iterator();
			while (iter2.hasNext()) {
				cn.org.ralrivel.jopens.entity.Phase ph = iter2.next();
				ph.setId(0);
				ph.setCatalog(c);
			}
		}

		return to;
	}

	/**
	 * Maps an amplitude phase-name prefix to a magnitude type id; "PMB" must be tested before
	 * "PM", otherwise "PMB…" names would map to "mb". Any other name falls back to "M", so the
	 * result is never null.
	 */
	private static String getMagType(String ampName) {
		if (ampName.startsWith("SM")) {
			return "ML";
		} else if (ampName.startsWith("LN") || ampName.startsWith("LE")) {
			return "Ms";
		} else if (ampName.startsWith("LZ")) {
			return "Ms(BB)";
		} else if (ampName.startsWith("PMB")) {
			return "mB(BB)";
		} else if (ampName.startsWith("PM")) {
			return "mb";
		}
		return "M";
	}

	/**
	 * Inverse of entityPhase2Phase: ints become string codes and the abandon flag becomes weight
	 * -1; a phase that is not abandoned keeps whatever weight the property copy gave it. Unlike
	 * the reverse mapping, any record type other than 0, 1 or 2 becomes "SD".
	 */
	public static cn.org.ralrivel.jopens.entity.Phase phase2EntityPhase(Phase ph, cn.org.ralrivel.jopens.entity.Phase dbPh, SeedVolumeService svs) {

		try {
			BeanCopyUtils.copyProperties(dbPh, ph);
		} catch (Exception e) {
			e.printStackTrace();
		}

		dbPh.setFullPhaseTime(ph.getPhaseTime());

		// A new ChannelLocator is built from the four codes rather than shared with the phase.
		dbPh.setChannelLocator(new cn.org.ralrivel.jopens.entity.ChannelLocator(ph.getNetCode(), ph.getStationCode(), ph.getLocId(), ph.getChanCode()));

		dbPh.setFullPhaseTime(ph.getPhaseTime());

		if (ph.getPhaType() == 0) {
			dbPh.setPhaseType("time");
			// Time phases carry no amplitude type, so it is cleared even if the property copy
			// filled it.
			dbPh.setAmpType(null);
		} else if (ph.getPhaType() == 1) {
			dbPh.setPhaseType("amp");
			if (ph.getAmpType() == 0) {
				dbPh.setAmpType("half");
			} else if (ph.getAmpType() == 1) {
				dbPh.setAmpType("full");
			}
			String mn = ph.getMagName();
			// Without an explicit magnitude name the type is derived from the phase-name prefix
			// via getMagType.
			if (mn == null) {
				mn = getMagType(ph.getPhaseName());
			}
			if (mn != null) {
				// With no service a bare MagType holding only the id is attached; with a service
				// the stored type comes from the cache and can be null.
				if (svs != null) {
					dbPh.setMagType(findMagTypeById(svs, mn));
				} else {
					MagType mt = new MagType();
					mt.setId(mn);
					dbPh.setMagType(mt);
				}
			}
		}

		if (ph.getRecType() == 1) {
			dbPh.setRecType("V");
		} else if (ph.getRecType() == 0) {
			dbPh.setRecType("D");
		} else if (ph.getRecType() == 2) {
			dbPh.setRecType("A");
		} else {
			dbPh.setRecType("SD");
		}

		// NaN magnitudes are stored as the -99999 sentinel, which then fails the > -9999 test
		// below.
		if (Float.isNaN(dbPh.getMagVal())) {
			dbPh.setMagVal(-99999.0f);
		}
		// The magnitude type is resolved again for any phase, time phases included, whose
		// magnitude value is real.
		String mn = ph.getMagName();
		if (mn == null) {
			mn = getMagType(ph.getPhaseName());
		}
		if (mn != null && dbPh.getMagVal() > -9999.0) {
			if (svs != null) {
				dbPh.setMagType(findMagTypeById(svs, mn));
			} else {
				MagType mt = new MagType();
				mt.setId(mn);
				dbPh.setMagType(mt);
			}
		}

		if (ph.isAbandon()) {
			dbPh.setWeight(-1);
		}

		return dbPh;
	}

	/**
	 * Picks the Mag subclass that matches the catalog subclass, falling back to a plain Mag for
	 * any other catalog.
	 */
	private static Mag buildMag(Catalog catalog) {
		Mag mag = null;
		if (catalog instanceof CatalogA) {
			mag = new MagA();
		} else if (catalog instanceof CatalogI) {
			mag = new MagI();
		} else if (catalog instanceof CatalogR) {
			mag = new MagR();
		} else if (catalog instanceof CatalogC) {
			mag = new MagC();
		} else {
			mag = new Mag();
		}
		return mag;
	}

	/**
	 * Fills one magnitude row: NaN std becomes a null error, NaN value becomes -99999, and the gap
	 * is always -99999. With a service, an unknown type id is only logged and a null type is
	 * stored.
	 */
	private static void fillMag(Mag mag, Catalog c, float magVal, String magName, int magNum, float std, SeedVolumeService svs) {
		mag.setCatalog(c);
		mag.setMagStn(magNum);
		if (Float.isNaN(std)) {
			mag.setMagError(null);
		} else {
			mag.setMagError(std);
		}
		if (Float.isNaN(magVal)) {
			mag.setMagVal(-99999.0f);
		} else {
			mag.setMagVal(magVal);
		}
		mag.setMagGap(-99999.0f);

		if (svs != null) {
			MagType mt = findMagTypeById(svs, magName);

			if (mt == null) {
				logger.warn("CAN NOT found in DB: " + magName);
			}
			mag.setMagType(mt);
		} else {
			MagType mt = new MagType();
			mt.setId(magName);
			mag.setMagType(mt);
		}
	}

	/**
	 * Copies the catalog's bean properties onto the source, then sets the origin time as a fresh
	 * Date from the catalog's full origin time.
	 */
	public static SourceParam catalog2SourceParam(SourceParam source, Catalog c) {
		try {
			ConvertUtils.register(new DateConverter(null), java.util.Date.class);
			BeanUtils.copyProperties(source, c);
		} catch (Exception e) {
			e.printStackTrace();
		}
		source.setOriginTime(new Date(c.getFullOriginTime().getTime()));

		return source;
	}

	/**
	 * Copies source properties onto the catalog and replaces the catalog's magnitude set with a
	 * new one. Each magnitude kind is added only when it is not NaN and above -9999. Station count
	 * and spread come from the per-station map when it is non-empty, otherwise count -1 and std 0.
	 */
	public static Catalog sourceParam2Catalog(SourceParam source, Catalog c, SeedVolumeService svs) {
		try {
			ConvertUtils.register(new DateConverter(null), java.util.Date.class);
			BeanUtils.copyProperties(c, source);
		} catch (Exception e) {
			e.printStackTrace();
		}
		long tms = source.getOriginTime().getTime();
		c.setFullOriginTime(new java.util.Date(tms));
		// The depth-fixed flag is set before the NaN clean-up below, so NaN erz does not set it
		// while a stored -99999 sentinel does.
		if (c.getErz() < 0) {
			c.setDepfixFlag(1);
		}

		Set<Mag> mags = new HashSet<Mag>();
		c.setMags(mags);
		if (!Double.isNaN(source.getMs()) && source.getMs() > -9999.0) {
			Mag mag = buildMag(c);
			int n = -1;
			fillMag(mag, c, (float) source.getMs(), "Ms", n, 0.0f, svs);
			mags.add(mag);
		}

		if (!Double.isNaN(source.getMl()) && source.getMl() > -9999.0) {
			Mag mag = buildMag(c);
			int n = -1;
			float std = 0.0f;
			// Example: three station ML values give magStn 3 and a std taken over those three
			// values; an absent or empty map keeps -1 and 0.
			if (source.mag_ml != null && source.mag_ml.size() > 0) {
				n = source.mag_ml.size();
				int i = 0;
				double[] mm = new double[source.mag_ml.size()];
				for (double f : source.mag_ml.values()) {
					mm[i++] = f;
				}
				std = (float) ArrayMath.standardDeviation(mm);
			}
			fillMag(mag, c, (float) source.getMl(), "ML", n, std, svs);
			mags.add(mag);
		}

		if (!Double.isNaN(source.getMwp()) && source.getMwp() > -9999.0) {
			Mag mag = buildMag(c);
			int n = -1;
			float std = 0.0f;
			if (source.mag_mwp_tsuboi != null && source.mag_mwp_tsuboi.size() > 0) {
				n = source.mag_mwp_tsuboi.size();
				int i = 0;
				double[] mm = new double[source.mag_mwp_tsuboi.size()];
				for (double f : source.mag_mwp_tsuboi.values()) {
					mm[i++] = f;
				}
				std = (float) ArrayMath.standardDeviation(mm);
			}
			fillMag(mag, c, (float) source.getMwp(), "Mwp", n, std, svs);
			mags.add(mag);
		}

		if (!Double.isNaN(source.getMw()) && source.getMw() > -9999.0) {
			Mag mag = buildMag(c);
			int n = -1;
			float std = 0.0f;
			if (source.mag_mw != null && source.mag_mw.size() > 0) {
				n = source.mag_mw.size();
				int i = 0;
				double[] mm = new double[source.mag_mw.size()];
				for (double f : source.mag_mw.values()) {
					mm[i++] = f;
				}
				std = (float) ArrayMath.standardDeviation(mm);
			}
			fillMag(mag, c, (float) source.getMw(), "Mw", n, std, svs);
			mags.add(mag);
		}

		if (!Double.isNaN(source.getMb()) && source.getMb() > -9999.0) {
			Mag mag = buildMag(c);
			int n = -1;
			float std = 0.0f;
			if (source.mag_mb != null && source.mag_mb.size() > 0) {
				n = source.mag_mb.size();
				int i = 0;
				double[] mm = new double[source.mag_mb.size()];
				for (double f : source.mag_mb.values()) {
					mm[i++] = f;
				}
				std = (float) ArrayMath.standardDeviation(mm);
			}
			fillMag(mag, c, (float) source.getMb(), "mb", n, std, svs);
			mags.add(mag);
		}

		if (!Double.isNaN(source.getMd()) && source.getMd() > -9999.0) {
			Mag mag = buildMag(c);
			// Md and Ms never carry a station count or spread.
			fillMag(mag, c, (float) source.getMd(), "Md", -1, 0.0f, svs);
			mags.add(mag);
		}

		if (!Double.isNaN(source.getMB()) && source.getMB() > -9999.0) {
			Mag mag = buildMag(c);
			int n = -1;
			float std = 0.0f;
			if (source.mag_mB != null && source.mag_mB.size() > 0) {
				n = source.mag_mB.size();
				int i = 0;
				double[] mm = new double[source.mag_mB.size()];
				for (double f : source.mag_mB.values()) {
					mm[i++] = f;
				}
				std = (float) ArrayMath.standardDeviation(mm);
			}
			// The mB value is stored under the type id "mBB".
			fillMag(mag, c, (float) source.getMB(), "mBB", n, std, svs);
			mags.add(mag);
		}

		// Remaining NaN catalog fields are normalised to the -99999 sentinel.
		if (Float.isNaN(c.getM())) {
			c.setM(-99999);
		}
		if (Float.isNaN(c.getErh())) {
			c.setErh(-99999);
		}
		if (Float.isNaN(c.getErz())) {
			c.setErz(-99999);
		}

		return c;
	}

	/**
	 * Same as the five-argument overload, then stamps the agency on the catalog.
	 */
	public static void buildCatalog(Catalog c, final String eventId, SourceParam source, Phase[] phases, final String agency, SeedVolumeService svs) {
		buildCatalog(c, eventId, source, phases, svs);
		c.setAgency(agency);
	}

	/**
	 * Gives the catalog an id only if it has none, choosing the type letter from its subclass. It
	 * replaces its phase list with converted phases of the matching entity subclass and counts
	 * them in sumPha. Location and magnitudes come from the source.
	 */
	public static void buildCatalog(Catalog c, String eventId, SourceParam source, Phase[] phases, SeedVolumeService svs) {
		final long now = System.currentTimeMillis();
		if (c.getId() == null) {
			if (c instanceof CatalogI) {
				c.setId(getCatalogId(eventId, 'I', svs));
			} else if (c instanceof CatalogA) {
				c.setId(getCatalogId(eventId, 'A', svs));
			} else if (c instanceof CatalogR) {
				c.setId(getCatalogId(eventId, 'R', svs));
			} else if (c instanceof CatalogC) {
				c.setId(getCatalogId(eventId, 'C', svs));
			}
		}

		List<cn.org.ralrivel.jopens.entity.Phase> dbPhs = new LinkedList<cn.org.ralrivel.jopens.entity.Phase>();
		c.setPhases(dbPhs);
		for (Phase ph : phases) {
			Object o = null;
			if (c instanceof CatalogI) {
				o = new PhaseI();
			} else if (c instanceof CatalogA) {
				o = new PhaseA();
			} else if (c instanceof CatalogR) {
				o = new PhaseR();
			} else if (c instanceof CatalogC) {
				o = new PhaseC();
			}
			// Each new phase entity is filled, appended and pointed back at its catalog, so both
			// sides of the link are set.
			phase2EntityPhase(ph, (cn.org.ralrivel.jopens.entity.Phase) o, svs);
			dbPhs.add((cn.org.ralrivel.jopens.entity.Phase) o);
			((cn.org.ralrivel.jopens.entity.Phase) o).setCatalog(c);
		}
		c.setSumPha(phases.length);
		sourceParam2Catalog(source, c, svs);
		String catalogName = getCatalogName(source, source.getNetCode(), svs);
		logger.info("catalog name: " + catalogName);
		// The catalog name is cut to its first 40 characters before storing.
		if (catalogName.length() > 40) {
			catalogName = catalogName.substring(0, 40);
		}
		c.setCataName(catalogName);

		logger.info("buildCatalog: " + (System.currentTimeMillis() - now));
	}

	/**
	 * Builds an 'R' catalog with a freshly probed id and wraps it in a ReirInfo whose send and
	 * receive times are both the current time. Unlike buildCatalog it neither sets sumPha nor
	 * truncates the name.
	 */
	public static ReirInfo buildReirInfo(String eventId, SourceParam source, Phase[] phases, SeedVolumeService svs) {
		Catalog c = new CatalogR();
		c.setId(getCatalogId(eventId, 'R', svs));
		logger.info("Gernerate Catalog Id: " + c.getId());

		List<cn.org.ralrivel.jopens.entity.Phase> dbPhs = new LinkedList<cn.org.ralrivel.jopens.entity.Phase>();
		ReirInfo info = new ReirInfo();
		info.setSendTime(new Date());
		info.setRecvTime(new Date());
		c.setPhases(dbPhs);
		info.setCatalog(c);
		for (Phase ph : phases) {
			cn.org.ralrivel.jopens.entity.Phase dbPh = new PhaseR();
			phase2EntityPhase(ph, dbPh, svs);
			dbPhs.add(dbPh);
			dbPh.setCatalog(c);
		}
		sourceParam2Catalog(source, c, svs);
		c.setCataName(getCatalogName(source, source.getNetCode(), svs));

		return info;
	}

	/**
	 * 生成一个EventInfo
	 */
	public static EventInfo buildEventInfo(EventInfo info, SourceParam source, Phase[] phases, char autoFlag,
			EvtData evt, boolean offLine, File offFile, boolean bWF, int begSec, int cutSec, final String agency, SeedVolumeService svs) {

		// When info is null a new event is created with a fresh event id and an empty catalog
		// list; otherwise the new catalog is appended to the existing list.
		SeedVolume seed = null;
		if (info == null) {
			info = new EventInfo();
			info.setEventId(getEventId(source.getOriginTime(), source.getNetCode(), svs));
			List<Catalog> catalogs = new LinkedList<Catalog>();
			info.setCatalogs(catalogs);
		}

		// Online events get a new Dataless; the seed configuration is copied only when evt is a
		// SeedVolume, and evt must be non-null here.
		if (!offLine) {
			Dataless myDl = new Dataless();
			if (evt instanceof SeedVolume) {
				seed = (SeedVolume) evt;
				Dataless dl = seed.getDataless();
				myDl.setSeedConfig(dl.getSeedConfig());
			}

			VolumeIndex vi = new VolumeIndex();

			Blockette010 b010 = new Blockette010();
			b010.setLogicalRecordLength(12);
			// The window starts begSec after channel 0's arrival and lasts cutSec; with begSec 10
			// and cutSec 60 it spans arrival+10000 ms to arrival+70000 ms.
			b010.setStartTime(new Timestamp(evt.getArrivalTime(0).getTime() + begSec * 1000));
			b010.setEndTime(new Timestamp(evt.getArrivalTime(0).getTime() + begSec * 1000L + cutSec * 1000L));

			vi.setBlockette010(b010);
			info.setStartTime(b010.getStartTime());
			info.setEndTime(b010.getEndTime());
			myDl.setVolumeIndex(vi);
			myDl.setTimeSpan(null);
			myDl.setSaveTime(new Timestamp(new Date().getTime()));
			info.setDataless(myDl);
		}

		Set<WaveformEvent> wfs = new HashSet<WaveformEvent>();
		Catalog catalog = new CatalogI();
		// The process flag picks the catalog subclass and id letter: 'C', 'A' and 'R' map to their
		// own types, and any other value gives an 'I' catalog.
		if (autoFlag == 'C') {
			catalog = new CatalogC();
			catalog.setId(getCatalogId(info.getEventId(), 'C', svs));
		} else if (autoFlag == 'A') {
			catalog = new CatalogA();
			catalog.setId(getCatalogId(info.getEventId(), 'A', svs));
		} else if (autoFlag == 'R') {
			catalog = new CatalogR();
			catalog.setId(getCatalogId(info.getEventId(), 'R', svs));
		} else {
			catalog.setId(getCatalogId(info.getEventId(), 'I', svs));
		}

		List<cn.org.ralrivel.jopens.entity.Phase> dbPhs = new LinkedList<cn.org.ralrivel.jopens.entity.Phase>();
		info.setUniEventId(null);
		info.getCatalogs().add(catalog);
		catalog.setPhases(dbPhs);
		for (Phase ph : phases) {
			// Amplitude phases without a magnitude value are skipped, so the stored phase list can
			// be shorter than the input array.
			if ((ph.getPhaType() == 1) && Float.isNaN(ph.getMagVal())) {
				continue;
			}
			Object o = new PhaseI();
			if (autoFlag == 'C') {
				o = new PhaseC();
			} else if (autoFlag == 'A') {
				o = new PhaseA();
			} else if (autoFlag == 'R') {
				o = new PhaseR();
			}
			phase2EntityPhase(ph, (cn.org.ralrivel.jopens.entity.Phase) o, svs);
			dbPhs.add((cn.org.ralrivel.jopens.entity.Phase) o);
			((cn.org.ralrivel.jopens.entity.Phase) o).setCatalog(catalog);
		}
		sourceParam2Catalog(source, catalog, svs);
		catalog.setCataName(getCatalogName(source, source.getNetCode(), svs));
		catalog.setAgency(agency);

		info.setWaveformEvents(wfs);
		// Online events add waveforms from seed, which stays null when evt is not a SeedVolume, in
		// which case addWaveForm adds nothing. Offline events record the file path and name
		// instead, so offFile must be non-null.
		if (!offLine) {
			addWaveForm(info, seed, begSec, cutSec);
			info.setOffLineInfo(null);
		} else {
			OffLineInfo oli = new OffLineInfo();
			oli.setPath(offFile.getAbsolutePath());
			oli.setFileName(offFile.getName());
			info.setOffLineInfo(oli);
		}
		info.setAgency(agency);

		return info;
	}

	/**
	 * Cuts each channel to the same window, Steim-2 compresses it, and groups the resulting
	 * records into WaveformEvents of at most 15 records each, all linked to the event.
	 */
	public static void addWaveForm(EventInfo info, EvtData evtData, int begSec, int cutSec) {

		if (evtData == null) {
			return;
		}

		short steimLevel = 2;
		short dframes = 63;

		GenericCompressMiniSeedRecord cmsr = new GenericCompressMiniSeedRecord(steimLevel, dframes);
		int tcn = evtData.getTCN();
		for (int chn = 0; chn < tcn; chn++) {
			TimeSeries TS = evtData.getTimeSeries(chn);
			// Record start time is the channel arrival plus begSec, matching the Blockette010
			// window built in buildEventInfo.
			cmsr.setStartTime(new TimeStamp(TS.getArrivalTime().getTime() + begSec * 1000));

			cmsr.setSampleRate((int) TS.getSampleRate());
			cmsr.setStationInfo(TS.getNetworkCode(), TS.getStationCode(), TS.getAuxId(), TS.getChannelCode());

			cmsr.setActivityFlag(0);

			double[] sdata = TS.getSampData();
			// The sample rate is truncated to an int for both length and offset; at 100 Hz, begSec
			// 10 and cutSec 60 copy sdata[1000..6999], so sdata must hold at least begPnt +
			// buf.length samples. Samples are also truncated to int.
			int[] buf = new int[cutSec * (int) TS.getSampleRate()];
			int begPnt = begSec * (int) TS.getSampleRate();
			for (int j = 0; j < buf.length; j++) {
				buf[j] = (int) sdata[begPnt + j];
			}

			int nSamps = cmsr.encodeMiniSeedRecord(buf, buf.length);

			// A shortfall in encoded samples is only logged; the records that were produced are
			// still stored.
			if (nSamps != buf.length) {
				logger.warn("Error in handle gaps data in addWaveForm()");
			}
			// The sequence counter restarts at 000000 for every channel.
			int seq = 0;
			int size = 15;
			MiniSeedChunk msc = null;
			Vector<?> vec = cmsr.getComressFrame();
			for (int i = 0; i < vec.size(); i++) {
				byte[] msBytes = (byte[]) vec.get(i);

				System.arraycopy(fmt.format(seq++).getBytes(), 0, msBytes, 0, 6);

				GenericMiniSeedRecord g = GenericMiniSeedRecord.buildMiniSeedRecord(msBytes);

				// Every 15th record opens a chunk sized for 15 records of 4096 bytes and later
				// ones are merged into it; the chunk is closed after the 15th. With 32 records
				// this gives chunks of 15, 15 and 2 records.
				if (i % size == 0) {
					msc = MiniSeedChunk.build(g, size * 4096);
				} else {
					msc.merge(MiniSeedChunk.build(g, 4096));
				}

				if (i % size == size - 1) {
					WaveformEvent wfe = new WaveformEvent(msc);
					wfe.setEventInfo(info);
					info.getWaveformEvents().add(wfe);
					msc = null;
				}
			}

			// A partially filled last chunk is stored as its own WaveformEvent.
			if (msc != null) {
				WaveformEvent wfe = new WaveformEvent(msc);
				wfe.setEventInfo(info);
				info.getWaveformEvents().add(wfe);
			}
		}
	}

	/**
	 * Sets ids to 0 across the dataless tree, waveforms, phases and magnitudes; the event must
	 * have a non-null dataless.
	 */
	public static void resetEventInfo(EventInfo ei) {
		resetDataless(ei.getDataless());
		for (Waveform w : ei.getWaveformEvents()) {
			w.setId(0);
		}
		for (Catalog c : ei.getCatalogs()) {
			for (cn.org.ralrivel.jopens.entity.Phase p : c.getPhases()) {
				p.setId(0);
			}
			for (Mag m : c.getMags()) {
				m.setId(0);
			}
		}
	}

	/**
	 * Walks the dataless tree setting each id to 0. The volume index, seed config, abbreviation,
	 * time-span list, Blockette070, Blockette052 and the blobs under present response blockettes
	 * must be non-null. The remaining blockettes and station parts are checked before use.
	 */
	public static void resetDataless(Dataless dl) {
		dl.setId(0);
		dl.getVolumeIndex().setId(0);
		if (dl.getVolumeIndex().getBlockette010() != null) {
			dl.getVolumeIndex().getBlockette010().setId(0);
		}
		if (dl.getVolumeIndex().getBlockette011() != null) {
			dl.getVolumeIndex().getBlockette011().setId(0);
			for (Pair p : dl.getVolumeIndex().getBlockette011().getPairs()) {
				p.setId(0);
			}
		}
		if (dl.getVolumeIndex().getBlockette012() != null) {
			dl.getVolumeIndex().getBlockette012().setId(0);
			for (Span sp : dl.getVolumeIndex().getBlockette012().getSpans()) {
				sp.setId(0);
			}
		}
		dl.getSeedConfig().setId(0);
		Abbreviation abbr = dl.getSeedConfig().getAbbreviation();
		abbr.setId(0);
		for (Blockette030 b : abbr.getBlockette030()) {
			b.setId(0);
		}
		for (Blockette031 b : abbr.getBlockette031()) {
			b.setId(0);
		}
		for (Blockette032 b : abbr.getBlockette032()) {
			b.setId(0);
		}
		for (Blockette033 b : abbr.getBlockette033()) {
			b.setId(0);
		}
		for (Blockette034 b : abbr.getBlockette034()) {
			b.setId(0);
		}
		for (TimeSpan ts : dl.getTimeSpan()) {
			ts.setId(0);
			ts.getBlockette070().setId(0);
			if (ts.getBlockette071() != null) {
				ts.getBlockette071().setId(0);
				for (Magnitude m : ts.getBlockette071().getMagnitudes()) {
					m.setId(0);
				}
			}
			for (Blockette072 b : ts.getBlockette072()) {
				b.setId(0);
			}
			for (Blockette074 b : ts.getBlockette074()) {
				b.setId(0);
			}
		}
		for (Station sta : dl.getSeedConfig().getStation()) {
			sta.setId(0);
			if (sta.getBlockette050() != null) {
				sta.getBlockette050().setId(0);
			}
			if (sta.getStationCorr() != null) {
				sta.getStationCorr().setId(0);
			}
			if (sta.getStationInfo() != null) {
				sta.getStationInfo().setId(0);
			}
			if (sta.getStationSite() != null) {
				sta.getStationSite().setId(0);
			}
			for (Blockette051 b : sta.getBlockette051()) {
				b.setId(0);
			}
			for (Channel chn : sta.getChannel()) {
				chn.setId(0);
				if (chn.getChannelInfo() != null) {
					chn.getChannelInfo().setId(0);
				}
				chn.getBlockette052().setId(0);
				for (Response rsp : chn.getResponse()) {
					rsp.setId(0);
					if (rsp.getBlockette053() != null) {
						rsp.getBlockette053().setId(0);
						rsp.getBlockette053().getZeroBlob().setId(0);
						rsp.getBlockette053().getPoleBlob().setId(0);
					}
					if (rsp.getBlockette054() != null) {
						rsp.getBlockette054().setId(0);
						rsp.getBlockette054().getDenBlob().setId(0);
						rsp.getBlockette054().getNumBlob().setId(0);
					}
					if (rsp.getBlockette055() != null) {
						rsp.getBlockette055().setId(0);
						for (Response055 b : rsp.getBlockette055().getResponses()) {
							b.setId(0);
						}
					}
					if (rsp.getBlockette056() != null) {
						rsp.getBlockette056().setId(0);
						for (Corner b : rsp.getBlockette056().getCorners()) {
							b.setId(0);
						}
					}
					if (rsp.getBlockette057() != null) {
						rsp.getBlockette057().setId(0);
					}
					if (rsp.getBlockette058() != null) {
						rsp.getBlockette058().setId(0);
						for (HistoryValue h : rsp.getBlockette058().getHistoryValues()) {
							h.setId(0);
						}
					}
					if (rsp.getBlockette061() != null) {
						rsp.getBlockette061().setId(0);
						rsp.getBlockette061().getFirCoeffBlob().setId(0);
					}
				}
			}
		}
	}
}
