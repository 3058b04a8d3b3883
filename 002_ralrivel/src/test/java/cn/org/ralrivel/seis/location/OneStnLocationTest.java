/*
 * Builds five iasp91 picks at one station from an event 100 km deep and 20 degrees away, and gives
 * the P pick a 60-degree back azimuth. It then locates with OneStnLocation over a travel-time
 * model that has no times above 50 km. The expected epicentre is the point 20 × 111.19 km from the
 * station along azimuth 60, placed with SphereUtil.filam, and the test checks it together with
 * depth and origin time.
 */
package cn.org.ralrivel.seis.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.org.ralrivel.convert.SphereUtil;
import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.SourceParam;

import java.awt.geom.Point2D;
import java.util.Date;
import java.util.Vector;

import org.junit.Test;

/**
 * Single-station location through BaseLocationInf: P, pP, sP, PcP and S of a known event 100 km
 * deep and 20 degrees away, with the P back azimuth, on iasp91 times from a table whose depths
 * start at 50 km.
 */
public class OneStnLocationTest {

    @SuppressWarnings("unchecked")
    @Test
    public void locatesFromOneStation() {
        final TauPToolkit iasp91 = new TauPToolkit("iasp91");
        ComputedTravelTime deepTable = new AbstractCTT() {
            // Depths shallower than 50 km return NaN; deeper ones defer to iasp91 unchanged.
            public double calTravelTime(double depth, double delta, String phaseType) {
                return depth < 50 ? Double.NaN : iasp91.calTravelTime(depth, delta, phaseType);
            }
        };
        long ot = 1588327200000L;
        Vector<Phase> phases = new Vector<Phase>();
        for (String name : new String[] { "P", "pP", "sP", "PcP", "S" }) {
            Phase p = new Phase();
            p.setStationCode("ONE");
            p.setPhaseName(name);
            // Picks are iasp91 times from depth 100 and distance 20, rounded to milliseconds.
            p.setPhaseTime(new Date(ot + Math.round(iasp91.calTravelTime(100, 20, name) * 1000)));
            phases.add(p);
        }
        // The same 60 degrees is the azimuth used below to place the expected epicentre from the
        // station.
        phases.get(0).setBackAzimuth(60f);
        StnLocation stn = new StnLocation();
        stn.setSta("ONE");
        stn.setLat(30);
        stn.setLon(104);
        InputInfoForLoc in = new InputInfoForLoc();
        in.setStnPhases(new Vector[] { phases });
        in.setStnLocations(new StnLocation[] { stn });
        in.setLocStnSum(1);
        in.setLocPhaSum(5);

        BaseLocationInf loc = new OneStnLocation();
        loc.setComputedTravelTime(deepTable);
        loc.setInputInfoForLoc(in);
        // the search starts at depth 0, where the table has no times, steps down to 50 km and
        // the minimiser takes it to the event
        assertTrue(loc.findSourceLoc());
        SourceParam sp = loc.getSourceParam();
        Point2D e = new Point2D.Double();
        // 20 degrees at 111.19 km per degree is 2223.8 km. filam puts latitude in x and longitude
        // in y of e, as the asserts below read them.
        SphereUtil.filam(30, 104, 20 * 111.19, 60, e);
        assertEquals(e.getX(), sp.lat, 0.01);
        assertEquals(e.getY(), sp.lon, 0.01);
        assertEquals(100, sp.depth, 1);
        assertEquals(ot / 1000.0, sp.getOriginTime().getTime() / 1000.0, 0.05);
    }
}
