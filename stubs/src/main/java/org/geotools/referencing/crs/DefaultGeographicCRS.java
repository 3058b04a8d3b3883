// Stands in for org.geotools.referencing.crs.DefaultGeographicCRS of GeoTools (not served):
// only the WGS84 longitude/latitude system, by name.
package org.geotools.referencing.crs;

public class DefaultGeographicCRS {
	/**
	 * This holds only a name, with no datum or axes as GeoTools has.
	 */
	public static final DefaultGeographicCRS WGS84 = new DefaultGeographicCRS("WGS84");

	private final String name;

	private DefaultGeographicCRS(String name) {
		this.name = name;
	}
}
