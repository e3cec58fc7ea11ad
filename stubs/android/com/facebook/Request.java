// Stand-in for the Facebook SDK 3 Request: a plain sign-in stand-in, no network; answers come from the account file.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A Graph API call on a session: the signed-in user, the user's friends or a photo upload. It runs
 * on a worker thread and its callback is called on the main thread. A session that is not open
 * gets a Response with an error. Uploaded photos are kept as PNG files in the folder named by the
 * system property "facebook.uploads" (default: "facebook-uploads" in the JVM temp dir).
 */
public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private static final int ME = 0, FRIENDS = 1, UPLOAD_PHOTO = 2;
	private static final String PICTURE = "picture";
	private static final List<File> uploaded = new ArrayList<File>();

	private final Session session;
	private final int kind;
	private final Object callback;
	private final Bundle parameters = new Bundle();

	private Request(Session session, int kind, Object callback) {
		this.session = session;
		this.kind = kind;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, ME, callback);
	}

	public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
		return new Request(session, FRIENDS, callback);
	}

	/** The picture goes in the parameters under "picture". */
	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		Request r = new Request(session, UPLOAD_PHOTO, callback);
		r.parameters.putParcelable(PICTURE, image);
		return r;
	}

	/** @return the photos uploaded so far in this process, oldest first */
	public static List<File> getUploadedFiles() {
		synchronized (uploaded) {
			return new ArrayList<File>(uploaded);
		}
	}

	public Bundle getParameters() {
		return parameters;
	}

	/** Runs the request on a new thread; the callback gets the answer on the main thread. */
	public void executeAsync() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object result = null;
				FacebookRequestError error = null;
				try {
					result = execute();
				} catch (Exception e) {
					error = new FacebookRequestError(e);
				}
				final Object answer = result;
				final Response response = new Response(error);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						deliver(answer, response);
					}
				});
			}
		}).start();
	}

	/** Does the work of the request; returns the user, the list of friends, or null. */
	private Object execute() throws IOException {
		if (session == null || !session.isOpened())
			throw new IllegalStateException("The Facebook session is not open");
		if (kind == ME)
			return new GraphUser(Session.readAccount());
		if (kind == FRIENDS) {
			List<GraphUser> friends = new ArrayList<GraphUser>();
			for (String id : Session.readAccount().getProperty("friends", "").split(",")) {
				if (id.trim().length() == 0)
					continue;
				Properties p = new Properties();
				p.setProperty("id", id.trim());
				friends.add(new GraphUser(p));
			}
			return friends;
		}
		savePhoto((Bitmap) parameters.getParcelable(PICTURE));
		return null;
	}

	private static void savePhoto(Bitmap image) throws IOException {
		String dir = System.getProperty("facebook.uploads");
		File folder = dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "facebook-uploads");
		folder.mkdirs();
		File f = File.createTempFile("photo_", ".png", folder);
		OutputStream out = new FileOutputStream(f);
		try {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		synchronized (uploaded) {
			uploaded.add(f);
		}
	}

	@SuppressWarnings("unchecked")
	private void deliver(Object answer, Response response) {
		if (kind == ME)
			((GraphUserCallback) callback).onCompleted((GraphUser) answer, response);
		else if (kind == FRIENDS)
			((GraphUserListCallback) callback).onCompleted((List<GraphUser>) answer, response);
		else
			((Callback) callback).onCompleted(response);
	}
}
