/*
 * Robolectric tests of the trip view screens: the trip pager in both map variants, the map,
 * photos, comments, flowers, reviews, sharing, saving, text conversion, guest prompts and draft
 * preview. publish creates a three-site trip through the upload API as an owner, then signs a
 * viewer in, so most actions come from a member who does not own the trip. open runs
 * LoadingActivity as the trip list starts it and sets up whichever trip screen it launches; page,
 * tap, row and rows read fragments and list rows, and waitFor steps the main looper clock 100 ms
 * at a time while polling. Tests share the Screens session and preferences (isTaiwan picks the map
 * variant, account_type marks guests) and the AppController request queue, which one test swaps
 * and restores.
 */
package com.zalmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalmerix.data.Photo;
import com.zalmerix.data.SiteData;
import com.zalmerix.data.TripUploadData;
import com.zalmerix.services.SaveToAlbumService;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The trip view screens (issue 8) against the backend stand-in, on a trip published as the app uploads one. */
@RunWith(RobolectricTestRunner.class)
public class TripViewScreensTest {
	/**
	 * Seconds since the epoch, as the API takes it; it is multiplied by 1000 wherever a Date is
	 * built.
	 */
	static final long TIME = 1500000000L;

	/** Publishes a trip of the owner's (three sites: two photos, none, one), signs a viewer in, returns the trip_id. */
	static int publish(String title) throws Exception {
		// The owner's id comes back as a string and is used as the search value below.
		String owner = Screens.signIn("owner@view.test", "secret1", "Owner");
		// Photo p0 is the cover; the three sites have 8, 6 and 10 stars and photos p1 and p2,
		// none, and p3.
		JSONObject main = new JSONObject().put("main_page", new JSONObject().put("title", title)
				.put("descript", "兩天的旅行").put("partners", new JSONArray().put("Amy").put("Ben"))
				.put("labels", new JSONArray().put("1").put("3")).put("photo", photo("p0")))
				.put("site", new JSONArray().put(site("台北車站", "台北市中正區", 8, photo("p1"), photo("p2")))
						.put(site("九份老街", "新北市瑞芳區", 6)).put(site("淡水老街", "新北市淡水區", 10, photo("p3"))));
		// Returns the upload_key that the file and publish calls refer to.
		String key = create(main.toString());
		// Uploads p0..p3 from map01..map04 images; each file_name matches a "file" name used in
		// the trip JSON.
		for (int i = 0; i < 4; i++) {
			Screens.upload(R.string.api_upload_file, "p" + i, new File("src/main/res/drawable/map0" + (i + 1) + "_image1.png"),
					"upload_key", key, "file_name", "p" + i);
		}
		Screens.upload(R.string.api_upload_publish, null, null, "upload_key", key);
		// Lists the owner's trips starting from trip_id -1; index 0 is taken as the trip just
		// published.
		JSONArray trips = Screens.upload(R.string.api_trip_list, null, null, "search_trip", "4", "search_value", owner,
				"trip_id", "-1", "older", "1").getJSONArray("trips");
		// Signed in last, so later actions come from a member who is not the owner.
		Screens.signIn("viewer@view.test", "secret1", "Viewer");
		return trips.getJSONObject(0).getInt("trip_id");
	}

	/** api_upload_create with the trip JSON as the main_file part; returns the upload_key. */
	static String create(String main) throws Exception {
		// The same cache file is overwritten on each call.
		File json = new File(Screens.context().getCacheDir(), "main_file.txt");
		Files.write(json.toPath(), main.getBytes("UTF-8"));
		return Screens.upload(R.string.api_upload_create, "main_file", json).getString("upload_key");
	}

	static JSONObject photo(String file) throws Exception {
		// All photos share one position and date, so the date shown on a site page can be checked
		// against TIME.
		return new JSONObject().put("file", file).put("latitude", 25.04).put("longitude", 121.51).put("date", TIME);
	}

	static JSONObject site(String title, String address, int stars, JSONObject... photos) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject p : photos)
			list.put(p);
		// Latitude is derived from the stars: 25 + stars / 8.0, so 8, 6 and 10 give 26.0, 25.75
		// and 26.25; the map test expects 25.75 for 九份老街.
		return new JSONObject().put("title", title).put("address", address).put("latitude", 25 + stars / 8.0)
				.put("longitude", 121.51).put("recommand", stars).put("recommand_descript", "值得一去")
				.put("recordtime", TIME).put("town", 0).put("photos", list);
	}

	/** LoadingActivity as the trip list starts it; returns the trip screen it opens, set up. */
	static Activity open(int tripId) throws Exception {
		// Extras as the trip list sends them; the title and photo link are empty here.
		Intent intent = new Intent(Screens.context(), LoadingActivity.class).putExtra("trip_id", tripId)
				.putExtra("photo_link", "").putExtra("title", "").putExtra("recordTimeTextView", "2017.7.14");
		final Activity loading = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
		// Moves the main looper clock on three seconds so delayed work on the loading screen runs.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		// peek leaves the intent in place so it can be taken on the next line.
		Screens.idleUntil("the trip", () -> shadowOf(loading).peekNextStartedActivity() != null);
		Intent next = shadowOf(loading).getNextStartedActivity();
		// The loading screen finishes itself once it has started the trip screen.
		assertTrue(loading.isFinishing());
		return start(next);
	}

	/** Sets up the activity an intent names, as the system would start it. */
	static Activity start(Intent intent) throws Exception {
		// The class named in the intent is loaded and built, so the map variant chosen by the app
		// is the one tested.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	/** Swipes the trip's pager to the page and returns its view. */
	static View page(Activity trip, int position) {
		ViewPager pager = (ViewPager) trip.findViewById(R.id.pager);
		pager.setCurrentItem(position);
		// Idling lets the pager attach the fragment for the new position before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// FragmentStatePagerAdapter returns the fragment it already holds for that position, so
		// this reads the shown page and does not build a new one.
		return ((Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, position)).getView();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Idles the main looper, moving its clock on, until the condition holds. */
	static void waitFor(String what, final Callable<Boolean> done) throws Exception {
		Screens.idleUntil(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			return done.call();
		});
	}

	static ListView list(Activity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.list)).getRefreshableView();
	}

	static int rows(Activity activity) {
		ListView list = list(activity);
		// Header and footer views are subtracted, so the count is data rows only; every comparison
		// of rows() to a number relies on this.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The list row as the adapter shows it now. */
	static View row(Activity activity, int index) {
		ListView list = list(activity);
		// The index is shifted past the header views, so index 0 is the first data row.
		return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
	}

	/** Taps the view on the trip page and returns the screen it opens, set up. */
	static Activity tap(Activity trip, int position, int id) throws Exception {
		page(trip, position).findViewById(id).performClick();
		return start(shadowOf(trip).getNextStartedActivity());
	}

	/** The trip as the server now has it for the signed-in member. */
	static JSONObject trip(int tripId) throws Exception {
		// Read as the signed-in member, since fields such as collect_id depend on who asks.
		return Screens.upload(R.string.api_trip, null, null, "trip_id", "" + tripId).getJSONObject("trip_data");
	}

	@Test
	public void openTripShowsOverviewAndSitePagesInBothVariants() throws Exception {
		int tripId = publish("環島之旅");
		// isTaiwan false must open the AMap screen and true the GMap screen.
		for (boolean taiwan : new boolean[] { false, true }) {
			Screens.prefs().edit().putBoolean("isTaiwan", taiwan).commit();
			Activity trip = open(tripId);
			assertEquals(taiwan ? TripDetailsActivity_GMap.class : TripDetailsActivity_AMap.class, trip.getClass());
			View main = page(trip, 0);
			assertEquals("環島之旅", text(main, R.id.mainTripOverallTitle));
			assertEquals("Owner", text(main, R.id.tripOverallMainItemOwner));
			assertEquals("Amy,Ben", text(main, R.id.tripOverallMainItemPartner));
			// Labels "1" and "3" are shown by name.
			assertEquals("Food,Culture", text(main, R.id.tripOverallMainItemLabels));
			assertEquals("兩天的旅行", text(main, R.id.tripOverallMainItemDescipt));
			assertEquals("0", text(main, R.id.mainFlowerCount));
			ViewGroup sites = (ViewGroup) main.findViewById(R.id.tripOverallMainLinearLayout);
			// Child 1 is the second site; its number text is its 1-based position.
			assertEquals("九份老街", text(sites.getChildAt(1), R.id.siteNameTextView));
			assertEquals("2", text(sites.getChildAt(1), R.id.imageViewNumber));

			// Tapping the first site in the overview moves the pager to page 1, that site's page.
			sites.getChildAt(0).performClick();
			assertEquals(1, ((ViewPager) trip.findViewById(R.id.pager)).getCurrentItem());
			assertEquals("Site", text(trip, R.id.tvTitle));
			View site = page(trip, 1);
			assertEquals("台北車站", text(site, R.id.mainTripOverallDetailTitle));
			// "1/3": the first of three sites.
			assertEquals("1/3", text(site, R.id.mainTripOverallDetailPage));
			assertEquals("台北市中正區", text(site, R.id.tripOverallMainItemDetailAddress));
			// The 8-star recommendation shows as a rating of 4, half the stored number.
			assertEquals(4f, ((RatingBar) site.findViewById(R.id.tripOverallMainItemDetailRating)).getRating(), 0);
			// Worked out from TIME at run time with the JVM's default time zone, not written as a
			// fixed date.
			assertEquals(new SimpleDateFormat("yyyy.M.d", Locale.US).format(new Date(TIME * 1000)),
					text(site, R.id.main_detail_photo_date));
		}
	}

	@Test
	public void leavingTheLoadingScreenEarlyFetchesNothing() throws Exception {
		// Read before the screen is built, to compare after the delay has passed.
		long sequence = Screens.prefs().getLong("session_sequence", 0);
		Robolectric.buildActivity(LoadingActivity.class, new Intent(Screens.context(), LoadingActivity.class)
				.putExtra("trip_id", 1).putExtra("photo_link", "")).setup().pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		// The sequence stored in preferences is unchanged, so no request was made after the screen
		// was left.
		assertEquals(sequence, Screens.prefs().getLong("session_sequence", 0));
	}

	@Test
	public void tripMapShowsMarkersAndInfoWindowAndStartsTheRoute() throws Exception {
		int tripId = publish("地圖之旅");
		for (boolean taiwan : new boolean[] { false, true }) {
			Screens.prefs().edit().putBoolean("isTaiwan", taiwan).commit();
			Activity trip = open(tripId);
			// The map mask on the overview page opens the map screen; the controller is kept so
			// the screen can be destroyed later.
			page(trip, 0).findViewById(R.id.mapViewMask).performClick();
			Intent next = shadowOf(trip).getNextStartedActivity();
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
			Activity map = screen.get();
			assertEquals(taiwan ? GMapActivity.class : AMapActivity.class, map.getClass());
			final ViewGroup mapView = (ViewGroup) map.findViewById(R.id.mapView);
			// Three children at first, one per site marker; the info window adds a fourth.
			assertEquals(3, mapView.getChildCount());
			// the thumbnails load one after another, then the first marker's window opens
			waitFor("the info window", () -> mapView.getChildCount() == 4);
			// The info window is the fourth child.
			View info = mapView.getChildAt(3);
			assertEquals("台北車站", text(info, R.id.textView1));
			assertTrue(((ImageView) info.findViewById(R.id.imageView1)).getDrawable() != null);

			// Tapping the second marker moves the window to that site.
			mapView.getChildAt(1).performClick();
			info = mapView.getChildAt(3);
			assertEquals("九份老街", text(info, R.id.textView1));
			// 九份老街 has no photo, so the window's drawable holds no bitmap.
			assertEquals(null, ((BitmapDrawable) ((ImageView) info.findViewById(R.id.imageView1)).getDrawable()).getBitmap()); // no photo
			info.performClick();
			// Tapping the window starts a route to the site; 25.75 is 25 + 6 / 8.0 from site's
			// latitude rule.
			String route = shadowOf(map).getNextStartedActivity().getDataString();
			// no known position: the route starts where the user is, not at 0,0
			assertTrue(route, route.startsWith(taiwan ? "http://maps.google.com/maps?daddr=25.75,121.51"
					: "androidamap://route?sourceApplication=com.zalmerix&dname=目的地&dlat=25.75&dlon=121.51"));
			// Location updates are requested while the map is shown and must be removed when it is
			// destroyed.
			LocationManager locations = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
			assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
			screen.pause().stop().destroy();
			assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());

			// a thumbnail that fails to load stops neither the others nor the first window
			HashMap<String, Object> data = new HashMap<String, Object>((Map<String, Object>) next.getSerializableExtra("data"));
			ArrayList<String> photos = new ArrayList<String>((List<String>) data.get("sitePhotos"));
			// The first thumbnail's name is changed to a file that does not exist, so it fails to
			// load.
			photos.set(0, photos.get(0).replace(".png", "_gone.png"));
			data.put("sitePhotos", photos);
			final ViewGroup again = (ViewGroup) start(new Intent(next).putExtra("data", data)).findViewById(R.id.mapView);
			waitFor("the info window", () -> again.getChildCount() == 4);
			// The third marker's thumbnail still loads after the first one failed.
			again.getChildAt(2).performClick();
			assertTrue(((BitmapDrawable) ((ImageView) again.getChildAt(3).findViewById(R.id.imageView1)).getDrawable()).getBitmap() != null);
		}
	}

	@Test
	public void photoOpensAtTheTappedPhotoPagesThroughAllAndLongPressSavesIt() throws Exception {
		Activity trip = open(publish("照片之旅"));
		// Page 3 is the third site; photo1 is its only photo, p3.
		page(trip, 3).findViewById(R.id.photo1).performClick();
		Activity photos = start(shadowOf(trip).getNextStartedActivity());
		ViewPager pager = (ViewPager) photos.findViewById(R.id.pager);
		// The viewer pages through the three site photos (p1, p2, p3) and not the cover; index 2
		// is the tapped one.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
		View photo = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView();
		assertEquals("淡水老街", text(photo, R.id.title));
		assertEquals("Owner", text(photo, R.id.owner));
		pager.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		photo = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
		assertEquals("台北車站", text(photo, R.id.title));

		photo.findViewById(R.id.imageView).performLongClick();
		// The long press starts SaveToAlbumService with the photo's site title and file.
		Intent save = shadowOf(photos).getNextStartedService();
		assertEquals("台北車站", save.getStringExtra("title"));
		String file = save.getStringExtra("file");
		assertTrue(file, file.endsWith("_p1.png"));
		// Robolectric does not run started services, so the service is created and given its start
		// command here.
		Robolectric.buildService(SaveToAlbumService.class, save).create().startCommand(0, 1);
		// The expected copy is the same file name in a folder under the cache dir.
		final File saved = new File(photos.getCacheDir(), "Zalmerix" + file.substring(file.lastIndexOf('/')));
		// The copy is written asynchronously; this waits until it has content.
		Screens.idleUntil("the saved photo", () -> saved.length() > 0);
	}

	@Test
	public void commentsPageOlderAndNewerAndASentCommentComesBack() throws Exception {
		int tripId = publish("留言之旅");
		// Twelve comments, more than the first page of ten, so an older page is needed.
		for (int i = 1; i <= 12; i++)
			Screens.upload(R.string.api_send_trip_comment, null, null, "trip_id", "" + tripId, "descript", "留言" + i);
		final Activity comments = tap(open(tripId), 0, R.id.mainCommentButton);
		waitFor("the newest comments", () -> rows(comments) == 10);
		list(comments).setSelection(9); // scrolled to the end
		// The older page adds the remaining two.
		waitFor("older comments", () -> rows(comments) == 12);
		assertEquals("留言之旅", text(comments, R.id.commentMainTitle));
		// Newest first: comment 12 is the top row and comment 1 the last.
		assertEquals("留言12", text(row(comments, 0), R.id.commentDecriptionTextView));
		assertEquals("留言1", text(row(comments, 11), R.id.commentDecriptionTextView));

		EditText box = (EditText) comments.findViewById(R.id.commentEditText);
		box.setText("好美");
		comments.findViewById(R.id.commentSendButton).performClick();
		// The sent comment comes back from the server as a thirteenth row, at the top.
		waitFor("the new comment", () -> rows(comments) == 13);
		assertEquals("好美", text(row(comments, 0), R.id.commentDecriptionTextView));
		// The input box is cleared after sending.
		assertEquals("", box.getText().toString());
	}

	@Test
	public void commentRepliesThatAreNotJsonAreIgnored() throws Exception {
		// Started directly, without opening a trip.
		CommentActivity comments = (CommentActivity) start(new Intent(Screens.context(), CommentActivity.class).putExtra("trip_id", 1));
		for (int task = 0; task < 4; task++) // title, older, newer, sent
			comments.resultHandler(task, "<html>502 Bad Gateway</html>");
		// No rows were added, and none of the four replies threw.
		assertEquals(0, rows(comments));
	}

	@Test
	public void reopenedCommentAndFlowerListsPageOlderAgain() throws Exception {
		int tripId = publish("重看之旅");
		for (int i = 1; i <= 20; i++) {
			// Twenty members each leave one comment and one flower, so both lists need two pages.
			Screens.signIn("reopen" + i + "@view.test", "secret1", "Fan" + i);
			Screens.upload(R.string.api_send_trip_comment, null, null, "trip_id", "" + tripId, "descript", "留言" + i);
			Screens.upload(R.string.api_send_trip_flower, null, null, "trip_id", "" + tripId, "send_flower_count", "1");
		}
		Activity trip = open(tripId);
		// Each button is opened twice: a screen opened again must start from the first page and
		// page to older rows again.
		for (int button : new int[] { R.id.mainCommentButton, R.id.mainCommentButton, R.id.mainFlowerButton, R.id.mainFlowerButton }) {
			final Activity screen = tap(trip, 0, button);
			waitFor("the newest rows", () -> rows(screen) == 10);
			list(screen).setSelection(9); // scrolled to the end
			waitFor("older rows", () -> rows(screen) == 20);
		}
	}

	@Test
	public void flowersAreGivenOnceAndCounted() throws Exception {
		final Activity flowers = tap(open(publish("送花之旅")), 0, R.id.mainFlowerButton);
		// The header shows the total flowers the trip has received.
		waitFor("the header", () -> text(flowers, R.id.tvFlowerCount).equals("累計收到0朵"));
		((RatingBar) flowers.findViewById(R.id.flowerRatingBar)).setRating(3);
		Button send = (Button) flowers.findViewById(R.id.flowerSendButton);
		send.performClick();
		// Three flowers from one sender: the total reads 3 and there is one row.
		waitFor("the flowers", () -> text(flowers, R.id.tvFlowerCount).equals("累計收到3朵") && rows(flowers) == 1);
		// The send button is disabled and relabelled once flowers have been given.
		assertFalse(send.isEnabled());
		assertEquals("Flowers given", send.getText().toString());
		assertEquals("Viewer", text(row(flowers, 0), R.id.flowerSenderNicknameTextView));
		assertEquals(3f, ((RatingBar) row(flowers, 0).findViewById(R.id.flowerCountRatingBar)).getRating(), 0);
	}

	@Test
	public void siteReviewIsSentAndShown() throws Exception {
		// Page 1 is the first site; its review button opens that site's reviews.
		final Activity reviews = tap(open(publish("評論之旅")), 1, R.id.mainDetailReviewButton);
		final Button send = (Button) reviews.findViewById(R.id.reviewSendButton);
		waitFor("the header", () -> send.isEnabled() && text(reviews, R.id.mainTripOverallReviewlTitle).equals("台北車站"));
		// The owner's 8 stars again show as 4.
		assertEquals(4f, ((RatingBar) reviews.findViewById(R.id.reviewDataOwnerRating)).getRating(), 0);
		// AppController's private request queue is replaced through reflection for the first
		// attempt.
		Field queue = AppController.class.getDeclaredField("mRequestQueue"); // no network for the first try
		queue.setAccessible(true);
		Object online = queue.get(AppController.getInstance());
		// A queue whose network throws NoConnectionError for every request; NoCache means no reply
		// can come from a cache.
		RequestQueue offline = new RequestQueue(new NoCache(), request -> { throw new NoConnectionError(); });
		// Started, or the queued request would never be dispatched and fail.
		offline.start();
		queue.set(AppController.getInstance(), offline);
		for (int tries = 0; tries < 2; tries++) {
			send.performClick();
			// Each send opens a dialog where the rating and text are filled in.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((RatingBar) dialog.findViewById(R.id.reviewDataTripperRating)).setRating(3);
			((EditText) dialog.findViewById(R.id.reviewDataTripperEditText)).setText("人很多");
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// After the failed first attempt the button is enabled again with its first label,
			// then the working queue is put back and the offline one stopped.
			if (tries == 0) {
				waitFor("the failed send", () -> send.isEnabled());
				assertEquals("Write a review", send.getText().toString());
				queue.set(AppController.getInstance(), online);
				offline.stop();
			}
		}
		// The second attempt goes through and the review appears as the only row.
		waitFor("the review", () -> rows(reviews) == 1);
		assertEquals("人很多", text(row(reviews, 0), R.id.reviewDescriptTextView));
		// The header shows the rating this member gave.
		assertEquals(3f, ((RatingBar) reviews.findViewById(R.id.reviewDataTripperRating)).getRating(), 0);
		assertEquals("Reviewed", send.getText().toString());
	}

	@Test
	public void aReopenedSiteStillPagesToOlderReviews() throws Exception {
		// Reviews go to the first site of a new trip.
		String siteId = trip(publish("評論分頁")).getJSONArray("sites").getJSONObject(0).getString("site_id");
		// 21 reviews by different members, so the first page of ten and one older page give 20.
		for (int i = 0; i < 21; i++) {
			Screens.signIn("reviewer" + i + "@view.test", "secret1", "R" + i);
			Screens.upload(R.string.api_send_site_reviews, null, null, "site_id", siteId, "count", "8", "descript", "評論" + i);
		}
		for (int visit = 0; visit < 2; visit++) { // each visit pages once, then leaves
			// Opened with only a site_id, as when returning to a site.
			final Activity reviews = start(new Intent(Screens.context(), ReviewsActivity.class).putExtra("site_id", siteId));
			waitFor("the newest reviews", () -> rows(reviews) == 10);
			list(reviews).setSelection(9);
			waitFor("older reviews", () -> rows(reviews) == 20);
			// Finished before the second visit starts a new screen.
			reviews.finish();
		}
	}

	@Test
	public void shareHandsTheServersTextToTheChooserFromBothPages() throws Exception {
		int tripId = publish("分享之旅");
		final Activity trip = open(tripId);
		// The share button on the overview page and on the first site page.
		for (int[] button : new int[][] { { 0, R.id.mainShareButton }, { 1, R.id.mainShareButton } }) {
			page(trip, button[0]).findViewById(button[1]).performClick();
			// The chooser is started only after the server's share text arrives.
			waitFor("the chooser", () -> shadowOf(trip).peekNextStartedActivity() != null);
			Intent chooser = shadowOf(trip).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			// The mail intent's data is URL-encoded, so it is decoded before the text is checked.
			assertTrue(URLDecoder.decode(mail.getDataString(), "UTF-8")
					.contains("Owner's trip \"分享之旅\" on Zalmerix: http://localhost:8097/share/" + tripId));
		}
	}

	@Test
	public void moreSavesAndRemovesTheTripAndReportsItByMail() throws Exception {
		int tripId = publish("收藏之旅");
		final Activity more = tap(open(tripId), 0, R.id.mainMoreButton);
		more.findViewById(R.id.ivMoreSave).performClick();
		// The label changes once the server confirms the save.
		waitFor("saved", () -> text(more, R.id.tvMoreSave).equals("Remove from saved trips"));
		// A saved trip has a collect_id of 0 or more; -1 means not saved.
		assertTrue(trip(tripId).getInt("collect_id") >= 0);
		more.findViewById(R.id.ivMoreSave).performClick();
		waitFor("removed", () -> text(more, R.id.tvMoreSave).equals("Save this trip"));
		assertEquals(-1, trip(tripId).getInt("collect_id"));

		// The mail button starts a chooser around a mailto intent.
		more.findViewById(R.id.ivMoreMail).performClick();
		Intent mail = shadowOf(more).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getDataString().startsWith("mailto:service@zalmerix.example?subject="));
	}

	@Test
	public void savingIntoAFullListAsksAndReplacesTheOldest() throws Exception {
		int tripId = publish("滿了之旅");
		// A new member whose saved list is filled below.
		String me = Screens.signIn("collector@view.test", "secret1", "Collector");
		// Fifty trips of this member's own, each published and saved, to fill the saved list.
		for (int i = 0; i < 50; i++) {
			String key = create("{\"main_page\":{\"title\":\"收藏\"},\"site\":[]}");
			Screens.upload(R.string.api_upload_publish, null, null, "upload_key", key);
			// Index 0 of the member's own trips is taken as the one just published.
			String mine = Screens.upload(R.string.api_trip_list, null, null, "search_trip", "4", "search_value", me, "trip_id", "-1",
					"older", "1").getJSONArray("trips").getJSONObject(0).getString("trip_id");
			Screens.upload(R.string.api_trip_collect_add, null, null, "trip_id", mine, "remove_old_trip", "0");
		}
		final Activity more = tap(open(tripId), 0, R.id.mainMoreButton);
		more.findViewById(R.id.ivMoreSave).performClick();
		// Saving into the full list shows a dialog asking first.
		waitFor("the full list dialog", () -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(more.getString(R.string.main_collect_full), text(dialog.getWindow().getDecorView(), R.id.dialogMessage));
		// Confirming replaces the oldest saved trip with this one.
		dialog.findViewById(R.id.dialogPositiveButton).performClick();
		waitFor("saved", () -> text(more, R.id.tvMoreSave).equals("Remove from saved trips"));
		assertTrue(trip(tripId).getInt("collect_id") >= 0);
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void toggleConvertsTheTripPagesInBothVariants() throws Exception {
		int tripId = publish("環島之旅");
		for (boolean taiwan : new boolean[] { false, true }) {
			Screens.prefs().edit().putBoolean("isTaiwan", taiwan).commit();
			Activity trip = open(tripId);
			// The toggle first reads "Original".
			TextView toggle = (TextView) trip.findViewById(R.id.btn_trans);
			assertEquals("Original", toggle.getText().toString());
			// First click: the texts are converted to simplified characters.
			toggle.performClick();
			assertEquals("环岛之旅", text(page(trip, 0), R.id.mainTripOverallTitle));
			assertEquals("两天的旅行", text(page(trip, 0), R.id.tripOverallMainItemDescipt));
			assertEquals("台北车站", text(page(trip, 1), R.id.mainTripOverallDetailTitle));
			// Second click: label "Traditional", and 台 becomes 臺.
			toggle.performClick();
			assertEquals("Traditional", toggle.getText().toString());
			assertEquals("值得一去", text(page(trip, 1), R.id.tripOverallMainItemDetailDescipt));
			assertEquals("臺北車站", text(page(trip, 1), R.id.mainTripOverallDetailTitle));
			// Third click: back to the original texts, stored as trans_type 0.
			toggle.performClick();
			assertEquals(0, Screens.prefs().getInt("trans_type", -1));
			assertEquals("台北車站", text(page(trip, 1), R.id.mainTripOverallDetailTitle));
		}
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void toggleConvertsTheCommentFlowerAndReviewLists() throws Exception {
		int tripId = publish("台北環島");
		Screens.upload(R.string.api_send_trip_comment, null, null, "trip_id", "" + tripId, "descript", "風景優美");
		String siteId = trip(tripId).getJSONArray("sites").getJSONObject(0).getString("site_id");
		Screens.upload(R.string.api_send_site_reviews, null, null, "site_id", siteId, "count", "8", "descript", "車站很大");
		// These three arrays line up by index: screen, the ids to read, and the expected texts.
		Intent[] screens = { new Intent(Screens.context(), CommentActivity.class).putExtra("trip_id", tripId),
				new Intent(Screens.context(), FlowerDetailsActivity.class).putExtra("trip_id", tripId),
				new Intent(Screens.context(), ReviewsActivity.class).putExtra("site_id", siteId) };
		int[][] ids = { { R.id.commentMainTitle, R.id.commentDecriptionTextView }, { R.id.flowerMainTitle, 0 },
				{ R.id.mainTripOverallReviewlTitle, R.id.reviewDescriptTextView } };
		// The flower screen has no row text to check, so its row id is 0 and its text null.
		String[][] shown = { { "台北環島", "风景优美" }, { "台北環島", null }, { "台北車站", "车站很大" } };
		for (int i = 0; i < 3; i++) {
			final Activity screen = start(screens[i]);
			final int[] id = ids[i];
			final String[] texts = shown[i];
			// Waits for the title and, where there is a row to check, for the single row.
			waitFor("the list", () -> text(screen, id[0]).equals(texts[0]) && (id[1] == 0 || rows(screen) == 1));
			screen.findViewById(R.id.btn_trans).performClick();
			// The expected title converts only the three characters that occur in these titles.
			assertEquals(texts[0].replace('環', '环').replace('島', '岛').replace('車', '车'), text(screen, id[0]));
			if (id[1] != 0)
				assertEquals(texts[1], text(row(screen, 0), id[1]));
			screen.findViewById(R.id.btn_trans).performClick();
			// The toggle has three states; two more clicks return to "Original".
			screen.findViewById(R.id.btn_trans).performClick(); // back to "Original"
			assertEquals(texts[0], text(screen, id[0]));
		}
	}

	/** The latest dialog is showing the register prompt; closes it. */
	static void assertGuestPrompt(int messageId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(Screens.context().getString(R.string.main_please_register_message),
				text(dialog.getWindow().getDecorView(), messageId));
		dialog.dismiss();
	}

	@Test
	public void guestGetsTheRegisterPromptInsteadOfMemberActions() throws Exception {
		int tripId = publish("訪客之旅");
		// account_type 1 makes the viewer a guest.
		Screens.prefs().edit().putInt("account_type", 1).commit();
		Activity trip = open(tripId);
		page(trip, 0).findViewById(R.id.mainMoreButton).performClick();
		assertGuestPrompt(R.id.dialogMessage);
		// The site page's More button shows its prompt in a dialog using android.R.id.message.
		page(trip, 1).findViewById(R.id.mainMoreButton).performClick();
		assertGuestPrompt(android.R.id.message);
		// Neither More button started a screen.
		assertEquals(null, shadowOf(trip).getNextStartedActivity());

		Activity comments = tap(trip, 0, R.id.mainCommentButton);
		// Guests see a disabled send button; touching the input box shows the prompt.
		assertFalse(comments.findViewById(R.id.commentSendButton).isEnabled());
		comments.findViewById(R.id.commentEditText).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertGuestPrompt(R.id.dialogMessage);
		tap(trip, 0, R.id.mainFlowerButton).findViewById(R.id.flowerSendButton).performClick();
		assertGuestPrompt(R.id.dialogMessage);
		// Taps the review screen's footer instead of a send button.
		tap(trip, 1, R.id.mainDetailReviewButton).findViewById(R.id.reviewFooterLayout).performClick();
		assertGuestPrompt(R.id.dialogMessage);
	}

	@Test
	public void previewOfADraftOpensAtItsPageWithTheActionsOff() throws Exception {
		TripUploadData draft = new TripUploadData();
		draft.getMain_page().setTitle("草稿");
		// Labels 0 and 2 show as Food,Culture, the same names the published trip's "1" and "3"
		// show as.
		draft.getMain_page().setLabels(Arrays.asList(0, 2));
		for (String title : new String[] { "第一站", "第二站" }) {
			Photo photo = new Photo();
			photo.setFile(new File("src/main/res/drawable/map01_image1.png").getAbsolutePath());
			SiteData site = new SiteData();
			site.setTitle(title);
			site.setPhotos(new ArrayList<Photo>(Arrays.asList(photo)));
			draft.getSites().add(site);
		}
		for (Class<? extends Activity> screen : Arrays.asList(TripDetailsActivity_AMap.class, TripDetailsActivity_GMap.class)) {
			// The draft goes in as Gson JSON; position 2 opens the second site's page, and preview
			// turns the actions off.
			Intent intent = new Intent(Screens.context(), screen).putExtra("trip_details", new Gson().toJson(draft))
					.putExtra("position", 2).putExtra("preview", true);
			Activity trip = Robolectric.buildActivity(screen, intent).setup().get();
			assertEquals(2, ((ViewPager) trip.findViewById(R.id.pager)).getCurrentItem());
			assertEquals("Food,Culture", text(page(trip, 0), R.id.tripOverallMainItemLabels));
			assertEquals("第二站", text(page(trip, 2), R.id.mainTripOverallDetailTitle));
			View site = page(trip, 1);
			ImageView photo = (ImageView) site.findViewById(R.id.photo1);
			// The site photo is loaded from the local file path.
			assertTrue(photo.getDrawable() != null);
			photo.performClick();
			// In preview the review and flower buttons have no click listeners.
			assertFalse(site.findViewById(R.id.mainDetailReviewButton).hasOnClickListeners());
			assertFalse(page(trip, 0).findViewById(R.id.mainFlowerButton).hasOnClickListeners());
			// Tapping the photo started no screen.
			assertEquals(null, shadowOf(trip).getNextStartedActivity());
		}
	}
}
