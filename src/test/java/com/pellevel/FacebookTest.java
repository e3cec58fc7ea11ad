/*
 * Drives PreLogin's Facebook button and the Facebook share on a foon's detail under Robolectric,
 * against the stub API server. It checks what reaches the server, the stored user and the SDK's
 * list of uploaded files. Each test begins with the active session cleared, so every login starts
 * from no session. fbLogin starts a fresh PreLogin and clicks its button, and the tests then wait
 * for that activity to finish or for a dialog. The share test counts the uploaded files before its
 * click, so it inspects only the file that this share adds.
 */
package com.pellevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.Request;
import com.facebook.Session;
import com.pellevel.utils.StaticData;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/** Logging in with Facebook (PreLogin) and sharing a foon's picture on Facebook. */
public class FacebookTest extends AppTestBase {
	/** A fresh process has no session. */
	@Before
	public void noSession() {
		// The active session is static, so a session opened by an earlier test would otherwise
		// still be there when the next test starts.
		Session.setActiveSession(null);
	}

	/** Clicks the Facebook button of a new PreLogin. */
	private PreLogin fbLogin() {
		PreLogin pre = start(PreLogin.class, null);
		click(pre, R.id.btnFbLogin);
		return pre;
	}

	@Test
	public void fbLoginRegistersOnceAndOpensHome() {
		// Counting users first lets the test show that the first login adds exactly one account
		// and the second login adds none.
		int users = server.users.size();
		PreLogin pre = fbLogin();
		waitFor(pre::isFinishing);
		assertEquals(TabActivity.class.getName(), shadowOf(pre).getNextStartedActivity().getComponent().getClassName());
		assertEquals(users + 1, server.users.size());
		ApiServer.User u = server.findUser("marie.dupont@example.com");
		assertEquals("Marie Dupont 100001", u.fname + " " + u.lname + " " + u.fbId);
		assertEquals(Arrays.asList("2001", "2002"), u.fbFriends);
		assertEquals(u.id, StaticData.user.getId());
		assertTrue(StaticData.pref.contains("user"));

		// A second login with the same account must reuse the registered user: the count stays at
		// users + 1 and the signed-in id is unchanged.
		PreLogin again = fbLogin();
		waitFor(again::isFinishing);
		assertEquals(users + 1, server.users.size());
		assertEquals(u.id, StaticData.user.getId());
	}

	@Test
	public void fbLoginWithoutAccountShowsError() {
		String old = System.getProperty("facebook.account");
		// Pointing the property at a file that does not exist leaves the login with no account.
		// The finally block restores the old value, or clears the property if it had none, so
		// later tests see it unchanged.
		System.setProperty("facebook.account", new File("no-such-account.properties").getAbsolutePath());
		try {
			int users = server.users.size();
			PreLogin pre = fbLogin();
			assertTrue(waitForDialog().startsWith(pre.getString(R.string.err_fb_login)));
			assertFalse(pre.isFinishing());
			assertEquals(users, server.users.size());
		} finally {
			// A null old value means the property was unset before, so it is cleared rather than
			// set.
			if (old == null)
				System.clearProperty("facebook.account");
			else
				System.setProperty("facebook.account", old);
		}
	}

	@Test
	public void shareUploadsTheFoonPicture() throws Exception {
		ApiServer.User su = server.addUser("sam@example.com", "secret", "Sam", "Fox");
		ApiServer.Foon f = server.addFoon(su, "Rome, Italy", 41.9, 12.5, false, "Sam", "Rome", "now", "Pizza");
		TabActivity tabs = signIn(su, "secret");
		waitFor(() -> list(tabs).getAdapter() != null && list(tabs).getAdapter().getCount() > 0);
		list(tabs).getChildAt(0).findViewById(R.id.btnView).performClick();
		waitFor(() -> tabs.findViewById(R.id.btnFb).hasOnClickListeners());
		click(tabs, R.id.btnOptions);
		// The size is taken before the click, so the file this share uploads is the one at index
		// n.
		int n = Request.getUploadedFiles().size();
		click(tabs, R.id.btnFb);
		waitFor(() -> tabs.getString(R.string.msg_foon_fb).equals(ShadowToast.getTextOfLatestToast()));

		List<File> up = Request.getUploadedFiles();
		assertEquals(n + 1, up.size());
		byte[] png = Files.readAllBytes(up.get(n).toPath());
		// The first four bytes must be the PNG signature. The decoded width and height must equal
		// those of the foon's served picture.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4));
		Bitmap sent = BitmapFactory.decodeByteArray(png, 0, png.length);
		Bitmap orig = BitmapFactory.decodeByteArray(f.png, 0, f.png.length);
		assertEquals(orig.getWidth() + "x" + orig.getHeight(), sent.getWidth() + "x" + sent.getHeight());
	}
}
