/*
 * Holds shared constants: paging values, preference and extra keys, thumbnail sizes, and files
 * under a Pellevel folder on external storage. Loading the class creates the root, web, cache and
 * download folders when they are absent. It then starts background emptying of the cache and web
 * folders and writes no-media markers into those two. The first use of any field here therefore
 * triggers this folder setup.
 */
package com.pellevel.utils;

import android.os.Environment;

import java.io.File;

public class Const {
	public static final int PAGE = 1;
	public static final int PAGE_SIZE = 10;
	public static final int REQ_LOGIN = 1;

	public static final String REMEMBMAIL = "remEmail";
	public static final String EXTRA_DATA = "extraData";
	public static final String EXTRA_DATA1 = "extraData1";
	public static final String LANGUAGE = "language";

	public static final String BROADCAST_SESSION_EXPIRE = "BROADCAST_SESSION_EXPIRE";
	public static final String USER = "user";
	public static final String URL = "url";
	public static final String NAME = "Name";

	public static final int FOON_THUMB_H = 150;
	public static final int FOON_THUMB_W = 180;
	
	//root
	public static final File ROOT_DIR = new File(
			Environment.getExternalStorageDirectory(),
			"Pellevel");
	public static final File WEB_DIR = new File(ROOT_DIR, "Web");
	public static final File CACHE_DIR = new File(ROOT_DIR, "Cache");
	
	public static final File DOWNLOAD_DIR = new File(ROOT_DIR,
			"Downloads");
	/**
	 * The temporary photos live in the cache folder, so they go along with everything else once
	 * that folder passes 100 entries.
	 */
	public static final File TEMP_PHOTO = new File(CACHE_DIR,
			"pellevel_temp.png");
	public static final File TEMP_PHOTO1 = new File(CACHE_DIR,
			"pellevel_temp1.png");
	public static final File TEMP_PHOTO2 = new File(CACHE_DIR,
			"pellevel_temp2.png");
	

	static{
		if (!ROOT_DIR.exists())
			ROOT_DIR.mkdirs();

		if (!WEB_DIR.exists())
			WEB_DIR.mkdirs();
		if (!CACHE_DIR.exists())
			CACHE_DIR.mkdirs();
		
		// Each call starts its own thread, so the clearing may still be running while the lines
		// below execute.
		clearDirIfOld(CACHE_DIR);
		clearDirIfOld(WEB_DIR);
		// The clearing threads skip entries named .nomedia, so a marker made here is not removed
		// by them.
		Utils.createNoMediaFile(WEB_DIR);
		Utils.createNoMediaFile(CACHE_DIR);
	
		// Downloads get a folder but are never put through the size-based clearing.
		if (!DOWNLOAD_DIR.exists()) {
			DOWNLOAD_DIR.mkdirs();
		}
		
	}
	
	
	// Empties the directory in the background once it holds more than 100 files
	private static void clearDirIfOld(final File dir){
		new Thread(new Runnable() {
			public void run() {
				if (dir != null) {
					File[] f = dir.listFiles();
					// With 101 or more entries every file goes, not just the oldest, but the
					// no-media marker. Non-empty subdirectories stay because delete fails on them.
					if (f != null && f.length > 100) {
						for (File f1:f)
							if (!f1.getName().equals(".nomedia"))
								f1.delete();
					}
				}
			}
		}).start();
	}
	
}
