/*
 * Checks that genSeisFeature puts the source's longitude and latitude into the point geometry and
 * its magnitude into attribute 1. It then runs CreateFeature.main, captures the UTF-8 output, and
 * reads the last line as WKT whose envelope centre must be the circle's centre.
 */
package cn.org.ralrivel.seis.regions.geotools;

import static org.junit.Assert.assertEquals;

import cn.org.ralrivel.seis.SourceParam;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.io.WKTReader;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;

import org.junit.Test;
import org.opengis.feature.simple.SimpleFeature;

public class CreateFeatureTest {

	@Test
	public void seisFeatureAndCircleAroundTheEpicentre() throws Exception {
		SimpleFeature f = new CreateFeature().genSeisFeature(new SourceParam(114.4, 23.6, new Date(), 3.1, "test place"));
		Point p = (Point) f.getDefaultGeometry();
		assertEquals(114.4, p.getX(), 0);
		assertEquals(23.6, p.getY(), 0);
		assertEquals(3.1, f.getAttribute(1));

		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush and UTF-8 on both the print and the read side keep the captured Chinese text
		// whole.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			CreateFeature.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String[] lines = buf.toString("UTF-8").trim().split("\n");
		Envelope e = new WKTReader().read(lines[lines.length - 1]).getEnvelopeInternal();
		// main draws 10 km around latitude 23.26, longitude 114.5
		assertEquals(114.5, (e.getMinX() + e.getMaxX()) / 2, 0.001);
		assertEquals(23.26, (e.getMinY() + e.getMaxY()) / 2, 0.001);
	}
}
