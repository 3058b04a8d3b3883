// Stands in for org.geotools.feature.AttributeTypeBuilder of GeoTools (not served): builds attribute
// descriptors, a GeometryDescriptor when the binding is a JTS geometry class.
package org.geotools.feature;

import com.vividsolutions.jts.geom.Geometry;

import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;

/**
 * The settings stay in the builder between descriptors, so each buildDescriptor call starts from
 * the previous one's.
 */
public class AttributeTypeBuilder {
	private String name;
	private Class<?> binding;
	private boolean nillable = true;
	private int length = -1;
	private Object defaultValue;
	private DefaultGeographicCRS crs;

	public void setName(String name) {
		this.name = name;
	}

	public void setBinding(Class<?> binding) {
		this.binding = binding;
	}

	public void setNillable(boolean nillable) {
		this.nillable = nillable;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setCRS(DefaultGeographicCRS crs) {
		this.crs = crs;
	}

	public AttributeDescriptor buildDescriptor(String name) {
		this.name = name;
		if (binding != null && Geometry.class.isAssignableFrom(binding))
			return new GeometryAttribute(this);
		return new Attribute(this);
	}

	/**
	 * Fields here have no getters, since the stub AttributeDescriptor declares no methods, unlike
	 * GeoAPI's, which exposes the name, type, nillability and default value.
	 */
	static class Attribute implements AttributeDescriptor {
		final String name;
		final Class<?> binding;
		final boolean nillable;
		final int length;
		final Object defaultValue;
		final DefaultGeographicCRS crs;

		Attribute(AttributeTypeBuilder b) {
			name = b.name;
			binding = b.binding;
			nillable = b.nillable;
			length = b.length;
			defaultValue = b.defaultValue;
			crs = b.crs;
		}
	}

	static class GeometryAttribute extends Attribute implements GeometryDescriptor {
		GeometryAttribute(AttributeTypeBuilder b) {
			super(b);
		}
	}
}
