/*
 * Registration screen that validates the form as the user types and, after a successful sign-up,
 * logs the new user in. Each field's text watcher shows or hides that field's check icon, and
 * checkAllValid enables the register button only while all four icons are visible and the
 * agreement box is ticked. The register click posts the lowercased email, password and nickname;
 * an OK reply opens a welcome dialog whose confirm button calls doLogin, which posts the same
 * credentials. An OK login reply is stored in the app's shared preferences and opens
 * TripListActivity; error statuses go to AppTools.showErrorMessage and the update-required status
 * to AppTools.forceUpdate.
 */
package com.zalmerix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warning for the toLowerCase and toUpperCase calls that use the default
 * locale.
 */
@SuppressLint("DefaultLocale")
public class RegisterActivity extends BaseActivity implements MyResponseHandler{
	private FormEditText etEmail, etPassword, etPasswordConfirm;
	private EditText etNickName;
	private Button btnRegister, btnCancel, btnAgreement;
	private ImageView ivEmailCheck, ivPasswordCheck, ivPasswordConfirmCheck, ivNickNameCheck;
	private Context mContext;
	private View mRegisterFormView;
	private Pattern pattern;
	/**
	 * Rebuilt from the nickname_filter string array on each register click.
	 */
	private List<String> nicknameFilterList;
	private CheckBox chkAgreement;
	/**
	 * The four check icons; their visibility is the validation state that checkAllValid reads.
	 */
	private List<View> validImageViews = new ArrayList<View>();
	private AnimationDrawable frameAnimation;
	/**
	 * Captured by the click handler or doLogin and read later when Volley calls getParams, so they
	 * hold the values from when the request was made.
	 */
	private String mEmail, mNickName, mPassword;
	private SharedPreferences app_settings;
	
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Task codes that select the branch taken in resultHandler.
	 */
	public static final int DO_REGISTER = 0, DO_USER_LOGIN = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_new);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		initViews();
		mContext = this;
		// Setup E-mail syntax verification
		pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
		// The spinner frame animation comes from the loading image's background, so the background
		// resource has to be set before it is read and cast.
		ImageView img = (ImageView) findViewById(R.id.loading);
		img.setBackgroundResource(R.drawable.spin_animation);
		frameAnimation = (AnimationDrawable) img.getBackground();
		// Order does not matter; checkAllValid requires every one of these to be visible.
		validImageViews.add(ivEmailCheck);
		validImageViews.add(ivPasswordCheck);
		validImageViews.add(ivPasswordConfirmCheck);
		validImageViews.add(ivNickNameCheck);
		btnCancel.setOnClickListener(new View.OnClickListener(){			
			@Override
			public void onClick(View v) {
				RegisterActivity.this.onBackPressed();
			}
		});
		
		btnRegister.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mEmail = etEmail.getText().toString().toLowerCase();
				mPassword = etPassword.getText().toString();
				mNickName = etNickName.getText().toString();
				if( (mEmail == null || mEmail == "") ||
					(mPassword == null || mPassword == "") ||
					(mNickName == null || mNickName == "")){
					
					return;
				}
				
				// Reject nicknames that equal or contain a filtered word
				String[] nicknameFilter = mContext.getResources().getStringArray(R.array.nickname_filter);
				nicknameFilterList = Arrays.asList(nicknameFilter);
				// Exact match first, then a substring scan; both compare case-sensitively.
				boolean filter = nicknameFilterList.contains(mNickName);
				if (!filter) {
					for (String str : nicknameFilterList) {
						if (mNickName.contains(str)) {
							filter = true;
							break;
						}
					}
				}
				// A filtered nickname stops here with a toast, and no request is sent.
				if (filter) {
					Toast.makeText(getBaseContext(), getString(R.string.error_invalid_nickname), Toast.LENGTH_LONG).show();
					return;
				}
				
			    String url;
		        // Tag used to cancel the request
		        String tag_json_req = "new_reg";
		       	// Endpoint URL is the shared API base plus the register path, both from string
		       	// resources.
		       	url = getString(R.string.api_url) + getString(R.string.api_member_register);
		           
		        StringRequest regReq = new StringRequest(Method.POST,
	                    url, new Response.Listener<String>() {
	                		
	                		@Override
	                		public void onResponse(String response) {
	                			Log.d(TAG, response.toString());
	                			resultHandler(DO_REGISTER, response);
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
	                			// Form fields: id carries the email, plus the password, the
	                			// nickname and the client OS and version strings.
	                			Map<String, String> params = new HashMap<String, String>();
	                			params.put("id", mEmail);              
	                			params.put("password", mPassword);
	                			params.put("nickname", mNickName);
	                			params.put("client_os", getString(R.string.os));              
	                			params.put("client_version", getString(R.string.version));
	                			Log.d(TAG,"mEmail="+mEmail);
	                			return params;
	                		}
	                	};
                // 20000 ms initial timeout, one retry, backoff multiplier 1.0: at most two
                // attempts before onErrorResponse reports a network failure.
                regReq.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
                AppController.getInstance().addToRequestQueue(regReq, tag_json_req);		
			}});
		
		btnAgreement.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Opens the agreement page in WebActivity with a title, then hides the keyboard
				// using the email field's window token, which belongs to this activity's window.
				Intent intent = new Intent(mContext,  WebActivity.class);
				intent.putExtra("intetn_url", getString(R.string.service_agreement));
				intent.putExtra("intent_has_title", true);
				intent.putExtra("intent_title", getString(R.string.user_agreement));
				startActivity(intent);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);
				
			}});
		
		etEmail.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// matches() needs the whole text to fit the pattern; a partial address hides the
				// icon.
				boolean matches = pattern.matcher(etEmail.getText()).matches();
				if (matches)
					ivEmailCheck.setVisibility(View.VISIBLE);
				else
					ivEmailCheck.setVisibility(View.INVISIBLE);
				checkAllValid();
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		etPassword.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String ss = s.toString();
				// A password of six or more characters shows its icon and rechecks the confirm
				// field, since editing the password can make or break the match: with confirm
				// secret1, changing the password from secret1 to secret hides the confirm icon.
				if( s.length() >= 6 ){
					ivPasswordCheck.setVisibility(View.VISIBLE);
					if( etPasswordConfirm.getText().toString().length() >= 6 &&
						etPasswordConfirm.getText().toString().equals(ss)){
						ivPasswordConfirmCheck.setVisibility(View.VISIBLE);
					}else{
						ivPasswordConfirmCheck.setVisibility(View.INVISIBLE);
					}
				}else{
					// A short password hides both icons, whatever the confirm field holds.
					ivPasswordCheck.setVisibility(View.INVISIBLE);
					ivPasswordConfirmCheck.setVisibility(View.INVISIBLE);
				}
				
				checkAllValid();
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		etPasswordConfirm.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String ss = s.toString();
				// Confirm is valid only when it has six or more characters and equals the password
				// exactly.
				if( s.length() >= 6 && etPassword.getText().toString().equals(ss)){
					ivPasswordConfirmCheck.setVisibility(View.VISIBLE);
				}else{
					ivPasswordConfirmCheck.setVisibility(View.INVISIBLE);
				}
				checkAllValid();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Rejects a whole inserted chunk if any character is not a letter or digit: returning an
		// empty string drops the chunk, returning null keeps it. Pasting ab c therefore inserts
		// nothing. Letters from any script count as letters.
		InputFilter filter = new InputFilter() { 
		    public CharSequence filter(CharSequence source, int start, int end, 
		            Spanned dest, int dstart, int dend) { 
		    	for (int i = start; i < end; i++) { 
		    		if (!Character.isLetterOrDigit(source.charAt(i))) { 
		    			return "";
		    		}
		    	}
		    	return null;
		    }
		};
		
		// The 15-character length limit runs first, then the letter-or-digit filter.
		InputFilter[] filterArray = new InputFilter[2];
		filterArray[0] = new InputFilter.LengthFilter(15);
		filterArray[1] = filter;
		
		etNickName.setFilters(filterArray);
		etNickName.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The icon shows whenever the nickname has at least one character.
				int count = etNickName.getText().toString().length();
				String manufacturer = android.os.Build.MANUFACTURER;
				if(manufacturer.toLowerCase().equals("asus") || manufacturer.toUpperCase().equals("HUAWEI")){
					if(count > 0){
						ivNickNameCheck.setVisibility(View.VISIBLE);
					}else{
						ivNickNameCheck.setVisibility(View.INVISIBLE);
					}
				}else{
					if(count > 0){
						ivNickNameCheck.setVisibility(View.VISIBLE);
					}else{
						ivNickNameCheck.setVisibility(View.INVISIBLE);
					}
				}
				
				checkAllValid();
			}});
		
		
		// The agreement box is the fifth condition, so ticking or clearing it re-runs the check
		// too.
		chkAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				checkAllValid();
			}});
		
		// Hides the keyboard only if some view in the window already has focus.
		hideKeyboard();
	}
	
	private void hideKeyboard(){
		View view = this.getCurrentFocus();
	    if (view != null) {
	        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
	        inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	}
	
	/**
	 * Every icon must be VISIBLE; INVISIBLE or GONE fails. With three icons shown and the box
	 * ticked, the button stays disabled until the fourth icon appears.
	 */
	private void checkAllValid(){
		boolean bOK = true;

		for (View view : validImageViews) {
			if(view.getVisibility() != View.VISIBLE){
				bOK = false;
			}
		}
		
		if(!chkAgreement.isChecked()){
			bOK = false;
		}
		
		btnRegister.setEnabled(bOK);
	}

	private void initViews(){
		etEmail = (FormEditText) findViewById(R.id.etEmail);
		etPassword = (FormEditText) findViewById(R.id.etPassword);
		etPasswordConfirm = (FormEditText) findViewById(R.id.etPasswordConfirm);
		etNickName = (EditText) findViewById(R.id.etNickName);
		
		btnRegister = (Button) findViewById(R.id.btnRegister);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnAgreement = (Button) findViewById(R.id.btnAgreement);
		
		ivEmailCheck = (ImageView) findViewById(R.id.ivEmailCheck);
		ivPasswordCheck = (ImageView) findViewById(R.id.ivPasswordCheck);
		ivPasswordConfirmCheck = (ImageView) findViewById(R.id.ivPasswordConfirmCheck);
		ivNickNameCheck = (ImageView) findViewById(R.id.ivNickNameCheck);
		
		chkAgreement = (CheckBox) findViewById(R.id.chkAgreement);
		mRegisterFormView = findViewById(R.id.register_form);
	}
	
	//註冊完直接登入
	private void doLogin(){
		// Applies the same lowercasing as the register click, so for unchanged fields the login id
		// equals the registered id.
		mEmail = etEmail.getText().toString().toLowerCase();
		mPassword = etPassword.getText().toString();
		
	    String url;
        // Tag used to cancel the request
        String tag_string_req = "user_login";

        url = getString(R.string.api_url) + getString(R.string.api_member_login);
            
        StringRequest strReq = new StringRequest(Method.POST,
        		  url, new Response.Listener<String>() {
        			
        			@Override
        			public void onResponse(String response) {	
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
        				Map<String, String> params = new HashMap<String, String>();
        				params.put("id", mEmail);              
            			params.put("password", mPassword);
            			// Declares a user account, the same type that is stored in preferences on
            			// success.
            			params.put("account_type", String.valueOf(AccountType.USER));
            			params.put("client_os", getString(R.string.os));              
            			params.put("client_version", getString(R.string.version));
        				Log.d(TAG,"mEmail="+mEmail);
        				return params;
        			}
        		};
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
	}
	
	

	@Override
	public void errorHandler(int errorcode) {
		AppTools.showErrorMessage(mContext, errorcode);
	}

	@Override
	public void resultHandler(int taskType, String result, ImageView v) {
		
	}

	@Override
	public void resultHandler(int taskType, String result) {
		
		JSONObject json = null;
    	int resutlCode = -20;
    	switch (taskType){
    	case DO_REGISTER:
    		try { 
				  // Parsed into a local, so the outer json stays null in this branch.
				  JSONObject registerJson = new JSONObject(result);
				  resutlCode = registerJson.getInt("status");
					if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
						//show welcome msg!!
						CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
						builder.setTitle(R.string.register_ok_welcome_title);
						builder.setMessage(R.string.register_ok_welcome_msg);
						// Login starts only from the dialog's positive button, after the welcome
						// message is shown.
						builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int whichButton) {		  
									doLogin();
						    	}
								});
						
						builder.create().show();
					}else if(resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT){
						//update.having issue need to force update!!
						AppTools.forceUpdate(mContext);
					}else{
						// Any other status is passed through as the error code to show.
						errorHandler(resutlCode);
					}
				  
			  
		  } catch (JSONException e) {

			    // A response that is not JSON or has no status shows the incomplete-answer message (0).
			    errorHandler(0);
			    e.printStackTrace();
		  }
    		
    		break;
    	case DO_USER_LOGIN:
    		try {
				json = new JSONObject(result);
			    resutlCode = json.getInt("status");
				if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
					// Same preferences file that RecommandOwnerActivity reads; the session_id,
					// session_key and session_sequence saved here feed its session info.
					SharedPreferences.Editor editor = mContext.getSharedPreferences( mContext.getString(R.string.app_name),  Context.MODE_PRIVATE).edit();
					// All seven values are read before anything is put, so a missing key throws
					// and nothing is stored.
					String nickname = json.getString("nickname");
					String user_id = json.getString("user_id");
					int reset_password = json.getInt("reset_password");
				    String avatar_path = json.getString("avatar_path");
					String session_id = json.getString("session_id");
					long session_sequence = json.getLong("session_sequence");
					String session_key = json.getString("session_key");
					// Stored as a user account; RecommandOwnerActivity reads this key with -1 as
					// its default.
					editor.putInt("account_type", AccountType.USER);
					editor.putString("nickname", nickname);
					editor.putString("user_id", user_id);
					editor.putInt("reset_password", reset_password);
					editor.putString("avatar_path", avatar_path);
					editor.putString("session_id", session_id);
					editor.putLong("session_sequence", session_sequence);
					editor.putString("session_key", session_key);
					// Saves the email as typed, not lowercased.
					editor.putString("login_account", etEmail.getText().toString());
					// commit writes synchronously, so the values are on disk before the next
					// activity starts.
					editor.commit();
					
				    Intent intent = new Intent();
					intent.setClass(mContext, TripListActivity.class);        	   
					// finish removes the registration screen from the back stack once
					// TripListActivity is started.
					this.startActivity(intent);
					this.finish();
				}else {
					// Same status handling as registration: update-required forces an update, and
					// anything else becomes the shown error.
					if (resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT) {
						//update.having issue need to force update!!
						AppTools.forceUpdate(mContext);
					}else{
						errorHandler(resutlCode);
					}
				}
			} catch (JSONException e) {
				// json is null only when the response text was not JSON. Then the incomplete-answer
				// message (0) is shown.
				if (json != null) {
					try {
						errorHandler(json.getInt("status"));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} else {
					errorHandler(0);
				}
				e.printStackTrace();
			}
    		break;
    	}
    	
	}
	
	
}
