/*
 * Checks where the app goes after Splash. With no stored user, or after a logout, it goes to
 * PreLogin; with a serialized user holding a session token, it goes to the tab screen. It also
 * checks that back pops tab 1's fragment stack before asking to exit. afterSplash starts Splash,
 * advances the main looper by two seconds and requires Splash to be finishing, so every test that
 * uses it depends on Splash leaving within that time.
 */
package com.pellevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.pellevel.fragments.FoonDetail;
import com.pellevel.fragments.FoonList;
import com.pellevel.fragments.MyAccount;
import com.pellevel.location.LocationImpl;
import com.pellevel.model.User;
import com.pellevel.utils.Const;
import com.pellevel.utils.ObjectSerializer;
import com.pellevel.utils.StaticData;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiServer;

/** The start, also after a logout, and each tab's stack under back. */
public class StartTest extends AppTestBase {

	private Activity afterSplash() {
		Activity splash = start(Splash.class, null);
		// Only tasks due within two seconds of looper time run here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(splash.isFinishing());
		return splash;
	}

	@Test
	public void startWithoutSavedUserShowsPreLogin() {
		next(afterSplash(), PreLogin.class);
	}

	@Test
	public void startWithSavedUserOpensHomeTab() {
		ApiServer.User su = server.addUser("ann@example.com", "secret", "Ann", "Lee");
		User u = new User();
		u.setId(su.id);
		// The stored user carries a token for a session opened on the server for this account, as
		// a sign-in would leave.
		u.setToken(server.openSession(su));
		u.setFname("Ann");
		u.setLname("Lee");
		// The user is written to the default shared preferences under the user key before Splash
		// starts.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("user", ObjectSerializer.serialize(u)).commit();

		// Fine location is granted before the tabs start, so they may request the updates the
		// simulated fix below feeds.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

		TabActivity tabs = next(afterSplash(), TabActivity.class);
		assertEquals(R.id.tab1, tabs.currentTab.getId());
		assertEquals("Ann Lee", text(tabs, R.id.lblHeader));

		// The tabs ask for the device's location: its first fix is what the app then uses.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.85);
		fix.setLongitude(2.35);
		// Idling after the simulated fix delivers it, after which getAvailableLocation must return
		// exactly these coordinates (delta 0).
		shadowOf((LocationManager) tabs.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new double[] { 48.85, 2.35 }, LocationImpl.getAvailableLocation(), 0);
	}

	@Test
	public void startAfterLogoutShowsPreLogin() {
		TabActivity tabs = signIn(server.addUser("cy@example.com", "secret", "Cy", "Do"), "secret");
		// The user is stored under Const.USER before the logout, so the later Splash check shows
		// the stored user no longer leads to the tabs.
		StaticData.pref.edit().putString(Const.USER, ObjectSerializer.serialize(StaticData.user)).commit();
		MyAccount.logout(tabs);
		next(tabs, PreLogin.class);
		next(afterSplash(), PreLogin.class);
	}

	@Test
	public void backPopsTheTabStackThenAsksToExit() {
		ApiServer.User su = server.addUser("bob@example.com", "secret", "Bob", "Ray");
		server.addFoon(su, "Paris, France", 48.85, 2.35, true, "Bob", "Paris", "today", "Lunch");
		TabActivity tabs = signIn(su, "secret");
		waitFor(() -> list(tabs).getAdapter() != null && list(tabs).getAdapter().getCount() > 0);

		list(tabs).getChildAt(0).findViewById(R.id.btnView).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Opening a foon pushes FoonDetail onto tab 1's static stack above FoonList.
		assertEquals(2, TabActivity.STACK_TAB1.size());
		assertTrue(TabActivity.STACK_TAB1.get(1) instanceof FoonDetail);

		tabs.onBack();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, TabActivity.STACK_TAB1.size());
		assertTrue(TabActivity.STACK_TAB1.get(0) instanceof FoonList);
		// After the pop, the list fragment must be added again, not just left on the stack.
		assertTrue(TabActivity.STACK_TAB1.get(0).isAdded());

		// With one fragment left, back asks with alert_exit instead of popping, and the stack
		// keeps its list.
		tabs.onBack();
		assertEquals(tabs.getString(R.string.alert_exit), waitForDialog());
		assertEquals(1, TabActivity.STACK_TAB1.size());
		assertFalse(tabs.isFinishing());
		// The negative button dismisses the question and the activity keeps running.
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(tabs.isFinishing());
	}
}
