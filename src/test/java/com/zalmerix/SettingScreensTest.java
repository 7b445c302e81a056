/*
 * Checks the notice, settings and about screens under Robolectric against the backend server. The
 * notice test sets up activity as other members through Screens.post and publish. It then signs
 * the owner back in and runs NoticeService by hand from the intent the trip list starts. The
 * settings tests open each screen from a plain intent with open, and read each intent the screens
 * start through shown, which reduces it to a class name, page file name or address.
 */
package com.zalmerix;

import static com.zalmerix.TripListScreensTest.publish;
import static com.zalmerix.TripListScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zalmerix.db.TripListDataSource;
import com.zalmerix.services.NoticeService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Notices (NoticeService, NoticeActivity), settings and about, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

	@Test
	public void newCommentSetsTheBadgeAndNoticesOpenTheTripOrItsComments() throws Exception {
		Screens.context();
		// The owner publishes a trip and the test reads its id back from the server's trip list
		// filtered by the owner.
		String owner = Screens.signIn("owner6@list.test", "secret6", "Owner6");
		publish("Noticed trip", "1", 0, 25.04, 121.5);
		String tripId = Screens.post(R.string.api_trip_list, "session_info", Screens.session(), "search_trip", "4",
				"search_value", owner, "trip_id", "-1", "older", "1").getJSONArray("trips").getJSONObject(0)
				.getString("trip_id");
		// As Fan6 the test comments, sends 8 flowers, saves the trip and follows the owner, then
		// signs the owner back in.
		Screens.signIn("fan6@list.test", "secret6", "Fan6");
		Screens.post(R.string.api_send_trip_comment, "session_info", Screens.session(), "trip_id", tripId, "descript", "Nice");
		Screens.post(R.string.api_send_trip_flower, "session_info", Screens.session(), "trip_id", tripId, "send_flower_count", "8");
		Screens.post(R.string.api_trip_collect_add, "session_info", Screens.session(), "trip_id", tripId);
		Screens.post(R.string.api_user_follow, "session_info", Screens.session(), "target_user_id", owner);
		Screens.signIn("owner6@list.test", "secret6", "Owner6");

		// The trip list starts NoticeService itself; the test builds the service from that same
		// intent and runs one start command.
		Activity list = Robolectric.buildActivity(TripListActivity.class).setup().get();
		Intent started = shadowOf(list).getNextStartedService();
		assertEquals(NoticeService.class.getName(), started.getComponent().getClassName());
		ServiceController<NoticeService> service = Robolectric.buildService(NoticeService.class, started).create()
				.startCommand(0, 1);
		try {
			Screens.idleUntil("badge", () -> list.findViewById(R.id.ivNotice).getVisibility() == View.VISIBLE);
		} finally {
			// The service is destroyed even when the wait fails, so it does not keep running into
			// later tests.
			service.destroy();
		}
		// The new notices set read_notice to false, which is what shows the badge on both screens.
		assertFalse(Screens.prefs().getBoolean("read_notice", true));

		list.findViewById(R.id.btnSetting).performClick();
		Activity setting = Robolectric.buildActivity(SettingActivity.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
		assertEquals(View.VISIBLE, setting.findViewById(R.id.ivNotice).getVisibility());
		setting.findViewById(R.id.rl1).performClick();
		Activity notices = Robolectric.buildActivity(NoticeActivity.class, shadowOf(setting).getNextStartedActivity())
				.setup().get();
		ListView rows = (ListView) notices.findViewById(R.id.lstNotice);
		Screens.idleUntil("notices", () -> rows.getAdapter().getCount() > 0);
		assertEquals(2, rows.getAdapter().getCount()); // saving the trip and following its owner raise none
		// The flower notice is listed first, with the comment notice below it.
		assertEquals("Fan6 gave your trip Noticed trip a flower",
				text(rows.getAdapter().getView(0, null, rows), R.id.tvTitle));
		assertFalse(text(rows.getAdapter().getView(1, null, rows), R.id.tvTitle).isEmpty());

		Intent[] opened = new Intent[1];
		// Position 1, the comment notice, opens CommentActivity for the trip, while position 0,
		// the flower notice, opens the trip through LoadingActivity.
		rows.performItemClick(null, 1, 1);
		Screens.idleUntil("comments", () -> (opened[0] = shadowOf(notices).getNextStartedActivity()) != null);
		assertEquals(CommentActivity.class.getName(), opened[0].getComponent().getClassName());
		assertEquals(Integer.parseInt(tripId), opened[0].getIntExtra("trip_id", -1));
		rows.performItemClick(null, 0, 0);
		Screens.idleUntil("trip", () -> (opened[0] = shadowOf(notices).getNextStartedActivity()) != null);
		assertEquals(LoadingActivity.class.getName(), opened[0].getComponent().getClassName());
		assertEquals("Noticed trip", opened[0].getStringExtra("title"));
		// After the notices were viewed, the server reports no new ones.
		assertEquals(0, Screens.post(R.string.api_notice_new_count, "session_info", Screens.session()).getInt("new_count"));
	}

	@Test
	public void settingRowsAndAboutOpenTheirScreensAndPages() throws Exception {
		// user_id is stored as the string "7", and the profile row must pass it on as the int 7.
		Screens.prefs().edit().putInt("account_type", 0).putString("user_id", "7").commit();
		Activity setting = open(SettingActivity.class);
		// Each expected value lines up with the row at the same index and is compared with shown
		// of the intent that row starts.
		String[] expected = { "NoticeActivity", "ProfileActivity", Intent.ACTION_CHOOSER, "guide_en.html",
				"index.html", "fans.html", "market://details?id=com.zalmerix", "SettingAboutActivity" };
		int[] rows = { R.id.rl1, R.id.rl2, R.id.rl3, R.id.rl4, R.id.rl5, R.id.rl6, R.id.rl7, R.id.rl8 };
		Intent[] opened = new Intent[rows.length];
		for (int i = 0; i < rows.length; i++) {
			setting.findViewById(rows[i]).performClick();
			opened[i] = shadowOf(setting).getNextStartedActivity();
			assertEquals(expected[i], shown(opened[i]));
		}
		assertEquals(7, opened[1].getIntExtra("user_id", -1));
		// The chooser wraps a mail intent; its address and its subject, encoded with '+' for
		// spaces, come back from the wrapped intent's data.
		assertEquals("mailto:service@zalmerix.example?subject=Zalmerix%3A+a+message+from+a+member",
				((Intent) opened[2].getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

		// SettingAboutActivity is built from the intent the eighth row started.
		Activity about = Robolectric.buildActivity(SettingAboutActivity.class, opened[7]).setup().get();
		assertEquals(Screens.context().getString(R.string.version), text(about.getWindow().getDecorView(),
				R.id.versionTextView));
		about.findViewById(R.id.rl1).performClick();
		assertEquals("product_en.html", shown(shadowOf(about).getNextStartedActivity()));
		about.findViewById(R.id.rl3).performClick();
		assertEquals("agreement.html", shown(shadowOf(about).getNextStartedActivity()));
	}

	@Test
	public void logoutStopsNoticesClearsSessionAndCacheAndReturnsToLogin() throws Exception {
		Screens.context();
		Screens.signIn("member7@list.test", "secret7", "Member7");
		TripListDataSource cache = new TripListDataSource(Screens.context());
		cache.open();
		// A cached trip row is added first, so the check after logout shows the cache was emptied
		// rather than never filled.
		cache.create(new JSONObject("{trip_id:1,title:T,photo_path:'',owner_id:1,owner_nickname:A,owner_avatar_path:'',"
				+ "owner_following:0,recordtime:0,recordtime_interval:0,town:[0],sites:[],min_recordtime:0,"
				+ "max_recordtime:0,labels:[]}"));
		cache.close();
		Activity setting = open(SettingActivity.class);
		setting.findViewById(R.id.logoutTextView).performClick();
		// Logout stops NoticeService before it returns to login.
		assertEquals(NoticeService.class.getName(), shadowOf(setting).getNextStoppedService().getComponent().getClassName());
		Intent[] login = new Intent[1];
		Screens.idleUntil("login", () -> (login[0] = shadowOf(setting).getNextStartedActivity()) != null);
		assertEquals(LoginActivity.class.getName(), login[0].getComponent().getClassName());
		// Logout removes session_id and sets account_type to -1.
		assertNull(Screens.prefs().getString("session_id", null));
		assertEquals(-1, Screens.prefs().getInt("account_type", 0));
		cache.open();
		assertEquals(0, cache.getAll().size());
		cache.close();
	}

	static Activity open(Class<? extends Activity> type) {
		// Every screen gets an empty notice_data extra.
		return Robolectric.buildActivity(type, new Intent(Screens.context(), type).putExtra("notice_data", "")).setup().get();
	}

	/** What an opened intent shows: the screen, the chooser, the page or the address. */
	static String shown(Intent intent) {
		// A page opened in WebActivity gives the last part of its URL: an address ending
		// "/fans.html" gives "fans.html".
		if (intent.hasExtra("intetn_url")) {
			String url = intent.getStringExtra("intetn_url");
			return url.substring(url.lastIndexOf('/') + 1);
		}
		if (intent.getComponent() != null) {
			// getShortClassName gives ".SettingAboutActivity" for a class in the app's package;
			// dropping the first character leaves the bare name.
			return intent.getComponent().getShortClassName().substring(1);
		}
		String data = intent.getDataString();
		// An intent with no data, such as the chooser, gives its action, a market address is kept
		// whole, and any other address gives its last part after '/'.
		return data == null ? intent.getAction() : data.startsWith("market:") ? data : data.substring(data.lastIndexOf('/') + 1);
	}
}
