// Stand-in for the Facebook SDK 3 LoginButton: a plain sign-in stand-in, no network.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionLoginBehavior;

import java.util.Collections;
import java.util.List;

/**
 * A button that, when clicked, signs in to the phone's Facebook account: unless the active session
 * is open, a new one is made active and opened for read with the read permissions. The outcome
 * reaches the session's callbacks (those of UiLifecycleHelper among them).
 */
public class LoginButton extends Button {
	private List<String> readPermissions = Collections.emptyList();

	public LoginButton(Context context) {
		super(context);
		init();
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Session s = Session.getActiveSession();
				if (s != null && s.isOpened())
					return;
				s = new Session.Builder(getContext()).build();
				Session.setActiveSession(s);
				Context c = getContext();
				s.openForRead(new Session.OpenRequest(c instanceof Activity ? (Activity) c : null)
						.setPermissions(readPermissions));
			}
		});
	}

	public void setReadPermissions(List<String> permissions) {
		readPermissions = permissions;
	}

	/** The stand-in has one way to sign in (the account file), so the behaviour changes nothing. */
	public void setLoginBehavior(SessionLoginBehavior behavior) {
	}
}
