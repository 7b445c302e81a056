/*
 * Lets a user change their password and, unless opened from the profile, sign in again with it.
 * The old password arrives prefilled from the launching intent. Two new-password fields are
 * checked as the user types, so the modify button is enabled only when the new password has at
 * least 6 characters and the confirmation matches it. Pressing the button posts the old and new
 * passwords with a session token to the modify-password API through Volley, and the reply comes
 * back through resultHandler. On success the screen either closes or calls doLogin, whose reply
 * stores the returned session data and opens the trip list.
 */
package com.zalmerix;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import com.andreabaccega.widget.FormEditText;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.zalmerix.interfaces.MyResponseHandler;
import com.zalmerix.params.AccountType;
import com.zalmerix.params.Status_Code;
import com.zalmerix.utils.AppTools;
import com.zalmerix.utils.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity implements MyResponseHandler {
	private final String TAG = this.getClass().getSimpleName();
	private FormEditText etOldPassword, etNewPassword, etNewPassword1;
	private ImageView btnBack,ivNewPWCheck,ivNewPW1Check;
	private Button btnModify;
	private Context mContext;
	private SharedPreferences app_settings;
	/**
	 * These values are read inside the requests' getParams, which Volley calls when it builds the
	 * body, so each must be set before its request is queued.
	 */
	private String mId, mSession_info, mNewPassword1, mOldPassword, mNewPassword;
	/**
	 * Task types passed to resultHandler so it can tell the password-change reply from the login
	 * reply.
	 */
	private static final int DO_MODIFY_PW = 0;
	private static final int DO_USER_LOGIN = 1;
	/**
	 * Check marks that must all be visible before checkAllValid enables the modify button;
	 * onCreate fills it with the two new-password marks.
	 */
	private List<View> validImageViews = new ArrayList<View>();
	/**
	 * Set from the launching intent: true makes a successful change just close this screen, false
	 * makes it call doLogin with the new password.
	 */
	boolean fromProfile = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpw);
		mContext = this;
		initViews();
		app_settings = getSharedPreferences(getString(R.string.app_name),
				MODE_PRIVATE);
		Bundle bundle = getIntent().getExtras();
		// Expected extras are id (the login id later sent by doLogin), old_pw (prefills the old
		// password) and fromProfile.
		mId = bundle.getString("id", "");
		String oldPW = bundle.getString("old_pw", "");
		etOldPassword.setText(oldPW);
		fromProfile = bundle.getBoolean("fromProfile", false);
		
		validImageViews.add(ivNewPWCheck);
		validImageViews.add(ivNewPW1Check);
		// Editing the first field also rechecks the confirmation mark, because a change here can
		// make or break the match; e.g. with both fields "abcdef" both marks show, and deleting
		// one character here leaves "abcde" (5 characters), which hides both.
		etNewPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String ss = s.toString();
				if(s.length() >= 6) {
					ivNewPWCheck.setVisibility(View.VISIBLE);
					if((etNewPassword1.getText().toString().length() >= 6) && etNewPassword1.getText().toString().equals(ss)) {
						ivNewPW1Check.setVisibility(View.VISIBLE);
					} else {
						ivNewPW1Check.setVisibility(View.INVISIBLE);
					}
				} else {
					ivNewPWCheck.setVisibility(View.INVISIBLE);
					ivNewPW1Check.setVisibility(View.INVISIBLE);
				}
				checkAllValid();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// The confirmation mark needs at least 6 characters and an exact match with the first
		// field; the old password field takes no part in enabling the button.
		etNewPassword1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String ss = s.toString();
				if((s.length() >= 6) && etNewPassword.getText().toString().equals(ss)) {
					ivNewPW1Check.setVisibility(View.VISIBLE);
				} else {
					ivNewPW1Check.setVisibility(View.INVISIBLE);
				}
				checkAllValid();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		btnModify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etOldPassword.getWindowToken(), 0);
				// The session token is built from the stored id, key and sequence; the sequence is
				// advanced and committed first, so a later request reads the higher number.
				String session_id = app_settings
						.getString("session_id", "");
				String session_key = app_settings
						.getString("session_key", "");
				long session_sequence = app_settings.getLong(
						"session_sequence", 0);

				SharedPreferences.Editor editor = app_settings.edit();
				editor.putLong("session_sequence", ++session_sequence);
				editor.commit();

				mSession_info = AppTools.getSessionInfo(session_id,
						session_key, ++session_sequence);

				// Copied into fields here because getParams reads them later, when Volley builds
				// the request body.
				mOldPassword = etOldPassword.getText().toString();
				mNewPassword = etNewPassword.getText().toString();
				String url = getString(R.string.api_url)
						+ getString(R.string.api_member_modify_password);
				String tag_string_req = "modifypw";
				StringRequest strReq = new StringRequest(Method.POST, url,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								Log.d(TAG, response.toString());
								resultHandler(DO_MODIFY_PW, response);
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								VolleyLog.d(TAG, "Error: " + error.getMessage());
								// Any Volley error, such as a timeout or an error response, is
								// reported as a network failure.
								errorHandler(Status_Code.MEMBER_STATUS_NETWORK_FAIL);
							}
						}) {
					@Override
					protected Map<String, String> getParams() {
						// Posting parameters to modify password url
						Map<String, String> params = new HashMap<String, String>();
						params.put("session_info", mSession_info);
						params.put("old_password", mOldPassword);
						params.put("new_password", mNewPassword);
						params.put("client_os", getString(R.string.os));
						params.put("client_version", getString(R.string.version));
						return params;
					}
				};
				// Adding request to request queue
				strReq.setRetryPolicy(new DefaultRetryPolicy(20000,
						DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

				// Queued under the tag "modifypw" with a 20000 ms timeout per attempt and Volley's
				// default retry count and backoff multiplier.
				AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
			}
		});
	}

	private void initViews() {
		etOldPassword = (FormEditText) findViewById(R.id.etOldPassword);
		etNewPassword = (FormEditText) findViewById(R.id.etNewPassword);
		etNewPassword1 = (FormEditText) findViewById(R.id.etNewPassword1);
		ivNewPWCheck = (ImageView) findViewById(R.id.ivNewPWCheck);
		ivNewPW1Check = (ImageView) findViewById(R.id.ivNewPW1Check);
		btnModify = (Button) findViewById(R.id.btnModify);
		btnBack = (ImageView) findViewById(R.id.btnBack);
	}

	/**
	 * Enables the modify button only when all validation check marks are visible
	 */
	private void checkAllValid() {
		boolean bOK = true;
		for (View view : validImageViews) {
			if (view.getVisibility() != View.VISIBLE)
				bOK = false;
		}
		btnModify.setEnabled(bOK);
	}

	@Override
	public void resultHandler(int taskType, String result) {
		JSONObject json = null;
		switch (taskType) {
		case DO_MODIFY_PW:
			try {
				json = new JSONObject(result);
				Log.i(TAG, result.toString());
				// Only the status field decides the outcome: OK shows the success dialog,
				// NEED_UPDATE_CLIENT forces an update, and any other code shows the generic
				// failure dialog.
				int resutlCode = json.getInt("status");
				if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
					CustomDialog.Builder builder = new CustomDialog.Builder(
							mContext);
					builder.setTitle(R.string.modify_pw_success);
					builder.setMessage(R.string.modify_pw_success_message);
					builder.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
									// From the profile the screen just closes; otherwise doLogin
									// signs in again with the new password.
									if(fromProfile == true) {
										finish();
									} else {
										doLogin();
									}
								}
							});
					builder.create().show();
				} else if (resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT) {
					AppTools.forceUpdate(mContext);
				} else {
					CustomDialog.Builder builder = new CustomDialog.Builder(
							mContext);
					builder.setTitle(R.string.modify_pw_fail);
					builder.setMessage(R.string.modify_pw_fail_message);
					builder.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							});
					builder.create().show();
				}
			} catch (JSONException e) {
				// json is non-null only when the body parsed but reading a field failed; the
				// status is then read again and, if present, reported through errorHandler, while
				// a body that is not JSON only prints the stack trace.
				if (json != null) {
					try {
						errorHandler(json.getInt("status"));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				e.printStackTrace();
			}
			break;
		case DO_USER_LOGIN:
			json = null;
			try {
				json = new JSONObject(result);
				// The login response carries session credentials, so its body is not logged
				Log.i(TAG, "login response received");
				int resutlCode = json.getInt("status");
				if (resutlCode == Status_Code.MEMBER_STATUS_OK) {

					// All fields are read before any is put, so a missing or mistyped field throws
					// before commit and none of the new values are stored.
					SharedPreferences.Editor editor = app_settings.edit();

					String nickname = json.getString("nickname");
					String user_id = json.getString("user_id");
					int reset_password = json.getInt("reset_password");
					String avatar_path = json.getString("avatar_path");
					String session_id = json.getString("session_id");
					long session_sequence = json.getLong("session_sequence");
					String session_key = json.getString("session_key");

					editor.putString("nickname", nickname);
					editor.putString("user_id", user_id);
					editor.putInt("reset_password", reset_password);
					editor.putString("avatar_path", avatar_path);
					editor.putString("session_id", session_id);
					editor.putLong("session_sequence", session_sequence);
					editor.putString("session_key", session_key);
					editor.commit();

					// The trip list opens and this screen finishes, so Back does not return to it.
					Intent intent = new Intent();
					intent.setClass(mContext, TripListActivity.class);
					startActivity(intent);
					finish();
				} else if (resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT) {
					AppTools.forceUpdate(mContext);
				} else {
					errorHandler(resutlCode);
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
			}
		default:
			break;
		}
	}

	@Override
	public void errorHandler(int errorcode) {
		AppTools.showErrorMessage(mContext,errorcode);
	}

	@Override
	public void resultHandler(int taskType, String result, ImageView v) {

	}

	/**
	 * Logs in with the id from the intent and the password now in the new-password field,
	 * advancing and committing the session sequence the same way as the password change; the reply
	 * reaches resultHandler as DO_USER_LOGIN.
	 */
	private void doLogin() {
		String session_id = app_settings.getString("session_id", "");
		String session_key = app_settings.getString("session_key", "");
		long session_sequence = app_settings.getLong("session_sequence", 0);

		SharedPreferences.Editor editor = app_settings.edit();
		editor.putLong("session_sequence", ++session_sequence);
		editor.commit();

		mSession_info = AppTools.getSessionInfo(session_id, session_key,
				++session_sequence);

		String url = getString(R.string.api_url)
				+ getString(R.string.api_member_login);
		String tag_string_req = "user_login";
		StringRequest strReq = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "login response received");
						resultHandler(DO_USER_LOGIN, response);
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
				// Posting parameters to login url
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", mId);
				// Read from the field when Volley builds the body, not when doLogin is called.
				params.put("password", etNewPassword.getText().toString());
				params.put("account_type", String.valueOf(AccountType.USER));
				params.put("client_os", getString(R.string.os));
				params.put("client_version", getString(R.string.version));
				Log.d(TAG, "mEmail=" + mId);
				return params;
			}
		};
		// Adding request to request queue
		strReq.setRetryPolicy(new DefaultRetryPolicy(20000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
	}
}
