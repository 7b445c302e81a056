/*
 * Builds a settings screen whose rows depend on two values read from app-private
 * SharedPreferences: whether the stored account type is a user, and whether Google Play is
 * available. Each row opens another screen, a mail chooser, a browser page or a store page. A
 * notice badge is driven by JSON carrying "status" and "new_count", first from the launching
 * intent and later from broadcasts passed to the activity's Handler. onResume also sets the badge
 * from the "read_notice" preference. Logout stops the notice service, advances the stored session
 * sequence and posts a Volley request. An OK reply clears the trip table and session preferences,
 * then restarts at login in a fresh task.
 */
package com.zalmerix;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.zalmerix.db.TripListDataSource;
import com.zalmerix.interfaces.MyResponseHandler;
import com.zalmerix.params.AccountType;
import com.zalmerix.params.Constants;
import com.zalmerix.params.Status_Code;
import com.zalmerix.services.NoticeService;
import com.zalmerix.utils.AppTools;
import com.zalmerix.utils.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MyResponseHandler so that the Volley callbacks in DoLogout can report through
 * resultHandler and errorHandler.
 */
public class SettingActivity extends BaseActivity implements
		MyResponseHandler {

	
	RelativeLayout profileLayout;
	RelativeLayout notifyLayout;
	RelativeLayout contactLayout;
	RelativeLayout trainLayout;
	RelativeLayout webLayout;
	RelativeLayout fbLayout;
	RelativeLayout encourageLayout;
	RelativeLayout aboutLayout;
	TextView logoutTextView;
	TextView registerTextView;
	View line1, line2, line3,line4;
	ImageView ivNotice;

	private TextView titleTextView;

	private String user_id;
	private String mSession_info;
	/**
	 * Task type that tags the logout reply when it reaches resultHandler, which acts on no other
	 * type.
	 */
	private final int DO_LOGOUT = 1;
	/**
	 * Created at field initialisation; it is opened and closed only around deleteAll after a
	 * successful logout.
	 */
	private TripListDataSource mDs = new TripListDataSource(this);

	private int currentPage = -1;
	private String secondTitle;
	BroadcastNotice broadcastNotice;
	
	private final String TAG = this.getClass().getSimpleName();

	private SharedPreferences app_settings;
	private Context mContext;
	private SimpleAdapter adapter;
	/**
	 * Set in onCreate: true only when the stored account_type equals AccountType.USER; the default
	 * of -1 applies when the key is absent.
	 */
	boolean mHasLogin = true;	//是否已經登入
	boolean hasGooglePlay;		//是否有 Google Play 商店
	/**
	 * Raw notice JSON shared by onCreate, the broadcast receiver and the Handler; the receiver
	 * writes it and the Handler parses it.
	 */
	String notice_data = "";
	protected boolean isProfile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app_settings = getSharedPreferences(getString(R.string.app_name),
				Context.MODE_PRIVATE);		
		mHasLogin = app_settings.getInt("account_type", -1) == AccountType.USER;
		// Defaults to true when never stored, so the rate row goes to the store unless the
		// preference is explicitly false.
		hasGooglePlay = app_settings.getBoolean("hasGooglePlay", true);
		user_id = app_settings.getString("user_id", "");
		setContentView(R.layout.activity_setting);
		mContext = this;
		System.gc();
		// Must run before anything below touches the views, since ivNotice and the row layouts are
		// only assigned here.
		initView();
		// Expects the launching intent to carry extras; if the "notice_data" key is absent this
		// yields null and the badge is left to onResume.
		notice_data = this.getIntent().getExtras().getString("notice_data", null);
		if (notice_data != null && !notice_data.isEmpty()) {
			try {
				JSONObject jsonObject = new JSONObject(notice_data);

				int resultCode = jsonObject.getInt("status");
				// Only an OK status changes the badge. For example, new_count 3 shows it and
				// new_count 0 hides it. Any other status leaves it as it is, and malformed JSON or
				// missing keys only print a stack trace.
				if (resultCode == Status_Code.MEMBER_STATUS_OK) {

					int count = jsonObject.getInt("new_count");
					if (count > 0) {
						ivNotice.setVisibility(View.VISIBLE);
					} else {
						ivNotice.setVisibility(View.GONE);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(getString(R.string.title_activity_setting));

		// Guests see the button as "login" and lose the profile, contact, training and notice rows
		// plus dividers 2 to 4. Logged-in users lose the register link and divider 1.
		if (!mHasLogin) {
			logoutTextView.setText(getString(R.string.setting_login));
			line2.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);
			line4.setVisibility(View.GONE);
			
			profileLayout.setVisibility(View.GONE);
			contactLayout.setVisibility(View.GONE);
			trainLayout.setVisibility(View.GONE);
			notifyLayout.setVisibility(View.GONE);
			
		} else {
			logoutTextView.setText(getString(R.string.setting_logout));
			line1.setVisibility(View.GONE);
			registerTextView.setVisibility(View.GONE);
		}
		
		findViewById(R.id.btnHome).setBackgroundResource(
				R.drawable.home);
		findViewById(R.id.btnHome).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						onBackPressed();
					}
				});
		
		registerTextView.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Intent intentReg = new Intent(mContext, RegisterActivity.class);
				SettingActivity.this.startActivity(intentReg);
			}
			
		});
		logoutTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The same button logs guests in, telling LoginActivity it was opened from
				// settings, and logs users out.
				if (!mHasLogin) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					intent.putExtra("intent_from", Constants.FROM_SETTING);
					intent.putExtra("intent_key_login", Constants.LOGIN_LOGIN);
					startActivity(intent);
				} else {
					DoLogout();
				}
			}
		});
		
		notifyLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, NoticeActivity.class);
				SettingActivity.this.startActivity(intent);
			}
		});

		profileLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mHasLogin) {
					Intent intent = new Intent(mContext, ProfileActivity.class);
					// When user_id is empty, no user_id extra is sent. When it is not empty it
					// must be numeric, since Integer.parseInt throws NumberFormatException
					// otherwise.
					if (!user_id.isEmpty()) {
						intent.putExtra("user_id", Integer.parseInt(user_id));
					}
					intent.putExtra("owner_id", -1);
					SettingActivity.this.startActivity(intent);
				}
			}
		});

		contactLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String uriText = "";
				try {
					// The subject is URL-encoded as UTF-8, a charset every Java platform must
					// support. If encoding ever failed, uriText would stay empty.
					uriText = "mailto:"
							+ getString(R.string.customer_service_mail)
							+ "?subject="
							+ URLEncoder.encode(
									getString(R.string.main_contact_subject),
									"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Uri uri = Uri.parse(uriText);
				Intent it = new Intent(Intent.ACTION_SENDTO);
				it.setData(uri);
				// The chooser lets the user pick which app handles the mailto ACTION_SENDTO
				// intent.
				SettingActivity.this.startActivity(Intent.createChooser(it,
						getString(R.string.main_select_main_app)));
			}
		});

		trainLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mHasLogin) {
					Intent intent = new Intent(mContext, WebActivity.class);
					// Locale.toString gives language_COUNTRY. For example, "zh_HK" picks the TW
					// guide, while "en_US" or a bare "ja" with no country falls through to the
					// English guide.
					String slang = Locale.getDefault().toString();
					
					if(slang.equals("ja_JP")){
						// Uses the same "intetn_url" extra key as the web row below.
						intent.putExtra("intetn_url", getString(R.string.new_user_guide_jp));
					} else if (slang.equals("zh_TW") || slang.equals("zh_HK")) {
						intent.putExtra("intetn_url", getString(R.string.new_user_guide_tw));
					} else if (slang.equals("zh_CN")) {
						intent.putExtra("intetn_url", getString(R.string.new_user_guide_cn));
					} else {
						intent.putExtra("intetn_url", getString(R.string.new_user_guide_en));
					}
					intent.putExtra("intent_has_title", true);
					intent.putExtra("intent_title",
							getString(R.string.setting_train));
					SettingActivity.this.startActivity(intent);
				}
			}
		});

		webLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WebActivity.class);
				intent.putExtra("intetn_url",
						getString(R.string.official_site));
				intent.putExtra("intent_has_title", true);
				intent.putExtra("intent_title",
						getString(R.string.setting_zalmerix_web));
				SettingActivity.this.startActivity(intent);
			}
		});

		fbLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(getString(R.string.fb_fan_page)));
				startActivity(browserIntent);
			}
		});

		encourageLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				// Tries the market: URI first. ActivityNotFoundException means no app handles it,
				// so the http store page is opened instead.
				if (hasGooglePlay) {
					final String appPackageName = getPackageName();
					try {
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://details?id="
										+ appPackageName)));
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id="
										+ appPackageName)));
					}
				} else {
					// Without Google Play, shows a dialog whose only button cancels it.
					CustomDialog.Builder dialog = new CustomDialog.Builder(
							mContext);
					dialog.setTitle(getString(R.string.app_name));
					dialog.setMessage(getString(R.string.setting_no_googleplay));
					dialog.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					dialog.create().show();
				}
			}
		});

		aboutLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SettingAboutActivity.class);
				SettingActivity.this.startActivity(intent);
			}
		});
	}

	private void initView() {
		notifyLayout = (RelativeLayout) findViewById(R.id.rl1);
		logoutTextView = (TextView) findViewById(R.id.logoutTextView);
		registerTextView = (TextView) findViewById(R.id.registerTextView);
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		line3 = findViewById(R.id.line3);
		line4 = findViewById(R.id.line4);
		ivNotice = (ImageView) findViewById(R.id.ivNotice);
		
		profileLayout = (RelativeLayout) findViewById(R.id.rl2);
		contactLayout = (RelativeLayout) findViewById(R.id.rl3);
		trainLayout = (RelativeLayout) findViewById(R.id.rl4);
		webLayout = (RelativeLayout) findViewById(R.id.rl5);
		fbLayout = (RelativeLayout) findViewById(R.id.rl6);
		encourageLayout = (RelativeLayout) findViewById(R.id.rl7);
		aboutLayout = (RelativeLayout) findViewById(R.id.rl8);
	}
	
	@Override
	protected void onPause() {
		// The receiver is registered in onResume and unregistered here, so broadcasts update the
		// badge only while this screen is in the foreground.
		if(broadcastNotice != null)
			unregisterReceiver(broadcastNotice);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// A new receiver is created on every resume, matching the unregister in onPause.
		broadcastNotice =  new BroadcastNotice();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zalmerix.updatenotice");
		registerReceiver(broadcastNotice, filter);

		// onResume runs after onCreate, so this value overrides the badge set from the intent's
		// notice data. A missing "read_notice" key counts as read and hides the badge.
		boolean isNoticeRead = app_settings.getBoolean("read_notice", true);
		if (isNoticeRead) {
			ivNotice.setVisibility(View.GONE);
		} else {
			ivNotice.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	/**
	 * Called from the Volley error listener with MEMBER_STATUS_NETWORK_FAIL; AppTools turns the
	 * code into a message.
	 */
	public void errorHandler(int errorcode) {
		AppTools.showErrorMessage(mContext, errorcode);
	}

	/**
	 * Acts only on DO_LOGOUT. A status other than MEMBER_STATUS_OK leaves the user on this screen
	 * with nothing shown, and a JSON error is only printed.
	 */
	public void resultHandler(int taskType, String result) {
		if (taskType == DO_LOGOUT) {
			try {
				JSONObject jsonObject = new JSONObject(result);

				int resultCode = jsonObject.getInt("status");
				if (resultCode == Status_Code.MEMBER_STATUS_OK) {
					// The table is opened, cleared and closed in this order on every logout, so no
					// data source stays open afterwards.
					mDs.open();
					mDs.deleteAll();
					mDs.close();

					Editor editor = app_settings.edit();
					// SharedPreferences treats a null value as removing the key, so later reads of
					// session_id get their default.
					editor.putString("session_id", null);
					editor.putInt("account_type", -1);

					// commit writes synchronously, so the login screen started next already sees
					// the cleared session and account type.
					editor.commit();

					Intent intent = new Intent(mContext, LoginActivity.class);
					intent.putExtra("intent_from", Constants.FROM_SETTING);
					intent.putExtra("intent_key_login", Constants.LOGIN_LOGIN);
					// These flags clear the existing back stack and start login in a new task;
					// finish also ends this screen.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops NoticeService before the request is sent, whatever the server later replies.
	 */
	private void DoLogout() {
		Intent intent = new Intent();
    	intent.setClass(this, NoticeService.class);
    	stopService(intent);
		String session_id = app_settings.getString("session_id", "");
		String session_key = app_settings.getString("session_key", "");
		long session_sequence = app_settings.getLong("session_sequence", 0);

		Editor editor = app_settings.edit();
		// The stored sequence goes up by one and the sent sequence by two. For example, a stored 5
		// becomes 6 in preferences while 7 goes into the session info.
		session_sequence++;
		editor.putLong("session_sequence", session_sequence);
		editor.commit();

		session_sequence++;
		// Kept in a field because getParams reads it later, when Volley builds the request body.
		mSession_info = AppTools.getSessionInfo(session_id, session_key,
				session_sequence);

		String url = getString(R.string.api_url)
				+ getString(R.string.api_member_logout);

		String tag_string_req = "DO_LOGOUT";
		StringRequest strReq = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						resultHandler(DO_LOGOUT, response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d(TAG, "Error: " + error.getMessage());
						errorHandler(Status_Code.MEMBER_STATUS_NETWORK_FAIL);
					}
				}) {
			// Volley calls this when it encodes the POST body, sending the session info with the
			// client OS and version strings.
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("session_info", mSession_info);

				// 客戶端系統
				params.put("client_os", getString(R.string.os));

				// 客戶端版本號
				params.put("client_version", getString(R.string.version));
				return params;
			}
		};

		// Adding request to request queue
		strReq.setRetryPolicy(new DefaultRetryPolicy(
				20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// The request is queued with the tag "DO_LOGOUT"; its listeners then route into
		// resultHandler or errorHandler.
		AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
	}

	/**
	 * The image-view variant of the interface callback does nothing on this screen.
	 */
	@Override
	public void resultHandler(int taskType, String result, ImageView v) {

	}

	public class BroadcastNotice extends BroadcastReceiver{
		// Receives updated notice data and refreshes the notice badge
		@Override
		public void onReceive(Context context, Intent intent) {
			// Stores the payload in the shared field and hands parsing to the Handler with message
			// code 1.
			notice_data = intent.getExtras().getString("notice_data");
			Message msg = handler.obtainMessage();
			msg.what = 1;
			handler.sendMessage(msg);
		}  
	}
	/**
	 * Handles only message code 1, applying the same status and new_count rule as onCreate; empty
	 * or null data leaves the badge unchanged.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 1:
					if (notice_data != null && !notice_data.isEmpty()) {
						try {
							JSONObject jsonObject = new JSONObject(notice_data);

							int resultCode = jsonObject.getInt("status");
							if (resultCode == Status_Code.MEMBER_STATUS_OK) {

								int count = jsonObject.getInt("new_count");
								if (count > 0) {
									ivNotice.setVisibility(View.VISIBLE);
								} else {
									ivNotice.setVisibility(View.GONE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
			}
		}
	};
}
