package com.zalmerix.services;

import android.app.IntentService;
import android.content.Intent;

import com.zalmerix.data.Position;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * What the four address look-ups share: asking a geocoder (R.string.google_geocode_url or
 * baidu_geocode_url) and broadcasting its answer to the map editors.
 */
abstract class GeocodeService extends IntentService {

	GeocodeService(String name) {
		super(name);
	}

	/** The geocoder's JSON answer to a GET of url. */
	static JSONObject get(String url) throws IOException, JSONException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return new JSONObject(out.toString("UTF-8"));
		} finally {
			conn.disconnect();
		}
	}

	/** The address of a forward look-up as a query value; the callers send a space as "+". */
	static String query(Position position) throws UnsupportedEncodingException {
		return URLEncoder.encode(position.address, "UTF-8").replace("%2B", "+");
	}

	/** Forward look-up found a place: the map editors move there. */
	void sendPosition(Position position, double latitude, double longitude) {
		position.latLan = new double[] {latitude, longitude};
		Intent intent = new Intent("com.zalmerix.map.android.service.receiver");
		intent.setPackage(getPackageName());
		intent.putExtra("latlng", position);
		sendBroadcast(intent);
	}

	/** Reverse look-up's answer, "" for what was not found. */
	void sendAddress(Intent request, String value, String addressComponents) {
		Intent intent = new Intent("com.zalmerix.android.service.receiver");
		intent.setPackage(getPackageName());
		intent.putExtra("key", request.getStringExtra("key"));
		intent.putExtra("value", value);
		intent.putExtra("address_components", addressComponents);
		sendBroadcast(intent);
	}
}
