/*
 * Checks the first screens of the app under Robolectric, with the backend server started through
 * Screens. The intro pager hands over to the splash and is skipped once its preference flag is
 * set. The splash routes to login or to the trip list depending on whether a session is stored,
 * and it survives a guest reply that is not JSON. WebActivity shows its title extra and loads its
 * URL extra.
 */
package com.zalmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.zalmerix.params.Constants;

/** Jobs 1 and 6 of the launch and account screens: intro, splash routing, web pages. */
@RunWith(RobolectricTestRunner.class)
public class LaunchScreensTest {

	@Test
	public void firstLaunchShowsTheIntroWhoseLastPageLeadsToTheSplashAndLaterLaunchesSkipIt() throws Exception {
		Screens.context();
		// setup runs the activity through create, start and resume, so the pager and its adapter
		// exist when the test reads them.
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		ViewPager pager = (ViewPager) intro.findViewById(R.id.introPager);
		assertEquals(4, pager.getAdapter().getCount());
		// The jump goes straight to the fourth and last page (index 3) without animation; idling
		// the looper next lets the pager attach that page's fragment.
		pager.setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		// the last page's own layout (the support library wraps a fragment's view) takes the tap
		View page = intro.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.introPager + ":3").getView();
		((View) page.findViewById(R.id.introMsg).getParent()).performClick();
		// The tap on the last page must record that the intro was seen before it starts the splash
		// and finishes the intro.
		assertTrue(Screens.prefs().getBoolean(Constants.ALREADY_INTRO, false));
		assertEquals(SplashActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertTrue(intro.isFinishing());

		// With the flag now stored, a fresh intro forwards to the splash at once instead of
		// showing its pages.
		IntroActivity again = Robolectric.buildActivity(IntroActivity.class).setup().get();
		assertEquals(SplashActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void splashOpensLoginWithoutASessionAndTheTripListWithOne() throws Exception {
		Screens.context();
		assertEquals(LoginActivity.class.getName(), splashLeadsTo());
		// signIn stores a session in the app's preferences, which is what turns the splash's
		// choice from login to the trip list.
		Screens.signIn("splash@zalmerix.example", "secret1", "Splash");
		assertEquals(TripListActivity.class.getName(), splashLeadsTo());
	}

	@Test
	public void splashIgnoresAGuestReplyThatIsNotJson() {
		Screens.context();
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// The test passes as long as handing the splash a non-JSON body throws nothing and the
		// activity can still be destroyed.
		splash.get().resultHandler(1, "<html>502 Bad Gateway</html>"); // DO_GUEST_REGISTER
		splash.destroy();
	}

	/**
	 * The splash moves on after the looper runs rather than during setup, so this waits for the
	 * started intent and returns the class name of the screen it opens.
	 */
	static String splashLeadsTo() throws Exception {
		final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		Screens.idleUntil("the splash to move on", new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so the intent is kept in
				// the one-element array for the return statement.
				return (next[0] = shadowOf(splash).getNextStartedActivity()) != null;
			}
		});
		return next[0].getComponent().getClassName();
	}

	@Test
	public void webActivityOpensItsUrlUnderItsTitle() {
		String agreement = Screens.context().getString(R.string.service_agreement);
		Intent intent = new Intent(Screens.context(), WebActivity.class).putExtra(Constants.INTENT_URL, agreement)
				.putExtra(Constants.INTENT_HAS_TITLE, true).putExtra(Constants.INTENT_TITLE, "User agreement");
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		assertEquals("User agreement", ((TextView) web.findViewById(R.id.titleTextView)).getText().toString());
		// The shadow WebView records the last URL passed to loadUrl, so this shows the agreement
		// address reached the view unchanged.
		assertEquals(agreement, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
