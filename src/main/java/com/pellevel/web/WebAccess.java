/*
 * Sends form-encoded POST and query-string GET requests to an endpoint template, Base64-decodes
 * each response body and can keep the decoded text on disk as a fallback. Both request helpers
 * follow the same flow: check connectivity, send with 30-second timeouts, decode, then either
 * start a background cache write or, when nothing usable came back, read the cached copy. The
 * ForStatus wrappers turn that text into a Status and broadcast a session-expiry intent for
 * authentication failures. Cache files live in Const.WEB_DIR, and sessionParam builds the token
 * and user id pairs that callers send.
 */
package com.pellevel.web;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.pellevel.model.Status;
import com.pellevel.utils.Const;
import com.pellevel.utils.Log;
import com.pellevel.utils.StaticData;
import com.pellevel.utils.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class WebAccess {
	// "@@" is replaced by the endpoint path
	public static String BASE_URL = "https://api.example/APIV1/@@/";

	public static final String CASES = "cases";
	public static final String COMMENTS = "comments";
	public static final String SUPPORT = "wishes/support";
	public static final String FLAG_COMMENT = "comments/flag";
	public static String PLACES_API = "https://maps.googleapis.com/maps/api/place/@@/json";
	public static final String GRANT = "wishes/grant";
	public static final String FLAG_WISH = "wishes/flag";
	public static final String USERS = "users";
	public static final String AUTOCOMPLETE = "autocomplete";
	public static final String DETAIL = "details";
	public static final String WISHES = "wishes";
	public static final String THANKS = "thanks";
	public static final String FRIENDS = "friends";
	public static final String MESSAGES = "messages";
	public static final String MESSAGES_MARK = "messages/mark";
	public static final String SEARCH = "search";
	public static final String TESTIMONIAL = "testimonials";
	public static final String RANDOM = "random";
	
	public static final String CONTACT_US = "CONTACTUS";
	public static final String GET_PROFILE = "GETUSERINFO";
	public static final String UPDATE_PROFILE_URL = "users";
	public static final String RESET_PWD_URL = "users/reset";
	public static final String CHANGE_PWD_URL = "users/password";
	public static final String CHECK_USERS = "users/check";
	public static final String FOLLOW_USER = "users/follow";
	public static final String UNFOLLOW_USER = "users/unfollow";
	public static final String ACCEPT_FOLLOW_USER = "users/accept";
	public static final String EDIT_PROFILE = "UPDATEUSERINFO";
	public static final String UPDATE_NOTIFY = "UPDATEUSERNOTIFY";
	public static final String CHANGE_PWD = "UPDATEUSERPASS";
	public static final String SETTINGS = "settings";
	public static final String COUNTRIES = "countries";
	public static final String LOGIN = "LOGIN";
	public static final String REGISTER = "SIGNUP";
	public static final String FB_LOGIN = "SIGNUPFB";
	public static final String WORLD_MAP = "FOONMAP";
	public static final String FOON_LIST = "GETUSERFOONS";
	public static final String FOON_DETAIL = "GETFOON";
	public static final String ADD_FOON = "ADDFOON";
	public static final String DEL_FOON = "DELFOON";
	public static final String FORGET_PWD = "REQREC";
	public static final String SEARCH_FOON = "SEARCHFOON";
	public static final String SEARCH_FOON_BYLOC = "GETLOCATIONFOONS";
	public static final String SEARCH_FOON_BYCOORD = "GETLATLONGFOONS";
	public static final String SEARCH_USER = "SEARCHUSER";
	public static final String SETTING_URL = "users/settings";
	public static final String SHARE_FOON = "SHAREFOON";

	/**
	 * Returns the decoded body, or, when saveResponse is set and the live call produced nothing,
	 * the cached text for the same path and values; otherwise null. Exceptions are printed and
	 * swallowed, so callers only see null.
	 */
	protected static String executePostRequest(final String restUrl,ArrayList<NameValuePair> param,boolean saveResponse) {
		if (param == null) {
			param = new ArrayList<NameValuePair>();
		}

		String result = null;
		try {
			if (Utils.isOnline()) {
				// The path replaces "@@" in the template, e.g. "users/check" gives
				// ".../APIV1/users/check/".
				HttpPost httpPost = new HttpPost(BASE_URL.replace("@@",restUrl));

				httpPost.addHeader("User-Agent",StaticData.getUDID());
				httpPost.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));

				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30000);
				HttpClient httpClient = new DefaultHttpClient(httpParameters);

				HttpResponse response = httpClient.execute(httpPost);

				if (response != null) {
					String res = EntityUtils.toString(response.getEntity());
					Log.e("REQ4" + restUrl);
					Log.e("RES=" + res);
					// responses arrive Base64-encoded
					res = new String(Base64.decode(res, Base64.DEFAULT));
					Log.e("RESDEC=" + res);
					if (res != null){
						// The POST cache key is the path plus the parameter values, so POSTs with
						// equal values in equal order share one file.
						if(saveResponse)
							saveToFile(restUrl, param, res);
						result=res;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The cache is read when the device is offline, when any step throws (including decoding),
		// or when execute returned null.
		if ((result == null) && saveResponse) {
			result = loadFromFile(restUrl, param);
		}

		return result;
	}

	protected static Status executePostForStatus(final String restUrl,ArrayList<NameValuePair> param,boolean saveResponse) {
		// The Status is built even from a null result, and it is checked for session expiry before
		// being returned.
		Status st = new Status(executePostRequest(restUrl, param, saveResponse));
		checkSessionExp(st);
		return st;
	}

	protected static String executeGetRequest(String restUrl,ArrayList<NameValuePair> param,boolean saveResponse) {
		// The query string is built first, because the full URL also serves as the cache key for
		// this request.
		String url = createUrl(restUrl, param);
		String result = null;
		try {
			if (Utils.isOnline()) {
				HttpGet httpGet = new HttpGet(url);
				httpGet.addHeader("User-Agent",StaticData.getUDID());

				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30000);
				HttpClient httpClient = new DefaultHttpClient(httpParameters);

				HttpResponse response = httpClient.execute(httpGet);

				if (response != null) {
					String res = EntityUtils.toString(response.getEntity());
					Log.e("REQ4" + restUrl);
					Log.e("RES=" + res);
					// responses arrive Base64-encoded
					res = new String(Base64.decode(res, Base64.DEFAULT));
					Log.e("RESDEC=" + res);
					if (res != null){
						if(saveResponse)
							saveToFile(url, null, res);
						result=res;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if ((result == null) && saveResponse) {
			result = loadFromFile(url, null);
		}

		return result;
	}

	protected static Status executeGetForStatus(final String restUrl,ArrayList<NameValuePair> param,boolean saveResponse) {
		Status st = new Status(executeGetRequest(restUrl, param, saveResponse));
		checkSessionExp(st);
		return st;
	}

	
	/**
	 * Matches only when the status is 0 and the lowercased message contains either phrase.
	 * Lowercasing with Locale.US keeps the match independent of the device language. Receivers get
	 * the message under "extraData".
	 */
	private static void checkSessionExp(Status st) {
		if ((st.getStatus() == 0)
				&& (st.getMessage().toLowerCase(Locale.US)
						.contains("invalid authentication data") || st
						.getMessage().toLowerCase(Locale.US)
						.contains("session expired"))) {
			StaticData.appContext
					.sendBroadcast(new Intent("BROADCAST_SESSION_EXPIRE")
							.putExtra("extraData", st.getMessage()));
		}
	}

	/**
	 * Appends each pair as an encoded query parameter in list order, e.g. "search" with q="a b"
	 * gives ".../APIV1/search/?q=a%20b".
	 */
	private static String createUrl(String restUrl,ArrayList<NameValuePair> param) {
		if (param == null)
			param = new ArrayList<NameValuePair>();

		Uri.Builder b = Uri.parse(BASE_URL.replace("@@",restUrl)).buildUpon();
		for (NameValuePair n : param) {
			b.appendQueryParameter(n.getName(), n.getValue());
		}
		String url = b.build().toString();

		// Only the path without the query is logged here.
		Log.e("URL", BASE_URL.replace("@@",restUrl));

		return url;
	}

	

	private static void saveToFile(final String restUrl,final ArrayList<NameValuePair> param,final String res){
		// The write runs on its own thread, so this returns before the cache file holds the new
		// response. It goes to a file of its own, which then replaces the cache file whole.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File f = getFile(restUrl,param);
					// The temp file is made in the cache directory itself, so the rename below
					// stays within one directory.
					File tmp = File.createTempFile("res", null, Const.WEB_DIR);
					try (DataOutputStream dout = new DataOutputStream(
							new FileOutputStream(tmp))) {
						// written in chunks to stay within writeUTF's length limit
						int d = 1000;
						int length = res.length();
						for (int i = 0; i < length; i = i + d) {
							// A 2500-char response is written as 1000, 1000, then the final 500
							// here. An empty response writes no chunk, which loadFromFile later
							// reads back as null.
							if (i + d >= length) {
								dout.writeUTF(res.substring(i));
								break;
							} else {
								dout.writeUTF(res.substring(i, i + d));
							}
						}
						dout.flush();
					}
					tmp.renameTo(f);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Concatenates writeUTF chunks until available() reports no more bytes. Empty text and any
	 * exception both give null. Because getFile creates a missing file, a key that was never
	 * cached reads as empty and yields null.
	 */
	private static String loadFromFile(String restUrl,ArrayList<NameValuePair> param) {
		String result = null;

		try {
			File f = getFile(restUrl,param);

			StringBuilder sb = new StringBuilder();
			try (DataInputStream dis = new DataInputStream(new FileInputStream(f))) {
				while (dis.available() > 0) {
					sb.append(dis.readUTF());
				}
			}
			result = sb.toString();
			if (result != null && result.length() == 0) {
				result = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * Builds the name from the path followed by "/value" for each parameter (names left out), then
	 * Uri.encode turns the slashes into a flat file name, e.g. "users/check" with values 7 and abc
	 * becomes "users%2Fcheck%2F7%2Fabc". Creates an empty file when none exists.
	 */
	private static final File getFile(final String restUrl,ArrayList<NameValuePair> param) throws IOException{
		StringBuffer b = new StringBuffer(restUrl);
		if(param!=null)
		for (NameValuePair p : param) {
			b.append("/"+p.getValue());
		}

		File f = new File(Const.WEB_DIR, Uri.encode(b.toString()));
		if (!f.exists()) {
			f.createNewFile();
		}
		return f;
	}


	/**
	 * Returns a new list on each call, so callers may add their own pairs. The + "" concatenation
	 * turns each value into text, and a null value becomes "null".
	 */
	protected static ArrayList<NameValuePair> sessionParam(){

		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("access_token", StaticData.user.getToken() + ""));
		param.add(new BasicNameValuePair("user_id", StaticData.user.getId() + ""));

		return param;
	}
}
