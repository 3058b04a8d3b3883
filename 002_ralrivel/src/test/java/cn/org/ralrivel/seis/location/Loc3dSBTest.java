/*
 * Builds the native library with gcc into a temporary folder and points JNA at it. It also writes
 * a small input file and a three-layer velocity model under ../lib/chuandian, and removes them
 * after the class. The single test borrows LocSATTest's event, stations and picks and drops the
 * far stations' phases. It then runs Loc3dSB through BaseLocationInf and checks the source against
 * LocSATTest's known values. Setup must finish before any Loc3dSB call, because the library path
 * is only set there as a system property.
 */
package cn.org.ralrivel.seis.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.SourceParam;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.location.locsat.LocSATTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Loc3dSB through BaseLocationInf over TTTChuanDian's native library (the stand-in, built here with
 * gcc) in the crust of LocSATTest, on the Pg and Sg picks of its event. The model files sit in
 * ../lib/chuandian under the working folder, which the test writes.
 */
public class Loc3dSBTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    static File chuandian = new File("../lib/chuandian");

    @BeforeClass
    public static void buildLibraryAndModel() throws Exception {
        File lib = tmp.newFolder("native");
        String c = "../stubs/src/main/c/";
        // A nonzero gcc exit fails the class in setup, so the test never runs against a missing
        // library.
        Process p = new ProcessBuilder("gcc", "-shared", "-fPIC", "-O2", "-o", lib + "/libloc_3d_sb.so",
                c + "loc_3d_sb.c", c + "crust1d.c", "-lm").inheritIO().start();
        assertEquals(0, p.waitFor());
        // This must be set before Loc3dSB first loads the library, or JNA would not search the
        // folder just built.
        System.setProperty("jna.library.path", lib.getAbsolutePath());
        chuandian.mkdirs();
        // The paths inside are relative to the working folder, the same base the chuandian File
        // above resolves against.
        Files.write(new File(chuandian, "Loc_3D_sb.inp").toPath(), ("* fl bs jw tg\n1 0 2 0\n../lib/chuandian/sy_station.txt\n"
                + "../lib/chuandian/phase.txt\nx\nx\nx\n../lib/chuandian/model1d.txt\nx\nx\nx\nx\n").getBytes());
        Files.write(new File(chuandian, "model1d.txt").toPath(), "0 6.01 3.55\n21.4 6.88 3.93\n32.4 7.98 4.58\n".getBytes());
    }

    @AfterClass
    public static void removeModel() {
        // The run leaves res_L1W2G0.out in the working folder. Deleting ../lib last only works
        // once chuandian inside it is gone, since a folder with entries is not deleted.
        new File("res_L1W2G0.out").delete();
        for (File f : chuandian.listFiles())
            f.delete();
        chuandian.delete();
        new File("../lib").delete();
    }

    @Test
    public void locatesOnTheNativeModel() throws Exception {
        InputInfoForLoc in = new InputInfoForLoc();
        EvtData evt = LocSATTest.event(tmp.newFolder("event"), in);
        // a local network: the Pn and Sn of the two far stations are not used
        for (int i = 6; i < 8; i++)
            for (Phase p : in.getStnPhases()[i])
                p.setWeight(0);
        BaseLocationInf loc = new Loc3dSB();
        loc.setComputedTravelTime(null);
        loc.setEvtData(evt);
        loc.setInputInfoForLoc(in);
        assertTrue(loc.findSourceLoc());
        SourceParam sp = loc.getSourceParam();
        assertEquals(LocSATTest.LAT, sp.getLat(), 0.01);
        assertEquals(LocSATTest.LON, sp.getLon(), 0.01);
        assertEquals(LocSATTest.DEPTH, sp.getDepth(), 1.0);
        // The Date is turned into seconds (milliseconds / 1000), so the 0.05 tolerance means 50
        // ms.
        assertEquals(LocSATTest.OT, sp.getOriginTime().getTime() / 1000.0, 0.05);
        assertEquals("Loc3dSB", sp.getLocProgram());
    }
}
