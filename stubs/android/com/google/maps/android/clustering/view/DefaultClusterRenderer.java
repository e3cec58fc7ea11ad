// Stand-in for the maps clustering utility's DefaultClusterRenderer (a plain renderer, no real map): puts cluster and item markers on the map.
package com.google.maps.android.clustering.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class DefaultClusterRenderer<T extends ClusterItem> {
	private final Context context;
	private final GoogleMap map;
	/** Every marker this renderer added, and the cluster of each cluster marker among them. */
	private final ArrayList<Marker> markers = new ArrayList<Marker>();
	private final HashMap<Marker, Cluster<T>> clusterMarkers = new HashMap<Marker, Cluster<T>>();

	public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> manager) {
		this.context = context;
		this.map = map;
	}

	/** Called with the item's position already set; adds nothing by default. */
	protected void onBeforeClusterItemRendered(T item, MarkerOptions options) {
	}

	/** Called with the cluster's position set; by default the title is the size and the icon a bubble with it. */
	protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions options) {
		String size = String.valueOf(cluster.getSize());
		float density = context.getResources().getDisplayMetrics().density;
		int d = Math.round(32 * density);
		Bitmap bm = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.rgb(0x33, 0x66, 0xcc));
		c.drawCircle(d / 2f, d / 2f, d / 2f, p);
		p.setColor(Color.WHITE);
		p.setTextSize(14 * density);
		p.setTextAlign(Paint.Align.CENTER);
		c.drawText(size, d / 2f, d / 2f - (p.ascent() + p.descent()) / 2, p);
		options.title(size).icon(BitmapDescriptorFactory.fromBitmap(bm));
	}

	/** By default any group of two or more is one cluster marker. */
	protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
		return cluster.getSize() > 1;
	}

	/** Replaces the markers this renderer added before with ones for these clusters. */
	public void onClustersChanged(Collection<Cluster<T>> clusters) {
		for (Marker m : markers) {
			m.remove();
		}
		markers.clear();
		clusterMarkers.clear();
		for (Cluster<T> cluster : clusters) {
			if (shouldRenderAsCluster(cluster)) {
				MarkerOptions opt = new MarkerOptions().position(cluster.getPosition());
				onBeforeClusterRendered(cluster, opt);
				Marker m = map.addMarker(opt);
				markers.add(m);
				clusterMarkers.put(m, cluster);
			} else {
				for (T item : cluster.getItems()) {
					MarkerOptions opt = new MarkerOptions().position(item.getPosition());
					onBeforeClusterItemRendered(item, opt);
					markers.add(map.addMarker(opt));
				}
			}
		}
	}

	/** The cluster a marker stands for, or null for an item marker or one this renderer did not add. */
	public Cluster<T> getCluster(Marker marker) {
		return clusterMarkers.get(marker);
	}
}
