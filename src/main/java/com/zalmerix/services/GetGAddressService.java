/*
 * Reverse-geocodes a request's latitude and longitude extras through the geocode URL in resources,
 * asking for zh-TW results. It passes the first result's formatted address and its
 * address_components array, as JSON text, to sendAddress.
 */
package com.zalmerix.services;

import android.content.Intent;
import android.util.Log;

import com.zalmerix.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reverse look-up on the Google geocoder: latitude/longitude → the formatted address ("value")
 * and the address_components array's text, broadcast with the request's "key".
 */
public class GetGAddressService extends GeocodeService {
	private static final String TAG = "GetGAddressService";

	public GetGAddressService() {
		super("GetGAddressService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String value = "", components = "";
		try {
			JSONObject json = get(getString(R.string.google_geocode_url) + "?language=zh-TW&latlng="
					+ intent.getDoubleExtra("latitude", 0) + "," + intent.getDoubleExtra("longitude", 0) + "&sensor=true");
			// An empty results array, or a throw while fetching or parsing, leaves both strings
			// empty, and they are still sent below.
			JSONArray results = json.getJSONArray("results");
			if (results.length() > 0) {
				value = results.getJSONObject(0).getString("formatted_address");
				components = results.getJSONObject(0).getJSONArray("address_components").toString();
			}
		} catch (Exception e) {
			Log.w(TAG, "reverse geocode", e);
		}
		sendAddress(intent, value, components);
	}
}
