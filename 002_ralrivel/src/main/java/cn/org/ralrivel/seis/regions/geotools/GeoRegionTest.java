/*
 * Exercises region lookup by running a county's boundary vertices through GeoRegion.getSuBaoName
 * and by cross-checking stored place names against GeoRegionNetcdf. getCountyId scans the county
 * shapefile for a feature whose GBK-decoded subaoName contains the given text and returns its
 * feature ID. getGeometry then reads that county's serialized JTS Geometry from a file named by
 * the same ID, so the two are called in that order. compareFromDB works on its own, reading
 * catalogue rows over JDBC and logging each row whose stored name differs from the grid lookup.
 */
package cn.org.ralrivel.seis.regions.geotools;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.geotools.data.FeatureSource;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.opengis.feature.simple.SimpleFeature;

public class GeoRegionTest {
	@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
	static Logger logger = Logger.getLogger(GeoRegionTest.class);
	/**
	 * Returns the ID of the last feature whose subaoName contains countyName, since the loop never
	 * stops early. It returns null when nothing matches or when a caught exception ends the scan.
	 * The shapefile is reopened on every call, and the elapsed time is logged either way.
	 */
	public static String getCountyId(String countyName) {
        logger.info(">>> find countyName=" + countyName);
        long now_ms = System.currentTimeMillis();
        String id = null;
        String valiFullName = null;
        try {
			logger.info(DataResource.COUNTY_SHP);
	        ShapefileDataStore shpDataStore = new ShapefileDataStore(DataResource.toURL(DataResource.COUNTY_SHP));
	        FeatureSource<?, ?> fs = shpDataStore.getFeatureSource();
	        FeatureCollection<?, ?> features = fs.getFeatures();
	        logger.debug("Filter county feature size=" + features.size());
	        for (FeatureIterator<?> iterator = features.features(); iterator.hasNext();) {
	             SimpleFeature feature = (SimpleFeature)iterator.next();
	             String nameTmp = (String)feature.getAttribute(11);
	             // Text attributes arrive decoded as ISO8859-1, so encoding them back with that
	             // charset restores the raw bytes, which are then decoded as GBK. Indexes 11, 10,
	             // 2, 6 and 5 are positional, so a reordered schema changes which column lands in
	             // each field.
	             String subaoName = new String(nameTmp.getBytes("ISO8859-1"), "GBK");
	             nameTmp = (String)feature.getAttribute(10);
	             String bianmuName = new String(nameTmp.getBytes("ISO8859-1"), "GBK");
	             nameTmp = (String)feature.getAttribute(2);
	             String className3 = new String(nameTmp.getBytes("ISO8859-1"), "GBK");
	             nameTmp = (String)feature.getAttribute(6);
	             String className1 = new String(nameTmp.getBytes("ISO8859-1"), "GBK");
	             nameTmp = (String)feature.getAttribute(5);
	             String className2 = new String(nameTmp.getBytes("ISO8859-1"), "GBK");
	                GeoRegion.SimBox sb = new GeoRegion.SimBox();
	                String objId = feature.getID();
	                sb.setID(objId);
	                sb.setClassName1(className1);
	                sb.setClassName2(className2);
	                sb.setClassName3(className3);
	                sb.setSubaoName(subaoName);
	                sb.setBianmuName(bianmuName);
	                sb.setBbx((Envelope)feature.getBounds());
	                // Copies the feature bounds before expanding, so bbx keeps the exact bounds
	                // and only the enlarged box grows by the fixed margin on every side.
	                Envelope e = new Envelope(sb.getBbx());
	                e.expandBy(0.08993614533681087D);
	                sb.setEnlargedBbx(e);
	                // This is a substring test, so the query also matches any longer subaoName
	                // that contains it.
	                if(sb.getSubaoName().indexOf(countyName) >= 0){
	                    logger.info(sb.getID()+" "+sb.getSubaoName());
	                    id = sb.getID();
	               }
	        }
        }catch(NullPointerException ex){
        	logger.debug("exception   valiFullName="+valiFullName);
        	ex.printStackTrace();
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        logger.info("Load shpfile time: " + (System.currentTimeMillis() - now_ms) + "ms");
		return id;
	}
    /**
     * Deserializes the Geometry stored in the file COUNTY_DIRECTORY + id. Any failure, including a
     * missing file, is logged at debug level and yields null. The close in finally is guarded the
     * same way.
     */
    private static Geometry getGeometry(String id) {
		Geometry geometry = null;
		String fileName = DataResource.COUNTY_DIRECTORY+id;
		ObjectInputStream input = null;
		try {
			input = new ObjectInputStream(new FileInputStream(new File(
					fileName)));
			geometry = (Geometry) input.readObject();
		} catch (Exception e) {
			logger.debug(e.getMessage());
		} finally {
			try {

				input.close();
			} catch (Exception e) {
				logger.debug(e.getMessage());

			}
		}
		return geometry;
	}
	/**
	 * Compares each selected catalogue row's Location_cname with GeoRegionNetcdf.getBianmuName at
	 * its epicentre. Only rows that differ are logged. Failures are logged as warnings, and the
	 * statement and connection are closed in finally with close errors ignored.
	 */
	public static void compareFromDB(String host, String password) {
		String connString = String.format(
				"jdbc:mysql://%s/jopens?useUnicode=true&characterEncoding=UTF-8&user=root&password=%s",
				host, password);
		
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			// Instantiates the MySQL driver class so DriverManager can resolve the jdbc:mysql URL
			// built above.
			Class.forName("com.mysql.jdbc.Driver").newInstance();
			conn = DriverManager.getConnection(connString);
			// 设置自动提交
			conn.setAutoCommit(true);
			stmt = conn.prepareStatement("SELECT id,Epi_lat,Epi_lon,Location_cname from Catalog " +
					"where Auto_flag='C' and Loc_stn>2 and O_time>'2015-09-01'");
			ResultSet res = stmt.executeQuery(); 
			while (res.next()) {
				double lat = res.getBigDecimal("Epi_lat").doubleValue();
				double lon = res.getBigDecimal("Epi_lon").doubleValue();
				String bianmuNameFromDB = res.getString("Location_cname");
				String biannuNameFromNetcdf = GeoRegionNetcdf.getBianmuName(lat, lon);
				if (!bianmuNameFromDB.equals(biannuNameFromNetcdf)) {
					String id = res.getString("id");
					// Prints the id right-aligned in 20 columns, lat and lon with three decimals
					// in 8 columns, and each name in 15 columns.
					logger.info(String.format("%1$20s%2$8.3f%3$8.3f%4$15s%5$15s\n",id,lat,lon,bianmuNameFromDB,biannuNameFromNetcdf));
				}
			}
		} catch (SQLException ex) {
			logger.warn(ex.getMessage(), ex);
		} catch (InstantiationException ex) {
			logger.warn(ex.getMessage(), ex);
		} catch (IllegalAccessException ex) {
			logger.warn(ex.getMessage(), ex);
		} catch (ClassNotFoundException ex) {
			logger.warn(ex.getMessage(), ex);
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
				}
			}
		}
	}


	
	/**
	 * @param args
	 * test get region name
	 */
	public static void main(String[] args) throws IOException {
		// configureAndWatch loads the file and keeps rechecking it, so logging changes take effect
		// while the test runs.
		PropertyConfigurator.configureAndWatch("log4j.properties");
		
		// The returned ID names the geometry file. Each vertex of that geometry, taken as lon = x
		// and lat = y, is then passed to GeoRegion.getSuBaoName and logged with a running count.
		String countyId = getCountyId("内蒙古乌兰察布市察哈尔右翼后旗");
		Geometry g = getGeometry(countyId);
		Coordinate[] cs = g.getCoordinates();
		int size = cs.length;
        long testCount = 0;
		for(int i = 0; i<size; i++){
			double lat = cs[i].y;
			double lon = cs[i].x;
            testCount++;
			logger.info("######## test_"+testCount+" name("+lat+","+lon+")");
            logger.info(">>> finalResult: " + GeoRegion.getSuBaoName(lat, lon));
		}
	}
}
