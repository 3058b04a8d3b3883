// Stands in for org.opengis.feature.simple.SimpleFeature of GeoAPI (the GeoTools feature API is not served):
// a feature read from a shapefile or built by SimpleFeatureBuilder, with JTS geometry.
package org.opengis.feature.simple;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import org.opengis.geometry.BoundingBox;

/**
 * Attribute values by position; the value at geometryIndex is the default geometry. The bounds
 * are a JTS Envelope, as the callers cast them.
 */
public class SimpleFeature {
	private final String id;
	private final Object[] values;
	private final int geometryIndex;

	public SimpleFeature(String id, Object[] values, int geometryIndex) {
		this.id = id;
		this.values = values;
		this.geometryIndex = geometryIndex;
	}

	public String getID() {
		return id;
	}

	public Object getAttribute(int index) {
		return values[index];
	}

	public Object getDefaultGeometry() {
		return geometryIndex < 0 ? null : values[geometryIndex];
	}

	/** The envelope of the default geometry, empty when there is none. */
	public BoundingBox getBounds() {
		Geometry g = (Geometry) getDefaultGeometry();
		// These bounds carry no coordinate reference system, whereas GeoTools reports a
		// ReferencedEnvelope in the type's CRS.
		return new Bounds(g == null ? new Envelope() : g.getEnvelopeInternal());
	}

	static class Bounds extends Envelope implements BoundingBox {
		private static final long serialVersionUID = 1L;

		Bounds(Envelope e) {
			super(e);
		}
	}
}
