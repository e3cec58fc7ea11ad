package com.pellevel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.pellevel.custom.CustomActivity;
import com.pellevel.utils.StaticData;

/**
 * The launcher: shows the splash, then the tabs for a user restored from the preferences, else
 * the login choices.
 */
public class Splash extends CustomActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(THIS, StaticData.user != null ? TabActivity.class : PreLogin.class));
				finish();
			}
		}, 2000);
	}
}
