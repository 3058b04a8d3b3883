/*
 * Builds a three-component synthetic record: Gaussian noise, a P train from sample 1500 and a
 * larger, slower S train from sample 3000. It checks that PhaseIdentify2 picks both onsets, the S
 * channel and the P back azimuth.
 */
package cn.org.ralrivel.seis.phaseidentification;

import static org.junit.Assert.assertEquals;

import cn.org.ralrivel.seis.EventInfoUtilsTest;
import cn.org.ralrivel.seis.Phase;

import java.util.Date;
import java.util.Random;

import org.junit.Test;

public class PhaseIdentify2Test {

	/** P and S picked by polarization on a three-component station: noise, then a P and an S wave train. */
	@Test
	public void pickPAndS() {
		int n = 6000, ip = 1500, is = 3000;
		double[][] tr = new double[3][n];
		// Seed 1 makes the noise, and so the picks, the same on every run.
		Random r = new Random(1);
		for (int i = 0; i < n; i++) {
			for (int k = 0; k < 3; k++) {
				tr[k][i] = r.nextGaussian();
			}
			if (i >= ip) {
				// The P train decays over 800 samples with a period of 6π, about 19 samples. Its
				// fixed ratio of 1 : 0.6 : 0.3 across the components gives it one direction.
				double a = 50 * Math.exp(-(i - ip) / 800.0) * Math.sin((i - ip) / 3.0);
				tr[0][i] += a;
				tr[1][i] += 0.6 * a;
				tr[2][i] += 0.3 * a;
			}
			if (i >= is) {
				// The S train starts six times stronger than P, has twice P's period, and is
				// polarized differently at 0.8 : -0.5 : 1.
				double a = 300 * Math.exp(-(i - is) / 800.0) * Math.sin((i - is) / 6.0);
				tr[0][i] += 0.8 * a;
				tr[1][i] += -0.5 * a;
				tr[2][i] += a;
			}
		}
		PhaseIdentify2 pi = new PhaseIdentify2(EventInfoUtilsTest.event(new Date(0), tr));
		pi.setStation(new int[] { 0, 2, 1 });
		Phase[] ph = pi.getPhaseP();
		assertEquals(ip, ph[0].offset, 20);
		assertEquals(is, ph[1].offset, 40);
		assertEquals("BHE", ph[1].getChanCode());
		// P moves up, north and east (0.6 : 0.3), so the source lies to the south-south-west
		assertEquals(206.6, ph[0].getBackAzimuth(), 2);
	}
}
