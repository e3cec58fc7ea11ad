/*
 * Exercises the home tab's foon list and a foon's detail against the stub server. It covers paging
 * with a footer row, the empty view with its about pictures, and the options of one's own foon
 * (email, download, delete). It also covers the options of another user's foon (lists by place and
 * by user, abuse report) and a map list opened without foons. Each test adds its users and foons
 * to the server, signs in, and reads back the screen through the helpers at the end of the file.
 * served tells the server's pictures from the app's placeholder by the bitmap's size and centre
 * pixel.
 */
package com.pellevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.pellevel.fragments.FoonDetail;
import com.pellevel.fragments.FoonList;
import com.pellevel.fragments.FoonListMap;
import com.pellevel.fragments.SearchOptions;
import com.pellevel.model.Foon;
import com.pellevel.utils.Const;
import com.pellevel.web.WebAccess;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/** The home list, paged and empty, and a foon's detail with its options. */
public class HomeTest extends AppTestBase {

	@Test
	public void tenFoonsAPageAndTheFooterBringsTheRest() {
		ApiServer.User u = server.addUser("pat@example.com", "pw", "Pat", "Moe");
		List<String> ids = new ArrayList<String>();
		// Inserting at index 0 puts the last added foon first, the order the list is expected to
		// show, so ids.subList(0, 10) is the expected first page.
		for (int i = 0; i < 12; i++)
			ids.add(0, server.addFoon(u, "Oslo", 59.9, 10.7, true, "a", "b", "c", "d").id + "");
		TabActivity tabs = signIn(u, "pw");
		waitFor(() -> list(tabs).getCount() > 0);
		assertEquals(ids.subList(0, 10), shown(tabs));
		// One footer row stands while foons remain on the server; it is gone once all twelve are
		// loaded, as the end of the test checks.
		assertEquals(1, list(tabs).getFooterViewsCount());
		// the rows get the served pictures, scaled down to fit 180x150
		waitFor(() -> served(bitmap(list(tabs).getChildAt(0).findViewById(R.id.img)), 180, 149));

		// a page that fails leaves the loaded ones shown, and the next tap asks for it again
		WebAccess.BASE_URL = server.baseUrl().replace("@@", "X@@");
		ListView l = list(tabs);
		// Position 10 is the footer, right after the ten loaded rows.
		l.performItemClick(l.getChildAt(10), 10, 10);
		assertEquals("Unknown action XGETUSERFOONS", waitForDialog());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, list(tabs).getVisibility());
		assertEquals(ids.subList(0, 10), shown(tabs));
		// With the URL restored, the same footer tap loads the remaining two foons, giving 12 rows
		// and no footer.
		WebAccess.BASE_URL = server.baseUrl();
		l.performItemClick(l.getChildAt(10), 10, 10);
		waitFor(() -> list(tabs).getCount() >= 12);
		assertEquals(ids, shown(tabs));
		assertEquals(0, list(tabs).getFooterViewsCount());
	}

	@Test
	public void noFoonsShowsTheEmptyViewAndItsAboutPictures() {
		TabActivity tabs = signIn(server.addUser("eve@example.com", "pw", "Eve", "Ng"), "pw");
		waitFor(() -> view(tabs, R.id.vEmpty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, view(tabs, R.id.list).getVisibility());

		click(tabs, R.id.button1);
		Dialog d = latestDialog();
		assertTrue(d.isShowing());
		ImageView img = d.findViewById(R.id.image);
		// The dialog steps through these five drawables in order, one per tap on its image, and
		// the fifth tap closes it.
		int[] about = { R.drawable.about1, R.drawable.about2, R.drawable.about3, R.drawable.about4, R.drawable.about5 };
		for (int res : about) {
			Bitmap bm = ((BitmapDrawable) img.getDrawable()).getBitmap();
			assertTrue(bm.sameAs(BitmapFactory.decodeResource(tabs.getResources(), res)));
			img.performClick();
		}
		assertFalse(d.isShowing());
	}

	@Test
	public void ownFoonShowsItsPictureAndIsEmailedDownloadedAndDeleted() throws Exception {
		ApiServer.User u = server.addUser("olga@example.com", "pw", "Olga", "Berg");
		ApiServer.Foon a = server.addFoon(u, "Oslo", 59.9, 10.7, true, "a", "b", "c", "d");
		// A fixed added timestamp gives a known formatted string on lblDate below.
		a.added = 1700049600000L;
		ApiServer.Foon b = server.addFoon(u, "Rome", 41.9, 12.5, false, "a", "b", "c", "d");
		TabActivity tabs = signIn(u, "pw");
		waitFor(() -> list(tabs).getCount() == 2);
		// Row 1 is foon a, the earlier one, since the newest foon is listed first.
		open(tabs, 1);
		assertEquals("Olga Berg", text(tabs, R.id.lblUser));
		assertEquals("15 Nov 2023", text(tabs, R.id.lblDate));
		// The detail shows the served picture at 656x542, while the list rows show it at 180x149.
		waitFor(() -> served(bitmap(tabs.findViewById(R.id.img)), 656, 542));
		click(tabs, R.id.btnOptions);
		assertEquals(View.VISIBLE, view(tabs, R.id.vOption).getVisibility());

		// An address with no domain is refused locally with err_email and nothing is shared, which
		// is why the server holds exactly one share after the valid address.
		emailTo(tabs, "friend@");
		assertEquals(tabs.getString(R.string.err_email), waitForDialog());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		emailTo(tabs, "friend@example.com");
		waitFor(() -> tabs.getString(R.string.msg_foon_email).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.shares.size());
		ApiServer.Share s = server.shares.get(0);
		assertEquals(Arrays.asList(a.id, u.id, "friend@example.com"), Arrays.asList(s.foonId, s.userId, s.email));

		click(tabs, R.id.btnDownload);
		String msg = waitForDialog();
		// The dialog text ends with the saved file's absolute path, so everything from the first
		// slash on is taken as that path.
		File f = new File(msg.substring(msg.indexOf('/')));
		assertEquals(Const.DOWNLOAD_DIR.getAbsoluteFile(), f.getParentFile());
		byte[] png = Files.readAllBytes(f.toPath());
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4));
		assertTrue(served(BitmapFactory.decodeByteArray(png, 0, png.length), 656, 542));
		clickDialog(DialogInterface.BUTTON_POSITIVE);

		// On one's own foon the lblDelete option reads delete; on another user's foon it reads
		// report_abuse, as the next test shows.
		assertEquals(tabs.getString(R.string.delete), text(tabs, R.id.lblDelete));
		click(tabs, R.id.lblDelete);
		waitFor(() -> tabs.getString(R.string.msg_del_foon).equals(ShadowToast.getTextOfLatestToast()));
		// Deleting returns to tab 1 with only the list on its stack, and the reloaded list shows b
		// alone.
		assertNull(server.findFoon(a.id));
		assertEquals(R.id.tab1, tabs.currentTab.getId());
		assertEquals(1, TabActivity.STACK_TAB1.size());
		assertTrue(TabActivity.STACK_TAB1.get(0) instanceof FoonList);
		// the list alone is on the tab's screen: the deleted foon's detail has left it
		ViewGroup screen = (ViewGroup) view(tabs, R.id.container);
		assertEquals(1, screen.getChildCount());
		assertEquals(TabActivity.STACK_TAB1.get(0).getView(), screen.getChildAt(0));
		waitFor(() -> list(tabs).getCount() > 0);
		assertEquals(Arrays.asList(b.id + ""), shown(tabs));
	}

	@Test
	public void sameUserAndSamePlaceListTheirFoonsAndAnothersFoonIsReported() {
		ApiServer.User me = server.addUser("vic@example.com", "pw", "Vic", "Lam");
		ApiServer.User other = server.addUser("ida@example.com", "pw", "Ida", "Holm");
		ApiServer.Foon m1 = server.addFoon(me, "Paris, France", 48.8, 2.3, true, "a", "b", "c", "d");
		server.addFoon(me, "Rome, Italy", 41.9, 12.5, true, "a", "b", "c", "d");
		ApiServer.Foon o1 = server.addFoon(other, "Paris, France", 48.8, 2.3, true, "a", "b", "c", "d");
		ApiServer.Foon o2 = server.addFoon(other, "Lyon, France", 45.7, 4.8, true, "a", "b", "c", "d");
		TabActivity tabs = signIn(me, "pw");
		waitFor(() -> list(tabs).getCount() == 2);
		open(tabs, 1);
		click(tabs, R.id.btnOptions);
		// lblLoc lists the foons at this foon's place: the two Paris foons of both users, newest
		// first.
		click(tabs, R.id.lblLoc);
		waitFor(() -> tabs.findViewById(R.id.list) != null);
		assertEquals(Arrays.asList(o1.id + "", m1.id + ""), shown(tabs));

		// Row 0 of the place list is the other user's foon, so the options that follow are those
		// of someone else's foon.
		open(tabs, 0);
		assertEquals("Ida Holm", text(tabs, R.id.lblUser));
		click(tabs, R.id.btnOptions);
		// lblName lists that user's foons, also newest first.
		click(tabs, R.id.lblName);
		waitFor(() -> tabs.findViewById(R.id.list) != null);
		assertEquals(Arrays.asList(o2.id + "", o1.id + ""), shown(tabs));

		// Back returns to the other user's foon detail, where lblDelete reads report_abuse.
		tabs.onBack();
		shadowOf(Looper.getMainLooper()).idle();
		click(tabs, R.id.btnOptions);
		assertEquals(tabs.getString(R.string.report_abuse), text(tabs, R.id.lblDelete));
		click(tabs, R.id.lblDelete);
		// The report form is prefilled with the foon's URL and a newline, and the contact sent to
		// the server carries that text unchanged as its content.
		assertEquals(server.foonUrl(o1) + "\n", text(tabs, R.id.txtMsg));
		setText(tabs, R.id.txtName, "Vic");
		setText(tabs, R.id.txtEmail, "vic@example.com");
		setText(tabs, R.id.txtSubject, "Abuse");
		click(tabs, R.id.btnNext);
		// Sending the report leaves the foon detail on top of tab 1's stack.
		waitFor(() -> TabActivity.STACK_TAB1.get(TabActivity.STACK_TAB1.size() - 1) instanceof FoonDetail);
		assertEquals(1, server.contacts.size());
		ApiServer.Contact c = server.contacts.get(0);
		assertEquals(Arrays.asList(me.id, "Vic", "vic@example.com", "Abuse", server.foonUrl(o1) + "\n"),
				Arrays.asList(c.userId, c.name, c.email, c.subject, c.content));
	}

	@Test
	public void aListOfGivenFoonsOpenedWithoutThemComesBackEmpty() {
		TabActivity tabs = signIn(server.addUser("lou@example.com", "pw", "Lou", "Fay"), "pw");
		// FoonListMap is pushed with no arguments and SearchOptions above it. Backing out shows
		// FoonListMap again, and its list must then have no adapter.
		tabs.addFragment(new FoonListMap());
		tabs.addFragment(new SearchOptions());
		shadowOf(Looper.getMainLooper()).idle();
		tabs.onBack();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(onScreen(tabs) instanceof FoonListMap);
		assertNull(((ListView) view(tabs, R.id.list)).getAdapter());
	}

	/** The ids of the foons the list shows, in order. */
	private static List<String> shown(TabActivity tabs) {
		ListView l = list(tabs);
		List<String> ids = new ArrayList<String>();
		// getCount includes the footer, so the footer is subtracted. Every row before it is cast
		// to Foon.
		for (int i = 0; i < l.getCount() - l.getFooterViewsCount(); i++)
			ids.add(((Foon) l.getItemAtPosition(i)).getId());
		return ids;
	}

	/** Opens the detail of the list's row. */
	private static void open(TabActivity tabs, int row) {
		// Idling the main looper lets the fragment change run before the stack is checked.
		list(tabs).getChildAt(row).findViewById(R.id.btnView).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TabActivity.STACK_TAB1.get(TabActivity.STACK_TAB1.size() - 1) instanceof FoonDetail);
	}

	/** Types the address into the email dialog and sends. */
	private static void emailTo(TabActivity tabs, String email) {
		// The email dialog's view is cast straight to EditText, so that dialog must show a bare
		// EditText.
		click(tabs, R.id.btnEmail);
		((EditText) shadowOf(dialog()).getView()).setText(email);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
	}

	private static Bitmap bitmap(View v) {
		Drawable d = ((ImageView) v).getDrawable();
		// A drawable that is not a BitmapDrawable gives null, which served treats as not the
		// served picture.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/** Whether it is the server's solid w x h picture (not the app's placeholder). */
	private static boolean served(Bitmap bm, int w, int h) {
		// The size is checked before getPixel, so the centre point always lies inside the bitmap;
		// a null bitmap gives false.
		return bm != null && bm.getWidth() == w && bm.getHeight() == h && bm.getPixel(w / 2, h / 2) == 0xFFE8A33D;
	}
}
