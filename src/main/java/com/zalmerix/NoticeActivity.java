/*
 * Lists the user's notices and opens the trip each one refers to. onCreate sets read_notice to
 * true, shows the loading layout and calls GetNotice. resultHandler turns the reply into
 * NoticeData items and appends them to mNoticeDatas, the list the adapter was built on. Tapping an
 * item stores it in mSelectNoticeData and posts a mark-read request for the trip_id in its
 * trip_data. That reply updates the item's receive_time and starts CommentActivity or
 * LoadingActivity, chosen by the notice_type the reply returns. Both requests advance the shared
 * session_sequence counter in SharedPreferences.
 */
package com.zalmerix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.zalmerix.adapters.NoticeData;
import com.zalmerix.adapters.NoticeListAdapter;
import com.zalmerix.interfaces.MyResponseHandler;
import com.zalmerix.params.Status_Code;
import com.zalmerix.utils.AppTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends BaseActivity implements MyResponseHandler{
	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Task codes that route each Volley reply through resultHandler.
	 */
	private final static int DO_GET_NOTICE = 0;
	private final static int SET_NOTICE_READ = 1;
	ImageView btnBack;
	ListView lstNotice;
	RelativeLayout loadingLayout;

	private Context mContext;
	private SimpleAdapter adapter;
	private NoticeListAdapter mNoticeListAdapter;
	private List<NoticeData> mNoticeDatas = new ArrayList<NoticeData>();
	
	private String mSession_info;
	private SharedPreferences app_settings;
	private TextView titleTextView;
	/**
	 * The item tapped last. The SET_NOTICE_READ reply reads it when it arrives, so a second tap
	 * before then makes that reply act on the newer item.
	 */
	private NoticeData mSelectNoticeData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app_settings = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
		SharedPreferences.Editor editor = app_settings.edit();
		// Written on every open, before the list is fetched and whatever the fetch returns.
		editor.putBoolean("read_notice", true);
		editor.commit();
		
		setContentView(R.layout.activity_noticelist);
		mContext = this;
		// System.gc is only a hint to the VM.
		System.gc();

		initView();
		
		getIntent().getExtras();

		// The adapter is built over mNoticeDatas itself, so rows appear by appending to that list
		// and calling notifyDataSetChanged.
		mNoticeListAdapter = new NoticeListAdapter(mContext, mNoticeDatas);
		lstNotice.setAdapter(mNoticeListAdapter);
		
		// Hidden again by either Volley callback, and by errorHandler.
		loadingLayout.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		lstNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mNoticeDatas directly. This lines up because the ListView here
				// has no header rows.
				mSelectNoticeData = mNoticeDatas.get(position);
				if(mSelectNoticeData!=null){
					int notice_type = mSelectNoticeData.getNotice_type();
					String trip_data = mSelectNoticeData.getTrip_data();
					try {
						// Unparsable trip_data or a missing trip_id throws. Only the trace is
						// printed and no request is sent.
						JSONObject jsonObject = new JSONObject(trip_data);
						int trip_id = jsonObject.getInt("trip_id");
						SetNoticeRead(trip_id, notice_type);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
		});

		GetNotice();
	}

	private void initView() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		lstNotice = (ListView) findViewById(R.id.lstNotice);
		loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
	}
	
	@Override
	public void resultHandler(int taskType,String result, ImageView v) { }

	@Override
	public void errorHandler(int errorcode) {
		loadingLayout.setVisibility(View.GONE);
		AppTools.showErrorMessage(mContext, errorcode);
	}

	@Override
	public void resultHandler(int taskType, String result) {
		if(taskType==DO_GET_NOTICE){
			Log.i(TAG, "result = " + result);
			
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(result);
				// optInt returns 0 instead of throwing when status is absent or not a number, and
				// that 0 is then compared like any other code.
				int resultCode = jsonObject.optInt("status");
				if (resultCode == Status_Code.MEMBER_STATUS_OK) {
					String notices = jsonObject.getString("notices");
					if(notices!=null)
					{
						JSONArray jsonArray = new JSONArray(notices);
						int i;
						int len = jsonArray.length();
						// On an empty array the method returns before notifyDataSetChanged. The
						// caller still hides the loading layout after this returns.
						if(len==0){
							Toast.makeText(mContext, getString(R.string.main_no_notice), Toast.LENGTH_LONG).show();
							return;
						}
						
						// Items are appended, not replaced. A missing field throws partway
						// through, leaving the earlier items in the list without an adapter
						// notify.
						for (i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObjects = jsonArray.getJSONObject(i);
							NoticeData noticeData = new NoticeData();
							noticeData.setNotice_type(jsonObjects.getInt("notice_type"));
							noticeData.setCreate_time(jsonObjects.getLong("create_time"));
							noticeData.setReceive_time(jsonObjects.getLong("receive_time"));
							noticeData.setRef_count(jsonObjects.getInt("ref_count"));
							noticeData.setRef_user(jsonObjects.getString("ref_user"));
							noticeData.setTrip_data(jsonObjects.getString("trip_data"));
							
							mNoticeDatas.add(noticeData);
						}
						mNoticeListAdapter.notifyDataSetChanged();		
					}

				} else if (resultCode == Status_Code.MEMBER_STATUS_SESSION_OLD_PACKAGE) {
					// 6: the sequence was older than the server's last; ask again with the next one
					GetNotice();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if(taskType==SET_NOTICE_READ){
			try {
				// notice_type comes from the reply, not from the tapped item, and it decides which
				// screen opens.
				JSONObject jsonObject = new JSONObject(result);
				int resultCode = jsonObject.optInt("status");
				if (resultCode == Status_Code.MEMBER_STATUS_OK) {
					int notice_type = jsonObject.getInt("notice_type");
					long receive_time = jsonObject.getLong("receive_time");
					// The item is the one the adapter shows, so setting receive_time and notifying
					// redraws its row.
					mSelectNoticeData.setReceive_time(receive_time);
					mNoticeListAdapter.notifyDataSetChanged();
					
					// Type 1 opens CommentActivity with only trip_id. Any other type parses
					// ref_user for the nickname, and trip_data for photo_path and title.
					if(notice_type == 1){
						String trip_data = mSelectNoticeData.getTrip_data();
						JSONObject mJsonObject = new JSONObject(trip_data);
						int trip_id = mJsonObject.getInt("trip_id");

						Intent intent = new Intent(mContext, CommentActivity.class);
						intent.putExtra("trip_id",trip_id);
						startActivity(intent);
					}else{
						String ref_user = mSelectNoticeData.getRef_user();
						JSONObject mRef_userJsonObject = new JSONObject(ref_user);
						mRef_userJsonObject.getInt("user_id");
						String nickname = mRef_userJsonObject.getString("nickname");
						
						String trip_data = mSelectNoticeData.getTrip_data();
						JSONObject mTrip_dataJsonObject = new JSONObject(trip_data);
						int trip_id = mTrip_dataJsonObject.getInt("trip_id");
						String photo_link = mTrip_dataJsonObject.getString("photo_path");
						String title = mTrip_dataJsonObject.getString("title");
						
						Intent intent = new Intent(mContext, LoadingActivity.class);
						
						// These are the extra keys MoreActivity reads. recordTimeTextView is sent
						// empty and no collect_id is added.
						intent.putExtra("photo_link",photo_link);
						intent.putExtra("trip_id",trip_id);
						intent.putExtra("owner_nickname",nickname);
						intent.putExtra("title",title);
						intent.putExtra("recordTimeTextView","");
						
						startActivity(intent);
					}//end if
				}//end if

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}//end if
	}

	/**
	 * Unlike the MoreActivity requests, this request does not send client_os or client_version.
	 */
	private void SetNoticeRead(final int trip_id, final int notice_type) {
		String session_id = app_settings.getString("session_id", "");
		String session_key = app_settings.getString("session_key", "");
		long session_sequence = app_settings.getLong("session_sequence", 0);
		SharedPreferences.Editor editor = app_settings.edit();
		editor.putLong("session_sequence", ++session_sequence);
		editor.commit();
		session_sequence++;
		final String session_info = AppTools.getSessionInfo(session_id, session_key, session_sequence);
		
		String url = getString(R.string.api_url) + getString(R.string.api_notice_mark_read);

		// Tag used to cancel the request
		String tag_string_req = "SET_NOTICE_READ";

		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						resultHandler(SET_NOTICE_READ,response);
						// Runs after resultHandler even though tapping never shows the loading
						// layout.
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

				params.put("session_info", session_info);
				params.put("trip_id", ""+trip_id);
				params.put("notice_type", ""+notice_type);

				return params;
			}

		};
		strReq.setRetryPolicy(new DefaultRetryPolicy(
				20000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
	}
	
	/**
	 * Also called again from resultHandler on an old-sequence status, and each call advances the
	 * stored counter again.
	 */
	private void GetNotice() {
		String session_id = app_settings.getString("session_id", "");
		String session_key = app_settings.getString("session_key", "");
		long session_sequence = app_settings.getLong("session_sequence", 0);
		SharedPreferences.Editor editor = app_settings.edit();
		editor.putLong("session_sequence", ++session_sequence);
		editor.commit();
		session_sequence++;
		final String session_info = AppTools.getSessionInfo(session_id, session_key, session_sequence);
		
		String url = getString(R.string.api_url) + getString(R.string.api_notice_list);

		// Tag used to cancel the request
		String tag_string_req = "DO_LOGOUT";

		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						resultHandler(DO_GET_NOTICE,response);
						
						// Runs after resultHandler returns, including its early return for an
						// empty list.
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

				params.put("session_info", session_info);

				return params;
			}

		};
		strReq.setRetryPolicy(new DefaultRetryPolicy(
				20000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
	}

}
