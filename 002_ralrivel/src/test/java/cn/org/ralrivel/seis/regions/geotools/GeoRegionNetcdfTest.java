/*
 * Deletes the county NetCDF file and shows that searchRegion then falls back to the FE region
 * name. After Geometry2NetCDF rebuilds the file from the shapefile, it checks the county names and
 * the nearby-geometry lookup.
 */
package cn.org.ralrivel.seis.regions.geotools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.org.ralrivel.seis.SourceParam;
import cn.org.ralrivel.seis.regions.RegionsFE;

import java.io.File;
import java.util.Date;

import org.junit.Test;

public class GeoRegionNetcdfTest {

	@Test
	public void countyNamesFromTheNetcdfBuiltOfTheShapefile() throws Exception {
		MapFiles.writeCounties();
		new File(DataResource.COUNTY_NetCDF).delete();
		// no NetCDF file yet: the source is named by its FE region
		SourceParam sp = new SourceParam(115.94, 40.03, new Date(), 3.0, null);
		sp.searchRegion();
		assertEquals(RegionsFE.getRegionName(40.03, 115.94), sp.getFeRegion());

		// Constructing Geometry2NetCDF is enough to write both the NetCDF file and the county
		// directory checked next.
		new Geometry2NetCDF();
		assertTrue(new File(DataResource.COUNTY_NetCDF).exists());
		assertTrue(new File(DataResource.COUNTY_DIRECTORY + "3").exists());
		sp.searchRegion();
		assertEquals("北京市延庆区", sp.getFeRegion());
		assertEquals("内蒙古察哈尔右翼后旗", GeoRegionNetcdf.getBianmuName(41.5, 113.2));
		// 35, 100 lies outside every county, so the FE name comes back.
		assertEquals(RegionsFE.getRegionName(35.0, 100.0), GeoRegionNetcdf.getSubaoName(35.0, 100.0));
		assertEquals(2, GeoRegionNetcdf.getGeometriesNearBy(41.0, 114.6, 150).size());
	}
}
