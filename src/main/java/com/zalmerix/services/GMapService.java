package com.zalmerix.services;

import android.content.Intent;
import android.util.Log;

import com.zalmerix.R;
import com.zalmerix.data.Position;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Forward look-up on the Google geocoder: the "position" extra's address → its coordinates,
 * broadcast as "latlng" (nothing is sent when no place is found).
 */
public class GMapService extends GeocodeService {
	private static final String TAG = "GMapService";

	public GMapService() {
		super("GMapService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Position position = (Position) intent.getSerializableExtra("position");
		try {
			JSONObject json = get(getString(R.string.google_geocode_url) + "?address=" + query(position));
			JSONArray results = json.getJSONArray("results");
			if (results.length() > 0) {
				JSONObject location = results.getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
				sendPosition(position, location.getDouble("lat"), location.getDouble("lng"));
			}
		} catch (Exception e) {
			Log.w(TAG, "geocode " + position.address, e);
		}
	}
}
