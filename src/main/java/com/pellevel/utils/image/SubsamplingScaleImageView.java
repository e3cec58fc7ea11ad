package com.pellevel.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows an image file, decoded subsampled when it is much larger than the view, and lets the
 * user drag it and pinch-scale it. Scales count view pixels per pixel of the file's image; the
 * image first fits the view, which is also the minimum scale until setMinScale changes it.
 */
public class SubsamplingScaleImageView extends View {

	/** Told once the file has been decoded (success) or could not be, with the image's size. */
	public interface DataListener {
		void onImageLoad(boolean success, int width, int height);
	}

	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaler;
	private DataListener listener;
	private Bitmap bitmap;
	/** The size of the file's image. */
	private int srcW, srcH;
	/** The current scale and the view position of the image's top left corner. */
	private float scale, tx, ty;
	private float fitScale, minScale = -1;
	private boolean fitted;
	private float lastX, lastY;

	public SubsamplingScaleImageView(Context context) {
		this(context, null);
	}

	public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SubsamplingScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				scaleTo(scale * d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				return true;
			}
		});
	}

	public void setDataListener(DataListener l) {
		listener = l;
	}

	/**
	 * Shows the image file at path, subsampled by a power of 2 that keeps it at least as large as
	 * the view (or the screen, when the view has no size yet). Tells the listener the outcome.
	 */
	public void setImageFile(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		bitmap = null;
		fitted = false;
		if (o.outWidth > 0 && o.outHeight > 0) {
			srcW = o.outWidth;
			srcH = o.outHeight;
			int w = getWidth(), h = getHeight();
			if (w == 0 || h == 0) {
				w = getResources().getDisplayMetrics().widthPixels;
				h = getResources().getDisplayMetrics().heightPixels;
			}
			int sample = 1;
			while (srcW / (sample * 2) >= w && srcH / (sample * 2) >= h)
				sample *= 2;
			o = new BitmapFactory.Options();
			o.inSampleSize = sample;
			bitmap = BitmapFactory.decodeFile(path, o);
		}
		if (bitmap != null && getWidth() > 0 && getHeight() > 0)
			fit();
		invalidate();
		if (listener != null) {
			if (bitmap != null)
				listener.onImageLoad(true, srcW, srcH);
			else
				listener.onImageLoad(false, 0, 0);
		}
	}

	/** Sets the least scale the user can reach; the image grows to it if it is smaller now. */
	public void setMinScale(float min) {
		minScale = min;
		if (fitted && scale < min)
			scaleTo(min, getWidth() / 2f, getHeight() / 2f);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (bitmap != null && !fitted && w > 0 && h > 0)
			fit();
	}

	/** Centres the image in the view at the scale that fits it. */
	private void fit() {
		fitScale = Math.min(getWidth() / (float) srcW, getHeight() / (float) srcH);
		fitted = true;
		scale = Math.max(fitScale, minScale);
		tx = (getWidth() - srcW * scale) / 2;
		ty = (getHeight() - srcH * scale) / 2;
		invalidate();
	}

	/** Scales about the view point (fx, fy), within the minimum and maximum scales. */
	private void scaleTo(float s, float fx, float fy) {
		float min = minScale >= 0 ? minScale : fitScale;
		s = Math.max(min, Math.min(Math.max(2f, fitScale * 4), s));
		tx = fx - (fx - tx) * s / scale;
		ty = fy - (fy - ty) * s / scale;
		scale = s;
		keepInView();
	}

	/** Keeps the image's centre inside the view. */
	private void keepInView() {
		tx = Math.max(-srcW * scale / 2, Math.min(getWidth() - srcW * scale / 2, tx));
		ty = Math.max(-srcH * scale / 2, Math.min(getHeight() - srcH * scale / 2, ty));
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (!fitted)
			return false;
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
				tx += e.getX() - lastX;
				ty += e.getY() - lastY;
				keepInView();
			}
			lastX = e.getX();
			lastY = e.getY();
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null || !fitted)
			return;
		matrix.setScale(scale * srcW / bitmap.getWidth(), scale * srcH / bitmap.getHeight());
		matrix.postTranslate(tx, ty);
		canvas.drawBitmap(bitmap, matrix, paint);
	}
}
