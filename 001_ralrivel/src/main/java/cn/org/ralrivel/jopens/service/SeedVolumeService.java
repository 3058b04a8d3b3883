/*
 * Declares the event database's reads and writes: events and their catalogs, magnitude types,
 * network records, datalesses at several levels of detail, seed configurations, event and
 * continuous waveforms, and moment tensors. Single-object finds return null when nothing matches;
 * findDatalessIdByEventId returns -1 instead.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.EventInfo;
import cn.org.ralrivel.jopens.entity.MagType;
import cn.org.ralrivel.jopens.entity.Momenttensor;
import cn.org.ralrivel.jopens.entity.NetworkInfo;
import cn.org.ralrivel.jopens.entity.SeedConfig;
import cn.org.ralrivel.jopens.entity.Waveform;
import cn.org.ralrivel.jopens.entity.seed.Dataless;

import java.util.Date;
import java.util.List;

/**
 * The event database: events, catalogs, networks, datalesses and waveforms.
 */
public interface SeedVolumeService {

	MagType findMagTypeById(String id);

	Catalog findCatalog(String id);

	List<Catalog> findCatalogByEventId(String eventId);

	EventInfo findEventInfo(String eventId);

	List<EventInfo> findEventInfoList(Date begin, Date end);

	/**
	 * Unlike findEventInfo, this leaves the event's catalogs uninitialized.
	 */
	EventInfo getTimeInfo(String eventId);

	void updateRtsEventInfo(String eventId, Date begin, Date end);

	void updateEventInfo(EventInfo info);

	NetworkInfo findNetworkInfoSelf();

	NetworkInfo findNetworkInfo(String id);

	void writeNetworkInfo(NetworkInfo ni);

	Dataless findDatalessById(long id);

	/**
	 * Same as the four-argument form with a null staRegex, so every station is kept.
	 */
	Dataless findDatalessById(long id, boolean full, boolean withStations);

	/**
	 * The dataless with its volume index and seed config header; full adds the time spans,
	 * withStations the stations whose code matches staRegex (all for null).
	 */
	Dataless findDatalessById(long id, boolean full, boolean withStations, String staRegex);

	long findDatalessIdByEventId(String eventId);

	Dataless findDatalessByEventId(String eventId, String staRegex);

	Dataless findDefaultDataless();

	long writeDataless(Dataless dl);

	void deleteDataless(long id);

	SeedConfig findSeedConfig(long id);

	SeedConfig findSeedConfig(long id, String staRegex);

	List<Waveform> getWaveform(String eventId);

	List<Waveform> getWaveform(Date begin, Date end);

	void writeMomenttensor(String catalogId, Momenttensor mt);
}
