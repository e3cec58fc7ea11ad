// Stand-in for the Facebook SDK 3 SessionState: a plain sign-in stand-in, no network.
package com.facebook;

/** The states a Session goes through. */
public enum SessionState {
	CREATED, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED
}
