/*
 * Builds an accelerometer response from a SAC pole-zero file with two zeros, no poles and constant
 * 3000. GMAnalyzer.gma then gets 6000 samples of a 2 Hz sine scaled by that constant and by 1e7.
 * The peak of each output block is checked against the acceleration, velocity and 5%-damped
 * response values of a unit sine.
 */
package cn.org.ralrivel.signal.seismograph;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.PrintWriter;

import org.junit.Test;

public class GMAnalyzerTest {

	/**
	 * An accelerometer record of a 2 Hz sine of 1: acceleration 1, velocity 1/(4 pi), and the
	 * 5%-damped absolute response 1/(2*0.05) = 10 at its own period and 0.339 at 1 s.
	 */
	@Test
	public void groundMotionOfSine() throws Exception {
		File pz = File.createTempFile("accel", ".pz");
		PrintWriter w = new PrintWriter(pz);
		w.println("* accelerometer, displacement response");
		w.println("ZEROS 2");
		w.println("POLES 0");
		w.println("CONSTANT 3.0e3");
		w.close();
		Transfer.ResponseStruct rs = new Transfer.ResponseStruct();
		Transfer.readSacPZ(pz.getPath(), rs);
		// The output holds five consecutive blocks of len samples each, block b starting at b*len.
		int n = 6000, len = 16386, blocks = 5;
		double dt = 0.01;
		double[] raw = new double[n];
		for (int i = 0; i < n; i++)
			raw[i] = 3.0e3 * 1e7 * Math.sin(2 * Math.PI * 2 * i * dt);
		double[] out = new double[len * blocks];
		// pad and nfft are one-element arrays, so gma can hand values back through them.
		int[] pad = { -1 }, nfft = new int[1];
		int rc = GMAnalyzer.gma(raw, n, dt, rs, new double[] { 0.05, 0.1, 20, 25 }, 1.0, pad, nfft,
				new double[] { 0.5, 1.0 }, 2, new double[] { 0.05 }, 1, out, len, new double[len / 2],
				new double[len / 2], new double[len / 2], new double[len / 2], new double[len / 2],
				new double[len / 2], new double[len * blocks]);
		assertEquals(0, rc);
		// Expected peaks in block order. Block 2, displacement, holds -1, so the loop skips it; it
		// is checked against acceleration after the loop.
		double[] expect = { 1, 1 / (4 * Math.PI), -1, 10, 0.339 };
		for (int b = 0; b < blocks; b++) {
			if (expect[b] < 0)
				continue;
			double m = 0;
			for (int i = 2000; i < 5000; i++)
				m = Math.max(m, Math.abs(out[b * len + i]));
			// Each peak may miss by 2% of its expected value. Samples 2000 to 4999 keep clear of
			// both record ends.
			assertEquals(expect[b], m, 0.02 * expect[b]);
		}
		// displacement is -acceleration/omega^2
		double w2 = 16 * Math.PI * Math.PI;
		for (int i = 2500; i < 2600; i++)
			assertEquals(-out[i] / w2, out[2 * len + i], 0.02 / w2);
	}
}
