/*
 * Shows a list of Foon entries, passed in the fragment arguments, as clustered markers on a Google
 * map. The map and cluster manager are rebuilt in onResume, which wires the listeners and then
 * calls setupMarkers to add every Foon and place the camera. onPause saves the camera in the
 * static pos so that the next resume restores it. A marker's title carries the thumbnail URL used
 * by its info window, and its snippet carries the Foon's index in fList, which an info window
 * click turns back into a FoonDetail screen. Clicking a cluster either zooms in or, when all its
 * items share one position, offers a coordinate search that opens a FoonList.
 */
package com.pellevel.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.pellevel.R;
import com.pellevel.custom.CustomFragment;
import com.pellevel.location.LocationImpl;
import com.pellevel.model.Foon;
import com.pellevel.utils.Commons;
import com.pellevel.utils.Const;
import com.pellevel.utils.StaticData;
import com.pellevel.utils.Utils;
import com.pellevel.utils.image.ImageLoader;
import com.pellevel.web.WebHelper;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.HashMap;

public class WorldMap extends CustomFragment {
	/**
	 * Static, so it outlives this fragment: set on pause and reused by the next setupMarkers; null
	 * means no saved camera.
	 */
	public static CameraPosition pos = null;
	private GoogleMap mMap;
	private MapView mMapView;
	/**
	 * Zoom used for cluster clicks; raised by one per click, capped at 21, and set to 5 when a
	 * search centre is given.
	 */
	private int zoom = 8;
	private ArrayList<Foon> fList = null;
	/**
	 * Groups the Foons by exact position; filled in setupMarkers and read on cluster click to tell
	 * whether a cluster is a single spot.
	 */
	private HashMap<LatLng, ArrayList<Foon>> fMap;
	private ClusterManager<FoonItem> mClusterManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = super.onCreateView(inflater, R.layout.world_map);
		((Button) setTouchNClick(R.id.btnBack)).setText(R.string.options);

		try {
			// Called before the map is used so the marker icon factory is ready; a failure is only
			// printed.
			MapsInitializer.initialize(parent);
		} catch (GooglePlayServicesNotAvailableException e1) {
			e1.printStackTrace();
		}

		mMapView = (MapView) v.findViewById(R.id.map);
		// The MapView needs each lifecycle call forwarded to it; onPause, onResume and
		// onDestroyView do the same.
		mMapView.onCreate(savedInstanceState);
		loader = new ImageLoader(StaticData.getDIP(Const.FOON_THUMB_W),
				StaticData.getDIP(Const.FOON_THUMB_H), 9);

		// The list to plot; snippets store indexes into it, so its order must not change while the
		// map is shown.
		fList = (ArrayList<Foon>) getArg().getSerializable("extraData");
		return v;
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		if (mMap != null) {
			mMap.setInfoWindowAdapter(null);
			pos = mMap.getCameraPosition();
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		mMapView.onDestroy();
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		// getMap can return null when the map is not ready; then nothing below is set up and no
		// markers appear.
		mMap = mMapView.getMap();
		if (mMap != null) {
			mClusterManager = new ClusterManager<WorldMap.FoonItem>(parent, mMap);
		
			// The cluster manager gets camera changes so it can re-cluster at each zoom, and
			// marker clicks so it can fire the cluster click listener.
			mMap.setOnCameraChangeListener(mClusterManager);
			mMap.setOnMarkerClickListener(mClusterManager);
			// gets the click event
			mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

				public void onInfoWindowClick(Marker m) {

					Bundle b = new Bundle();
					// The snippet holds the index written in onBeforeClusterItemRendered, so
					// parsing it back picks the same Foon.
					b.putSerializable("extraData",
							fList.get(Commons.strToInt(m.getSnippet())));

					FoonDetail f = new FoonDetail();
					f.setArg(b);
					parent.addFragment(f);
				}
			});

			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

			mMap.setBuildingsEnabled(true);
			mMap.setIndoorEnabled(true);
			mMap.setTrafficEnabled(true);
			mMap.setMyLocationEnabled(true);

			mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

				public View getInfoWindow(Marker arg0) {
					// Returning null keeps the default frame and uses getInfoContents for what
					// goes inside it.
					return null;
				}

				public View getInfoContents(final Marker m) {
					View v = getLayoutInflater(null).inflate(R.layout.popup,
							null);

					final ImageView img = (ImageView) v.findViewById(R.id.img);
					img.setImageResource(R.drawable.foon_placeholder);
					// The marker title is the thumbnail URL; a bitmap returned here is already
					// available and shown at once, otherwise the listener fills it in later.
					Bitmap bm = loader.loadImage(m.getTitle(),
							new ImageLoader.ImageLoadedListener() {
								public void imageLoaded(Bitmap bm) {
									if (bm != null) {
										img.setImageBitmap(bm);
										// An info window is drawn once as a snapshot, so it is
										// hidden and shown again to redraw it with the loaded
										// image.
										if (m.isInfoWindowShown()) {
											m.hideInfoWindow();
											m.showInfoWindow();
										}
									}
								}
							});
					if (bm != null) {
						img.setImageBitmap(bm);
					}

					return v;
				}
			});

			mClusterManager
					.setRenderer(new DefaultClusterRenderer<FoonItem>(parent, mMap,
							mClusterManager){
						@Override
						protected void onBeforeClusterItemRendered(
								FoonItem item,
								MarkerOptions opt) {
							super.onBeforeClusterItemRendered(item, opt);
							// The title gets the thumbnail URL, and the snippet gets the index of
							// the first element of fList equal to this item's Foon, e.g. "2" for
							// the third Foon.
							opt.title(item.f.getFoonImgThumbUrl()).snippet(
									"" + fList.indexOf(item.f));

							opt.icon(BitmapDescriptorFactory
									.defaultMarker(30));

						}

						@Override
						protected void onBeforeClusterRendered(
								Cluster<FoonItem> cluster,
								MarkerOptions markerOptions) {
							super.onBeforeClusterRendered(cluster, markerOptions);
			
						}

						@Override
						protected boolean shouldRenderAsCluster(
								Cluster<FoonItem> cluster) {
							// A single item is drawn as its own marker; two or more items form a
							// cluster.
							return cluster.getSize() > 1;
						}
					});

			mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<WorldMap.FoonItem>() {

				public boolean onClusterClick(final Cluster<FoonItem> cluster) {
					 System.out.println("Position: " + cluster.getPosition());
					 System.out.println("Size: " +
					 fMap.get(cluster.getPosition()).size());
					 System.out.println("Cluster Size: " + cluster.getSize());
					 System.out.println(cluster);
					// all items of the cluster share one location: offer to list them
					if (fMap.containsKey(cluster.getPosition())
							&& fMap.get(cluster.getPosition()).size() > 1
							&& fMap.get(cluster.getPosition()).size() == cluster.getSize()
							) {
						// Reached when, e.g., three Foons sit at one LatLng: fMap holds 3 and the
						// cluster holds 3, so zooming in would never split them.
						System.out.println("inside");
						Utils.showDialog(parent,
								getString(R.string.alert_same_location),
								getString(R.string.yes), getString(R.string.no), new DialogInterface.OnClickListener() {
									
									public void onClick(DialogInterface dialog, int which) {
										getFoons(new double[]{cluster.getPosition().latitude,cluster.getPosition().longitude});										
									}
								});

						return true;
					} 
					// Otherwise zoom in one level around the cluster, e.g. from 8 to 9, never past
					// 21.
					zoom++;
					System.out.println("outside " + zoom);
					if(zoom > 21){
						zoom = 21;
					}
					
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), zoom));
					return true;
				}
			});

			setupMarkers();
		}
	}

	private void getFoons(final double[] loc) {
		final ProgressDialog dia = showProgressDialog(R.string.alert_loading);
		new Thread(new Runnable() {

			public void run() {
				// Coordinates are sent as "lat@lng", and the same string goes to FoonList as its
				// list value.
				final String ll = loc[0] + "@" + loc[1];
				final Object obj = WebHelper.searchFoonByCoord(ll, 1, getArg().getString("eating", null));

				parent.runOnUiThread(new Runnable() {

					public void run() {
						dia.dismiss();
						// A String result is an error message to show; anything else is the Foon
						// list.
						if (obj instanceof String) {
							Utils.showDialog(parent, "" + obj);

						} else {
							ArrayList<Foon> al = (ArrayList<Foon>) obj;
							if (al.size() == 0) {
								Utils.showDialog(parent, R.string.msg_no_foon);
							} else {

								Bundle b = new Bundle();
								b.putSerializable("extraData", al);
								// Passing type, value and eating filter gives FoonList what it
								// needs to repeat the same coordinate search.
								b.putInt("foonListType", FoonList.TYPE_COORD);
								b.putString("foonListValue", ll);
								b.putString("eating", getArg().getString("eating", null));
								FoonList f = new FoonList();
								f.setArg(b);
								parent.addFragment(f);
							}

						}
					}
				});

			}
		}).start();

	}

	/**
	 * Cluster item for one Foon; its position is taken once from the Foon's location, latitude
	 * first.
	 */
	private class FoonItem implements ClusterItem {
		private Foon f;
		private final LatLng mPosition;

		public FoonItem(Foon f) {
			this.f = f;
			mPosition = new LatLng(f.getLocation()[0], f.getLocation()[1]);
		}

		public LatLng getPosition() {
			return mPosition;
		}
	}

	private void setupMarkers() {

		// Clears markers from any earlier resume before the items are added to the new cluster
		// manager.
		mMap.clear();
		fMap = new HashMap<LatLng, ArrayList<Foon>>();
		for (Foon f : fList) {
			FoonItem i = new FoonItem(f);
			mClusterManager.addItem(i);
			// LatLng compares by value, so Foons with equal coordinates end up in one list.
			if (!fMap.containsKey(i.getPosition())) {
				fMap.put(i.getPosition(), new ArrayList<Foon>());
			}
			fMap.get(i.getPosition()).add(f);
		}

		// Camera choice: the saved position first, then the search centre from extraData1 at zoom
		// 5, else the device location at zoom 0.
		if (pos != null) {
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos));
		}
		// get centre from searchtxt
		else if (getArg().containsKey("extraData1")) {
			zoom =5;
			double[] d = getArg().getDoubleArray("extraData1");
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(d[0], d[1]), 5));
		} else {
			double[] d = LocationImpl.getAvailableLocation();
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(d[0], d[1]), 0));
		}
		// The items are only drawn once cluster() runs.
		mClusterManager.cluster();
	}
}
