// Stand-in for the maps clustering utility's ClusterItem (a plain renderer, no real map).
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
	LatLng getPosition();
}
