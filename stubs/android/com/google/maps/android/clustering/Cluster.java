// Stand-in for the maps clustering utility's Cluster (a plain renderer, no real map): items grouped together at one zoom.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
	/** The position of the first item. */
	LatLng getPosition();

	Collection<T> getItems();

	int getSize();
}
