// Stand-in for the Facebook SDK 3 FacebookRequestError: a plain sign-in stand-in, no network.
package com.facebook;

/** Why a Request failed, made from the exception that failed it. */
public class FacebookRequestError {
	private final Exception exception;

	FacebookRequestError(Exception exception) {
		this.exception = exception;
	}

	public String getErrorMessage() {
		return exception.getMessage();
	}

	public Exception getException() {
		return exception;
	}
}
