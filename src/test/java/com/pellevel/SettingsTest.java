/*
 * Drives the settings tab (tab 5) for a freshly created user. It checks each screen and what it
 * saves on the stub server's user record, in StaticData's user, and in that user's serialized copy
 * in preferences. settings creates a user with a new address on each call, signs in, switches to
 * tab 5 and idles the main looper. row clicks a list row and then idles, so each screen change has
 * run before it is checked. The server user is kept in su, so a test can compare it after the app
 * saves.
 */
package com.pellevel;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import com.pellevel.fragments.About;
import com.pellevel.fragments.Browser;
import com.pellevel.fragments.ContactUs;
import com.pellevel.fragments.EditProfile;
import com.pellevel.fragments.MyAccount;
import com.pellevel.fragments.Notify;
import com.pellevel.fragments.Setting;
import com.pellevel.model.User;
import com.pellevel.utils.ObjectSerializer;
import com.pellevel.utils.StaticData;
import com.pellevel.web.WebHelper;

import org.junit.Test;

import stubserver.ApiServer;

/** The settings tab, its screens, and what they save on the server. */
public class SettingsTest extends AppTestBase {
	/**
	 * The counter is static, so it keeps counting across the test instances JUnit creates, and
	 * each test's user gets its own address.
	 */
	private static int n;
	private ApiServer.User su;

	/** A new user of the server, signed in, on tab 5. */
	private TabActivity settings() {
		su = server.addUser("u" + ++n + "@example.com", "secret", "Ann", "Lee");
		TabActivity t = signIn(su, "secret");
		t.setCurrentTab(R.id.tab5);
		idle();
		return t;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void row(TabActivity t, int pos) {
		ListView l = list(t);
		l.performItemClick(l.getChildAt(pos), pos, pos);
		idle();
	}

	private static String profile(User u) {
		// Joins the six profile fields with | in the same order as the expected string in
		// editedProfileIsSavedOnServerAndInTheStoredUser.
		return u.getFname() + "|" + u.getLname() + "|" + u.getSex() + "|" + u.getCountry() + "|" + u.getBday() + "|" + u.getEmail();
	}

	@Test
	public void eachRowOpensItsScreenAndTermsAndPrivacyLoadTheirUrls() {
		TabActivity t = settings();
		String[] rows = t.getResources().getStringArray(R.array.setting_arr);
		// Index 0 (About) is skipped by the loop and tested last, because its dialog needs five
		// taps. Rows 5 and 6 both open Browser, with the terms URL and the privacy URL.
		Class<?>[] cls = { About.class, EditProfile.class, MyAccount.class, Notify.class, ContactUs.class, Browser.class, Browser.class };
		for (int i = 1; i < rows.length; i++) {
			row(t, i);
			assertEquals(cls[i], onScreen(t).getClass());
			assertEquals(rows[i], text(t, R.id.lblSHeader));
			if (i >= 5)
				assertEquals(t.getString(i == 5 ? R.string.terms_url : R.string.privacy_url),
						shadowOf((WebView) view(t, R.id.web)).getLastLoadedUrl());
			click(t, R.id.btnBack);
			assertEquals(Setting.class, onScreen(t).getClass());
		}

		// About: its five pictures in a dialog, each tap shows the next; the fifth tap closes it and
		// goes back.
		row(t, 0);
		assertEquals(About.class, onScreen(t).getClass());
		Dialog d = latestDialog();
		assertTrue(d.isShowing());
		for (int i = 0; i < 5; i++) {
			d.findViewById(R.id.image).performClick();
			idle();
		}
		assertFalse(d.isShowing());
		assertEquals(Setting.class, onScreen(t).getClass());
	}

	@Test
	public void editedProfileIsSavedOnServerAndInTheStoredUser() {
		TabActivity t = settings();
		row(t, 1);
		// An empty first name disables Next, and filling in both names enables it again.
		setText(t, R.id.txtFname, "");
		assertFalse(view(t, R.id.btnNext).isEnabled());
		setText(t, R.id.txtFname, "Jo");
		setText(t, R.id.txtLname, "Ng");
		assertTrue(view(t, R.id.btnNext).isEnabled());
		((Spinner) view(t, R.id.spinGender)).setSelection(2);
		((Spinner) view(t, R.id.spinCountry)).setSelection(6);
		// DatePicker months are zero-based, so month 4 is the fifth month, as the expected button
		// text shows.
		click(t, R.id.btnDob);
		((DatePickerDialog) latestDialog()).updateDate(1990, 4, 17);
		clickDialog(BUTTON_POSITIVE);
		assertEquals("17 May 1990", text(t, R.id.btnDob));
		click(t, R.id.btnNext);
		waitFor(() -> StaticData.user.getFname().equals("Jo"));

		// Spinner positions 2 and 6 are expected to give the gender and country in this string;
		// the email stays as created.
		String want = "Jo|Ng|female|France|17 May 1990|" + su.email;
		assertEquals(want, su.fname + "|" + su.lname + "|" + su.gender + "|" + su.country + "|" + su.dob + "|" + su.email);
		assertEquals(want, profile(StaticData.user));
		// The same profile must also be in the serialized user stored under the user key.
		assertEquals(want, profile((User) ObjectSerializer.deserialize(StaticData.pref.getString("user", null))));
		assertEquals("Jo Ng", text(t, R.id.lblHeader));
	}

	@Test
	public void myAccountChangesEmailAndPassword() {
		TabActivity t = settings();
		// Row 2 opens MyAccount, whose row 0 changes the email and row 1 changes the password.
		row(t, 2);
		row(t, 0);
		assertEquals(su.email, text(t, R.id.lblOldEmail));
		String mail = "new" + n + "@example.com";
		setText(t, R.id.txtEmail, mail);
		// A mismatched confirmation is stopped with err_emailmatch, and the user's email changes
		// only after the matching retry.
		setText(t, R.id.txtEmail1, "other@example.com");
		click(t, R.id.btnNext);
		assertEquals(t.getString(R.string.err_emailmatch), waitForDialog());
		clickDialog(BUTTON_POSITIVE);
		setText(t, R.id.txtEmail1, mail);
		click(t, R.id.btnNext);
		waitFor(() -> StaticData.user.getEmail().equals(mail));
		assertEquals(mail + " Ann Lee", su.email + " " + su.fname + " " + su.lname);

		click(t, R.id.btnBack);
		row(t, 1);
		setText(t, R.id.txtOldPwd, "wrong");
		// The password screen reuses the txtEmail and txtEmail1 ids for the new password and its
		// confirmation.
		setText(t, R.id.txtEmail, "newpass");
		setText(t, R.id.txtEmail1, "other");
		click(t, R.id.btnNext);
		assertEquals(t.getString(R.string.err_password), waitForDialog());
		clickDialog(BUTTON_POSITIVE);
		setText(t, R.id.txtEmail1, "newpass");
		click(t, R.id.btnNext);
		// Matching new passwords get past the local check, and the wrong old password is then
		// refused with this text.
		assertEquals("The old password is wrong", waitForDialog());
		clickDialog(BUTTON_POSITIVE);
		setText(t, R.id.txtOldPwd, "secret");
		click(t, R.id.btnNext);
		waitFor(() -> "newpass".equals(StaticData.user.getPassword()));
		// the stored user keeps no password
		assertNull(((User) ObjectSerializer.deserialize(StaticData.pref.getString("user", null))).getPassword());
		// A new login with the changed address and password returns no error message, so the
		// server holds both changes.
		assertNull(WebHelper.doLogin(mail, "newpass").getErrMsg());
	}

	@Test
	public void notifySwitchAndContactMessageReachTheServer() {
		TabActivity t = settings();
		row(t, 3);
		Switch s = (Switch) view(t, R.id.switch1);
		// Notifications start on for a new user; one click turns them off in StaticData and in the
		// server record.
		assertTrue(s.isChecked());
		s.performClick();
		waitFor(() -> !StaticData.user.isNotify());
		assertFalse(su.notify);

		click(t, R.id.btnBack);
		row(t, 4);
		setText(t, R.id.txtName, "Ann");
		setText(t, R.id.txtEmail, "ann@example.com");
		setText(t, R.id.txtSubject, "Hi");
		setText(t, R.id.txtMsg, "Nice app");
		click(t, R.id.btnNext);
		waitFor(() -> onScreen(t) instanceof Setting);
		// The newest contact on the server is the one this form just sent.
		ApiServer.Contact c = server.contacts.get(server.contacts.size() - 1);
		assertEquals(su.id + "|Ann|ann@example.com|Hi|Nice app", c.userId + "|" + c.name + "|" + c.email + "|" + c.subject + "|" + c.content);
	}

	@Test
	public void logoutReturnsToPreLogin() {
		TabActivity t = settings();
		// A user is saved in preferences first, so the logout runs with a stored user, as it would
		// after a real sign-in.
		StaticData.pref.edit().putString("user", ObjectSerializer.serialize(StaticData.user)).commit();
		row(t, 2);
		// This second click on row 2 lands on MyAccount's row 2, which asks with alert_logout.
		row(t, 2);
		assertEquals(t.getString(R.string.alert_logout), waitForDialog());
		clickDialog(BUTTON_POSITIVE);
		assertTrue(t.isFinishing());
		next(t, PreLogin.class);
	}
}
