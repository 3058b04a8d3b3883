/*
 * Fills a test database with two continuous-waveform rows of GD.SHT.00.BHZ, and stores a network,
 * its dataless and one event through SeedVolumeService. It checks that AutoExportSeedVolume writes
 * that event as a SEED volume whose samples line up with the source records. The same exporter
 * then exports a time span from an ArchiveWaveServer holding BJT and SHT records; the result is
 * compared with what the plugin decodes on its own. Last, main given an unparsable -ts time must
 * print its usage text.
 */
package cn.org.ralrivel.seis.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.org.ralrivel.jopens.JopensTestDB;
import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.EventInfo;
import cn.org.ralrivel.jopens.entity.NetworkInfo;
import cn.org.ralrivel.jopens.service.SeedVolumeService;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.evtformat.seed.SeedVolumeArchiveWaveServerPluginMultiCmd;

import edu.iris.miniseedutils.steim.GenericMiniSeedRecord;
import edu.iris.miniseedutils.steim.MiniSeedRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import standin.ArchiveWaveServer;
import standin.Record;

public class AutoExportSeedVolumeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final long DAY = 1767225600000L; // 2026-01-01 00:00:00 UTC

	@Test
	public void eventsOfTheDayAreExportedAsSeedVolumes() throws Exception {
		JopensTestDB.create();
		// 20 s of GD.SHT.00.BHZ from 00:00:50 in the continuous waveforms, two rows stored as WaveformEvent stores
		// them: whole seconds, the fraction in *_frac (1e-4 s), so the first ends at 00:00:59.99
		List<byte[]> first = MiniSeed2ServerTest.records("SHT", DAY + 50000, 1000, 500);
		List<byte[]> recs = MiniSeed2ServerTest.records("SHT", DAY + 60000, 1000, 500);
		try (Connection c = DriverManager.getConnection(JopensTestDB.URL + JopensTestDB.NAME, "root", "")) {
			PreparedStatement ps = c.prepareStatement("insert into Waveform_con (Net_code, Sta_code, Loc_id, Chn_code, Start_time, "
					+ "Start_time_frac, End_time, End_time_frac, Samp_rate, Rec_lenth, Encode_format, Nsamples, Waveform) "
					+ "values ('GD', 'SHT', '00', 'BHZ', ?, 0, ?, 9900, 100, 512, 11, 1000, ?)");
			for (int k = 0; k < 2; k++) {
				// k = 0 is the row at +50 s holding first; k = 1 is the row at +60 s holding recs.
				long t = DAY + 50000 + k * 10000;
				ps.setTimestamp(1, new Timestamp(t));
				ps.setTimestamp(2, new Timestamp(t + 9000));
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				// The Waveform column holds the row's records back to back.
				for (byte[] r : k == 0 ? first : recs) {
					b.write(r);
				}
				ps.setBytes(3, b.toByteArray());
				ps.execute();
			}
		}
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("AutoExportSeedVolume.xml");
		try {
			SeedVolumeService svs = (SeedVolumeService) ctx.getBean("seedVolumeJPAService");
			NetworkInfo ni = new NetworkInfo();
			ni.setId("GD");
			ni.setSelf(true);
			// The dataless lists stations SHT and BJT. The value writeDataless returns is stored
			// as the network's uniCode.
			ni.setUniCode(svs.writeDataless(JopensTestDB.dataless("GD", "SHT", "BJT")));
			svs.writeNetworkInfo(ni);
			EventInfo ei = new EventInfo();
			ei.setEventId("GD.1");
			// The event runs from 59.5 s to 75 s after DAY, so it spans both rows. The catalog
			// origin at 58 s is earlier than the event start.
			ei.setStartTime(new Date(DAY + 59500));
			ei.setEndTime(new Date(DAY + 75000));
			Catalog cat = new Catalog();
			cat.setId("GD.1.C");
			cat.setEventInfo(ei);
			cat.setFullOriginTime(new Date(DAY + 58000));
			cat.setLat(30.5f);
			cat.setLon(110.5f);
			cat.setM(3.1f);
			ei.getCatalogs().add(cat);
			svs.updateEventInfo(ei);

			AutoExportSeedVolume aesv = (AutoExportSeedVolume) ctx.getBean("aesv");
			aesv.setExportPath(tmp.getRoot().getPath());
			// Exports the events of the day that starts at DAY; this one is read back as
			// GD.1.seed.
			aesv.export(new Date(DAY));
			EvtData seed = EvtData.readEvtData(new File(tmp.getRoot(), "GD.1.seed").getPath());
			// The volume must read as format 7 and hold a single channel, SHT.
			assertEquals(7, seed.getEvtFormat());
			assertEquals(1, seed.getTCN());
			assertEquals("SHT", seed.getStationCode(0));
			GenericMiniSeedRecord r0 = GenericMiniSeedRecord.buildMiniSeedRecord(first.get(1));
			r0.decompress();
			GenericMiniSeedRecord r = GenericMiniSeedRecord.buildMiniSeedRecord(recs.get(0));
			r.decompress();
			double[] x = seed.getSampData(0);
			// the event starts in the first row's last second; the volume spans the event
			assertEquals(DAY + 59500, seed.getArrivalTime(0).getTime());
			// At 100 Hz, x[10] is 59.60 s, which is sample 460 of first's second record (starting
			// at 55.00). x[60] is 60.10 s, sample 10 of recs' first record.
			assertEquals(r0.getUData()[460], x[10], 0);
			assertEquals(r.getUData()[10], x[60], 0);

			// a time span (-ts) with an archive wave server: its records, not the database's
			List<Record> held = new ArrayList<Record>();
			for (byte[] b : MiniSeed2ServerTest.records("BJT", DAY + 60000, 1000, 500)) {
				held.add(new Record(b));
			}
			// GD.SHT in two 4096-byte records
			List<byte[]> sht4096 = MiniSeed2ServerTest.records("SHT", DAY + 60000, 1000, 500, 63);
			for (byte[] b : sht4096) {
				held.add(new Record(b));
			}
			GenericMiniSeedRecord s1 = GenericMiniSeedRecord.buildMiniSeedRecord(sht4096.get(1));
			s1.decompress();
			// The server sorts the records it holds by start time, whatever order they were added
			// in.
			ArchiveWaveServer archive = new ArchiveWaveServer(0, held);
			archive.start();
			SeedVolumeArchiveWaveServerPluginMultiCmd aws = new SeedVolumeArchiveWaveServerPluginMultiCmd();
			aws.setSeedVolumeService(svs);
			aws.setAwcHost("127.0.0.1");
			aws.setAwcPort(archive.getPort());
			aesv.setAwsPlugin(aws);
			Date beg = new Date(DAY + 55000);
			// The span runs 20 s from 55 s after DAY to 75 s, the same end that is passed to
			// setSource below.
			aesv.exportTimespanEvent(beg, 20);
			// the same span decoded a channel at a time, as SeedVolumeDatabasePlugin reads the archive
			aws.setSource(beg, new Date(DAY + 75000));
			int[] got = null;
			for (MiniSeedRecord m; (m = aws.getNextMiniSeedData()) != null;) {
				// got keeps the data of the last SHT record the plugin returns.
				got = m.getStation().equals("SHT") ? m.getData() : got;
			}
			archive.close();
			// The time-span volume is named from beg as year, month, day, hour, minute and second.
			seed = EvtData.readEvtData(new File(tmp.getRoot(), String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS.seed", beg)).getPath());
			assertEquals(2, seed.getTCN());
			int bjt = seed.getChanOrder("GD", "BJT", "00", "BHZ");
			// Sample 510 falls at 60.10 s. records() computes the sine from the sample index
			// alone, so BJT and SHT records starting at 60.00 s hold the same values as r.
			assertEquals(r.getUData()[10], seed.getSampData(bjt)[510], 0);
			double[] sht = seed.getSampData(seed.getChanOrder("GD", "SHT", "00", "BHZ"));
			assertEquals(r.getUData()[10], sht[510], 0);
			// Sample 1400 falls at 69.00 s, which is sample 400 of the second 4096-byte record. In
			// got the same instant is index 900, so its data start at 60.00 s.
			assertEquals(s1.getUData()[400], sht[1400], 0);
			assertEquals(s1.getUData()[400], got[900]);
		} finally {
			ctx.close();
		}

		// a bad time string prints the help
		JopensTestDB.copyToWorkingFolder("AutoExportSeedVolume.xml");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is replaced by an autoflushing buffer and restored in finally, even if main
		// throws.
		System.setOut(new PrintStream(printed, true));
		try {
			// The -ts value cannot be parsed as a time.
			AutoExportSeedVolume.main(new String[] { "-ts", "2026-13-45", "600" });
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString(), printed.toString().startsWith("Usage: java AutoExportSeedVolume -ts"));
	}
}
