/*
 * Robolectric tests for three app utilities: which error codes show a toast and in what form, that
 * session details never reach standard output or the Android log, and how a millisecond interval
 * becomes text.
 */
package com.zalmerix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.zalmerix.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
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
		// Clearing the toast record makes the null below mean code 5 showed no toast at all.
		ShadowToast.reset();
		ApiUtil.showErrorMessage(context, 5);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sessionInfoKeepsTheSessionIdAndDigestOutOfTheLog() {
		// Stores sid42 as session_id, so any leak of it appears as that text.
		context.getSharedPreferences(context.getString(R.string.app_name), 0).edit().putString("session_id", "sid42").commit();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is captured until it is restored, before any assertion runs.
		System.setOut(new PrintStream(printed, true));
		ApiUtil.getStoreData(context);
		String[] infos = { AppTools.getSessionInfo("sid42", "key", 7), ApiUtil.sessionInfo("sid42", "key", 7) };
		System.setOut(out);
		StringBuilder log = new StringBuilder(printed.toString());
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			log.append(item.msg).append('\n');
		// Neither the raw id nor the last 32 characters of either info string may appear; the
		// collected text is the failure message.
		for (String info : infos)
			assertFalse(log.toString(), log.indexOf("sid42") >= 0 || log.indexOf(info.substring(info.length() - 32)) >= 0);
	}

	@Test
	public void intervalTextTakesTheLargestWholeUnit() {
		// 90000000 ms is 25 hours, one whole day; -150000 ms is 2.5 minutes, cut to 2.
		assertEquals("1days later", DataUtil.getIntervalString(context, 90000000L));
		assertEquals("2min ago", DataUtil.getIntervalString(context, -150000L));
		assertEquals("just now", DataUtil.getIntervalString(context, 400L));
	}
}
