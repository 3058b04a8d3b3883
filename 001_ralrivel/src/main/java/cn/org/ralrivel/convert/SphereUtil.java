/*
 * Computes great-circle distance and azimuth between two points (deltai), and the point reached
 * from a start along a given azimuth and distance (filam). An instance also defines an azimuthal
 * equidistant plane around a fixed origin. getXY runs deltai from the origin and turns the
 * distance and azimuth into km east and km north, while getLat and getLon invert that through
 * filam. The methods take their arguments in both lon, lat order and lat, lon order, so each call
 * must follow the order of the signature it uses.
 */
package cn.org.ralrivel.convert;

import java.awt.geom.Point2D;

/**
 * Distances and azimuths on a spherical earth, and a local plane (km east, km north) around an origin.
 * Angles are in degrees; one degree of arc is 111.19 km.
 */
public class SphereUtil {

	/** km per degree of arc. */
	public static final double KM_PER_DEG = 111.19;

	/**
	 * Distance and azimuth between two points.
	 */
	public static class DELTAI {
		/** distance, degrees of arc */
		public double delta;
		/** azimuth at point 1 towards point 2, degrees clockwise from north, 0..360 */
		public double az1;
	}

	/**
	 * Origin of the plane; only the constructor sets it.
	 */
	private double lon0;
	private double lat0;

	/**
	 * Local plane centred on lon0, lat0 (degrees).
	 */
	public SphereUtil(double lon0, double lat0) {
		this.lon0 = lon0;
		this.lat0 = lat0;
	}

	/**
	 * Great-circle distance in degrees of arc.
	 */
	public static double distOnSphere(double lat1, double lon1, double lat2, double lon2) {
		return deltai(lat1, lon1, lat2, lon2).delta;
	}

	/**
	 * Great-circle distance and azimuth from point 1 to point 2.
	 */
	public static DELTAI deltai(double lat1, double lon1, double lat2, double lon2) {
		double f1 = Math.toRadians(lat1), f2 = Math.toRadians(lat2);
		double dl = Math.toRadians(lon2 - lon1);
		// Haversine term; e.g. (0,0) to (0,90) gives a = 0.5, so delta = 90 and az1 = 90, due
		// east.
		double a = Math.sin((f2 - f1) / 2) * Math.sin((f2 - f1) / 2)
				+ Math.cos(f1) * Math.cos(f2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		DELTAI d = new DELTAI();
		d.delta = Math.toDegrees(2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
		double az = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(f2),
				Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl)));
		// atan2 gives -180..180, and adding 360 to negative values maps the result to 0..360; e.g.
		// -90 becomes 270.
		d.az1 = az < 0 ? az + 360 : az;
		return d;
	}

	/**
	 * The point dist km from lat, lon along azimuth azi (degrees); out gets latitude in X and longitude in Y.
	 */
	public static void filam(double lat, double lon, double dist, double azi, Point2D out) {
		double f1 = Math.toRadians(lat);
		// Converts km to degrees of arc with KM_PER_DEG, then to radians.
		double d = Math.toRadians(dist / KM_PER_DEG);
		double az = Math.toRadians(azi);
		double f2 = Math.asin(Math.sin(f1) * Math.cos(d) + Math.cos(f1) * Math.sin(d) * Math.cos(az));
		double dl = Math.atan2(Math.sin(az) * Math.sin(d) * Math.cos(f1), Math.cos(d) - Math.sin(f1) * Math.sin(f2));
		double lon2 = lon + Math.toDegrees(dl);
		// A single wrap brings the longitude back into -180..180 after the path crosses the
		// antimeridian.
		if (lon2 > 180)
			lon2 -= 360;
		else if (lon2 < -180)
			lon2 += 360;
		out.setLocation(Math.toDegrees(f2), lon2);
	}

	/**
	 * Plane coordinates (km east, km north of the origin) of lon, lat: azimuthal equidistant.
	 */
	public Point2D getXY(double lon, double lat) {
		DELTAI d = deltai(lat0, lon0, lat, lon);
		// x = r·sin(az) is east and y = r·cos(az) is north; e.g. 111.19 km at azimuth 90 gives
		// (111.19, 0).
		double r = d.delta * KM_PER_DEG, az = Math.toRadians(d.az1);
		return new Point2D.Double(r * Math.sin(az), r * Math.cos(az));
	}

	public double getX(double lon, double lat) {
		return getXY(lon, lat).getX();
	}

	public double getY(double lon, double lat) {
		return getXY(lon, lat).getY();
	}

	/**
	 * Each getter runs the full inverse, so reading both getLat and getLon for one point computes
	 * it twice.
	 */
	public double getLon(double x, double y) {
		return toLatLon(x, y).getY();
	}

	public double getLat(double x, double y) {
		return toLatLon(x, y).getX();
	}

	private Point2D toLatLon(double x, double y) {
		Point2D p = new Point2D.Double();
		// atan2(x, y), not (y, x), measures the azimuth clockwise from north, which is the
		// convention filam uses; e.g. (0, 111.19) lands 1 degree due north of the origin.
		filam(lat0, lon0, Math.sqrt(x * x + y * y), Math.toDegrees(Math.atan2(x, y)), p);
		return p;
	}
}
