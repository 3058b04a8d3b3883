// Stands in for org.opengis.feature.simple.SimpleFeatureType of GeoAPI (the GeoTools feature API is not served):
// an ordered list of attribute descriptors.
package org.opengis.feature.simple;

import java.util.List;

import org.opengis.feature.type.AttributeDescriptor;

public interface SimpleFeatureType {
	List<AttributeDescriptor> getAttributeDescriptors();
}
