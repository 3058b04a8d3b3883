/*
 * Drives ISCLoc from an EvtData event. The shipped example's ISF event is read, and each pick
 * station gets an empty BHZ SAC file; the files are loaded as a SacEvent. Each channel then
 * receives its P and S picks, and the static EvtData.source is set to an offset trial source.
 * After findSourceLoc the test checks the location, origin time, a residual and a distance. Last,
 * it checks LocQual.gapper on four evenly spread azimuths.
 */
package cn.org.ralrivel.seis.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.org.ralrivel.convert.SphereUtil;
import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.SourceParam;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.evtformat.sac.SAC;
import cn.org.ralrivel.seis.evtformat.sac.SacEvent;
import cn.org.ralrivel.seis.location.iscloc.Config;
import cn.org.ralrivel.seis.location.iscloc.ISFIO;
import cn.org.ralrivel.seis.location.iscloc.ISCPha;
import cn.org.ralrivel.seis.location.iscloc2.LocQual;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netlib.util.doubleW;

/**
 * The ISC locator over an EvtData event: SAC channels of the shipped example's stations carry
 * its P and S picks (TauP jb times of an event at 30.0 N, 103.0 E, 15 km), the trial source is
 * 40 km, 18 km and 2 s off.
 */
public class ISCLocTest {
	static final long OT = 1768033812000L; // 2026-01-10 08:30:12.00 UTC

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@SuppressWarnings("unchecked")
	@Test
	public void locatesEvtDataEvent() throws Exception {
		// The folder that holds config.txt also holds stations.txt. Config.isf_stafile is set
		// before read_isf_event runs.
		File ex = new File(getClass().getResource("/iscloc/config.txt").toURI()).getParentFile();
		Config.isf_stafile = new File(ex, "stations.txt").getPath();
		ISFIO.ISC_DATA d = new ISFIO.ISC_DATA();
		ISFIO.read_isf_event(new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/iscloc/event.isf"))), d);

		File dir = tmp.newFolder("sac");
		for (ISCPha p : d.pp) {
			SAC sac = new SAC();
			// The samples are all zero; only the header's station coordinates and start time
			// matter.
			sac.NPTS = 10;
			sac.data1 = new float[10];
			sac.DELTA = 0.01f;
			sac.setBeginTime(new Date(OT));
			sac.STLA = (float) p.sta_lat;
			sac.STLO = (float) p.sta_lon;
			sac.STEL = 0;
			sac.KNETWK = "XX";
			sac.KSTNM = p.sta;
			sac.KHOLE = "00";
			sac.KCMPNM = "BHZ";
			// A station with several picks writes the same file name again, so each station ends
			// up as one channel.
			SAC.writeBinarySAC(new File(dir, p.sta + ".BHZ.SAC"), sac);
		}
		EvtData evt = new SacEvent();
		assertTrue(evt.readEvtFile(dir.getPath()));
		Vector<Phase>[] phases = new Vector[evt.getTCN()];
		StnLocation[] stns = new StnLocation[evt.getTCN()];
		for (int i = 0; i < evt.getTCN(); i++) {
			phases[i] = new Vector<Phase>();
			stns[i] = new StnLocation();
			stns[i].setNet("XX");
			stns[i].setSta(evt.getTimeSeries(i).getStationCode());
			for (ISCPha p : d.pp) {
				// pP picks are left out.
				if (!p.sta.equals(stns[i].getSta()) || p.rep_phase.equals("pP"))
					continue;
				Phase ph = new Phase();
				ph.setNetCode("XX");
				ph.setStationCode(p.sta);
				ph.setChanCode("BHZ");
				ph.setPhaseName(p.rep_phase);
				ph.setPhaseTime(new Date(Math.round(p.time * 1000)));
				// distances (km) that keep the locator's phase order by channel
				ph.setDistance((float) (i * 100.0));
				phases[i].add(ph);
			}
			evt.setPhases(i, phases[i]);
		}
		// EvtData.source is static and shared, so the old value is kept and put back in finally.
		SourceParam old = EvtData.source;
		EvtData.source = new SourceParam();
		// The trial source is 30.3 N, 103.4 E, 33 km deep and 2 s late, against a true source of
		// 30.0 N, 103.0 E, 15 km.
		EvtData.source.setLat(30.3);
		EvtData.source.setLon(103.4);
		EvtData.source.setDepth(33.0);
		EvtData.source.setOriginTime(new Date(OT + 2000));
		InputInfoForLoc in = new InputInfoForLoc();
		in.setStnPhases(phases);
		in.setStnLocations(stns);

		ISCLoc loc = new ISCLoc();
		loc.setConfigFile(new File(ex, "config.txt").getPath());
		loc.setInputInfoForLoc(in);
		loc.setEvtData(evt);
		try {
			assertTrue(loc.findSourceLoc());
		} finally {
			EvtData.source = old;
		}
		SourceParam sp = loc.getSourceParam();
		assertEquals(30.0, sp.lat, 0.02);
		assertEquals(103.0, sp.lon, 0.02);
		assertEquals(15.0, sp.depth, 3.0);
		// Origin times are compared in seconds, with 0.5 s tolerance.
		assertEquals(OT / 1000.0, sp.originTime.getTime() / 1000.0, 0.5);
		assertEquals("ISCLoc", sp.getLocProgram());
		assertEquals(0.0, phases[0].get(0).getResi(), 0.5);
		// distances come back in km, from the solution to the station
		assertEquals(SphereUtil.distOnSphere(30.0, 103.0, evt.getStationLocation(1).getLatitude(),
				evt.getStationLocation(1).getLongtitude()) * 111.19, phases[1].get(0).getDistance(), 5.0);

		// the azimuth quality IterateLoc takes from LocQual: four stations a quarter apart
		doubleW gap = new doubleW(0), sgap = new doubleW(0);
		// The azimuths 0, 90, 180 and 270 leave a largest gap of 90. Removing any one station
		// opens a 180-degree gap, the secondary gap. The trailing zeros lie beyond the count of 4.
		assertEquals(0.0, LocQual.gapper(4, new double[] { 270, 0, 180, 90, 0, 0 }, gap, sgap), 1e-9);
		assertEquals(90.0, gap.val, 1e-9);
		assertEquals(180.0, sgap.val, 1e-9);
	}
}
