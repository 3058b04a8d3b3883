/*
 * Feeds getIntensity a 1 Hz vertical sine of amplitude 100 at 100 samples per second after 500
 * zero samples, with silent horizontals. A 49-sample record must give -1.
 */
package cn.org.ralrivel.signal.seismograph;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChinaIntensityTest {

	/** 100 gal at 1 Hz, inside the filter's pass band, is intensity round(2.71*2+2.39) = 8. */
	@Test
	public void intensityOfThreeComponents() {
		int n = 3000;
		double[] ud = new double[n], ns = new double[n], ew = new double[n];
		for (int i = 500; i < n; i++)
			ud[i] = 100 * Math.sin(2 * Math.PI * i / 100.0);
		assertEquals(8, ChinaIntensity.getIntensity(ud, ns, ew, ChinaIntensity.RAW_DATA_ACC));
		assertEquals(-1, ChinaIntensity.getIntensity(new double[49], ns, ew, ChinaIntensity.RAW_DATA_ACC));
	}
}
