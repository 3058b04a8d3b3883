/*
 * Copies the shipped structure table into ./work before the class, and afterwards removes it and
 * the run's two output files. The test loads the same table into Hypomh and computes P times from
 * the known hypocentre to six stations with Hypomh.travel. S times are those P times scaled by the
 * structure's vp/vs. MicroEvtLoc locates from these picks, and the test checks the source. Finally
 * calTravelTime, called on its own, must give the first station's P travel time.
 */
package cn.org.ralrivel.seis.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.SourceParam;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.netlib.util.intW;

/**
 * MicroEvtLoc through BaseLocationInf, on P and S picks made in the shipped structure for a known
 * micro-earthquake, in its working folder ./work.
 */
public class MicroEvtLocTest {
    static final double LAT = 30.02, LON = 104.03, DEPTH = 7.0;
    static final long OT = 1588327237400L; // 2020-05-01 10:00:37.4 UTC
    static final double[][] STA = { { 30.10, 104.05 }, { 29.95, 103.98 }, { 30.05, 103.90 }, { 29.97, 104.12 },
            { 30.15, 104.16 }, { 29.90, 104.06 } };
    static File work = new File("work");
    /**
     * True only when mkdir created the folder, so clean leaves a work folder that already existed.
     */
    static boolean made;

    @BeforeClass
    public static void structure() throws Exception {
        made = work.mkdir();
        Files.copy(MicroEvtLocTest.class.getResourceAsStream("/hypomh.struct.tbl"),
                new File(work, "hypomh.struct.tbl").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @AfterClass
    public static void clean() {
        // hypomh-final and hypomh-report are what the location run leaves beside the structure
        // table.
        for (String f : new String[] { "hypomh.struct.tbl", "hypomh-final", "hypomh-report" })
            new File(work, f).delete();
        if (made)
            work.delete();
    }

    static Phase phase(String sta, String name, long t) {
        Phase p = new Phase();
        p.setNetCode("XX");
        p.setStationCode(sta);
        p.setPhaseName(name);
        p.setPhaseTime(new Date(t));
        return p;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void locatesMicroEvent() throws Exception {
        Hypomh h = new Hypomh();
        h.fp_struct = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/hypomh.struct.tbl")));
        h.vlstr();
        Vector<Phase>[] phases = new Vector[STA.length];
        StnLocation[] stns = new StnLocation[STA.length];
        for (int i = 0; i < STA.length; i++) {
            // Flat-earth offsets in km, at 111.19 km per degree, with longitude shortened by the
            // cosine of the station latitude. For station 0: y = 0.08 × 111.19 ≈ 8.90 and x = 0.02
            // × 111.19 × cos 30.1° ≈ 1.92, so the distance is about 9.1 km.
            double y = (STA[i][0] - LAT) * 111.19, x = (STA[i][1] - LON) * 111.19 * Math.cos(Math.toRadians(STA[i][0]));
            double[] ang = new double[4], trv = new double[4], bng = new double[4];
            // Only trv[0] is read afterwards, as the P time; the other outputs are left unused.
            Hypomh.travel(Math.hypot(x, y), DEPTH, 0.0, new intW(0), ang, trv, bng, h.strc);
            String code = "S" + i;
            stns[i] = new StnLocation();
            stns[i].setNet("XX");
            stns[i].setSta(code);
            stns[i].setLat(STA[i][0]);
            stns[i].setLon(STA[i][1]);
            phases[i] = new Vector<Phase>();
            // Times are rounded to whole milliseconds, the resolution of Date.
            phases[i].add(phase(code, "P", OT + Math.round(trv[0] * 1000)));
            // The S time is the P time multiplied by vpvs, which assumes the same ray with every
            // layer's S velocity being vp/vpvs.
            phases[i].add(phase(code, "S", OT + Math.round(trv[0] * h.strc.vpvs * 1000)));
        }
        InputInfoForLoc in = new InputInfoForLoc();
        in.setStnPhases(phases);
        in.setStnLocations(stns);
        in.setLocStnSum(STA.length);
        // Two picks per station: 2 × 6 = 12.
        in.setLocPhaSum(2 * STA.length);

        BaseLocationInf loc = new MicroEvtLoc();
        loc.setInputInfoForLoc(in);
        assertTrue(loc.findSourceLoc());
        SourceParam sp = loc.getSourceParam();
        assertEquals(LAT, sp.lat, 0.005);
        assertEquals(LON, sp.lon, 0.005);
        assertEquals(DEPTH, sp.depth, 0.5);
        assertEquals(OT / 1000.0, sp.originTime.getTime() / 1000.0, 0.05);
        assertEquals("MicroEvtLoc", sp.getLocProgram());

        // alone, as EvtData's "Micro" travel-time model
        double t = new MicroEvtLoc().calTravelTime(new double[] { LAT, LON, DEPTH }, new double[] { STA[0][0], STA[0][1], 0 }, "P");
        // The expected value is station 0's P pick minus the origin, which is trv[0] rounded to
        // the millisecond.
        assertEquals((phases[0].get(0).getPhaseTime().getTime() - OT) / 1000.0, t, 0.01);
    }
}
