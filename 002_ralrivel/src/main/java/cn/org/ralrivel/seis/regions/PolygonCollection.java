/*
 * Named group of polygons and label points from one map file; it answers which polygon holds a
 * point and what the combined bounds are.
 */
package cn.org.ralrivel.seis.regions;

import java.util.List;

public class PolygonCollection {
	List<Polygon2D> polygonList;
	
	public String NAME;
	
	public List<LabelPoint> labelPoints;
	
	/**
	 * The list is stored as given, so addPolygon needs it to be modifiable.
	 */
	public PolygonCollection(String NAME, List<Polygon2D> polygonList, List<LabelPoint> labelPoints){
		this.NAME = NAME;
		this.polygonList = polygonList;
		this.labelPoints = labelPoints;
	}
	
	public void addPolygon(Polygon2D polygon2D){
		polygonList.add(polygon2D);
	}
	
	/**
	 * Polygons are tested in list order and the first match is returned, so overlapping regions
	 * resolve to the earlier one. Returns null if no polygon contains the point.
	 */
	public Polygon2D getPolygonByPoint(double x,double y){
		boolean boolContains = false;
		for(int i=0; i<polygonList.size(); i++){
			Polygon2D iPolygon2D = polygonList.get(i);
			boolContains = iPolygon2D.contains(x, y);
			if(boolContains){
				return iPolygon2D;
			}
		}
		return null;
	}
	
	public Bounds2D getBounds(){
		// Returns null when empty. Otherwise each polygon's getBounds is called four times, and
		// each call rescans its vertices.
		if(polygonList.size() == 0) return null;
		double boundsMinX = Double.MAX_VALUE;
		double boundsMinY = Double.MAX_VALUE;
		double boundsMaxX = Double.NEGATIVE_INFINITY;
		double boundsMaxY = Double.NEGATIVE_INFINITY;
		for(int i=0; i<polygonList.size(); i++){
			Polygon2D iPolygon2D = polygonList.get(i);
			boundsMinX = Math.min(boundsMinX, iPolygon2D.getBounds().getMinX());
			boundsMaxX = Math.max(boundsMaxX, iPolygon2D.getBounds().getMaxX());
			boundsMinY = Math.min(boundsMinY, iPolygon2D.getBounds().getMinY());
			boundsMaxY = Math.max(boundsMaxY, iPolygon2D.getBounds().getMaxY());
		}
		return new Bounds2D(boundsMinX,boundsMaxX,boundsMinY,boundsMaxY);
	}
	
	public Polygon2D[] getPolygons(){
		Polygon2D[] polygons = new Polygon2D[polygonList.size()];
		for(int i=0; i<polygonList.size(); i++){
			polygons[i] = polygonList.get(i);
		}
		return polygons;
	}
	
	public static void main(String[] args) {
	}
}
