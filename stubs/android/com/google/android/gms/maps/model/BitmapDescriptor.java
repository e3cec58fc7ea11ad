// Stand-in for Google Maps' BitmapDescriptor (a plain renderer, no real map): a marker icon, a bitmap or a dot of one hue.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public final class BitmapDescriptor {
	private final Bitmap bitmap;
	private final float hue;

	BitmapDescriptor(Bitmap bitmap, float hue) {
		this.bitmap = bitmap;
		this.hue = hue;
	}

	/** How MapView draws this icon: the bitmap, or else a round 16 dp dot in the hue. */
	public Drawable toDrawable(Context context) {
		if (bitmap != null) {
			return new BitmapDrawable(context.getResources(), bitmap);
		}
		ShapeDrawable d = new ShapeDrawable(new OvalShape());
		int size = Math.round(16 * context.getResources().getDisplayMetrics().density);
		d.setIntrinsicWidth(size);
		d.setIntrinsicHeight(size);
		d.getPaint().setColor(Color.HSVToColor(new float[] { hue, 1, 1 }));
		return d;
	}
}
