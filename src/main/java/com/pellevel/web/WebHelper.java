/*
 * Wraps the app's server calls for accounts, food posts (Foon) and place lookups. Most methods
 * build a list of name/value pairs, starting from sessionParam() when the call belongs to a
 * logged-in user, and pass it with an action name to the request helpers inherited from WebAccess.
 * They then read the returned Status or raw string into User and Foon objects. Login methods store
 * the user in StaticData.user before fetching the profile, and addFoon later reads the id and name
 * from it. List searches return either an ArrayList or a String message, so callers must check the
 * type; the two place methods call PLACES_API directly over HttpURLConnection.
 */
package com.pellevel.web;

import android.graphics.Bitmap;
import android.util.Base64;

import com.pellevel.R;
import com.pellevel.location.LocationImpl;
import com.pellevel.model.Foon;
import com.pellevel.model.Status;
import com.pellevel.model.User;
import com.pellevel.utils.Commons;
import com.pellevel.utils.StaticData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebHelper extends WebAccess {

	/**
	 * Sends the Facebook profile fields to SIGNUPFB without session parameters and reports the
	 * outcome by changing u, not by a return value. On success u gets its id and token, becomes
	 * StaticData.user and is filled further by getProfile. Otherwise u gets the server's message,
	 * or the generic error text when an exception occurs, such as a reply missing "user_id".
	 */
	public static void doFbLogin(User u) {
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("email", u.getEmail()));
		param.add(new BasicNameValuePair("first_name", u.getFname()));
		param.add(new BasicNameValuePair("last_name", u.getLname()));
		param.add(new BasicNameValuePair("gender", u.getSex()));
		param.add(new BasicNameValuePair("birthday", u.getBday()));
		param.add(new BasicNameValuePair("bio", u.getBio()));
		param.add(new BasicNameValuePair("facebook_url", u.getFbUrl()));
		param.add(new BasicNameValuePair("facebook_id", u.getFbId()));
		param.add(new BasicNameValuePair("facebook_friends", u.getFbFriends()));
		param.add(new BasicNameValuePair("location", u.getLocation()));
		Status st = executePostForStatus("SIGNUPFB", param, false);
		try {
			if (st.isSuccess()) {
				u.setId(Commons.strToLong(st.getObj().getString("user_id")));
				u.setToken(st.getObj().getString("access_token"));

				// Must precede getProfile, in the same order doLogin uses.
				StaticData.user = u;
				getProfile(u);
			} else
				u.setErrMsg(st.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			u.setErrMsg(StaticData.appContext.getString(R.string.err_unexpect));
		}
	}

	/**
	 * Returns the server's Status unchanged. The birth date goes under "dob" here, while doFbLogin
	 * sends it as "birthday".
	 */
	public static Status doRegister(User u) {
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("email", u.getEmail()));
		param.add(new BasicNameValuePair("first_name", u.getFname()));
		param.add(new BasicNameValuePair("last_name", u.getLname()));
		param.add(new BasicNameValuePair("gender", u.getSex()));
		param.add(new BasicNameValuePair("dob", u.getBday()));
		param.add(new BasicNameValuePair("password", u.getPassword()));
		param.add(new BasicNameValuePair("country", u.getCountry()));

		return executePostForStatus("SIGNUP", param, false);
	}

	/**
	 * When email is not null, it is sent as a second "email" pair after the one taken from u, so
	 * the list then holds both values under the same key.
	 */
	public static Status editProfile(String email, User u) {
		ArrayList<NameValuePair> param = sessionParam();
		param.add(new BasicNameValuePair("email", u.getEmail()));
		param.add(new BasicNameValuePair("first_name", u.getFname()));
		param.add(new BasicNameValuePair("last_name", u.getLname()));
		param.add(new BasicNameValuePair("gender", u.getSex()));
		param.add(new BasicNameValuePair("country", u.getCountry()));
		param.add(new BasicNameValuePair("dob", u.getBday()));
		if (email != null)
			param.add(new BasicNameValuePair("email", email));

		return executePostForStatus("UPDATEUSERINFO", param, false);
	}

	public static Status contactUs(String name, String email, String subject,
			String msg) {
		ArrayList<NameValuePair> param = sessionParam();
		param.add(new BasicNameValuePair("email", email));
		param.add(new BasicNameValuePair("name", name));
		param.add(new BasicNameValuePair("subject", subject));
		param.add(new BasicNameValuePair("content", msg));

		return executePostForStatus("CONTACTUS", param, false);
	}

	public static Status changePwd(String pwd, String pwdOld) {
		ArrayList<NameValuePair> param = sessionParam();
		param.add(new BasicNameValuePair("password", pwd));
		param.add(new BasicNameValuePair("old_password", pwdOld));

		return executePostForStatus("UPDATEUSERPASS", param, false);
	}

	/**
	 * Sends the flag as "1" or "0", the same encoding getProfile reads back from "notify".
	 */
	public static Status updateNofity(boolean notify) {
		ArrayList<NameValuePair> param = sessionParam();
		param.add(new BasicNameValuePair("notify", notify ? "1" : "0"));

		return executePostForStatus("UPDATEUSERNOTIFY", param, false);
	}

	/**
	 * Always returns a new User. Failure is reported through setErrMsg rather than through a null
	 * return or an exception. Only this path sets the username, from "user_login".
	 */
	public static User doLogin(String user, String pass) {
		User u = new User();
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("email", user));
		param.add(new BasicNameValuePair("password", pass));
		Status st = executePostForStatus("LOGIN", param, false);

		try {
			if (st.isSuccess()) {
				u.setId(Commons.strToLong(st.getObj().getString("user_id")));
				u.setToken(st.getObj().getString("access_token"));
				u.setUsername(st.getObj().getString("user_login"));
				// getProfile's session parameters come from StaticData.user.
				StaticData.user = u;
				getProfile(u);
			} else
				u.setErrMsg(st.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			u.setErrMsg(StaticData.appContext.getString(R.string.err_unexpect));
		}

		return u;
	}

	/**
	 * The message tells the outcome, and the Status is successful only when the server answers e=1.
	 * An empty or unparsable response gives a default Status with the generic error message.
	 */
	public static Status forgetPwd(String email) {
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("email", email));
		String str = executeGetRequest("REQREC", param, false);

		Status st;
		if (Commons.isEmpty(str))
			st = new Status();
		else {
			try {
				st = new Status();
				// The "e" value is read as a string and then converted, so both "1" and 1 in the
				// JSON count as success.
				if (Commons.strToInt(new JSONObject(str).getString("e")) == 1) {
					st.setMessage(StaticData.appContext.getString(R.string.msg_forget_success));
					st.setSuccess(true);
				} else {
					st.setMessage(StaticData.appContext.getString(R.string.msg_forget_fail));
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Replaces any half-built Status, so an unparsable body ends the same way as an
				// empty one.
				st = new Status();
			}
		}
		return st;
	}

	/**
	 * Fills u in place and returns the same object; any status other than 2 leaves u unchanged.
	 * Because getString throws on a missing key, a reply without "gender" stops at that point:
	 * first and last name are already set, and the later fields are not.
	 */
	public static User getProfile(User u) {
		ArrayList<NameValuePair> param = sessionParam();
		Status st = executeGetForStatus("GETUSERINFO", param, false);

		try {
			if (st.getStatus() == 2) {
				JSONObject obj = st.getObj();
				u.setFname(obj.getString("first_name"));
				u.setLname(obj.getString("last_name"));
				u.setSex(obj.getString("gender"));
				// optString gives "" for missing keys, so dob and country become empty rather than
				// failing.
				u.setBday(obj.optString("dob"));
				u.setEmail(obj.getString("email"));
				u.setCountry(obj.optString("country"));
				// optString turns a numeric 1 into "1", so both {"notify":1} and {"notify":"1"}
				// set notify to true, and a missing key sets it to false.
				u.setNotify("1".equals(obj.optString("notify")));
				u.setDisableCreate("1".equals(obj.optString("limited")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return u;
	}

	/**
	 * Returns null on success and the server's message otherwise. The foon's location array is
	 * read as [lat, long], the same order parseFoon builds.
	 */
	public static String addFoon(Foon f, Bitmap img) {
		ArrayList<NameValuePair> param = sessionParam();
		param.add(new BasicNameValuePair("long", f.getLocation()[1] + ""));
		param.add(new BasicNameValuePair("lat", f.getLocation()[0] + ""));
		param.add(new BasicNameValuePair("address", f.getAddress()));
		param.add(new BasicNameValuePair("eating", f.isEatIn() ? "in" : "out"));

		param.add(new BasicNameValuePair("who", f.getTxtWho1()));
		param.add(new BasicNameValuePair("where", f.getTxtWhere2()));
		param.add(new BasicNameValuePair("what", f.getTxtMsg4()));
		param.add(new BasicNameValuePair("when", f.getTxtWhen3()));

		// Scales to a fixed 656x542 whatever the source aspect ratio; the true argument turns on
		// filtering.
		img = Bitmap.createScaledBitmap(img, 656, 542, true);
		ByteArrayOutputStream bout = new ByteArrayOutputStream(
				img.getByteCount());
		// PNG is lossless, so the quality value 100 has no effect. The raw byte count only sizes
		// the buffer's first capacity.
		img.compress(Bitmap.CompressFormat.PNG, 100, bout);
		// Base64.DEFAULT inserts line breaks into the encoded text, which is sent as a form value.
		param.add(new BasicNameValuePair("image", Base64.encodeToString(
				bout.toByteArray(), Base64.DEFAULT)));

		Status st = executePostForStatus("ADDFOON", param, false);

		try {
			if (st.getStatus() == 2) {
				JSONObject obj = st.getObj();
				f.setId(obj.getString("ID"));
				f.setFoonImgThumbUrl(obj.getString("foon_thumb_url"));
				f.setFoonImgUrl(obj.getString("foon_image_url"));

				// The date comes from the device clock, not from the server. The user fields need
				// StaticData.user to be set; an exception here falls to the catch, and the method
				// then returns the status message.
				f.setDateAdded(Commons.millsToDate(System.currentTimeMillis()));
				f.setUserId(StaticData.user.getId() + "");
				f.setUserName(StaticData.user.getFname() + " "
						+ StaticData.user.getLname());
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return st.getMessage();
	}

	public static Status deleteFoon(String foonId) {
		ArrayList<NameValuePair> param = sessionParam();
		param.add(new BasicNameValuePair("foon_id", foonId));
		return executePostForStatus("DELFOON", param, false);
	}

	public static Status shareFoon(String foonId, String email) {
		ArrayList<NameValuePair> param = sessionParam();
		param.add(new BasicNameValuePair("foon_id", foonId));
		param.add(new BasicNameValuePair("email", email));
		return executePostForStatus("SHAREFOON", param, false);
	}

	/**
	 * Returns an ArrayList<Foon> when the status equals successCode, and the status message
	 * otherwise. An error while reading any one element drops the whole list and returns the
	 * message.
	 */
	private static Object parseFoonList(Status st, int successCode) {
		try {
			if (st.getStatus() == successCode) {
				JSONArray arr = st.getObj().getJSONArray("foons");
				ArrayList<Foon> list = new ArrayList<Foon>();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					list.add(parseFoon(obj));
				}
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return st.getMessage();
	}

	/**
	 * Uses optString throughout, so missing keys become "" instead of throwing. Lat and long are
	 * stored as [lat, long].
	 */
	private static Foon parseFoon(JSONObject obj) {
		Foon f = new Foon();
		f.setId(obj.optString("ID"));
		// When a "thumb" key is present, the thumbnail URL is built from it: thumb "123" gives
		// .../foons/Foon_123_thumb.png. Otherwise the URL is taken as sent.
		if (obj.has("thumb"))
			f.setFoonImgThumbUrl("http://images.example/wp-content/uploads/foons/Foon_"
					+ obj.optString("thumb") + "_thumb.png");
		else
			f.setFoonImgThumbUrl(obj.optString("foon_thumb_url"));
		f.setFoonImgUrl(obj.optString("foon_image_url"));

		f.setDateAdded(obj.optString("date"));
		f.setUserId(obj.optString("user_id"));
		f.setUserName(obj.optString("fn") + " " + obj.optString("ln"));
		f.setAddress(obj.optString("address"));
		f.setEatIn("in".equalsIgnoreCase(obj.optString("eating")));
		f.setFoonUrl(obj.optString("foon_url"));
		double[] d = { Commons.strToDouble(obj.optString("lat")),
				Commons.strToDouble(obj.optString("long")) };
		f.setLocation(d);
		return f;
	}

	/**
	 * another_user_id is left out entirely when otherUserId is null.
	 */
	public static Object getFoonList(String otherUserId, int page) {
		ArrayList<NameValuePair> param = sessionParam();
		param.add(new BasicNameValuePair("page", page + ""));
		if (otherUserId != null)
			param.add(new BasicNameValuePair("another_user_id", otherUserId));
		Status st = executeGetForStatus("GETUSERFOONS", param, false);
		return parseFoonList(st, 2);
	}

	public static Object searchFoons(String keyword, int page) {
		ArrayList<NameValuePair> param = sessionParam();
		param.add(new BasicNameValuePair("page", page + ""));
		param.add(new BasicNameValuePair("keyword", keyword));
		Status st = executeGetForStatus("SEARCHFOON", param, false);
		return parseFoonList(st, 2);
	}

	public static Object searchFoonByLocation(String location, int page) {
		ArrayList<NameValuePair> param = sessionParam();
		param.add(new BasicNameValuePair("page", page + ""));
		param.add(new BasicNameValuePair("address", location));
		Status st = executeGetForStatus("GETLOCATIONFOONS", param, false);
		return parseFoonList(st, 2);
	}

	/**
	 * latLng must hold "lat@long": "51.5@-0.12" sends lat "51.5" and long "-0.12". Without an "@",
	 * index 1 is out of bounds, and that exception is not caught here.
	 */
	public static Object searchFoonByCoord(String latLng, int page, String eating) {
		ArrayList<NameValuePair> param = sessionParam();
		param.add(new BasicNameValuePair("page", page + ""));
		param.add(new BasicNameValuePair("lat", latLng.split("@")[0]));
		param.add(new BasicNameValuePair("long", latLng.split("@")[1]));
		param.add(new BasicNameValuePair("eating", eating));
		Status st = executeGetForStatus("GETLATLONGFOONS", param, false);
		return parseFoonList(st, 2);
	}

	/**
	 * Parses the raw reply as one foon, without a Status wrapper. A null or invalid body returns
	 * the generic error string instead of a Foon.
	 */
	public static Object getFoonDetail(String id) {
		ArrayList<NameValuePair> param = sessionParam();
		param.add(new BasicNameValuePair("foon_id", id));
		String st = executeGetRequest("GETFOON", param, false);

		try {
			return parseFoon(new JSONObject(st));
		} catch (Exception e) {
			e.printStackTrace();
			return StaticData.appContext.getString(R.string.err_unexpect);
		}
	}

	/**
	 * Passes 1 as the success code, unlike the other list searches, which pass 2.
	 */
	public static Object searchWorldMap(String address, String eating,
			String owner) {
		ArrayList<NameValuePair> param = sessionParam();
		param.add(new BasicNameValuePair("address", address));
		param.add(new BasicNameValuePair("eating", eating));
		param.add(new BasicNameValuePair("owner", owner));
		Status st = executeGetForStatus("FOONMAP", param, false);
		return parseFoonList(st, 1);
	}

	/**
	 * Every user field is read with getString, so one missing key in any entry drops the whole
	 * list and returns the status message.
	 */
	public static Object searchUsers(String keyword) {
		ArrayList<NameValuePair> param = sessionParam();
		param.add(new BasicNameValuePair("keyword", keyword));
		Status st = executeGetForStatus("SEARCHUSER", param, false);

		try {
			if (st.getStatus() == 2) {
				JSONArray arr = st.getObj().getJSONArray("users");
				ArrayList<User> list = new ArrayList<User>();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					User u = new User();
					u.setId(Commons.strToLong(obj.getString("user_id")));
					u.setFname(obj.getString("first_name"));
					u.setLname(obj.getString("last_name"));
					u.setAvatar(obj.getString("userpic"));
					u.setCountry(obj.getString("country"));
					u.setBday(obj.getString("dob"));
					list.add(u);
				}
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return st.getMessage();
	}

	/**
	 * Builds the autocomplete URL by putting "autocomplete" in place of "@@" in PLACES_API, adding
	 * the key and biasing results by the current location. Returns null if the request fails. Each
	 * entry is {description, reference}, and the reference is what placeCoordinates expects.
	 */
	public static ArrayList<String[]> searchPlaces(String input) {
		ArrayList<String[]> resultList = null;
		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();
		try {
			StringBuilder sb = new StringBuilder(
					PLACES_API
							.replace("@@", "autocomplete"));
			sb.append("?key="
					+ StaticData.appContext
							.getString(R.string.places_api_key));
			// Both indices are read without a check, so this relies on getAvailableLocation
			// returning at least two values.
			double[] d = LocationImpl.getAvailableLocation();
			sb.append("&location=" + d[0] + "," + d[1]);
			// URL-encodes the user's text so spaces and symbols survive in the query string.
			sb.append("&input=" + URLEncoder.encode(input, "utf8"));

			URL url = new URL(sb.toString());
			conn = (HttpURLConnection) url.openConnection();
			InputStreamReader in = new InputStreamReader(conn.getInputStream());

			// Load the results into a StringBuilder
			int read;
			char[] buff = new char[1024];
			while ((read = in.read(buff)) != -1) {
				jsonResults.append(buff, 0, read);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return resultList;
		} catch (IOException e) {
			e.printStackTrace();
			return resultList;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		try {
			JSONObject jsonObj = new JSONObject(jsonResults.toString());
			JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");
			// Stays null if the body is not JSON or has no "predictions", so a parse failure can
			// return null just like a network failure.
			resultList = new ArrayList<String[]>(predsJsonArray.length());
			for (int i = 0; i < predsJsonArray.length(); i++) {
				String[] s = {
						predsJsonArray.getJSONObject(i).getString("description"),
						predsJsonArray.getJSONObject(i)
								.getString("reference"), };
				resultList.add(s);
			}
			return resultList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// may hold the entries parsed before the error
		return resultList;
	}

	/**
	 * Makes the details request for a reference from searchPlaces and returns {lat, lng} from
	 * result.geometry.location.
	 */
	public static double[] placeCoordinates(String reference) {
		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();
		try {
			StringBuilder sb = new StringBuilder(
					PLACES_API
							.replace("@@", "details"));
			sb.append("?key="
					+ StaticData.appContext
							.getString(R.string.places_api_key));
			// Unlike searchPlaces, a failed request is not returned early here. The empty buffer
			// then fails to parse below.
			sb.append("&reference=" + URLEncoder.encode(reference, "utf8"));

			URL url = new URL(sb.toString());
			conn = (HttpURLConnection) url.openConnection();
			InputStreamReader in = new InputStreamReader(conn.getInputStream());

			// Load the results into a StringBuilder
			int read;
			char[] buff = new char[1024];
			while ((read = in.read(buff)) != -1) {
				jsonResults.append(buff, 0, read);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// on a failed request the parse below falls back to (0, 0)
		double[] ds;
		try {
			JSONObject loc = new JSONObject(jsonResults.toString())
					.getJSONObject("result").getJSONObject("geometry")
					.getJSONObject("location");
			ds = new double[] { 0, 0 };
			// The coordinates are JSON numbers. getString turns 48.85 into "48.85", which
			// strToDouble parses back into a double.
			ds[0] = Commons.strToDouble(loc.getString("lat"));
			ds[1] = Commons.strToDouble(loc.getString("lng"));
		} catch (JSONException e) {
			e.printStackTrace();
			ds = new double[] { 0, 0 };
		}
		return ds;
	}
}
