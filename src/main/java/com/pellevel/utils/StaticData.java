/*
 * Keeps app-wide state in static fields: the signed-in user, preferences, resources, screen
 * metrics and app version, plus a fixed list of distance choices. init must run from an Activity
 * before the other methods, because getDIP, getUDID and the language and email accessors read the
 * fields it fills. It does its work only while appContext is still null, so later calls change
 * nothing. Preference writes use commit, which saves synchronously.
 */
package com.pellevel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.pellevel.model.IdName;
import com.pellevel.model.User;

import java.util.ArrayList;

public class StaticData {
	public static String appVersion = "1.0";
	public static User user;
	
	
	/**
	 * Ordered from largest to smallest, each entry pairing a metre count with its label.
	 */
	public static final ArrayList<IdName> DISTANCES = new ArrayList<IdName>();
	
	
	static{
		DISTANCES.add(new IdName(2000L,"2000m"));
		DISTANCES.add(new IdName(1000L,"1000m"));
		DISTANCES.add(new IdName(500L,"500m"));
		DISTANCES.add(new IdName(100L,"100m"));
	}
	
	 

	/* Internals */
	public static SharedPreferences pref;
	public static Context appContext;
	public static Resources res;
	public static float density;
	public static int width;
	public static int height;
	public static int screenSize;//Configuration.SCREENLAYOUT_SIZE_MASK,Configuration.SCREENLAYOUT_SIZE_NORMAL =2 ,LARGE =3,XLARGE=4

	public static void init(Activity ctx) {
		if (appContext == null) {
			appContext = ctx.getApplicationContext();
			pref = PreferenceManager.getDefaultSharedPreferences(appContext);
			res = appContext.getResources();
			density = res.getDisplayMetrics().density;
			width = res.getDisplayMetrics().widthPixels;
			height = res.getDisplayMetrics().heightPixels;
			screenSize=res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			// On extra-large screens the scale factor is forced to 2 whatever density the display
			// reports.
			if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
                density = 2f;
			try {

				appVersion = ctx.getPackageManager().getPackageInfo(
						ctx.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (user == null)
				user=(User)ObjectSerializer.deserialize(pref.getString(Const.USER, null));
		}
	}
	
	public static int getDIP(int val) {
		// Scales by density and truncates; for example, 15 at density 1.5 gives 22.5, which
		// becomes 22.
		return (int) (val * density);
	}

	public static String getUDID() {
		return Settings.Secure.getString(appContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
	
	public static int getLang() {
		// Returns 0 when no language has been stored.
		return pref.getInt(Const.LANGUAGE, 0);
	}
	
	public static void setLang(int lang) {
		pref.edit().putInt(Const.LANGUAGE, lang).commit();
	}
	
	public static void setRememberredMail(String remMail) {
		pref.edit().putString(Const.REMEMBMAIL, remMail).commit();
	}

	public static String getRememberredMail() {
		return pref.getString(Const.REMEMBMAIL, "");
	}


	public static void clear() {
		// Ends the whole process instead of resetting these fields.
		System.exit(0);
	}
	
	private StaticData() {
	}
}
