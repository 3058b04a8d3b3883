// Stands in for org.opengis.feature.type.GeometryDescriptor of GeoAPI (the GeoTools feature API is not served):
// an attribute bound to a JTS geometry class.
package org.opengis.feature.type;

public interface GeometryDescriptor extends AttributeDescriptor {
}
