package com.zalmerix.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApiUtilTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void errorMessagesAreRawBelow15AndFormattedWithTheCodeFrom15() {
		ApiUtil.showErrorMessage(context, 4);
		assertEquals("Wrong e-mail or password.", ShadowToast.getTextOfLatestToast());
		ApiUtil.showErrorMessage(context, 21);
		assertEquals("Your saved trips are full (error 21).", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		ApiUtil.showErrorMessage(context, 5);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void intervalTextTakesTheLargestWholeUnit() {
		assertEquals("1days later", DataUtil.getIntervalString(context, 90000000L));
		assertEquals("2min ago", DataUtil.getIntervalString(context, -150000L));
		assertEquals("just now", DataUtil.getIntervalString(context, 400L));
	}
}
