/*
 * Shows the flowers given to one trip: the trip's title and running flower count, a paged list of
 * senders, and a star bar through which a user account sends flowers. onCreate wires the views and
 * listeners and calls getTripFlower. That reply fills the header and then asks for a page of
 * flowers, while later pulls from the top and scrolls near the bottom ask for newer or older
 * pages. All four requests go through Volley with a session_info built from the stored session id,
 * key and a persisted sequence counter, and each reply comes back into resultHandler keyed by a
 * task constant. mFlowerIDs is the shared cursor: its largest id bounds newer pages and its
 * smallest bounds older ones.
 */
package com.zalmerix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalmerix.adapters.FlowerListAdapter;
import com.zalmerix.adapters.FlowerListData;
import com.zalmerix.interfaces.MyResponseHandler;
import com.zalmerix.params.AccountType;
import com.zalmerix.params.Constants;
import com.zalmerix.params.Status_Code;
import com.zalmerix.utils.AppTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import taobe.tec.jcc.JChineseConvertor;

public class FlowerDetailsActivity extends BaseActivity implements MyResponseHandler {
	private final String TAG = getClass().getSimpleName();
	private Context mContext;
	/**
	 * Preferences file named after the app string; it holds the account type, the session id and
	 * key, the sequence counter and the title conversion mode.
	 */
	private SharedPreferences app_settings;
	private String mSession_info;
	private int trip_id;
	private int accountType;
	/**
	 * Task codes passed to resultHandler, so that one method can tell the reply of each of the
	 * four requests apart.
	 */
	private static final int GET_TRIP_FLOWER = 0;
	private static final int GET_TRIP_FLOWER_OLD = 1;
	private static final int GET_TRIP_FLOWER_NEW = 2;
	private static final int SEND_TRIP_FLOWER = 3;
	/**
	 * Keeps onScroll, which fires many times per gesture, from asking again on this screen for the
	 * page below the same smallest id.
	 */
	int old_minFlowerId = 0;
	private ImageView btnBack;
	private TextView flowerMainTitle, tvFlowerCount;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private FlowerListAdapter mFlowerListAdapter;
	private RatingBar flowerRatingBar;
	private Button flowerSendButton;
	private LinearLayout flowerFooterLayout;
	private List<FlowerListData> mFlowerListDatas;
	/**
	 * Every flower id loaded so far, from either direction, in arrival order. Only its minimum and
	 * maximum are read, as the cursors for older and newer pages.
	 */
	private List<Integer> mFlowerIDs = new ArrayList<Integer>();
	private int mTaskId = -1;
	/**
	 * Both are recomputed from mFlowerIDs just before the page request that uses them.
	 */
	private int minFlowerId, maxFlowerId;
	/**
	 * 0 after a pull from the top, 1 otherwise; it is set on each refresh and read only inside
	 * that same refresh.
	 */
	private int direction;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = FlowerDetailsActivity.this;
		setContentView(R.layout.activity_flower);
		// initViews must run before anything below touches the views.
		initViews();
		app_settings = getSharedPreferences(getString(R.string.app_name),
				Context.MODE_PRIVATE);
		// A missing value reads as -1.
		accountType = app_settings.getInt("account_type", -1);

		Bundle extras = getIntent().getExtras();
		// 0 when the extra is absent.
		trip_id = extras.getInt("trip_id", 0);
		Log.i(TAG, "trip_id=" + trip_id);
		// Whole stars only, so the int cast when sending loses nothing: 3.0 stars sends 3.
		flowerRatingBar.setStepSize(1);
		// For other account types the bar only displays, and taps on the footer or the send button
		// open the guest prompt instead of sending. The button is enabled so that its click still
		// reaches checkIsGuest.
		if (accountType != AccountType.USER) {
			flowerRatingBar.setIsIndicator(true);
			flowerSendButton.setEnabled(true);

			flowerFooterLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					checkIsGuest();
				}
			});
		}

		flowerSendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// accountType is checked again on each click, so even if a later reply unlocks the
				// bar, only a user account can send from here.
				if (accountType == AccountType.USER) {
					if (flowerRatingBar.getRating() == 0) {
						Toast.makeText(
								mContext,
								getString(R.string.main_give_at_less_one_star),
								Toast.LENGTH_LONG).show();
					} else {
						getSendTripFlower(trip_id, (int) flowerRatingBar
								.getRating());
					}
				} else {
					checkIsGuest();
				}
			}

		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// RESULT_OK is set before finish so that the starting screen receives it in its
				// result callback.
				setResult(RESULT_OK);
				finish();
			}

		});

		// The adapter is given this same list, so adding to mFlowerListDatas and then calling
		// notifyDataSetChanged is how rows appear.
		mFlowerListDatas = new ArrayList<FlowerListData>();
		mFlowerListAdapter = new FlowerListAdapter(mContext, mFlowerListDatas);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setAdapter(mFlowerListAdapter);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// a negative scroll offset means the list was pulled down from the top
						if (mPullToRefreshListView.getScrollY() < 0) {
							direction = 0;
						} else {
							direction = 1;
						}

						// An empty list always loads the first page, whichever way it was pulled.
						// A pull from the top asks only for ids above the largest loaded. A pull
						// from the bottom sends nothing here and only ends the refresh; older rows
						// come from the scroll listener.
						if (mFlowerListDatas.size() == 0) {
							getOldTripFlower(trip_id, -1);
						} else if (direction == 0) {
							maxFlowerId = Collections.max(mFlowerIDs);
							getNewTripFlower(trip_id, maxFlowerId);
						} else {
							mPullToRefreshListView.onRefreshComplete();
						}
					}
				});

		mPullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Fires when fewer than 3 rows remain past the visible ones and the list holds
				// more than 5. With 20 rows, first visible 15 and 3 visible, 20 - 18 = 2, which
				// triggers a load.
				if ((totalItemCount
						- (firstVisibleItem + visibleItemCount) < 3)
						& (totalItemCount > 5) & (mFlowerIDs != null)
						& (mFlowerIDs.size() > 0)) {
					// Recomputed on each qualifying scroll, since each older page lowers it.
					minFlowerId = Collections.min(mFlowerIDs);
					// The same smallest id means that page was already requested. Nothing is sent
					// again until older rows arrive and lower the minimum, or that request fails.
					if (minFlowerId != old_minFlowerId) {
						old_minFlowerId = minFlowerId;
						Log.i(TAG, "minFlowerId=" + minFlowerId);
						getOldTripFlower(trip_id, minFlowerId);
					}
				}
			}
		});

		// Starts the chain: the trip reply fills the header and then requests flowers.
		getTripFlower();

		// The conversion toggle is set up only for these three locale strings. Elsewhere
		// trans_type stays -1 and titles are shown as received.
		String lang = Locale.getDefault().toString();
		if (lang.equals("zh_TW") || lang.equals("zh_HK") || lang.equals("zh_CN")) {
			trans_type = app_settings.getInt("trans_type", 0);
			TextView btn_trans = (TextView) findViewById(R.id.btn_trans);

			if (trans_type == 0) {
				btn_trans.setText(getString(R.string.lan_trans_01));
			} else if (trans_type == 1) {
				btn_trans.setText(getString(R.string.lan_trans_02));
			} else if (trans_type == 2) {
				btn_trans.setText(getString(R.string.lan_trans_03));
			}

			btn_trans.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each tap moves the mode one step through 0, 1, 2 and back to 0 and stores
					// it, so the choice is read again the next time a zh locale opens this screen.
					SharedPreferences.Editor editor = app_settings.edit();
					if (trans_type == 0) {
						trans_type = 1;
						((TextView) v).setText(getString(R.string.lan_trans_02));
						editor.putInt("trans_type", trans_type);
					} else if (trans_type == 1) {
						trans_type = 2;
						((TextView) v).setText(getString(R.string.lan_trans_03));
						editor.putInt("trans_type", trans_type);
					} else if (trans_type == 2) {
						trans_type = 0;
						((TextView) v).setText(getString(R.string.lan_trans_01));
						editor.putInt("trans_type", trans_type);
					}
					editor.commit();

					// 1 converts the trip's own title from traditional to simplified (t2s) and 2
					// from simplified to traditional (s2t). 0 shows it as received.
					String title = tripTitle;
					// Converting from the stored original rather than from the shown text keeps
					// repeated taps from stacking conversions: after 0, 1, 2 the title is s2t of
					// the original, not of its t2s form.
					try {
						if (trans_type == 1) {
							title = JChineseConvertor.getInstance().t2s(title);
						} else if (trans_type == 2) {
							title = JChineseConvertor.getInstance().s2t(title);
						}
						flowerMainTitle.setText(title);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * -1 until a zh locale reads the stored mode; only 1 and 2 convert, both here and in
	 * resultHandler.
	 */
	int trans_type = -1;
	/** The trip's title as received, which the toggle converts. */
	private String tripTitle = "";

	private void initViews() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		flowerMainTitle = (TextView) findViewById(R.id.flowerMainTitle);
		tvFlowerCount = (TextView) findViewById(R.id.tvFlowerCount);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		flowerRatingBar = (RatingBar) findViewById(R.id.flowerRatingBar);
		flowerSendButton = (Button) findViewById(R.id.flowerSendButton);
		flowerFooterLayout = (LinearLayout) findViewById(R.id.flowerFooterLinearLayout);
	}

	/**
	 * Asks for the trip's header data: title, total count and this account's send state. The reply
	 * is handled as GET_TRIP_FLOWER.
	 */
	private void getTripFlower() {
		String session_id = app_settings.getString("session_id", "");
		String session_key = app_settings.getString("session_key", "");
		// The counter is stored one higher and the value sent is two higher: stored 5 is saved as
		// 6 and 7 goes into session_info, and the next request reads 6 and sends 8. Sent values
		// keep rising across requests and launches, and all four request methods share this
		// counter.
		long sequence = app_settings.getLong("session_sequence", 0);
		SharedPreferences.Editor editor = app_settings.edit();
		// commit writes synchronously, so the stored counter is updated before the request is
		// queued.
		editor.putLong("session_sequence", ++sequence);
		editor.commit();

		final String session_info = AppTools.getSessionInfo(session_id, session_key,
				++sequence);
		final String url = getString(R.string.api_url)
				+ getString(R.string.api_trip_flower);
		String tag_string_req = "trip_flower";

		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, response.toString());
						resultHandler(GET_TRIP_FLOWER, response);
						// onRefreshComplete runs after parsing on success and in the error
						// listener alike, so a pending pull spinner ends either way.
						mPullToRefreshListView.onRefreshComplete();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d(TAG, "Error: " + error.getMessage());
						// The same code is passed for every transport failure, whatever the VolleyError
						// was.
						errorHandler(Status_Code.MEMBER_STATUS_NETWORK_FAIL);
						mPullToRefreshListView.onRefreshComplete();
					}
				}) {

			// Sends the session_info made for this request, even when another request was started
			// before Volley builds the body. The same holds for the other three requests.
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("session_info", session_info);
				// Unlike the other three requests, trip_id here is the field, read when Volley
				// builds the body.
				params.put("trip_id", "" + trip_id);
				params.put("client_os", getString(R.string.os));
				params.put("client_version", getString(R.string.version));

				return params;
			}

		};
		// A 20-second timeout per attempt with Volley's default retry count and backoff. The other
		// three requests use the same policy.
		strReq.setRetryPolicy(new DefaultRetryPolicy(20 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// The tag names this request in the app's shared queue.
		AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
	}

	/**
	 * Loads the page of flowers older than flower_id and appends it below the current rows. -1 is
	 * sent when no id is loaded yet, from the refresh listener or from the trip reply.
	 */
	private void getOldTripFlower(final int trip_id, final int flower_id) {
		String session_id = app_settings.getString("session_id", "");
		String session_key = app_settings.getString("session_key", "");
		long sequence = app_settings.getLong("session_sequence", 0);
		SharedPreferences.Editor editor = app_settings.edit();
		editor.putLong("session_sequence", ++sequence);
		editor.commit();

		final String session_info = AppTools.getSessionInfo(session_id, session_key,
				++sequence);
		final String url = getString(R.string.api_url)
				+ getString(R.string.api_trip_flower_old);
		String tag_string_req = "old_trip_flower";

		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, response.toString());
						resultHandler(GET_TRIP_FLOWER_OLD, response);
						mPullToRefreshListView.onRefreshComplete();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d(TAG, "Error: " + error.getMessage());
						errorHandler(Status_Code.MEMBER_STATUS_NETWORK_FAIL);
						// The failed page may be asked for again on the next scroll.
						old_minFlowerId = 0;
						mPullToRefreshListView.onRefreshComplete();
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("session_info", session_info);
				params.put("trip_id", "" + trip_id);
				params.put("flower_id", "" + flower_id);
				params.put("client_os", getString(R.string.os));
				params.put("client_version", getString(R.string.version));

				return params;
			}

		};
		strReq.setRetryPolicy(new DefaultRetryPolicy(20 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
	}

	/**
	 * Loads flowers newer than flower_id, which callers pass as the largest loaded id. The rows
	 * are placed above the current ones.
	 */
	private void getNewTripFlower(final int trip_id, final int flower_id) {
		String session_id = app_settings.getString("session_id", "");
		String session_key = app_settings.getString("session_key", "");
		long sequence = app_settings.getLong("session_sequence", 0);
		SharedPreferences.Editor editor = app_settings.edit();
		editor.putLong("session_sequence", ++sequence);
		editor.commit();

		final String session_info = AppTools.getSessionInfo(session_id, session_key,
				++sequence);
		final String url = getString(R.string.api_url)
				+ getString(R.string.api_trip_flower_new);
		String tag_string_req = "new_trip_flower";

		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, response.toString());
						resultHandler(GET_TRIP_FLOWER_NEW, response);
						mPullToRefreshListView.onRefreshComplete();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d(TAG, "Error: " + error.getMessage());
						errorHandler(Status_Code.MEMBER_STATUS_NETWORK_FAIL);
						mPullToRefreshListView.onRefreshComplete();
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("session_info", session_info);
				params.put("trip_id", "" + trip_id);
				params.put("flower_id", "" + flower_id);
				params.put("client_os", getString(R.string.os));
				params.put("client_version", getString(R.string.version));

				return params;
			}

		};
		strReq.setRetryPolicy(new DefaultRetryPolicy(20 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
	}

	/**
	 * Sends send_flower_count, taken from the star rating, for this trip; the reply is handled as
	 * SEND_TRIP_FLOWER. No pull is involved, so neither listener ends a refresh.
	 */
	private void getSendTripFlower(final int trip_id,
			final int send_flower_count) {
		String session_id = app_settings.getString("session_id", "");
		String session_key = app_settings.getString("session_key", "");
		long sequence = app_settings.getLong("session_sequence", 0);
		SharedPreferences.Editor editor = app_settings.edit();
		editor.putLong("session_sequence", ++sequence);
		editor.commit();

		final String session_info = AppTools.getSessionInfo(session_id, session_key,
				++sequence);
		final String url = getString(R.string.api_url)
				+ getString(R.string.api_send_trip_flower);
		String tag_string_req = "send_trip_flower";

		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, response.toString());
						resultHandler(SEND_TRIP_FLOWER, response);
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
				Map<String, String> params = new HashMap<String, String>();
				params.put("session_info", session_info);
				params.put("trip_id", "" + trip_id);
				params.put("send_flower_count", "" + send_flower_count);
				params.put("client_os", getString(R.string.os));
				params.put("client_version", getString(R.string.version));

				return params;
			}

		};
		strReq.setRetryPolicy(new DefaultRetryPolicy(20 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void errorHandler(int erroecode) {
		// Each failure path in this screen reports through here, either with the network-fail code
		// or with a status read from a reply.
		AppTools.showErrorMessage(mContext, erroecode);
	}

	/**
	 * Parses each reply by task code. Each branch reads status first, and the need-update status
	 * triggers the forced update. On a JSON error, if the reply had already parsed into an object,
	 * that object's status is handed to errorHandler.
	 */
	@Override
	public void resultHandler(int taskType, String result) {
		JSONObject json = null;
		switch (taskType) {
		case GET_TRIP_FLOWER:
			try {
				json = new JSONObject(result);
				Log.i(TAG, "GET_TRIP_FLOWER=" + result.toString());
				int resutlCode = json.getInt("status");
				if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
					// tripTitle keeps the unconverted title so that the toggle can convert from it
					// later.
					String title = json.getString("title");
					tripTitle = title;
					String send_flower_count = json
							.getString("send_flower_count");
					int user_send_flower = json.getInt("user_send_flower");
					try {
						if (trans_type == 1) {
							title = JChineseConvertor.getInstance().t2s(title);
						} else if (trans_type == 2) {
							title = JChineseConvertor.getInstance().s2t(title);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

					flowerMainTitle.setText(title);
					// The count is shown as the server sent it, inside a fixed label.
					tvFlowerCount.setText("累計收到" + send_flower_count + "朵");
					// 0 unlocks the bar and enables sending. 1 and 2 both lock the controls with
					// the disabled background, 1 labelled as done and 2 with the plain give label.
					// Any other value leaves the controls as they were.
					if (user_send_flower == 0) {
						flowerSendButton.setEnabled(true);
						flowerRatingBar.setIsIndicator(false);

						flowerSendButton.setBackgroundResource(R.drawable.send);
					} else if (user_send_flower == 1) {
						flowerSendButton.setEnabled(false);
						flowerRatingBar.setIsIndicator(true);

						flowerSendButton
								.setBackgroundResource(R.drawable.send_disabled);
						flowerSendButton
								.setText(getString(R.string.main_action_give_flower_done));
					} else if (user_send_flower == 2) {
						flowerSendButton.setEnabled(false);
						flowerRatingBar.setIsIndicator(true);

						flowerSendButton
								.setBackgroundResource(R.drawable.send_disabled);
						flowerSendButton
								.setText(getString(R.string.main_action_give_flower));
					}
				} else if (resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT) {
					AppTools.forceUpdate(mContext);
				}
				// This runs whatever the status was. After a send the list already has rows, so
				// only ids above the largest are asked for; on first load the list is empty and -1
				// requests a first page.
				if ((mFlowerIDs != null) && (mFlowerIDs.size() > 0)) {
					maxFlowerId = Collections.max(mFlowerIDs);
					getNewTripFlower(trip_id, maxFlowerId);
				} else {
					getOldTripFlower(trip_id, -1);
				}
			} catch (JSONException e) {
				try {
					if (json != null) {
						errorHandler(json.getInt("status"));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
			break;
		case GET_TRIP_FLOWER_OLD:
			try {
				json = new JSONObject(result);
				Log.i(TAG, "GET_TRIP_FLOWER_OLD=" + result.toString());
				int resutlCode = json.getInt("status");
				if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
					String flowers = json.getString("flowers");
					JSONArray flowersArray = new JSONArray(flowers);
					int len = flowersArray.length();
					// An empty page leaves the smallest id, and with it old_minFlowerId,
					// unchanged, so scrolling stops asking once the oldest rows are in. The break
					// leaves the switch, and the listener still ends the refresh.
					if (len == 0) {
						break;
					}
					for (int i = 0; i < len; i++) {
						FlowerListData flowerListData = new FlowerListData();
						json = flowersArray.getJSONObject(i);
						int flower_id = json.getInt("flower_id");
						// Each id joins the cursor list, lowering the minimum that the scroll
						// listener compares against.
						mFlowerIDs.add(flower_id);
						long recordtime_interval = json
								.getLong("recordtime_interval");
						String sender_avatar_path = json
								.getString("sender_avatar_path");
						int sender_id = json.getInt("sender_id");
						int sender_group_id = json.getInt("sender_group_id");
						int count = json.getInt("count");
						String sender_nickname = json
								.getString("sender_nickname");

						flowerListData.setAvatorPath(sender_avatar_path);
						flowerListData.setFlower_cnt(count);
						flowerListData.setInterval(recordtime_interval);
						flowerListData.setName(sender_nickname);
						flowerListData.setSender_id(sender_id);
						flowerListData.setSender_group_id(sender_group_id);
						// Appended at the end, so older pages land below the rows already shown.
						mFlowerListDatas.add(flowerListData);
					}
					if (mFlowerListAdapter != null) {
						mFlowerListAdapter.notifyDataSetChanged();
					}
				} else if (resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT) {
					AppTools.forceUpdate(mContext);
				}
			} catch (JSONException e) {
				try {
					if (json != null) {
						errorHandler(json.getInt("status"));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
			break;
		case GET_TRIP_FLOWER_NEW:
			try {
				json = new JSONObject(result);
				Log.i(TAG, "GET_TRIP_FLOWER_NEW=" + result.toString());
				int resutlCode = json.getInt("status");
				if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
					String flowers = json.getString("flowers");
					JSONArray flowersArray = new JSONArray(flowers);
					int len = flowersArray.length();
					if (len == 0) {
						break;
					}
					for (int i = 0; i < len; i++) {
						FlowerListData flowerListData = new FlowerListData();
						json = flowersArray.getJSONObject(i);
						int flower_id = json.getInt("flower_id");
						// Raises the maximum, so the next pull from the top asks only above these
						// rows.
						mFlowerIDs.add(flower_id);
						long recordtime_interval = json
								.getLong("recordtime_interval");
						String sender_avatar_path = json
								.getString("sender_avatar_path");
						int sender_id = json.getInt("sender_id");
						int count = json.getInt("count");
						String sender_nickname = json
								.getString("sender_nickname");
						int sender_group_id = json.getInt("sender_group_id");

						flowerListData.setAvatorPath(sender_avatar_path);
						flowerListData.setFlower_cnt(count);
						flowerListData.setInterval(recordtime_interval);
						flowerListData.setName(sender_nickname);
						flowerListData.setSender_id(sender_id);
						flowerListData.setSender_group_id(sender_group_id);
						// Inserting each row at index 0 reverses the page's order: a reply [a, b]
						// over rows [c] gives [b, a, c].
						mFlowerListDatas.add(0, flowerListData);
					}
					if (mFlowerListAdapter != null) {
						mFlowerListAdapter.notifyDataSetChanged();
					}
				} else if (resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT) {
					AppTools.forceUpdate(mContext);
				}
			} catch (JSONException e) {
				try {
					if (json != null) {
						errorHandler(json.getInt("status"));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
			break;
		case SEND_TRIP_FLOWER:
			try {
				json = new JSONObject(result);
				Log.i(TAG, result.toString());
				int resutlCode = json.getInt("status");
				if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
					// The rating is cleared and the controls are locked at once. getTripFlower
					// then reloads the count and send state and, since rows exist, asks for ids
					// above the largest.
					flowerRatingBar.setRating(0);
					flowerRatingBar.setIsIndicator(true);
					flowerSendButton.setEnabled(false);
					flowerSendButton
							.setText(getString(R.string.main_action_give_flower_done));
					getTripFlower();
				} else if (resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT) {
					AppTools.forceUpdate(mContext);
				}
			} catch (JSONException e) {
				try {
					if (json != null) {
						errorHandler(json.getInt("status"));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void resultHandler(int taskType, String result, ImageView v) {

	}

	/**
	 * Shows the guest prompt, for accounts that are not user type; both the footer and the send
	 * button route here.
	 */
	private void checkIsGuest() {
		AppTools.showGuest(mContext, this, Constants.FROM_MAIN);
	}
}
