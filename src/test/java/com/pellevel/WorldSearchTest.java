/*
 * Tests the world map reached from tab 2 and the search screens of tab 4. It checks the markers
 * the map view shows and the argument bundles of the fragments that each choice opens. The helpers
 * fill in and submit a form, wait for the expected fragment to be on screen and read its getArg
 * bundle. Foon lists in a bundle are compared through ids, which sorts the ids and joins them with
 * commas, so list order does not matter. Markers are picked out by latitude, and each test places
 * its groups of foons at distinct latitudes.
 */
package com.pellevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.pellevel.custom.CustomFragment;
import com.pellevel.fragments.FoonDetail;
import com.pellevel.fragments.FoonList;
import com.pellevel.fragments.SearchOptions;
import com.pellevel.fragments.UserList;
import com.pellevel.fragments.WorldMap;
import com.pellevel.model.Foon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

import stubserver.ApiServer;

/** The world map from tab 2, and the search from tab 4. */
public class WorldSearchTest extends AppTestBase {

	private static Bundle arg(TabActivity tabs, Class<?> cls) {
		waitFor(() -> cls.isInstance(onScreen(tabs)));
		// Waits until a fragment of cls is on top of the tab, then returns its arguments; the cast
		// requires that fragment to be a CustomFragment.
		return ((CustomFragment) onScreen(tabs)).getArg();
	}

	/** The ids of the foons of a list argument, sorted. */
	@SuppressWarnings("unchecked")
	private static String ids(Bundle b) {
		// extraData holds an ArrayList of Foon. The ids are sorted as strings, so 10 and 9 join as
		// "10,9".
		return ((ArrayList<Foon>) b.getSerializable("extraData")).stream().map(Foon::getId).sorted()
				.collect(Collectors.joining(","));
	}

	private static String ids(ApiServer.Foon... fs) {
		// The server's ids are turned into strings before sorting, so both helpers order them the
		// same way.
		return Arrays.stream(fs).map(f -> f.id + "").sorted().collect(Collectors.joining(","));
	}

	/** Tab 2: the place, the two choices, Next; the map once it opens. */
	private static MapView searchMap(TabActivity tabs, String place, int eat, int own) {
		click(tabs, R.id.tab2);
		setText(tabs, R.id.txtPlace, place);
		click(tabs, eat);
		click(tabs, own);
		click(tabs, R.id.btnNext);
		waitFor(() -> onScreen(tabs) instanceof WorldMap);
		return (MapView) view(tabs, R.id.map);
	}

	private static List<Marker> at(MapView map, double lat) {
		// The comparison is exact, so it matches only markers whose latitude equals the value
		// given.
		return map.getMarkers().stream().filter(m -> m.getPosition().latitude == lat)
				.collect(Collectors.toList());
	}

	private static void clickMarker(MapView map, Marker m) {
		map.getMarkerView(m).performClick();
		waitFor(() -> true);
	}

	@Test
	public void mapOfAllFoonsHasOneMarkerPerPlaceAndItsInfoWindowOpensTheDetail() {
		ApiServer.User u = server.addUser("amy@example.com", "secret", "Amy", "Ash");
		ApiServer.User o = server.addUser("oto@example.com", "secret", "Oto", "Oak");
		ApiServer.Foon b = server.addFoon(o, "Farland B", -10, -10, true, "a", "b", "c", "d");
		ApiServer.Foon a = server.addFoon(u, "Farland A", 10, 10, true, "a", "b", "c", "d");
		ApiServer.Foon c = server.addFoon(o, "Farland C", 10, -10, true, "a", "b", "c", "d");
		server.addFoon(o, "Farland D", 40, 40, false, "a", "b", "c", "d");
		TabActivity tabs = signIn(u, "secret");

		// rIn with rAll leaves out D, the foon added with false, giving three markers, each titled
		// with its foon's thumbnail URL.
		MapView map = searchMap(tabs, "Farland", R.id.rIn, R.id.rAll);
		assertEquals(3, map.getMarkers().size());
		assertEquals(Stream.of(a, b, c).map(server::thumbUrl).sorted().collect(Collectors.toList()),
				map.getMarkers().stream().map(Marker::getTitle).sorted().collect(Collectors.toList()));

		// The marker at latitude -10 is foon b; clicking it shows an info window, and clicking
		// that window opens b's detail.
		clickMarker(map, at(map, -10).get(0));
		assertTrue(map.getInfoWindowView() != null);
		map.getInfoWindowView().performClick();
		assertEquals(b.id + "", ((Foon) arg(tabs, FoonDetail.class).getSerializable("extraData")).getId());
	}

	@Test
	public void clusterClickZoomsInUntilItSplitsOrListsFoonsOnOnePoint() {
		ApiServer.User u = server.addUser("cal@example.com", "secret", "Cal", "Cole");
		// This foon and the next lie 0.01 apart in longitude, so at first they share one cluster
		// marker titled 2.
		server.addFoon(u, "Clusterby 1", 10, 10, true, "a", "b", "c", "d");
		server.addFoon(u, "Clusterby 2", 10, 10.01, true, "a", "b", "c", "d");
		// p and q share one point, and the fifth foon, added with false, is left out by rIn.
		ApiServer.Foon p = server.addFoon(u, "Clusterby 3", -20, -30, true, "a", "b", "c", "d");
		ApiServer.Foon q = server.addFoon(u, "Clusterby 4", -20, -30, true, "a", "b", "c", "d");
		server.addFoon(u, "Clusterby 5", -20, -30, false, "a", "b", "c", "d");
		TabActivity tabs = signIn(u, "secret");

		MapView map = searchMap(tabs, "Clusterby", R.id.rIn, R.id.rMy);
		assertEquals(2, map.getMarkers().size());
		float zoom = map.getMap().getCameraPosition().zoom;
		// Each click on the single cluster at latitude 10 must raise the camera zoom; the loop
		// ends once the two foons show as two markers.
		for (List<Marker> ms; (ms = at(map, 10)).size() == 1;) {
			assertEquals("2", ms.get(0).getTitle());
			assertNull(ms.get(0).getSnippet());
			clickMarker(map, ms.get(0));
			assertTrue("zoom grows", map.getMap().getCameraPosition().zoom > zoom);
			zoom = map.getMap().getCameraPosition().zoom;
		}
		assertEquals(2, at(map, 10).size());
		assertTrue(onScreen(tabs) instanceof WorldMap);

		// p and q have identical coordinates, so no zoom can split them: clicking their cluster
		// shows alert_same_location and then opens a FoonList of both.
		Marker same = at(map, -20).get(0);
		assertEquals("2", same.getTitle());
		clickMarker(map, same);
		assertEquals(tabs.getString(R.string.alert_same_location), waitForDialog());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		Bundle b = arg(tabs, FoonList.class);
		// The list for foons at one point is type 4 and carries the eating choice as in.
		assertEquals(4, b.getInt("foonListType"));
		assertEquals(ids(p, q), ids(b));
		assertEquals("in", b.getString("eating"));
	}

	@Test
	public void aPickedPlaceCentresTheMapWhileItsTextStands() {
		TabActivity tabs = signIn(server.addUser("pia@example.com", "secret", "Pia", "Pym"), "secret");
		click(tabs, R.id.tab2);
		setText(tabs, R.id.txtPlace, "Paris");
		// The test window has no focus, so no drop-down shows: the pick is the list's item click
		((AutoCompleteTextView) view(tabs, R.id.txtPlace)).getOnItemClickListener().onItemClick(null, null, 1, 1);
		click(tabs, R.id.rIn);
		click(tabs, R.id.rAll);
		click(tabs, R.id.btnNext);
		// Item 1 of the place suggestions puts these coordinates in extraData1, compared to within
		// 1e-9.
		assertArrayEquals(new double[] { 33.6609, -95.5555 }, arg(tabs, WorldMap.class).getDoubleArray("extraData1"), 1e-9);

		click(tabs, R.id.btnBack);
		// Retyping the place after a pick drops the picked coordinates, so extraData1 is null.
		setText(tabs, R.id.txtPlace, "London");
		click(tabs, R.id.btnNext);
		assertNull(arg(tabs, WorldMap.class).getDoubleArray("extraData1"));
	}

	@Test
	public void nextWaitsForPlaceAndBothChoicesAndNoneOfMineIsTold() {
		ApiServer.User u = server.addUser("max@example.com", "secret", "Max", "Moe");
		ApiServer.User o = server.addUser("noa@example.com", "secret", "Noa", "Nye");
		server.addFoon(u, "Emptyvale", 1, 1, true, "a", "b", "c", "d");
		server.addFoon(o, "Emptyvale", 1, 1, false, "a", "b", "c", "d");
		TabActivity tabs = signIn(u, "secret");
		click(tabs, R.id.tab2);

		View next = view(tabs, R.id.btnNext);
		// Next needs a place and both choices, and clearing the place disables it again.
		assertFalse(next.isEnabled());
		setText(tabs, R.id.txtPlace, "Emptyvale");
		assertFalse(next.isEnabled());
		click(tabs, R.id.rOut);
		assertFalse(next.isEnabled());
		click(tabs, R.id.rMy);
		assertTrue(next.isEnabled());
		setText(tabs, R.id.txtPlace, "");
		assertFalse(next.isEnabled());
		setText(tabs, R.id.txtPlace, "Emptyvale");
		assertTrue(next.isEnabled());

		click(tabs, R.id.btnNext);
		// At Emptyvale only the other user's foon was added with false, so rOut with rMy finds
		// none. msg_no_myfoon is shown with eating_out in place of @@, and the map does not open.
		assertEquals(tabs.getString(R.string.msg_no_myfoon).replace("@@", tabs.getString(R.string.eating_out)),
				waitForDialog());
		assertFalse(onScreen(tabs) instanceof WorldMap);
	}

	/** Tab 4: a kind of search, its text, Next; the arguments of the screen it opens. */
	private static Bundle search(TabActivity tabs, int kind, String txt, Class<?> cls) {
		// Waiting for SearchOptions first matters because callers reach this right after onBack.
		waitFor(() -> onScreen(tabs) instanceof SearchOptions);
		click(tabs, kind);
		setText(tabs, R.id.txt, txt);
		assertTrue(view(tabs, R.id.btnNext).isEnabled());
		click(tabs, R.id.btnNext);
		return arg(tabs, cls);
	}

	@Test
	public void searchByTextPlaceAndAccount() {
		ApiServer.User u = server.addUser("sam@example.com", "secret", "Sam", "Quill");
		ApiServer.User o = server.addUser("tes@example.com", "secret", "Tess", "Vantablack");
		ApiServer.Foon f1 = server.addFoon(o, "Limaville, Peru", 5, 5, true, "Tess", "Lima", "noon", "ceviche feast");
		ApiServer.Foon f2 = server.addFoon(o, "Cuscoville, Peru", 6, 6, false, "Tess", "Cusco", "night", "soup");
		ApiServer.Foon f3 = server.addFoon(u, "Limaville, Peru", 5, 5, false, "Sam", "Lima", "eve", "tea");
		TabActivity tabs = signIn(u, "secret");
		click(tabs, R.id.tab4);

		click(tabs, R.id.rFoon);
		setText(tabs, R.id.txt, "ce");
		// Two characters leave Next disabled, while the full word enables it.
		assertFalse(view(tabs, R.id.btnNext).isEnabled());
		Bundle b = search(tabs, R.id.rFoon, "ceviche", FoonList.class);
		// A text search gives list type 2 and matches only f1.
		assertEquals(2, b.getInt("foonListType"));
		assertEquals(ids(f1), ids(b));

		tabs.onBack();
		b = search(tabs, R.id.rLocation, "Limaville", FoonList.class);
		// A place search gives type 3 and both users' foons at Limaville.
		assertEquals(3, b.getInt("foonListType"));
		assertEquals(ids(f1, f3), ids(b));

		tabs.onBack();
		// An account search lists users matching the surname. Tapping the single row opens a type
		// 1 FoonList with that user's id as foonListValue and both of that user's foons.
		search(tabs, R.id.rUser, "Vantablack", UserList.class);
		ListView l = list(tabs);
		assertEquals(1, l.getAdapter().getCount());
		l.performItemClick(l.getChildAt(0), 0, 0);
		b = arg(tabs, FoonList.class);
		assertEquals(1, b.getInt("foonListType"));
		assertEquals(o.id + "", b.getString("foonListValue"));
		assertEquals(ids(f1, f2), ids(b));
	}
}
