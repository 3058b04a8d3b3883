/*
 * Imports EDAS phase reports into a freshly created test database through EdasPhase2JOPENS.main.
 * It then reads the stored catalog back through the Spring reportService bean and exports it with
 * CatalogExporter and IdCatalogExporter. The importer finds its input through the edasphase.path
 * system property and its configuration file in the working folder, so both are set before main
 * runs. The NetworkInfo row marked self supplies the network code XX that begins every event and
 * catalog id asserted below.
 */
package cn.org.ralrivel.seis.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.org.ralrivel.jopens.JopensTestDB;
import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.Phase;
import cn.org.ralrivel.jopens.service.ReportService;
import cn.org.ralrivel.seis.CatalogExporter;
import cn.org.ralrivel.seis.IdCatalogExporter;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class EdasPhase2JOPENSTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Two EDAS phase reports: one event seen by two stations becomes an event, a catalog and its
	 * picks; a report with two phases makes no event. The catalogs are then exported as text.
	 */
	@Test
	public void importAndExport() throws Exception {
		// this area's own event database, from the shipped schema
		JopensTestDB.create("ralrivel_seis_test");
		try (Connection c = DriverManager.getConnection(JopensTestDB.URL + "ralrivel_seis_test", "root", "");
				Statement st = c.createStatement()) {
			st.execute("insert into NetworkInfo (id, self, uniCode) values ('XX', 1, 0)");
		}
		File dir = tmp.newFolder("pha");
		Files.write(new File(dir, "a.pha").toPath(), ("# EDAS phase report\nSTATION ST0\n"
				+ "BHZ Pg 2015-01-02 13:04:16.700\nBHN Sg 2015-01-02 13:04:28.600\nBHN SMN 2015-01-02 13:04:29.000 120.0 0.5\n"
				+ "STATION ST1 00\nBHZ Pg 2015-01-02 13:04:25.000\nBHE Sg 2015-01-02 13:04:42.900\n"
				+ "BHE SME 2015-01-02 13:04:43.500 60.0 0.6\n").getBytes());
		// b.pha holds only one station's Pg and Sg, which yields no event, so exactly one catalog
		// is expected below.
		Files.write(new File(dir, "b.pha").toPath(),
				"STATION ST2\nBHZ Pg 2015-01-03 10:00:10.000\nBHN Sg 2015-01-03 10:00:12.500\n".getBytes());
		System.setProperty("edasphase.path", dir.getPath());
		JopensTestDB.copyToWorkingFolder("EdasPhase2JOPENS.xml");
		EdasPhase2JOPENS.main(new String[0]);

		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("jopens.xml");
		try {
			ReportService rs = (ReportService) ctx.getBean("reportService");
			List<Catalog> l = rs.findCatalog(null);
			assertEquals(1, l.size());
			Catalog c = l.get(0);
			assertEquals("XX.201501021304.0001.A.001", c.getId());
			assertEquals("XX.201501021304.0001", c.getEventInfo().getEventId());
			// ST0's Pg at 13:04:16.700 less its own iasp91 travel time (16.34 s), not less Sg-Pg
			assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse("2015-01-02 13:04:00.361").getTime(),
					c.getFullOriginTime().getTime(), 100.0);
			// Six phases: ST0 and ST1 each contribute a Pg, an Sg and one amplitude line.
			assertEquals(6, c.getPhases().size());
			for (Phase p : c.getPhases()) {
				assertNotNull(p.getPick());
				assertTrue(p.getDistance() > 0);
			}
			assertEquals("ML", c.getMSource());
			assertTrue(c.getM() > 0);

			// This export is filtered by the where clause on the catalog's network code. The id
			// export below passes null and overwrites the same file.
			File f = tmp.newFile("cat.phase");
			new CatalogExporter().write(f, rs, "c.netCode = 'XX'");
			List<String> lines = Files.readAllLines(f.toPath());
			assertEquals(11, lines.size());
			assertTrue(lines.get(3).startsWith("  XX.ST0.00.BHZ"));
			assertTrue(lines.get(3).endsWith("Pg  2015-01-02 13:04:16.700 -9.90   1"));
			new IdCatalogExporter().write(f, rs, null);
			lines = Files.readAllLines(f.toPath());
			assertTrue(lines.get(0).startsWith("#  2015 01 02 13  04 "));
			assertTrue(lines.get(0).endsWith(" XX.201501021304.0001.A.001"));
			assertEquals(12, lines.size());
		} finally {
			ctx.close();
		}
	}
}
