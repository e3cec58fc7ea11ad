package com.pellevel.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.pellevel.utils.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads images from URLs through a file cache in Const.CACHE_DIR and a memory cache, scaling them
 * down to fit width x height when those are set. The memory cache keeps the n most recently used
 * bitmaps; older ones are only softly held, so the lists that rebind all their rows on each
 * arrival do not fetch the same images over and over while memory lasts.
 */
public class ImageLoader {

	/** Told on the UI thread of the bitmap, or of null when it could not be had. */
	public interface ImageLoadedListener {
		void imageLoaded(Bitmap bm);
	}

	private static final Handler UI = new Handler(Looper.getMainLooper());

	private final int width, height;
	private final LinkedHashMap<String, Bitmap> cache;
	private final HashMap<String, SoftReference<Bitmap>> older = new HashMap<String, SoftReference<Bitmap>>();
	/** Listeners of the URLs being fetched now. */
	private final HashMap<String, List<ImageLoadedListener>> pending = new HashMap<String, List<ImageLoadedListener>>();

	/**
	 * @param width the width to scale down to, 0 for no scaling
	 * @param height the height to scale down to, 0 for no scaling
	 * @param n how many bitmaps the memory cache holds strongly (0: none)
	 */
	public ImageLoader(int width, int height, final int n) {
		this.width = width;
		this.height = height;
		cache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, Bitmap> e) {
				if (size() <= n)
					return false;
				older.put(e.getKey(), new SoftReference<Bitmap>(e.getValue()));
				return true;
			}
		};
	}

	/**
	 * Returns the bitmap at once when it is in memory; else returns null and fetches it on a
	 * worker thread, then tells the listener. A null or empty URL returns null and fetches nothing.
	 */
	public synchronized Bitmap loadImage(final String url, ImageLoadedListener l) {
		if (url == null || url.length() == 0)
			return null;
		Bitmap bm = fromMemory(url);
		if (bm != null)
			return bm;
		List<ImageLoadedListener> ls = pending.get(url);
		if (ls != null) {
			ls.add(l);
			return null;
		}
		ls = new ArrayList<ImageLoadedListener>();
		ls.add(l);
		pending.put(url, ls);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = fetch(url);
				UI.post(new Runnable() {
					@Override
					public void run() {
						List<ImageLoadedListener> ls;
						synchronized (ImageLoader.this) {
							if (bm != null)
								cache.put(url, bm);
							ls = pending.remove(url);
						}
						for (ImageLoadedListener l : ls)
							if (l != null)
								l.imageLoaded(bm);
					}
				});
			}
		}).start();
		return null;
	}

	/** The file that holds (or will hold) the image of the URL. */
	public File getImageFile(String url) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b));
			return new File(Const.CACHE_DIR, sb.toString());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Frees the memory cache. */
	public synchronized void clear() {
		cache.clear();
		older.clear();
	}

	private Bitmap fromMemory(String url) {
		Bitmap bm = cache.get(url);
		if (bm != null)
			return bm;
		SoftReference<Bitmap> r = older.remove(url);
		bm = r == null ? null : r.get();
		if (bm != null)
			cache.put(url, bm);
		return bm;
	}

	/** Downloads the URL into its file unless it is there already, then decodes it. */
	private Bitmap fetch(String url) {
		File f = getImageFile(url);
		try {
			if (!f.exists()) {
				Const.CACHE_DIR.mkdirs();
				File tmp = File.createTempFile(f.getName(), ".tmp", Const.CACHE_DIR);
				HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
				try {
					if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
						return null;
					InputStream in = con.getInputStream();
					OutputStream out = new FileOutputStream(tmp);
					byte[] buf = new byte[8192];
					int r;
					while ((r = in.read(buf)) != -1)
						out.write(buf, 0, r);
					out.close();
					in.close();
					tmp.renameTo(f);
				} finally {
					con.disconnect();
					// Nothing left to delete after a successful rename.
					tmp.delete();
				}
			}
			Bitmap bm = decode(f);
			// A file that does not decode is dropped, so that a later call fetches it again.
			if (bm == null)
				f.delete();
			return bm;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Decodes the file, scaled down to fit width x height when they are set. */
	private Bitmap decode(File f) {
		if (width <= 0 || height <= 0)
			return BitmapFactory.decodeFile(f.getPath());
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), o);
		if (o.outWidth <= 0 || o.outHeight <= 0)
			return null;
		int sample = 1;
		while (o.outWidth / (sample * 2) >= width && o.outHeight / (sample * 2) >= height)
			sample *= 2;
		o = new BitmapFactory.Options();
		o.inSampleSize = sample;
		Bitmap bm = BitmapFactory.decodeFile(f.getPath(), o);
		if (bm == null)
			return null;
		float s = Math.min(width / (float) bm.getWidth(), height / (float) bm.getHeight());
		if (s >= 1)
			return bm;
		return Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(bm.getWidth() * s)),
				Math.max(1, Math.round(bm.getHeight() * s)), true);
	}
}
