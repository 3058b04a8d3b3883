// Stands in for org.opengis.feature.type.AttributeDescriptor of GeoAPI (the GeoTools feature API is not served):
// one attribute of a feature type, as AttributeTypeBuilder builds it.
package org.opengis.feature.type;

public interface AttributeDescriptor {
}
