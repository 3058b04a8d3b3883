/*
 * Supplies archived waveforms: EventExportPlugin calls setTimespan, then getNextChannelWaveform
 * until it returns null, then cleanup.
 */
package cn.org.ralrivel.jopens.service;

import edu.iris.miniseedutils.steim.MiniSeedRecord;

import java.util.Date;

/**
 * A source of archived waveforms for time spans (an archive wave server), handed in by the
 * program's Spring configuration.
 */
public interface ArchiveWaveServerPlugin {

	/**
	 * Selects the channels (regular expressions, parallel arrays) and the span of each.
	 */
	void setTimespan(String[] netRe, String[] staRe, String[] locRe, String[] chaRe, Date[] beg, Date[] end);

	void cleanup();

	MiniSeedRecord getNextMiniSeedData();

	/**
	 * Null marks the end of the selected channels, as EventExportPlugin reads it.
	 */
	ChannelWaveform getNextChannelWaveform();
}
