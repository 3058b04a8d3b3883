/*
 * Builds two shared libraries from C sources with gcc and points JNA at them. It then writes the
 * model files the two travel-time models read, and checks their Pg, Sg and Pn times against
 * closed-form answers for a flat layered model. The event record is read once in the class setup
 * and shared by both tests. The model folders lie outside the temporary folder, so removeModels
 * deletes them itself after the last test.
 */
package cn.org.ralrivel.seis.ttt3d;

import static org.junit.Assert.assertEquals;

import cn.org.ralrivel.convert.SphereUtil;
import cn.org.ralrivel.seis.evtformat.EvtData;
import cn.org.ralrivel.seis.evtformat.EvtFiles;

import java.io.File;
import java.io.PrintWriter;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Both 3-D models answer through their native libraries (the stand-ins, built here with gcc) and a
 * three-layer model: 6.0/3.5 km/s over 6.6/3.8 from 20 km, mantle 8.0/4.5 from 40 km. The models
 * read ../lib/chuandian and ../lib/ding under the working folder, which the test writes.
 */
public class TTT3DTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static final String MODEL = "0 6.0 3.5\n20 6.6 3.8\n40 8.0 4.5\n";
	/**
	 * These paths are relative, so they resolve against the folder the JVM starts in. The
	 * TemporaryFolder rule does not own them; removeModels deletes them.
	 */
	static File chuandian = new File("../lib/chuandian"), ding = new File("../lib/ding");
	static EvtData evt;

	static void write(File f, String s) throws Exception {
		PrintWriter pw = new PrintWriter(f);
		pw.print(s);
		pw.close();
	}

	@BeforeClass
	public static void buildLibrariesAndModels() throws Exception {
		File lib = tmp.newFolder("native");
		String c = "../stubs/src/main/c/";
		// Each library is linked with crust1d.c and the maths library. A non-zero gcc exit fails
		// the whole class before any model is touched.
		for (String name : new String[] { "loc_3d_sb", "traveltime" }) {
			Process p = new ProcessBuilder("gcc", "-shared", "-fPIC", "-O2", "-o", lib + "/lib" + name + ".so",
					c + name + ".c", c + "crust1d.c", "-lm").inheritIO().start();
			assertEquals(0, p.waitFor());
		}
		// This is set before either model class is used, so the libraries load from the freshly
		// built folder.
		System.setProperty("jna.library.path", lib.getAbsolutePath());
		chuandian.mkdirs();
		ding.mkdirs();
		// Control file of the ChuanDian model: a header, one line of numbers, then the station,
		// phase and 1-D model paths, which all point back into the same folder.
		write(new File(chuandian, "Loc_3D_sb.inp"), "* fl bs jw tg\n1 0 2 0\n../lib/chuandian/sy_station.txt\n"
				+ "../lib/chuandian/phase.txt\nx\nx\nx\n../lib/chuandian/model1d.txt\nx\nx\nx\nx\n");
		write(new File(chuandian, "model1d.txt"), MODEL);
		write(new File(ding, "model.txt"), MODEL);
		write(new File(ding, "tomo_grid.txt"), "1 2\n40\n110 120\n");
		// The velocity file repeats the layered model twice. Each copy is led by 3, the number of
		// lines in MODEL, so the tomographic model gives the flat-model times.
		write(new File(ding, "tomo_vel.txt"), "3 " + MODEL + "3 " + MODEL);
		write(new File(ding, "tomo_moho.txt"), "40 40\n");
		// EvtFiles.sacEvent writes an event into the new folder. Reading it back gives the shared
		// EvtData whose station XX/AAA both tests use.
		evt = EvtData.readEvtData(EvtFiles.sacEvent(tmp.newFolder("sac")).getPath());
	}

	@AfterClass
	public static void removeModels() {
		// listFiles returns null for a folder that does not exist, so this relies on
		// buildLibrariesAndModels having made both.
		for (File d : new File[] { chuandian, ding }) {
			for (File f : d.listFiles()) {
				f.delete();
			}
			d.delete();
		}
		// File.delete removes a folder only when it is empty, so ../lib stays if anything else
		// lives in it.
		new File("../lib").delete();
	}

	/** Straight ray in the top layer. */
	static double pg(double lat, double lon, double dep, double v) {
		// Epicentral distance in km to 39.9 N, 116.4 E, the point the tests use as the station.
		// The direct ray is the hypotenuse of that distance and the depth.
		double x = SphereUtil.distOnSphere(lat, lon, 39.9, 116.4) * SphereUtil.KM_PER_DEG;
		return Math.sqrt(x * x + dep * dep) / v;
	}

	@Test
	public void chuanDianModelOfEvtData() {
		Date ot = new Date(EvtFiles.START);
		// the event's station list is written and read back: XX/AAA is station 1
		assertEquals(pg(35.5, 107.5, 10, 6.0),
				evt.getTheoreticTravelTime("XX/AAA", "Pg", 35.5, 107.5, 10, ot, "TTTChuanDian"), 0.01);
		double x = SphereUtil.distOnSphere(35.5, 107.5, 39.9, 116.4) * SphereUtil.KM_PER_DEG;
		// Intercept terms of the head wave, each leg adding h*sqrt(1/v^2 - 1/8^2). The top layer
		// is crossed for 20 km on the station side and 10 km below the 10 km source, giving 30 km
		// at 6.0. The 6.6 layer is crossed for 20 km on each side, giving 40 km.
		double legs = 30 * Math.sqrt(1 / 36.0 - 1 / 64.0) + 40 * Math.sqrt(1 / (6.6 * 6.6) - 1 / 64.0);
		assertEquals(x / 8 + legs, evt.getTheoreticTravelTime("XX/AAA", "Pn", 35.5, 107.5, 10, ot, "TTTChuanDian"),
				0.01);
		// outside the model's source box
		assertEquals(Double.NaN, evt.getTheoreticTravelTime("XX/AAA", "Pg", 39, 107.5, 10, ot, "TTTChuanDian"), 0);
	}

	@Test
	public void dingModelOfEvtDataAndTomographicTimes() {
		// The source is 8 km deep and close to the station, so Pg is the straight ray at 6.0 km/s
		// and Sg takes the same path at 3.5 km/s.
		double pg = pg(40.2, 116.1, 8, 6.0);
		assertEquals(pg, evt.getTheoreticTravelTime("XX/AAA", "Pg", 40.2, 116.1, 8, new Date(EvtFiles.START), "TTTDing"),
				0.01);
		assertEquals(pg * 6.0 / 3.5,
				evt.getTheoreticTravelTime("XX/AAA", "Sg", 40.2, 116.1, 8, new Date(EvtFiles.START), "TTTDing"), 0.01);
		// no head wave this close
		assertEquals(Double.NaN, new TTTDingNative().calTravelTime(new double[] { 40.2, 116.1, 8 },
				new double[] { 39.9, 116.4, 0 }, "Pn"), 0);
		TTTDingNative ttt = new TTTDingNative();
		// calTravelTime0 takes the phase names P and S rather than Pg and Sg.
		assertEquals(pg, ttt.calTravelTime0(new double[] { 40.2, 116.1, 8 }, new double[] { 39.9, 116.4, 0 }, "P"), 0.01);
		// Here the expected S time is 1.73 times the P time, not the 6.0/3.5 ratio used for Sg
		// above.
		assertEquals(1.73 * pg, ttt.calTravelTime0(new double[] { 40.2, 116.1, 8 }, new double[] { 39.9, 116.4, 0 }, "S"),
				0.02);
	}
}
