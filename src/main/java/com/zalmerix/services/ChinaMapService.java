package com.zalmerix.services;

import android.content.Intent;
import android.util.Log;

import com.zalmerix.R;
import com.zalmerix.data.Position;

import org.json.JSONObject;

/**
 * Forward look-up on the Baidu geocoder: the "position" extra's address → its coordinates,
 * broadcast as "latlng" (nothing is sent when no place is found).
 */
public class ChinaMapService extends GeocodeService {
	private static final String TAG = "ChinaMapService";

	public ChinaMapService() {
		super("ChinaMapService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Position position = (Position) intent.getSerializableExtra("position");
		try {
			JSONObject json = get(getString(R.string.baidu_geocode_url) + "?ak=YOUR_BAIDU_AK&output=json&address=" + query(position));
			if (json.getInt("status") == 0) {
				JSONObject location = json.getJSONObject("result").getJSONObject("location");
				sendPosition(position, location.getDouble("lat"), location.getDouble("lng"));
			}
		} catch (Exception e) {
			Log.w(TAG, "geocode " + position.address, e);
		}
	}
}
