/*
 * Checks the FE region lookup with latitude first. A valid point gets a number from 1 to 757 and
 * the same name from both name methods. Latitude 91 gives -1, longitude 181 gives the English
 * unknown name, and NaN gives the Chinese one.
 */
package cn.org.ralrivel.seis.regions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RegionsFETest {

	@Test
	public void regionOfAPointAndOfOneOutOfRange() {
		int num = RegionsFE.getFeGeoRegionNum(30, 90);
		assertTrue(num >= 1 && num <= 757);
		assertEquals(RegionsFE.getFeGeoRegionName(30, 90), RegionsFE.getRegionName(30, 90));
		assertEquals(-1, RegionsFE.getFeGeoRegionNum(91, 90));
		assertEquals("unknown Region", RegionsFE.getRegionName(30, 181));
		assertEquals("未知区域", RegionsFE.getFeGeoRegionChineseName(Double.NaN, 90));
	}
}
