// Stand-in for Google Maps' MapView (a plain renderer, no real map): markers are small clickable child views placed by Web Mercator.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * At zoom 0 the whole world is 256 dp wide; each zoom step doubles it. The camera target sits in
 * the middle of the view. A marker view has the Marker as its tag, its bottom centre on the point;
 * the info window sits above it. Map attributes in XML are ignored.
 */
public class MapView extends FrameLayout {
	private final GoogleMap map = new GoogleMap(this);
	private final LinkedHashMap<Marker, View> markers = new LinkedHashMap<Marker, View>();
	private Marker infoMarker;
	private View infoView;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFDDE6EE);
	}

	public MapView(Context context) {
		this(context, null);
	}

	/** Lifecycle calls: the plain renderer keeps no state to save or release. */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	/** The same map every time. */
	public GoogleMap getMap() {
		return map;
	}

	/** For tests: the markers shown, in the order they were added. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers.keySet());
	}

	/** For tests: the clickable view of a marker, or null when it was removed. */
	public View getMarkerView(Marker m) {
		return markers.get(m);
	}

	/** For tests: the clickable info window now shown, or null. */
	public View getInfoWindowView() {
		return infoView;
	}

	boolean hasMarker(Marker m) {
		return markers.containsKey(m);
	}

	void addMarker(final Marker m, BitmapDescriptor icon) {
		if (icon == null) {
			icon = BitmapDescriptorFactory.defaultMarker(0);
		}
		ImageView v = new ImageView(getContext());
		v.setImageDrawable(icon.toDrawable(getContext()));
		v.setTag(m);
		v.setContentDescription(m.getTitle());
		v.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				map.onMarkerClick(m);
			}
		});
		markers.put(m, v);
		addView(v, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	void removeMarker(Marker m) {
		if (m == infoMarker) {
			hideInfoWindow();
		}
		View v = markers.remove(m);
		if (v != null) {
			removeView(v);
		}
	}

	void removeAllMarkers() {
		for (Marker m : getMarkers()) {
			removeMarker(m);
		}
	}

	void showInfoWindow(Marker m, View window) {
		hideInfoWindow();
		infoMarker = m;
		infoView = window;
		addView(window, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	void hideInfoWindow() {
		if (infoView != null) {
			removeView(infoView);
		}
		infoMarker = null;
		infoView = null;
	}

	boolean isInfoWindowShown(Marker m) {
		return m == infoMarker;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (View v : markers.values()) {
			place(v, (Marker) v.getTag(), 0);
		}
		if (infoView != null) {
			place(infoView, infoMarker, markers.get(infoMarker).getMeasuredHeight());
		}
	}

	/** Lays out v with its bottom centre lift pixels above the marker's point. */
	private void place(View v, Marker m, int lift) {
		CameraPosition cam = map.getCameraPosition();
		double scale = 256 * getResources().getDisplayMetrics().density * Math.pow(2, cam.zoom);
		int x = toPixels((worldX(m.getPosition()) - worldX(cam.target)) * scale + getWidth() / 2.0);
		int y = toPixels((worldY(m.getPosition()) - worldY(cam.target)) * scale + getHeight() / 2.0)
				- lift;
		int w = v.getMeasuredWidth();
		int h = v.getMeasuredHeight();
		v.layout(x - w / 2, y - h, x - w / 2 + w, y);
	}

	/** Far off-screen points are held at a distance that int pixels can hold. */
	private static int toPixels(double d) {
		return (int) Math.max(-1e6, Math.min(1e6, d));
	}

	/** Web Mercator: 0 at longitude -180, 1 at +180. */
	private static double worldX(LatLng p) {
		return (p.longitude + 180) / 360;
	}

	/** Web Mercator: 0 at the top (about 85 degrees north), 1 at the bottom. */
	private static double worldY(LatLng p) {
		double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, p.latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}
}
