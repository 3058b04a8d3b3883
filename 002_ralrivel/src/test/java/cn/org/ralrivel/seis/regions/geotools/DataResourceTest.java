/*
 * After MapFiles.writeCounties runs, checks that the DataResource paths lie under
 * JOPENS_HOME/lib/map, with the NetCDF path as a plain absolute path and the shapefile as a file
 * URL.
 */
package cn.org.ralrivel.seis.regions.geotools;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class DataResourceTest {

	@Test
	public void mapFilesLieUnderJopensHome() throws Exception {
		MapFiles.writeCounties();
		String map = new File(System.getProperty("JOPENS_HOME") + "/lib/map").getAbsolutePath();
		assertEquals(map + "/county/county_2016.nc", DataResource.COUNTY_NetCDF);
		assertEquals(new File(map, "chn/county_2016.shp").toURI().toURL(), DataResource.toURL(DataResource.COUNTY_SHP));
	}
}
