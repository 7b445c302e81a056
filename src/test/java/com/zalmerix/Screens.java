package com.zalmerix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Test support for the screen tests: the backend stand-in, waiting for its answers on the main
 * looper, and a member signed in on the server with the session stored as LoginActivity stores it.
 */
public final class Screens {

	public static Context context() {
		stubserver.BackendServer.startOnce();
		return RuntimeEnvironment.getApplication();
	}

	public static SharedPreferences prefs() {
		return context().getSharedPreferences(context().getString(R.string.app_name), Context.MODE_PRIVATE);
	}

	/** Idles the main looper in real time until the condition holds; fails after 15 s. */
	public static void idleUntil(String what, Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 750; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Registers a member (if new), logs it in and stores the session; returns its user_id. */
	public static String signIn(String email, String password, String nickname) throws Exception {
		post(R.string.api_member_register, "id", email, "password", password, "nickname", nickname);
		JSONObject login = post(R.string.api_member_login, "id", email, "password", password, "account_type", "0");
		prefs().edit().putString("nickname", login.getString("nickname"))
				.putString("user_id", login.getString("user_id"))
				.putString("avatar_path", login.getString("avatar_path"))
				.putString("session_id", login.getString("session_id"))
				.putLong("session_sequence", login.getLong("session_sequence"))
				.putString("session_key", login.getString("session_key"))
				.putInt("account_type", 0).commit();
		return login.getString("user_id");
	}

	/** Posts a form to the api_* path, as the app does, and returns the JSON answer. */
	public static JSONObject post(int api, String... params) throws Exception {
		StringBuilder form = new StringBuilder("client_os=android&client_version=" + context().getString(R.string.version));
		for (int i = 0; i < params.length; i += 2) {
			form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(context().getString(R.string.api_url)
				+ context().getString(api)).openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
			return new JSONObject(scanner.useDelimiter("\\A").next());
		}
	}
}
