/*
 * Checks GeoUtils.needReport(lat, lon, Ms) against the two nested range boxes that
 * MapFiles.writeRanges writes. A point in the inner box reports from Ms 3.0, a point only in the
 * outer box needs Ms 4.5, and a point outside both never reports.
 */
package cn.org.ralrivel.seis.regions.geotools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GeoUtilsTest {

	@Test
	public void quickReportByTheFirstRangeHoldingTheEpicentre() throws Exception {
		// The ranges must be on disk before needReport reads them, so this write comes first.
		MapFiles.writeRanges();
		// Latitude 23.2 and longitude 112.3 fall inside the inner box (lon 111.5–113.5, lat
		// 22.5–24.0), so Ms 3.5 passes the inner range's 3.0 threshold.
		assertTrue(GeoUtils.needReport(23.2, 112.3, 3.5));
		assertFalse(GeoUtils.needReport(23.2, 112.3, 2.5));
		// only in the outer range, which asks for Ms 4.5
		assertFalse(GeoUtils.needReport(25.0, 115.0, 3.5));
		// Longitude 120 is east of the outer box's edge at 116, so even Ms 6.0 gives no report.
		assertFalse(GeoUtils.needReport(30.0, 120.0, 6.0));
	}
}
