/*
 * Checks that MagnitudeFactory returns Magnitude2016 by default and Magnitude1999 when the system
 * property magnitude.standard is 1999. It then compares ML and the preferred magnitude under each
 * standard. The property is cleared after each test, so later tests see the default again.
 */
package cn.org.ralrivel.seis.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * The factory's two standards, ML from rfun.dat and the preferred magnitude of each.
 */
public class MagnitudeTest {

    @After
    public void clear() {
        System.clearProperty("magnitude.standard");
    }

    @Test
    public void factoryStandards() {
        MagnitudeInf m2016 = MagnitudeFactory.newMagnitude();
        assertTrue(m2016 instanceof Magnitude2016);
        System.setProperty("magnitude.standard", "1999");
        MagnitudeInf m1999 = MagnitudeFactory.newMagnitude();
        // The second clause keeps a Magnitude2016 from passing as the 1999 standard.
        assertTrue(m1999 instanceof Magnitude1999 && !(m1999 instanceof Magnitude2016));
        // lg(A) + R(100 km)
        assertEquals(1.0 + 2.8, m1999.getML(10.0, 100.0, "XX/STA"), 1e-6);
        // an unknown distance gives no ML
        assertTrue(Double.isNaN(m1999.getML(10.0, Double.NaN, "XX/STA")));
        // 1999 reports ML converted to Ms; 2016 reports it as measured
        assertEquals(1.13 * 3.0 - 1.08, m1999.getPreferredMag(3.0, Double.NaN, Double.NaN, Double.NaN, Double.NaN,
                Double.NaN, 10).value, 1e-9);
        MagnitudeInf.Mag m = m2016.getPreferredMag(3.0, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, 10);
        assertEquals("ML", m.type);
        assertEquals(3.0, m.value, 1e-9);
    }
}
