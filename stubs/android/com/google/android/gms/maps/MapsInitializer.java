// Stand-in for Google Maps' MapsInitializer (a plain renderer, no real map): there is nothing to set up.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public final class MapsInitializer {
	private MapsInitializer() {
	}

	/** Declares the exception as callers expect; the plain renderer needs no services, so it never throws. */
	public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
	}
}
