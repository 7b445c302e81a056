/*
 * Shows a user's profile screen, fetches its data from the server, and lets a regular user account
 * follow or unfollow the shown user. onCreate binds the views and click handlers. Every onResume
 * reads the launching intent's ids, picks the id to show into mHandle_id, sets button visibility
 * and posts a profile request. Volley answers come back through resultHandler, which parses the
 * JSON, fills the views and keeps mFollowing in step with the server, so the follow button knows
 * which request to send next. Both request methods share the session_sequence counter in
 * SharedPreferences and advance it before each call.
 */
package com.zalmerix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalmerix.interfaces.MyResponseHandler;
import com.zalmerix.params.AccountType;
import com.zalmerix.params.Status_Code;
import com.zalmerix.utils.AppTools;
import com.zalmerix.utils.DataUtil;
import com.zalmerix.utils.RoundedImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MyResponseHandler so the Volley listeners below can hand their raw answers to
 * resultHandler and errorHandler with a task code.
 */
public class ProfileActivity extends BaseActivity implements
		MyResponseHandler {

	/**
	 * Taken from the runtime class, so a subclass would log under its own name.
	 */
	private final String TAG = this.getClass().getSimpleName();

	private ImageView btnBack, aboutM, aboutF, aboutFF, aboutS, aboutTrip, btnFollow, btnAbout,
			aboutP, gm_star;
	private RoundedImageView aboutAvator;
	private TextView aboutTitle, aboutInterval, tvAboutTrip,
			tvAboutTripCount, tvAboutM, tvAboutF, tvAboutFCount, tvAboutFF,
			tvAboutFFCount, tvAboutS, tvAboutSCount, tvAboutP, tvAboutPCount;

	private ImageView aboutPhoto;
	private TableLayout mainLayout, subLayout;

	private Context mContext;
	private TextView profile_name, profile_motto, profile_dream,
			profile_favor;

	/**
	 * mFollowing is 0 when the shown user is not followed and anything else when followed; it
	 * changes only from a profile answer or a successful follow or unfollow. mHandle_id is the id
	 * actually shown and acted on, copied from mUser_id or mOwner_id in onResume.
	 */
	private int mFollowing, mHandle_id, accountType, mOwner_id, mUser_id;
	private String mNickName;
	private String mSession_info;
	private SharedPreferences app_settings;

	RelativeLayout loadingLayout;

	/**
	 * Task codes passed to resultHandler to choose how an answer is parsed.
	 */
	private final static int GET_USER_PROFILE = 0;
	private final static int DO_USER_FOLLOW = 1;
	private final static int DO_USER_UNFOLLOW = 2;
	/**
	 * Group 1 gets the star badge and coloured avatar border; the value is also forwarded to
	 * MyProfileActivity.
	 */
	private int mGroup_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		setContentView(R.layout.activity_profile);
		initViews();

		app_settings = getSharedPreferences(getString(R.string.app_name),
				Context.MODE_PRIVATE);

		// -1 when nothing is stored; any value other than AccountType.USER hides the follow button
		// in onResume.
		accountType = app_settings.getInt("account_type", -1);

		mainLayout.setVisibility(View.VISIBLE);
		subLayout.setVisibility(View.GONE);

		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
		// The overlay is hidden only by the profile request's listeners, so it stays up if
		// onResume starts no request.
		loadingLayout.setVisibility(View.VISIBLE);

		// Swaps the main table for the detail table; onBackPressed swaps it back.
		aboutM.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mainLayout.getVisibility() == View.VISIBLE) {
					mainLayout.setVisibility(View.GONE);
					subLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		btnFollow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// mFollowing is not changed until the server answers OK, so a second tap before
				// that sends the same request again.
				if (mFollowing == 0) {
					setUserFollow(mHandle_id, true);
				} else {
					setUserFollow(mHandle_id, false);
				}

			}

		});

		aboutF.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, FollowAndFansActivity.class);
				i.putExtra("isFans", true);
				i.putExtra("user_id", mHandle_id);
				startActivity(i);

			}
		});

		aboutTrip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, TripListActivity.class);
				i.putExtra("owner_id", mHandle_id);
				i.putExtra("nickname", mNickName);

				// CLEAR_TASK together with NEW_TASK starts the trip list in a fresh task, clearing
				// this activity and everything beneath it from the back stack.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		});

		aboutFF.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, FollowAndFansActivity.class);
				i.putExtra("isFans", false);
				i.putExtra("user_id", mHandle_id);
				startActivity(i);

			}
		});

		// Request code 1 is not checked in onActivityResult; any RESULT_OK answer reloads the
		// images.
		btnAbout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(mContext, MyProfileActivity.class);
				i.putExtra("title", mNickName);
				i.putExtra("group_id", mGroup_id);
				startActivityForResult(i, 1);
			}
		});

	}

	@Override
	protected void onResume() {
		// Parsed with Integer.parseInt below, so the stored value must be a decimal integer; the
		// default "-2" never matches a positive owner id.
		String my_id = app_settings.getString("user_id", "-2");
		// Receiving the data from previous activity
		Bundle bundle = getIntent().getExtras();

		// Read on every resume, so coming back from another screen fetches the profile again; the
		// intent must carry extras.
		mGroup_id = bundle.getInt("group_id", -1);
		mOwner_id = bundle.getInt("owner_id", -1);
		mUser_id = bundle.getInt("user_id", -1);

		Log.i(TAG, "owner_id=" + mOwner_id);
		Log.i(TAG, "user_id=" + mUser_id);

		// Baseline visibility by account type; the branches below may override it.
		if (accountType != AccountType.USER) {
			btnFollow.setVisibility(View.GONE);
		} else {
			btnFollow.setVisibility(View.VISIBLE);
		}

		// Example: user_id=12 with no owner_id (-1) takes the first branch, hides follow, shows
		// about and fetches 12. owner_id=30 with no user_id takes the second, and shows follow
		// only if 30 differs from the stored user_id and the account is a USER. With both ids set
		// or neither, no request is sent, mHandle_id keeps its earlier value and the loading
		// overlay stays visible.
		if (mUser_id > 0 && mOwner_id < 0) {
			btnFollow.setVisibility(View.GONE);
			btnAbout.setVisibility(View.VISIBLE);
		
			mHandle_id = mUser_id;
			getProfileInfo(mUser_id);
		} else if (mOwner_id > 0 && mUser_id < 0) {
			if (mOwner_id == Integer.parseInt(my_id)) {
				btnFollow.setVisibility(View.GONE);
				btnAbout.setVisibility(View.VISIBLE);
			} else {
				if (accountType != AccountType.USER) {
					btnFollow.setVisibility(View.GONE);
				} else {
					btnFollow.setVisibility(View.VISIBLE);
				}
				btnAbout.setVisibility(View.GONE);
			}
			mHandle_id = mOwner_id;
			getProfileInfo(mOwner_id);
		}

		// Group 1 shows the star and the gm_color border; every other group gets a white border
		// and no star.
		if (mGroup_id == 1) {
			gm_star.setVisibility(View.VISIBLE);
			aboutAvator.setBorderColor(mContext.getResources().getColor(
					R.color.gm_color));
			aboutAvator.setBorderWidth(R.dimen.gm_star_width);
			aboutAvator.setBackgroundColor(mContext.getResources().getColor(
					android.R.color.transparent));

		} else {
			gm_star.setVisibility(View.GONE);
			aboutAvator.setBorderColor(mContext.getResources().getColor(
					android.R.color.white));
			aboutAvator.setBorderWidth(R.dimen.gm_star_width);
		}

		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Back first closes the detail table, and only leaves the activity when the main table is
		// already showing.
		if (subLayout.getVisibility() == View.VISIBLE) {
			mainLayout.setVisibility(View.VISIBLE);
			subLayout.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both pictures are reloaded from the paths stored under background_path and avatar_path.
		if (resultCode == RESULT_OK) {
			String background_path = app_settings.getString("background_path",
					"");
			// An empty path or the placeholder file name falls back to the bundled drawable;
			// otherwise Glide loads the path without its memory cache, so an earlier in-memory
			// copy is not reused.
			if (background_path.isEmpty()
					|| background_path.equals(getString(R.string.empty_jpg_bg)))
				aboutPhoto.setImageResource(R.drawable.user_background);
			else
				Glide.with(mContext).load(background_path)
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.skipMemoryCache(true).into(aboutPhoto);

			String avatar_path = app_settings.getString("avatar_path", "");
			if (avatar_path.isEmpty()
					|| avatar_path.equals(getString(R.string.empty_jpg_avatar)))
				aboutAvator.setImageResource(R.drawable.portrait);
			else
				Glide.with(mContext).load(avatar_path)
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.skipMemoryCache(true).into(aboutAvator);
		}
	}

	/**
	 * Must run after setContentView, since findViewById searches the inflated layout.
	 */
	private void initViews() {
		btnBack = (ImageView) findViewById(R.id.btnBack);

		aboutAvator = (RoundedImageView) findViewById(R.id.aboutAvator);
		aboutPhoto = (ImageView) findViewById(R.id.aboutPhoto);
		aboutInterval = (TextView) findViewById(R.id.aboutInterval);
		aboutTitle = (TextView) findViewById(R.id.aboutTitle);

		btnFollow = (ImageView) findViewById(R.id.btnFollow);
		btnAbout = (ImageView) findViewById(R.id.btnAbout);

		aboutTrip = (ImageView) findViewById(R.id.aboutTrip);
		tvAboutTrip = (TextView) findViewById(R.id.tvAboutTrip);
		tvAboutTripCount = (TextView) findViewById(R.id.tvAboutTripCount);

		aboutM = (ImageView) findViewById(R.id.aboutM);
		tvAboutM = (TextView) findViewById(R.id.tvAboutM);

		aboutF = (ImageView) findViewById(R.id.aboutF);
		tvAboutF = (TextView) findViewById(R.id.tvAboutF);
		tvAboutFCount = (TextView) findViewById(R.id.tvAboutFCount);

		aboutFF = (ImageView) findViewById(R.id.aboutFF);
		tvAboutFF = (TextView) findViewById(R.id.tvAboutFF);
		tvAboutFFCount = (TextView) findViewById(R.id.tvAboutFFCount);

		aboutS = (ImageView) findViewById(R.id.aboutS);
		tvAboutS = (TextView) findViewById(R.id.tvAboutS);
		tvAboutSCount = (TextView) findViewById(R.id.tvAboutSCount);

		aboutP = (ImageView) findViewById(R.id.aboutP);
		tvAboutP = (TextView) findViewById(R.id.tvAboutP);
		tvAboutPCount = (TextView) findViewById(R.id.tvAboutPCount);

		mainLayout = (TableLayout) findViewById(R.id.tb1);
		subLayout = (TableLayout) findViewById(R.id.tb2);

		profile_name = (TextView) findViewById(R.id.profile_name);
		profile_motto = (TextView) findViewById(R.id.profile_motto);
		profile_dream = (TextView) findViewById(R.id.profile_dream);
		profile_favor = (TextView) findViewById(R.id.profile_favor);
		gm_star = (ImageView) findViewById(R.id.gm_star);

	}

	/**
	 * Posts a profile request for user_id; the answer is parsed under GET_USER_PROFILE and hides
	 * the loading overlay whether it succeeds or fails.
	 */
	private void getProfileInfo(final int user_id) {
		String sessionId = app_settings.getString("session_id", "");
		String sessionKey = app_settings.getString("session_key", "");
		long sessionSequence = app_settings.getLong("session_sequence", 0);
		SharedPreferences.Editor ed;
		ed = app_settings.edit();
		// The stored counter goes up by one and the request uses one more: a stored 5 is saved as
		// 6 and 7 is sent; the next call saves 7 and sends 8, so each sent value is new. commit
		// writes synchronously before the request is built.
		ed.putLong("session_sequence", ++sessionSequence);
		ed.commit();
		final String session_info = AppTools.getSessionInfo(sessionId, sessionKey,
				++sessionSequence);
		String url = getString(R.string.api_url) + getString(R.string.api_user);
		String tag_string_req = "user_profile";
		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, response.toString());
						resultHandler(GET_USER_PROFILE, response);
						// Hidden after resultHandler, so the overlay stays up while the answer is
						// parsed.
						loadingLayout.setVisibility(View.GONE);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						VolleyLog.d(TAG, "Error: " + error.getMessage());
						errorHandler(Status_Code.MEMBER_STATUS_NETWORK_FAIL);
						loadingLayout.setVisibility(View.GONE);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// Volley builds the body only when it sends the request; session_info is this
				// call's own, so a later getProfileInfo or setUserFollow call cannot replace it.
				params.put("session_info", session_info);
				params.put("target_user_id", "" + user_id);
				params.put("client_os", getString(R.string.os));
				params.put("client_version", getString(R.string.version));
				return params;
			}

		};
		DefaultRetryPolicy retry;
		// 20000 ms initial timeout with Volley's default retry count and backoff multiplier.
		retry = new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		strReq.setRetryPolicy(retry);
		AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

	}

	/**
	 * Same session sequence handling as getProfileInfo, but sends only session_info and
	 * target_user_id and leaves the loading overlay alone.
	 */
	private void setUserFollow(final int user_id, final boolean bFollow) {
		String sessionId = app_settings.getString("session_id", "");
		String sessionKey = app_settings.getString("session_key", "");
		long sessionSequence = app_settings.getLong("session_sequence", 0);
		SharedPreferences.Editor ed;
		ed = app_settings.edit();
		ed.putLong("session_sequence", ++sessionSequence);
		ed.commit();
		final String session_info = AppTools.getSessionInfo(sessionId, sessionKey,
				++sessionSequence);
		String url = "";
		String tag_string_req = "";
		// bFollow picks both the endpoint and the queue tag: false unfollows, true follows.
		if (!bFollow) {
			url = getString(R.string.api_url)
					+ getString(R.string.api_user_unfollow);
			tag_string_req = "user_unfollow";

		} else {
			url = getString(R.string.api_url)
					+ getString(R.string.api_user_follow);
			tag_string_req = "user_follow";
		}

		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, response.toString());
						// The task code tells resultHandler which follow state to store on
						// success.
						if (bFollow) {
							resultHandler(DO_USER_FOLLOW, response);
						} else
							resultHandler(DO_USER_UNFOLLOW, response);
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
				params.put("target_user_id", "" + user_id);
				return params;
			}
		};

		DefaultRetryPolicy retry = new DefaultRetryPolicy(20000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		strReq.setRetryPolicy(retry);
		AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The overload with an ImageView is required by the interface but does nothing here.
	 */
	@Override
	public void resultHandler(int taskType, String result, ImageView v) {

	}

	@Override
	public void errorHandler(int errorcode) {
		// Every failure path in this activity ends here, with either a server status or
		// MEMBER_STATUS_NETWORK_FAIL.
		AppTools.showErrorMessage(mContext, errorcode);

	}

	/**
	 * Each branch reads a top-level "status" and acts only on OK or on the update-needed code; any
	 * other status changes nothing on screen.
	 */
	@Override
	public void resultHandler(int taskType, String result) {
		JSONObject json = null;
		String user_info;
		int resutlCode;

		switch (taskType) {
		case GET_USER_PROFILE:

			try {
				json = new JSONObject(result);
				Log.i(TAG, result.toString());
				// getInt throws when "status" is missing, which jumps to the catch with json
				// already set.
				resutlCode = json.getInt("status");

				if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
					user_info = json.getString("user_info");
					// From here json holds the nested user_info object, which has no "status", so
					// a JSONException below shows the incomplete-answer message (0).
					json = new JSONObject(user_info);
					String avatar_path = json.getString("avatar_path");
					String background_path = json.getString("background_path");
					// Every key read here must be present, including postcard and town whose
					// values are dropped; one missing key throws and abandons the remaining view
					// updates.
					int befollow = json.getInt("befollow");
					String dream = json.getString("dream");
					String favorite_city = json.getString("favorite_city");
					int follow = json.getInt("follow");
					mFollowing = json.getInt("following");
					String motto = json.getString("motto");
					String nickname = json.getString("nickname");
					int post_trip = json.getInt("post_trip");
					json.getString("postcard");
					// Scaled by 1000 before formatting, so a value of 86400 reaches
					// DataUtil.getIntervalString as 86400000.
					long register_interval = json
							.getLong("register_interval") * 1000;
					int reviews = json.getInt("reviews");
					String site = json.getString("site");
					json.getString("town");

					if (nickname == null)
						aboutTitle.setText("");
					else
						aboutTitle.setText(AppTools.formatString(8, nickname));// nick_name

					mNickName = nickname;

					// Icon choice follows the same rule as the click handler: about_add1 for 0,
					// about_add2 for anything else.
					if (mFollowing == 0)
						btnFollow.setImageResource(R.drawable.about_add1);
					else
						btnFollow.setImageResource(R.drawable.about_add2);

					profile_dream.setText(dream);
					profile_name.setText(nickname);
					profile_favor.setText(favorite_city);
					profile_motto.setText(motto);

					if (avatar_path.isEmpty()
							|| avatar_path.equals(getString(R.string.empty_jpg_avatar)))
						aboutAvator.setImageResource(R.drawable.portrait);
					else
						Glide.with(mContext).load(avatar_path)
								.diskCacheStrategy(DiskCacheStrategy.SOURCE)
								.skipMemoryCache(true).into(aboutAvator);

					// Unlike the avatar, the background load also shows user_background if Glide
					// fails to load the path.
					if (background_path.isEmpty()
							|| background_path.equals(getString(R.string.empty_jpg_bg)))
						aboutPhoto.setImageResource(R.drawable.user_background);
					else {
						Glide.with(mContext).load(background_path)
								.error(R.drawable.user_background)
								.diskCacheStrategy(DiskCacheStrategy.SOURCE)
								.skipMemoryCache(true).into(aboutPhoto); 
					}
					Log.i(TAG, "background_path=" + background_path); 

					aboutInterval.setText(DataUtil.getIntervalString(mContext,
							register_interval) + " " + getString(R.string.join));

					// A zero trip count shows about_trip2 and "0"; any other count shows
					// about_trip1 and the number.
					if (post_trip == 0) {
						aboutTrip.setImageResource(R.drawable.about_trip2);
						tvAboutTripCount.setText("0");
					} else {
						aboutTrip.setImageResource(R.drawable.about_trip1);
						tvAboutTripCount.setText(post_trip + "");
					}

					aboutF.setImageResource(R.drawable.about_ff1);
					tvAboutFCount.setText(follow + "");

					aboutFF.setImageResource(R.drawable.about_f1);
					tvAboutFFCount.setText(befollow + "");

					tvAboutSCount.setText(reviews + "");
					// site is shown as the text the server returned.
					tvAboutPCount.setText(site + "");

				} else if (resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT) {
					AppTools.forceUpdate(mContext);
				}
			} catch (JSONException e) {
				// json stays null when the response is not valid JSON
				if (json != null) {
					try {
						// A missing "status" reports code 0 rather than throwing a second time.
						int errorcode = json.has("status") ? json.getInt("status") : 0;
						errorHandler(errorcode);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				e.printStackTrace();
			}
			break;
		case DO_USER_FOLLOW:
			try {
				json = new JSONObject(result);
				Log.i(TAG, result.toString());
				resutlCode = json.getInt("status");

				if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
					// On OK the stored state and icon flip to following; any other status leaves
					// both unchanged.
					mFollowing = 1;
					btnFollow.setImageResource(R.drawable.about_add2);
				} else if (resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT) {
					AppTools.forceUpdate(mContext);
				}
			} catch (JSONException e) {
				if (json != null) {
					try {
						// No has check here: when "status" is missing, this throws again, only the
						// stack trace is printed and no message is shown.
						int errorcode = json.getInt("status");
						errorHandler(errorcode);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				e.printStackTrace();
			}
			break;

		case DO_USER_UNFOLLOW:
			try {
				json = new JSONObject(result);
				Log.i(TAG, result.toString());
				resutlCode = json.getInt("status");

				if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
					// On OK the stored state and icon flip back to not following, so the next tap
					// sends a follow request.
					mFollowing = 0;
					btnFollow.setImageResource(R.drawable.about_add1);
				} else if (resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT) {
					AppTools.forceUpdate(mContext);
				}
			} catch (JSONException e) {
				if (json != null) {
					try {
						int errorcode = json.getInt("status");
						errorHandler(errorcode);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
}
