// Stand-in for the Facebook SDK 3 SessionLoginBehavior: a plain sign-in stand-in, no network.
package com.facebook;

/** How a login is made; the stand-in has one way only (the account file). */
public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK
}
