/*
 * Tests the create-foon flow on tab 3 against the stub server. A picture can come from the gallery
 * or the camera, and both come in through a faked activity result. The flow then goes through the
 * text, date, eat-in and place steps and ends with the framed upload. createTab signs a new user
 * in and opens the tab, and answer supplies the picture. The shared CreateFoon.foon, reset before
 * each test, holds the draft between steps. The last two tests check the who field's length rules
 * and the refusal for limited profiles.
 */
package com.pellevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import com.pellevel.custom.CustomFragment;
import com.pellevel.fragments.CreateFoon;
import com.pellevel.fragments.FoonDetail;
import com.pellevel.fragments.FoonTxtWho;
import com.pellevel.model.Foon;
import com.pellevel.utils.Const;
import com.pellevel.utils.image.FrameGenerator;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubserver.ApiServer;

/** Creating a foon on tab 3, from either picture source to the upload. */
public class CreateFoonTest extends AppTestBase {

	/** Writes a real PNG of one colour, as a gallery or the camera would hold it. */
	private static void png(File f, int w, int h, int color) throws Exception {
		// Fills every pixel with one colour, so later pixel checks can tell this picture from the
		// frame around it.
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private TabActivity createTab(String email) {
		TabActivity tabs = signIn(server.addUser(email, "secret", "Ann", "Lee"), "secret");
		click(tabs, R.id.tab3);
		return tabs;
	}

	/** Answers the picture Intent that CreateFoon started with RESULT_OK. */
	private static Intent answer(Activity tabs, Intent result) {
		// Takes the pending picture request and returns RESULT_OK for it. The request is returned
		// so that callers can check its action and extras.
		IntentForResult i = shadowOf(tabs).getNextStartedActivityForResult();
		assertTrue("no picture intent", i != null);
		shadowOf(tabs).receiveResult(i.intent, Activity.RESULT_OK, result);
		shadowOf(Looper.getMainLooper()).idle();
		return i.intent;
	}

	private static void clickNext(Activity tabs) {
		// Asserts enabled first, because performClick still runs the listener on a disabled view
		// and would skip the step's own input check.
		assertTrue(view(tabs, R.id.btnNext).isEnabled());
		click(tabs, R.id.btnNext);
	}

	@Test
	public void galleryPictureThroughEveryStepIsUploadedAndShown() throws Exception {
		TabActivity tabs = createTab("ann@example.com");
		File pick = new File(Const.CACHE_DIR, "picked.png");
		png(pick, 800, 600, Color.RED);
		click(tabs, R.id.btnGal);
		answer(tabs, new Intent().setData(Uri.fromFile(pick)));

		// MoveScale: the picture is shown in a laid-out view, Use crops it
		waitFor(() -> view(tabs, R.id.preview_view).getWidth() > 0);
		click(tabs, R.id.btnUse);
		setText(tabs, R.id.txtWho, "Ann and Bob");
		clickNext(tabs);
		setText(tabs, R.id.txtWhere, "At the corner cafe");
		clickNext(tabs);
		((DatePicker) view(tabs, R.id.datePicker1)).updateDate(2015, 2, 14);
		clickNext(tabs);
		// Choosing rOut makes the foon eat-out, which is checked below as eatIn false.
		click(tabs, R.id.rOut);
		clickNext(tabs);
		setText(tabs, R.id.txtMsg, "Best lunch ever");
		clickNext(tabs);

		// FoonPlaceMap: typing asks the Places replacement, a suggestion is picked
		assertTrue(!view(tabs, R.id.btnNext).isEnabled());
		AutoCompleteTextView place = (AutoCompleteTextView) view(tabs, R.id.txtPlace);
		boolean[] found = new boolean[1];
		place.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				found[0] = true;
			}
		});
		// The Places stub answers "Paris" with two suggestions. Item 1 carries the address and
		// coordinates asserted on the uploaded foon.
		place.setText("Paris");
		waitFor(() -> found[0]);
		assertEquals(2, place.getAdapter().getCount());
		assertEquals("Paris, Texas, USA", place.getAdapter().getItem(1));
		// The test window has no focus, so no drop-down shows: the pick is the list's item click
		place.getOnItemClickListener().onItemClick(null, null, 1, 1);
		waitFor(() -> view(tabs, R.id.btnNext).isEnabled());
		clickNext(tabs);

		// FoonReview: the framed picture, then the upload
		waitFor(() -> ((ImageView) view(tabs, R.id.img)).getDrawable() != null);
		clickNext(tabs);
		// A finished upload switches the app to tab 1, so the server's state can be read after
		// that.
		waitFor(() -> tabs.currentTab.getId() == R.id.tab1);

		assertEquals(1, server.foons.size());
		ApiServer.Foon f = server.foons.get(0);
		assertEquals(server.findUser("ann@example.com").id, f.userId);
		assertEquals("Ann and Bob", f.who);
		assertEquals("At the corner cafe", f.where);
		assertEquals("14 Mar 2015", f.when);
		assertEquals("Best lunch ever", f.what);
		assertEquals("Paris, Texas, USA", f.address);
		assertEquals(33.6609, f.lat, 1e-9);
		assertEquals(-95.5555, f.lng, 1e-9);
		assertTrue(!f.eatIn);
		Bitmap up = BitmapFactory.decodeByteArray(f.png, 0, f.png.length);
		// The uploaded image is 656 by 542. The pixel checked lies inside the area where the
		// picked picture is drawn.
		assertEquals(656, up.getWidth());
		assertEquals(542, up.getHeight());
		// The picked picture sits inside the frame: its centre is the red of the picked file
		assertEquals(Color.RED, up.getPixel(328, 317));

		// Tab 1's stack ends with a detail screen for the foon just uploaded, as its id shows.
		CustomFragment top = TabActivity.STACK_TAB1.get(TabActivity.STACK_TAB1.size() - 1);
		assertTrue(top instanceof FoonDetail && top.isAdded());
		// the detail alone is on the screen: the review left it with the create tab's stack
		assertEquals(1, ((ViewGroup) view(tabs, R.id.container)).getChildCount());
		assertEquals(f.id + "", ((Foon) top.getArg().getSerializable("extraData")).getId());
	}

	@Test
	public void cameraPhotoIsPreviewedThenTextStepsOpen() throws Exception {
		TabActivity tabs = createTab("cam@example.com");
		click(tabs, R.id.btnCam);
		// Writes the photo only after the camera intent has started, to the file the intent names
		// as its output. The result intent is therefore empty, as the camera's would be.
		png(Const.TEMP_PHOTO1, 640, 480, Color.BLUE);
		Intent cam = answer(tabs, new Intent());
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		assertEquals(Uri.fromFile(Const.TEMP_PHOTO1), cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		Bitmap shown = ((BitmapDrawable) ((ImageView) view(tabs, R.id.preview_view)).getDrawable()).getBitmap();
		assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
		click(tabs, R.id.btnUse);
		view(tabs, R.id.txtWho);

		// The framed picture: the photo fills the oval's circle, and nothing outside it
		Foon f = CreateFoon.foon;
		f.setTxtWho1("Ann");
		f.setTxtWhere2("Home");
		f.setTxtWhen3("Today");
		f.setTxtMsg4("Hi");
		Bitmap framed = FrameGenerator.getFramedImage(tabs, f);
		// The inner frame's centre shows the photo. A point 110 pixels in from the frame's top
		// left corner does not, because the circular crop leaves it out.
		assertEquals(Color.BLUE, framed.getPixel((int) Foon.INNER_FRAME.centerX(), (int) Foon.INNER_FRAME.centerY()));
		assertTrue(Color.BLUE != framed.getPixel((int) Foon.INNER_FRAME.left + 110, (int) Foon.INNER_FRAME.top + 110));
	}

	@Test
	public void whoTextLimitFallsWithLongWordsAndSplitsSixteen() {
		TabActivity tabs = createTab("who@example.com");
		// Adds the who step directly, without a picture, to test its text rules on their own.
		tabs.addFragment(new FoonTxtWho());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!view(tabs, R.id.btnNext).isEnabled());

		setText(tabs, R.id.txtWho, "abcdefghijklmno");
		// With 15 letters typed the limit is 28 and 13 are left, so 15 + 13 = 28.
		assertEquals("Characters left: 13", text(tabs, R.id.lblChar));
		InputFilter[] fl = ((EditText) view(tabs, R.id.txtWho)).getFilters();
		assertEquals(28, ((InputFilter.LengthFilter) fl[0]).getMax());
		assertTrue(view(tabs, R.id.btnNext).isEnabled());

		setText(tabs, R.id.txtWho, "abcdefghijklmnop");
		// A 16th letter in one word is split off with a space, both in the field and in the draft
		// foon.
		assertEquals("abcdefghijklmno p", text(tabs, R.id.txtWho));
		assertEquals("abcdefghijklmno p", CreateFoon.foon.getTxtWho1());

		setText(tabs, R.id.txtWho, "");
		assertTrue(!view(tabs, R.id.btnNext).isEnabled());
	}

	@Test
	public void limitedProfileIsRefusedTheCreateTab() {
		ApiServer.User u = server.addUser("lim@example.com", "secret", "Lim", "Ited");
		// Marks the profile limited on the server before signing in, so the app learns of it at
		// login.
		u.limited = true;
		TabActivity tabs = signIn(u, "secret");
		click(tabs, R.id.tab3);
		assertEquals(tabs.getString(R.string.err_disable_create), waitForDialog());
		// The app stays on tab 1 and never builds the create screen's buttons.
		assertEquals(R.id.tab1, tabs.currentTab.getId());
		assertNull(tabs.findViewById(R.id.btnGal));
	}
}
