/*
 * Builds a NetCDF travel-time table and LocSAT tables in a temporary folder, all from a
 * three-layer crust file. NetCDFTable and LocsatTable must reproduce TTLayeredSpace's Pg time from
 * the same file. calDelta must invert a time back to its distance and give NaN for an unreachable
 * time. The other tests check TTLayeredSpace's integer phase code and CRLF model files, and a
 * known P time at 30 degrees with TauPToolkit's default model.
 */
package cn.org.ralrivel.seis.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.org.ralrivel.seis.convert.Model2NetCDF;
import cn.org.ralrivel.seis.convert.NetCDF2Locsat;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The table models against the layered crust they were made from, calDelta's inversion, and
 * TauP's iasp91.
 */
public class TravelTimeModelTest {

    private File makeTables() throws Exception {
        File dir = Files.createTempDirectory("ttt").toFile();
        File par = new File(dir, "crust.par");
        PrintWriter m = new PrintWriter(par);
        // Four header lines precede the three layer rows; loadModel below reads this same file.
        m.println("# crust\n#\n#\n#\n0.0 6.01 3.55\n21.4 6.88 3.93\n32.4 7.98 4.58");
        m.close();
        // Source depths of the table, 0 to 30 in steps of 5; the depth 10 used below falls on a
        // node.
        float[] z = { 0, 5, 10, 15, 20, 25, 30 };
        Model2NetCDF.writeNetCDF(par.getPath(), z, new File(dir, "crust.nc").getPath());
        // The LocSAT files go into dir/tables and are read back below under the prefix
        // tables/crust.
        NetCDF2Locsat.convert(new File(dir, "crust.nc").getPath(), new File(dir, "tables").getPath(), false);
        return dir;
    }

    @Test
    public void tablesAgreeWithTheModelAndInvert() throws Exception {
        File dir = makeTables();
        TTLayeredSpace model = new TTLayeredSpace();
        model.loadModel(new File(dir, "crust.par").getPath());
        double expected = model.calTravelTime(10, 1.0, "Pg");

        NetCDFTable nc = new NetCDFTable();
        nc.setup_tttables(new File(dir, "crust.nc").getPath());
        assertEquals(expected, nc.calTravelTime(10, 1.0, "Pg"), 0.01);
        // an S-P pair, inverted back to its distance
        double sp = nc.calTravelTime(10, 1.5, "Pg,Sg");
        assertEquals(1.5, nc.calDelta(10, sp, "Pg,Sg"), 0.001);
        // 1.0e5 s is beyond any Pg time in the table, so no distance matches and NaN comes back.
        assertTrue(Double.isNaN(nc.calDelta(10, 1.0e5, "Pg")));

        LocsatTable ls = new LocsatTable();
        String[] phases = { "Pg", "Sg", "Pn" };
        // setup_tttables returns 0 when the three phases are loaded.
        assertEquals(0, ls.setup_tttables(new File(dir, "tables/crust").getPath(), phases, phases.length));
        assertEquals(expected, ls.calTravelTime(10, 1.0, "Pg"), 0.01);
        // the coordinate form: one degree of latitude
        assertEquals(expected, ls.calTravelTime(new double[] { 30, 104, 10 }, new double[] { 31, 104, 0 }, "Pg"), 0.05);
    }

    @Test
    public void layeredSpaceIntCodes() throws Exception {
        TTLayeredSpace htt = new TTLayeredSpace();
        htt.t_model(0.0, 6.01, 3.55);
        htt.t_model(21.4, 6.88, 3.93);
        htt.t_model(32.4, 7.98, 4.58);
        // code 3 is Pg in LocData's numbering
        assertEquals(htt.calTravelTime(10, 0.5, "Pg"), htt.calTravelTime(10, 0.5, 3), 1e-9);
        // the same model from a file with Windows line ends
        File par = new File(Files.createTempDirectory("ttt").toFile(), "crlf.par");
        // The CRLF file must give exactly the model built by the t_model calls above.
        Files.write(par.toPath(), "# crust\r\n0.0 6.01 3.55\r\n21.4 6.88 3.93\r\n32.4 7.98 4.58\r\n".getBytes());
        TTLayeredSpace crlf = new TTLayeredSpace();
        crlf.loadModel(par.getPath());
        assertEquals(htt.calTravelTime(10, 0.5, "Pg"), crlf.calTravelTime(10, 0.5, "Pg"), 1e-9);
    }

    @Test
    public void taupIasp91() {
        TauPToolkit tk = new TauPToolkit();
        double p = tk.calTravelTime(0, 30, "P");
        // A surface source at 30 degrees should give about 370.3 s, and calDelta must map that
        // time back to 30 degrees within 0.01.
        assertEquals(370.3, p, 0.5);
        assertEquals(30.0, tk.calDelta(0, p, "P"), 0.01);
    }
}
