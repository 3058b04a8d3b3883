/*
 * Maps a latitude/longitude to a place name using county polygons read from a shapefile, falling
 * back to RegionsFE names. The static initialiser loads the shapefile only when the default locale
 * language is "zh"; otherwise simBoxList stays empty and every lookup falls back. A lookup first
 * keeps the boxes whose envelope holds the point, then loadSelectedGeometry fills ht with those
 * polygons before the exact containment test. Polygons come from allTbl when the GeoRegion.loadAll
 * property was "true" at class load. Otherwise they come from per-feature serialized files under
 * COUNTY_DIRECTORY, which createAllCountyObject writes on first need.
 */
package cn.org.ralrivel.seis.regions.geotools;

import cn.org.ralrivel.convert.SphereUtil;
import cn.org.ralrivel.seis.regions.RegionsFE;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.geotools.data.FeatureSource;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.opengis.feature.simple.SimpleFeature;

public class GeoRegion {

	static Logger logger = Logger.getLogger(GeoRegion.class);
	/**
	 * One entry per shapefile feature, in file order. That order decides which polygon wins when
	 * several contain a point.
	 */
	private static List<SimBox> simBoxList = new ArrayList<SimBox>();

	/**
	 * Filled only when loadAll2HashTable is set, keyed by the same feature id as the SimBox.
	 */
	private static Hashtable<String, Geometry> allTbl = new Hashtable<String, Geometry>();

	/**
	 * In file mode it is cleared on every lookup and holds only the current candidates. In loadAll
	 * mode it is never cleared and keeps growing.
	 */
	private static Hashtable<String, Geometry> ht = new Hashtable<String, Geometry>();

	private static boolean isZh = Locale.getDefault().getLanguage().equals("zh");
	private static boolean loadAll2HashTable = false;
	
	static{
		String loadAll = System.getProperty("GeoRegion.loadAll");
		if(loadAll!=null && loadAll.equalsIgnoreCase("true")){
			loadAll2HashTable = true;
			logger.debug("In GeoRegion, loadAll2HashTable = true");
		}
		logger.debug("isZh ? " +isZh);
		if (isZh) {
			logger.debug("isZh ? " +isZh + " so loadShpFile");
			loadShpFile();
		}
	}

	/**
	 * Holds one county feature's id, decoded names and envelopes. The polygon itself is kept
	 * apart, in ht or allTbl, under the same id.
	 */
	public static class SimBox {
		private String id;

		private String className1;

		private String className2 = "";

		private String className3 = "";

		private String subaoName = "";

		private String bianmuName = "";

		private Envelope bbx;

		/**
		 * The base envelope expanded by 10/111.19 degrees on every side, that is 10 km at 111.19
		 * km per degree.
		 */
		private Envelope enlargedBbx;

		public String getID() {
			return id;
		}

		public void setID(String id) {
			this.id = id;
		}

		public String getClassName1() {
			return className1;
		}

		public void setClassName1(String className1) {
			this.className1 = className1;
		}

		public String getClassName2() {
			return className2;
		}

		public void setClassName2(String className2) {
			this.className2 = className2;
		}

		public String getClassName3() {
			return className3;
		}

		public void setClassName3(String className3) {
			this.className3 = className3;
		}

		public Envelope getBbx() {
			return bbx;
		}

		public void setBbx(Envelope bbx) {
			this.bbx = bbx;
		}

		public Envelope getEnlargedBbx() {
			return enlargedBbx;
		}

		public void setEnlargedBbx(Envelope enlargedBbx) {
			this.enlargedBbx = enlargedBbx;
		}

		public String getSubaoName() {
			return subaoName;
		}

		public void setSubaoName(String subaoName) {
			this.subaoName = subaoName;
		}

		public String getBianmuName() {
			return bianmuName;
		}

		public void setBianmuName(String bianmuName) {
			this.bianmuName = bianmuName;
		}

		@Override
		public String toString() {
			return "  simbox: " + className1 + " " + className2 + " " + className3;
		}

	}

	/**
	 * Any exception caught below ends the loop, leaving simBoxList with only the boxes read so
	 * far, because the list was replaced just before the loop.
	 */
	private static void loadShpFile() {

		ShapefileDataStore shpDataStore;
		long now_ms = System.currentTimeMillis();
		String valiFullName = null;
		try {
			logger.info(DataResource.COUNTY_SHP);
			shpDataStore = new ShapefileDataStore(DataResource.toURL(DataResource.COUNTY_SHP));

			FeatureSource<?, ?> fs = shpDataStore.getFeatureSource();
			FeatureCollection<?, ?> features = fs.getFeatures();
			logger.debug("Filter county feature size=" + features.size());
			FeatureIterator<?> iterator = features.features();
			simBoxList = new ArrayList<SimBox>();
			while (iterator.hasNext()) {
				SimpleFeature feature = (SimpleFeature) iterator.next();
				// attribute text is GBK bytes read as ISO8859-1, so re-decode it
				String nameTmp = (String) feature.getAttribute(11);
				String subaoName = new String(nameTmp.getBytes("ISO8859-1"),
						"GBK");

				nameTmp = (String) feature.getAttribute(10);
				String bianmuName = new String(nameTmp.getBytes("ISO8859-1"),
						"GBK");

				nameTmp = (String) feature.getAttribute(2);
				String className3 = new String(nameTmp.getBytes("ISO8859-1"),
						"GBK");
			
				nameTmp = (String) feature.getAttribute(6);
				String className1 = new String(nameTmp.getBytes("ISO8859-1"),
						"GBK");
			
				nameTmp = (String) feature.getAttribute(5);
				String className2 = new String(nameTmp.getBytes("ISO8859-1"),
						"GBK");

				SimBox sb = new SimBox();
				String objId = feature.getID();
				sb.setID(objId);
				sb.setClassName1(className1);
				sb.setClassName2(className2);
				sb.setClassName3(className3);

				sb.setSubaoName(subaoName);
				sb.setBianmuName(bianmuName);

				// The cast works because GeoTools returns a ReferencedEnvelope, which extends the
				// JTS Envelope.
				sb.setBbx((Envelope) feature.getBounds());

				Envelope e = new Envelope(sb.getBbx());
				// Example: a box spanning longitude 113.0–114.0 becomes about 112.91–114.09, since
				// 10/111.19 ≈ 0.0899.
				e.expandBy(10.0 / 111.19);
				sb.setEnlargedBbx(e);

				if (loadAll2HashTable) {
					allTbl.put(objId, (Geometry) feature.getDefaultGeometry());
				}

				simBoxList.add(sb);
			}

		} catch (java.lang.NullPointerException ex) {
			logger.debug("exception   valiFullName="
					+ valiFullName);
			ex.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (java.lang.IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		logger.info("Load shpfile time: "
				+ (System.currentTimeMillis() - now_ms) + "ms");
	}

	/**
	 * Two-stage search: a cheap envelope filter, then an exact within test on the candidates. The
	 * first match's subaoName is returned. No match, or an empty name, falls back to the Chinese
	 * name when isZh is set and to RegionsFE.getRegionName otherwise.
	 */
	public static String getPointName(double lat, double lon) {
		String geoName = null;
		List<SimBox> sbList = new ArrayList<SimBox>();

		for (int i = 0; i < simBoxList.size(); i++) {
			SimBox sb = simBoxList.get(i);

			// Envelope.contains takes x then y, so longitude goes first.
			if (sb.getBbx().contains(lon, lat)) {
				sbList.add(sb);
			}
		}
		if (sbList.size() != 0) {
			loadSelectedGeometry(sbList);

			Coordinate ptc = new Coordinate(lon, lat);
			GeometryFactory geomFac = new GeometryFactory();
			Point ptG = geomFac.createPoint(ptc);
			Geometry g_point = ptG;

			for (int j = 0; j < sbList.size(); j++) {
				SimBox sb = sbList.get(j);

				Geometry g_polygon = ht.get(sb.getID());
				// A candidate whose polygon failed to load is skipped. JTS within is false for
				// points on the boundary, so such points also fall through to the fallback.
				if (g_polygon != null && g_point.within(g_polygon)) {
					geoName = sb.getSubaoName();
					break;
				}
			}
			if (geoName == null || geoName.equals("")) {

				return isZh ? 
						RegionsFE.getFeGeoRegionChineseName(lat, lon)
					: RegionsFE.getRegionName(lat, lon);
			}

			return geoName;
		} else
		{
			return isZh ? 
					RegionsFE.getFeGeoRegionChineseName(lat, lon)
				: RegionsFE.getRegionName(lat, lon);
		}
	}

	/**
	 * Same search as getPointName, returning the subaoName of the first polygon that contains the
	 * point.
	 */
	public static String getSuBaoName(double lat, double lon) {
		String geoName = null;
		List<SimBox> sbList = new ArrayList<SimBox>();

		for (int i = 0; i < simBoxList.size(); i++) {
			SimBox sb = simBoxList.get(i);
			if (sb.getBbx().contains(lon, lat)) {
				sbList.add(sb);
			}
		}

		if (sbList.size() != 0) {
			loadSelectedGeometry(sbList);

			Coordinate ptc = new Coordinate(lon, lat);
			GeometryFactory geomFac = new GeometryFactory();
			Point ptG = geomFac.createPoint(ptc);
			Geometry g_point = ptG;

			for (int j = 0; j < sbList.size(); j++) {
				SimBox sb = sbList.get(j);


				Geometry g_polygon = ht.get(sb.getID());
				if (g_polygon != null && g_point.within(g_polygon)) {
					geoName = sb.getSubaoName();
					break;
				}
			}
			if (geoName == null || geoName.equals("")) {

				return isZh ? 
						RegionsFE.getFeGeoRegionChineseName(lat, lon)
					: RegionsFE.getRegionName(lat, lon);
			}

			return geoName;
		} else {
			return isZh ? 
					RegionsFE.getFeGeoRegionChineseName(lat, lon)
				: RegionsFE.getRegionName(lat, lon);
		}
	}

	/**
	 * Like getSuBaoName but returns bianmuName. Only null falls back here, so an empty bianmuName
	 * is returned as it is.
	 */
	public static String getBianMuName(double lat, double lon) {
		String geoName = null;
		List<SimBox> sbList = new ArrayList<SimBox>();

		for (int i = 0; i < simBoxList.size(); i++) {
			SimBox sb = simBoxList.get(i);
			if (sb.getBbx().contains(lon, lat)) {
				sbList.add(sb);
			}
		}

		if (sbList.size() != 0) {
			loadSelectedGeometry(sbList);

			Coordinate ptc = new Coordinate(lon, lat);
			GeometryFactory geomFac = new GeometryFactory();
			Point ptG = geomFac.createPoint(ptc);
			Geometry g_point = ptG;

			for (int j = 0; j < sbList.size(); j++) {
				SimBox sb = sbList.get(j);

				Geometry g_polygon = ht.get(sb.getID());

				if (g_point.within(g_polygon)) {
					geoName = sb.getBianmuName();
					break;
				}


			}
			if (geoName == null) {
				return isZh ? 
						RegionsFE.getFeGeoRegionChineseName(lat, lon)
					: RegionsFE.getRegionName(lat, lon);
			}

			return geoName;
		} else {
			return isZh ? 
					RegionsFE.getFeGeoRegionChineseName(lat, lon)
				: RegionsFE.getRegionName(lat, lon);
		}
	}

	/**
	 * A box is a candidate if the point lies inside it or if any of its four corners is closer
	 * than distance/111.19. For example, 50 gives 0.4497, which is compared with the
	 * SphereUtil.distOnSphere results. Returns null when there are no candidates; otherwise a
	 * table that may be empty.
	 */
	public static Hashtable<String, MultiPolygon> getGeometriesNearBy(double lat, double lon,
			int distance) {
		List<SimBox> sbList = new ArrayList<SimBox>();
		double degree = distance / 111.19;

		for (int i = 0; i < simBoxList.size(); i++) {
			SimBox sb = simBoxList.get(i);
			Envelope ev = sb.getBbx();

			if (lat >= ev.getMinY() && lat <= ev.getMaxY()
					&& lon >= ev.getMinX() && lon <= ev.getMaxX() 
					|| SphereUtil.distOnSphere(lat, lon, ev.getMinY(), ev.getMinX()) < degree 
					|| SphereUtil.distOnSphere(lat, lon, ev.getMinY(), ev.getMaxX()) < degree 
					|| SphereUtil.distOnSphere(lat, lon, ev.getMaxY(), ev.getMinX()) < degree
					|| SphereUtil.distOnSphere(lat, lon, ev.getMaxY(), ev.getMaxX()) < degree) {
				sbList.add(sb);
			}
		}

		if (sbList.size() != 0) {
			loadSelectedGeometry(sbList);
			Hashtable<String, MultiPolygon> geometries = new Hashtable<String, MultiPolygon>(sbList.size());
			String name = "";
			for (int j = 0; j < sbList.size(); j++) {
				SimBox sb = sbList.get(j);
				// Uses the most specific non-empty name, className3 before className2 before
				// className1.
				if (!sb.className3.isEmpty()) {
					name = sb.className3;
				} else if (!sb.className2.isEmpty()) {
					name = sb.className2;
				} else if (!sb.className1.isEmpty()) {
					name = sb.className1;
				}
				// Names ending in the literal suffix shown are left out. Because the table is
				// keyed by name, a later box with the same name replaces an earlier one.
				if (!name.endsWith("海域")) {
					Geometry g_polygon = ht.get(sb.getID());
					geometries.put(name, (MultiPolygon) g_polygon);
				}
			}
			return geometries;
		} else {
			return null;
		}
	}

	/**
	 * Puts the polygon of each candidate into ht, keyed by feature id, before the containment
	 * tests read it.
	 */
	private static void loadSelectedGeometry(List<SimBox> sbList) {

		if (loadAll2HashTable) {
			for (SimBox sb : sbList) {
				Geometry p = allTbl.get(sb.getID());
				if (p != null) {
					ht.put(sb.getID(), p);
				}
			}
			return;
		}

		// Clearing keeps geometries from an earlier lookup out of this one.
		ht.clear();

		String fileName = DataResource.COUNTY_DIRECTORY;
		File f = new File(fileName);
		if (!f.exists()) {
			f.mkdir();
		}

		// geometries are cached one file per feature id; build the cache when missing
		fileName = DataResource.COUNTY_DIRECTORY + sbList.get(0).getID();
		f = new File(fileName);
		// Only the first candidate's file is checked. When it is missing, the whole cache is
		// rewritten from the shapefile.
		if (!f.exists()) {
			createAllCountyObject();
		}

		for (int i = 0; i < sbList.size(); i++) {
			ht.put(sbList.get(i).getID(), getGeometry(sbList.get(i).getID()));
		}
	}

	/**
	 * Reads the county shapefile again and writes each feature's default geometry with Java
	 * serialization to COUNTY_DIRECTORY plus the feature id. A failure on one feature is logged
	 * and the loop goes on to the next.
	 */
	private static void createAllCountyObject() {
		try {
			ShapefileDataStore shpDataStore = new ShapefileDataStore(
					DataResource.toURL(DataResource.COUNTY_SHP));

			FeatureSource<?, ?> fs = shpDataStore.getFeatureSource();
			FeatureCollection<?, ?> features = fs.getFeatures();
			logger.info("write county object to file, size:"
					+ features.size());
			FeatureIterator<?> iterator = features.features();

			String fileName = "";
			ObjectOutputStream out = null;

			while (iterator.hasNext()) {

				SimpleFeature feature = (SimpleFeature) iterator.next();
				String objId = feature.getID();
				fileName = DataResource.COUNTY_DIRECTORY + objId;
				out = null;

				try {
					out = new ObjectOutputStream(new FileOutputStream(
							new File(fileName)));
					out.writeObject(feature.getDefaultGeometry());
				} catch (Exception e) {
					logger.warn("write object 2 file error："
							+ e.toString());
				} finally {
					try {
						out.close();
					} catch (Exception e) {
					}
				}
			}

		} catch (Exception e) {
			logger.warn(e.getMessage(),e);
		}
	}

	/**
	 * Returns null on any read or deserialisation failure, logging it only at debug level.
	 */
	private static Geometry getGeometry(String id) {
		Geometry p = null;
		String fileName = DataResource.COUNTY_DIRECTORY + id;

		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(new File(fileName)));

			p = (Geometry) in.readObject();
		} catch (Exception e) {
			logger.debug(e.getMessage());
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				logger.debug(e.getMessage());
			}
		}
		return p;
	}

	/**
	 * Takes the minimum great-circle distance from the point to the polygon's vertices only, in
	 * the units SphereUtil returns. A point near the middle of a long edge therefore gets the
	 * distance to the nearest vertex. An empty polygon yields Float.MAX_VALUE.
	 */
	public static float distance(Point p, MultiPolygon polygon) {
		Coordinate[] cArray = polygon.getCoordinates();
		Coordinate c;
		int size = cArray.length;
		float minDist = Float.MAX_VALUE;
		float tmp;

		for (int i = 0; i < size; i++) {
			c = cArray[i];
			tmp = (float) SphereUtil.distOnSphere(p.getY(), p.getX(), c.y, c.x);
			if (tmp < minDist) {
				minDist = tmp;
			}
		}
		return minDist;
	}

	/**
	 * Configures log4j from log4j.properties and prints both names for latitude 23.0, longitude
	 * 114.0.
	 */
	public static void main(String[] args) throws IOException {

		PropertyConfigurator.configureAndWatch("log4j.properties");
		System.setProperty("GeoRegion.loadAll","true");
		
		System.out.println(getSuBaoName(23.0, 114.0));
		System.out.println(getBianMuName(23.0, 114.0));
	}
}
