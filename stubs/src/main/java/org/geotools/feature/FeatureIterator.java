// Stands in for org.geotools.feature.FeatureIterator of GeoTools (not served): walks the features of a collection.
package org.geotools.feature;

import java.util.Iterator;

public class FeatureIterator<F> {
	private final Iterator<F> it;

	public FeatureIterator(Iterator<F> it) {
		this.it = it;
	}

	public boolean hasNext() {
		return it.hasNext();
	}

	public F next() {
		return it.next();
	}

	/** The features are held in memory, so there is nothing to release. */
	public void close() {
	}
}
