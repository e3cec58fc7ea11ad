/*
 * Posts a status with an attached image to Twitter, and authorizes first when no access token is
 * stored. updateStatus builds a TwitterApp from the key and secret resources and registers a
 * listener, so a successful authorize() reaches the same posting path as a stored token. Posting
 * runs on a background thread behind a progress dialog, and both outcomes return to the UI thread
 * to close the dialog and report.
 */
package com.pellevel.twitter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.pellevel.R;
import com.pellevel.utils.Log;
import com.pellevel.utils.Utils;

import java.io.File;

import twitter4j.StatusUpdate;

public class TwitterShare {

	private static void postStatus(
			final TwitterApp tw,
			final Activity act,
			final String st,
			final File img) {
		final ProgressDialog dia = ProgressDialog.show(act, null,
				act.getString(R.string.alert_wait));
		new Thread(new Runnable() {
			public void run() {
				try {
					// Text longer than 100 characters is cut to its first 100; for example, a
					// 130-character status keeps characters 0 to 99.
					final String s=st.length()>100?st.substring(0, 100):st;
					Log.e(s.length()+"="+s);
					StatusUpdate status= new StatusUpdate(s);
					status.setMedia(img);
					tw.updateStatus(status);
					act.runOnUiThread(new Runnable() {
						public void run() {
							dia.dismiss();
							Toast.makeText(act, R.string.msg_foon_tw,
									Toast.LENGTH_SHORT).show();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					act.runOnUiThread(new Runnable() {
						public void run() {
							dia.dismiss();
							Utils.showDialog(act, R.string.err_twitter);
						}
					});
				}
			}
		}).start();
	}

	public static void updateStatus(final Activity act, final String status,
			final File img) {

		final TwitterApp tw = new TwitterApp(act,
				act.getString(R.string.twitter_key),
				act.getString(R.string.twitter_secret));
		tw.setListener(new TwitterAuthListener() {
			@Override
			public void onError(String value) {
				Utils.showDialog(act, R.string.err_twitter);
			}

			@Override
			public void onComplete(String value) {
				postStatus(tw, act, status,img);
			}
		});
		if (tw.hasAccessToken()) {
			postStatus(tw, act, status,img);
		} else {
			tw.authorize();
		}
	}

}
