// Stands in for org.geotools.data.FeatureSource of GeoTools (not served): gives the features of a data store.
package org.geotools.data;

import java.io.IOException;

import org.geotools.feature.FeatureCollection;

public interface FeatureSource<T, F> {
	/**
	 * Only this method is here; GeoTools' FeatureSource also has getSchema and getBounds.
	 */
	FeatureCollection<T, F> getFeatures() throws IOException;
}
