/*
 * Holds a named polygon ring with a magnitude threshold and a style, and answers point-in-polygon
 * and bounding-box queries. The constructor copies the vertices into arrays and builds a
 * java.awt.geom.Area from them, which contains then delegates to.
 */
package cn.org.ralrivel.seis.regions;

import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.List;

import org.apache.log4j.Logger;

public class Polygon2D {
	static Logger logger = Logger.getLogger(Polygon2D.class);
	private String name;
	private double[] Xcoordinates;
	private double[] Ycoordinates;
	private int nPoints;
	private Area area;
	private double mag;
	private Style style;
	
	public Polygon2D(){
		
	}

	/**
	 * name_mag is split at underscores, so "Zone_4.5" gives name Zone and mag 4.5. With no
	 * underscore, or a non-numeric second part, the exception is swallowed and mag stays 0.0. The
	 * Y list must hold at least as many values as the X list.
	 */
	public Polygon2D( String name_mag, List<Double> XcoordinatesList,
			List<Double> YcoordinatesList) {
		nPoints = XcoordinatesList.size();
		Xcoordinates = new double[nPoints];
		Ycoordinates = new double[nPoints];
		GeneralPath gp = new GeneralPath();
		for (int i = 0; i < nPoints; i++) {
			Xcoordinates[i] = XcoordinatesList.get(i).doubleValue();
			Ycoordinates[i] = YcoordinatesList.get(i).doubleValue();
			if(i==0)
				gp.moveTo(Xcoordinates[i], Ycoordinates[i]);
			else
				gp.lineTo(Xcoordinates[i], Ycoordinates[i]);
		}
		// Area closes the open path implicitly, so the first vertex need not be repeated at the
		// end.
		area = new Area(gp);
		String [] split = name_mag.split("_");
		name = split[0];
		try{
			mag = Double.parseDouble(split[1]);
			logger.info(String.format("Report range:%s, Mag>=%s", name, mag));
		}
		catch(Exception e){
			
		}
	}

	public boolean contains(Point2D p2d) {
		return contains(p2d.getX(), p2d.getY());
	}

	public boolean contains(double x, double y) {
		// Two or fewer vertices enclose no area, so such polygons never contain a point.
		if (Xcoordinates.length <= 2) {
			return false;
		}
		return area.contains(x, y);
	}

	
	/**
	 * With no vertices the result keeps its start values: Double.MAX_VALUE for the minima and
	 * negative infinity for the maxima.
	 */
	public Bounds2D getBounds() {
		double boundsMinX = Double.MAX_VALUE;
		double boundsMinY = Double.MAX_VALUE;
		double boundsMaxX = Double.NEGATIVE_INFINITY;
		double boundsMaxY = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < nPoints; i++) {
			double xTemp = Xcoordinates[i];
			boundsMinX = Math.min(boundsMinX, xTemp);
			boundsMaxX = Math.max(boundsMaxX, xTemp);
			double yTemp = Ycoordinates[i];
			boundsMinY = Math.min(boundsMinY, yTemp);
			boundsMaxY = Math.max(boundsMaxY, yTemp);
		}
		return new Bounds2D(boundsMinX, boundsMaxX, boundsMinY, boundsMaxY);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Polygon2D[" + name + "]{");
		for (int i = 0; i < nPoints; i++) {
			sb.append("(");
			sb.append(Xcoordinates[i]);
			sb.append(",");
			sb.append(Ycoordinates[i]);
			sb.append(") ");
		}
		sb.append("}");
		return sb.toString();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the internal array. contains uses the Area built in the constructor, so editing this
	 * array does not change containment.
	 */
	public double[] getXcoordinates() {
		return Xcoordinates;
	}

	public double[] getYcoordinates() {
		return Ycoordinates;
	}

	public double getMag() {
		return mag;
	}

	public void setMag(double mag) {
		this.mag = mag;
	}

	public Style getStyle() {
		return style;
	}

	public void setStyle(Style style) {
		this.style = style;
	}

}
