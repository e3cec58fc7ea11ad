/*
 * Drives the sign-up and sign-in screens through AppTestBase's helpers against the stub ApiServer.
 * Each test checks both what the screens show and what the server recorded or the app stored in
 * StaticData and its preferences. Registration walks PreLogin, Register's two pages and then
 * Login. Login goes through a result that Login returns to PreLogin. The last test signs in
 * directly, then drops the server's sessions to force an authentication failure.
 */
package com.pellevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.pellevel.utils.ObjectSerializer;
import com.pellevel.utils.StaticData;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/** Register, log in, forgotten password, session expiry. */
public class AccountTest extends AppTestBase {

	private static PreLogin preLogin() {
		return start(PreLogin.class, null);
	}

	/**
	 * Idles the main looper after the selection because the spinner's selection listener is
	 * delivered through it, so the Next button's state is only current afterwards.
	 */
	private static void select(Activity act, int id, int pos) {
		((Spinner) view(act, id)).setSelection(pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the intent that act started last and returns the name of the target class.
	 */
	private static String started(Activity act) {
		return shadowOf(act).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Next is enabled only when both names, a gender and a country are set; position 0 of either
	 * spinner counts as unset.
	 */
	@Test
	public void registerChecksBothPagesThenOpensLogin() {
		PreLogin pre = preLogin();
		click(pre, R.id.btnRegister);
		Register reg = next(pre, Register.class);
		View btnNext = view(reg, R.id.btnNext);
		setText(reg, R.id.txtFname, "Ann");
		setText(reg, R.id.txtLname, "Lee");
		select(reg, R.id.spinGender, 2);
		select(reg, R.id.spinCountry, 0);
		assertFalse(btnNext.isEnabled());
		// According to the stored user checked below, country 6 is France and gender 2 is female.
		select(reg, R.id.spinCountry, 6);
		assertTrue(btnNext.isEnabled());
		select(reg, R.id.spinGender, 0);
		assertFalse(btnNext.isEnabled());
		select(reg, R.id.spinGender, 2);
		setText(reg, R.id.txtLname, "");
		assertFalse(btnNext.isEnabled());
		setText(reg, R.id.txtLname, "Lee");
		assertTrue(btnNext.isEnabled());

		click(reg, R.id.btnNext);
		assertEquals(View.VISIBLE, view(reg, R.id.page2).getVisibility());
		setText(reg, R.id.txtEmail, "ann@example.com");
		setText(reg, R.id.txtPwd, "secret");
		setText(reg, R.id.txtRePwd, "other");
		click(reg, R.id.btnRegister);
		// Mismatched passwords stop at the error dialog, and no user reaches the server.
		assertEquals(reg.getString(R.string.err_password), waitForDialog());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertNull(server.findUser("ann@example.com"));

		setText(reg, R.id.txtRePwd, "secret");
		click(reg, R.id.btnRegister);
		assertEquals(reg.getString(R.string.msg_reg_succcess), waitForDialog());
		ApiServer.User u = server.findUser("ann@example.com");
		assertEquals(Arrays.asList("Ann", "Lee", "France", "female"),
				Arrays.asList(u.fname, u.lname, u.country, u.gender));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		next(reg, Login.class);
	}

	@Test
	public void loginShowsServerErrorThenFillsUserGoesHomeAndRemembersEmail() {
		server.addUser("lea@example.com", "secret", "Lea", "Moss").country = "Spain";
		PreLogin pre = preLogin();
		click(pre, R.id.btnLogin);
		// PreLogin starts Login for a result. Login is started with that same intent so that the
		// result can be handed back to PreLogin below.
		Intent req = shadowOf(pre).getNextStartedActivityForResult().intent;
		Login login = start(Login.class, req);
		setText(login, R.id.txtEmail, "lea@example.com");
		setText(login, R.id.txtPwd, "wrong");
		click(login, R.id.btnLogin);
		// The message comes from the server and is shown as is. Login stays open after the dialog
		// is dismissed.
		assertEquals("Wrong email or password", waitForDialog());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertFalse(login.isFinishing());

		setText(login, R.id.txtPwd, "secret");
		click(login, R.id.btnLogin);
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(Arrays.asList("Lea", "Moss", "lea@example.com", "Spain"), Arrays.asList(StaticData.user.getFname(),
				StaticData.user.getLname(), StaticData.user.getEmail(), StaticData.user.getCountry()));

		// Delivers Login's RESULT_OK to PreLogin, which is expected to finish and open the tabs.
		shadowOf(pre).receiveResult(req, Activity.RESULT_OK, null);
		assertTrue(pre.isFinishing());
		assertEquals(TabActivity.class.getName(), started(pre));

		// A new Login fills in the last email that signed in successfully.
		Login again = start(Login.class, null);
		assertEquals("lea@example.com", text(again, R.id.txtEmail));
	}

	@Test
	public void forgetPwdClosesOnlyAfterTheServerTookTheRequest() {
		server.addUser("kim@example.com", "secret", "Kim", "Ott");
		Login login = start(Login.class, null);
		click(login, R.id.btnForgot);
		ForgetPwd fp = next(login, ForgetPwd.class);

		// An unknown email gets the failure dialog and leaves the screen open; only the accepted
		// request closes it.
		setText(fp, R.id.txtEmail, "nobody@example.com");
		click(fp, R.id.btnLogin);
		assertEquals(fp.getString(R.string.msg_forget_fail), waitForDialog());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertFalse(fp.isFinishing());

		setText(fp, R.id.txtEmail, "kim@example.com");
		click(fp, R.id.btnLogin);
		assertEquals(fp.getString(R.string.msg_forget_success), waitForDialog());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(fp.isFinishing());
		// The server records exactly one recovery, for the known email.
		assertEquals(Arrays.asList("kim@example.com"), server.recoveries);
	}

	@Test
	public void expiredSessionLogsOut() {
		TabActivity tabs = signIn(server.addUser("max@example.com", "secret", "Max", "Orr"), "secret");
		// Stores the serialized user, so that clearing it on logout can be checked at the end.
		StaticData.pref.edit().putString("user", ObjectSerializer.serialize(StaticData.user)).commit();
		tabs.setCurrentTab(R.id.tab4);
		shadowOf(Looper.getMainLooper()).idle();
		// Invalidates every session, so the tab's next request fails authentication.
		server.dropSessions();

		((RadioGroup) view(tabs, R.id.rgFoon)).check(R.id.rFoon);
		setText(tabs, R.id.txt, "lunch");
		click(tabs, R.id.btnNext);
		waitFor(tabs::isFinishing);
		// The server's auth error text reaches a toast, the tabs finish, PreLogin opens and the
		// saved user is removed.
		assertEquals(ApiServer.AUTH_ERROR, ShadowToast.getTextOfLatestToast());
		assertEquals(PreLogin.class.getName(), started(tabs));
		assertNull(StaticData.pref.getString("user", null));
	}
}
