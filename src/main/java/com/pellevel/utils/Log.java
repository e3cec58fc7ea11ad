package com.pellevel.utils;

import com.pellevel.BuildConfig;

/**
 * Logs only in debug builds, under one tag unless another is given.
 */
public class Log {
	private static final String TAG = "Pellevel";

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG)
			android.util.Log.e(tag, msg + "");
	}
}
