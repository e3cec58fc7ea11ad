// Stand-in for the Facebook SDK 3 Session: a plain sign-in stand-in, no network; the phone's account is a properties file.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * A sign-in to the Facebook account of the phone. The account is read from the properties file
 * named by the system property "facebook.account" (default "stubs/facebook-account.properties",
 * relative to the working directory); without that file there is no account and no session opens.
 * State changes reach the session's callbacks on the main thread.
 */
public class Session {

	/** Told of every state change of the session it is added to. */
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session active;
	/** Callbacks that follow whichever session is active (those of UiLifecycleHelper). */
	private static final List<StatusCallback> followers = new ArrayList<StatusCallback>();

	private SessionState state = SessionState.CREATED;
	private final List<String> permissions = new ArrayList<String>();
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	Session() {
	}

	public static Session getActiveSession() {
		return active;
	}

	/**
	 * Makes the session the active one (null for none). The followers' callbacks move from the
	 * previous active session to this one.
	 */
	public static void setActiveSession(Session session) {
		if (active != null && active != session) {
			for (StatusCallback c : followers)
				active.removeCallback(c);
		}
		active = session;
		if (session != null) {
			for (StatusCallback c : followers)
				session.addCallback(c);
		}
	}

	/**
	 * Makes a new session active and opens it for read with the callback. The account file stands
	 * for both a cached sign-in and the login screen, so allowLoginUI changes nothing here.
	 */
	public static Session openActiveSession(Activity activity, Fragment fragment,
			boolean allowLoginUI, StatusCallback callback) {
		Session s = new Session();
		setActiveSession(s);
		s.openForRead(new OpenRequest(fragment).setCallback(callback));
		return s;
	}

	static void follow(StatusCallback callback) {
		followers.add(callback);
		if (active != null)
			active.addCallback(callback);
	}

	static void unfollow(StatusCallback callback) {
		followers.remove(callback);
		if (active != null)
			active.removeCallback(callback);
	}

	/** Reads the phone's account; FileNotFoundException when the phone has none. */
	static Properties readAccount() throws IOException {
		File f = new File(System.getProperty("facebook.account", "stubs/facebook-account.properties"));
		if (!f.isFile())
			throw new FileNotFoundException("No Facebook account on this phone (" + f.getPath() + " not found)");
		Properties p = new Properties();
		InputStream in = new FileInputStream(f);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		return p;
	}

	/** Signs in with the account file and grants the read permissions, or fails without an account. */
	public void openForRead(OpenRequest request) {
		if (request.callback != null)
			addCallback(request.callback);
		try {
			readAccount();
		} catch (IOException e) {
			changeState(SessionState.CLOSED_LOGIN_FAILED, e);
			return;
		}
		for (String p : request.permissions) {
			if (!permissions.contains(p))
				permissions.add(p);
		}
		changeState(SessionState.OPENED, null);
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public List<String> getPermissions() {
		return Collections.unmodifiableList(new ArrayList<String>(permissions));
	}

	public void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback))
			callbacks.add(callback);
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/** Grants the publish permissions at once; the callbacks get OPENED_TOKEN_UPDATED. */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		for (String p : request.permissions) {
			if (!permissions.contains(p))
				permissions.add(p);
		}
		changeState(SessionState.OPENED_TOKEN_UPDATED, null);
	}

	/**
	 * No login screen is started by this stand-in, so no activity result belongs to the session.
	 * @return false, the result was not the session's
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** Closes the session and forgets its permissions; the callbacks get CLOSED. */
	public void closeAndClearTokenInformation() {
		permissions.clear();
		changeState(SessionState.CLOSED, null);
	}

	/** Sets the state and posts it to the callbacks registered now, on the main thread. */
	private void changeState(final SessionState newState, final Exception exception) {
		state = newState;
		final List<StatusCallback> targets = new ArrayList<StatusCallback>(callbacks);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (StatusCallback c : targets)
					c.call(Session.this, newState, exception);
			}
		});
	}

	/** What a session is opened for read with. */
	public static class OpenRequest {
		private StatusCallback callback;
		private List<String> permissions = Collections.emptyList();

		/** The activity would get the login screen's result; there is no login screen here. */
		public OpenRequest(Activity activity) {
		}

		/** The fragment would get the login screen's result; there is no login screen here. */
		public OpenRequest(Fragment fragment) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}
	}

	/** Permissions asked of an open session. */
	public static class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, String... permissions) {
			this.permissions = Arrays.asList(permissions);
		}

		public NewPermissionsRequest(Fragment fragment, String... permissions) {
			this.permissions = Arrays.asList(permissions);
		}

		/** The code would come back in onActivityResult; no screen is started here. */
		public NewPermissionsRequest setRequestCode(int requestCode) {
			return this;
		}
	}

	/** Makes a new, not yet opened session. */
	public static class Builder {
		public Builder(Context context) {
		}

		public Session build() {
			return new Session();
		}
	}
}
