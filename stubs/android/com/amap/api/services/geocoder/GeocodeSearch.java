/*
 * Stand-in for the AMap search SDK's geocoder (com.amap.api.services.geocoder), which needs its
 * maker's key and servers. A reverse look-up asks the backend stand-in's geocoder, where the app's
 * baidu_geocode_url setting names it, on a worker thread, and answers the listener on the main
 * thread: error code 0 with the formatted address (province, city and district), or 1 when
 * nothing is found there.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int errorCode);

		void onGeocodeSearched(GeocodeResult result, int errorCode);
	}

	private final String url;
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		url = context.getString(context.getResources().getIdentifier("baidu_geocode_url", "string", context.getPackageName()));
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				String address = null;
				try (InputStream in = new URL(url + "?output=json&location=" + query.getPoint().getLatitude() + ","
						+ query.getPoint().getLongitude()).openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
					JSONObject json = new JSONObject(scanner.useDelimiter("\\A").next());
					if (json.getInt("status") == 0)
						address = json.getJSONObject("result").getString("formatted_address");
				} catch (Exception e) {
					Log.w("GeocodeSearch", "reverse look-up", e);
				}
				final RegeocodeResult result = address == null ? null : new RegeocodeResult(new RegeocodeAddress(address));
				main.post(new Runnable() {
					public void run() {
						listener.onRegeocodeSearched(result, result == null ? 1 : 0);
					}
				});
			}
		}).start();
	}
}
