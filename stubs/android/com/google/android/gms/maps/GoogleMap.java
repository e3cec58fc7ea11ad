// Stand-in for Google Maps' GoogleMap (a plain renderer, no real map): keeps the camera and listeners; its MapView draws the markers.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	/** Returns true when it handled the click; false lets the map show the marker's info window. */
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	/** getInfoWindow gives the whole window; when it is null, getInfoContents goes in a plain frame. */
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final MapView view;
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0);
	private OnCameraChangeListener cameraListener;
	private OnMarkerClickListener markerListener;
	private OnInfoWindowClickListener infoWindowListener;
	private InfoWindowAdapter adapter;

	private final Marker.Owner owner = new Marker.Owner() {
		public void showInfoWindow(Marker m) {
			if (view.hasMarker(m)) {
				view.showInfoWindow(m, infoWindow(m));
			}
		}

		public void hideInfoWindow(Marker m) {
			if (view.isInfoWindowShown(m)) {
				view.hideInfoWindow();
			}
		}

		public boolean isInfoWindowShown(Marker m) {
			return view.isInfoWindowShown(m);
		}

		public void remove(Marker m) {
			view.removeMarker(m);
		}
	};

	GoogleMap(MapView view) {
		this.view = view;
	}

	/** The plain renderer has one look only: map type and layers change nothing. */
	public void setMapType(int type) {
	}

	public void setBuildingsEnabled(boolean enabled) {
	}

	public void setIndoorEnabled(boolean enabled) {
	}

	public void setTrafficEnabled(boolean enabled) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(options, owner);
		view.addMarker(m, options.getIcon());
		return m;
	}

	/** Removes every marker (and so any info window). */
	public void clear() {
		view.removeAllMarkers();
	}

	/** Moves at once, redraws, then tells the camera listener. */
	public void moveCamera(CameraUpdate update) {
		camera = update.position;
		view.requestLayout();
		if (cameraListener != null) {
			cameraListener.onCameraChange(camera);
		}
	}

	/** No animation here: the same as moveCamera. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener l) {
		cameraListener = l;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		markerListener = l;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) {
		infoWindowListener = l;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter a) {
		adapter = a;
	}

	/** A click on a marker's view. */
	void onMarkerClick(Marker m) {
		if (markerListener == null || !markerListener.onMarkerClick(m)) {
			m.showInfoWindow();
		}
	}

	/** Builds the info window: the adapter's window, else its contents (or the title as text) in a white frame. */
	private View infoWindow(final Marker m) {
		View w = adapter != null ? adapter.getInfoWindow(m) : null;
		if (w == null) {
			Context c = view.getContext();
			View contents = adapter != null ? adapter.getInfoContents(m) : null;
			if (contents == null) {
				TextView t = new TextView(c);
				t.setText(m.getTitle());
				t.setTextColor(Color.BLACK);
				contents = t;
			}
			FrameLayout frame = new FrameLayout(c);
			int pad = Math.round(8 * c.getResources().getDisplayMetrics().density);
			frame.setPadding(pad, pad, pad, pad);
			frame.setBackgroundColor(Color.WHITE);
			frame.addView(contents);
			w = frame;
		}
		w.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (infoWindowListener != null) {
					infoWindowListener.onInfoWindowClick(m);
				}
			}
		});
		return w;
	}
}
