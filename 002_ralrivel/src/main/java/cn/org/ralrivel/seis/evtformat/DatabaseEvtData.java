/*
 * Event whose contents come from a SeedVolumeService rather than from a file; the constructor
 * attaches a database plugin, keyed by event id, to the inherited SeedVolume.
 */
package cn.org.ralrivel.seis.evtformat;

import cn.org.ralrivel.jopens.service.SeedVolumeService;
import cn.org.ralrivel.seis.evtformat.seed.SeedVolume;
import cn.org.ralrivel.seis.evtformat.seed.SeedVolumeDatabasePlugin;

/**
 * 从事件数据库读取的地震事件：元数据和波形取自SeedVolumeService，readEvtFile读入。
 */
public class DatabaseEvtData extends SeedVolume {

	private static final long serialVersionUID = 1L;

	public DatabaseEvtData(SeedVolumeService seedVolumeService, String eventId) {
		super(true);
		SeedVolumeDatabasePlugin plugin = new SeedVolumeDatabasePlugin();
		plugin.setSeedVolumeService(seedVolumeService);
		// The event id alone identifies the data; the second source argument is left null.
		plugin.setSource(eventId, null);
		setSeedVolumePlugin(plugin);
	}
}
