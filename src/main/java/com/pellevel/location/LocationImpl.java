package com.pellevel.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.pellevel.utils.StaticData;

import java.util.ArrayList;

/**
 * Feeds the device's location to the listeners added here. Updates run from the LocationManager
 * while at least one listener is added; the last fix stays available after that.
 */
public class LocationImpl {
	private static final ArrayList<LocationAdapter> LISTENERS = new ArrayList<LocationAdapter>();
	private static LocationManager manager;
	private static Location last;

	private static final LocationListener FEED = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			last = location;
			// A copy, since a listener may remove itself when called.
			for (LocationAdapter l : new ArrayList<LocationAdapter>(LISTENERS))
				l.onLocationChange(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public static void addListener(LocationAdapter l) {
		if (l == null || LISTENERS.contains(l))
			return;
		LISTENERS.add(l);
		if (LISTENERS.size() == 1)
			start();
	}

	public static void removeListener(LocationAdapter l) {
		if (LISTENERS.remove(l) && LISTENERS.isEmpty() && manager != null)
			manager.removeUpdates(FEED);
	}

	private static void start() {
		manager = (LocationManager) StaticData.appContext.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : manager.getProviders(true)) {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (last == null || l.getTime() > last.getTime()))
					last = l;
				manager.requestLocationUpdates(provider, 60000, 50, FEED, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/**
	 * {lat, lng} of the last fix, {0, 0} before any.
	 */
	public static double[] getAvailableLocation() {
		Location l = last;
		if (l == null)
			return new double[] { 0, 0 };
		return new double[] { l.getLatitude(), l.getLongitude() };
	}
}
