package com.pellevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.pellevel.utils.image.ImageLoader;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;
import stubserver.TwitterServer;

/** Sharing a foon on Twitter, authorizing once through the dialog's WebView. */
public class TwitterTest extends AppTestBase {
	private static TwitterServer twitter;

	@BeforeClass
	public static void startTwitter() throws Exception {
		twitter = TwitterServer.start(0);
	}

	@AfterClass
	public static void stopTwitter() {
		twitter.stop();
	}

	@Test
	public void shareAuthorizesOnceThenPosts() throws Exception {
		ApiServer.User su = server.addUser("tom@example.com", "secret", "Tom", "Ash");
		ApiServer.Foon f = server.addFoon(su, "Oslo, Norway", 59.9, 10.7, true, "Tom", "Oslo", "noon", "Fish");
		TabActivity tabs = signIn(su, "secret");
		waitFor(() -> list(tabs).getAdapter() != null && list(tabs).getAdapter().getCount() > 0);
		list(tabs).getChildAt(0).findViewById(R.id.btnView).performClick();
		waitFor(() -> tabs.findViewById(R.id.btnTw).hasOnClickListeners());
		click(tabs, R.id.btnOptions);
		int n = twitter.posts.size();

		// No token: the test plays the browser, opening the authorization URL that the dialog's
		// WebView got and handing its redirect (the callback URL) back to the WebView's client.
		click(tabs, R.id.btnTw);
		waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.webview) != null);
		WebView web = (WebView) latestDialog().findViewById(R.id.webview);
		HttpURLConnection con = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		con.setInstanceFollowRedirects(false);
		String location = con.getHeaderField("Location");
		con.disconnect();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location);
		waitFor(() -> tabs.getString(R.string.msg_foon_tw).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(n + 1, twitter.posts.size());
		TwitterServer.Post p = twitter.posts.get(n);
		assertEquals("Check out this foon plate and download our pellevel app.", p.text);
		File cached = new ImageLoader(0, 0, 0).getImageFile(server.imageUrl(f));
		assertArrayEquals(Files.readAllBytes(cached.toPath()), p.media);

		// The token was kept: the next shares post without authorizing, and a refused post is told.
		click(tabs, R.id.btnTw);
		waitFor(() -> twitter.posts.size() == n + 2);
		twitter.refusePosts = true;
		click(tabs, R.id.btnTw);
		assertEquals(tabs.getString(R.string.err_twitter), waitForDialog());
		assertEquals(n + 2, twitter.posts.size());
	}
}
