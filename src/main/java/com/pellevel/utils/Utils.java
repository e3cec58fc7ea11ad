/*
 * Static helpers for alert dialogs, email checks, the soft keyboard, network state and hiding a
 * folder's pictures from the gallery. The showDialog overloads turn string resources into text
 * with the given Context, then funnel into two builders: one with a single OK button and one with
 * two buttons. isOnline reads StaticData.appContext, so StaticData must be set up first.
 */
package com.pellevel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;

public class Utils {

	public static void showDialog(Context ctx, int msg) {
		showDialog(ctx, ctx.getString(msg));
	}

	public static void showDialog(Context ctx, String msg) {
		showDialog(ctx, msg, null);
	}

	public static void showDialog(Context ctx, int msg, DialogInterface.OnClickListener listener) {
		showDialog(ctx, ctx.getString(msg), listener);
	}

	/**
	 * A message with one OK button; the listener, when given, runs on that button.
	 */
	public static void showDialog(Context ctx, String msg, DialogInterface.OnClickListener listener) {
		// A null listener, as the shorter overloads pass, still lets OK close the dialog.
		new AlertDialog.Builder(ctx).setMessage(msg).setPositiveButton(android.R.string.ok, listener).show();
	}

	public static void showDialog(Context ctx, int msg, int btn1, int btn2, DialogInterface.OnClickListener listener) {
		showDialog(ctx, ctx.getString(msg), ctx.getString(btn1), ctx.getString(btn2), listener);
	}

	/**
	 * A question: the listener runs on the first button only, the second just closes.
	 */
	public static void showDialog(Context ctx, String msg, String btn1, String btn2, DialogInterface.OnClickListener listener) {
		showDialog(ctx, msg, btn1, btn2, listener, null);
	}

	public static void showDialog(Context ctx, String msg, String btn1, String btn2, DialogInterface.OnClickListener listener1,
			DialogInterface.OnClickListener listener2) {
		// btn1 is the positive button and btn2 the negative one. Each closes the dialog after its
		// listener, if any, has run.
		new AlertDialog.Builder(ctx).setMessage(msg).setPositiveButton(btn1, listener1).setNegativeButton(btn2, listener2).show();
	}

	public static boolean isValidEmail(String email) {
		// Null is rejected before matching. The platform pattern checks only the address's form.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static void hideKeyboard(Activity act) {
		// With no focused view there is no window token to use, so nothing is hidden.
		View v = act.getCurrentFocus();
		if (v != null)
			hideKeyboard(act, v);
	}

	public static void hideKeyboard(Activity act, View v) {
		InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static void showKeyboard(Activity act, View v) {
		// Focus comes first because showSoftInput acts on the focused view. SHOW_IMPLICIT lets the
		// system decline.
		v.requestFocus();
		InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}

	public static boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) StaticData.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// There is no network info when no network is active. A network that is present but not
		// yet connected counts as offline.
		return ni != null && ni.isConnected();
	}

	/**
	 * Keeps the gallery from listing the pictures of dir.
	 */
	public static void createNoMediaFile(File dir) {
		try {
			// createNewFile returns false without error if the file exists, so repeated calls do
			// no harm. A missing dir makes it throw, which is only logged.
			new File(dir, ".nomedia").createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
