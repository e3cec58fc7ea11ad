package com.pellevel.utils.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Bitmap helpers: circular crop and scaling down.
 */
public class ImageUtils {

	/**
	 * Returns the bitmap turned by degrees around its centre and cut to the circle centred in it,
	 * as a square ARGB_8888 bitmap as wide as the bitmap's shorter side, transparent outside the
	 * circle.
	 */
	public static Bitmap getCircularBitmap(Bitmap bm, int degrees) {
		int side = Math.min(bm.getWidth(), bm.getHeight());
		Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(out);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		c.drawCircle(side / 2f, side / 2f, side / 2f, p);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		c.rotate(degrees, side / 2f, side / 2f);
		c.drawBitmap(bm, (side - bm.getWidth()) / 2f, (side - bm.getHeight()) / 2f, p);
		return out;
	}

	/**
	 * Scales bm down, keeping its aspect ratio, to fit in width x height (never up; a bitmap that
	 * fits is returned as is). n is the number of steps: large reductions go by halving, at most
	 * n-1 times, before the last scale to size, which keeps the result smooth.
	 */
	public static Bitmap getCompressedBm(Bitmap bm, int width, int height, int n) {
		float s = Math.min(width / (float) bm.getWidth(), height / (float) bm.getHeight());
		if (s >= 1)
			return bm;
		int w = Math.max(1, Math.round(bm.getWidth() * s));
		int h = Math.max(1, Math.round(bm.getHeight() * s));
		Bitmap out = bm;
		for (int i = 1; i < n && out.getWidth() / 2 >= w && out.getHeight() / 2 >= h; i++)
			out = Bitmap.createScaledBitmap(out, out.getWidth() / 2, out.getHeight() / 2, true);
		return Bitmap.createScaledBitmap(out, w, h, true);
	}
}
