// Stands in for org.geotools.feature.simple.SimpleFeatureBuilder of GeoTools (not served): builds a feature
// from a type and its values in attribute order.
package org.geotools.feature.simple;

import java.util.List;

import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;

public class SimpleFeatureBuilder {
	/** The first geometry attribute of the type is the feature's default geometry. */
	public static SimpleFeature build(SimpleFeatureType type, Object[] values, String id) {
		List<AttributeDescriptor> ds = type.getAttributeDescriptors();
		if (ds.size() != values.length)
			throw new IllegalArgumentException(values.length + " values for " + ds.size() + " attributes");
		int geom = -1;
		for (int i = 0; i < ds.size() && geom < 0; i++)
			if (ds.get(i) instanceof GeometryDescriptor)
				geom = i;
		// Values are kept as given, with no conversion, whereas GeoTools converts each one to its
		// attribute's binding.
		return new SimpleFeature(id, values.clone(), geom);
	}
}
