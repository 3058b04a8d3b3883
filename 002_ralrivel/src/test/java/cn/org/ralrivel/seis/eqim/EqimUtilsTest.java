/*
 * Builds a CatalogI with two Pg picks and turns it into an EqimLocation with
 * EqimUtils.buildEqimLocation. The location is written as XML to a byte buffer and read back, and
 * the test checks the id, the latitude, the model layers and the pick times.
 */
package cn.org.ralrivel.seis.eqim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.org.ralrivel.jopens.entity.CatalogI;
import cn.org.ralrivel.jopens.entity.ChannelLocator;
import cn.org.ralrivel.jopens.entity.PhaseI;
import cn.org.ralrivel.seis.evtformat.EvtData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class EqimUtilsTest {

	/** A catalog as EqimLocation, written as XML through the Castor mapping and read back. */
	@Test
	public void catalogToXmlAndBack() throws Exception {
		CatalogI c = new CatalogI();
		c.setId("XX.201501021304.0001.I.001");
		c.setFullOriginTime(new Date(1420203845250L));
		c.setSaveTime(new Date());
		c.setLat(30.5f);
		c.setLocProgram("LocSAT");
		List<cn.org.ralrivel.jopens.entity.Phase> ps = new ArrayList<cn.org.ralrivel.jopens.entity.Phase>();
		for (int i = 0; i < 2; i++) {
			PhaseI p = new PhaseI();
			p.setChannelLocator(new ChannelLocator("XX", "ST" + i, "00", "BHZ"));
			p.setPhaseName("Pg");
			p.setFullPhaseTime(new Date(1420203850000L + i * 1000));
			ps.add(p);
		}
		c.setPhases(ps);
		// No EvtData is passed, yet the model read back must still have three layers.
		EqimLocation el = EqimUtils.buildEqimLocation("XX", "Test", (EvtData) null, c);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		assertTrue(EqimUtils.writeEqimLocation(bo, el));
		EqimLocation back = EqimUtils.readEqimLocation(new ByteArrayInputStream(bo.toByteArray()));
		assertEquals(c.getId(), back.getCatalog().getEventId());
		assertEquals(30.5, back.getCatalog().getLat(), 0);
		assertEquals(3, back.getModel().getLayer().length);
		assertEquals(2, back.getPhase().length);
		assertEquals("ST1", back.getPhase()[1].getStaCode());
		// Pick 1 is at 1420203851000 ms. Its time comes back as a local-time yyyyMMddHHmmss.SSS
		// string, so the expected text is formatted in the same default time zone instead of being
		// written out.
		assertEquals(new java.text.SimpleDateFormat("yyyyMMddHHmmss.SSS").format(new Date(1420203851000L)),
				back.getPhase()[1].getPhaseTime());
	}
}
