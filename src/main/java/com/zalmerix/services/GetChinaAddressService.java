/*
 * Reverse-geocodes the latitude and longitude extras of each request through the geocode URL held
 * in resources, and hands the formatted address and the addressComponent object's JSON text to
 * sendAddress. Both strings stay empty when the response status is not 0, or when fetching or
 * parsing throws.
 */
package com.zalmerix.services;

import android.content.Intent;
import android.util.Log;

import com.zalmerix.R;

import org.json.JSONObject;

/**
 * Reverse look-up on the Baidu geocoder: latitude/longitude → the formatted address ("value")
 * and the addressComponent object's text, broadcast with the request's "key".
 */
public class GetChinaAddressService extends GeocodeService {
	private static final String TAG = "GetChinaAddressService";

	public GetChinaAddressService() {
		super("GetChinaAddressService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String value = "", components = "";
		try {
			// Missing extras default to 0, so a request without a position asks about location
			// 0.0,0.0.
			JSONObject json = get(getString(R.string.baidu_geocode_url) + "?ak=YOUR_BAIDU_AK&location="
					+ intent.getDoubleExtra("latitude", 0) + "," + intent.getDoubleExtra("longitude", 0) + "&output=json&pois=1");
			if (json.getInt("status") == 0) {
				JSONObject result = json.getJSONObject("result");
				value = result.getString("formatted_address");
				components = result.getJSONObject("addressComponent").toString();
			}
		} catch (Exception e) {
			Log.w(TAG, "reverse geocode", e);
		}
		// Called after a failure as well, so the requester still gets a reply, with the empty
		// strings.
		sendAddress(intent, value, components);
	}
}
