/*
 * One step of creating a Foon: the user picks a place, it is shown on a map, and Next stores it in
 * the shared CreateFoon.foon and opens FoonReview. Typed text goes through the adapter's Filter to
 * WebHelper.searchPlaces, whose results fill resultList; picking one runs getPlaceCoord, which
 * fetches coordinates on a worker thread and places a marker. loc and address are shared by
 * getPlaceCoord, onResume and onClick. The MapView gets its lifecycle calls from this fragment's
 * own callbacks.
 */
package com.pellevel.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;

import com.pellevel.R;
import com.pellevel.custom.CustomFragment;
import com.pellevel.utils.Commons;
import com.pellevel.utils.Utils;
import com.pellevel.web.WebHelper;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class FoonPlaceMap extends CustomFragment {

	private AutoCompleteTextView txt;
	private ArrayList<String[]> resultList;
	private double[] loc;
	private String address;
	private GoogleMap mMap;
	private MapView mMapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, R.layout.foon_place_map);

		// Routes taps on Next to onClick below.
		setTouchNClick(R.id.btnNext);

		txt = (AutoCompleteTextView) findViewById(R.id.txtPlace);
		txt.setAdapter(new PlacesAutoCompleteAdapter(getActivity(),
				R.layout.custom_drop));

		// Prefilled from the Foon being created, so coming back to this step keeps the earlier
		// choice. Next is enabled here only when an address is already held; otherwise a picked
		// place enables it in getPlaceCoord.
		address = CreateFoon.foon.getAddress();
		txt.setText(address);
		if (!Commons.isEmpty(address)) {
			findViewById(R.id.btnNext).setEnabled(true);
		}

		txt.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Utils.hideKeyboard(getActivity(), txt);

				// Each resultList entry holds the shown title at [0] and the reference for
				// placeCoordinates at [1].
				getPlaceCoord(resultList.get(position)[0],
						resultList.get(position)[1]);
			}
		});

		// Initialize the maps library before using the MapView
		try {
			// A failure is only printed; creating the view carries on.
			MapsInitializer.initialize(parent);
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		}

		mMapView = (MapView) v.findViewById(R.id.map);
		// MapView needs its lifecycle forwarded: onCreate here, then onResume, onPause and
		// onDestroyView below, since each new view brings a new MapView.
		mMapView.onCreate(savedInstanceState);
		return v;
	}

	/**
	 * loc and address are set on the worker thread; the UI part then enables Next and, when the
	 * map is ready, moves the marker to the new place.
	 */
	private void getPlaceCoord(final String title, final String ref) {
		final ProgressDialog dia = showProgressDialog(R.string.alert_wait);

		new Thread(new Runnable() {
			@Override
			public void run() {
				loc = WebHelper.placeCoordinates(ref);
				address = title;

				parent.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dia.dismiss();

						findViewById(R.id.btnNext).setEnabled(true);
						if (mMap != null)
							setupMarker(title);
					}
				});
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.btnNext) {
			Utils.hideKeyboard(parent);
			Utils.hideKeyboard(parent, txt);

			// Stores what this screen holds: either a picked place, or the values loaded from
			// CreateFoon.foon at 577 and in onResume.
			CreateFoon.foon.setLocation(loc);
			CreateFoon.foon.setAddress(address);
			parent.addFragment(new FoonReview());
		}
	}

	@Override
	public void onPause() {
		// The MapView is paused before the fragment itself.
		mMapView.onPause();
		if (mMap != null)
			mMap.setInfoWindowAdapter(null);
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Each view has its own MapView, so it is destroyed along with the view.
		mMapView.onDestroy();
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();

		// getMap can return null while the map is not ready; every use of mMap below checks for
		// that.
		mMap = mMapView.getMap();
		if (mMap != null) {
			mMap.setMyLocationEnabled(true);
			mMap.setInfoWindowAdapter(null);

			// Shows the location already stored for this Foon, titled with the address read in
			// onCreateView.
			if (CreateFoon.foon.getLocation() != null) {
				loc = CreateFoon.foon.getLocation();
				setupMarker(address);
			}

			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			mMap.setBuildingsEnabled(true);
			mMap.setIndoorEnabled(true);
			mMap.setTrafficEnabled(true);
		}
	}

	/**
	 * Needs mMap and loc set, with loc[0] as latitude and loc[1] as longitude. clear() first, so
	 * at most one marker is on the map; 30 is the marker hue in degrees and 14 the camera zoom.
	 */
	private void setupMarker(String title) {
		mMap.clear();

		MarkerOptions opt = new MarkerOptions();

		LatLng l = new LatLng(loc[0], loc[1]);
		opt.position(l).title(title);
		opt.icon(BitmapDescriptorFactory.defaultMarker(30));

		mMap.addMarker(opt);
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(l, 14));
	}

	/**
	 * Stores nothing itself: count and items come from resultList, which the filter replaces after
	 * each search.
	 */
	private class PlacesAutoCompleteAdapter extends ArrayAdapter<String>
			implements Filterable {

		public PlacesAutoCompleteAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		@Override
		public int getCount() {
			return resultList.size();
		}

		@Override
		public String getItem(int index) {
			return resultList.get(index)[0];
		}

		@Override
		public Filter getFilter() {
			return new Filter() {
				// Filter runs this on a worker thread, so the blocking search runs here; a null
				// constraint returns empty results with count 0.
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults filterResults = new FilterResults();
					if (constraint != null) {
						// Retrieve the autocomplete results. They replace resultList on the UI
						// thread, in publishResults.
						ArrayList<String[]> resultList = WebHelper.searchPlaces(constraint
								.toString());

						// Assign the data to the FilterResults
						filterResults.values = resultList;
						filterResults.count = resultList.size();
					}
					return filterResults;
				}

				@Override
				@SuppressWarnings("unchecked")
				protected void publishResults(CharSequence constraint,
						FilterResults results) {
					// A null constraint leaves the previous results in place, and the list is only
					// invalidated.
					if (constraint != null)
						resultList = (ArrayList<String[]>) results.values;
					if (results != null && results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
		}
	}
}
