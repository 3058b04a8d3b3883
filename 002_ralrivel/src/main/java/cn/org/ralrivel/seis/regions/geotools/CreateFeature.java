/*
 * Builds JTS geometries and a GeoTools point feature for a seismic source. genSeisFeature turns
 * the source's longitude and latitude into a WGS84 point and pairs it with magnitude, origin time
 * and region text under a four-attribute feature type named "seis". genGeometry only prints a
 * point, and createCircle approximates a circle around an epicentre as a polygon. Each method
 * creates its own GeometryFactory, so calls share no state and can be made in any order.
 */
package cn.org.ralrivel.seis.regions.geotools;

import cn.org.ralrivel.seis.SourceParam;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.io.IOException;
import java.util.Date;

import org.geotools.feature.AttributeTypeBuilder;
import org.geotools.feature.FeatureTypes;
import org.geotools.feature.SchemaException;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeImpl;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;

public class CreateFeature {

	/**
	 * The values array is matched to the descriptors by position, so ptElems must keep the order
	 * point, ms, O_time, then the region string. If the builder throws, the error is printed and
	 * null is returned, so callers must check for null.
	 */
	public SimpleFeature genSeisFeature(SourceParam sourceParam) {
		System.out.println("### step1: create seis feature for sourceParam");

		// JTS Coordinate takes x then y, so longitude goes first and latitude second.
		Coordinate ptc = new Coordinate(sourceParam.getLon(), sourceParam
				.getLat());
		GeometryFactory geomFac = new GeometryFactory();
		Point ptG = geomFac.createPoint(ptc);
		AttributeTypeBuilder atb = new AttributeTypeBuilder();

		atb.setName("the_geom");
		atb.setBinding(ptG.getClass());
		atb.setNillable(true);
		atb.setLength(1);
		atb.setDefaultValue(null);
		// WGS84 marks the geometry as geographic longitude/latitude in degrees.
		atb.setCRS(DefaultGeographicCRS.WGS84);
		GeometryDescriptor ptGA = (GeometryDescriptor) atb
				.buildDescriptor("the_geom");

		atb.setName("ms");
		atb.setBinding(Double.class);
		AttributeDescriptor cityAT = atb.buildDescriptor("ms");

		atb.setName("O_time");
		atb.setBinding(Date.class);
		AttributeDescriptor popAT = atb.buildDescriptor("O_time");

		atb.setName("省名");
		atb.setBinding(String.class);
		AttributeDescriptor proAT = atb.buildDescriptor("省名");

		// The position in this array becomes the attribute index in the feature type, from 0 for
		// the point to 3 for the string.
		AttributeDescriptor[] ptATs = new AttributeDescriptor[4];
		ptATs[0] = ptGA;
		ptATs[1] = cityAT;
		ptATs[2] = popAT;
		ptATs[3] = proAT;
		SimpleFeatureType ptFT = null;

		try {
			ptFT = (SimpleFeatureTypeImpl) FeatureTypes.newFeatureType(ptATs,
					"seis");
		} catch (SchemaException schex) {
			String msg = "SchemaException on FeatureType creation: " + schex;
			IOException ioex = new IOException(msg);
			ioex.initCause(schex);
		}

		Object[] ptElems = { ptG, sourceParam.getMs(),
				sourceParam.getOriginTime(),
				sourceParam.getFeRegion() };

		SimpleFeature ptF = null;

		try {
			// The feature id is the fixed string "seis.1", so every feature built here carries the
			// same id.
			ptF = SimpleFeatureBuilder.build(ptFT, ptElems, "seis.1");
		} catch (Exception iaex) {
			System.err
					.println("Exception on Feature creation: " + iaex);
		}

		return ptF;

	}

	/**
	 * Builds a point from (lon, lat) and prints its WKT text through Geometry.toString; nothing is
	 * returned.
	 */
	public void genGeometry(double lat, double lon) {
		Coordinate ptc = new Coordinate(lon, lat);
		GeometryFactory geomFac = new GeometryFactory();
		Point ptG = geomFac.createPoint(ptc);
		Geometry g = ptG;
		System.out.println(ptG);
	}

	/**
	 * Radius is in degrees and is added straight to longitude and latitude, so the shape is a
	 * circle in degree space. The angle step is 360/32 = 11.25°; for example i = 8 gives 90°, so
	 * dx = 0 and dy = radius.
	 */
	private static Geometry createCircle(double epic_lat, double epi_lon,
			double radius) {

		final int SIDES = 32;
		Coordinate[] coords = new Coordinate[SIDES];
		for (int i = 0; i < SIDES; i++) {
			double angle = ((double) i / (double) SIDES) * 360.0;
			double dx = Math.cos(Math.toRadians(angle)) * radius;
			double dy = Math.sin(Math.toRadians(angle)) * radius;
			coords[i] = new Coordinate(epi_lon + dx,
					epic_lat + dy);
		}
		// close the ring by replacing the last point with the first one
		coords[coords.length - 1] = coords[0];
		GeometryFactory geomFac = new GeometryFactory();
		LinearRing ring = geomFac.createLinearRing(coords);
		Polygon polygon = geomFac.createPolygon(ring, null);
		return polygon;
	}

	public static void main(String[] args) {
		new SourceParam(114.4, 23.6, new Date(), 3.1,
				"test place");
		System.out.println(CreateFeature.createCircle(23.26, 114.5,
				0.08992805755395683));
	}

}
