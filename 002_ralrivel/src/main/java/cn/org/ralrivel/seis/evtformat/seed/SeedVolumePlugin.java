/*
 * Sets the contract of a SeedVolume data source. setSource picks the source and getDataless gives
 * its metadata. After that, getNextMiniSeedData or getNextChannelWaveform is called repeatedly,
 * and cleanUpSource releases the source. The default setters do nothing and the default getters
 * return null, so a source implements only the settings it uses.
 */
package cn.org.ralrivel.seis.evtformat.seed;

import cn.org.ralrivel.jopens.entity.seed.Dataless;
import cn.org.ralrivel.jopens.service.ChannelWaveform;
import cn.org.ralrivel.jopens.service.SeedCache;
import cn.org.ralrivel.jopens.service.SeedVolumeService;
import cn.org.ralrivel.seis.ChannelLocator;

import edu.iris.miniseedutils.steim.MiniSeedRecord;

import java.util.Date;

/**
 * SeedVolume的数据源：先取元数据(dataless)，再逐个取miniSEED记录。
 * 只有部分数据源使用的设置有空的默认实现。
 */
public interface SeedVolumePlugin {

	void setSource(Object source, Object extra);

	void cleanUpSource();

	/**
	 * SeedVolumeSSSPlugin accepts every channel and sample rate.
	 */
	boolean accept(ChannelLocator cl, double sampRate);

	Dataless getDataless();

	/**
	 * In SeedVolumeSSSPlugin, null means the records are used up.
	 */
	MiniSeedRecord getNextMiniSeedData();

	ChannelWaveform getNextChannelWaveform();

	default SeedVolumeService getSeedVolumeService() {
		return null;
	}

	default void setSeedVolumeService(SeedVolumeService seedVolumeService) {
	}

	default Date getStartTime() {
		return null;
	}

	default void setStartTime(Date startTime) {
	}

	default Date getEndTime() {
		return null;
	}

	default void setEndTime(Date endTime) {
	}

	default String getEventId() {
		return null;
	}

	default void setEventId(String eventId) {
	}

	default void setChannelFilter(String[] netRe, String[] staRe, String[] locRe, String[] chaRe, Date[] begs,
			Date[] ends) {
	}

	default void setChannelFilter(String networkRegex, String stationRegex, String locIdRegex, String chanRegex) {
	}

	default void setPreFetchSize(int preFetchSize) {
	}

	default void setSeedCache(SeedCache seedCache) {
	}

	default void setDatalessStaRegex(String staRegex) {
	}
}
