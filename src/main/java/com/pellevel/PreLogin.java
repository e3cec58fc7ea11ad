/*
 * Acts as the entry screen, offering email login, registration or Facebook sign-in. `initFacebook`
 * drops any active Facebook session and registers this activity as the session's status callback
 * through a `UiLifecycleHelper`. When the session opens, `call` starts a chain: `loadUserFbInfo`,
 * then `loadUserFbFriends`, then `doFbRegister`, then `goHome`. Each step shows a progress dialog
 * and offers a retry when its Graph request fails. `Login` and `Register` are started with
 * `Const.REQ_LOGIN`, and a `RESULT_OK` from either also ends in `goHome`. The lifecycle overrides
 * forward to `uiHelper`, which `onCreate` creates before any of them can run.
 */
package com.pellevel;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.pellevel.custom.CustomActivity;
import com.pellevel.fragments.FoonDetail;
import com.pellevel.model.User;
import com.pellevel.utils.Const;
import com.pellevel.utils.Log;
import com.pellevel.utils.ObjectSerializer;
import com.pellevel.utils.StaticData;
import com.pellevel.utils.Utils;
import com.pellevel.web.WebHelper;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PreLogin extends CustomActivity implements Session.StatusCallback {

	private UiLifecycleHelper uiHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pre_login);
		setTouchNClick(R.id.btnLogin);
		setTouchNClick(R.id.btnRegister);

		initFacebook(savedInstanceState);
	}
	
	/**
	 * Closing and clearing any existing session means each visit starts signed out of Facebook.
	 * The button then requests only the email, friends and location read permissions.
	 */
	private void initFacebook(Bundle savedInstanceState){
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().closeAndClearTokenInformation();
			Session.setActiveSession(null);
		}

		uiHelper = new UiLifecycleHelper(this, this);
		uiHelper.onCreate(savedInstanceState);
		List<String> all = Arrays.asList("email", "user_friends",
				"user_location");
		final LoginButton authButton = (LoginButton) findViewById(R.id.btnFbLogin);
		authButton.setReadPermissions(all);
		authButton.setOnTouchListener(TOUCH);
		authButton.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
	}

	/**
	 * The dialog is dismissed before the error is checked, so it closes on both paths. On failure,
	 * the same listener serves both buttons and only the positive one retries. Cancel just closes
	 * the dialog.
	 */
	private void loadUserFbInfo() {
		final ProgressDialog dia = showProgressDialog(R.string.alert_loading);
		Request.newMeRequest(Session.getActiveSession(),
				new Request.GraphUserCallback() {

					@Override
					public void onCompleted(final GraphUser user,
							Response response) {
						dia.dismiss();
						if (response.getError() == null)
							loadUserFbFriends(user);
						else {
							DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == DialogInterface.BUTTON_POSITIVE)
										loadUserFbInfo();
								}
							};
							Utils.showDialog(THIS, response.getError()
									.getErrorMessage(),
									getString(R.string.try_again),
									getString(R.string.cancel), ocl, ocl);
						}
					}
				}).executeAsync();
	}

	/**
	 * This step receives the already loaded profile and passes it along, so a retry only repeats
	 * the friends request.
	 */
	private void loadUserFbFriends(final GraphUser user) {
		final ProgressDialog dia = showProgressDialog(R.string.alert_loading);
		Request.newMyFriendsRequest(Session.getActiveSession(),
				new Request.GraphUserListCallback() {

					@Override
					public void onCompleted(List<GraphUser> users,
											Response response) {
						dia.dismiss();
						if (response.getError() == null)
							doFbRegister(user, users);
						else {
							DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == DialogInterface.BUTTON_POSITIVE)
										loadUserFbFriends(user);
								}
							};
							Utils.showDialog(THIS, response.getError()
									.getErrorMessage(),
									getString(R.string.try_again),
									getString(R.string.cancel), ocl, ocl);
						}
					}
				}).executeAsync();
	}

	/**
	 * Builds a `User` from the Graph profile on a background thread, sends it with
	 * `WebHelper.doFbLogin` and then checks `u.getErrMsg()` on the UI thread. A null message
	 * stores the user and goes home.
	 */
	private void doFbRegister(final GraphUser user, final List<GraphUser> users) {
		final ProgressDialog dia = showProgressDialog(R.string.alert_login);
		new Thread(new Runnable() {

			@Override
			public void run() {
				final User u = new User();
				u.setUsername(user.getUsername());
				u.setFname(user.getFirstName());
				u.setLname(user.getLastName());
				// Appending "" turns a missing property into the text "null" rather than a null
				// value. The same holds for gender and bio.
				u.setEmail(user.getProperty("email") + "");
				u.setSex(user.getProperty("gender") + "");
				u.setBday(user.getBirthday());
				// The location property is parsed as JSON and only its "name" field is kept. If
				// parsing fails, the stack trace is printed and the location stays unset.
				try {
					u.setLocation(new JSONObject(
							user.getProperty("location") + "").optString("name"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				u.setBio(user.getProperty("bio") + "");
				u.setFbId(user.getId());
				u.setFbUrl(user.getLink());
				
				// Each id is written with a leading comma, and `substring(1)` removes the first
				// one. For example, ids 12 and 34 give ",12,34" and then "12,34". An empty friend
				// list gives "", which takes the else branch.
				StringBuilder sb = new StringBuilder();
				for (GraphUser g : users) {
					sb.append("," + g.getId());
				}
				String fl = sb.toString();
				if (fl.length() > 1)
					u.setFbFriends(fl.substring(1));
				else
					u.setFbFriends("");

				WebHelper.doFbLogin(u);
				runOnUiThread(new Runnable() {

					public void run() {
						dia.dismiss();
						if (u.getErrMsg() != null)
							Utils.showDialog(THIS, u.getErrMsg());
						else {
							StaticData.user = u;
							goHome();
						}
					};
				});
			}
		}).start();
	}

	@Override
	public void call(final Session session, final SessionState state,
			final Exception exception) {
		
		// `getMessage()+""` keeps a null message from failing `toLowerCase`. An error naming both
		// permission terms offers to open the Facebook app's store page. Any other error shows the
		// generic message with the exception text appended.
		if (exception != null) {
			String msg = exception.getMessage()+"";
			msg = msg.toLowerCase();
			if(msg.contains("basic_info") && msg.contains("public_profile")){
				Utils.showDialog(THIS, R.string.err_fb_login_update,R.string.update_now,R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.facebook.katana"));
						startActivity(Intent.createChooser(i, "Open with"));
					}
				});
			
			}
			else
				Utils.showDialog(THIS, getString(R.string.err_fb_login) + exception.getMessage());
		} else if (session.isOpened()) {
			loadUserFbInfo();
		}

	}

	

	@Override
	public void onResume() {
		super.onResume();
		// The helper must get each lifecycle event, so that session changes after a sign-in are
		// delivered to `call`.
		uiHelper.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 333 is the publish-permission request and goes to the session directly.
		// Const.REQ_LOGIN is Login or Register, and only RESULT_OK leads home. Everything else goes
		// to the helper.
		if(requestCode==333){
			Session.getActiveSession().onActivityResult(THIS, requestCode, resultCode, data);
		}
		else if (requestCode == Const.REQ_LOGIN) {
			if (resultCode == RESULT_OK)
				goHome();
		} else {
			uiHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// `Login` and `Register` share `Const.REQ_LOGIN`, so one branch in `onActivityResult`
		// handles the result of both.
		if (v.getId() == R.id.btnLogin)
			startActivityForResult(new Intent(THIS, Login.class), Const.REQ_LOGIN);
		else if (v.getId() == R.id.btnRegister)
			startActivityForResult(new Intent(THIS, Register.class), Const.REQ_LOGIN);
	}

	/**
	 * `commit` writes the serialized user to preferences synchronously before `TabActivity`
	 * starts. `finish` then removes this screen from the back stack.
	 */
	private void goHome() {
		StaticData.pref.edit().putString("user", ObjectSerializer.serialize(StaticData.user)).commit();
		startActivity(new Intent(THIS, TabActivity.class));
		finish();
	}

	private void openFacebookForPublish() {
		Session.getActiveSession().removeCallback(this);

		Log.e("AAA="+Session.getActiveSession().getPermissions());
		if (!StaticData.pref.getBoolean("hasFBPublish", false)) {
			Session.getActiveSession().addCallback(new Session.StatusCallback() {

				@Override
				public void call(Session session, SessionState state, Exception exception) {
					Log.e("1STATePub="+state.name());
					if (exception != null) {
						exception.printStackTrace();
					} else {
						StaticData.pref.edit().putBoolean("hasFBPublish", true).commit();
						FoonDetail.postFirstFbMsg();
					}
					goHome();
					Session.getActiveSession().removeCallback(this);
				}
			});
			
			Session.getActiveSession().requestNewPublishPermissions(new Session.NewPermissionsRequest(THIS, "publish_actions").setRequestCode(333));
		} else {
			FoonDetail.postFirstFbMsg();
			goHome();
		}
	}

}
