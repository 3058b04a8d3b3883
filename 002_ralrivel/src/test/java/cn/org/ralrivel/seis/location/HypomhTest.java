/*
 * Builds a layered velocity file and loads it into Hypomh, then computes exact travel times from a
 * chosen hypocentre to seven stations. Those times are written as P and S picks with an initial
 * guess, and HypoMicro.locate runs on the files named in argv. The solution must return to the
 * hypocentre and write one line to the final file.
 */
package cn.org.ralrivel.seis.location;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.nio.file.Files;

import org.junit.Test;
import org.netlib.util.intW;

/**
 * HypoMicro's driver over Hypomh: picks made in the layered structure for a known hypocentre
 * (plane coordinates in metres) come back to it.
 */
public class HypomhTest {

    @Test
    public void hypoMicroFindsTheHypocentre() throws Exception {
        File dir = Files.createTempDirectory("hypomh").toFile();
        // Slot 0 is empty, followed by the structure, picks, final, report and initial-guess
        // files, the indices that the test uses below.
        String[] f = { "", new File(dir, "struct.tbl").getPath(), new File(dir, "seis").getPath(),
                new File(dir, "final").getPath(), new File(dir, "report").getPath(), new File(dir, "init").getPath() };
        PrintWriter s = new PrintWriter(f[1]);
        // The first line is followed by three rows. Its 1.73 equals the factor applied below to P
        // times to get S times.
        s.println("3 1.73\n0.0 5.8\n15.0 6.4\n30.0 8.0");
        s.close();
        Hypomh h = new Hypomh();
        h.fp_struct = new BufferedReader(new FileReader(f[1]));
        // vlstr loads the structure into h.strc, and travel needs it below.
        h.vlstr();
        double ey = 3000, ex = -2000, ez = 6.0, t0 = 10.5;
        double[][] st = { { 0, 0 }, { 12000, 5000 }, { -9000, 8000 }, { -4000, -11000 }, { 15000, -14000 },
                { -16000, -3000 }, { 6000, 18000 } };
        PrintWriter p = new PrintWriter(f[2]);
        p.println("20 05 01 10 00");
        for (int i = 0; i < st.length; i++) {
            // Distance in km from the plane offsets. For station 0 at (0, 0) this is hypot(-3000,
            // 2000) / 1000 ≈ 3.606 km.
            double r = Math.hypot(st[i][0] - ey, st[i][1] - ex) / 1000;
            double[] ang = new double[4], trv = new double[4], bng = new double[4];
            Hypomh.travel(r, ez, 0.0, new intW(0), ang, trv, bng, h.strc);
            // The P time is t0 + trv[0] and the S time is t0 + 1.73 × trv[0]. The first plane
            // coordinate is paired with ey, and the second with ex.
            p.printf("S%02d %8.1f %8.1f 0.0 %7.3f 0.02 %7.3f 0.05%n", i, st[i][0], st[i][1], t0 + trv[0], t0 + trv[0] * 1.73);
        }
        p.close();
        PrintWriter in = new PrintWriter(f[5]);
        in.println("0.0 0.0 10.0 20.0 20.0 20.0");
        in.close();

        HypoMicro hypo = new HypoMicro();
        hypo.argv = f;
        hypo.locate();
        // alatf must come back as the first plane coordinate (ey) and alngf as the second (ex),
        // both within 20 m.
        assertEquals(ey, hypo.alatf, 20);
        assertEquals(ex, hypo.alngf, 20);
        assertEquals(ez, hypo.xm1[2], 0.1);
        assertEquals(t0, hypo.cot, 0.01);
        assertEquals(1, Files.readAllLines(new File(f[3]).toPath()).size());
    }
}
