/*
 * Checks that KeyFiles2JOPENS.main reads key files named station_<net>_<sta> from the folder in
 * the keyfiles.path property and updates matching stations' coordinates in the database. A
 * dataless volume first puts XX.STA1, STA2 and STA3 into the database. The run's log, captured
 * through a log4j appender, must list four sets of stations: those applied, those in error, those
 * not in the database and those with no key file.
 */
package cn.org.ralrivel.seis.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.org.ralrivel.jopens.JopensTestDB;
import cn.org.ralrivel.jopens.entity.seed.Blockette050;
import cn.org.ralrivel.jopens.entity.seed.Station;
import cn.org.ralrivel.jopens.service.SeedVolumeService;
import cn.org.ralrivel.jopens.service.StationManagerService;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class KeyFiles2JOPENSTest {

	@Test
	public void keyFilesUpdateStationCoordinatesAndUnknownStationsAreReported() throws Exception {
		JopensTestDB.create();
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("jopens.xml");
		File keys = Files.createTempDirectory("keys").toFile();
		StringWriter log = new StringWriter();
		WriterAppender app = new WriterAppender(new SimpleLayout(), log);
		try {
			((SeedVolumeService) ctx.getBean("seedVolumeJPAService")).writeDataless(JopensTestDB.dataless("XX", "STA1", "STA2", "STA3"));
			Files.write(new File(keys, "station_XX_STA1").toPath(), "LATITUDE='23.125'\nLONGITUDE='113.25'\nELEVATION='51.5'\n".getBytes());
			// The value 'north' is not a number, so STA2 must be logged as an error station and
			// must not take a latitude from its key file.
			Files.write(new File(keys, "station_XX_STA2").toPath(), "LATITUDE='north'\n".getBytes());
			// NEW has no station in the database, so it is only reported. The database still holds
			// exactly three stations afterwards.
			Files.write(new File(keys, "station_XX_NEW").toPath(), "LATITUDE='1'\nLONGITUDE='2'\nELEVATION='3'\n".getBytes());
			System.setProperty("keyfiles.path", keys.getPath());
			JopensTestDB.copyToWorkingFolder("jopens.xml");
			JopensTestDB.copyToWorkingFolder("KeyFiles2JOPENS.xml");
			// The appender is attached just before main runs and removed in finally, so logging
			// from later tests is not collected into this writer.
			Logger.getLogger(KeyFiles2JOPENS.class).addAppender(app);

			KeyFiles2JOPENS.main(new String[0]);

			Map<String, Blockette050> db = new HashMap<String, Blockette050>();
			for (Station s : ((StationManagerService) ctx.getBean("stationManagerService")).findAllStation()) {
				db.put(s.getBlockette050().getStation(), s.getBlockette050());
			}
			assertEquals(3, db.size());
			assertEquals(23.125, db.get("STA1").getLatitude(), 1e-9);
			assertEquals(113.25, db.get("STA1").getLongitude(), 1e-9);
			assertEquals(51.5, db.get("STA1").getElevation(), 1e-9);
			assertEquals(31, db.get("STA2").getLatitude(), 1e-9);
			assertEquals(32, db.get("STA3").getLatitude(), 1e-9);
			assertTrue(log.toString(), log.toString().contains("Apply stations:           [XX_STA1]"));
			assertTrue(log.toString(), log.toString().contains("Error stations:           [XX_STA2]"));
			assertTrue(log.toString(), log.toString().contains("Not in DB stations:       [XX_NEW]"));
			assertTrue(log.toString(), log.toString().contains("Not in Key file stations: [XX_STA3]"));
		} finally {
			Logger.getLogger(KeyFiles2JOPENS.class).removeAppender(app);
			// The property is cleared so it does not leak into later tests that run in the same
			// JVM.
			System.clearProperty("keyfiles.path");
			ctx.close();
		}
	}
}
