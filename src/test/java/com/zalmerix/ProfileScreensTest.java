/*
 * Drives the profile screens under Robolectric against the backend server that Screens starts,
 * checking each screen both by its views and by what the server then holds. Screens are moved
 * forward by clicking views and handing activity results back by hand. Waits go through
 * Screens.idleUntil because the screens' requests answer on other threads. The helper as posts
 * with the stored session and raises its stored sequence, so it shares that counter with the
 * screens. Each signIn replaces the stored session, which is how a test switches between members.
 */
package com.zalmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.zalmerix.adapters.FollowData;
import com.zalmerix.adapters.FollowListAdapter;
import com.zalmerix.utils.AppTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** My profile and its editor, another member's profile, and the following and fans lists. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

	@Test
	public void myProfileShowsTheServerRowsAndStoresEachEdit() throws Exception {
		// The motto is set on the server before the screen opens, so row 3 of the public list can
		// only show it if the screen loaded from the server.
		String me = Screens.signIn("pf-edit@example.com", "secret1", "Editor");
		as(R.string.api_update_motto, "motto", "Old motto");
		MyProfileActivity screen = myProfile();
		final ListView pub = (ListView) screen.findViewById(R.id.publicInfoListView);
		final ListView priv = (ListView) screen.findViewById(R.id.privateInfoListView);
		assertEquals("Old motto", row(pub, 3));

		// Each entry is a list, a row position and the value typed into the editor for it; the
		// private row 4 takes a date instead of text.
		Object[][] edits = { { pub, 2, "Wanderer" }, { pub, 3, "Go far" }, { pub, 4, "Tainan" },
				{ pub, 5, "See Lanyu" }, { priv, 1, "Lin Mei" }, { priv, 2, "A123456789" },
				{ priv, 4, "1990-05-17" }, { priv, 5, "0912345678" }, { priv, 6, "1 Main St" } };
		for (Object[] edit : edits) {
			final ListView list = (ListView) edit[0];
			final int position = (Integer) edit[1];
			final String value = (String) edit[2];
			// A row click starts EditProfileActivity for a result; the request intent is then
			// taken from the shadow and used to build the editor.
			click(list, position);
			Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
			EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class, request).setup().get();
			// DatePicker months count from zero, so updateDate(1990, 4, 17) selects 17 May 1990,
			// which the row shows as "1990-05-17".
			if (position == 4 && list == priv) {
				((DatePicker) editor.findViewById(R.id.sel_date)).updateDate(1990, 4, 17);
			} else {
				((EditText) editor.findViewById(R.id.editContent)).setText(value);
			}
			editor.findViewById(R.id.btnOK).performClick();
			// The editor's result code and intent are passed back by hand, since Robolectric does
			// not deliver them between separately built activities.
			shadowOf(screen).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
			// The row updates only after the screen's save request answers, so the test waits
			// until a freshly bound row shows the new value.
			Screens.idleUntil("row " + position, () -> row(list, position).equals(value));
		}
		// The sex row opens a dialog instead of the editor; the test expects its positive button
		// to set the female label.
		click(priv, 3);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveButton).performClick();
		Screens.idleUntil("the sex row", () -> row(priv, 3).equals(screen.getString(R.string.setting_change_sex_female)));

		// The nickname edit is shown in the title and stored in the preferences as well as in its
		// row.
		assertEquals("Wanderer", ((TextView) screen.findViewById(R.id.aboutTitle)).getText().toString());
		assertEquals("Wanderer", Screens.prefs().getString("nickname", ""));
		// The server copies are read back: public fields with target_user_id, private fields from
		// the session alone.
		JSONObject info = as(R.string.api_user, "target_user_id", me).getJSONObject("user_info");
		assertEquals("Wanderer|Go far|Tainan|See Lanyu", info.getString("nickname") + "|" + info.getString("motto")
				+ "|" + info.getString("favorite_city") + "|" + info.getString("dream"));
		JSONObject mine = as(R.string.api_user_private).getJSONObject("user_private_info");
		// After the dialog choice, the server holds the sex field as 2.
		assertEquals("Lin Mei|A123456789|2|1990-05-17|0912345678|1 Main St", mine.getString("name") + "|"
				+ mine.getString("identify_card") + "|" + mine.getInt("sex") + "|" + mine.getString("birthday") + "|"
				+ mine.getString("telephone") + "|" + mine.getString("address"));

		// The first private row opens ResetPasswordActivity directly, not for a result, passing
		// the member's id and a fromProfile flag.
		click(priv, 0);
		Intent password = shadowOf(screen).getNextStartedActivity();
		assertEquals(ResetPasswordActivity.class.getName(), password.getComponent().getClassName());
		assertEquals(me, password.getStringExtra("id"));
		assertTrue(password.getBooleanExtra("fromProfile", false));

		// a nickname the server refuses (the session has ended) is neither shown nor stored
		as(R.string.api_member_logout);
		click(pub, 2);
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("profile_content", "Refused"));
		// The loading layout is hidden once the refused request has answered, which is the only
		// sign the test can wait for.
		Screens.idleUntil("the refusal", () -> screen.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
		assertEquals("Wanderer", ((TextView) screen.findViewById(R.id.aboutTitle)).getText().toString());
		assertEquals("Wanderer", Screens.prefs().getString("nickname", ""));
	}

	@Test
	public void aNicknameWithAFilteredWordIsRefused() throws Exception {
		Screens.signIn("pf-refuse@example.com", "secret1", "Plain");
		// The editor is built directly with the current nickname as data and edit_profile 0.
		EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class,
				new Intent().putExtra("data", "Plain").putExtra("edit_profile", 0)).setup().get();
		((EditText) editor.findViewById(R.id.editContent)).setText("the_admin_7");
		editor.findViewById(R.id.btnOK).performClick();
		// A refused nickname gives a toast and leaves the editor open; nothing is sent back to a
		// caller.
		assertEquals(editor.getString(R.string.error_invalid_nickname), ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the drawn screens decode photos
	public void aPickedAvatarAndBackgroundAreCompressedUploadedAndStored() throws Exception {
		String me = Screens.signIn("pf-picture@example.com", "secret1", "Painter");
		MyProfileActivity screen = myProfile();
		// The picked picture is a 640 by 480 solid blue PNG written to the app cache, where the
		// screen can read it through a file Uri.
		File picked = new File(screen.getCacheDir(), "picked.png");
		Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// the avatar through its picture (view id 101), the background through its row
		screen.findViewById(101).performClick();
		pick(screen, picked);
		// The avatar counts as uploaded once the stored path contains "/files/avatar_"; the
		// background only needs its key to appear.
		Screens.idleUntil("the avatar upload", () -> Screens.prefs().getString("avatar_path", "").contains("/files/avatar_"));
		final ImageView avatar = (ImageView) screen.findViewById(101);
		// A Glide-loaded drawable in the avatar view shows the new path was loaded into it.
		Screens.idleUntil("the avatar shown", () -> avatar.getDrawable() instanceof GlideDrawable);
		click((ListView) screen.findViewById(R.id.publicInfoListView), 0);
		pick(screen, picked);
		Screens.idleUntil("the background upload", () -> Screens.prefs().contains("background_path"));

		JSONObject info = as(R.string.api_user, "target_user_id", me).getJSONObject("user_info");
		SharedPreferences prefs = Screens.prefs();
		// For each picture, the stored path must match the server's, and fetching it must give
		// bytes that start 255 216, the JPEG start marker, so the PNG was recompressed before
		// upload.
		for (String key : new String[] { "avatar_path", "background_path" }) {
			assertEquals(info.getString(key), prefs.getString(key, ""));
			try (InputStream in = new URL(prefs.getString(key, "")).openStream()) {
				byte[] head = new byte[2];
				assertEquals(2, in.read(head));
				assertEquals("a JPEG", "255 216", (head[0] & 0xff) + " " + (head[1] & 0xff));
			}
		}

		// while the stand-in's only worker waits for a request's body, the upload gets no answer and fails in 20 s
		URL api = new URL(screen.getString(R.string.api_url) + screen.getString(R.string.api_user));
		// The socket stays open for the whole try block, so the server's worker keeps waiting for
		// the promised body while the upload runs.
		try (Socket stall = new Socket(api.getHost(), api.getPort())) {
			// The header promises one body byte and sends none.
			stall.getOutputStream().write(("POST " + api.getPath() + " HTTP/1.1\r\nHost: x\r\nContent-Length: 1\r\n\r\n").getBytes());
			screen.findViewById(101).performClick();
			pick(screen, picked);
			// The loop allows 40 s, twice the 20 s upload timeout, and stops as soon as the
			// loading layout is hidden.
			for (long end = System.currentTimeMillis() + 40000; System.currentTimeMillis() < end
					&& screen.findViewById(R.id.loadingLayout).getVisibility() == View.VISIBLE; Thread.sleep(50))
				shadowOf(Looper.getMainLooper()).idle();
		}
		// A timed-out upload ends with the upload_fail toast.
		assertEquals(screen.getString(R.string.upload_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anotherMembersProfileShowsTheServerCountsFollowsUnfollowsAndOpensTheTrips() throws Exception {
		// Ann signs in last, so the next two posts act as Ann: she sets her motto and follows Ben;
		// Ben then signs in again to view her profile.
		String ben = Screens.signIn("pf-ben@example.com", "secret1", "Ben");
		String ann = Screens.signIn("pf-ann@example.com", "secret1", "Ann");
		as(R.string.api_update_motto, "motto", "Slow roads");
		as(R.string.api_user_follow, "target_user_id", ben);
		Screens.signIn("pf-ben@example.com", "secret1", "Ben");
		// owner_id is Ann and user_id is -1, the way the trip list opens another member's profile.
		final ProfileActivity screen = profile(Integer.parseInt(ann), -1);
		assertEquals("Slow roads", text(screen, R.id.profile_motto));
		// Ann follows only Ben and has no trips, so the first counter reads 1 and the other two 0.
		assertEquals("1 0 0", text(screen, R.id.tvAboutFCount) + " " + text(screen, R.id.tvAboutFFCount) + " "
				+ text(screen, R.id.tvAboutTripCount));
		final ImageView follow = (ImageView) screen.findViewById(R.id.btnFollow);
		assertEquals(View.VISIBLE, follow.getVisibility());
		// The button that opens the editor is hidden on another member's profile.
		assertEquals(View.GONE, screen.findViewById(R.id.btnAbout).getVisibility());

		follow.performClick();
		// The follow button's image goes from about_add1 to about_add2 once the follow request has
		// answered, and back on unfollow.
		Screens.idleUntil("the follow", () -> image(follow) == R.drawable.about_add2);
		// The server's follow list for Ben must then hold Ann as its first row, and be empty after
		// the unfollow.
		assertEquals(Integer.parseInt(ann), as(R.string.api_user_follow_list, "target_user_id", ben)
				.getJSONArray("follow_list").getJSONObject(0).getInt("user_id"));
		follow.performClick();
		Screens.idleUntil("the unfollow", () -> image(follow) == R.drawable.about_add1);
		assertEquals(0, as(R.string.api_user_follow_list, "target_user_id", ben).getJSONArray("follow_list").length());

		// The trips link passes Ann's id as owner_id and her nickname to the trip list.
		screen.findViewById(R.id.aboutTrip).performClick();
		Intent trips = shadowOf(screen).getNextStartedActivity();
		assertEquals(TripListActivity.class.getName(), trips.getComponent().getClassName());
		assertEquals(Integer.parseInt(ann), trips.getIntExtra("owner_id", -1));
		assertEquals("Ann", trips.getStringExtra("nickname"));
	}

	@Test
	public void aGuestGetsNoFollowButtonAndItsOwnProfileOffersTheEditor() throws Exception {
		String ann = Screens.signIn("pf-ann2@example.com", "secret1", "Ann2");
		String me = Screens.signIn("pf-guest@example.com", "secret1", "Guest");
		// account_type 1 is written over the 0 that signIn stores, so the screens treat the member
		// as a guest.
		Screens.prefs().edit().putInt("account_type", 1).commit();
		ProfileActivity other = profile(Integer.parseInt(ann), -1);
		assertEquals(View.GONE, other.findViewById(R.id.btnFollow).getVisibility());
		assertEquals(View.GONE, other.findViewById(R.id.btnAbout).getVisibility());

		// one's own profile, opened from the settings with user_id
		ProfileActivity own = profile(-1, Integer.parseInt(me));
		assertEquals(View.GONE, own.findViewById(R.id.btnFollow).getVisibility());
		own.findViewById(R.id.btnAbout).performClick();
		Intent edit = shadowOf(own).getNextStartedActivity();
		assertEquals(MyProfileActivity.class.getName(), edit.getComponent().getClassName());
		// The editor gets the member's nickname as its title.
		assertEquals("Guest", edit.getStringExtra("title"));
	}

	@Test
	public void followingAndFansTabsListTheServerRowsFollowAndOpenProfiles() throws Exception {
		// Dee follows Amy and Cal follows Dee, so Dee's following tab should list Amy and her fans
		// tab Cal.
		String amy = Screens.signIn("pf-amy@example.com", "secret1", "Amy");
		String cal = Screens.signIn("pf-cal@example.com", "secret1", "Cal");
		String me = Screens.signIn("pf-dee@example.com", "secret1", "Dee");
		as(R.string.api_user_follow, "target_user_id", amy);
		Screens.signIn("pf-cal@example.com", "secret1", "Cal");
		as(R.string.api_user_follow, "target_user_id", me);
		Screens.signIn("pf-dee@example.com", "secret1", "Dee");

		// ProfileActivity's following counter sends isFans=true, which opens the following tab
		FollowAndFansActivity screen = Robolectric.buildActivity(FollowAndFansActivity.class,
				new Intent().putExtra("isFans", true).putExtra("user_id", Integer.parseInt(me))).setup().get();
		final ListView following = (ListView) screen.findViewById(R.id.listView);
		// One row means Amy's row has come from the server.
		Screens.idleUntil("the following list", () -> following.getAdapter().getCount() == 1);
		View row = following.getAdapter().getView(0, null, following);
		assertEquals("Amy", ((TextView) row.findViewById(R.id.tvNickName)).getText().toString());
		final ImageView unfollow = (ImageView) row.findViewById(R.id.ivAboutAdd);
		// about_add2 marks a member already followed; tapping it unfollows and turns it back to
		// about_add1.
		assertEquals(R.drawable.about_add2, image(unfollow));
		unfollow.performClick();
		Screens.idleUntil("the unfollow", () -> image(unfollow) == R.drawable.about_add1);

		((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		final ListView fans = (ListView) screen.findViewById(R.id.listView);
		Screens.idleUntil("the fans list", () -> fans.getAdapter().getCount() == 1);
		row = fans.getAdapter().getView(0, null, fans);
		assertEquals("Cal", ((TextView) row.findViewById(R.id.tvNickName)).getText().toString());
		final ImageView toggle = (ImageView) row.findViewById(R.id.ivAboutAdd);
		// Cal is a fan that Dee does not follow yet, so the row shows about_add1 and a tap follows
		// back.
		assertEquals(R.drawable.about_add1, image(toggle));
		toggle.performClick();
		Screens.idleUntil("the follow", () -> image(toggle) == R.drawable.about_add2);
		// my_follow_list now holds only Cal, so Amy's unfollow earlier also reached the server.
		assertEquals("[" + cal + "]", as(R.string.api_user_follow_list, "target_user_id", me).getString("my_follow_list"));

		// Tapping a row's photo opens that member's profile with owner_id set.
		row.findViewById(R.id.ivPhoto).performClick();
		Intent profile = shadowOf(screen).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(Integer.parseInt(cal), profile.getIntExtra("owner_id", -1));
	}

	@Test
	public void followRowsAnsweredLateKeepTheirOwnAvatarAndFollowState() throws Exception {
		// Each row's avatar path is built from the api_url by swapping "api/" for a banner file
		// under "files/", so the two rows load different pictures.
		String[] ids = { Screens.signIn("pf-eve@example.com", "secret1", "Eve"), Screens.signIn("pf-fay@example.com", "secret1", "Fay") };
		String me = Screens.signIn("pf-gus@example.com", "secret1", "Gus");
		final List<FollowData> rows = new ArrayList<FollowData>();
		for (int i = 0; i < 2; i++) {
			rows.add(new FollowData());
			rows.get(i).setUser_id(Integer.parseInt(ids[i]));
			rows.get(i).setPath(Screens.context().getString(R.string.api_url).replace("api/", "files/banner" + (i + 1) + ".png"));
		}
		FollowListAdapter adapter = new FollowListAdapter(Screens.context(), rows, false);
		// a row showing the second avatar is bound to the first row and back before the first avatar comes
		View row = adapter.getView(1, null, null);
		final ImageView avatar = (ImageView) row.findViewById(R.id.ivPhoto);
		// the avatar loader hands out its answers 100 ms late
		Screens.idleUntil("the second avatar", () -> idle100ms() && image(avatar) != R.drawable.portrait);
		Bitmap second = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
		adapter.getView(0, row, null);
		adapter.getView(1, row, null);
		final ImageView first = (ImageView) adapter.getView(0, null, null).findViewById(R.id.ivPhoto);
		Screens.idleUntil("the first avatar", () -> idle100ms() && image(first) != R.drawable.portrait);
		// The recycled view must still hold the second bitmap after the first row's late answer
		// arrives, so that answer did not land on the reused view.
		assertSame(second, ((BitmapDrawable) avatar.getDrawable()).getBitmap());

		// both rows' follow tapped, the second once the first reached the server, before either reply
		JSONObject watch = Screens.post(R.string.api_member_login, "id", "pf-gus@example.com", "password", "secret1", "account_type", "0");
		String watchInfo = AppTools.getSessionInfo(watch.getString("session_id"), watch.getString("session_key"), 1);
		adapter.getView(0, null, null).findViewById(R.id.ivAboutAdd).performClick();
		// Polls until the server lists the first follow, then taps the second row, so both taps
		// happen before the app has handled either reply.
		while (Screens.post(R.string.api_user_follow_list, "target_user_id", me, "session_info", watchInfo)
				.getJSONArray("follow_list").length() == 0)
			Thread.sleep(20);
		adapter.getView(1, null, null).findViewById(R.id.ivAboutAdd).performClick();
		// Both rows' follow flags must be set, so neither reply is lost or applied to the wrong
		// row.
		Screens.idleUntil("both follows", () -> rows.get(0).isAdd() && rows.get(1).isAdd());
	}

	@Test
	public void ownEmptyListsShowTheirOwnPlaceholders() throws Exception {
		String me = Screens.signIn("pf-new@example.com", "secret1", "Newbie");
		FollowAndFansActivity screen = Robolectric.buildActivity(FollowAndFansActivity.class,
				new Intent().putExtra("isFans", true).putExtra("user_id", Integer.parseInt(me))).setup().get();
		// Tab 0 is the following list and tab 1 the fans list; each should show its own empty
		// view.
		for (int tab = 0; tab < 2; tab++) {
			((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
			shadowOf(Looper.getMainLooper()).idle();
			// sendBroadcastSync delivers the refresh at once, before the list request answers, so
			// a refresh that comes early must not stop the placeholder from showing.
			LocalBroadcastManager.getInstance(screen).sendBroadcastSync(new Intent("FF_FRESH")); // a refresh before the list comes
			final ListView list = (ListView) screen.findViewById(R.id.listView);
			Screens.idleUntil("the empty list", () -> list.getEmptyView() != null);
			assertEquals(tab == 0 ? R.id.emptyFollows : R.id.emptyFans, list.getEmptyView().getId());
		}
	}

	/** Opens a profile as the trip list (owner_id) or the settings (user_id) do, and waits for it. */
	private static ProfileActivity profile(int ownerId, int userId) throws Exception {
		// group_id is always 0 here, and the loading layout being hidden marks the profile request
		// as finished.
		final ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class, new Intent()
				.putExtra("owner_id", ownerId).putExtra("user_id", userId).putExtra("group_id", 0)).setup().get();
		Screens.idleUntil("the profile", () -> screen.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
		return screen;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static int image(ImageView view) {
		// The shadow records which drawable resource built the image, so the tests compare
		// resource ids such as about_add1 and about_add2 rather than bitmaps.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static boolean idle100ms() {
		// idleMainLooper moves the looper clock forward 100 ms and runs the tasks that fall due by
		// then.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return true;
	}

	/** Opens MyProfileActivity as ProfileActivity does and waits for both lists from the server. */
	private static MyProfileActivity myProfile() throws Exception {
		// Setting the address to "Home" first lets the wait below tell that the private list came
		// from the server.
		as(R.string.api_update_address, "address", "Home");
		final MyProfileActivity screen = Robolectric.buildActivity(MyProfileActivity.class,
				new Intent().putExtra("title", Screens.prefs().getString("nickname", "")).putExtra("group_id", 0))
				.setup().get();
		final ListView pub = (ListView) screen.findViewById(R.id.publicInfoListView);
		final ListView priv = (ListView) screen.findViewById(R.id.privateInfoListView);
		// Both lists are ready once the public row 2 is filled and the private row 6 reads "Home".
		Screens.idleUntil("the profile", () -> !row(pub, 2).isEmpty() && row(priv, 6).equals("Home"));
		return screen;
	}

	private static String row(ListView list, int position) {
		// A new row view is bound from the adapter on each call, so the value is read without a
		// layout pass.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.requireTextView)).getText().toString();
	}

	private static void click(ListView list, int position) {
		// The row view from the adapter stands in for the clicked child; the item id is 0.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	/** Hands the screen the picture as the system picker would. */
	private static void pick(Activity screen, File picked) {
		// The started picker intent is taken off the queue, and the result comes back as RESULT_OK
		// with the file Uri as its data.
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
	}

	/** Posts as the signed-in member, with the session_info the screens would send. */
	private static JSONObject as(int api, String... params) throws Exception {
		// The stored sequence goes up by one and the sent one is a further one higher: with 5
		// stored, 6 is stored and 7 is sent.
		SharedPreferences prefs = Screens.prefs();
		long sequence = prefs.getLong("session_sequence", 0) + 1;
		prefs.edit().putLong("session_sequence", sequence).commit();
		// The copy is two entries longer, so the session_info name and value are added after the
		// caller's pairs.
		String[] all = Arrays.copyOf(params, params.length + 2);
		all[params.length] = "session_info";
		all[params.length + 1] = AppTools.getSessionInfo(prefs.getString("session_id", ""),
				prefs.getString("session_key", ""), sequence + 1);
		return Screens.post(api, all);
	}
}
