package com.pellevel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pellevel.fragments.CreateFoon;
import com.pellevel.fragments.WorldMap;
import com.pellevel.model.Foon;
import com.pellevel.utils.Const;
import com.pellevel.utils.StaticData;
import com.pellevel.web.WebAccess;
import com.pellevel.web.WebHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;

/**
 * Runs the app under Robolectric against the server replacement, started once per test class, as
 * a fresh process would: no user, no saved state. Pictures are real (native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
	protected static ApiServer server;
	private static final List<ActivityController<?>> STARTED = new ArrayList<ActivityController<?>>();

	@BeforeClass
	public static void startServer() throws Exception {
		server = ApiServer.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void freshProcess() {
		StaticData.user = null;
		StaticData.appContext = null;
		WebAccess.BASE_URL = server.baseUrl();
		WebAccess.PLACES_API = server.placesUrl();
		CreateFoon.foon = new Foon();
		WorldMap.pos = null;
		Const.CACHE_DIR.mkdirs();
		Const.WEB_DIR.mkdirs();
		Const.DOWNLOAD_DIR.mkdirs();
	}

	/** The process ends: its screens are paused and destroyed, as Robolectric alone would not do. */
	@After
	public void endProcess() {
		for (ActivityController<?> c : STARTED)
			c.close();
		STARTED.clear();
	}

	/** Creates an activity up to resumed, as the system would; the test's end destroys it. */
	protected static <T extends Activity> T start(Class<T> cls, Intent i) {
		ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
		STARTED.add(c);
		return c.get();
	}

	/** Runs the main looper until cond holds, while the app's worker threads do their calls. */
	protected static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until a dialog other than a progress dialog shows, and returns its message. */
	protected static String waitForDialog() {
		waitFor(() -> dialog() != null && dialog().isShowing() && !(dialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static void clickDialog(int which) {
		dialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Starts the activity that act started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity act, Class<T> cls) {
		Intent i = shadowOf(act).getNextStartedActivity();
		assertTrue("no activity started", i != null);
		assertTrue("started " + i.getComponent(), i.getComponent().getClassName().equals(cls.getName()));
		return start(cls, i);
	}

	/** A user of the server, signed in by the app's own login call, with the tabs open. */
	protected TabActivity signIn(ApiServer.User u, String password) {
		StaticData.init(Robolectric.buildActivity(Splash.class).get());
		StaticData.user = WebHelper.doLogin(u.email, password);
		TabActivity tabs = start(TabActivity.class, null);
		shadowOf(Looper.getMainLooper()).idle();
		return tabs;
	}

	/** The fragment on the tab's screen. */
	protected static Fragment onScreen(TabActivity tabs) {
		return tabs.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	protected static View view(Activity act, int id) {
		View v = act.findViewById(id);
		assertTrue("no view " + id, v != null);
		return v;
	}

	protected static String text(Activity act, int id) {
		return ((TextView) view(act, id)).getText().toString();
	}

	/**
	 * Taps a view as a user would on the default screen: scrolled into sight, it shows whole, with
	 * room for its text, in the window and, unless it is a tab, above the tab bar.
	 */
	protected static void click(Activity act, int id) {
		View v = view(act, id);
		String name = act.getResources().getResourceEntryName(id);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		int[] at = new int[2], barAt = { 0, act.getWindow().getDecorView().getHeight() };
		v.getLocationInWindow(at);
		View bar = act.findViewById(R.id.tabs);
		if (bar != null && v.getParent() != bar)
			bar.getLocationInWindow(barAt);
		assertTrue(name + " out of reach", at[1] >= 0 && v.getHeight() > 0 && at[1] + v.getHeight() <= barAt[1]);
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			assertTrue(name + "'s text cut", t.getLineHeight() + t.getTotalPaddingTop() + t.getTotalPaddingBottom() <= v.getHeight());
		}
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void setText(Activity act, int id, String s) {
		((TextView) view(act, id)).setText(s);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lays the list out, so that its rows exist, and returns it. */
	protected static ListView list(Activity act) {
		ListView l = (ListView) view(act, R.id.list);
		l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 480, 4000);
		return l;
	}
}
