/*
 * Builds signed session tokens and reads the stored session for API calls, and shows server error
 * codes as toasts. getStoreData supplies the session id, the key and a sequence number that it
 * advances and saves on every call. sessionInfo then joins these with the current Unix time and an
 * MD5 checksum from checkKey. Session id and key are never written to the log; only whether they
 * are null is logged.
 */
package com.zalmerix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.zalmerix.R;
import com.zalmerix.params.Status_Code;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class ApiUtil {
	private static final String TAG = "DataUtil";

	/**
	 * Current time in whole seconds since the epoch; the integer division drops the milliseconds.
	 */
	private static long timeInfo() {
		return (new Date()).getTime() / 1000;
	}

	private static String checkKey(long timeInfo, String sessionKey, String sessionId, long sessionSequence) {
		String s = null;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			PrintStream printStream = new PrintStream(byteArrayOutputStream);
			// The digest input is the key, then the time as at least eight lowercase hex digits,
			// then the id, then the sequence in the same hex form; a null key or id is formatted
			// as the text "null".
			printStream.format("%s%08x%s%08x", sessionKey, timeInfo, sessionId, sessionSequence);

			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			byte[] bs = messageDigest.digest(byteArrayOutputStream.toByteArray());
			StringBuffer stringBuffer = new StringBuffer();

			for (int i = 0; i < bs.length; i++) {
				// Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so
				// each byte gives exactly two digits: 0x0a becomes "10a", then "0a". The result is
				// 32 characters.
				stringBuffer.append(Integer.toString((bs[i] & 0xff) + 0x100, 16).substring(1));
			}

			System.out.println("checkKey:<hidden>");
			s = stringBuffer.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Stays null only if the runtime has no MD5 implementation.
		return s;
	}

	public static String sessionInfo(String sessionId, String sessionKey, long sessionSequence) {
		Log.i(TAG, "sessionInfo -> sessionId:" + (sessionId != null ? "<hidden>" : null));
		Log.i(TAG, "sessionInfo -> sessionKey:" + (sessionKey != null ? "<hidden>" : null));
		Log.i(TAG, "sessionInfo -> sessionSequence:" + sessionSequence);

		// The time is read once so the token prefix and the checksum use the same timestamp.
		long timeInfo = timeInfo();
		Log.i(TAG, "sessionInfo -> timeInfo:" + timeInfo);

		String checkKey = checkKey(timeInfo, sessionKey, sessionId, sessionSequence);
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		PrintStream printStream = new PrintStream(byteArrayOutputStream);
		// Token layout is hex time, id, hex sequence, then the 32-digit checksum over those same
		// values.
		printStream.format("%08x%s%08x%s", timeInfo, sessionId, sessionSequence, checkKey);

		Log.i(TAG, "sessionInfo -> session_info:<hidden>");

		return byteArrayOutputStream.toString();
	}

	public static Object[] getStoreData(Context context) {
		// Being offline only shows a warning; the stored values are still read and the sequence is
		// still advanced.
		if (!NetUtils.isOnline(context)) {
			Toast toast1 = Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
			toast1.setGravity(Gravity.CENTER, 0, 0);
			toast1.show();
		}

		SharedPreferences mSettings = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);

		String session_id = mSettings.getString("session_id", null);
		String session_key = mSettings.getString("session_key", null);

		// The default of -1 makes the first call after nothing is stored yield sequence 0.
		long old_session_sequence = mSettings.getLong("session_sequence", -1);

		Log.i(TAG, "getStoreData -> session_id:" + (session_id != null ? "<hidden>" : null));
		Log.i(TAG, "getStoreData -> session_key:" + (session_key != null ? "<hidden>" : null));
		Log.i(TAG, "getStoreData -> old session_sequence:" + old_session_sequence);

		long new_session_sequence = old_session_sequence + 1;

		Log.i(TAG, "getStoreData -> session_id:" + (session_id != null ? "<hidden>" : null));
		Log.i(TAG, "getStoreData -> session_key:" + (session_key != null ? "<hidden>" : null));
		Log.i(TAG, "getStoreData -> session_sequence:" + new_session_sequence);

		SharedPreferences.Editor editor = mSettings.edit();
		editor.putLong("session_sequence", new_session_sequence);
		// commit writes synchronously, so a call made right after this one already sees the
		// advanced value.
		editor.commit();

		// Id and key may be null; the sequence is boxed as a Long.
		return new Object[] { session_id, session_key, new_session_sequence };
	}

	public static void showErrorMessage(Context context, int errorCode) {

		Log.d(TAG, "Get Error:" + errorCode);
		// -1 and the two session codes show nothing; every other code is used directly as an index
		// into error_messages.
		if (errorCode != -1 && errorCode != Status_Code.MEMBER_STATUS_SESSION_OLD_PACKAGE && errorCode != Status_Code.MEMBER_STATUS_SESSION_LOST) {
			String message = null;
			String[] error_messages = context.getResources().getStringArray(R.array.error_messages);
			// From code 15 up, the array entry is a format pattern that is filled with the code
			// itself.
			if (errorCode >= 15) {
				message = error_messages[errorCode];
				message = String.format(message, errorCode);
			} else {
				message = error_messages[errorCode];
			}

			if (message != null)
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}
}
