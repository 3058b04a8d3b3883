/*
 * Sends the test event through a database and SEED volumes. storeEvent saves event XX.1 with BHZ
 * miniSEED waveforms through the JPA service from the Spring context. SeedVolume then reads the
 * event through the database plugin and writes it out as a full SEED file. That file is read back
 * both by EvtData and through the XML plugin. Finally SeedExporterUtil exports only the stations
 * matching a pattern, and every read is checked with EvtFiles.assertTraces, so the samples must
 * survive each conversion unchanged.
 */
package cn.org.ralrivel.seis.evtformat.seed;

import static cn.org.ralrivel.seis.evtformat.EvtFiles.START;
import static cn.org.ralrivel.seis.evtformat.EvtFiles.assertTraces;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.org.ralrivel.jopens.JopensTestDB;
import cn.org.ralrivel.jopens.entity.EventInfo;
import cn.org.ralrivel.jopens.entity.WaveformEvent;
import cn.org.ralrivel.jopens.service.EventExportPlugin;
import cn.org.ralrivel.jopens.service.SeedExporterUtil;
import cn.org.ralrivel.jopens.service.SeedVolumeService;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.evtformat.EvtFiles;
import cn.org.ralrivel.seis.evtformat.MiniSeedExporter;

import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;
import edu.iris.miniseedutils.steim.MiniSeedChunk;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class SeedVolumeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Only the vertical channel is stored, so each assertTraces call checks one channel per
	 * station.
	 */
	private static final String[] BHZ = { "BHZ" };

	/**
	 * Event XX.1 in the database: the dataless of AAA and BBB and their BHZ waveforms as 4096-byte
	 * Steim-2 records.
	 */
	private void storeEvent(SeedVolumeService svs) throws Exception {
		EventInfo ei = new EventInfo();
		ei.setEventId("XX.1");
		ei.setDataless(JopensTestDB.dataless("XX", "AAA", "BBB"));
		ei.setStartTime(new Timestamp(START));
		// The 20 s window matches the 2000 samples at 100 Hz.
		ei.setEndTime(new Timestamp(START + 20000));
		MiniSeedExporter exp = new MiniSeedExporter();
		exp.setEvtData(EvtData.readEvtData(EvtFiles.sacEvent(tmp.newFolder("sac")).getPath()));
		// Requests 4096-byte records, the size the loop below slices on.
		exp.setBlock4096(true);
		File ms = tmp.newFolder("ms");
		exp.writeEvtFile(ms.getPath());
		for (String sta : EvtFiles.STA) {
			byte[] b = Files.readAllBytes(new File(ms, "XX." + sta + ".00.BHZ.D." + START).toPath());
			// Merges all records of one station's BHZ file into a single chunk: the first record
			// starts the chunk and each later one is merged into it in file order.
			MiniSeedChunk chunk = null;
			for (int off = 0; off < b.length; off += 4096) {
				MiniSeedChunk c = MiniSeedChunk.build(GenericMiniSeedRecord.buildMiniSeedRecord(Arrays.copyOfRange(b, off, off + 4096)), 4096);
				if (chunk == null) {
					chunk = c;
				} else {
					chunk.merge(c);
				}
			}
			// One WaveformEvent per station, linked both ways to the EventInfo before the save.
			WaveformEvent w = new WaveformEvent(chunk);
			w.setEventInfo(ei);
			ei.getWaveformEvents().add(w);
		}
		// The event has to be saved before the database plugin asks for XX.1.
		svs.updateEventInfo(ei);
	}

	@Test
	public void eventFromTheDatabaseIsWrittenAsFullSeedAndReadBack() throws Exception {
		// The test database is created before the Spring context is loaded from jopens.xml.
		JopensTestDB.create();
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("jopens.xml");
		try {
			SeedVolumeService svs = (SeedVolumeService) ctx.getBean("seedVolumeJPAService");
			storeEvent(svs);

			SeedVolumeDatabasePlugin db = new SeedVolumeDatabasePlugin();
			db.setSeedVolumeService(svs);
			db.setSource("XX.1", null);
			SeedVolume sv = new SeedVolume(true);
			sv.setSeedVolumePlugin(db);
			// The path is empty because the data comes from the plugin's source, set to XX.1
			// above.
			assertTrue(sv.readEvtFile(""));
			assertEquals("XX.1", sv.getEventId());
			assertTraces(sv, "XX", "00", BHZ, 2);
			// Expects 31, not the SAC STLA of 39.9 + 0.4 = 40.3 for BBB, so the station location
			// comes from the stored dataless and not from the waveforms.
			assertEquals(31, sv.getStationLocation(sv.getChanOrder("XX", "BBB", "00", "BHZ")).getLatitude(), 1e-6);

			File seed = tmp.newFile("XX.1.seed");
			assertTrue(sv.writeEvtFile(seed.getPath()));
			EvtData back = EvtData.readEvtData(seed.getPath());
			assertEquals(7, back.getEvtFormat());
			assertTraces(back, "XX", "00", BHZ, 2);
			// The response from the dataless must survive the SEED file: channel 0 is expected to
			// have 2 poles.
			assertEquals(2, back.getPoleNum(0));

			SeedVolumeXmlPlugin file = new SeedVolumeXmlPlugin();
			file.setSource(seed, null);
			SeedVolume fromFile = new SeedVolume(true);
			fromFile.setSeedVolumePlugin(file);
			assertTrue(fromFile.readEvtFile(seed.getPath()));
			assertTraces(fromFile, "XX", "00", BHZ, 2);

			// The export loads the dataless of every station (pattern ".*"), but
			// setNetStationRegexp keeps only BBB.
			SeedExporterUtil util = new SeedExporterUtil();
			EventExportPlugin plugin = new EventExportPlugin();
			plugin.setStationService(svs);
			plugin.setWaveformService(svs);
			plugin.setDataless(svs.findDatalessByEventId("XX.1", ".*"));
			util.setSeedExportPlugin(plugin);
			util.setEventId("XX.1");
			util.setFile(tmp.newFile("export.seed"));
			util.setNetStationRegexp("BBB");
			util.export();
			EvtData exported = EvtData.readEvtData(util.getFile().getPath());
			// One channel is expected: BBB's BHZ.
			assertEquals(1, exported.getTCN());
			assertEquals("BBB", exported.getStationCode(0));
		} finally {
			// Closed in finally, so the context is shut down even when an assertion fails.
			ctx.close();
		}
	}
}
