// Stands in for org.opengis.geometry.BoundingBox of GeoAPI (the GeoTools feature API is not served):
// the extent of a feature, x = longitude, y = latitude.
package org.opengis.geometry;

public interface BoundingBox {
	double getMinX();

	double getMaxX();

	double getMinY();

	double getMaxY();

	boolean contains(double x, double y);
}
