/*
 * Abstract callback whose subclasses handle a Location passed to onLocationChange.
 */
package com.pellevel.location;

import android.location.Location;

public abstract class LocationAdapter {

	public abstract void onLocationChange(Location loc);
}
