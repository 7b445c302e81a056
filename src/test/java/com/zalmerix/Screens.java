package com.zalmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import com.zalmerix.utils.AppTools;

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

	/** The session_info the app sends: the stored sequence moves up by one, the sent one by two. */
	public static String session() {
		SharedPreferences prefs = prefs();
		long seq = prefs.getLong("session_sequence", 0) + 1;
		prefs.edit().putLong("session_sequence", seq).commit();
		return AppTools.getSessionInfo(prefs.getString("session_id", ""), prefs.getString("session_key", ""), seq + 1);
	}

	/** A multipart post signed with the stored session, as MainCreateCreatingItemFragment.doMultiPost sends it. */
	public static JSONObject upload(int api, String fileKey, File file, String... params) throws Exception {
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		Charset utf8 = Charset.forName("UTF-8");
		entity.addPart("session_info", new StringBody(session(), utf8));
		if (file != null)
			entity.addPart(fileKey, new FileBody(file));
		for (int i = 0; i < params.length; i += 2)
			entity.addPart(params[i], new StringBody(params[i + 1], utf8));
		HttpPost post = new HttpPost(context().getString(R.string.api_url) + context().getString(api));
		post.setEntity(entity);
		JSONObject answer = new JSONObject(new DefaultHttpClient().execute(post, new BasicResponseHandler()));
		assertEquals(answer.toString(), 0, answer.getInt("status"));
		return answer;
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
