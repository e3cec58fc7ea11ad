/*
 * Wraps a twitter4j client set up with the consumer key and secret, plus the saved access token
 * when the preferences hold both of its parts. authorize gets a request token on a worker thread
 * and shows the authorization page in a WebView dialog on the UI thread. When the page reaches the
 * callback URL, the verifier is exchanged for an access token on another worker thread and saved.
 * The listener hears of success or failure on the UI thread, so it must be set before authorize.
 * updateStatus posts with whatever token the client holds.
 */
package com.pellevel.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pellevel.R;
import com.pellevel.utils.StaticData;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Signs in to Twitter with OAuth in a WebView dialog and posts with the access token, which is
 * kept in the preferences so the sign-in happens once.
 */
public class TwitterApp {

	/**
	 * This URL is never actually loaded. The WebView client intercepts any URL that starts with it
	 * and reads the verifier from its query.
	 */
	private static final String CALLBACK_URL = "pellevel://twitter";
	private static final String PREF_TOKEN = "twitter_token";
	private static final String PREF_SECRET = "twitter_secret";

	private final Activity act;
	private final Twitter twitter;
	private TwitterAuthListener listener;

	public TwitterApp(Activity act, String consumerKey, String consumerSecret) {
		this.act = act;
		twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(consumerKey, consumerSecret);
		String token = StaticData.pref.getString(PREF_TOKEN, null);
		String secret = StaticData.pref.getString(PREF_SECRET, null);
		// Both parts are needed. If either is missing, no access token is set here.
		if (token != null && secret != null)
			twitter.setOAuthAccessToken(new AccessToken(token, secret));
	}

	public void setListener(TwitterAuthListener listener) {
		this.listener = listener;
	}

	/**
	 * Only the token part in the preferences is checked, not the secret or the client itself.
	 */
	public boolean hasAccessToken() {
		return StaticData.pref.getString(PREF_TOKEN, null) != null;
	}

	/**
	 * Gets a request token, then shows the authorization page. Reaching the callback URL hands the
	 * verifier to getAccessToken.
	 */
	public void authorize() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// This network call runs on the worker thread, but the dialog must be built on
					// the UI thread, so it is posted there.
					final RequestToken requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
					act.runOnUiThread(new Runnable() {
						public void run() {
							showDialog(requestToken);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					onError(e.getMessage());
				}
			}
		}).start();
	}

	private void showDialog(final RequestToken requestToken) {
		final Dialog dia = new Dialog(act);
		dia.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dia.setContentView(R.layout.twitter_webview);
		WebView web = (WebView) dia.findViewById(R.id.webview);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any other URL loads in the WebView as usual. A callback URL is consumed so it
				// never loads.
				if (!url.startsWith(CALLBACK_URL))
					return false;
				dia.dismiss();
				// If the oauth_verifier parameter is absent, the verifier is null, and
				// getAccessToken reports that as denied.
				getAccessToken(requestToken, Uri.parse(url).getQueryParameter("oauth_verifier"));
				return true;
			}
		});
		web.loadUrl(requestToken.getAuthorizationURL());
		dia.show();
	}

	/** Exchanges the verifier for the access token and keeps it; no verifier means denied. */
	private void getAccessToken(final RequestToken requestToken, final String verifier) {
		if (verifier == null) {
			onError("Authorization denied");
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					AccessToken token = twitter.getOAuthAccessToken(requestToken, verifier);
					// commit writes synchronously, which is acceptable on this worker thread. The
					// constructor and hasAccessToken read this pair later.
					StaticData.pref.edit().putString(PREF_TOKEN, token.getToken())
							.putString(PREF_SECRET, token.getTokenSecret()).commit();
					// A missing screen name reaches the listener as an empty string, never as
					// null.
					final String name = token.getScreenName() == null ? "" : token.getScreenName();
					act.runOnUiThread(new Runnable() {
						public void run() {
							listener.onComplete(name);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					onError(e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * Posts to the UI thread. The listener is called without a null check, so it must be set
	 * before any call that can fail.
	 */
	private void onError(final String msg) {
		act.runOnUiThread(new Runnable() {
			public void run() {
				listener.onError(msg);
			}
		});
	}

	/**
	 * Blocks on the network and passes any TwitterException on to the caller.
	 */
	public void updateStatus(StatusUpdate status) throws TwitterException {
		twitter.updateStatus(status);
	}
}
