/*
 * Service contract for station lost-data intervals: save and find one, list them over an interval
 * summed per Mode, and list delays against minSecond.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.LostWaveform;

import java.util.Date;
import java.util.List;

/**
 * Lost-data intervals of the stations.
 */
public interface LostWaveformService {

	LostWaveform save(LostWaveform lostWaveform);

	LostWaveform findById(long id);

	List findByInterval(Date start, Date end, Mode mode);

	void checkout();

	List findDelayByInterval(Date start, Date end, float minSecond);
}
