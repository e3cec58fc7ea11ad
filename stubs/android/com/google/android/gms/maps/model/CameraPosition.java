// Stand-in for Google Maps' CameraPosition (a plain renderer, no real map): the point in the middle of the view and the zoom.
package com.google.android.gms.maps.model;

public final class CameraPosition {
	public final LatLng target;
	/** 0 shows the whole world in 256 dp; each step doubles the scale. */
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	@Override
	public String toString() {
		return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
	}
}
