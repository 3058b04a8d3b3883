/*
 * Answers point queries against shapefiles: whether a point with value ms needs a quick report,
 * how far it lies from the nearest city or county point, the nearest place name, and which town
 * polygon contains it. Each query calls loadShpFile to open its shapefile afresh, walks every
 * feature with the returned iterator and closes it in finally. Distances come from
 * distanceOfTwoPoints, a haversine great-circle formula on a sphere whose radius GaussSphere
 * selects. Text attributes arrive as ISO8859-1 strings and are re-decoded as GBK before they are
 * logged or returned.
 */
package cn.org.ralrivel.seis.regions.geotools;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;
import org.geotools.data.FeatureSource;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.opengis.feature.simple.SimpleFeature;

public class GeoUtils {
    /**
     * Selects the equatorial radius in meters used by distanceOfTwoPoints: WGS84 uses 6378137,
     * Xian80 uses 6378140, and any other value, that is Beijing54, uses 6378245.
     */
    public enum GaussSphere {
        Beijing54, Xian80, WGS84
    }

	static Logger logger = Logger.getLogger(GeoUtils.class);
    private static double Rad(double d)
    {
        // Degrees to radians; for example, 180 becomes π.
        return d * Math.PI / 180.0;
    }
    /// <summary>
    /// 加载shpfile
    /// </summary>
    /// <param name="filename">shapefile path</param>
    /// <returns>feature iterator, or null if loading failed</returns>
    public static FeatureIterator<?> loadShpFile(String filename)
    {
    	// Opens the shapefile and returns an open iterator over all its features, which the caller
    	// must close. On any exception the message is logged and null is returned. The load time
    	// in milliseconds is logged either way.
    	long now_ms = System.currentTimeMillis();
    	FeatureIterator<?> iterator = null;
    	try {
	        ShapefileDataStore shpDataStore = new ShapefileDataStore(DataResource.toURL(filename));
	        FeatureSource<?, ?> fs = shpDataStore.getFeatureSource();
	        FeatureCollection<?, ?> features = fs.getFeatures();
	        logger.info("***feature size="+features.size());
	        iterator = features.features();
	    } catch (Exception e) {
	        logger.info("load shpfile occur exception: " + e.getMessage());
	    }
	    logger.info("Load shpfile time: " + (System.currentTimeMillis() - now_ms));

        return iterator;
    }
    /**
	 * 判断是否需要快报
	 * @param lat
	 * @param lon
	 * @param ms
	 * @return
	 */
    public static boolean needReport(double lat, double lon, double ms)
    {
    	
    	String geoName = null;
        // JTS coordinates are x = longitude and y = latitude, so the arguments swap order here.
        Coordinate ptc=new Coordinate(lon, lat);
        GeometryFactory geomFac = new GeometryFactory();

        Point ptG=geomFac.createPoint(ptc);
        Geometry g_point=ptG;
        FeatureIterator<?> iterator = loadShpFile(DataResource.QUICK_REPORT_RANGE_SHP);
        Geometry g_polygon = null;
        
        boolean bReport = false;
        try {
        	// only the first range containing the point decides
        	while (iterator.hasNext())
            {
        		SimpleFeature feature = (SimpleFeature)iterator.next();
                g_polygon = (Geometry)feature.getDefaultGeometry();
                double msAttr = (Double)feature.getAttribute(5);
                // within is strict, so a point lying exactly on a range boundary does not count as
                // inside it.
                if (g_point.within(g_polygon)){
                	System.out.println("yes it is within "+feature.getAttribute(1)+"kilometers");
                	if (ms >= msAttr){
                		System.out.println("and ms>= "+msAttr+" so should report !!!");
                		bReport = true;
                		break;
                	}else{
                		System.out.println("but ms="+ms+" <"+msAttr+" so no report");
                		break;
                	}
                }
            }
        } finally {
        	iterator.close();
        }
        return bReport;
    }
    /// <summary>
    ///     According to two sets of coordinates of the two points between the distances(Unit: Meter)
    /// </summary>
    /// <param name="lat1">The first Latitude</param>
    /// <param name="lng1">Longitude of the first point</param>
    /// <param name="lat2">The second point latitude</param>
    /// <param name="lng2">Longitude of second point</param>
    /// <param name="gs">Type of ellipsoid</param>
    /// <returns>Distance, unit: meter</returns>
     public static double distanceOfTwoPoints(double lat1, double lng1, double lat2, double lng2, GaussSphere gs)
     {
         // Haversine: s is the central angle in radians, then scaled by the chosen radius to
         // meters. Example: (lat 0, lng 0) to (lat 0, lng 1) gives a = 0, b = 0.0174533 and s =
         // 0.0174533 rad, which times 6378137 is 111319.4908 m.
         double radLat1 = Rad(lat1);
         double radLat2 = Rad(lat2);
         double a = Rad(lat1) - Rad(lat2);
         double b = Rad(lng1) - Rad(lng2);
         double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
         s *= gs == GaussSphere.WGS84 ? 6378137 : (gs == GaussSphere.Xian80 ? 6378140 : 6378245);
         // Rounds to four decimals, or 0.1 mm. Dividing by 10000.0 keeps the division
         // floating-point after Math.round returns a long.
         s = Math.round(s * 10000) / 10000.0;
         return s;
     }
     /**
      * Get the distance from the city
      * @param lat,lon
      * @return 距离城市多少公里, 单位km
      */
     public static double distanceFromCity(double lat, double lon)
     {
     	// distance starts at a fixed large value and shrinks to the nearest feature's distance in
     	// meters, while tmp holds each candidate.
     	double distance = 40840704.49666731, tmp = 0;
     	SimpleFeature f = null;
     	String name = null;
     	long now_ms = System.currentTimeMillis();
     	FeatureIterator<?> iterator = loadShpFile(DataResource.POINT_DISHI_SHP);
    	try {
    		while (iterator.hasNext())
            {
                SimpleFeature feature = (SimpleFeature)iterator.next();
                // A point feature's bounds collapse to the point itself, so minY and minX serve as
                // its latitude and longitude.
                tmp = distanceOfTwoPoints(lat,lon,feature.getBounds().getMinY(),feature.getBounds().getMinX(), GaussSphere.WGS84);
                // Using >= lets a later feature at equal distance replace an earlier one, so the
                // last of several equally near points is kept.
                if (distance >= tmp)
                {
                    distance = tmp;
                    f = feature;
                }
            }
    	} finally {
    		iterator.close();
    	}
		logger.info("*** total cal time: " + (System.currentTimeMillis() - now_ms));
		String name1 = (String)f.getAttribute(1);
		try {
			name = new String(name1.getBytes("ISO8859-1"), "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		logger.info("nearest distance="+distance/1000+"km,  name = "+name);
        // The result is converted from meters to km; the GBK-decoded attribute 1 name of the
        // nearest city is only logged.
        return distance/1000;
     }
     /**
      * Get the distance from the nearest county
      * @param lat,lon
      * @return 距离最近的县多少公里, 单位km
      */
     public static double distanceFromCounty(double lat, double lon)
     {
     	// Runs the same nearest-point scan as distanceFromCity but over the county point
     	// shapefile. It also returns km and only logs the attribute 1 name.
     	double distance = 40840704.49666731, tmp = 0;
     	SimpleFeature f = null;
     	String name = null;
     	long now_ms = System.currentTimeMillis();
     	FeatureIterator<?> iterator = loadShpFile(DataResource.POINT_XIAN_SHP);
     	try {
         	while (iterator.hasNext())
             {
                 SimpleFeature feature = (SimpleFeature)iterator.next();
                 tmp = distanceOfTwoPoints(lat,lon,feature.getBounds().getMinY(),feature.getBounds().getMinX(), GaussSphere.WGS84);
                 if (distance >= tmp)
                 {
                     distance = tmp;
                     f = feature;
                 }
             }
     	} finally {
     		iterator.close();
     	}
		logger.info("*** total cal time: " + (System.currentTimeMillis() - now_ms));
		String name1 = (String)f.getAttribute(1);
		try {
			name = new String(name1.getBytes("ISO8859-1"), "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		logger.info("nearest distance="+distance/1000+"km,  name = "+name);
        return distance/1000;
     }
     /**
      * According to latitude and longitude to get the nearest place
      * @param lat,lon
      * @return the nearest place name
      */
     public static String getNearestPlace(double lat, double lon)
     {
     	// Starting from Double.MAX_VALUE lets any finite distance replace it, so the first feature
     	// always sets f.
     	double distance = Double.MAX_VALUE, tmp = 0;
     	SimpleFeature f = null;
     	String name = null;
     	long now_ms = System.currentTimeMillis();
     	FeatureIterator<?> iterator = loadShpFile(DataResource.POINT_XIAN_SHP);
     	try {
     		while (iterator.hasNext())
             {
                 SimpleFeature feature = (SimpleFeature)iterator.next();
                 tmp = distanceOfTwoPoints(lat,lon,feature.getBounds().getMinY(),feature.getBounds().getMinX(), GaussSphere.WGS84);
                 if (distance >= tmp)
                 {
                     distance = tmp;
                     f = feature;
                 }
             }
     	} finally {
     		iterator.close();
     	}
     	
     	logger.info("*** total cal time: " + (System.currentTimeMillis() - now_ms));
		// Unlike distanceFromCounty, this scans the same points but returns a name taken from
		// attribute 2. If GBK decoding throws, it returns null.
		String name1 = (String)f.getAttribute(2);
		try {
			name = new String(name1.getBytes("ISO8859-1"), "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		logger.info("nearest distance="+distance/1000+"km,  name = "+name);
        return name;
     }
     public static String getTown(double lat, double lon)
     {
     	
     	
        Coordinate ptc=new Coordinate(lon, lat);
        GeometryFactory geomFac = new GeometryFactory();

        Point ptG=geomFac.createPoint(ptc);
        Geometry g_point=ptG;
        Geometry g_polygon = null;
        // Returns "" when the shapefile is missing or no town contains the point. If GBK decoding
        // throws after a match, name keeps the undecoded attribute 1 value.
        String name = "";
        // Checked before loading, so a missing file returns at once without opening a data store.
        if(!new File(DataResource.BJ_TOWN_SHP).exists()){
        	logger.info(String.format("%s doesn't exist.", DataResource.BJ_TOWN_SHP));
        	return name;
        }
        FeatureIterator<?> iterator = loadShpFile(DataResource.BJ_TOWN_SHP);
        try {
	        while (iterator.hasNext() )
	        {
	            SimpleFeature feature = (SimpleFeature)iterator.next();
	            
	            // The envelope check is a quick filter that skips the costlier polygon test for
	            // towns whose bounding box excludes the point. Envelope.contains takes x = lon and
	            // y = lat.
	            if (feature.getBounds().contains(lon,lat)){
	                g_polygon = (Geometry)feature.getDefaultGeometry();
	                if (g_point.within(g_polygon)){
	                	name = (String)feature.getAttribute(1);
	                	
	            		name = new String(name.getBytes("ISO8859-1"), "GBK");
	                	// Stops at the first polygon that contains the point, so with overlapping
	                	// towns the earlier one in file order wins.
	                	break;
	                }
	            }
	        }
        } catch (UnsupportedEncodingException e) {
			logger.warn(e.getMessage(), e);
		} finally {
        	iterator.close();
        }
		logger.info("Got town="+name);
        return name;
     }
	/**
	 * @param args
	 * test
	 */
	public static void main(String[] args) {
		// Sample call with lat 23.2, lon 112.3 and ms 3.5. The result is discarded, and only
		// needReport's printed messages show the outcome.
		needReport(23.2,112.3,3.5);
	}
}
