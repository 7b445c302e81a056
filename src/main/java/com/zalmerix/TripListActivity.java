/*
 * Drives the trip list through three steps: setMode resets the list for a mode and value, getTrips
 * posts a signed request, and resultHandler merges the page and banners into mTripListDatas, which
 * the adapter reads in place. mMode and mValue are the shared state; each request captures them,
 * and an answer is applied only while they are unchanged. Pull-to-refresh asks for trips above the
 * first trip_id and scrolling near the end asks for trips below the last, with old_minTripId
 * guarding repeats. Each request advances a session counter in preferences. A receiver registered
 * in onCreate and unregistered in onDestroy handles notices and changes to the saved list.
 */
package com.zalmerix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalmerix.adapters.ModData;
import com.zalmerix.adapters.TripListAdapter;
import com.zalmerix.adapters.TripListData;
import com.zalmerix.db.TripListDataSource;
import com.zalmerix.interfaces.MyResponseHandler;
import com.zalmerix.params.Constants;
import com.zalmerix.params.TripList;
import com.zalmerix.services.NoticeService;
import com.zalmerix.utils.AppTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen: a list of trips from api_trip_list, newest first, with the banners of the same
 * answer. The newest trips show at once from the local cache, which each answer in that mode
 * renews. Pulling down loads newer trips, scrolling to the end older ones. Other modes: a label, a
 * title or a city picked in TripSearchActivity, the saved trips, and one owner's trips (extras
 * owner_id and nickname).
 */
public class TripListActivity extends BaseActivity implements MyResponseHandler, View.OnClickListener {
	/**
	 * The runtime class's simple name, used as the log tag.
	 */
	private final String TAG = getClass().getSimpleName();
	/**
	 * GET_TRIPS replaces the list with the first page, GET_TRIPS_NEW puts a page on top, and
	 * GET_TRIPS_OLD appends one at the end.
	 */
	private static final int GET_TRIPS = 0;
	private static final int GET_TRIPS_NEW = 1;
	private static final int GET_TRIPS_OLD = 2;
	/**
	 * Each id gets this activity as its click listener in onCreate, so each must exist in
	 * activity_trip_list or findViewById returns null.
	 */
	private static final int[] BUTTONS = { R.id.btnNewest, R.id.btnLabel, R.id.btnTitle, R.id.btnCity, R.id.btnSave,
			R.id.btnRecommand, R.id.btnCreate, R.id.btnSetting };

	private Context mContext;
	private SharedPreferences app_settings;
	private TripListDataSource mDs;
	private PullToRefreshListView mPullToRefreshListView;
	private TripListAdapter mTripListAdapter;
	/**
	 * The same list object is handed to the adapter, so it is only changed in place and never
	 * replaced; showTrips then notifies the adapter.
	 */
	private List<TripListData> mTripListDatas = new ArrayList<TripListData>();
	private TextView tvListTitle;
	private ImageView ivNotice;
	/**
	 * The mode and search value are sent with every request and compared again when the answer
	 * arrives.
	 */
	private int mMode = Constants.DO_GET_NEW_TRIP;
	private String mValue = "";
	/** The trip_id the last older page was asked below, so each one is asked once. */
	private int old_minTripId = -1;
	/**
	 * The version check runs once per activity instance, at the first successful answer.
	 */
	private boolean mVersionChecked = false;
	/**
	 * The last NoticeService payload, handed to SettingActivity; it stays "" until a broadcast
	 * arrives.
	 */
	private String notice_data = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_trip_list);
		// This is the same preferences file IntroActivity reads, named by app_name.
		app_settings = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
		mDs = new TripListDataSource(mContext);
		tvListTitle = (TextView) findViewById(R.id.tvListTitle);
		ivNotice = (ImageView) findViewById(R.id.ivNotice);
		for (int id : BUTTONS) {
			findViewById(id).setOnClickListener(this);
		}

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		// The adapter starts with no banners; setModData gives it some once an answer carries a
		// mods array.
		mTripListAdapter = new TripListAdapter(mContext, mTripListDatas, new ArrayList<ModData>());
		mPullToRefreshListView.getRefreshableView().setAdapter(mTripListAdapter);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The list is newest first, so the first trip has the highest trip_id.
				if (mTripListDatas.isEmpty()) {
					getTrips(GET_TRIPS, -1);
				} else {
					// For example, if the first trip_id is 120, this asks for trips newer than 120
					// and sends older=0.
					getTrips(GET_TRIPS_NEW, mTripListDatas.get(0).getTrip_id());
				}
			}
		});
		mPullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fewer than 3 rows below the visible ones of a list of 6 or more: the page
				// before the last (lowest) trip_id.
				boolean isLastRow = totalItemCount >= 6 && totalItemCount - (firstVisibleItem + visibleItemCount) < 3;
				// For example, with 10 rows, a first visible row of 4 and 4 rows visible, 10 - 8 =
				// 2 < 3, so the next older page is asked; a list of 5 rows never triggers this.
				if (isLastRow && !mTripListDatas.isEmpty()) {
					int minTripId = mTripListDatas.get(mTripListDatas.size() - 1).getTrip_id();
					// If an older page comes back empty, the last trip_id stays equal to
					// old_minTripId, so no further older pages are asked until setMode resets it.
					if (minTripId != old_minTripId) {
						old_minTripId = minTripId;
						getTrips(GET_TRIPS_OLD, minTripId);
					}
				}
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction(NoticeService.BROADCASTACTION);
		filter.addAction("update_collect");
		// The receiver registered here must be unregistered in onDestroy.
		registerReceiver(mReceiver, filter);
		// Notices are for members only (SettingActivity shows them to members and stops the
		// service at their logout).
		if (app_settings.getInt("account_type", -1) == 0) {
			startService(new Intent(mContext, NoticeService.class));
		}

		// Owner mode uses the id as text for its value and the nickname extra as its title; the
		// title is null when no nickname extra is given.
		int owner_id = getIntent().getIntExtra("owner_id", -1);
		if (owner_id > 0) {
			setMode(Constants.DO_SEARCH_OWNER, String.valueOf(owner_id), getIntent().getStringExtra("nickname"));
		} else {
			setMode(Constants.DO_GET_NEW_TRIP, "", getString(R.string.list_title_newest));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// NOTICE_READ defaults to true, so the badge stays hidden until a notice broadcast stores
		// false.
		boolean isNoticeRead = app_settings.getBoolean(Constants.NOTICE_READ, true);
		ivNotice.setVisibility(isNoticeRead ? View.GONE : View.VISIBLE);
		// startScroll here and stopScroll in onPause are paired with the activity's visible
		// lifetime.
		mTripListAdapter.startScroll();
	}

	@Override
	protected void onPause() {
		mTripListAdapter.stopScroll();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// account_type 0 means a member; a missing key reads as -1, which counts as a guest.
		boolean isMember = app_settings.getInt("account_type", -1) == 0;
		switch (v.getId()) {
		case R.id.btnNewest:
			setMode(Constants.DO_GET_NEW_TRIP, "", getString(R.string.list_title_newest));
			break;
		case R.id.btnLabel:
			search(Constants.DO_SEARCH_LABEL, R.string.search_label_title);
			break;
		case R.id.btnTitle:
			search(Constants.DO_SEARCH_TITLE, R.string.search_title_title);
			break;
		case R.id.btnCity:
			search(Constants.DO_SEARCH_CITY, R.string.search_city_title);
			break;
		case R.id.btnSave:
			if (isMember) {
				setMode(Constants.DO_SEARCH_SAVE, "", getString(R.string.list_title_saved));
			} else {
				AppTools.showGuest(mContext, this, Constants.FROM_MAIN);
			}
			break;
		case R.id.btnRecommand:
			startActivity(new Intent(mContext, RecommandOwnerActivity.class));
			break;
		case R.id.btnCreate:
			if (isMember) {
				startActivity(new Intent(mContext, CreateActivity.class));
			} else {
				AppTools.showGuest(mContext, this, Constants.FROM_MAIN);
			}
			break;
		case R.id.btnSetting:
			Intent intent = new Intent(mContext, SettingActivity.class);
			// notice_data is "" if no notice broadcast has arrived yet.
			intent.putExtra("notice_data", notice_data);
			startActivity(intent);
			break;
		}
	}

	private void search(int searchType, int titleId) {
		Intent intent = new Intent(mContext, TripSearchActivity.class);
		intent.putExtra(Constants.DO_SEARCH_TRIP, searchType);
		intent.putExtra(Constants.INTENT_TITLE, getString(titleId));
		// The choice comes back in onActivityResult under DO_SEARCH_REQUEST.
		startActivityForResult(intent, Constants.DO_SEARCH_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled search, another request code or an empty result changes nothing.
		if (requestCode != Constants.DO_SEARCH_REQUEST || resultCode != RESULT_OK || data == null) {
			return;
		}
		// The extras are checked in the order title, cities, labels, and the first one present
		// decides the mode.
		if (data.hasExtra("title")) {
			String title = data.getStringExtra("title");
			setMode(Constants.DO_SEARCH_TITLE, title, title);
		} else if (data.hasExtra("cities")) {
			// The picked index is turned into the city name, which serves as both the search value
			// and the title.
			String city = getResources().getStringArray(R.array.cities)[data.getIntExtra("cities", 0)];
			setMode(Constants.DO_SEARCH_CITY, city, city);
		} else if (data.hasExtra("labels")) {
			int label = data.getIntExtra("labels", 0);
			// The server's label id, as uploads send it: the index plus one, 22 wrapping to 0.
			setMode(Constants.DO_SEARCH_LABEL, String.valueOf((label + 1) % 22),
					getResources().getStringArray(R.array.labels)[label]);
		}
	}

	/**
	 * Shows a mode: the newest trips start from the cache, the others from an empty list; then the
	 * first page is asked.
	 */
	private void setMode(int mode, String value, String title) {
		mMode = mode;
		mValue = value;
		// Resetting the guard lets the new mode ask for its first older page even when its last
		// trip_id equals the old mode's.
		old_minTripId = -1;
		tvListTitle.setText(title);
		// The list is cleared before the cache is read, so rows of two modes never mix.
		mTripListDatas.clear();
		if (mode == Constants.DO_GET_NEW_TRIP) {
			try {
				// The data source is opened for the read and closed in finally, even when a trip
				// fails to parse; a JSONException keeps the trips already read and skips the rest.
				mDs.open();
				for (JSONObject trip : mDs.getAll()) {
					mTripListDatas.add(toTripListData(trip));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				mDs.close();
			}
			// The cache orders trip_id as text ("9" before "10"), so it is sorted here by number.
			Collections.sort(mTripListDatas, new Comparator<TripListData>() {
				@Override
				public int compare(TripListData lhs, TripListData rhs) {
					// For example, comparing 9 with 10 gives Integer.compare(10, 9) = 1, so 9
					// sorts after 10 and the order is descending.
					return Integer.compare(rhs.getTrip_id(), lhs.getTrip_id());
				}
			});
		}
		// Cached trips show before the network answer arrives; the other modes show an empty list
		// until then.
		showTrips();
		getTrips(GET_TRIPS, -1);
	}

	/** The first trip of the list carries the banner row (TripListAdapter: position 0 and start). */
	private void showTrips() {
		// Every row is set, so the row that was first before new trips were put on top loses its
		// flag.
		for (int i = 0; i < mTripListDatas.size(); i++) {
			mTripListDatas.get(i).setStart(i == 0);
		}
		mTripListAdapter.notifyDataSetChanged();
	}

	/**
	 * Asks api_trip_list for the current mode: the first page (trip_id -1), or the trips newer or
	 * older than trip_id.
	 */
	private void getTrips(final int taskType, final int trip_id) {
		String session_id = app_settings.getString("session_id", "");
		String session_key = app_settings.getString("session_key", "");
		// The counter is read, raised by one and stored, then raised once more for this request: a
		// stored 5 becomes 6 and 7 is sent, and the next call stores 7 and sends 8.
		long seq = app_settings.getLong("session_sequence", 0);
		SharedPreferences.Editor editor = app_settings.edit();
		seq = seq + 1;
		editor.putLong("session_sequence", seq);
		// commit writes synchronously, so the raised counter is stored before the request goes
		// out.
		editor.commit();
		seq = seq + 1;
		final String session_info = AppTools.getSessionInfo(session_id, session_key, seq);
		// The mode and value are captured now, so both the parameters and the staleness check use
		// the mode this request was made for.
		final int mode = mMode;
		final String value = mValue;
		String url = getString(R.string.api_url) + getString(R.string.api_trip_list);
		StringRequest strReq = new StringRequest(Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d(TAG, response);
				// An answer for a mode left meanwhile is dropped.
				if (mode == mMode && value.equals(mValue)) {
					resultHandler(taskType, response);
				}
				// The refresh indicator is stopped whether or not the answer was applied.
				mPullToRefreshListView.onRefreshComplete();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d(TAG, "Error: " + error.getMessage());
				// Every network failure shows the message for code 25.
				errorHandler(25);
				mPullToRefreshListView.onRefreshComplete();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("session_info", session_info);
				params.put("client_os", getString(R.string.os));
				params.put("client_version", getString(R.string.version));
				params.put(Constants.DO_SEARCH_TRIP, mode + "");
				params.put("search_value", value);
				// The first page sends -1 as its trip_id.
				params.put(TripList.TRIP_ID, trip_id + "");
				// Only a newer page sends "0"; the first page and older pages both send "1".
				params.put("older", taskType == GET_TRIPS_NEW ? "0" : "1");
				return params;
			}
		};
		// A 20-second timeout with one retry; Volley grows the timeout by itself times 1.0, so the
		// retry waits up to 40 seconds.
		strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		AppController.getInstance().addToRequestQueue(strReq, "trip_list");
	}

	@Override
	public void resultHandler(int taskType, String result) {
		JSONObject json = null;
		try {
			json = new JSONObject(result);
			// Status 0 means success, status 14 forces an update, and any other code goes to
			// errorHandler.
			int resultCode = json.getInt("status");
			if (resultCode == 0) {
				// A missing trips array throws, and the catch then reports that answer's status,
				// which is 0 in this case.
				JSONArray trips = json.getJSONArray(TripList.TRIPS);
				List<TripListData> page = new ArrayList<TripListData>();
				for (int i = 0; i < trips.length(); i++) {
					page.add(toTripListData(trips.getJSONObject(i)));
				}
				// mods is optional: when it is absent the adapter keeps its banners, and when it
				// is present, even empty, they are replaced.
				JSONArray mods = json.optJSONArray("mods");
				List<ModData> modDatas = new ArrayList<ModData>();
				for (int i = 0; mods != null && i < mods.length(); i++) {
					JSONObject mod = mods.getJSONObject(i);
					ModData modData = new ModData();
					modData.setAd_id(mod.optInt("ad_id"));
					modData.setScreen_url(mod.optString("screen_url"));
					modData.setAction_title(mod.optString("action_title"));
					modData.setAction_url(mod.optString("action_url"));
					modData.setDownload_url(mod.optString("download_url"));
					modData.setDownload_alert(mod.optString("download_alert"));
					modDatas.add(modData);
				}

				// The first page also replaces the trips that setMode read from the cache.
				if (taskType == GET_TRIPS) {
					mTripListDatas.clear();
				}
				// Pages come newest first: newer ones go on top, older ones at the end.
				mTripListDatas.addAll(taskType == GET_TRIPS_NEW ? 0 : mTripListDatas.size(), page);
				if (mods != null) {
					mTripListAdapter.setModData(modDatas);
				}
				showTrips();
				if (!mVersionChecked) {
					mVersionChecked = true;
					AppTools.checkVersion(mContext, json.optString(TripList.LATEST_CLIENT_VERSION),
							getString(R.string.version));
				}
				// Stale answers are dropped before this point, so mMode is the mode the request
				// was made for; only the newest mode writes the cache.
				if (mMode == Constants.DO_GET_NEW_TRIP) {
					mDs.open();
					try {
						// Only the first page wipes the cache, so newer and older pages are added
						// to it, and the cache grows as the user scrolls.
						if (taskType == GET_TRIPS) {
							mDs.deleteAll();
						}
						for (int i = 0; i < trips.length(); i++) {
							mDs.create(trips.getJSONObject(i));
						}
					} finally {
						// The cache is closed even if a trip fails, and the JSONException then
						// reaches the outer catch.
						mDs.close();
					}
				}
			} else if (resultCode == 14) {
				AppTools.forceUpdate(mContext);
			} else {
				errorHandler(resultCode);
			}
		} catch (JSONException e) {
			// If the answer is not JSON at all, json is still null, so no message is shown and
			// only the trace is printed.
			if (json != null) {
				errorHandler(json.optInt("status"));
			}
			e.printStackTrace();
		}
	}

	/** Reads a trip of the answer or of the cache (where every value is text). */
	private TripListData toTripListData(JSONObject trip) {
		TripListData data = new TripListData();
		// optInt and optLong also parse numeric text, which is how cached rows read back; a
		// missing key gives 0 or "".
		data.setTrip_id(trip.optInt(TripList.TRIP_ID));
		data.setTitle(trip.optString(TripList.TITLE));
		data.setPhoto_path(trip.optString(TripList.PHOTO_PATH));
		data.setOwner_id(trip.optInt(TripList.OWNER_ID));
		data.setOwner_nickname(trip.optString(TripList.OWNER_NICKNAME));
		data.setOwner_avatar_path(trip.optString(TripList.OWNER_AVATAR_PATH));
		data.setOwner_group_id(trip.optInt("owner_group_id"));
		data.setOwner_following(trip.optString(TripList.OWNER_FOLLOWING));
		data.setRecordtime(trip.optLong(TripList.RECORDTIME));
		data.setRecordtime_interval(trip.optLong(TripList.RECORDTIME_INTERVAL));
		data.setTown(trip.optString(TripList.TOWN));
		data.setSites(trip.optString(TripList.SITES));
		data.setMin_recordtime(trip.optLong(TripList.MIN_RECORDTIME));
		data.setMax_recordtime(trip.optLong(TripList.MAX_RECORDTIME));
		data.setLabels(trip.optString(TripList.LABELS));
		return data;
	}

	@Override
	public void errorHandler(int errorcode) {
		AppTools.showErrorMessage(mContext, errorcode);
	}

	@Override
	public void resultHandler(int taskType, String result, ImageView v) {
	}

	/**
	 * NoticeService's count: new notices show the badge and are stored unread for SettingActivity.
	 * MoreActivity's update_collect: a trip left the saved ones, so the saved list is reloaded.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only two actions are registered, so any other action reaching here is
			// update_collect.
			if (NoticeService.BROADCASTACTION.equals(intent.getAction())) {
				// The payload is kept even when it fails to parse; the badge is then left as it
				// was.
				notice_data = intent.getStringExtra("notice_data");
				try {
					JSONObject json = new JSONObject(notice_data);
					// This only ever shows the badge; onResume hides it again once NOTICE_READ is
					// true.
					if (json.getInt("status") == 0 && json.getInt("new_count") > 0) {
						app_settings.edit().putBoolean(Constants.NOTICE_READ, false).commit();
						ivNotice.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (mMode == Constants.DO_SEARCH_SAVE) {
				getTrips(GET_TRIPS, -1);
			}
		}
	};
}
