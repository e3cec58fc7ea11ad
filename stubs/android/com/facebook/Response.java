// Stand-in for the Facebook SDK 3 Response: a plain sign-in stand-in, no network.
package com.facebook;

/** The outcome of a Request. */
public class Response {
	private final FacebookRequestError error;

	Response(FacebookRequestError error) {
		this.error = error;
	}

	/** @return null when the request succeeded */
	public FacebookRequestError getError() {
		return error;
	}
}
