/*
 * Builds LocSAT travel-time tables from a three-layer crust through a NetCDF file, and computes
 * the first arrivals of a known event at eight stations from the same crust. The tests then check
 * that LocSAT, LocSAT3D and the two locator classes over them recover that event. picks feeds two
 * helpers: writeEvent writes the sta, data and ctl files for the command-line runs, and event puts
 * the same picks on SAC channels for the locators. assertEvent and assertLocates compare each
 * result with LAT, LON, DEPTH and OT. A separate test writes a tiny 3-D NetCDF grid by hand and
 * checks how it interpolates.
 */
package cn.org.ralrivel.seis.location.locsat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.org.ralrivel.convert.SphereUtil;
import cn.org.ralrivel.seis.Phase;
import cn.org.ralrivel.seis.SourceParam;
import cn.org.ralrivel.seis.convert.Model2NetCDF;
import cn.org.ralrivel.seis.convert.NetCDF2Locsat;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.evtformat.sac.SAC;
import cn.org.ralrivel.seis.location.BaseLocationInf;
import cn.org.ralrivel.seis.location.InputInfoForLoc;
import cn.org.ralrivel.seis.location.NetCDF3DTable;
import cn.org.ralrivel.seis.location.StnLocation;
import cn.org.ralrivel.seis.location.TTLayeredSpace;
import cn.org.ralrivel.seis.location.locsat3d.LocSAT3D;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import ucar.ma2.Array;
import ucar.ma2.ArrayChar;
import ucar.ma2.ArrayFloat;
import ucar.ma2.DataType;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

/**
 * Both LocSAT programs, and the locators over them, on tables made from a layered crust, stations
 * around a known event and the Pg/Sg or Pn/Sn times of that event.
 */
public class LocSATTest {
    /**
     * The true source. OT is in epoch seconds: picks adds travel times to it, and assertLocates
     * compares it with milliseconds divided by 1000.
     */
    public static final double LAT = 30.0, LON = 104.0, DEPTH = 10.0, OT = 1588327200.0;
    /**
     * Eight station positions, latitude then longitude. Some lie within 1.2 degrees of the source
     * and some beyond, so both Pg/Sg and Pn/Sn picks occur.
     */
    public static final double[][] STA = { { 30.3, 104.2 }, { 29.6, 103.7 }, { 30.1, 103.2 }, { 29.8, 104.6 }, { 30.9, 104.1 },
            { 29.2, 104.3 }, { 30.5, 105.3 }, { 31.4, 103.0 } };

    static void writeModel(File par, double f) throws Exception {
        PrintWriter m = new PrintWriter(par);
        // Four header lines, then three layer lines, each a depth and two values scaled by f. With
        // f = 1.0 the top line reads 0.0 6.010 3.550.
        m.printf("# crust%n#%n#%n#%n0.0 %.3f %.3f%n21.4 %.3f %.3f%n32.4 %.3f %.3f%n", 6.01 * f, 3.55 * f, 6.88 * f, 3.93 * f,
                7.98 * f, 4.58 * f);
        m.close();
    }

    /** LocSAT tables dir/name.phase made through NetCDF from the crust scaled by f. */
    static void makeTables(File dir, String name, double f) throws Exception {
        // The par and nc files go to an nc directory beside dir, not inside it.
        File nc = new File(dir.getParentFile(), "nc");
        nc.mkdirs();
        File par = new File(nc, name + ".par");
        writeModel(par, f);
        // Eleven depths, 0, 5, ..., 50, at which the NetCDF tables are computed.
        float[] z = new float[11];
        for (int i = 0; i < z.length; i++)
            z[i] = 5f * i;
        Model2NetCDF.writeNetCDF(par.getPath(), z, new File(nc, name + ".nc").getPath());
        // The tables are written into dir under the name passed in; a ctl prefixTT must match that
        // name.
        NetCDF2Locsat.convert(new File(nc, name + ".nc").getPath(), dir.getPath(), false);
    }

    /** The event's first arrivals at the stations: Pg/Sg or Pn/Sn names in ph, epoch times (s) returned. */
    static double[] picks(File dir, String[] ph) throws Exception {
        // The picks come from the same crust the tables were made from, loaded from event.par in
        // dir.
        TTLayeredSpace m = new TTLayeredSpace();
        File par = new File(dir, "event.par");
        writeModel(par, 1.0);
        m.loadModel(par.getPath());
        double[] t = new double[ph.length];
        // One-element arrays that t_phase takes as extra outputs. They are reused for every call,
        // and their values are not read here.
        double[] x = new double[1], y = new double[1];
        for (int i = 0; i < STA.length; i++) {
            double d = SphereUtil.distOnSphere(LAT, LON, STA[i][0], STA[i][1]);
            // d is in degrees, since it is multiplied by 111.19 to give the distance passed to
            // t_phase. Station 0, about 0.35 degrees away, counts as near and gets Pg/Sg; station
            // 7, about 1.6 degrees away, gets Pn/Sn.
            boolean near = d < 1.2;
            ph[2 * i] = near ? "Pg" : "Pn";
            ph[2 * i + 1] = near ? "Sg" : "Sn";
            // ph and t hold two slots per station, P at 2i and S at 2i + 1, so ph must have length
            // 2 * STA.length. t_phase is given codes 4 and 5 for near stations and 2 and 3 for far
            // ones.
            t[2 * i] = OT + m.t_phase(near ? 4 : 2, d * 111.19, DEPTH, x, y);
            t[2 * i + 1] = OT + m.t_phase(near ? 5 : 3, d * 111.19, DEPTH, x, y);
        }
        return t;
    }

    /** Writes sta, data and ctl for the event. */
    static void writeEvent(File dir, String dirTT, String prefix) throws Exception {
        String[] ph = new String[2 * STA.length];
        double[] t = picks(dir, ph);
        // first ends up as the earliest P time, since only the even slots are compared.
        double first = Double.MAX_VALUE;
        PrintWriter ps = new PrintWriter(new File(dir, "sta"));
        for (int i = 0; i < STA.length; i++) {
            // One line per station, ST00 to ST07, with its latitude, longitude and 0.0.
            ps.printf("ST%02d %9.4f %10.4f 0.0%n", i, STA[i][0], STA[i][1]);
            first = Math.min(first, t[2 * i]);
        }
        ps.close();
        PrintWriter pd = new PrintWriter(new File(dir, "data"));
        // The header holds 999.0 twice, 15.0, the first P time, and the count of 16 arrival lines
        // that follow.
        pd.printf("%9.4f %10.4f %7.2f %17.3f %5d%n", 999.0, 999.0, 15.0, first, t.length);
        for (int i = 0; i < t.length; i++)
            pd.printf("%5d ST%02d %-8s t %12.3f %7.3f d%n", i, i / 2, ph[i], t[i] - first, 0.1);
        pd.close();
        PrintWriter pc = new PrintWriter(new File(dir, "ctl"));
        // initDepth 15 starts the search 5 away from the true depth of 10.
        pc.printf("dirTT = %s%nprefixTT = %s%ninitDepth = 15%n", dirTT, prefix);
        pc.close();
    }

    static String[] args(File dir) {
        return new String[] { "-c", new File(dir, "ctl").getPath(), "-s", new File(dir, "sta").getPath(), "-d",
                new File(dir, "data").getPath(), "-o", new File(dir, "out").getPath() };
    }

    /** Asserts the out file's estimate is the event. */
    static void assertEvent(File out) throws Exception {
        List<String> lines = Files.readAllLines(out.toPath());
        // indexOf gives -1 when the line is missing, which n > 0 rejects. The line must match
        // exactly, leading space included.
        int n = lines.indexOf(" Final location estimate");
        assertTrue(n > 0);
        // Each of the next three lines holds latitude, longitude or depth as its second
        // whitespace-separated token; the tolerances are 0.01, 0.01 and 1.0.
        assertEquals(LAT, Double.parseDouble(lines.get(n + 1).trim().split("\\s+")[1]), 0.01);
        assertEquals(LON, Double.parseDouble(lines.get(n + 2).trim().split("\\s+")[1]), 0.01);
        assertEquals(DEPTH, Double.parseDouble(lines.get(n + 3).trim().split("\\s+")[1]), 1.0);
        String[] ot = lines.get(n + 4).trim().split("\\s+");
        // The origin time is the third token plus the sixth with its closing parenthesis removed.
        // The sum must come within 0.05 s of OT.
        assertEquals(OT, Double.parseDouble(ot[2]) + Double.parseDouble(ot[5].replace(")", "")), 0.05);
    }

    /**
     * The stations as an event file (SAC, one Z channel each) read back with the event's picks on
     * the channels; in gets the same picks and stations.
     */
    @SuppressWarnings("unchecked")
    public static EvtData event(File dir, InputInfoForLoc in) throws Exception {
        // The SAC files carry only station positions and channel names: 100 zero samples at 0.01 s
        // from OT, in net XX, location 00, channel BHZ.
        File sacDir = new File(dir, "sac");
        sacDir.mkdirs();
        for (int i = 0; i < STA.length; i++) {
            SAC sac = new SAC();
            sac.NPTS = 100;
            sac.data1 = new float[sac.NPTS];
            sac.DELTA = 0.01f;
            // OT is cast to long before scaling, which would drop any fraction of a second; OT has
            // none.
            sac.setBeginTime(new Date((long) OT * 1000));
            sac.STLA = (float) STA[i][0];
            sac.STLO = (float) STA[i][1];
            sac.STEL = 0;
            sac.KNETWK = "XX";
            sac.KSTNM = String.format("ST%02d", i);
            sac.KHOLE = "00";
            sac.KCMPNM = "BHZ";
            SAC.writeBinarySAC(new File(sacDir, sac.KSTNM + ".SAC"), sac);
        }
        EvtData evt = EvtData.readEvtData(sacDir.getPath());
        String[] ph = new String[2 * STA.length];
        double[] t = picks(dir, ph);
        // A generic array cannot be created directly, hence the raw Vector array and the unchecked
        // suppression.
        Vector<Phase>[] phases = new Vector[STA.length];
        StnLocation[] stns = new StnLocation[STA.length];
        for (int i = 0; i < STA.length; i++) {
            stns[i] = new StnLocation();
            stns[i].setNet("XX");
            stns[i].setSta(String.format("ST%02d", i));
            stns[i].setLat(STA[i][0]);
            stns[i].setLon(STA[i][1]);
            // The two picks of station i are added to the vector that getPhases returns for its
            // channel. That same vector object is what in receives through setStnPhases.
            phases[i] = evt.getPhases(evt.getChanOrder("XX", stns[i].getSta(), "00", "BHZ"));
            for (int k = 2 * i; k < 2 * i + 2; k++) {
                Phase p = new Phase();
                p.setNetCode("XX");
                p.setStationCode(stns[i].getSta());
                p.setPhaseName(ph[k]);
                // Epoch seconds are rounded to whole milliseconds for the Date.
                p.setPhaseTime(new Date(Math.round(t[k] * 1000)));
                phases[i].add(p);
            }
        }
        in.setStnPhases(phases);
        in.setStnLocations(stns);
        // Counts of 8 stations and 16 phases, matching the arrays set above.
        in.setLocStnSum(STA.length);
        in.setLocPhaSum(t.length);
        return evt;
    }

    /** Runs the locator on the event of dir and asserts its source is the event. */
    static void assertLocates(BaseLocationInf loc, File dir) throws Exception {
        InputInfoForLoc in = new InputInfoForLoc();
        loc.setEvtData(event(dir, in));
        loc.setInputInfoForLoc(in);
        // findSourceLoc must report success before the source parameters are read.
        assertTrue(loc.findSourceLoc());
        SourceParam sp = loc.getSourceParam();
        assertEquals(LAT, sp.getLat(), 0.01);
        assertEquals(LON, sp.getLon(), 0.01);
        assertEquals(DEPTH, sp.getDepth(), 1.0);
        // getTime() is in milliseconds; dividing by 1000.0 keeps the fraction for the 0.05 s
        // tolerance.
        assertEquals(OT, sp.getOriginTime().getTime() / 1000.0, 0.05);
    }

    /** 3-D tables dir/tables/grid*: the same crust at every node of a 2 x 2 source grid. */
    static File makeGrid(File dir) throws Exception {
        File tables = new File(dir, "tables");
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 2; j++)
                makeTables(tables, "grid_" + i + "_" + j, 1.0);
        PrintWriter g = new PrintWriter(new File(tables, "grid"));
        // The grid file holds 2 2, then the bounds 29.0 to 31.0 and 103.0 to 105.0. The source at
        // 30.0, 104.0 lies inside both ranges.
        g.println("2 2\n29.0 31.0\n103.0 105.0");
        g.close();
        return tables;
    }

    @Test
    public void locatesEventOnLayeredTables() throws Exception {
        File dir = Files.createTempDirectory("locsat").toFile();
        File tables = new File(dir, "tables");
        makeTables(tables, "crust", 1.0);
        writeEvent(dir, tables.getPath(), "crust");
        // the event twice in the data file: both are read, the out file has the last
        byte[] data = Files.readAllBytes(new File(dir, "data").toPath());
        Files.write(new File(dir, "data").toPath(), data, StandardOpenOption.APPEND);
        // A return of 0 is the success code; assertEvent then checks the estimate in the out file.
        assertEquals(0, LocSAT.main0(args(dir)));
        assertEvent(new File(dir, "out"));
    }

    @Test
    public void locatesEventOn3DTables() throws Exception {
        File dir = Files.createTempDirectory("locsat3d").toFile();
        File tables = makeGrid(dir);
        writeEvent(dir, tables.getPath(), "grid");
        // The return value of LocSAT3D.main0 is not checked; only the out file is.
        LocSAT3D.main0(args(dir));
        assertEvent(new File(dir, "out"));
    }

    /** The 3-D grid that a ChinaRSTT prefix selects: a time that grows by 10 s a degree east over a 2-degree cell. */
    @Test
    public void gridTimesAreInterpolatedOverTheLongitudeCell() throws Exception {
        File nc = new File(Files.createTempDirectory("rstt").toFile(), "ChinaRSTT.nc");
        NetcdfFileWriteable w = NetcdfFileWriteable.createNew(nc.getPath(), false);
        // Six dimensions: one phase, then two nodes on each of five axes. This order is also the
        // index order of tt.
        Dimension[] d = { w.addDimension("nphs", 1), w.addDimension("rang", 2), w.addDimension("rrad", 2),
                w.addDimension("sdep", 2), w.addDimension("slon", 2), w.addDimension("slat", 2) };
        w.addVariable("phase", DataType.CHAR, new Dimension[] { d[0], w.addDimension("maxPhaseLength", 8) });
        String[] axes = { "rang", "rrad", "sdep", "slon", "slat" };
        for (int i = 0; i < axes.length; i++)
            w.addVariable(axes[i], DataType.DOUBLE, new Dimension[] { d[i + 1] });
        // tt and its three derivatives share all six dimensions, but only tt is written.
        for (String v : new String[] { "tt", "dtdlat", "dtdlon", "dtdh" })
            w.addVariable(v, DataType.FLOAT, d);
        w.create();
        ArrayChar ph = new ArrayChar.D2(1, 8);
        ph.setString(0, "P");
        w.write("phase", ph);
        // Node values per axis, in the same order as axes: rang 0/360, rrad 0/10, sdep 0/20, slon
        // 103/105, slat 29/31.
        double[][] nodes = { { 0, 360 }, { 0, 10 }, { 0, 20 }, { 103, 105 }, { 29, 31 } };
        for (int i = 0; i < axes.length; i++)
            w.write(axes[i], Array.factory(nodes[i]));
        ArrayFloat.D6 tt = new ArrayFloat.D6(1, 2, 2, 2, 2, 2);
        for (int i = 0; i < 32; i++)
            tt.set(0, i >> 4 & 1, i >> 3 & 1, i >> 2 & 1, i >> 1 & 1, i & 1, 20 * (i >> 1 & 1));
        w.write("tt", tt);
        w.close();
        // Linear interpolation halfway between 103 and 105 gives 10.0. The first longitude
        // argument, 104, sits at that midpoint, whereas 104.5 would give 15.
        assertEquals(10.0, new NetCDF3DTable(nc.getPath()).getTT(30, 104, 10, 30.5, 104.5, "P")[0], 1e-4);
    }

    @Test
    public void locatorRunsLocSAT() throws Exception {
        File dir = Files.createTempDirectory("locsatloc").toFile();
        File tables = new File(dir, "tables");
        makeTables(tables, "crust", 1.0);
        File work = new File(dir, "work");
        work.mkdir();
        // A locsat-ctl file in the working path names the tables directory and the crust prefix
        // made above.
        PrintWriter pc = new PrintWriter(new File(work, "locsat-ctl"));
        pc.printf("dirTT = %s%nprefixTT = crust%ninitDepth = 15%n", tables.getPath());
        pc.close();
        // The name is fully qualified because this test's own package also has a class named
        // LocSAT.
        cn.org.ralrivel.seis.location.LocSAT loc = new cn.org.ralrivel.seis.location.LocSAT();
        loc.setWorkingPath(work.getPath());
        assertLocates(loc, dir);
    }

    @Test
    public void locatorRunsLocSAT3D() throws Exception {
        File dir = Files.createTempDirectory("locsat3dloc").toFile();
        File tables = makeGrid(dir);
        File work = new File(dir, "work");
        work.mkdir();
        // The 3-D locator's control file, locsat-ctl3d, names the grid prefix.
        PrintWriter pc = new PrintWriter(new File(work, "locsat-ctl3d"));
        pc.printf("dirTT = %s%nprefixTT = grid%ninitDepth = 15%n", tables.getPath());
        pc.close();
        cn.org.ralrivel.seis.location.LocSAT3D loc = new cn.org.ralrivel.seis.location.LocSAT3D();
        loc.setWorkingPath(work.getPath());
        assertLocates(loc, dir);
        // a run that fails writes no out file, and gives no source
        new File(tables, "grid").delete();
        // The same locator object is reused; the only difference from the run above is the deleted
        // grid file.
        assertFalse(loc.findSourceLoc());
    }
}
