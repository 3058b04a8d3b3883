/*
 * Builds a fixed tdmt_inv result and draws it with InversionGraphicResult. One test checks the
 * size of the image and the fill colours beside the projected T and P axes. The other runs main on
 * a folder with event.properties and checks that only the band around the origin-time line
 * changes. The result method is shared with PreproccessEvtDataTest.
 */
package cn.org.ralrivel.seis.tdmt_inv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import cn.org.ralrivel.seis.SourceParam;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A normal-fault result (planes 0/60/-90 and 180/30/-90; T plunging 15 degrees to the east, P 75
 * degrees to the west) with two stations, drawn into a PNG and relabelled by the main.
 */
public class InversionGraphicResultTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The wave has 200 samples of a sine of f radians per sample, damped by a factor e every 80
	 * samples. For example, at i = 80 the amplitude is a·sin(80f)/e.
	 */
	static double[] wave(double f, double a) {
		double[] w = new double[200];
		for (int i = 0; i < w.length; i++) {
			w[i] = a * Math.sin(f * i) * Math.exp(-i / 80.0);
		}
		return w;
	}

	/**
	 * Only the fields that the drawing and the writers read are set. The per-solution arrays hold
	 * one entry, and the plane arrays hold the two nodal planes.
	 */
	public static tdmt_inv result() {
		tdmt_inv inv = new tdmt_inv();
		inv.src = new SourceParam();
		inv.src.lat = 30.5;
		inv.src.lon = 102.1;
		inv.src.depth = 12;
		inv.src.setM(5.1);
		inv.src.originTime = new Date(1712631845000L);
		inv.M = new double[] { 5.0 };
		inv.d_axis = new char[] { 'T', 'B', 'P' };
		inv.d_plunge = new double[] { 15, 0, 75 };
		inv.d_strike = new double[] { 0, 180 };
		inv.d_dip = new double[] { 60, 30 };
		inv.d_slip = new double[] { -90, -90 };
		inv.d_m0 = new double[] { 3.5e23 };
		inv.d_mw = new double[] { 5.0 };
		inv.d_pcdc = new double[] { 90 };
		inv.d_pcclvd = new double[] { 10 };
		inv.d_pciso = new double[] { 0 };
		inv.E = new double[] { 2e-10 };
		inv.VR = new double[] { 85 };
		inv.DU = new double[] { 0.3 };
		inv.QUAL = new int[] { 3 };
		inv.nsta = 2;
		inv.wdata = new DataPnL[2];
		inv.tw = new TheoryWaveform[2];
		for (int i = 0; i < 2; i++) {
			DataPnL d = new DataPnL();
			d.name = "SC" + i;
			d.dist = 100 + 50 * i;
			// The station azimuths are 40° and 190°, stored in radians.
			d.azi = Math.toRadians(40 + 150 * i);
			d.vr = 80 + i;
			d.nn = 200;
			d.t = wave(0.1, 1 + i);
			d.r = wave(0.13, 0.5);
			d.z = wave(0.07, 0.8);
			inv.wdata[i] = d;
			TheoryWaveform t = new TheoryWaveform();
			// The theoretical traces are slightly smaller copies of the data, so the two curves
			// stay distinct in the image.
			t.t = wave(0.1, 0.9 + i);
			t.r = wave(0.13, 0.45);
			t.z = wave(0.07, 0.7);
			inv.tw[i] = t;
		}
		return inv;
	}

	@Test
	public void drawsTheBallWithTheTQuadrantsFilled() throws Exception {
		tdmt_inv inv = result();
		File png = new File(tmp.getRoot(), "inv.png");
		InversionGraphicResult.generateGraphicResult(png.getPath(), inv, true);
		BufferedImage bi = ImageIO.read(png);
		assertEquals(600, bi.getWidth());
		// radius 5 * 300 / 20 = 75 px around (150, 150); x east, y north (up)
		double[][] xy = inv.calPTBproject(75);
		// The T plunge of 15° gives 75·√(1 − sin 15°) ≈ 75 × 0.861 ≈ 64.6 px east of the centre.
		assertEquals(75 * Math.sqrt(1 - Math.sin(Math.toRadians(15))), xy[0][0], 0.01);
		assertEquals(0, xy[0][1], 1e-9);
		// beside the axis crosses
		assertEquals(0xFFFF0000, bi.getRGB(150 + (int) xy[0][0] - 6, 144));
		assertEquals(0xFFFFFFFF, bi.getRGB(150 + (int) xy[2][0] - 6, 144));
		// The pixel 70 px west of the centre, near the rim, is red. The pixel 60 px north, in
		// image row 90, is white.
		assertEquals(0xFFFF0000, bi.getRGB(150 - 70, 150));
		assertEquals(0xFFFFFFFF, bi.getRGB(150, 150 - 60));
	}

	@Test
	public void mainRewritesTheOriginTimeLine() throws Exception {
		File src = tmp.newFolder("src"), tar = tmp.newFolder("tar");
		InversionGraphicResult.generateGraphicResult(new File(src, "a.png").getPath(), result(), false);
		FileWriter w = new FileWriter(new File(src, "event.properties"));
		w.write("a.png = 2024-04-10 11:22:33.000\n");
		w.close();
		// The arguments are the source folder, the target folder and the properties file that maps
		// each image to its new origin time.
		InversionGraphicResult.main(new String[] { src.getPath(), tar.getPath(), "event.properties" });
		BufferedImage a = ImageIO.read(new File(src, "a.png")), b = ImageIO.read(new File(tar, "a.png"));
		boolean changed = false;
		// The scan covers rows 288–305 across the left half, the band where the redrawn
		// origin-time text differs.
		for (int x = 0; x < 300; x++) {
			for (int y = 288; y < 306; y++) {
				changed |= a.getRGB(x, y) != b.getRGB(x, y);
			}
		}
		// The assertion fails only if no pixel in the band changed.
		assertNotEquals(false, changed);
		// A pixel away from the text keeps its value.
		assertEquals(a.getRGB(450, 600), b.getRGB(450, 600));
	}
}
