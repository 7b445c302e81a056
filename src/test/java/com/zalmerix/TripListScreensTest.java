/*
 * Robolectric tests that drive TripListActivity and the screens it opens: the trip list, banners,
 * search, saved trips, guest prompts, recommended owners and the update prompt. They run against
 * the server that the Screens helpers talk to. Most tests sign a member in through Screens,
 * publish trips with publish (a multipart create, then a publish), build the activity, and poll
 * with idleUntil until the adapter holds the expected titles. The helpers at the bottom unwrap the
 * TripListAdapter from the pull-to-refresh list, build row views, read dialog text, hand a
 * TripSearchActivity result back, and play a pull-down gesture. Tests share the Screens session
 * and preferences and the AppController request queue, so each one signs in or sets account_type
 * itself before building a screen.
 */
package com.zalmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalmerix.adapters.ModAdapter;
import com.zalmerix.adapters.ModData;
import com.zalmerix.adapters.TripListAdapter;
import com.zalmerix.db.TripListDataSource;
import com.zalmerix.params.Constants;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The main screen (TripListActivity) and the list screens it opens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TripListScreensTest {

	@Test
	public void listOpensFromTheCacheWithoutNetworkInTripIdOrder() throws Exception {
		// Called for its effect before any other setup, as the other tests here also do; the
		// returned context is not needed yet.
		Screens.context();
		TripListDataSource cache = new TripListDataSource(Screens.context());
		cache.open();
		// Rows go in as 9 then 10, but the assertion expects 10 first, so the screen's order comes
		// from trip_id, descending, and not from insertion order.
		for (int id : new int[] { 9, 10 }) {
			// The JSON uses bare keys and single-quoted strings, which org.json's parser accepts;
			// the fields are those of one trip-list row.
			cache.create(new JSONObject("{trip_id:" + id + ",title:'Cached " + id + "',photo_path:'',owner_id:1,"
					+ "owner_nickname:Ann,owner_avatar_path:'',owner_following:0,recordtime:1600000000,"
					+ "recordtime_interval:0,town:[0],sites:['s'],min_recordtime:1600000000,max_recordtime:1600000000,"
					+ "labels:['3']}"));
		}
		// Closed before the activity opens the cache itself.
		cache.close();
		// no network: the requests are never sent
		AppController.getInstance().getRequestQueue().stop();
		// With the queue stopped, nothing the activity requests is answered, so right after setup
		// the adapter can only hold the two cached trips and no idling is needed.
		Activity list = Robolectric.buildActivity(TripListActivity.class).setup().get();
		assertEquals("[Cached 10, Cached 9]", titles(list).toString());
	}

	@Test
	public void newestTripsShowWithBannerPullDownAndOlderPagesAndOpen() throws Exception {
		Screens.context();
		Screens.signIn("owner1@list.test", "secret1", "Owner1");
		// Twelve trips, so one page is not enough: the assertions below show that the first page
		// holds ten, newest first, and that Newest 2 and Newest 1 come with the older page.
		for (int i = 1; i <= 12; i++) {
			publish("Newest " + i, "3", 0, 25.04, 121.5);
		}
		Activity list = Robolectric.buildActivity(TripListActivity.class).setup().get();
		// Loading is asynchronous; this polls until the newest title shows up in the adapter.
		idleUntil(list, "first page", "Newest 12");
		List<String> titles = titles(list);
		assertEquals("Newest 12", titles.get(0));
		// Index 9 is the tenth row: 12 down to 3 fills the first page of ten.
		assertEquals("Newest 3", titles.get(9));
		View row = row(list, 0);
		assertEquals("Owner1", text(row, R.id.tvOwner));
		assertEquals("Culture", text(row, R.id.tvTags));
		// Each trip has a single site with one recordtime, so the start date and the end date of
		// the range are the same.
		assertEquals("2020/09/13 - 2020/09/13", text(row, R.id.tvRecordTime));
		// Only the first row shows the banner pager; the second row hides it.
		assertEquals(View.VISIBLE, row.findViewById(R.id.modpager).getVisibility());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.modpager).getVisibility());
		// the second banner (mods.json) names an app: a dialog with its title asks first
		ViewPager banner = (ViewPager) row.findViewById(R.id.modpager);
		((View) banner.getAdapter().instantiateItem(banner, 1)).performClick();
		// The dialog title is the banner's app name, read from the dialog window's decor view.
		assertEquals("Zalmerix", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialogTitle));
		assertEquals("Open Zalmerix?", dialogMessage());

		// scrolled to the end: the page below the lowest trip_id is added
		listView(list).setSelection(titles.size() - 1);
		// Selecting the last row counts as scrolling to the end; the older page is requested and
		// its rows are appended.
		idleUntil(list, "older page", "Newest 1");
		titles = titles(list);
		// Index 10 is the first row after the ten of the first page.
		assertEquals("Newest 2", titles.get(10));

		// Published after the list has loaded, so only a refresh can bring it in.
		publish("Newest 13", "3", 0, 25.04, 121.5);
		pullDown(list);
		idleUntil(list, "pull down", "Newest 13");
		assertEquals("Newest 13", titles(list).get(0));

		// Row 0 now shows Newest 13; its tripLayout opens the trip through LoadingActivity.
		row(list, 0).findViewById(R.id.tripLayout).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(LoadingActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("Newest 13", open.getStringExtra("title"));
		assertEquals("Owner1", open.getStringExtra("owner_nickname"));
		// The trip_id extra equals the adapter's item id, so getItemId returns the trip_id.
		assertEquals(adapter(list).getItemId(0), open.getIntExtra("trip_id", -1));
		assertEquals("2020/09/13 - 2020/09/13", open.getStringExtra("recordTimeTextView"));
	}

	@Test
	public void bannersSortByIdAndOneForAMissingAppWithoutADownloadLinkOpensNothing() throws Exception {
		// A plain Activity is enough to host the banner pager; ModAdapter is given only a context
		// and the list.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		ModData first = new ModData(), second = new ModData();
		first.setAd_id(1);
		second.setAd_id(2);
		List<ModData> mods = new ArrayList<ModData>(Arrays.asList(second, first));
		// ModData is its own Comparator; it orders by ad_id ascending, so [2, 1] becomes [1, 2].
		Collections.sort(mods, first);
		assertEquals(Arrays.asList(first, second), mods);
		// as TripListActivity reads a banner naming an app, with no download_url
		first.setScreen_url(Screens.context().getString(R.string.api_url).replace("api/", "files/banner1.png"));
		// A package that is not installed, with empty download_url and download_alert, so there is
		// no app to start and no page to fall back to.
		first.setAction_url("com.example.absent");
		first.setDownload_url("");
		first.setDownload_alert("");
		shadowOf(screen.getApplication()).checkActivities(true); // as on a phone, an unresolved intent throws
		((View) new ModAdapter(screen, mods).instantiateItem(new ViewPager(screen), 0)).performClick();
		// Nothing was started: the click neither launched the missing app nor opened a download
		// link.
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void searchByLabelCityAndTitleListsOnlyMatchingTrips() throws Exception {
		Screens.context();
		Screens.signIn("owner2@list.test", "secret2", "Owner2");
		// Different labels, towns and coordinates, so each search below matches exactly one of the
		// two trips.
		publish("Zebracorn walk", "5", 0, 25.04, 121.5);
		publish("Beijing loop", "7", 1, 39.92, 116.45);
		Activity list = Robolectric.buildActivity(TripListActivity.class).setup().get();
		// Waiting for the later-published trip shows that the first page has loaded.
		idleUntil(list, "newest", "Beijing loop");

		// A null title makes search click row 4 of the label list; the next assertion expects that
		// row to be Shopping.
		search(list, R.id.btnLabel, 4, null);
		idleUntil(list, "label Shopping", "Zebracorn walk");
		// The list title shows the label that was picked.
		assertEquals("Shopping", text(list.getWindow().getDecorView(), R.id.tvListTitle));
		assertFalse(titles(list).contains("Beijing loop"));

		// Row 7 of the city list; the wait below names that row 北京市.
		search(list, R.id.btnCity, 7, null);
		idleUntil(list, "city 北京市", "Beijing loop");
		assertFalse(titles(list).contains("Zebracorn walk"));

		// Lower-case input still finds "Zebracorn walk", and only that trip.
		search(list, R.id.btnTitle, 0, "zebracorn");
		idleUntil(list, "title zebracorn", "Zebracorn walk");
		assertEquals("[Zebracorn walk]", titles(list).toString());

		search(list, R.id.btnTitle, 0, "no such trip");
		// An empty result has no title to wait for, so this polls on the adapter being empty.
		Screens.idleUntil("empty result", () -> titles(list).isEmpty());
		// The list title shows the search text even when nothing matched.
		assertEquals("no such trip", text(list.getWindow().getDecorView(), R.id.tvListTitle));
	}

	@Test
	public void ownersTripsAndSavedTripsReloadWhenOneIsUnsaved() throws Exception {
		Screens.context();
		// signIn returns the member id as a string; it is parsed for the owner_id extra.
		String owner = Screens.signIn("owner3@list.test", "secret3", "Owner3");
		publish("Owned 1", "1", 0, 25.04, 121.5);
		publish("Owned 2", "1", 0, 25.04, 121.5);
		// A second member signs in, so the owner's list below is seen by someone other than its
		// owner.
		Screens.signIn("viewer3@list.test", "secret3", "Viewer3");
		// owner_id switches the list to that member's trips, and nickname becomes the list title.
		Intent intent = new Intent(Screens.context(), TripListActivity.class).putExtra("owner_id", Integer.parseInt(owner))
				.putExtra("nickname", "Owner3");
		Activity list = Robolectric.buildActivity(TripListActivity.class, intent).setup().get();
		idleUntil(list, "owner's trips", "Owned 1");
		assertEquals("[Owned 2, Owned 1]", titles(list).toString());
		assertEquals("Owner3", text(list.getWindow().getDecorView(), R.id.tvListTitle));

		// Saves row 1 (Owned 1) through the API with the viewer's session, without replacing an
		// old saved trip.
		JSONObject saved = Screens.post(R.string.api_trip_collect_add, "session_info", Screens.session(), "trip_id",
				"" + adapter(list).getItemId(1), "remove_old_trip", "0");
		// btnSave switches the list to the member's saved trips.
		list.findViewById(R.id.btnSave).performClick();
		Screens.idleUntil("saved trips", () -> titles(list).equals(java.util.Arrays.asList("Owned 1")));

		// MoreActivity unsaves it and says so
		Screens.post(R.string.api_trip_collect_del, "session_info", Screens.session(), "collect_id", saved.getString("collect_id"));
		// The same broadcast MoreActivity sends after unsaving; the list reloads and finds no
		// saved trips.
		list.sendBroadcast(new Intent("update_collect").putExtra("collect_id", saved.getInt("collect_id")));
		Screens.idleUntil("saved trips reloaded", () -> titles(list).isEmpty());
	}

	@Test
	public void membersOnlyButtonsPromptGuestsAndOpenForMembers() throws Exception {
		Screens.context();
		// account_type 1 makes the user a guest; 0, set further down, is a member.
		Screens.prefs().edit().putInt("account_type", 1).commit();
		Activity list = Robolectric.buildActivity(TripListActivity.class).setup().get();
		// Both buttons show the register prompt instead of acting; each dialog is dismissed before
		// the next click.
		for (int button : new int[] { R.id.btnCreate, R.id.btnSave }) {
			list.findViewById(button).performClick();
			assertEquals(Screens.context().getString(R.string.main_please_register_message), dialogMessage());
			ShadowDialog.getLatestDialog().dismiss();
		}
		assertEquals(null, shadowOf(list).getNextStartedActivity());
		assertEquals(null, shadowOf(list).getNextStartedService());
		// Taps the prompt's positive button, which must open RegisterActivity tagged as coming
		// from the main screen.
		list.findViewById(R.id.btnSave).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveButton).performClick();
		Intent register = shadowOf(list).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
		assertEquals(Constants.FROM_MAIN, register.getIntExtra("intent_from", -1));

		Screens.prefs().edit().putInt("account_type", 0).commit();
		list.findViewById(R.id.btnCreate).performClick();
		assertEquals(CreateActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		list.findViewById(R.id.btnRecommand).performClick();
		assertEquals(RecommandOwnerActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		list.findViewById(R.id.btnSetting).performClick();
		// The settings screen is started with an empty notice_data extra.
		assertEquals("", shadowOf(list).getNextStartedActivity().getStringExtra("notice_data"));

		// a guest's sign-in clears the task: CLEAR_TASK takes effect only with NEW_TASK
		Screens.prefs().edit().putInt("account_type", 1).commit();
		list.findViewById(R.id.btnSave).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogNeutralButton).performClick();
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		// Masking with both flags checks that both are set, whatever other flags the intent has.
		assertEquals(flags, shadowOf(list).getNextStartedActivity().getFlags() & flags);
	}

	@Test
	public void recommendedOwnersOpenTheirTripsAndProfile() throws Exception {
		Screens.context();
		String owner = Screens.signIn("owner4@list.test", "secret4", "Owner4");
		publish("Recommended", "1", 0, 25.04, 121.5);
		Screens.signIn("viewer4@list.test", "secret4", "Viewer4");
		Activity owners = Robolectric.buildActivity(RecommandOwnerActivity.class).setup().get();
		ListView rows = (ListView) owners.findViewById(R.id.list_recommand_owner);
		// Recommended owners load asynchronously; this waits until the adapter has rows.
		Screens.idleUntil("owners", () -> rows.getAdapter().getCount() > 0);
		View row = null;
		// The row is found by nickname, not by position; row starts as null so the loop builds at
		// least one view.
		for (int i = 0; row == null || !text(row, R.id.tvNickName).equals("Owner4"); i++) {
			row = rows.getAdapter().getView(i, null, rows);
		}
		// The open button starts the owner's trip list with owner_id and nickname, as the
		// owner-list test above passes them.
		row.findViewById(R.id.btn_open_recommand_owner).performClick();
		Intent trips = shadowOf(owners).getNextStartedActivity();
		assertEquals(TripListActivity.class.getName(), trips.getComponent().getClassName());
		assertEquals(Integer.parseInt(owner), trips.getIntExtra("owner_id", -1));
		assertEquals("Owner4", trips.getStringExtra("nickname"));
		// Tapping the avatar opens the profile instead.
		row.findViewById(R.id.recommnadImageView).performClick();
		Intent profile = shadowOf(owners).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(Integer.parseInt(owner), profile.getIntExtra("owner_id", -1));
	}

	@Test
	public void updatePromptWhenTheServerHasANewerVersion() throws Exception {
		Screens.context();
		Screens.signIn("viewer5@list.test", "secret5", "Viewer5");
		// Set only while the activity starts and the prompt is awaited; the finally block clears
		// it even if the wait fails, so other tests don't see it.
		System.setProperty("server.latest_client_version", "1.0.1");
		try {
			Robolectric.buildActivity(TripListActivity.class).setup();
			Screens.idleUntil("update prompt", () -> ShadowDialog.getLatestDialog() != null);
		} finally {
			System.clearProperty("server.latest_client_version");
		}
		assertEquals(Screens.context().getString(R.string.warning_update), dialogMessage());
		// The prompt also records show_update in preferences.
		assertTrue(Screens.prefs().getBoolean("show_update", false));
	}

	@Test
	public void aTripWithoutACoverShowsThePlaceholderInARecycledRow() throws Exception {
		// Publishes a trip with a cover photo; that helper ends signed in as its viewer, so Owner8
		// signs in next.
		TripViewScreensTest.publish("Covered");
		Screens.signIn("owner8@list.test", "secret8", "Owner8");
		// Published after "Covered", so it is the newest trip: row 0 is Bare and row 1 is Covered.
		publish("Bare", "3", 0, 25.04, 121.5);
		Activity list = Robolectric.buildActivity(TripListActivity.class).setup().get();
		idleUntil(list, "first page", "Bare");
		// The covered trip's row is built with no view to recycle, so its cover is loaded through
		// Glide.
		View row = adapter(list).getView(1, null, listView(list));
		ImageView cover = (ImageView) row.findViewById(R.id.ivPhoto);
		// Waits until Glide has set the cover drawable.
		Screens.idleUntil("the cover", () -> cover.getDrawable() instanceof GlideDrawable);
		// The same view is recycled for Bare, which has no cover; the image must be reset to the
		// placeholder and not keep Covered's drawable.
		adapter(list).getView(0, row, listView(list));
		assertEquals(R.drawable.icon_photo, shadowOf(cover.getDrawable()).getCreatedFromResId());
	}

	// ---- support

	/** Publishes a trip of the signed-in member as the create screens do: multipart create, then publish. */
	static void publish(String title, String label, int town, double lat, double lng) throws Exception {
		// A single site at the given coordinates and town; every trip published here gets the same
		// recordtime.
		JSONObject site = new JSONObject().put("title", "Site of " + title).put("latitude", lat).put("longitude", lng)
				.put("town", town).put("recordtime", 1600000000L);
		JSONObject main = new JSONObject().put("site", new JSONArray().put(site)).put("main_page",
				new JSONObject().put("title", title).put("labels", new JSONArray().put(label)));
		// The same cache file is overwritten on each call.
		File json = new File(Screens.context().getCacheDir(), "main_file.txt");
		Files.write(json.toPath(), main.toString().getBytes("UTF-8"));
		// The create call takes the trip JSON as the main_file part and returns the upload_key
		// that the publish call needs.
		String key = Screens.upload(R.string.api_upload_create, "main_file", json).getString("upload_key");
		Screens.upload(R.string.api_upload_publish, null, null, "upload_key", key);
	}

	/** Taps a search button, picks a row or searches a title on TripSearchActivity and hands its result back. */
	static void search(Activity list, int button, int row, String title) {
		list.findViewById(button).performClick();
		// The started-for-result record keeps the intent whose request code receiveResult matches
		// below.
		Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
		// TripSearchActivity is built from that intent, so it knows which kind of search the
		// button asked for.
		Activity search = Robolectric.buildActivity(TripSearchActivity.class, intent).setup().get();
		if (title == null) {
			((ListView) search.findViewById(R.id.listview)).performItemClick(null, row, row);
		} else {
			EditText field = (EditText) search.findViewById(R.id.etSearchTitle);
			field.setText(title);
			// The IME search action submits the typed title.
			field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		}
		// Picking a row or submitting a title must finish the search screen.
		assertTrue(search.isFinishing());
		// Delivers the search screen's result code and intent to the list as its activity result.
		shadowOf(list).receiveResult(intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
	}

	static String dialogMessage() {
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialogMessage);
	}

	static PullToRefreshListView pull(Activity list) {
		return (PullToRefreshListView) list.findViewById(R.id.list);
	}

	static ListView listView(Activity list) {
		// The pull-to-refresh widget wraps a plain ListView, which holds the rows.
		return pull(list).getRefreshableView();
	}

	static TripListAdapter adapter(Activity list) {
		// The ListView's adapter is a HeaderViewListAdapter because the list has header or footer
		// views; unwrapping gives the TripListAdapter.
		return (TripListAdapter) ((android.widget.HeaderViewListAdapter) listView(list).getAdapter()).getWrappedAdapter();
	}

	static List<String> titles(Activity list) {
		List<String> titles = new ArrayList<String>();
		// Item positions of the unwrapped adapter, so header rows are not counted.
		for (int i = 0; i < adapter(list).getCount(); i++) {
			titles.add(((com.zalmerix.adapters.TripListData) adapter(list).getItem(i)).getTitle());
		}
		return titles;
	}

	static View row(Activity list, int position) {
		// A new row view on each call (no view to recycle), showing the item as it is now.
		return adapter(list).getView(position, null, listView(list));
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static void idleUntil(final Activity list, String what, final String title) throws Exception {
		Screens.idleUntil(what, () -> titles(list).contains(title));
	}

	/** A finger pulls the list down from its top and lets go. */
	static void pullDown(Activity list) {
		// The pull only starts at the top, so row 0 is selected and the looper idled before the
		// gesture.
		listView(list).setSelection(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// All events share one timestamp; only their y positions change.
		long t = SystemClock.uptimeMillis();
		// One DOWN at y 100, then MOVEs to 130, 160 and 400, a drag of 300 pixels.
		int[] ys = { 100, 130, 160, 400 };
		for (int i = 0; i < ys.length; i++) {
			pull(list).dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN
					: MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		}
		// Releasing at y 400, the end of the drag, lets go of the pull.
		pull(list).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
	}
}
