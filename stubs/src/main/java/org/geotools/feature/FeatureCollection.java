// Stands in for org.geotools.feature.FeatureCollection of GeoTools (not served): the features read from one source.
package org.geotools.feature;

import java.util.List;

public class FeatureCollection<T, F> {
	private final List<F> features;

	public FeatureCollection(List<F> features) {
		this.features = features;
	}

	public int size() {
		return features.size();
	}

	public FeatureIterator<F> features() {
		return new FeatureIterator<F>(features.iterator());
	}
}
