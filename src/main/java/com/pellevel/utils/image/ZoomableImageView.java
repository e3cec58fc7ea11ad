package com.pellevel.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose bitmap the user can pinch-zoom (from fit-to-view up to MAX_ZOOM times that)
 * and drag while zoomed in.
 */
public class ZoomableImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaler;
	private boolean zoomable;
	/** The zoom over the fit-to-view scale. */
	private float zoom = 1;
	private float lastX, lastY;

	public ZoomableImageView(Context context) {
		this(context, null);
	}

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				float f = Math.max(1 / zoom, Math.min(MAX_ZOOM / zoom, d.getScaleFactor()));
				zoom *= f;
				matrix.postScale(f, f, d.getFocusX(), d.getFocusY());
				keepInView();
				return true;
			}
		});
	}

	/**
	 * Shows the bitmap fitted to the view; zoomable false shows it fitted with no zoom or drag
	 * (as for a placeholder).
	 */
	public void setImageBitmap(Bitmap bm, boolean zoomable) {
		this.zoomable = zoomable;
		setScaleType(zoomable ? ScaleType.MATRIX : ScaleType.FIT_CENTER);
		super.setImageBitmap(bm);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** Puts the image centred and fitted in the view, unzoomed. */
	private void fit() {
		zoom = 1;
		if (!zoomable || getDrawable() == null || getWidth() == 0 || getHeight() == 0)
			return;
		int dw = getDrawable().getIntrinsicWidth(), dh = getDrawable().getIntrinsicHeight();
		float s = Math.min(getWidth() / (float) dw, getHeight() / (float) dh);
		matrix.setScale(s, s);
		matrix.postTranslate((getWidth() - dw * s) / 2, (getHeight() - dh * s) / 2);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (!zoomable)
			return super.onTouchEvent(e);
		scaler.onTouchEvent(e);
		int i = e.getActionIndex();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = e.getX();
			lastY = e.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Drag on with a finger that stays down.
			i = i == 0 ? 1 : 0;
			lastX = e.getX(i);
			lastY = e.getY(i);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scaler.isInProgress()) {
				matrix.postTranslate(e.getX() - lastX, e.getY() - lastY);
				keepInView();
			}
			lastX = e.getX();
			lastY = e.getY();
			break;
		}
		return true;
	}

	/** Centres the image on each axis where it is smaller than the view, else keeps its edges out of it. */
	private void keepInView() {
		float[] v = new float[9];
		matrix.getValues(v);
		float w = getDrawable().getIntrinsicWidth() * v[Matrix.MSCALE_X];
		float h = getDrawable().getIntrinsicHeight() * v[Matrix.MSCALE_Y];
		matrix.postTranslate(shift(v[Matrix.MTRANS_X], w, getWidth()), shift(v[Matrix.MTRANS_Y], h, getHeight()));
		setImageMatrix(matrix);
	}

	private static float shift(float pos, float size, int view) {
		if (size <= view)
			return (view - size) / 2 - pos;
		return Math.max(view - size - pos, Math.min(-pos, 0));
	}
}
