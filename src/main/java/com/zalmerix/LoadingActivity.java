/*
 * Shows a splash with the trip's photo and a spinner, then after three seconds fetches the trip's
 * details and opens a trip details screen. onCreate reads the trip fields from the extras and the
 * map flags from preferences, then posts tripWork; onDestroy removes it again. getTripDetails
 * advances the stored session sequence, builds the session info and posts the trip id through the
 * shared request queue. resultHandler picks the AMap or GMap details screen from isTaiwan and
 * hasGooglePlay, forwards the extras together with the raw reply, and closes the splash.
 */
package com.zalmerix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalmerix.interfaces.MyResponseHandler;
import com.zalmerix.params.Status_Code;
import com.zalmerix.utils.AppTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends Activity implements MyResponseHandler {
	private final String TAG = this.getClass().getSimpleName();
	private final int GET_TRIP_DETAILS = 0;
	private Context mContext;
	private String mSession_info;
	private SharedPreferences app_settings;

	private String photo_link;
	private int trip_id;
	private String owner_nickname;
	private String title;
	private String recordTimeTextView;

	// Splash screen timer
	private long splashDelay = 3000;
	/**
	 * Created while the activity's fields are set up on the main thread, so tripWork also runs on
	 * that thread.
	 */
	private Handler handler = new Handler();

	ImageView bgImg;

	boolean hasGooglePlay = false;
	boolean hasAMap = false;
	boolean isTaiwan = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;

		setContentView(R.layout.activity_loading);

		app_settings = getSharedPreferences(getString(R.string.app_name),
				Context.MODE_PRIVATE);
		hasGooglePlay = app_settings.getBoolean("hasGooglePlay", false);
		hasAMap = app_settings.getBoolean("hasAMap", false);
		isTaiwan = app_settings.getBoolean("isTaiwan", false);

		Bundle bundle = getIntent().getExtras();
		photo_link = bundle.getString("photo_link");
		// getInt gives 0 when "trip_id" is missing.
		trip_id = bundle.getInt("trip_id");
		owner_nickname = bundle.getString("owner_nickname");
		title = bundle.getString("title");
		recordTimeTextView = bundle.getString("recordTimeTextView");

		bgImg = (ImageView) findViewById(R.id.mainSplashBg);
		// A failed load shows the splash drawable instead.
		Glide.with(mContext).load(photo_link)
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.error(R.drawable.splash).skipMemoryCache(true).into(bgImg);

		ImageView img = (ImageView) findViewById(R.id.mainSplashLoading);
		img.setBackgroundResource(R.drawable.spin_animation);

		AnimationDrawable frameAnimation = (AnimationDrawable) img
				.getBackground();
		frameAnimation.start();
		System.gc();

		// The request waits splashDelay, 3000 ms, so the splash stays visible for at least that
		// long.
		handler.postDelayed(tripWork, splashDelay);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Leaving before splashDelay ends fetches and opens nothing.
		handler.removeCallbacks(tripWork);
		
		// Lets go of the loaded background from the view.
		bgImg.setImageDrawable(null);
	}
	
	@Override
	public void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
	}

	private Runnable tripWork = new Runnable() {
		public void run() {
			getTripDetails(trip_id);
		}
	};

	private void getTripDetails(int pTrip_id) {
		String session_id = app_settings.getString("session_id", "");
		String session_key = app_settings.getString("session_key", "");
		// These defaults are true, unlike the false defaults in onCreate, so when the keys are
		// missing the routing treats the device as Taiwan with Google Play.
		hasGooglePlay = app_settings.getBoolean("hasGooglePlay", true);
		isTaiwan = app_settings.getBoolean("isTaiwan", true);

		long client_sn = app_settings.getLong("session_sequence", 0);

		SharedPreferences.Editor editor = app_settings.edit();

		// The stored sequence and the value sent differ by one. A stored 5 is saved as 6 and sent
		// as 7; the next call reads 6, saves 7 and sends 8.
		client_sn += 1;
		editor.putLong("session_sequence", client_sn);
		editor.commit();

		client_sn += 1;
		mSession_info = AppTools.getSessionInfo(session_id, session_key,
				client_sn);

		String url = getString(R.string.api_url) + getString(R.string.api_trip);
		// Tag used to cancel the request
		String tag_string_req = "get_trips_details";

		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, response.toString());
						resultHandler(GET_TRIP_DETAILS, response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d(TAG, "Error: " + error.getMessage());
						errorHandler(Status_Code.MEMBER_STATUS_NETWORK_FAIL);
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				// Post params to be sent to the server
				Map<String, String> params = new HashMap<String, String>();
				// mSession_info is read when Volley builds the body, after getTripDetails has set
				// it.
				params.put("session_info", mSession_info);
				params.put("trip_id", pTrip_id + "");
				params.put("client_os", getString(R.string.os));
				params.put("client_version", getString(R.string.version));

				return params;
			}
		};

		// A 20000 ms timeout with one retry, whose timeout grows to 40000 ms.
		strReq.setRetryPolicy(new DefaultRetryPolicy(
				20000, 1, 1.0f));
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
	}

	public void errorHandler(int errorcode) {
		AppTools.showErrorMessage(mContext, errorcode);
	}

	@Override
	public void resultHandler(int taskType, String result, ImageView v) {
	}

	@Override
	public void resultHandler(int taskType, String result) {
		int resutlCode = -1;
		JSONObject json = null;

		switch (taskType) {
		case GET_TRIP_DETAILS:
			try {
				json = new JSONObject(result);
				Log.i(TAG, result.toString());

				resutlCode = json.getInt("status");

				if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
					Intent intent = new Intent();
					// Outside Taiwan the AMap screen opens; in Taiwan the GMap screen opens with
					// Google Play and the AMap screen opens without it.
					if (!isTaiwan) {
						intent.setClass(mContext,
								TripDetailsActivity_AMap.class);
					} else if (hasGooglePlay) {
						intent.setClass(mContext,
								TripDetailsActivity_GMap.class);
					} else {
						intent.setClass(mContext,
								TripDetailsActivity_AMap.class);
					}

					intent.putExtra("photo_link", photo_link);
					intent.putExtra("owner_nickname", owner_nickname);
					intent.putExtra("title", title);
					intent.putExtra("recordTimeTextView", recordTimeTextView);
					// The raw JSON reply is passed on as a string, so the details screen parses it
					// again.
					intent.putExtra("trip_details", result);
					intent.putExtra("trip_id", trip_id);
					startActivity(intent);

					// Finishing takes the splash off the back stack, so Back does not return to
					// it.
					finish();
				} else {
					// 14: the client has to be updated
					if (resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT) {
						// The splash stays open on this path, unlike the other failures.
						AppTools.forceUpdate(mContext);
					} else {
						errorHandler(resutlCode);
						finish();
					}
				}
			} catch (JSONException e) {
				if (json != null) {
					try {
						errorHandler(json.getInt("status"));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				e.printStackTrace();
				// A reply that is not JSON or has no status closes the splash like other failures.
				errorHandler(0);
				finish();
			}
			break;
		default:
			break;
		}
	}
}
