/*
 * Checks the integer intensity TaiwanIntensity gives for five peak accelerations, from 0.5, which
 * gives 0, up to 400, which gives 7.
 */
package cn.org.ralrivel.signal.seismograph;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TaiwanIntensityTest {

	@Test
	public void intensityOfPeakAcceleration() {
		assertEquals(1, TaiwanIntensity.intensity(0.8));
		assertEquals(4, TaiwanIntensity.intensity(25.0));
		assertEquals(5, TaiwanIntensity.intensity(80.0));
		assertEquals(0, TaiwanIntensity.intensity(0.5));
		assertEquals(7, TaiwanIntensity.intensity(400.0));
	}
}
