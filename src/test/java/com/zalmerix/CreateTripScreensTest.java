/*
 * Exercises the draft list (CreateActivity) and the trip editor (CreateTripActivity) with its
 * child screens under Robolectric. Drafts are written straight into MainPageDataSource as Gson
 * JSON. Screens are opened from the intents the previous screen started, their results are handed
 * back by hand, and what was saved is read back from the stored item JSON. Photos are small real
 * JPEGs carrying an EXIF position and time, so positions and dates flow from EXIF into covers and
 * sites. Uploads, geocoding services and map editors run with idleUntil polling until their
 * results appear.
 */
package com.zalmerix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalmerix.data.MainPage;
import com.zalmerix.data.Photo;
import com.zalmerix.data.SiteData;
import com.zalmerix.data.TripUploadData;
import com.zalmerix.db.MainPageDataSource;
import com.zalmerix.params.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The create-trip screens: drafts, cover and site editing, sorting, preview and upload. */
@RunWith(RobolectricTestRunner.class)
public class CreateTripScreensTest {
	/**
	 * The signed-in member's id; drafts are stored and read back under it.
	 */
	private String userId;

	@Before
	public void signIn() throws Exception {
		// Runs before every test, so each draft belongs to this member.
		userId = Screens.signIn("creator@example.com", "secret1", "Creator");
		// as SplashActivity sets them at the app's start
		Constants.COUNTY_ARRAY_TW = Screens.context().getResources().getStringArray(R.array.county_array_tw);
		Constants.COUNTY_ARRAY_CN = Screens.context().getResources().getStringArray(R.array.county_array_cn);
	}

	/** A JPEG with the EXIF GPS position (degrees north/east as "d/1,m/1,s/1") and time a camera writes. */
	static Uri jpeg(String name, String lat, String lng, String time) throws Exception {
		// Written to the cache folder under the given name, so reusing a name overwrites the
		// earlier file.
		File f = new File(Screens.context().getCacheDir(), name + ".jpg");
		// A blank 64×48 bitmap is enough; only a decodable JPEG with EXIF tags is needed.
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ExifInterface exif = new ExifInterface(f.getPath());
		exif.setAttribute(ExifInterface.TAG_DATETIME, time);
		// A null latitude leaves out every GPS tag, including longitude, giving a photo with only
		// a time.
		if (lat != null) {
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, lat);
			// References are always N and E, so these files only describe points north and east.
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, lng);
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
		}
		exif.saveAttributes();
		return Uri.fromFile(f);
	}

	/** A stored draft as CreateTripActivity saves it: a cover and sites with the given latitudes (0: no GPS). */
	int draft(String title, double... latitudes) throws Exception {
		TripUploadData trip = new TripUploadData();
		MainPage page = trip.getMain_page();
		page.setTitle(title);
		page.setDescript("A day out");
		page.setLabels(Arrays.asList(2, 21));
		// Every cover photo gets latitude 25.03. Sites whose latitude is not above 0 get an empty
		// address and longitude 0, which the draft list reports as missing data.
		page.setPhoto(photo(title, 25.03));
		for (int i = 0; i < latitudes.length; i++) {
			SiteData site = new SiteData();
			site.setTitle(title + " site " + i);
			site.setAddress(latitudes[i] > 0 ? "台灣台北市大安區" : "");
			site.setLatitude(latitudes[i]);
			site.setLongitude(latitudes[i] > 0 ? 121.54 : 0);
			site.setRecommand(8);
			site.setRecommand_dscript("Good");
			// recordtime is in seconds, and each site is 3600 s after the one before it.
			site.setRecordtime(1683000000L + i * 3600);
			site.setPhotos(Arrays.asList(photo(title + i, latitudes[i]))); // in 信義區, east of the address
			trip.getSites().add(site);
		}
		MainPageDataSource ds = new MainPageDataSource(Screens.context());
		ds.open();
		// create returns the new row's id as a long; the editor opens a draft by this table id.
		int id = (int) ds.create(userId, new Gson().toJson(trip));
		ds.close();
		return id;
	}

	private static Photo photo(String name, double lat) throws Exception {
		Photo p = new Photo();
		// Every photo file carries the same EXIF point, 25 + 1/60 + 48/3600 = 25.03 and 121 +
		// 32/60 + 24/3600 = 121.54. The photo's own stored point (longitude 121.565 when set) can
		// differ from it.
		p.setFile(jpeg(name, "25/1,1/1,48/1", "121/1,32/1,24/1", "2023:05:02 08:00:00").getPath());
		p.setLatitude(lat);
		p.setLongitude(lat > 0 ? 121.565 : 0);
		return p;
	}

	/** A visible row of a list, laid out. */
	static View row(ListView list, int i) {
		// Idles the main looper first so the list has laid out its rows; getChildAt only counts
		// rows on screen.
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(i);
	}

	static void confirm() {
		// Taps the positive button of the newest CustomDialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveButton).performClick();
	}

	/** The intent of the screen opened last. */
	private Intent started;

	/** The screen that the last tap started, opened. */
	<T extends Activity> T open(Activity from, Class<T> type) {
		// Consumes the next started-for-result intent and keeps it in started, so back() can
		// answer that request.
		started = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** The result of the screen opened last, handed back to the screen that opened it. */
	void back(Activity from, Activity child) {
		// Replays the child's result code and data as the answer to the started intent; the opener
		// gets nothing until this is called.
		shadowOf(from).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The picture chosen in the picker that a tap opened. */
	static void pick(Activity from, Uri picture) {
		// The picker is reached through a chooser intent. The reply carries the picture's URI as
		// data, with RESULT_OK.
		Intent chooser = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		shadowOf(from).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
	}

	static CreateTripActivity trip(int tableId) {
		// A stored draft's table id opens it for editing, and -1 starts a new trip.
		return Robolectric.buildActivity(CreateTripActivity.class, new Intent().putExtra("table_id", tableId)).setup().get();
	}

	/** The view of the trip editor's current page. */
	static View page(CreateTripActivity trip) {
		ViewPager pager = (ViewPager) trip.findViewById(R.id.pager);
		// Asks the adapter for the fragment at the current position and returns its view.
		return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
	}

	/** The text of a row of the cover's or site's list. */
	static String text(View page, int list, int row) {
		ListView rows = (ListView) page.findViewById(list);
		// Builds a fresh row view from the adapter, so a row's text can be read even when it is
		// not laid out.
		return ((TextView) rows.getAdapter().getView(row, null, rows).findViewById(R.id.requireTextView)).getText().toString();
	}

	/**
	 * performItemClick with a null view still fires the list's item-click listener for that
	 * position.
	 */
	static void tapRow(View page, int list, int row) {
		((ListView) page.findViewById(list)).performItemClick(null, row, 0);
	}

	/** Types into the last AlertDialog's text box (its own EditText or the one given) and confirms. */
	static void typeAndConfirm(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Dialogs inflated with the editText layout have it by id; otherwise the view given to the
		// dialog is itself the EditText.
		View box = dialog.findViewById(R.id.editText);
		((EditText) (box != null ? box : shadowOf(dialog).getView())).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles so that work posted by the positive button runs before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static long seconds(String exifTime) throws Exception {
		// Parsed in the default time zone; dividing the milliseconds by 1000 gives the epoch
		// seconds that photos store as date.
		return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(exifTime).getTime() / 1000;
	}

	/**
	 * Four drafts: one uploaded, one without GPS, one without a site and one complete. The draft
	 * tab lists the three that are not uploaded, newest first, each with its state, and only the
	 * complete draft can upload.
	 */
	@Test
	public void draftsShowTheirStateAndCanBeDeleted_onlyCompleteOnesUpload() throws Exception {
		draft("Uploaded", 25.03);
		MainPageDataSource ds = new MainPageDataSource(Screens.context());
		ds.open();
		// getLastId is the draft just created, so only "Uploaded" moves to the uploaded tab.
		ds.updateUploaded(ds.getLastId());
		ds.close();
		int noGps = draft("No GPS", 0);
		draft("No site");
		int complete = draft("Complete", 25.03);
		JSONObject item = new JSONObject(stored(0)); // a site with seven photos: the check keeps five
		JSONArray photos = item.getJSONArray("sites").getJSONObject(0).getJSONArray("photos");
		for (int i = 0; i < 6; i++) {
			photos.put(photos.get(0));
		}
		ds.open();
		ds.update(complete, item.toString());
		ds.close();
		CreateActivity screen = Robolectric.buildActivity(CreateActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listView);
		String[] expected = { "Complete", "No site", "No GPS" };
		int[] state = { R.string.main_create_completed, R.string.main_create_require_one_site, R.string.main_create_require_one_data };
		assertEquals(3, list.getCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(expected[i], ((TextView) row(list, i).findViewById(R.id.textView1)).getText());
			assertEquals(screen.getString(state[i]), ((TextView) row(list, i).findViewById(R.id.textView2)).getText());
			assertEquals(i == 0, row(list, i).findViewById(R.id.mainCreateUploadButton).isEnabled());
		}
		row(list, 0).findViewById(R.id.mainCreateEditButton).performClick();
		assertEquals(complete, shadowOf(screen).getNextStartedActivityForResult().intent.getIntExtra("table_id", -1));
		assertEquals(5, new JSONObject(stored(0)).getJSONArray("sites").getJSONObject(0).getJSONArray("photos").length());
		// Tapping a row shows its bar of edit, delete and upload buttons.
		row(list, 2).performClick();
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.createFunctionLayout).getVisibility());
		row(list, 2).findViewById(R.id.mainCreateDeleteButton).performClick();
		confirm();
		assertEquals(2, list.getCount());
		ds.open();
		assertNull(ds.getById(noGps));
		ds.close();

		((FragmentTabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTab(0);
		// The list is looked up again after the switch, because tab 0 shows the uploaded drafts.
		shadowOf(Looper.getMainLooper()).idle();
		ListView uploaded = (ListView) screen.findViewById(R.id.listView);
		assertEquals("Uploaded", ((TextView) row(uploaded, 0).findViewById(R.id.textView1)).getText());
	}

	/**
	 * Deleting the top draft must refresh the row below it: the untitled draft without GPS shows
	 * create_untitled and a disabled upload button, not the deleted row's values.
	 */
	@Test
	public void theDraftBelowADeletedOneShowsItsOwnTitleAndUploadState() throws Exception {
		draft("", 0);
		draft("Complete", 25.03);
		CreateActivity screen = Robolectric.buildActivity(CreateActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listView);
		row(list, 0).performClick();
		row(list, 0).findViewById(R.id.mainCreateDeleteButton).performClick();
		confirm();
		assertEquals(1, list.getCount());
		assertEquals(screen.getString(R.string.create_untitled), ((TextView) row(list, 0).findViewById(R.id.textView1)).getText());
		assertFalse(row(list, 0).findViewById(R.id.mainCreateUploadButton).isEnabled());
	}

	@Test
	public void completeDraftUploadsAfterOneRetry_appearsInTheTripListAndOpens() throws Exception {
		// Two sites; the opened trip later has a cover page plus two site pages, three in all.
		draft("Upload me", 25.03, 25.04);
		String photo = new JSONObject(stored(0)).getJSONArray("sites").getJSONObject(0).getJSONArray("photos").getJSONObject(0).getString("file");
		String key = Screens.prefs().getString("session_key", "");
		Screens.prefs().edit().putString("session_key", "0" + key).commit(); // the server turns the first try down
		CreateActivity screen = Robolectric.buildActivity(CreateActivity.class).setup().get();
		upload(screen);
		// The first try fails and the retry dialog appears. The real key is put back before
		// confirming, so the retry succeeds.
		Screens.idleUntil("the retry dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitle) != null);
		assertEquals(screen.getString(R.string.upload_fail_title),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitle)).getText().toString());
		Screens.prefs().edit().putString("session_key", key).commit();
		confirm();
		Screens.idleUntil("the upload", () -> screen.getString(R.string.main_upload_complete).equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((FragmentTabHost) screen.findViewById(android.R.id.tabhost)).getCurrentTab());
		assertEquals("Upload me", ((TextView) row((ListView) screen.findViewById(R.id.listView), 0).findViewById(R.id.textView1)).getText());
		// Photo files are deleted from local storage once they are uploaded.
		assertFalse(new File(photo).exists());

		// the member's trips on the trip list, opened
		TripListActivity trips = Robolectric.buildActivity(TripListActivity.class,
				new Intent().putExtra("owner_id", Integer.parseInt(userId))).setup().get();
		ListView tripList = ((PullToRefreshListView) trips.findViewById(R.id.list)).getRefreshableView();
		// Waits until rows beyond the pull-to-refresh header and footer have arrived.
		Screens.idleUntil("the trip list", () -> tripList.getAdapter().getCount() > tripList.getHeaderViewsCount() + tripList.getFooterViewsCount());
		// The index skips the header views to reach the first trip.
		View first = row(tripList, tripList.getHeaderViewsCount());
		assertEquals("Upload me", ((TextView) first.findViewById(R.id.tvTitle)).getText());
		first.findViewById(R.id.tripLayout).performClick();
		// Tapping the trip starts LoadingActivity, which is then built from that intent.
		Activity loading = Robolectric.buildActivity(LoadingActivity.class, shadowOf(trips).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // its splash time
		Screens.idleUntil("the trip", () -> shadowOf(loading).peekNextStartedActivity() != null);
		Intent opened = shadowOf(loading).getNextStartedActivity();
		JSONArray sites = new JSONObject(opened.getStringExtra("trip_details")).getJSONObject("trip_data").getJSONArray("sites");
		assertEquals(2, sites.length());
		// Uploaded photos now point at server files whose path contains /files/.
		assertTrue(sites.getJSONObject(1).getJSONArray("photos").getJSONObject(0).getString("file").contains("/files/"));
		Activity details = Robolectric.buildActivity(TripDetailsActivity_GMap.class, opened).setup().get();
		assertEquals(3, ((ViewPager) details.findViewById(R.id.pager)).getAdapter().getCount());
	}

	/** Taps Upload on the newest draft and confirms. */
	static void upload(CreateActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.listView);
		row(list, 0).performClick();
		row(list, 0).findViewById(R.id.mainCreateUploadButton).performClick();
		confirm();
	}

	@Test
	public void photosGoneFromStorageArePassedOver_andTheTripIsPublished() throws Exception {
		// Pass 0 deletes the site's photo and the cover, and pass 1 deletes only the site's photo;
		// both uploads must still finish.
		for (int kept = 0; kept < 2; kept++) { // no photo left, then the cover only
			draft("Gone " + kept, 25.03);
			JSONObject item = new JSONObject(stored(0));
			new File(item.getJSONArray("sites").getJSONObject(0).getJSONArray("photos").getJSONObject(0).getString("file")).delete();
			if (kept == 0)
				new File(item.getJSONObject("main_page").getJSONObject("photo").getString("file")).delete();
			// Cleared so the wait sees this pass's completion toast and not the previous pass's.
			ShadowToast.reset();
			upload(Robolectric.buildActivity(CreateActivity.class).setup().get());
			Screens.idleUntil("the upload", () -> Screens.context().getString(R.string.main_upload_complete).equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void aRetryPassesOverAPhotoGoneFromStorage_andATurnedDownPublishIsShown() throws Exception {
		List<Runnable> steps = new ArrayList<Runnable>(); // the upload's tasks, run one at a time
		// Each AsyncTask the upload starts is queued instead of run, so the test can change the
		// key between tasks.
		ShadowPausedAsyncTask.overrideExecutor(steps::add);
		draft("Retry", 25.03);
		String cover = new JSONObject(stored(0)).getJSONObject("main_page").getJSONObject("photo").getString("file");
		String key = Screens.prefs().getString("session_key", "");
		upload(Robolectric.buildActivity(CreateActivity.class).setup().get());
		steps.remove(0).run(); // the trip is created
		// Corrupted after the trip is created, so the cover upload is refused.
		Screens.prefs().edit().putString("session_key", "0" + key).commit();
		shadowOf(Looper.getMainLooper()).idle();
		steps.remove(0).run(); // the cover is turned down
		shadowOf(Looper.getMainLooper()).idle();
		Screens.prefs().edit().putString("session_key", key).commit();
		// The cover file is removed before the retry, which must pass over it.
		new File(cover).delete();
		confirm(); // retry
		steps.remove(0).run(); // the site's photo goes; the publish is turned down
		// Corrupted again so that the publish is refused, which must show the error_messages entry
		// at index 7.
		Screens.prefs().edit().putString("session_key", "0" + key).commit();
		String error = Screens.context().getResources().getStringArray(R.array.error_messages)[7];
		Screens.idleUntil("the error", () -> error.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The item JSON of the member's n-th draft, newest first. */
	String stored(int n) {
		MainPageDataSource ds = new MainPageDataSource(Screens.context());
		ds.open();
		// Each map holds one row's columns; item is the JSON written by draft or by the editor.
		String item = ds.getAllbyUserId(userId).get(n).get("item");
		ds.close();
		return item;
	}

	@Test
	public void newTripCover_photoPositionAndDate_titlePartnersDescription_atMostTenLabels_savedOnLeaving() throws Exception {
		CreateActivity drafts = Robolectric.buildActivity(CreateActivity.class).setup().get();
		// btnBuild starts the editor on a new trip.
		drafts.findViewById(R.id.btnBuild).performClick();
		CreateTripActivity trip = open(drafts, CreateTripActivity.class);
		View cover = page(trip);
		cover.findViewById(1).performClick(); // the cover image (the fragment gives it id 1)
		pick(trip, jpeg("cover", "25/1,1/1,48/1", "121/1,32/1,24/1", "2023:05:01 10:20:30"));
		cover.findViewById(R.id.mainItemTitle).performClick();
		// The spaces around the title are trimmed when it is saved.
		typeAndConfirm(" Taipei days ");
		tapRow(cover, R.id.createCoverListView, 0);
		EditTripActivity partners = open(trip, EditTripActivity.class);
		typeAndConfirm("Ann");
		partners.findViewById(R.id.addPartner).performClick();
		typeAndConfirm("Bob");
		ListView names = (ListView) partners.findViewById(R.id.listPartners);
		row(names, 1).findViewById(R.id.deleteImageView).performClick(); // slides out its delete button
		row(names, 1).findViewById(R.id.deleteImageView2).performClick();
		// Bob is gone and only Ann stays.
		assertEquals(1, names.getCount());
		partners.findViewById(R.id.btnOK).performClick();
		back(trip, partners);
		tapRow(cover, R.id.createCoverListView, 1);
		EditTripActivity2 description = open(trip, EditTripActivity2.class);
		((EditText) description.findViewById(R.id.editGuide)).setText("Tea and temples ");
		description.findViewById(R.id.btnOK).performClick();
		back(trip, description);
		tapRow(cover, R.id.createCoverListView, 2);
		EditTripActivity labels = open(trip, EditTripActivity.class);
		ListView all = (ListView) labels.findViewById(R.id.listLabels);
		// Eleven taps on labels 0 to 10. The eleventh is refused with the max toast, leaving
		// labels 0 to 9.
		for (int i = 0; i < 11; i++) {
			all.getAdapter().getView(i, null, all).performClick();
		}
		assertEquals(labels.getString(R.string.main_cover_edit_label_max), ShadowToast.getTextOfLatestToast());
		labels.findViewById(R.id.btnOK).performClick();
		back(trip, labels);
		assertEquals("Ann", text(cover, R.id.createCoverListView, 0));
		assertEquals("Tea and temples", text(cover, R.id.createCoverListView, 1));
		// btnRight leaves the editor and saves the draft.
		trip.findViewById(R.id.btnRight).performClick();

		JSONObject page = new JSONObject(stored(0)).getJSONObject("main_page");
		assertEquals("Taipei days", page.getString("title"));
		assertEquals("[\"Ann\"]", page.getJSONArray("partners").toString());
		assertEquals("Tea and temples", page.getString("descript"));
		assertEquals("[0,1,2,3,4,5,6,7,8,9]", page.getJSONArray("labels").toString());
		JSONObject photo = page.getJSONObject("photo");
		// The cover's EXIF point: 25 + 1/60 + 48/3600 = 25.03 and 121 + 32/60 + 24/3600 = 121.54.
		assertEquals(25.03, photo.getDouble("latitude"), 1e-4);
		assertEquals(121.54, photo.getDouble("longitude"), 1e-4);
		// The EXIF time becomes the photo's date, in epoch seconds.
		assertEquals(seconds("2023:05:01 10:20:30"), photo.getLong("date"));
	}

	@Test
	public void aRecreatedNewTripKeepsEditingItsOwnDraft() throws Exception {
		// recreate destroys and rebuilds the screen. The new trip's draft must be reused rather
		// than stored again, so exactly one row remains.
		Robolectric.buildActivity(CreateTripActivity.class, new Intent().putExtra("table_id", -1)).setup().recreate();
		MainPageDataSource ds = new MainPageDataSource(Screens.context());
		ds.open();
		assertEquals(1, ds.getAllbyUserId(userId).size());
		ds.close();
	}

	@Test
	public void photosWithABlankExifDateAreKeptOnTheCoverAndTheSite() throws Exception {
		String blank = "    :  :     :  :  "; // a camera whose clock was never set
		CreateTripActivity trip = trip(draft("Blank"));
		page(trip).findViewById(1).performClick();
		pick(trip, jpeg("blank-cover", null, null, blank));
		trip.findViewById(R.id.mainCoverCreateButton).performClick();
		GridView grid = (GridView) page(trip).findViewById(R.id.gridView);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.createCoverDetailSignImageView).performClick();
		pick(trip, jpeg("blank-site", null, null, blank));
		trip.findViewById(R.id.btnRight).performClick();
		JSONObject item = new JSONObject(stored(0));
		// The picked cover replaces the draft's cover file Blank.jpg, despite the picked photo's
		// unparseable date.
		assertNotEquals("Blank.jpg", new File(item.getJSONObject("main_page").getJSONObject("photo").getString("file")).getName());
		// The draft had no site; the site created here keeps the picked photo.
		assertEquals(1, item.getJSONArray("sites").getJSONObject(0).getJSONArray("photos").length());
	}

	@Test
	public void theCoverAndSitePagesKeepTheirTripWhenTheScreenIsRecreated() throws Exception {
		ActivityController<CreateTripActivity> screen = Robolectric.buildActivity(CreateTripActivity.class,
				new Intent().putExtra("table_id", draft("Turn", 25.03))).setup();
		// After recreate, the rebuilt pages must still reach the trip: the cover row opens its
		// editor, and the site page lists the draft's site.
		screen.recreate();
		tapRow(page(screen.get()), R.id.createCoverListView, 0);
		assertEquals(EditTripActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
		((ViewPager) screen.get().findViewById(R.id.pager)).setCurrentItem(1);
		assertEquals("Turn site 0", text(page(screen.get()), R.id.createCoverDetailListView, 0));
		tapRow(page(screen.get()), R.id.createCoverDetailListView, 0);
		typeAndConfirm("Turned");
		screen.get().findViewById(R.id.btnRight).performClick();
		assertEquals("Turned", new JSONObject(stored(0)).getJSONArray("sites").getJSONObject(0).getString("title"));
	}

	@Test
	public void sitesAreCreatedFilledFromThePhotosExif_editedInsertedAndDeleted() throws Exception {
		CreateTripActivity trip = trip(draft("Sites"));
		trip.findViewById(R.id.mainCoverCreateButton).performClick();
		// The counter shows the current site over the number of sites.
		assertEquals("1/1", ((TextView) trip.findViewById(R.id.titleTextView)).getText());
		View site = page(trip);
		GridView grid = (GridView) site.findViewById(R.id.gridView);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.createCoverDetailSignImageView).performClick();
		pick(trip, jpeg("site", "25/1,1/1,35/1", "121/1,32/1,36/1", "2023:05:02 08:00:00"));
		int list = R.id.createCoverDetailListView;
		// The address arrives later from a geocode lookup, so the test polls for it.
		Screens.idleUntil("the photo's address", () -> text(site, list, 2).equals("台灣台北市大安區"));
		// The EXIF time is shown as the date, two spaces, then the 12-hour time.
		assertEquals("2023-05-02  08:00 AM", text(site, list, 1));
		tapRow(site, list, 0);
		typeAndConfirm("Temple");
		tapRow(site, list, 1);
		// DatePicker months start at 0, so month 4 is the fifth month.
		EditTripActivity time = open(trip, EditTripActivity.class);
		((DatePicker) time.findViewById(R.id.sel_date)).updateDate(2023, 4, 3);
		((TimePicker) time.findViewById(R.id.sel_time)).setCurrentHour(9);
		((TimePicker) time.findViewById(R.id.sel_time)).setCurrentMinute(30);
		time.findViewById(R.id.btnOK).performClick();
		back(trip, time);
		// The 3.5 stars set on the rating row are stored as recommand 7, twice the rating.
		ListView rows = (ListView) site.findViewById(list);
		((RatingBar) rows.getAdapter().getView(3, null, rows).findViewById(R.id.item_rating)).setRating(3.5f);
		tapRow(site, list, 4);
		EditTripActivity2 impression = open(trip, EditTripActivity2.class);
		((EditText) impression.findViewById(R.id.editThink)).setText("Quiet");
		impression.findViewById(R.id.btnOK).performClick();
		back(trip, impression);
		// Insert adds an empty site, making two, and the current page's title row shows the
		// required hint. Delete with confirm removes it, leaving one site.
		trip.findViewById(R.id.mainCoverInsertButton).performClick();
		assertEquals("1/2", ((TextView) trip.findViewById(R.id.titleTextView)).getText());
		assertEquals(site.getContext().getString(R.string.main_cover_require), text(page(trip), list, 0));
		trip.findViewById(R.id.mainCoverDeleteButton).performClick();
		confirm();
		trip.findViewById(R.id.btnRight).performClick();

		JSONArray sites = new JSONObject(stored(0)).getJSONArray("sites");
		assertEquals(1, sites.length());
		JSONObject s = sites.getJSONObject(0);
		assertEquals("Temple", s.getString("title"));
		assertEquals("台灣台北市大安區", s.getString("address"));
		// town is the district's index in the county array.
		assertEquals(town(R.array.county_array_tw, "台北市大安區"), s.getInt("town"));
		// 25 + 1/60 + 35/3600 = 25.0264, the EXIF latitude.
		assertEquals(25.0264, s.getDouble("latitude"), 1e-3);
		// Compared in whole minutes, since the pickers set no seconds.
		assertEquals(seconds("2023:05:03 09:30:00") / 60, s.getLong("recordtime") / 60);
		assertEquals(7, s.getInt("recommand"));
		assertEquals("Quiet", s.getString("recommand_descript"));
		JSONObject photo = s.getJSONArray("photos").getJSONObject(0);
		// 121 + 32/60 + 36/3600 = 121.5433, the EXIF longitude.
		assertEquals(121.5433, photo.getDouble("longitude"), 1e-3);
		assertEquals(seconds("2023:05:02 08:00:00"), photo.getLong("date"));
	}

	static int town(int array, String name) {
		// -1 when the name is not in the array.
		return Arrays.asList(Screens.context().getResources().getStringArray(array)).indexOf(name);
	}

	@Test
	public void sitesAreSortedByDraggingTheirHandle() throws Exception {
		CreateTripActivity trip = trip(draft("Sort", 25.03, 25.04, 25.05));
		trip.findViewById(R.id.mainCoverSortButton).performClick();
		SortTripActivity sort = open(trip, SortTripActivity.class);
		ListView list = (ListView) sort.findViewById(R.id.dragSortListView);
		int[] at = new int[2];
		row(list, 0).findViewById(R.id.drag_handle).getLocationInWindow(at);
		View window = sort.getWindow().getDecorView();
		// The drag starts 10 px inside the first row's handle and ends two row heights plus 10 px
		// lower, so that row lands at index 2.
		float x = at[0] + 10, y = at[1] + 10, to = y + row(list, 0).getHeight() * 2 + 10;
		touch(window, MotionEvent.ACTION_DOWN, x, y);
		// Ten moves of a tenth of the distance each, so the list sees a steady drag.
		for (int i = 1; i <= 10; i++) {
			touch(window, MotionEvent.ACTION_MOVE, x, y + (to - y) * i / 10);
		}
		touch(window, MotionEvent.ACTION_UP, x, to);
		assertEquals("Sort site 0", ((TextView) row(list, 2).findViewById(R.id.labelTitle)).getText());
		sort.findViewById(R.id.btnRight).performClick();
		back(trip, sort);
		trip.findViewById(R.id.btnRight).performClick();
		JSONArray sites = new JSONObject(stored(0)).getJSONArray("sites");
		// Moving site 0 to the end shifts site 1 to the top.
		assertEquals("Sort site 1", sites.getJSONObject(0).getString("title"));
		assertEquals("Sort site 0", sites.getJSONObject(2).getString("title"));
	}

	/**
	 * The down time of the current gesture, shared by every event in it.
	 */
	private static long down;

	/** A touch, then 16 ms frames in which the list's own animations (which repost themselves) step on. */
	static void touch(View v, int action, float x, float y) {
		if (action == MotionEvent.ACTION_DOWN) {
			down = SystemClock.uptimeMillis();
		}
		// Every event of a gesture carries the same down time, so the view treats them as one
		// gesture.
		v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
		// Two 16 ms frames follow a down or a move, and thirty frames (480 ms) follow an up, so
		// the drop animation can finish.
		for (int frame = 0; frame < (action == MotionEvent.ACTION_UP ? 30 : 2); frame++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			// At most five tasks per frame, because tasks that repost themselves would keep the
			// looper from ever going idle.
			for (int task = 0; task < 5 && !shadowOf(Looper.getMainLooper()).isIdle(); task++) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
	}

	@Test
	public void previewOpensTheTripPagesAtTheCurrentPage_onEitherMap() throws Exception {
		// Pages are the cover, site 0 and site 1, so page 2 is the second site.
		CreateTripActivity trip = trip(draft("Preview", 25.03, 25.04));
		((ViewPager) trip.findViewById(R.id.pager)).setCurrentItem(2);
		for (Class<?> map : Arrays.asList(TripDetailsActivity_AMap.class, TripDetailsActivity_GMap.class)) {
			boolean google = map == TripDetailsActivity_GMap.class;
			// isTaiwan chooses the map: true opens TripDetailsActivity_GMap, false opens
			// TripDetailsActivity_AMap.
			Screens.prefs().edit().putBoolean("isTaiwan", google).putBoolean("hasGooglePlay", true).commit();
			trip.findViewById(R.id.btnLeft).performClick();
			Intent preview = shadowOf(trip).getNextStartedActivity();
			assertEquals(map.getName(), preview.getComponent().getClassName());
			Activity pages = Robolectric.buildActivity(map.asSubclass(Activity.class), preview).setup().get();
			ViewPager pager = (ViewPager) pages.findViewById(R.id.pager);
			assertEquals(3, pager.getAdapter().getCount());
			assertEquals(2, pager.getCurrentItem());
		}
	}

	/** Runs the services a screen started, one after another, as the system would; their broadcasts arrive. */
	static void runServices(Activity screen) throws Exception {
		// Gives the screen time to start its services.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Each call consumes one intent. The loop ends when none are left, including services
		// started while earlier ones ran.
		for (Intent i; (i = shadowOf(screen).getNextStartedService()) != null;) {
			Service service = Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i)
					.create().startCommand(0, 1).get();
			// Waits until the service has called stopSelf.
			Screens.idleUntil(i.getComponent().getClassName(), () -> shadowOf(service).isStoppedBySelf());
			// Gives the service's broadcast time to be delivered.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	@Test
	public void amapEditor_findsThePhotosAddress_looksUpWhereTheMapIsDragged_andReturnsItToTheSite() throws Exception {
		// With isTaiwan false, the address row opens EditAMapActivity.
		Screens.prefs().edit().putBoolean("isTaiwan", false).commit();
		CreateTripActivity trip = trip(draft("Beijing"));
		trip.findViewById(R.id.mainCoverCreateButton).performClick();
		View site = page(trip);
		GridView grid = (GridView) site.findViewById(R.id.gridView);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.createCoverDetailSignImageView).performClick();
		// 39 + 55/60 + 17/3600 ≈ 39.9214 and 116 + 26/60 + 36/3600 = 116.4433.
		pick(trip, jpeg("chaoyang", "39/1,55/1,17/1", "116/1,26/1,36/1", "2023:06:01 09:00:00"));
		int list = R.id.createCoverDetailListView;
		Screens.idleUntil("the photo's address", () -> text(site, list, 2).equals("北京市朝阳区"));
		tapRow(site, list, 2);
		EditAMapActivity map = open(trip, EditAMapActivity.class);
		TextView address = (TextView) map.findViewById(R.id.addressTextView);
		runServices(map);
		assertEquals("北京市朝阳区", address.getText().toString());

		// the map, dragged 175 px (0.03°) west, is looked up again; its listener hears the drag end through MapHandler
		com.amap.api.a.b mapView = (com.amap.api.a.b) map.findViewById(R.id.mapView);
		Field field = com.amap.api.a.b.class.getDeclaredField("I");
		field.setAccessible(true);
		AMap.OnCameraChangeListener own = (AMap.OnCameraChangeListener) field.get(mapView);
		List<LatLng> finished = new ArrayList<LatLng>();
		field.set(mapView, new AMap.OnCameraChangeListener() {
			public void onCameraChange(CameraPosition position) {
				own.onCameraChange(position);
			}

			public void onCameraChangeFinish(CameraPosition position) {
				finished.add(position.target);
				own.onCameraChangeFinish(position);
			}
		});
		int[] at = new int[2];
		mapView.getLocationInWindow(at);
		float x = at[0] + mapView.getWidth() / 2, y = at[1] + mapView.getHeight() / 2;
		// A down, then five moves 35 px apart: 175 px in all, followed by the up.
		for (int step = 0; step <= 5; step++) {
			touch(map.getWindow().getDecorView(), step == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x + 35 * step, y);
		}
		touch(map.getWindow().getDecorView(), MotionEvent.ACTION_UP, x + 175, y);
		runServices(map);
		// 116.4433 − 0.03 = 116.4133, the centre after the drag.
		assertEquals(116.4134, finished.get(0).longitude, 1e-3);
		assertEquals("北京市东城区", address.getText().toString());
		map.findViewById(R.id.btnOK).performClick();
		back(trip, map);
		assertEquals("北京市东城区", text(site, list, 2));
		trip.findViewById(R.id.btnRight).performClick();
		JSONObject s = new JSONObject(stored(0)).getJSONArray("sites").getJSONObject(0);
		assertEquals("北京市东城区", s.getString("address"));
		assertEquals(town(R.array.county_array_cn, "北京市东城区"), s.getInt("town"));
		assertEquals(116.4134, s.getDouble("longitude"), 1e-3);
	}

	@Test
	public void gmapEditor_findsTheSitesAddress_looksUpAPhotosPoint_andReturnsItToTheSite() throws Exception {
		// isTaiwan together with hasGooglePlay makes the address row open EditGMapActivity.
		Screens.prefs().edit().putBoolean("isTaiwan", true).putBoolean("hasGooglePlay", true).commit();
		CreateTripActivity trip = trip(draft("Taipei", 25.03));
		((ViewPager) trip.findViewById(R.id.pager)).setCurrentItem(1);
		View site = page(trip);
		int list = R.id.createCoverDetailListView;
		tapRow(site, list, 2);
		EditGMapActivity map = open(trip, EditGMapActivity.class);
		TextView address = (TextView) map.findViewById(R.id.addressTextView);
		runServices(map);
		assertEquals("台灣台北市大安區", address.getText().toString());
		((ViewGroup) map.findViewById(R.id.photosLayout)).getChildAt(1).performClick(); // the site's photo
		// Choosing the photo looks up the photo's stored point (longitude 121.565), which lies in
		// another district.
		runServices(map);
		assertEquals("台灣台北市信義區", address.getText().toString());
		map.findViewById(R.id.btnOK).performClick();
		back(trip, map);
		assertEquals("台灣台北市信義區", text(site, list, 2));
		trip.findViewById(R.id.btnRight).performClick();
		JSONObject s = new JSONObject(stored(0)).getJSONArray("sites").getJSONObject(0);
		assertEquals(town(R.array.county_array_tw, "台北市信義區"), s.getInt("town"));
		// The photo's longitude 121.565 replaces the site's 121.54.
		assertEquals(121.565, s.getDouble("longitude"), 1e-3);
	}

	@Test
	public void mapEditors_returnAPhotosPointSouthOfTheEquator() throws Exception {
		// Runs both editors in turn: EditGMapActivity when taiwan is true, EditAMapActivity
		// otherwise.
		for (boolean taiwan : new boolean[] {true, false}) {
			Screens.prefs().edit().putBoolean("isTaiwan", taiwan).putBoolean("hasGooglePlay", true).commit();
			// Because −33.87 is not above 0, draft gives the site an empty address and longitude
			// 0, and the photo longitude 0.
			CreateTripActivity trip = trip(draft("Sydney", -33.87));
			((ViewPager) trip.findViewById(R.id.pager)).setCurrentItem(1);
			tapRow(page(trip), R.id.createCoverDetailListView, 2);
			Activity map = taiwan ? open(trip, EditGMapActivity.class) : open(trip, EditAMapActivity.class);
			((ViewGroup) map.findViewById(R.id.photosLayout)).getChildAt(1).performClick(); // the site's photo
			runServices(map);
			map.findViewById(R.id.btnOK).performClick();
			back(trip, map);
			trip.findViewById(R.id.btnRight).performClick();
			// The stored latitude must keep its minus sign.
			assertEquals(-33.87, new JSONObject(stored(0)).getJSONArray("sites").getJSONObject(0).getDouble("latitude"), 1e-3);
		}
	}

	@Test
	public void splashStoresWhetherThePhoneIsInTaiwan_andTheTripAndSiteMapsFollowIt() throws Exception {
		// Makes one published trip to open and one draft to edit.
		int tripId = TripViewScreensTest.publish("Region");
		// Signs in as the creator again, so the draft below belongs to this member.
		userId = Screens.signIn("creator@example.com", "secret1", "Creator");
		int draft = draft("Region", 25.03);
		for (boolean taiwan : new boolean[] { false, true }) {
			Location place = new Location(LocationManager.GPS_PROVIDER);
			place.setLatitude(taiwan ? 25.03 : 39.93); // Taipei or Beijing
			place.setLongitude(taiwan ? 121.52 : 116.42);
			LocationManager locations = (LocationManager) Screens.context().getSystemService(Context.LOCATION_SERVICE);
			// The splash screen is checked against this last known location.
			shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, place);
			// Removed so the wait below sees the value the splash writes.
			Screens.prefs().edit().remove("isTaiwan").commit();
			LaunchScreensTest.splashLeadsTo();
			Screens.idleUntil("the region", () -> Screens.prefs().contains("isTaiwan"));
			assertEquals(taiwan, Screens.prefs().getBoolean("isTaiwan", !taiwan));
			assertEquals(taiwan ? TripDetailsActivity_GMap.class : TripDetailsActivity_AMap.class,
					TripViewScreensTest.open(tripId).getClass());
			CreateTripActivity trip = trip(draft);
			((ViewPager) trip.findViewById(R.id.pager)).setCurrentItem(1);
			tapRow(page(trip), R.id.createCoverDetailListView, 2);
			Activity map = taiwan ? open(trip, EditGMapActivity.class) : open(trip, EditAMapActivity.class);
			// In either region, the map editor must not close itself as soon as it opens.
			assertFalse(map.isFinishing());
		}
	}
}
