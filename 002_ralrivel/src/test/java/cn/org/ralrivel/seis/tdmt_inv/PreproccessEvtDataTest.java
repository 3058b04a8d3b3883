/*
 * Takes the two-station SAC test event, gives each channel a simple pole-zero response, and runs
 * PreproccessEvtData.preproccessStaData down to 10 samples at 1 Hz from the origin time. The
 * prepared traces are written with writeEvtFile and compared with both the read-back and the
 * sys/resample dump. The test then writes the tdmt_inv result from InversionGraphicResultTest to a
 * text file, a log4j logger and the Momenttensor table. The sys folder is removed before the
 * database part runs.
 */
package cn.org.ralrivel.seis.tdmt_inv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.org.ralrivel.jopens.JopensTestDB;
import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.CatalogA;
import cn.org.ralrivel.jopens.entity.EventInfo;
import cn.org.ralrivel.jopens.service.SeedVolumeService;
import cn.org.ralrivel.seis.SourceParam;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.evtformat.EvtFiles;

import com.nr.Complex;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Comparator;
import java.util.Date;
import java.util.stream.Stream;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The two-station test event (100 Hz, 20 s, velocity sensors with two poles) prepared for an
 * inversion at 1 Hz over 10 s from the origin time, and a result written to file, log and database.
 */
public class PreproccessEvtDataTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void preparesTracesAndWritesTheResult() throws Exception {
		EvtData evt = EvtData.readEvtData(EvtFiles.sacEvent(tmp.newFolder("sac")).getPath());
		for (int c = 0; c < evt.getTCN(); c++) {
			// Two zeros at the origin, two complex-conjugate poles and unit scale and calibration
			// factors make up each channel's whole response.
			evt.setZero(c, new Complex[] { new Complex(0, 0), new Complex(0, 0) });
			evt.setPole(c, new Complex[] { new Complex(-0.037, 0.037), new Complex(-0.037, -0.037) });
			evt.setScaleFactor(c, 1);
			evt.setCalibFactor(c, 1);
		}
		SourceParam src = new SourceParam();
		src.lat = 39.5;
		src.lon = 116.0;
		src.depth = 10;
		// The origin lies 5 s into the traces, so cutting from it leaves 10 s of data.
		src.originTime = new Date(EvtFiles.START + 5000);
		// While saveSAC is set, preprocessing dumps its resampled traces under sys/resample. It is
		// cleared right after so that later calls write no dump.
		PreproccessEvtData.saveSAC = true;
		PreproccessEvtData.preproccessStaData(evt, src, 4, 0.02, 0.1, 1, 10, true, true, 0);
		PreproccessEvtData.saveSAC = false;
		String codes = "";
		for (int c = 0; c < evt.getTCN(); c++) {
			// Every channel is cut to begin at the origin time, and 10 s at 1 Hz leaves 10
			// samples.
			assertEquals(src.originTime, evt.getArrivalTime(c));
			assertEquals(1.0, evt.getSampleRate(c), 0);
			assertEquals(10, evt.getSampData(c).length);
			assertEquals("S0", evt.getAuxId(c));
			codes += evt.getChannelCode(c).charAt(2);
		}
		// Each station is rotated into R, T and Z in that order, so two stations read RTZRTZ.
		assertEquals("RTZRTZ", codes);

		// one NET.STA.LOC.CHA.SAC a channel, from the resample dump (cut as the job cuts) and from writeEvtFile,
		// which keeps the calibration factor in SCALE
		evt.setCalibFactor(0, 2);
		File out = tmp.newFolder("out");
		assertTrue(evt.writeEvtFile(out.getPath()));
		EvtData back = EvtData.readEvtData(out.getPath());
		EvtData dump = EvtData.readEvtData("sys/resample");
		// The dump holds the resampled, uncut traces, so it is cut the same way before comparison.
		PreproccessEvtData.cutByOTime(dump, src, 0, 0, 10);
		assertEquals(evt.getTCN(), out.list().length);
		for (int c = 0; c < evt.getTCN(); c++) {
			String name = evt.getNetworkCode(c) + "." + evt.getStationCode(c) + "." + evt.getAuxId(c) + "."
					+ evt.getChannelCode(c) + ".SAC";
			assertTrue(name, new File(out, name).exists() && new File("sys/resample", name).exists());
			// Channels are matched by locator, because the read-back order may differ from evt's.
			assertEquals(evt.getCalibFactor(c), back.getCalibFactor(back.getChanOrder(evt.getChannelLocator(c))), 0);
			for (EvtData e : new EvtData[] { back, dump }) {
				double[] d = e.getSampData(e.getChanOrder(evt.getChannelLocator(c)));
				assertEquals(10, d.length);
				for (int i = 0; i < d.length; i++) {
					// SAC stores 32-bit floats, so values compare equal only after casting to
					// float.
					assertEquals((float) evt.getSampData(c)[i], (float) d[i], 0);
				}
			}
		}
		try (Stream<Path> s = Files.walk(new File("sys").toPath())) {
			// Reverse path order deletes files before the folders that contain them.
			s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}

		tdmt_inv inv = InversionGraphicResultTest.result();
		File f = new File(tmp.getRoot(), "inv.txt");
		assertTrue(PreproccessEvtData.write2InvFile(f.getPath(), inv));
		// The file must hold exactly inv.toString() in UTF-8.
		assertEquals(inv.toString(), new String(Files.readAllBytes(f.toPath()), "UTF-8"));

		StringWriter log = new StringWriter();
		// Attaching a WriterAppender to the inversionResult logger captures the log text in
		// memory.
		Logger.getLogger("inversionResult").addAppender(new WriterAppender(new SimpleLayout(), log));
		PreproccessEvtData.write2LogFile("XX.20240409.0001", inv);
		// The latitude 30.5 is logged with two decimals.
		assertTrue(log.toString().contains("Lat=30.50"));
		assertTrue(log.toString().contains("T-axis plunge=15"));

		JopensTestDB.create();
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("jopens.xml");
		try {
			SeedVolumeService svs = (SeedVolumeService) ctx.getBean("seedVolumeJPAService");
			String eid = "XX.202404090304.0001";
			// Creates the event row with a 60 s span from EvtFiles.START, which findEventInfo then
			// returns for the catalog to attach to.
			svs.updateRtsEventInfo(eid, new Date(EvtFiles.START), new Date(EvtFiles.START + 60000));
			EventInfo info = svs.findEventInfo(eid);
			Catalog c = new CatalogA();
			c.setId(eid + ".A.001");
			c.setFullOriginTime(src.originTime);
			c.setLat(30.5f);
			c.setLon(102.1f);
			c.setEventInfo(info);
			info.getCatalogs().add(c);
			svs.updateEventInfo(info);
			// No catalog with id .A.002 exists, so write2DB returns false. The stored .A.001 then
			// gets the moment tensor.
			assertFalse(PreproccessEvtData.write2DB(eid + ".A.002", inv, svs));
			assertTrue(PreproccessEvtData.write2DB(eid + ".A.001", inv, svs));
		} finally {
			ctx.close();
		}
		try (Connection con = DriverManager.getConnection(JopensTestDB.URL + JopensTestDB.NAME, "root", "");
				ResultSet rs = con.createStatement().executeQuery("select strike, dip, rake, qual from Momenttensor")) {
			assertTrue(rs.next());
			// The stored row holds the first nodal plane (strike 0, dip 60, rake −90) and the
			// quality 3 from the result.
			assertEquals(0, rs.getFloat(1), 0);
			assertEquals(60, rs.getFloat(2), 0);
			assertEquals(-90, rs.getFloat(3), 0);
			assertEquals(3, rs.getInt(4));
		}
	}
}
