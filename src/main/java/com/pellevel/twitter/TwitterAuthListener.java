/*
 * Callback pair telling a caller whether Twitter authorization failed or completed.
 */
package com.pellevel.twitter;

public interface TwitterAuthListener{
		
	void onError(String value);
	void onComplete(String value);
}
