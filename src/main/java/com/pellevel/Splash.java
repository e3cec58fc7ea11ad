package com.pellevel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.pellevel.custom.CustomActivity;
import com.pellevel.model.User;
import com.pellevel.utils.Const;
import com.pellevel.utils.ObjectSerializer;
import com.pellevel.utils.StaticData;

/**
 * The launcher: shows the splash, then the tabs for the user saved in the preferences, else the
 * login choices. The saved user replaces any held in memory, which a logout leaves there.
 */
public class Splash extends CustomActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		StaticData.user = (User) ObjectSerializer.deserialize(StaticData.pref.getString(Const.USER, null));

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(THIS, StaticData.user != null ? TabActivity.class : PreLogin.class));
				finish();
			}
		}, 2000);
	}
}
