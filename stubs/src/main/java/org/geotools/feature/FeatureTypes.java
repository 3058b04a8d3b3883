// Stands in for org.geotools.feature.FeatureTypes of GeoTools (not served): makes a feature type from descriptors.
package org.geotools.feature;

import java.util.Arrays;

import org.geotools.feature.simple.SimpleFeatureTypeImpl;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;

public class FeatureTypes {
	public static SimpleFeatureType newFeatureType(AttributeDescriptor[] types, String name) throws SchemaException {
		if (Arrays.asList(types).contains(null))
			throw new SchemaException("null attribute in feature type " + name);
		return new SimpleFeatureTypeImpl(name, Arrays.asList(types));
	}
}
