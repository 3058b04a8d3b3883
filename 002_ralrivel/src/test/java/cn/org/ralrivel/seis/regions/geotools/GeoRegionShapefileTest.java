/*
 * Looks up county names from the shapefile that MapFiles.writeCounties writes. A point inside a
 * county gets its full and short Chinese names, and a point outside falls back to the Chinese FE
 * name. The default locale is set for the lookups and restored in finally.
 */
package cn.org.ralrivel.seis.regions.geotools;

import static org.junit.Assert.assertEquals;

import cn.org.ralrivel.seis.regions.RegionsFE;

import java.util.Locale;

import org.junit.Test;

public class GeoRegionShapefileTest {

	@Test
	public void namesOfPointsInAndOutOfTheCounties() throws Exception {
		MapFiles.writeCounties();
		Locale old = Locale.getDefault();
		// GeoRegion loads the county shapefile only under a Chinese default locale
		Locale.setDefault(Locale.CHINA);
		try {
			assertEquals("广东省惠州市惠阳区", GeoRegion.getSuBaoName(23.0, 114.0));
			assertEquals("广东惠州", GeoRegion.getBianMuName(23.0, 114.0));
			assertEquals(RegionsFE.getFeGeoRegionChineseName(35.0, 100.0), GeoRegion.getPointName(35.0, 100.0));
		} finally {
			Locale.setDefault(old);
		}
	}

	@Test
	public void countyIdBySubaoName() throws Exception {
		MapFiles.writeCounties();
		assertEquals("county_2016.3", GeoRegionTest.getCountyId("察哈尔右翼后旗"));
	}
}
