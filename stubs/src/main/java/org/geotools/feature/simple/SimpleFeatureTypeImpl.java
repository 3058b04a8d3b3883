// Stands in for org.geotools.feature.simple.SimpleFeatureTypeImpl of GeoTools (not served): a named feature type.
package org.geotools.feature.simple;

import java.util.List;

import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;

public class SimpleFeatureTypeImpl implements SimpleFeatureType {
	private final String name;
	private final List<AttributeDescriptor> descriptors;

	public SimpleFeatureTypeImpl(String name, List<AttributeDescriptor> descriptors) {
		this.name = name;
		this.descriptors = descriptors;
	}

	public List<AttributeDescriptor> getAttributeDescriptors() {
		return descriptors;
	}
}
