// Stands in for org.geotools.feature.SchemaException of GeoTools (not served): a feature type that cannot be made.
package org.geotools.feature;

public class SchemaException extends Exception {
	private static final long serialVersionUID = 1L;

	public SchemaException(String msg) {
		super(msg);
	}
}
