// Stand-in for the Facebook SDK 3 UiLifecycleHelper: a plain sign-in stand-in, no network.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Ties an activity's StatusCallback to whichever session is active, from onCreate to onDestroy,
 * and hands activity results to the active session.
 */
public class UiLifecycleHelper {
	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		Session.follow(callback);
	}

	/** Nothing to do: state changes are posted to the main thread whether resumed or not. */
	public void onResume() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Session s = Session.getActiveSession();
		if (s != null)
			s.onActivityResult(activity, requestCode, resultCode, data);
	}

	/** Nothing to do, see onResume. */
	public void onPause() {
	}

	public void onDestroy() {
		Session.unfollow(callback);
	}

	/** Nothing to save: the active session lives as long as the process. */
	public void onSaveInstanceState(Bundle outState) {
	}
}
