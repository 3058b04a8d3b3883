/*
 * Chooses the sources for a SEED export. The station service supplies the dataless unless one was
 * set, and the waveform service supplies event and time-span waveforms, with the archive plugin,
 * when set, taking its place for time spans. Services and plugin come in through the setters, and
 * getDataless needs stationService whenever no dataless was set.
 */
package cn.org.ralrivel.jopens.service;

import cn.org.ralrivel.jopens.entity.Waveform;
import cn.org.ralrivel.jopens.entity.seed.Dataless;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Where a SEED export takes its stations and waveforms from: the event database, or for time spans
 * an archive wave server when one is set.
 */
public class EventExportPlugin {

	private SeedVolumeService stationService;
	private SeedVolumeService waveformService;
	private ArchiveWaveServerPlugin awsPlugin;
	private Dataless dataless;

	public void setStationService(SeedVolumeService stationService) {
		this.stationService = stationService;
	}

	public void setWaveformService(SeedVolumeService waveformService) {
		this.waveformService = waveformService;
	}

	public void setAwsPlugin(ArchiveWaveServerPlugin awsPlugin) {
		this.awsPlugin = awsPlugin;
	}

	public void setDataless(Dataless dataless) {
		this.dataless = dataless;
	}

	/**
	 * The dataless set, else the database's default one.
	 */
	public Dataless getDataless() {
		return dataless != null ? dataless : stationService.findDefaultDataless();
	}

	/**
	 * The waveforms stored with an event.
	 */
	public List<Waveform> getWaveform(String eventId) {
		return waveformService.getWaveform(eventId);
	}

	/**
	 * The waveforms of these stations (parallel arrays) in [beg, end].
	 */
	public List<Waveform> getWaveform(Date beg, Date end, String[] net, String[] sta) {
		// Without the archive, net and sta are ignored and every waveform in the span comes back.
		if (awsPlugin == null) {
			return waveformService.getWaveform(beg, end);
		}
		// One selection per station: location and channel '.*' match all, every station gets the
		// same span, and net and sta must be the same length.
		String[] any = new String[net.length];
		Date[] begs = new Date[net.length];
		Date[] ends = new Date[net.length];
		Arrays.fill(any, ".*");
		Arrays.fill(begs, beg);
		Arrays.fill(ends, end);
		awsPlugin.setTimespan(net, sta, any, any, begs, ends);
		List<Waveform> l = new ArrayList<Waveform>();
		// Collects channel by channel until the plugin returns null; cleanup follows.
		for (ChannelWaveform cw; (cw = awsPlugin.getNextChannelWaveform()) != null;) {
			l.addAll(cw.getWfsList());
		}
		awsPlugin.cleanup();
		return l;
	}
}
