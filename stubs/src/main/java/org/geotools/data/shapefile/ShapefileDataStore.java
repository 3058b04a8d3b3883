// Stands in for org.geotools.data.shapefile.ShapefileDataStore of GeoTools (not served): reads an ESRI
// shapefile (.shp polygons and points, the .dbf attributes beside it) into features with JTS geometry.
package org.geotools.data.shapefile;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFReader;
import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.geotools.data.FeatureSource;
import org.geotools.feature.FeatureCollection;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/**
 * Attribute 0 of each feature is the geometry ("the_geom"), then the DBF fields in order. Text is
 * read as ISO-8859-1, so each byte becomes one char. Numbers with decimals are Double, others Integer
 * or Long. Polygon records become MultiPolygons, point records Points; feature ids are
 * "name.recordNumber" with the file's base name.
 */
public class ShapefileDataStore {
	private final File shp;

	public ShapefileDataStore(URL url) throws MalformedURLException {
		try {
			shp = new File(url.toURI());
		} catch (URISyntaxException e) {
			throw new MalformedURLException(e.getMessage());
		}
	}

	public FeatureSource<SimpleFeatureType, SimpleFeature> getFeatureSource() throws IOException {
		return new FeatureSource<SimpleFeatureType, SimpleFeature>() {
			public FeatureCollection<SimpleFeatureType, SimpleFeature> getFeatures() throws IOException {
				// The whole file is read into memory on every call, whereas GeoTools' collection
				// reads features lazily while it is iterated.
				return new FeatureCollection<SimpleFeatureType, SimpleFeature>(read());
			}
		};
	}

	private List<SimpleFeature> read() throws IOException {
		String base = shp.getPath().substring(0, shp.getPath().length() - 4);
		String name = shp.getName().substring(0, shp.getName().length() - 4);
		ByteBuffer bb = ByteBuffer.wrap(Files.readAllBytes(shp.toPath()));
		if (bb.getInt(0) != 9994)
			throw new IOException(shp + " is not a shapefile");
		List<SimpleFeature> features = new ArrayList<SimpleFeature>();
		// No .prj is read, so features carry no coordinate reference system, unlike GeoTools.
		InputStream in = new FileInputStream(base + ".dbf");
		try {
			DBFReader dbf = new DBFReader(in, Charset.forName("ISO-8859-1"));
			int end = bb.getInt(24) * 2;
			for (int pos = 100; pos < end;) {
				bb.order(ByteOrder.BIG_ENDIAN);
				int recNo = bb.getInt(pos);
				int len = bb.getInt(pos + 4) * 2;
				bb.order(ByteOrder.LITTLE_ENDIAN);
				Geometry g = geometry(bb, pos + 8);
				pos += 8 + len;
				Object[] rec = dbf.nextRecord();
				Object[] values = new Object[rec.length + 1];
				values[0] = g;
				for (int i = 0; i < rec.length; i++)
					values[i + 1] = value(rec[i], dbf.getField(i).getType(), dbf.getField(i).getDecimalCount());
				features.add(new SimpleFeature(name + "." + recNo, values, 0));
			}
		} finally {
			in.close();
		}
		return features;
	}

	private static Object value(Object v, DBFDataType type, int decimals) {
		if (!(v instanceof BigDecimal))
			return v;
		BigDecimal n = (BigDecimal) v;
		if (decimals > 0 || type == DBFDataType.FLOATING_POINT)
			return n.doubleValue();
		return n.compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) > 0
				|| n.compareTo(BigDecimal.valueOf(Integer.MIN_VALUE)) < 0 ? (Object) n.longValue() : (Object) n.intValue();
	}

	private static final GeometryFactory FACTORY = new GeometryFactory();

	/** Point (1, 11, 21) and polygon (5, 15, 25) records; a null shape gives null. */
	private static Geometry geometry(ByteBuffer bb, int p) throws IOException {
		int type = bb.getInt(p);
		if (type == 0)
			return null;
		if (type % 10 == 1)
			return FACTORY.createPoint(new Coordinate(bb.getDouble(p + 4), bb.getDouble(p + 12)));
		// Polyline and multipoint shapes end here with an IOException; GeoTools reads those too.
		if (type % 10 != 5)
			throw new IOException("shape type " + type + " is not read");
		int numParts = bb.getInt(p + 36);
		int numPoints = bb.getInt(p + 40);
		int pts = p + 44 + 4 * numParts;
		// clockwise rings are shells, counter-clockwise ones holes of the shell that holds them
		List<LinearRing> shells = new ArrayList<LinearRing>();
		List<LinearRing> holes = new ArrayList<LinearRing>();
		for (int k = 0; k < numParts; k++) {
			int from = bb.getInt(p + 44 + 4 * k);
			int to = k + 1 < numParts ? bb.getInt(p + 48 + 4 * k) : numPoints;
			Coordinate[] cs = new Coordinate[to - from];
			for (int i = from; i < to; i++)
				cs[i - from] = new Coordinate(bb.getDouble(pts + 16 * i), bb.getDouble(pts + 16 * i + 8));
			LinearRing ring = FACTORY.createLinearRing(cs);
			(CGAlgorithms.isCCW(cs) ? holes : shells).add(ring);
		}
		List<List<LinearRing>> shellHoles = new ArrayList<List<LinearRing>>();
		for (int i = 0; i < shells.size(); i++)
			shellHoles.add(new ArrayList<LinearRing>());
		for (LinearRing hole : holes) {
			int s = 0;
			while (s < shells.size() && !FACTORY.createPolygon(shells.get(s), null).contains(hole.getStartPoint()))
				s++;
			if (s < shells.size()) {
				shellHoles.get(s).add(hole);
			} else {
				shells.add(hole);
				shellHoles.add(new ArrayList<LinearRing>());
			}
		}
		Polygon[] polygons = new Polygon[shells.size()];
		for (int i = 0; i < polygons.length; i++)
			polygons[i] = FACTORY.createPolygon(shells.get(i), shellHoles.get(i).toArray(new LinearRing[0]));
		return FACTORY.createMultiPolygon(polygons);
	}
}
