/*
 * Lets the user ask the server to reset the password for an email address. onCreate fills in the
 * address from the "email" extra and enables the reset button only while the text matches an email
 * pattern. A click posts the address, client OS and client version to the reset endpoint through
 * the shared request queue. The reply goes to resultHandler, which reads the JSON "status":
 * success shows a dialog whose confirm button closes the screen, the update status forces a client
 * update, and other codes go to errorHandler, as do network failures with the network-fail code.
 */
package com.zalmerix;

import android.content.Context;
import android.content.DialogInterface;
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.zalmerix.interfaces.MyResponseHandler;
import com.zalmerix.params.Status_Code;
import com.zalmerix.utils.AppTools;
import com.zalmerix.utils.CustomDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity implements
		MyResponseHandler {

	private final String TAG = this.getClass().getSimpleName();
	private final static int DO_RESETPW = 0;

	private Context mContext;
	private String mEmail;

	private FormEditText etEmail;
	private Button btnResetPW;
	private Button btnCancel;
	private Pattern pattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_forgetpw);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

		mContext = this;

		initViews();

		// The caller must pass an extras bundle, because getExtras returns null when there are
		// none; the "" default only covers a missing "email" key.
		String email = getIntent().getExtras().getString("email", "");
		etEmail.setText(email);
		// A filled-in address enables the button without the pattern check, since the watcher only
		// runs on later edits.
		if (!email.isEmpty()) {
			btnResetPW.setEnabled(true);
		}

		pattern = Pattern
				.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
		etEmail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Checks the whole current text, so after every edit the button state follows
				// whether the address is valid.
				boolean isMatch = pattern.matcher(etEmail.getText()).matches();
				if (isMatch) {
					btnResetPW.setEnabled(true);
				} else {
					btnResetPW.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btnResetPW.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Kept in a field because getParams reads it later, when Volley builds the POST
				// body.
				mEmail = etEmail.getText().toString();

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);

				String url = getString(R.string.api_url)
						+ getString(R.string.api_member_reset_password);
				// Tag used to cancel the request
				String tag_string_req = "resetpw";

				// A successful reply passes the raw body to resultHandler as DO_RESETPW. Any
				// Volley error, whatever its cause, is reported as a network failure.
				StringRequest strReq = new StringRequest(Request.Method.POST, url,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								Log.d(TAG, response.toString());
								resultHandler(DO_RESETPW, response);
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
						params.put("id", mEmail);
						params.put("client_os", getString(R.string.os));
						params.put("client_version",
								getString(R.string.version));

						Log.d(TAG, "mEmail=" + mEmail);

						return params;
					}
				};

				// Gives a 20000 ms timeout and one retry. Volley grows the timeout by timeout
				// times the multiplier, so the retry waits up to 40000 ms.
				strReq.setRetryPolicy(new DefaultRetryPolicy(
						20000, 1, 1.0f));

				// Adding request to request queue
				AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
			}
		});
	}

	/**
	 * initial views
	 */
	private void initViews() {
		etEmail = (FormEditText) findViewById(R.id.etEmail);
		btnResetPW = (Button) findViewById(R.id.btnResetPW);
		btnCancel = (Button) findViewById(R.id.btnCancel);
	}

	@Override
	public void errorHandler(int errorcode) {
		AppTools.showErrorMessage(mContext, errorcode);
	}

	/**
	 * Unused here, because this screen only calls the two-argument handler.
	 */
	@Override
	public void resultHandler(int taskType, String result, ImageView v) {
	}

	@Override
	public void resultHandler(int taskType, String result) {
		// Stays -1 until a status is read from the reply.
		int resutlCode = -1;
		JSONObject json = null;

		switch (taskType) {
		case DO_RESETPW:
			try {
				json = new JSONObject(result);
				Log.i(TAG, result.toString());

				// getInt throws JSONException when "status" is missing or is not a number, which
				// sends control to the catch below.
				resutlCode = json.getInt("status");

				if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
					CustomDialog.Builder builder = new CustomDialog.Builder(
							mContext);
					builder.setTitle(R.string.forgot_password_success);
					builder.setMessage(R.string.forgot_password_success_message);
					builder.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									// Closing the dialog and then finishing returns the user to
									// the previous screen after a successful request.
									dialog.cancel();
									// exit forgotPassword
									finish();
								}
							});
					builder.create().show();
				} else {
					// 14: the client has to be updated
					if (resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT) {
						AppTools.forceUpdate(mContext);
					} else {
						errorHandler(resutlCode);
					}
				}
			} catch (JSONException e) {
				// A body that is not JSON leaves json null, so only the stack trace is printed and
				// no message is shown.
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
		default:
			break;
		}
	}
}
