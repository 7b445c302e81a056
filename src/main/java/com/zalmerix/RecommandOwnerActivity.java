/*
 * Fetches a list of recommended owners from the server and shows them in a list view. onCreate
 * binds the views, opens the app's shared preferences and attaches an adapter to an empty list,
 * then calls getRecommandOwner, which derives the session info from stored session values and
 * posts it with Volley. A successful reply reaches resultHandler, which reads the status, appends
 * one row per owner to the list the adapter was given and refreshes the adapter. Network failures
 * and unreadable replies go to errorHandler, which hands the code to AppTools.showErrorMessage.
 */
package com.zalmerix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.zalmerix.adapters.RecommandListAdapter;
import com.zalmerix.adapters.RecommandListData;
import com.zalmerix.interfaces.MyResponseHandler;
import com.zalmerix.params.Constants;
import com.zalmerix.params.Status_Code;
import com.zalmerix.utils.AppTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommandOwnerActivity extends BaseActivity implements MyResponseHandler {
	private final String TAG = this.getClass().getSimpleName();
	private Context mContext;
	private ImageView btnBack;
	private TextView recommandTitle;
	/**
	 * Task code passed to resultHandler; it is the only case that method handles.
	 */
	private static final int GET_RECOMMAND_OWNER = 0;
	
	
	/**
	 * Backing rows for the list view; resultHandler appends to this same object and then notifies
	 * the adapter that was built over it.
	 */
	private List<RecommandListData> mRecommandListDatas;
	private RecommandListAdapter mRecommandListAdapter;
	private ListView mListView;
	private SharedPreferences app_settings;
	/**
	 * Set in getRecommandOwner before the request is queued, and read back when Volley calls
	 * getParams to build the form body.
	 */
	private String mSession_info;
	private int site_id;
	private int accountType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_recommand_owner);
		initViews();
		// Same preferences file that RegisterActivity fills with the session values after a login.
		app_settings = getSharedPreferences( getString(R.string.app_name),  Context.MODE_PRIVATE);
		// Holds -1 when no account type has been stored yet.
		accountType = app_settings.getInt("account_type", -1);
		
		btnBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				RecommandOwnerActivity.this.onBackPressed();
			}});
		
		// The list and adapter exist before the request starts, so resultHandler always has a list
		// to append to.
		mRecommandListDatas = new ArrayList<RecommandListData>();
		mRecommandListAdapter = new RecommandListAdapter(mContext, mRecommandListDatas);
		mListView.setAdapter(mRecommandListAdapter);
		
		getRecommandOwner();
	}
	
	private void initViews(){
		btnBack = (ImageView) findViewById(R.id.btnBack);
		recommandTitle = (TextView) findViewById(R.id.recommandTitle);
		mListView = (ListView) findViewById(R.id.list_recommand_owner);
	}
	
	private void getRecommandOwner(){
		// Tag used to cancel the request
        String url;
        String tag_string_req = "api_recommand_owner";

		String mSession_id = app_settings.getString("session_id", "");
		String mSession_key = app_settings.getString("session_key", "");
		// The stored counter is bumped and committed, then bumped again for this request: a stored
		// 5 becomes 6 on disk while 7 goes into the session info.
		long mSession_sequence = app_settings.getLong("session_sequence", 0);
		SharedPreferences.Editor editor = app_settings.edit();
		mSession_sequence++;
		editor.putLong("session_sequence", mSession_sequence);
		editor.commit();
		mSession_sequence++;
		mSession_info = AppTools.getSessionInfo(mSession_id, mSession_key, mSession_sequence);

		url = getString(R.string.api_url) + getString(R.string.api_recommand_owner);
		
          
        StringRequest strReq = new StringRequest(Method.POST,
        		  url, new Response.Listener<String>() {
        			
        			@Override
        			public void onResponse(String response) {	
        				Log.d(TAG, response.toString());
        				resultHandler(GET_RECOMMAND_OWNER, response);	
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
        				params.put("session_info", mSession_info);
        				params.put("client_os", getString(R.string.os));              
        				params.put("client_version", getString(R.string.version));
        				return params;
        			}
        		};
        // Volley retry policy of 20000 ms initial timeout, one retry and backoff multiplier 1.0,
        // so at most two attempts of about 20 s each before onErrorResponse runs.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
	}
	
	@Override
	public void onPause(){
		Log.i(TAG, "onPause");
		super.onPause();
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
    	// Placeholder until the status is read; it is not used if parsing fails.
    	int resutlCode = -20;
		switch(taskType){
			case GET_RECOMMAND_OWNER:
		    	try {
		    		json = new JSONObject(result);
		    			
		    		Log.i(TAG, "GET_RECOMMAND_OWNER="+result.toString());
		    		resutlCode = json.getInt("status");
					if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
						// getString also accepts a real JSON array value and returns its text, so
						// owners may arrive either as an array or as a string holding one.
						String owners = json.getString("owners");
						JSONArray jsonarray = new JSONArray(owners);
						
						
						// Each entry needs all five keys; a missing one throws mid-loop, leaving
						// earlier entries in the list but skipping the adapter refresh below.
						for (int i = 0; i < jsonarray.length(); i++) {
						    json = jsonarray.getJSONObject(i);
						    RecommandListData recommandListData = new RecommandListData();
						    recommandListData.setAvatar_path(json.getString("avatar_path"));
						    recommandListData.setGroup_id(json.getInt("group_id"));
						    recommandListData.setNickname(json.getString("nickname"));
						    recommandListData.setPost_trip(json.getInt("post_trip"));
						    recommandListData.setUser_id(json.getInt("user_id"));
						    mRecommandListDatas.add(recommandListData);
						}
						
						if(mRecommandListAdapter != null){
							mRecommandListAdapter.notifyDataSetChanged();
						}
												
					}else {
						if (resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT) {
							AppTools.forceUpdate(mContext);
						}
					}
				} catch (JSONException e) {
					// json is null only when the response text itself was not JSON, and holds an
					// owner entry, without "status", when that entry was malformed. Both show the
					// incomplete-answer message (0), as does an answer without a status.
					if (json != null) {
						try {
							errorHandler(json.has("status") ? json.getInt("status") : 0);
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

	
	/**
	 * Delegates to AppTools.showGuest, passing this activity and the FROM_MAIN source constant.
	 */
	private void checkIsGuest() {
		AppTools.showGuest(mContext, this, Constants.FROM_MAIN);
	}

}
