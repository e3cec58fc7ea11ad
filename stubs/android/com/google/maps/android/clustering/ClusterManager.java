// Stand-in for the maps clustering utility's ClusterManager (a plain renderer, no real map): groups items on a grid that narrows with zoom.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * Register it as the map's camera and marker click listener: it clusters again on each camera
 * change, and sends clicks on cluster markers to the OnClusterClickListener. Item markers are left
 * to the map, which shows their info window.
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener,
		GoogleMap.OnMarkerClickListener {

	public interface OnClusterClickListener<T extends ClusterItem> {
		/** Returns true when it handled the click; false shows the cluster marker's info window. */
		boolean onClusterClick(Cluster<T> cluster);
	}

	private final GoogleMap map;
	private final ArrayList<T> items = new ArrayList<T>();
	private DefaultClusterRenderer<T> renderer;
	private OnClusterClickListener<T> clusterListener;

	public ClusterManager(Context context, GoogleMap map) {
		this.map = map;
		renderer = new DefaultClusterRenderer<T>(context, map, this);
	}

	/** Shown at the next cluster(). */
	public void addItem(T item) {
		items.add(item);
	}

	public void setRenderer(DefaultClusterRenderer<T> renderer) {
		this.renderer = renderer;
	}

	public void setOnClusterClickListener(OnClusterClickListener<T> l) {
		clusterListener = l;
	}

	/**
	 * Groups the items by cells of 180 / 2^zoom degrees of latitude and longitude, in the order of
	 * their first item, and has the renderer replace its markers with the new groups.
	 */
	public void cluster() {
		double cell = 180 / Math.pow(2, map.getCameraPosition().zoom);
		LinkedHashMap<String, Group<T>> groups = new LinkedHashMap<String, Group<T>>();
		for (T item : items) {
			LatLng p = item.getPosition();
			String key = (long) Math.floor(p.latitude / cell) + ":"
					+ (long) Math.floor(p.longitude / cell);
			Group<T> g = groups.get(key);
			if (g == null) {
				g = new Group<T>();
				groups.put(key, g);
			}
			g.items.add(item);
		}
		renderer.onClustersChanged(new ArrayList<Cluster<T>>(groups.values()));
	}

	public void onCameraChange(CameraPosition position) {
		cluster();
	}

	public boolean onMarkerClick(Marker marker) {
		Cluster<T> c = renderer.getCluster(marker);
		return c != null && clusterListener != null && clusterListener.onClusterClick(c);
	}

	private static class Group<T extends ClusterItem> implements Cluster<T> {
		final ArrayList<T> items = new ArrayList<T>();

		public LatLng getPosition() {
			return items.get(0).getPosition();
		}

		public Collection<T> getItems() {
			return items;
		}

		public int getSize() {
			return items.size();
		}

		@Override
		public String toString() {
			return "Cluster{position=" + getPosition() + ", size=" + items.size() + "}";
		}
	}
}
