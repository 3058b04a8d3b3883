/*
 * Writes small KML documents to temporary files and reads them back in two ways. KMLReader runs an
 * XPath query with the tns prefix, and PolygonCreator builds a PolygonCollection that is queried
 * by point, for its bounds and for its label points.
 */
package cn.org.ralrivel.seis.regions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.jdom.Element;
import org.junit.Test;

public class PolygonCreatorTest {

	/**
	 * The namespace is a parameter, so each test can use a different KML namespace. The file is
	 * deleted when the JVM exits.
	 */
	private static File kml(String ns, String body) throws Exception {
		File f = File.createTempFile("report", ".kml");
		f.deleteOnExit();
		Files.write(f.toPath(), ("<kml xmlns=\"" + ns + "\"><Document>" + body + "</Document></kml>").getBytes("UTF-8"));
		return f;
	}

	@Test
	public void kmlElementsByXPath() throws Exception {
		File f = kml("http://earth.google.com/kml/2.2", "<Placemark><name>A</name></Placemark><Placemark><name>B</name></Placemark>");
		// tns: binds to the document's namespace. The two names come back in document order.
		List<Element> names = new KMLReader().getElementList(f.getPath(), "//tns:Placemark/tns:name");
		assertEquals(2, names.size());
		assertEquals("B", names.get(1).getText());
	}

	@Test
	public void reportRangeHoldingAPoint() throws Exception {
		// Placemark names carry a region and a magnitude, so Coast_4.5 is read as Coast and 4.5.
		// The first polygon reaches its red style through the StyleMap, where KML's aabbggrr order
		// makes ff0000ff opaque red. The second polygon has 2-D coordinates and an unclosed ring,
		// and the third placemark is only a point.
		File f = kml("http://www.opengis.net/kml/2.2",
				"<Style id=\"red\"><PolyStyle><color>ff0000ff</color></PolyStyle></Style>"
				+ "<StyleMap id=\"redMap\"><Pair><key>normal</key><styleUrl>#red</styleUrl></Pair></StyleMap>"
				+ "<Placemark><name>Coast_4.5</name><styleUrl>#redMap</styleUrl><MultiGeometry><Polygon><outerBoundaryIs><LinearRing>"
				+ "<coordinates>110,20,0 115,20,0 115,25,0 110,25,0 110,20,0</coordinates></LinearRing></outerBoundaryIs></Polygon></MultiGeometry></Placemark>"
				+ "<Placemark><name>Inland_3.0</name><Polygon><outerBoundaryIs><LinearRing>"
				+ "<coordinates>100,20 110,20 110,30 100,30</coordinates></LinearRing></outerBoundaryIs></Polygon></Placemark>"
				+ "<Placemark><name>Coast_4.5</name><Point><coordinates>112.5,22.5,0</coordinates></Point></Placemark>");
		PolygonCollection pc = new PolygonCreator().createPolygonCollection(f);
		// 114, 23 lies inside Coast's box of 110–115 by 20–25.
		Polygon2D p = pc.getPolygonByPoint(114.0, 23.0);
		assertEquals("Coast", p.getName());
		assertEquals(4.5, p.getMag(), 0);
		assertEquals(Color.RED, p.getStyle().fillColor);
		assertEquals(3.0, pc.getPolygonByPoint(105.0, 25.0).getMag(), 0);
		// 120 lies east of both polygons.
		assertNull(pc.getPolygonByPoint(120.0, 25.0));
		// The west edge of Inland, at longitude 100, sets the minimum of the bounds.
		assertEquals(100.0, pc.getBounds().getMinX(), 0);
		// The point placemark becomes the first label point, with the same style as the Coast
		// polygon.
		assertEquals(p.getStyle(), pc.labelPoints.get(0).style);
	}
}
