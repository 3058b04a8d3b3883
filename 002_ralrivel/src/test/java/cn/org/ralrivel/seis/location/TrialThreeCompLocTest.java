/*
 * Places three stations around a known epicentre and gives each a Pg pick. Each pick's back
 * azimuth is the azimuth from that station to the epicentre, from SphereUtil.deltai.
 * TrialThreeCompLoc must then return the epicentre within 0.005 degrees. The arrival times are one
 * second apart and do not come from the event, so only the azimuths carry its position.
 */
package cn.org.ralrivel.seis.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.org.ralrivel.convert.SphereUtil;
import cn.org.ralrivel.seis.Phase;

import java.util.Date;
import java.util.Vector;

import org.junit.Test;

/**
 * Trial epicentre through BaseLocationInf: the crossing of the Pg back-azimuth lines of three
 * stations around a known epicentre.
 */
public class TrialThreeCompLocTest {

    @SuppressWarnings("unchecked")
    @Test
    public void crossesBackAzimuths() {
        double lat = 30.05, lon = 104.1;
        double[][] sta = { { 30.3, 104.2 }, { 29.8, 103.9 }, { 30.0, 104.5 } };
        Vector<Phase>[] phases = new Vector[sta.length];
        StnLocation[] stns = new StnLocation[sta.length];
        for (int i = 0; i < sta.length; i++) {
            Phase p = new Phase();
            p.setStationCode("S" + i);
            p.setPhaseName("Pg");
            p.setPhaseTime(new Date(1588327200000L + 1000 * i));
            // The station's coordinates come first, so az1 points from the station toward the
            // epicentre, as a back azimuth does.
            p.setBackAzimuth((float) SphereUtil.deltai(sta[i][0], sta[i][1], lat, lon).az1);
            phases[i] = new Vector<Phase>();
            phases[i].add(p);
            stns[i] = new StnLocation();
            stns[i].setSta("S" + i);
            stns[i].setLat(sta[i][0]);
            stns[i].setLon(sta[i][1]);
        }
        InputInfoForLoc in = new InputInfoForLoc();
        in.setStnPhases(phases);
        in.setStnLocations(stns);
        in.setLocStnSum(sta.length);
        in.setLocPhaSum(sta.length);

        BaseLocationInf loc = new TrialThreeCompLoc();
        loc.setInputInfoForLoc(in);
        assertTrue(loc.findSourceLoc());
        assertEquals(lat, loc.getSourceParam().lat, 0.005);
        assertEquals(lon, loc.getSourceParam().lon, 0.005);
    }
}
