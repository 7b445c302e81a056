/*
 * Formats a millisecond interval as a relative-time phrase and maps address JSON to an index in
 * the county tables in Constants. The Taiwan parser takes an array of components with short names,
 * and the Chinese parser takes an object with city and district. Both lookups return -1 when
 * nothing matches or the JSON cannot be read.
 */
package com.zalmerix.utils;

import android.content.Context;
import android.util.Log;

import com.zalmerix.R;
import com.zalmerix.params.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataUtil {
	private static String TAG = "DataUtil";

	public static String getIntervalString(Context context, long timeInterval) {
		// Integer division truncates toward zero, so anything under one second in either direction
		// reads as now.
		long diffSecond = timeInterval / (1000);
		String intervalString = "";

		if (diffSecond > 0) {
			// Picks the largest unit reached, with fixed 365-day years and 30-day months:
			// 5,400,000 ms is 5400 s, which passes the hour test and prints 1 with the hour_later
			// text.
			if (diffSecond >= 60 * 60 * 24 * 365) {
				intervalString = String.format("%d" + context.getString(R.string.year_later), diffSecond
						/ (60 * 60 * 24 * 365));
			} else if (diffSecond >= 60 * 60 * 24 * 30) {
				intervalString = String.format("%d" + context.getString(R.string.month_later), diffSecond
						/ (60 * 60 * 24 * 30));
			} else if (diffSecond >= 60 * 60 * 24) {
				intervalString = String.format("%d" + context.getString(R.string.day_later), diffSecond
						/ (60 * 60 * 24));
			} else if (diffSecond >= 60 * 60) {
				intervalString = String.format("%d" + context.getString(R.string.hour_later), diffSecond / (60 * 60));
			} else if (diffSecond >= 60) {
				intervalString = String.format("%d" + context.getString(R.string.min_later), diffSecond / 60);
			} else {
				intervalString = String.format("%d" + context.getString(R.string.second_later), diffSecond);
			}
		} else if (diffSecond < 0) {
			// Negative intervals use the past-tense strings and divide by a negative unit so the
			// printed count is positive: -90 s / -60 gives 1 with min_ago.
			if (diffSecond <= -60 * 60 * 24 * 365) {
				intervalString = String.format("%d" + context.getString(R.string.year_ago), diffSecond
						/ (-60 * 60 * 24 * 365));
			} else if (diffSecond <= -60 * 60 * 24 * 30) {
				intervalString = String.format("%d" + context.getString(R.string.month_ago), diffSecond
						/ (-60 * 60 * 24 * 30));
			} else if (diffSecond <= -60 * 60 * 24) {
				intervalString = String.format("%d" + context.getString(R.string.day_ago), diffSecond
						/ (-60 * 60 * 24));
			} else if (diffSecond <= -60 * 60) {
				intervalString = String.format("%d" + context.getString(R.string.hour_ago), diffSecond / (-60 * 60));
			} else if (diffSecond <= -60) {
				intervalString = String.format("%d" + context.getString(R.string.min_ago), diffSecond / (-60));
			} else {
				intervalString = String.format("%d" + context.getString(R.string.second_ago), -diffSecond);
			}
		} else {
			intervalString = context.getString(R.string.now);
		}

		return intervalString;
	}

	public static int getTown_tw(String address_components) {
		String[] countyArray = Constants.COUNTY_ARRAY_TW;
		int town = -1;
		try {
			List<String> all = new ArrayList<String>();
			JSONArray address_components_array = new JSONArray(address_components);
			// Walks the components from last to first and tests each short_name against every
			// county entry that contains it.
			for (int j = address_components_array.length() - 1; j >= 0; --j) {
				JSONObject item = address_components_array.getJSONObject(j);
				String short_name = item.getString("short_name");
				if (countyArray != null) {
					for (int i = 0; i < countyArray.length; ++i) {
						String county = countyArray[i];
						if (county.contains(short_name)) {
							// a county matched a second time is taken as the town
							if (all.contains(county)) {
								town = i;
								Log.i("Search County", short_name + "<<" + county + "<< town:" + town);
								// The break ends only the county scan; later components are still
								// checked, and a later repeated match replaces town.
								break;
							} else {
								all.add(county);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			// Malformed JSON or a component without short_name ends the search, keeping any town
			// already found.
			e.printStackTrace();
		}

		return town;
	}

	public static int getTown_cn(String address_components) {
		String[] countyArray = Constants.COUNTY_ARRAY_CN;
		int town = -1;
		try {
			// Expects an object with city and district; if either is missing, getString throws and
			// the result stays -1.
			JSONObject address_components_json = new JSONObject(address_components);
			String city = address_components_json.getString("city");
			String district = address_components_json.getString("district");
			if (countyArray != null) {
				for (int i = 0; i < countyArray.length; ++i) {
					String county = countyArray[i];
					// The first entry whose text contains both the city and the district wins, so
					// entry order decides between overlapping names.
					if (county.contains(city) && county.contains(district)) {
						town = i;
						Log.i("Search County", city + "<<" + county + "<< town:" + district);
						break;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "town=" + town);
		return town;
	}
}
