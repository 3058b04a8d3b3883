/*
 * Finds which listed city lies closest to a latitude/longitude and describes the point relative to
 * that city. A static initializer loads city.dat into a shared list once, when the class is first
 * used. findNearestCity scans that list using SphereUtil's angular distance and returns a new
 * CityInfo holding the city plus the distance in km and the azimuth. toString and getAzimuthString
 * render that result in Chinese when the default locale is Locale.CHINA, and in English otherwise.
 */
package cn.org.ralrivel.seis.regions;

import cn.org.ralrivel.convert.SphereUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/** Finds the nearest city from lat/lon.
 *
 */
public class CityInfo {
    static Logger logger = Logger.getLogger(CityInfo.class);
    private float lat;
    private float lon;
    private String name;
    private float population;
    private float distance;
    private float azimuth;
    
    
	@Override
	public String toString() {
		// Only an exact Locale.CHINA match picks the Chinese form. Its format indices reorder the
		// arguments into prefix, city name, direction, then distance. %.0f rounds the distance, so
		// 222.38 prints as 222km.
		if( Locale.getDefault().equals(Locale.CHINA) )
			return String.format("%4$s%3$s%2$s%1$.0fkm",distance, getAzimuthString(azimuth), name,"位于");
		else
			return String.format("%1$.0fkm %2$s of %3$s",distance, getAzimuthString(azimuth), name);
	}

	public static void main(String[] args)
	{
		CityInfo ci = findNearestCity( -0.51f, 124.33f);
		System.out.println("ci=" + ci);
	}
	
	/** find nearest city
	 */
    public static CityInfo findNearestCity(float lat0, float lon0) {
        // Starting at Double.MAX_VALUE lets the first city always win. The strict < keeps the
        // earliest city on ties. An empty CITIES list, as after a failed load, gives null.
        double delta = Double.MAX_VALUE;
        CityInfo nci = null;
        SphereUtil.DELTAI ndt = null;
        for (CityInfo ci : CITIES) {
            SphereUtil.DELTAI dt = SphereUtil.deltai(ci.lat, ci.lon, lat0, lon0);
            if (dt.delta < delta) {
                delta = dt.delta;
                nci = ci;
                ndt = dt;
            }
        }
        if (nci != null) {
            // A copy is returned, so callers' setters never alter the shared entries in CITIES.
            CityInfo r = new CityInfo();
            r.lat = nci.lat;
            r.lon = nci.lon;
            r.name = nci.name;
            r.population = nci.population;
            // degrees to km
            r.distance = (float) (ndt.delta * 111.19f);
            r.azimuth = (float) ndt.az1;
            
            return r;
        }
        return null;
    }
    
    /** get azimuth string from azimuth in degr.
     */
    public static String getAzimuthString(float azi) {
    	// Cardinal directions take 10-degree bands centred on 0, 90, 180 and 270, and the rest
    	// take 40-degree bands. For example, 100 falls in (95,135] and gives ES. Values at or
    	// below 5, including negatives, give north.
    	if( Locale.getDefault().equals(Locale.CHINA) )
    	{
			if( azi <= 5.0f )
				return "以北";
			if( 5.0f < azi && azi <= 45.0f)
				return "北东";
			if( 45.0f < azi && azi <= 85.0f)
				return "东北";
			if( 85.0f < azi && azi <= 95.0f)
				return "以东";
			if( 95.0f < azi && azi <= 135.0f)
				return "东南";
			if( 135.0f < azi && azi <= 175.0f)
				return "南东";
			if( 175.0f < azi && azi <= 185.0f)
				return "以南";
			if( 185.0f < azi && azi <= 225.0f)
				return "南西";
			if( 225.0f < azi && azi <= 265.0f)
				return "西南";
			if( 265.0f < azi && azi <= 275.0f)
				return "以西";
			if( 275.0f < azi && azi <= 315.0f)
				return "西北";
			if( 315.0f < azi && azi <= 355.0f)
				return "北西";
			return "以北";
    	}
    	else
    	{
			if( azi <= 5.0f )
				return "N";
			if( 5.0f < azi && azi <= 45.0f)
				return "NE";
			if( 45.0f < azi && azi <= 85.0f)
				return "EN";
			if( 85.0f < azi && azi <= 95.0f)
				return "E";
			if( 95.0f < azi && azi <= 135.0f)
				return "ES";
			if( 135.0f < azi && azi <= 175.0f)
				return "SE";
			if( 175.0f < azi && azi <= 185.0f)
				return "S";
			if( 185.0f < azi && azi <= 225.0f)
				return "SW";
			if( 225.0f < azi && azi <= 265.0f)
				return "WS";
			if( 265.0f < azi && azi <= 275.0f)
				return "W";
			if( 275.0f < azi && azi <= 315.0f)
				return "WN";
			if( 315.0f < azi && azi <= 355.0f)
				return "NW";
			if( 355.0f < azi )
				return "N";
    	}
		// Only NaN reaches this line, since every other value matches a band above.
		return "N";
    }
    /**
     * Declared before the static block, so the list exists before the block adds to it.
     */
    private static List<CityInfo> CITIES = new LinkedList<CityInfo>();
    static { // load city.dat to CITIES list
        try {
            String line = null;
            BufferedReader br = new BufferedReader(new InputStreamReader(CityInfo.class.getResourceAsStream("city.dat"), "UTF-8"));
            while ((line = br.readLine()) != null) {
                // Lat (dd.ddd), Long (ddd.ddd), City Name
                StringTokenizer st = new StringTokenizer(line, " ,");
                CityInfo ci = new CityInfo();
                // A malformed line throws NumberFormatException or NoSuchElementException. The
                // IOException handler does not catch these, so class initialization fails.
                ci.lat = Float.parseFloat(st.nextToken());
                ci.lon = Float.parseFloat(st.nextToken());
                ci.name = st.nextToken();
                CITIES.add(ci);
            }
            br.close();
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
            logger.warn("Error readding resource city.dat");
        }
    }

	public float getAzimuth() {
		return azimuth;
	}

	public void setAzimuth(float azimuth) {
		this.azimuth = azimuth;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public float getLat() {
		return lat;
	}

	public void setLat(float lat) {
		this.lat = lat;
	}

	public float getLon() {
		return lon;
	}

	public void setLon(float lon) {
		this.lon = lon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getPopulation() {
		return population;
	}

	public void setPopulation(float population) {
		this.population = population;
	}

	

}
