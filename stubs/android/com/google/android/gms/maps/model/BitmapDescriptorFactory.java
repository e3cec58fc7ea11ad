// Stand-in for Google Maps' BitmapDescriptorFactory (a plain renderer, no real map).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	/** A round marker in the given hue (0 to 360 degrees, 0 is red). */
	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(null, hue);
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap, 0);
	}
}
