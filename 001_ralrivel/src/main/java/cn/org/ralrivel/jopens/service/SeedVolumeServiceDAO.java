/*
 * Implements the event database over JPA with Spring's JpaTemplate, backed by Hibernate. Entities
 * come back with their lazy parts loaded, either selectively (catalog phases and magnitudes by
 * init) or as whole graphs by reflection (initAll), so callers can use them after the persistence
 * context is gone. Station filtering works on detached objects: the context is cleared first, so
 * trimming a station list is never written back. Continuous waveforms are read with a native SQL
 * query and mapped by hand into unmanaged Waveform objects.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.ChannelLocator;
import cn.org.ralrivel.jopens.entity.EventInfo;
import cn.org.ralrivel.jopens.entity.MagType;
import cn.org.ralrivel.jopens.entity.Momenttensor;
import cn.org.ralrivel.jopens.entity.NetworkInfo;
import cn.org.ralrivel.jopens.entity.SeedConfig;
import cn.org.ralrivel.jopens.entity.Waveform;
import cn.org.ralrivel.jopens.entity.seed.Dataless;
import cn.org.ralrivel.jopens.entity.seed.Station;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.springframework.orm.jpa.EntityManagerFactoryUtils;
import org.springframework.orm.jpa.support.JpaDaoSupport;

public class SeedVolumeServiceDAO extends JpaDaoSupport implements SeedVolumeService {

	static Logger logger = Logger.getLogger(SeedVolumeServiceDAO.class);

	/**
	 * The entity manager of the running transaction.
	 */
	private EntityManager em() {
		// Used where JpaTemplate offers no call, namely clearing the persistence context and
		// creating native queries; it is bound to the current transaction's entity manager.
		return EntityManagerFactoryUtils.getTransactionalEntityManager(getJpaTemplate().getEntityManagerFactory());
	}

	/**
	 * Loads the phases, magnitudes and station magnitudes of a catalog.
	 */
	static Catalog init(Catalog c) {
		// A null catalog passes through, so callers can wrap find results directly.
		if (c != null) {
			Hibernate.initialize(c.getPhases());
			Hibernate.initialize(c.getMags());
			Hibernate.initialize(c.getStationMagnitudes());
		}
		return c;
	}

	/**
	 * Loads every entity and collection reachable from o.
	 */
	static <T> T initAll(T o) {
		// IdentityHashMap compares by reference, so two distinct entities that are equal() are
		// both visited, and cycles stop at the first repeat.
		initAll(o, new IdentityHashMap<Object, Object>());
		return o;
	}

	private static void initAll(Object o, Map<Object, Object> seen) {
		// put returns the earlier value when o was already seen, which ends the recursion for
		// shared objects and cycles.
		if (o == null || seen.put(o, o) != null) {
			return;
		}
		// Loads o itself (a proxy or lazy collection) before its fields or elements are read.
		Hibernate.initialize(o);
		if (o instanceof Collection) {
			for (Object e : (Collection<?>) o) {
				initAll(e, seen);
			}
			return;
		}
		// Hibernate.getClass gives the real entity class behind a proxy. The walk climbs
		// superclasses only while they are in the entity package, so inherited entity fields are
		// followed as well.
		for (Class<?> c = Hibernate.getClass(o); c.getName().startsWith("cn.org.ralrivel.jopens.entity"); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				// Only fields of entity types or Collection types are followed; strings, dates,
				// numbers and arrays are left alone.
				if (f.getType().getName().startsWith("cn.org.ralrivel.jopens.entity") || Collection.class.isAssignableFrom(f.getType())) {
					f.setAccessible(true);
					try {
						// Fields are read from the unproxied object, since a proxy's own fields
						// hold no state.
						initAll(f.get(Hibernate.unproxy(o)), seen);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}

	/**
	 * Leaves only the stations whose code matches staRegex in a detached seed config.
	 */
	private static SeedConfig filter(SeedConfig sc, String staRegex) {
		List<Station> l = new ArrayList<Station>();
		for (Station s : sc.getStation()) {
			// String.matches needs the whole code to match: pattern "AB" keeps station AB but not
			// ABC, unlike the find() the exporter uses.
			if (s.getBlockette050().getStation().matches(staRegex)) {
				l.add(s);
			}
		}
		// The station list is replaced rather than edited in place, so the collection object
		// originally held by the entity is left as it was.
		sc.setStation(l);
		return sc;
	}

	public MagType findMagTypeById(String id) {
		return getJpaTemplate().find(MagType.class, id);
	}

	public Catalog findCatalog(String id) {
		// find returns null for an unknown id, and init passes that null through.
		return init(getJpaTemplate().find(Catalog.class, id));
	}

	@SuppressWarnings("unchecked")
	public List<Catalog> findCatalogByEventId(String eventId) {
		// The ?1 positional parameter is bound to eventId; catalogs come back in id order.
		List<Catalog> l = getJpaTemplate().find("select c from Catalog c where c.eventInfo.eventId = ?1 order by c.id", eventId);
		for (Catalog c : l) {
			init(c);
		}
		return l;
	}

	/**
	 * The event with its catalogs, or null.
	 */
	public EventInfo findEventInfo(String eventId) {
		EventInfo ei = getJpaTemplate().find(EventInfo.class, eventId);
		if (ei != null) {
			// Iterating getCatalogs loads the collection; init then loads each catalog's phases
			// and magnitudes.
			for (Catalog c : ei.getCatalogs()) {
				init(c);
			}
		}
		return ei;
	}

	/**
	 * The events starting in [begin, end), by start time.
	 */
	@SuppressWarnings("unchecked")
	public List<EventInfo> findEventInfoList(Date begin, Date end) {
		// Start is inclusive and end exclusive, so consecutive windows neither overlap nor leave a
		// gap.
		return getJpaTemplate().find("select e from EventInfo e where e.startTime >= ?1 and e.startTime < ?2 order by e.startTime",
				begin, end);
	}

	public EventInfo getTimeInfo(String eventId) {
		return getJpaTemplate().find(EventInfo.class, eventId);
	}

	/**
	 * Sets the time window of an event, creating the event if it is new.
	 */
	public void updateRtsEventInfo(String eventId, Date begin, Date end) {
		// The found or newly persisted event is managed, so the start and end set below are
		// written at the next flush without a merge.
		EventInfo ei = getJpaTemplate().find(EventInfo.class, eventId);
		if (ei == null) {
			ei = new EventInfo();
			ei.setEventId(eventId);
			ei.setCreateTime(new Date());
			getJpaTemplate().persist(ei);
		}
		ei.setStartTime(begin);
		ei.setEndTime(end);
	}

	public void updateEventInfo(EventInfo info) {
		// merge copies the detached info onto the managed row, inserting it when no row has its
		// id.
		getJpaTemplate().merge(info);
	}

	/**
	 * The network marked as this center's own, or null.
	 */
	public NetworkInfo findNetworkInfoSelf() {
		List<?> l = getJpaTemplate().find("select n from NetworkInfo n where n.self = true order by n.id");
		// When several networks are marked self, the one with the lowest id wins.
		return l.isEmpty() ? null : (NetworkInfo) l.get(0);
	}

	public NetworkInfo findNetworkInfo(String id) {
		return getJpaTemplate().find(NetworkInfo.class, id);
	}

	public void writeNetworkInfo(NetworkInfo ni) {
		getJpaTemplate().merge(ni);
	}

	/**
	 * The whole dataless, or null.
	 */
	public Dataless findDatalessById(long id) {
		// Loads the entire graph: volume index, time spans, seed config and all stations.
		return initAll(getJpaTemplate().find(Dataless.class, id));
	}

	public Dataless findDatalessById(long id, boolean full, boolean withStations) {
		return findDatalessById(id, full, withStations, null);
	}

	/**
	 * The dataless with its volume index and seed config header; full adds the time spans,
	 * withStations the stations whose code matches staRegex (all for null), with channels and responses.
	 */
	public Dataless findDatalessById(long id, boolean full, boolean withStations, String staRegex) {
		Dataless dl = getJpaTemplate().find(Dataless.class, id);
		if (dl == null) {
			return null;
		}
		// Each part is loaded separately, so a caller asking for less does not pay for the station
		// graph.
		initAll(dl.getVolumeIndex());
		if (full) {
			initAll(dl.getTimeSpan());
		}
		if (withStations) {
			// Stations must be loaded before the clear below; once they are detached, parts that
			// are still unloaded can no longer be fetched.
			initAll(dl.getSeedConfig());
			if (staRegex != null) {
				// Detaching everything means the trimmed station list that filter sets is never
				// flushed back to the database.
				em().clear();
				filter(dl.getSeedConfig(), staRegex);
			}
		}
		return dl;
	}

	/**
	 * The id of the event's dataless, or -1.
	 */
	public long findDatalessIdByEventId(String eventId) {
		EventInfo ei = getJpaTemplate().find(EventInfo.class, eventId);
		// An unknown event, or one without a dataless, gives -1, which findDatalessByEventId
		// passes on as an id to look up.
		return ei == null || ei.getDataless() == null ? -1 : ei.getDataless().getId();
	}

	public Dataless findDatalessByEventId(String eventId, String staRegex) {
		return findDatalessById(findDatalessIdByEventId(eventId), true, true, staRegex);
	}

	/**
	 * The whole dataless of this center's own network.
	 */
	public Dataless findDefaultDataless() {
		NetworkInfo ni = findNetworkInfoSelf();
		// The network's uniCode is used as the dataless id.
		return ni == null ? null : findDatalessById(ni.getUniCode());
	}

	/**
	 * Writes the dataless (a new one when its id is 0) and returns its id.
	 */
	public long writeDataless(Dataless dl) {
		// The id is read from the managed copy that merge returns, not from dl itself.
		return getJpaTemplate().merge(dl).getId();
	}

	public void deleteDataless(long id) {
		// A missing id is ignored rather than raising an error.
		Dataless dl = getJpaTemplate().find(Dataless.class, id);
		if (dl != null) {
			getJpaTemplate().remove(dl);
		}
	}

	public SeedConfig findSeedConfig(long id) {
		return initAll(getJpaTemplate().find(SeedConfig.class, id));
	}

	public SeedConfig findSeedConfig(long id, String staRegex) {
		// The whole config is loaded first, then detached and trimmed, as in findDatalessById.
		SeedConfig sc = findSeedConfig(id);
		if (sc != null) {
			em().clear();
			filter(sc, staRegex);
		}
		return sc;
	}

	/**
	 * The waveforms of an event, by channel and start time.
	 */
	@SuppressWarnings("unchecked")
	public List<Waveform> getWaveform(String eventId) {
		// Ordering by channel and then by start time keeps each channel's records contiguous and
		// in time order, and the exporter writes them in that order.
		return getJpaTemplate().find("select w from WaveformEvent w where w.eventInfo.eventId = ?1 order by w.channelLocator.netCode, "
				+ "w.channelLocator.stationCode, w.channelLocator.locId, w.channelLocator.chanCode, w.startTime, w.startTimeFrac", eventId);
	}

	/**
	 * The continuous waveforms (table Waveform_con) that overlap [begin, end], by channel and start time.
	 */
	public List<Waveform> getWaveform(Date begin, Date end) {
		// Frac columns count hundreds of microseconds, so frac 5 extends End_time by 500 µs before
		// the overlap test. The test is inclusive at both ends.
		List<?> rows = em().createNativeQuery("select id, Net_code, Sta_code, Loc_id, Chn_code, Start_time, Start_time_frac, End_time, "
				+ "End_time_frac, Samp_rate, Rec_lenth, Encode_format, Nsamples, Waveform from Waveform_con where "
				+ "timestampadd(microsecond, End_time_frac * 100, End_time) >= ?1 and Start_time <= ?2 order by Net_code, Sta_code, Loc_id, Chn_code, Start_time, Start_time_frac")
				.setParameter(1, begin).setParameter(2, end).getResultList();
		List<Waveform> l = new ArrayList<Waveform>();
		for (Object o : rows) {
			// Each row is an Object[] in the select list's column order, from r[0] the id to r[13]
			// the record bytes. Numeric columns go through Number, so any numeric type the driver
			// returns is accepted.
			Object[] r = (Object[]) o;
			// The Waveform objects built here are not managed by the entity manager.
			Waveform w = new Waveform();
			w.setId(((Number) r[0]).longValue());
			w.setChannelLocator(new ChannelLocator((String) r[1], (String) r[2], (String) r[3], (String) r[4]));
			w.setStartTime((Date) r[5]);
			w.setStartTimeFrac(((Number) r[6]).intValue());
			w.setEndTime((Date) r[7]);
			w.setEndTimeFrac(((Number) r[8]).intValue());
			w.setSampRate(((Number) r[9]).floatValue());
			w.setRecLenth(((Number) r[10]).intValue());
			w.setEncodeFormat(((Number) r[11]).intValue());
			w.setNsamples(((Number) r[12]).intValue());
			w.setWaveform((byte[]) r[13]);
			l.add(w);
		}
		return l;
	}

	/**
	 * Writes a moment tensor solution of the catalog with this id.
	 */
	public void writeMomenttensor(String catalogId, Momenttensor mt) {
		// getReference links the tensor to the catalog by id without loading the catalog row.
		mt.setCatalog(getJpaTemplate().getReference(Catalog.class, catalogId));
		getJpaTemplate().persist(mt);
	}
}
