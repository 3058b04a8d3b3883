package cn.org.ralrivel.seis.location.locsat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.org.ralrivel.seis.convert.Model2NetCDF;
import cn.org.ralrivel.seis.convert.NetCDF2Locsat;
import cn.org.ralrivel.seis.location.TTLayeredSpace;
import cn.org.ralrivel.seis.location.locsat.libloc.Locsat0;
import cn.org.ralrivel.seis.location.locsat3d.LocSAT3D;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * Both LocSAT programs on tables made from a layered crust, stations around a known event and
 * the Pg/Sg or Pn/Sn times of that event.
 */
public class LocSATTest {
    static final double LAT = 30.0, LON = 104.0, DEPTH = 10.0, OT = 1588327200.0;
    static final double[][] STA = { { 30.3, 104.2 }, { 29.6, 103.7 }, { 30.1, 103.2 }, { 29.8, 104.6 }, { 30.9, 104.1 },
            { 29.2, 104.3 }, { 30.5, 105.3 }, { 31.4, 103.0 } };

    static void writeModel(File par, double f) throws Exception {
        PrintWriter m = new PrintWriter(par);
        m.printf("# crust%n#%n#%n#%n0.0 %.3f %.3f%n21.4 %.3f %.3f%n32.4 %.3f %.3f%n", 6.01 * f, 3.55 * f, 6.88 * f, 3.93 * f,
                7.98 * f, 4.58 * f);
        m.close();
    }

    /** LocSAT tables dir/name.phase made through NetCDF from the crust scaled by f. */
    static void makeTables(File dir, String name, double f) throws Exception {
        File nc = new File(dir.getParentFile(), "nc");
        nc.mkdirs();
        File par = new File(nc, name + ".par");
        writeModel(par, f);
        float[] z = new float[11];
        for (int i = 0; i < z.length; i++)
            z[i] = 5f * i;
        Model2NetCDF.writeNetCDF(par.getPath(), z, new File(nc, name + ".nc").getPath());
        NetCDF2Locsat.convert(new File(nc, name + ".nc").getPath(), dir.getPath(), false);
    }

    /** Writes sta, data and ctl for the event; the times come from the crust model itself. */
    static void writeEvent(File dir, String dirTT, String prefix) throws Exception {
        TTLayeredSpace m = new TTLayeredSpace();
        File par = new File(dir, "event.par");
        writeModel(par, 1.0);
        m.loadModel(par.getPath());
        PrintWriter ps = new PrintWriter(new File(dir, "sta"));
        double[] t = new double[2 * STA.length];
        String[] ph = new String[t.length];
        double first = Double.MAX_VALUE;
        double[] x = new double[1], y = new double[1];
        for (int i = 0; i < STA.length; i++) {
            ps.printf("ST%02d %9.4f %10.4f 0.0%n", i, STA[i][0], STA[i][1]);
            double d = Locsat0.distaz(LAT, LON, STA[i][0], STA[i][1])[0];
            boolean near = d < 1.2;
            ph[2 * i] = near ? "Pg" : "Pn";
            ph[2 * i + 1] = near ? "Sg" : "Sn";
            t[2 * i] = OT + m.t_phase(near ? 4 : 2, d * 111.19, DEPTH, x, y);
            t[2 * i + 1] = OT + m.t_phase(near ? 5 : 3, d * 111.19, DEPTH, x, y);
            first = Math.min(first, t[2 * i]);
        }
        ps.close();
        PrintWriter pd = new PrintWriter(new File(dir, "data"));
        pd.printf("%9.4f %10.4f %7.2f %17.3f %5d%n", 999.0, 999.0, 15.0, first, t.length);
        for (int i = 0; i < t.length; i++)
            pd.printf("%5d ST%02d %-8s t %12.3f %7.3f d%n", i, i / 2, ph[i], t[i] - first, 0.1);
        pd.close();
        PrintWriter pc = new PrintWriter(new File(dir, "ctl"));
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
        int n = lines.indexOf(" Final location estimate");
        assertTrue(n > 0);
        assertEquals(LAT, Double.parseDouble(lines.get(n + 1).trim().split("\\s+")[1]), 0.01);
        assertEquals(LON, Double.parseDouble(lines.get(n + 2).trim().split("\\s+")[1]), 0.01);
        assertEquals(DEPTH, Double.parseDouble(lines.get(n + 3).trim().split("\\s+")[1]), 1.0);
        String[] ot = lines.get(n + 4).trim().split("\\s+");
        assertEquals(OT, Double.parseDouble(ot[2]) + Double.parseDouble(ot[5].replace(")", "")), 0.05);
    }

    @Test
    public void locatesEventOnLayeredTables() throws Exception {
        File dir = Files.createTempDirectory("locsat").toFile();
        File tables = new File(dir, "tables");
        makeTables(tables, "crust", 1.0);
        writeEvent(dir, tables.getPath(), "crust");
        assertEquals(0, LocSAT.main0(args(dir)));
        assertEvent(new File(dir, "out"));
    }

    @Test
    public void locatesEventOn3DTables() throws Exception {
        File dir = Files.createTempDirectory("locsat3d").toFile();
        File tables = new File(dir, "tables");
        // the same crust at every node of a 2 x 2 source grid
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 2; j++)
                makeTables(tables, "grid_" + i + "_" + j, 1.0);
        PrintWriter g = new PrintWriter(new File(tables, "grid"));
        g.println("2 2\n29.0 31.0\n103.0 105.0");
        g.close();
        writeEvent(dir, tables.getPath(), "grid");
        LocSAT3D.main0(args(dir));
        assertEvent(new File(dir, "out"));
    }
}
