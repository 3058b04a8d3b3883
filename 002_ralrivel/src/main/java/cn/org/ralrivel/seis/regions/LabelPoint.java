/*
 * Named label position in longitude, latitude and altitude, with an optional style; the
 * constructor takes longitude before latitude.
 */
package cn.org.ralrivel.seis.regions;

import com.vividsolutions.jts.geom.Coordinate;

public class LabelPoint {
	public String NAME;
	public double lat;
	public double lon;
	public double alt;
	public Style style;
	
	public LabelPoint(String name, double lon, double lat, double alt){
		NAME = name;
		this.lon = lon;
		this.lat = lat;
		this.alt = alt;
	}
	
	/** Get JTS Coordinate for LabelPoint
	 * 
	 * @return Coordinate coordinate
	 */
	public Coordinate getCoordinate(){
		// x is longitude, y latitude.
		return new Coordinate(lon, lat);
	}
	
}
