/*
 * Tests EventInfoUtils conversions between seis objects and jopens entities. It covers source
 * parameters to catalogs and back, phases to entity phases and back, waveforms cut from an event
 * into WaveformEvent records, and the default bounds of AbstractCatalogFilter. event() builds the
 * in-memory EvtData that the waveform test cuts from.
 */
package cn.org.ralrivel.seis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.org.ralrivel.jopens.entity.Catalog;
import cn.org.ralrivel.jopens.entity.CatalogI;
import cn.org.ralrivel.jopens.entity.EventInfo;
import cn.org.ralrivel.jopens.entity.Mag;
import cn.org.ralrivel.jopens.entity.PhaseI;
import cn.org.ralrivel.jopens.entity.WaveformEvent;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.evtformat.Location;
import cn.org.ralrivel.seis.evtformat.RTOneChannelData;
import cn.org.ralrivel.seis.evtformat.RTResponse;
import cn.org.ralrivel.seis.evtformat.RTStationInfo;
import cn.org.ralrivel.seis.evtformat.TimeSeries;
import cn.org.ralrivel.seis.evtformat.sac.SacEvent;

import java.util.Date;
import java.util.HashSet;

import org.junit.Test;

public class EventInfoUtilsTest {

	/** A three-component station XX.ST0 at 100 Hz, one trace per channel code, starting at t0. */
	public static EvtData event(Date t0, double[]... traces) {
		// At most three traces fit, one per code, in this order.
		String[] chans = { "BHZ", "BHN", "BHE" };
		TimeSeries[] ts = new TimeSeries[traces.length];
		for (int i = 0; i < traces.length; i++) {
			RTStationInfo si = new RTStationInfo();
			si.setNetworkCode("XX");
			si.setStationCode("ST0");
			si.setAuxId("00");
			si.setChannelCode(chans[i]);
			// At 100 samples per second, 1000 samples span 10 s.
			si.setSampleRate(100);
			si.setStationLocation(new Location(30, 104, 0.5));
			RTResponse r = new RTResponse();
			r.setCalibFactor(1.0);
			ts[i] = new RTOneChannelData(si, r, t0, traces[i]);
		}
		EvtData evt = new SacEvent();
		evt.setTimeSeries(ts);
		return evt;
	}

	/** SourceParam and seis.Phase to the entities and back. */
	@Test
	public void sourceAndPhaseToCatalog() {
		SourceParam s = new SourceParam();
		s.setOriginTime(new Date(1420203845250L));
		s.setLat(30.5);
		s.setLon(104.25);
		s.setDepth(12);
		s.setMl(3.4);
		s.setRms(0.5);
		// The entities store floats, so 3.4 is compared with a 1e-6 tolerance rather than exactly.
		Catalog c = EventInfoUtils.sourceParam2Catalog(s, new CatalogI(), null);
		assertEquals(30.5f, c.getLat(), 0);
		assertEquals(1420203845250L, c.getFullOriginTime().getTime());
		Mag m = c.getMags().iterator().next();
		assertEquals("ML", m.getMagType().getId());
		assertEquals(3.4f, m.getMagVal(), 1e-6);
		SourceParam back = EventInfoUtils.catalog2SourceParam(new SourceParam(), c);
		assertEquals(104.25, back.getLon(), 1e-6);
		assertEquals(s.getOriginTime(), back.getOriginTime());

		Phase p = new Phase();
		p.setNetCode("XX");
		p.setStationCode("ST0");
		p.setChanCode("BHN");
		p.setPhaseName("SMN");
		// phaType 1 with SINGLE_AMP is expected to become an "amp" phase with amplitude type
		// "half" carrying ML.
		p.setPhaType(1);
		p.setAmpType(Phase.SINGLE_AMP);
		p.setAmp(120.5);
		p.setPeriod(0.5);
		p.setWeight(1);
		p.setClarity("I");
		p.setPhaseTime(new Date(1420203861230L));
		cn.org.ralrivel.jopens.entity.Phase e = EventInfoUtils.phase2EntityPhase(p, new PhaseI(), null);
		assertEquals("amp", e.getPhaseType());
		assertEquals("half", e.getAmpType());
		assertEquals("ML", e.getMagType().getId());
		assertEquals(120.5f, e.getAmp(), 0);
		assertEquals("XX.ST0.00.BHN", e.getChannelLocator().toDotString());
		Phase p2 = EventInfoUtils.entityPhase2Phase(e, new Phase());
		assertEquals(120.5, p2.getAmp(), 0);
		assertEquals(0.5, p2.getPeriod(), 1e-6);
		assertEquals("I", p2.getClarity());
		assertEquals(1, p2.getPhaType());
		// p never set a process type, yet the round trip returns PROCESS_INTERACTIVE.
		assertEquals(Phase.PROCESS_INTERACTIVE, p2.getProcessType());
		assertEquals(p.getPhaseTime(), p2.getPhaseTime());
	}

	/** The first 10 s of each channel become Steim-2 miniSEED waveforms of the event. */
	@Test
	public void eventInfoWithWaveforms() {
		// 2000 samples at 100 Hz give 20 s per channel, longer than the window cut below.
		double[][] tr = new double[3][2000];
		for (int i = 0; i < 2000; i++) {
			tr[0][i] = 1000 * Math.sin(i / 10.0);
			tr[1][i] = i;
			tr[2][i] = -i;
		}
		EventInfo info = new EventInfo();
		info.setWaveformEvents(new HashSet<WaveformEvent>());
		// Arguments 5 and 10 give 1000 samples starting 5 s after t0: 1420203845000 + 5000 =
		// 1420203850000 ms.
		EventInfoUtils.addWaveForm(info, event(new Date(1420203845000L), tr), 5, 10);
		assertEquals(3, info.getWaveformEvents().size());
		for (WaveformEvent w : info.getWaveformEvents()) {
			assertEquals(1000, w.getNsamples());
			assertEquals(1420203850000L, w.getStartTime().getTime());
			assertEquals("ST0", w.getChannelLocator().getStationCode());
		}
	}

	/** The catalog filter's bounds on stations, RMS and place. */
	@Test
	public void catalogFilter() {
		AbstractCatalogFilter f = new AbstractCatalogFilter() {
		};
		Catalog c = new CatalogI();
		c.setLocStn(7);
		c.setRms(0.5f);
		c.setLat(30);
		c.setLon(104);
		// Seven locating stations, RMS 0.5 and a real position pass the default bounds.
		assertTrue(f.feed(c));
		c.setLat(-99999);
		// A latitude of -99999 is rejected.
		assertFalse(f.feed(c));
		c.setLat(30);
		c.setLocStn(6);
		// Six stations fail where seven passed, so the default minimum is seven.
		assertFalse(f.feed(c));
	}
}
