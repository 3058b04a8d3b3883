/*
 * Writes one event through the Spring-wired seed volume service on a fresh database: a catalog,
 * three phases with picks, and a magnitude. It then reads the event back and checks that subtypes,
 * millisecond times, non-ASCII text and links survive. The catalog is saved only by way of
 * updateEventInfo on its EventInfo, so the links must be set on both sides first. The report
 * service's query search is checked on the same data.
 */
package cn.org.ralrivel.jopens.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.org.ralrivel.jopens.JopensTestDB;
import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.CatalogA;
import cn.org.ralrivel.jopens.entity.ChannelLocator;
import cn.org.ralrivel.jopens.entity.EventInfo;
import cn.org.ralrivel.jopens.entity.Mag;
import cn.org.ralrivel.jopens.entity.MagA;
import cn.org.ralrivel.jopens.entity.Phase;
import cn.org.ralrivel.jopens.entity.PhaseA;
import cn.org.ralrivel.jopens.entity.Pick;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class SeedVolumeServiceDAOTest {

	private static PhaseA phase(String sta, long ms, String type, float magVal, SeedVolumeService svs) {
		PhaseA p = new PhaseA();
		p.setChannelLocator(new ChannelLocator("XX", sta, "00", "BHZ"));
		p.setFullPhaseTime(new Date(ms));
		// The type string picks the name: time phases are named Pg, amplitude phases SMN.
		p.setPhaseName(type.equals("time") ? "Pg" : "SMN");
		p.setPhaseType(type);
		p.setRecType("V");
		p.setMagVal(magVal);
		// A magVal above -9999 marks an amplitude with a magnitude and gets the ML type from the
		// database; -99999 leaves the type null.
		p.setMagType(magVal > -9999 ? svs.findMagTypeById("ML") : null);
		Pick pck = new Pick();
		pck.setChannelLocator(p.getChannelLocator());
		pck.setPickerId("STA/LTA");
		pck.setFullPickTime(p.getFullPhaseTime());
		// buildId runs only after the locator, picker and time are set, since it receives the
		// finished pick.
		pck.setId(Pick.buildId(pck));
		p.setPick(pck);
		return p;
	}

	@Test
	public void catalogWithPhasesAndMagsIsWrittenAndReadBackWhole() throws Exception {
		JopensTestDB.create();
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("jopens.xml");
		try {
			SeedVolumeService svs = (SeedVolumeService) ctx.getBean("seedVolumeJPAService");
			String eid = "XX.202001020304.0001";
			// Creates the event info record, with a window of 300 000 ms, before the catalog
			// refers to it.
			svs.updateRtsEventInfo(eid, new Date(1577934000000L), new Date(1577934300000L));
			EventInfo info = svs.findEventInfo(eid);

			Catalog c = new CatalogA();
			c.setId(eid + ".A.001");
			c.setFullOriginTime(new Date(1577934240123L));
			c.setLat(23.5f);
			c.setLon(113.25f);
			c.setM(3.1f);
			c.setLocation("测试地点");
			c.setPhases(new LinkedList<PhaseA>());
			// Phases are added out of time order (STA2 at …250456 before STA1 at …248789), so the
			// order checked later comes from the sort.
			c.getPhases().add(phase("STA2", 1577934250456L, "time", -99999, svs));
			c.getPhases().add(phase("STA1", 1577934248789L, "time", -99999, svs));
			c.getPhases().add(phase("STA1", 1577934252000L, "amp", 3.05f, svs));
			Mag m = new MagA();
			m.setMagType(svs.findMagTypeById("ML"));
			m.setMagVal(3.1f);
			m.setMagStn(2);
			c.getMags().add(m);
			// Both ends of each link are set: the phases and the magnitude point to the catalog,
			// and the catalog and the event info point to each other.
			for (Phase p : c.getPhases()) {
				p.setCatalog(c);
			}
			m.setCatalog(c);
			c.setEventInfo(info);
			info.getCatalogs().add(c);
			svs.updateEventInfo(info);

			Catalog r = svs.findCatalog(eid + ".A.001");
			assertEquals(CatalogA.class, r.getClass());
			// The 123 ms checks that fractions of a second in the origin time are kept.
			assertEquals(1577934240123L, r.getFullOriginTime().getTime());
			// The Chinese place name checks the utf8mb4 character set chosen in
			// JopensTestDB.create.
			assertEquals("测试地点", r.getLocation());
			List<Phase> ps = r.getPhases();
			// After sorting, index 0 is the earliest STA1 time phase and index 2 the later STA1
			// amplitude.
			Collections.sort(ps);
			assertEquals(3, ps.size());
			assertEquals("STA1", ps.get(0).getChannelLocator().getStationCode());
			assertEquals(1577934248789L, ps.get(0).getFullPhaseTime().getTime());
			assertEquals(PhaseA.class, ps.get(0).getClass());
			assertEquals(1577934248789L, ps.get(0).getPick().getFullPickTime().getTime());
			assertNull(ps.get(0).getMagType());
			assertEquals("ML", ps.get(2).getMagType().getId());
			assertEquals(3.05f, ps.get(2).getMagVal(), 0);
			Mag rm = r.getMags().iterator().next();
			assertEquals(MagA.class, rm.getClass());
			assertEquals("ML", rm.getMagType().getId());
			assertEquals(2, rm.getMagStn());

			assertEquals(eid, svs.findCatalogByEventId(eid).get(0).getEventInfo().getEventId());
			ReportService rs = (ReportService) ctx.getBean("reportService");
			// c.m is the catalog magnitude 3.1, so a bound of 3 finds this catalog and 4 finds
			// none.
			assertEquals(3, rs.findCatalog("c.m >= 3").get(0).getPhases().size());
			assertEquals(0, rs.findCatalog("c.m >= 4").size());
		} finally {
			ctx.close();
		}
	}
}
