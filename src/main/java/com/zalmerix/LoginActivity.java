/*
 * Login screen that signs a user in with email and password, or signs in as a guest, by sending
 * Volley POST requests to a server API. Each request's listeners hide the loading overlay, then
 * either pass the raw reply to resultHandler with a task type or call errorHandler on a network
 * failure. Shared state lives in the SharedPreferences file named after the app: the last
 * submitted email, the guest credentials and the session fields from a successful login. A guest
 * with no stored credentials is registered first, and the register reply then starts the guest
 * login, so a guest sign-in can take two round trips. A successful login continues to
 * TripListActivity, or to ResetPasswordActivity when the server asks for a password change.
 */
package com.zalmerix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.andreabaccega.formedittextvalidator.EmailValidator;
import com.andreabaccega.formedittextvalidator.OrValidator;
import com.andreabaccega.widget.FormEditText;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.zalmerix.interfaces.MyResponseHandler;
import com.zalmerix.params.AccountType;
import com.zalmerix.params.Constants;
import com.zalmerix.params.Status_Code;
import com.zalmerix.utils.AppTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MyResponseHandler so the Volley listeners can send replies back through resultHandler
 * and errorHandler.
 */
public class LoginActivity extends BaseActivity implements MyResponseHandler{

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Task types passed to resultHandler so it knows which request a reply answers; a successful
     * DO_GUEST_REGISTER reply itself queues a request whose reply arrives as DO_GUEST_LOGIN.
     */
    private static final int DO_USER_LOGIN = 0;
    private static final int DO_GUEST_LOGIN = 1;
    private static final int DO_GUEST_REGISTER = 2;

    private Context mContext;

    private Button btnNewRegister, btnLogin, btnGuest, btnForgetPassword;
    private FormEditText etEmail, etPassword;
    /**
     * Set when Login is pressed with valid input and read by getParams when Volley builds the
     * request body; Forget Password also overwrites mEmail.
     */
    private String mEmail, mPassword;
    /**
     * Overlay shown while a request is in flight; every success and error listener hides it again.
     */
    private RelativeLayout loadingLayout;

    /**
     * Preferences file named after the app; holds login_account, guest_id, guest_password and the
     * session fields written by resultHandler.
     */
    private SharedPreferences app_settings;

    /**
     * Origin of this launch, taken from the intent_from extra, or -1 when the intent had no
     * extras; onBackPressed switches on it.
     */
    private int fromSetting;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

        mContext = this;

        // Views must be bound before the prefill and the click listeners below use them.
        initViews();

        final Intent intent = getIntent();
        final Bundle bundle = intent.getExtras();

        if(bundle!=null) {
            // getInt returns 0 for a missing key, and 0 equals Constants.LOGIN_REGISTER, so extras
            // without this key still open RegisterActivity.
            int type = bundle.getInt("intent_key_login");
            fromSetting = bundle.getInt("intent_from");
            Log.i(TAG, "From:" + fromSetting);
            // From settings the extra intent_key_login picks the screen, from the main screen
            // which_view does; either way RegisterActivity opens on top and this activity stays
            // beneath it.
            switch (fromSetting) {
                case Constants.FROM_SETTING:
                    switch (type) {
                        case Constants.LOGIN_REGISTER:
                            Intent intentReg = new Intent(mContext, RegisterActivity.class);
                            startActivity(intentReg);

                            break;
                        default:
                            break;

                    }
                    break;
                case Constants.FROM_MAIN:
                    int whichView = bundle.getInt("which_view");
                    switch (whichView) {
                        case Constants.LOGIN_REGISTER:
                            Intent intentReg = new Intent(mContext, RegisterActivity.class);
                            startActivity(intentReg);
                            break;
                        default:
                            break;

                    }
                    break;
            }
        }
        else{
            // -1 marks a launch without any extras.
            fromSetting = -1;
        }

        // onResume reads app_settings, so it must be assigned here in onCreate.
        app_settings = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        // Prefills the email saved on the last valid Login press, which is stored before the
        // server answers, so it is kept even if that login failed.
        String login_account = app_settings.getString("login_account", null);
        if(login_account!=null) {
            etEmail.setText(login_account);
        }

        // With a single inner validator the OrValidator passes exactly when EmailValidator passes,
        // but reports its own message on failure.
        etEmail.addValidator(new OrValidator("This is an email", new EmailValidator(null)));

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);

                FormEditText[] allFields  = { etEmail, etPassword };

                boolean allValid = true;
                for (FormEditText field: allFields) {
                    // testValidity is called first so it runs on every field and each one shows
                    // its error; written as allValid && testValidity(), a bad email would skip
                    // checking the password.
                    allValid = field.testValidity() && allValid;
                }

                if (allValid) {
                    // The email is lowercased before it is saved and sent; the password is used
                    // exactly as typed.
                    mEmail = etEmail.getText().toString().toLowerCase();
                    mPassword = etPassword.getText().toString();
                    loadingLayout.setVisibility(RelativeLayout.VISIBLE);
                    // commit writes synchronously, so the email is on disk before the request is
                    // queued, whatever the login outcome.
                    SharedPreferences.Editor editor = app_settings.edit();
                    editor.putString("login_account", mEmail);
                    editor.commit();

                    // Full endpoint is the base API URL followed by the login path, both string
                    // resources; guest login uses the same endpoint.
                    String url = getString(R.string.api_url)+getString(R.string.api_member_login);
                    String tag_string_req = "user_login";
                    // Volley delivers these listener callbacks on the main thread, so they can
                    // change views directly.
                    StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, "Response received");
                            loadingLayout.setVisibility(RelativeLayout.GONE);
                            resultHandler(DO_USER_LOGIN, response);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d(TAG, "Error: " + error.getMessage());
                            loadingLayout.setVisibility(RelativeLayout.GONE);
                            errorHandler(Status_Code.MEMBER_STATUS_NETWORK_FAIL);
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("id", mEmail);
                            params.put("password", mPassword);
                            // account_type distinguishes an email user from a guest, which sends
                            // AccountType.GUEST to the same endpoint.
                            params.put("account_type", String.valueOf(AccountType.USER));
                            params.put("client_os", getString(R.string.os));
                            params.put("client_version", getString(R.string.version));
                            Log.d(TAG, "mEmail=" + mEmail);
                            return params;
                        }
                    };
                    // 20000 ms initial timeout, one retry, backoff multiplier 1.0: the retry's
                    // timeout becomes 20000 + 20000 × 1.0 = 40000 ms, so a silent server is given
                    // up on after about a minute.
                    strReq.setRetryPolicy(new DefaultRetryPolicy(
                            20000,
                            1,
                            1.0f));
                    AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
                }
            }
        });

        btnNewRegister.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RegisterActivity.class);
                startActivity(intent);
            }

        });

        btnGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doLoginGuest();
            }
        });

        btnForgetPassword.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Takes the field text lowercased without validation, so the extra may be empty or
                // not an email.
                mEmail = etEmail.getText().toString().toLowerCase();
                Intent intent = new Intent(mContext, ForgetPasswordActivity.class);
                intent.putExtra("email", mEmail);
                startActivity(intent);

            }
        });
    }

    @Override
    public void onBackPressed() {
        // When launched from the main screen, Back starts a guest login instead of closing this
        // activity; any other origin closes it as usual.
        switch(fromSetting){
            case Constants.FROM_MAIN:
                doLoginGuest();
                break;
            default:
                super.onBackPressed();
        }
    }

    /**
     * With no stored guest_id it registers a new guest and lets the DO_GUEST_REGISTER reply chain
     * into the login; otherwise it logs in directly with the stored guest_id and guest_password.
     * The overlay shown here is hidden by whichever listener fires.
     */
    private void doLoginGuest() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);

        loadingLayout.setVisibility(RelativeLayout.VISIBLE);

        // The empty-string default means no guest exists yet; a stored empty guest_id would also
        // lead to registering again.
        final String guestId = app_settings.getString("guest_id", "");
        final String guestPassword = app_settings.getString("guest_password", "");

        if(guestId.isEmpty()){
            // Build.DEVICE, the device's industrial design name, is sent as machine_id; the server
            // answers with the guest id and password to use.
            final String newGuestIdString = Build.DEVICE;

            String url = getString(R.string.api_url)+getString(R.string.api_member_register_guest);
            String tag_string_req = "login_guest_register";
            StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "Response received");
                    loadingLayout.setVisibility(RelativeLayout.GONE);
                    resultHandler(DO_GUEST_REGISTER, response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d(TAG, "Error: " + error.getMessage());
                    loadingLayout.setVisibility(RelativeLayout.GONE);
                    errorHandler(Status_Code.MEMBER_STATUS_NETWORK_FAIL);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("machine_id", newGuestIdString);
                    params.put("client_os", getString(R.string.os));
                    params.put("client_version", getString(R.string.version));
                    return params;
                }
            };
            strReq.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    1,
                    1.0f));
            AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

        }
        else{
            // Login for an existing guest, answered as DO_GUEST_LOGIN.
            String url = getString(R.string.api_url)+getString(R.string.api_member_login);
            String tag_string_req = "login_guest";
            StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "Response received");
                    loadingLayout.setVisibility(RelativeLayout.GONE);
                    resultHandler(DO_GUEST_LOGIN, response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d(TAG, "Error: " + error.getMessage());
                    loadingLayout.setVisibility(RelativeLayout.GONE);
                    errorHandler(Status_Code.MEMBER_STATUS_NETWORK_FAIL);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("id", guestId);
                    params.put("password", guestPassword);
                    params.put("account_type", String.valueOf(AccountType.GUEST));
                    params.put("client_os", getString(R.string.os));
                    params.put("client_version", getString(R.string.version));
                    Log.d(TAG, "mEmail=" + mEmail);
                    return params;
                }
            };
            strReq.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    1,
                    1.0f));
            AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
        }
    }

    /**
     * The casts assume the layout declares these IDs with these widget types; a wrong type throws
     * ClassCastException here, a missing ID leaves null and fails on first use.
     */
    private void initViews(){
        etEmail = (FormEditText)findViewById(R.id.login_email);
        etPassword = (FormEditText)findViewById(R.id.login_password);

        loadingLayout = (RelativeLayout)findViewById(R.id.loadingLayout);
        btnNewRegister = (Button)findViewById(R.id.btnNewRegister);
        btnLogin = (Button)findViewById(R.id.btnLogin);
        btnGuest = (Button)findViewById(R.id.btnGuest);
        btnForgetPassword = (Button)findViewById(R.id.btnForgetPassword);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String login_account = app_settings.getString("login_account", null);
        if(login_account!=null) {
            etEmail.setText(login_account);
        }
    }

    @Override
    public void errorHandler(int errorcode) {
        AppTools.showErrorMessage(mContext, errorcode);
    }

    @Override
    public void resultHandler(int taskType, String result) {
        JSONObject json = null;
        int resutlCode;
        String nickname, user_id, avatar_path, session_id, session_key;
        long session_sequence;
        int reset_password;
        SharedPreferences.Editor editor;
        Intent intent;
        switch (taskType) {
            //User login
            case DO_USER_LOGIN:
                try {
                    loadingLayout.setVisibility(RelativeLayout.GONE);

                    json = new JSONObject(result);
                    Log.i(TAG, "Result received");
                    resutlCode = json.getInt("status");
                    if (resutlCode == Status_Code.MEMBER_STATUS_OK) {

                        // Every field is read before anything is put, so a reply missing any key
                        // throws before a single value is written; the catch then reports the
                        // reply's own status, for example MEMBER_STATUS_OK.
                        editor = app_settings.edit();
                        nickname = json.getString("nickname");
                        user_id = json.getString("user_id");
                        reset_password = json.getInt("reset_password");
                        avatar_path = json.getString("avatar_path");
                        session_id = json.getString("session_id");
                        session_sequence = json.getLong("session_sequence");
                        session_key = json.getString("session_key");

                        editor.putString("nickname", nickname);
                        editor.putString("user_id", user_id);
                        editor.putInt("reset_password", reset_password);
                        editor.putString("avatar_path", avatar_path);
                        editor.putString("session_id", session_id);
                        editor.putLong("session_sequence", session_sequence);
                        editor.putString("session_key", session_key);
                        // Records which kind of login produced the stored session.
                        editor.putInt("account_type", AccountType.USER);

                        editor.commit();

                        // A nonzero reset_password sends the user to change the password first;
                        // startActivityForResult with request code 1 leaves this activity alive
                        // underneath, unlike the other branch.
                        if(reset_password!=0) {
                            intent = new Intent(mContext, ResetPasswordActivity.class);
                            // Passes the email as typed, not the lowercased mEmail sent to the
                            // server, plus the password that was just accepted.
                            intent.putExtra("id", etEmail.getText().toString());
                            intent.putExtra("old_pw", etPassword.getText().toString());
                            startActivityForResult(intent, 1);
                        }
                        else {

                            intent = new Intent();
                            intent.setClass(mContext, TripListActivity.class);
                            startActivity(intent);
                            // finish removes the login screen so Back from the trip list does not
                            // come here.
                            finish();
                        }
                    }
                    else if(resutlCode==Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT){
                        AppTools.forceUpdate(mContext);
                    }
                    else{
                        errorHandler(resutlCode);
                    }
                }
                catch (JSONException e) {
                    // A non-null json means parsing worked and a later key was missing, so the
                    // reply's status is shown; if status itself is missing this getInt throws as
                    // well and no message appears.
                    try {
                        // json stays null when the response is not valid JSON; that shows the
                        // incomplete-answer message (0)
                        if (json != null) {
                            errorHandler(json.getInt("status"));
                        } else {
                            errorHandler(0);
                        }
                    }
                    catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }
                break;
            //Guest login
            case DO_GUEST_LOGIN:
                // Same handling as the user login, except the session is tagged AccountType.GUEST
                // and the overlay is left to the listener.
                try {
                    json = new JSONObject(result);
                    Log.i(TAG, "Result received");
                    resutlCode = json.getInt("status");
                    if (resutlCode == Status_Code.MEMBER_STATUS_OK) {

                        editor = app_settings.edit();
                        nickname = json.getString("nickname");
                        user_id = json.getString("user_id");
                        reset_password = json.getInt("reset_password");
                        avatar_path = json.getString("avatar_path");
                        session_id = json.getString("session_id");
                        session_sequence = json.getLong("session_sequence");
                        session_key = json.getString("session_key");

                        editor.putString("nickname", nickname);
                        editor.putString("user_id", user_id);
                        editor.putInt("reset_password", reset_password);
                        editor.putString("avatar_path", avatar_path);
                        editor.putString("session_id", session_id);
                        editor.putLong("session_sequence", session_sequence);
                        editor.putString("session_key", session_key);
                        editor.putInt("account_type", AccountType.GUEST);

                        editor.commit();

                        if(reset_password!=0) {
                            intent = new Intent(mContext, ResetPasswordActivity.class);
                            // Guest credentials come from prefs because nothing was typed for a
                            // guest login.
                            intent.putExtra("id", app_settings.getString("guest_id", ""));
                            intent.putExtra("old_pw", app_settings.getString("guest_password", ""));
                            startActivityForResult(intent, 1);
                        }
                        else {

                            intent = new Intent();
                            intent.setClass(mContext, TripListActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                    else if(resutlCode==Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT){
                        AppTools.forceUpdate(mContext);
                    }
                    else{
                        errorHandler(resutlCode);
                    }
                }
                catch (JSONException e) {
                    try {
                        if (json != null) {
                            errorHandler(json.getInt("status"));
                        } else {
                            errorHandler(0);
                        }
                    }
                    catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }
                break;
            //Guest register
            case DO_GUEST_REGISTER:
                try {
                    json = new JSONObject(result);
                    Log.i(TAG, "Result received");
                    resutlCode = json.getInt("status");
                    if(resutlCode==Status_Code.MEMBER_STATUS_OK){
                        editor = app_settings.edit();
                        // The server-issued id and password are committed before the login
                        // request, so if that login fails the next doLoginGuest finds guest_id set
                        // and logs in without registering again.
                        final String guestId = json.getString("id");
                        final String guestPassword = json.getString("password");

                        editor.putString("guest_id", guestId);
                        editor.putString("guest_password", guestPassword);
                        editor.commit();

                        String url = getString(R.string.api_url)+getString(R.string.api_member_login);
                        String tag_string_req = "login_guest";
                        // Logs in straight away with the new credentials; its reply comes back as
                        // DO_GUEST_LOGIN. The register listener already hid the overlay and it is
                        // not shown again for this request.
                        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.d(TAG, "Response received");
                                loadingLayout.setVisibility(RelativeLayout.GONE);
                                resultHandler(DO_GUEST_LOGIN, response);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                VolleyLog.d(TAG, "Error: " + error.getMessage());
                                loadingLayout.setVisibility(RelativeLayout.GONE);
                                errorHandler(Status_Code.MEMBER_STATUS_NETWORK_FAIL);
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("id", guestId);
                                params.put("password", guestPassword);
                                params.put("account_type", String.valueOf(AccountType.GUEST));
                                params.put("client_os", getString(R.string.os));
                                params.put("client_version", getString(R.string.version));
                                Log.d(TAG, "mEmail=" + mEmail);
                                return params;
                            }
                        };
                        strReq.setRetryPolicy(new DefaultRetryPolicy(
                                20000,
                                1,
                                1.0f));
                        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

                    }
                    else if(resutlCode==Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT){
                        AppTools.forceUpdate(mContext);
                    }
                    else{
                        errorHandler(resutlCode);
                    }
                }
                catch (JSONException e) {
                    try {
                        if (json != null) {
                            errorHandler(json.getInt("status"));
                        } else {
                            errorHandler(0);
                        }
                    }
                    catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void resultHandler(int taskType, String result, ImageView v) {

    }
}
