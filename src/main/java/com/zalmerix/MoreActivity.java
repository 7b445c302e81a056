/*
 * Shows one trip passed in through intent extras and lets the user save or unsave it, or report it
 * by mail. onCreate reads the extras, fills the views and sets the save button from the sign of
 * collect_id, where a negative value means not saved. A save click posts an add or delete request
 * through Volley. Both replies come back to resultHandler, which updates collect_id and the
 * button. Before each request the code advances the session_sequence counter kept in
 * SharedPreferences and builds session_info from it, so every call reads and writes that shared
 * counter.
 */
package com.zalmerix;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import com.zalmerix.params.Status_Code;
import com.zalmerix.utils.AppTools;
import com.zalmerix.utils.CustomDialog;
import com.zalmerix.utils.RoundedImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends BaseActivity implements MyResponseHandler{
	private final String TAG = this.getClass().getSimpleName();
	
	/**
	 * Task codes that route each Volley reply through resultHandler. TRIP_SAVE_DEL is also passed
	 * as autoDelete, giving remove_old_trip the value 1 when the user confirms the collection-full
	 * dialog.
	 */
	private static final int TRIP_SAVE_ADD = 0;
	private static final int TRIP_SAVE_DEL = 1;
	
	private Context mContext;
	private RoundedImageView ivPhoto;
	private ImageView ivSave;
	private ImageView btnBack;
	private TextView tvTripTitle;
	private TextView tvRecordTime;
	private TextView tvDescript;
	private ImageView ivMoreSave;
	private ImageView ivMoreMail;
	private TextView tvMoreSave;

	private String photo_link;
	private String owner_nickname;
	private String title;
	private String recordTimeTextView;
	private int trip_id;
	/**
	 * Id of the saved entry for this trip. Negative means not saved, and both onCreate and the
	 * save click branch on that sign. A successful add stores the server's id; a successful delete
	 * resets it to -1.
	 */
	private int collect_id;
	
	private String mSession_info;
	private SharedPreferences app_settings;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_more);

		initViews();
		
		app_settings = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
		
		// Bundle.getInt returns 0 for a missing key, and 0 counts as saved here because only
		// negative values mean unsaved.
		Bundle bundle = getIntent().getExtras();
		photo_link = bundle.getString("photo_link");
		owner_nickname = bundle.getString("owner_nickname");
		title = bundle.getString("title");
		recordTimeTextView = bundle.getString("recordTimeTextView");
		trip_id = bundle.getInt("trip_id");
		collect_id = bundle.getInt("collect_id");
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		Log.i(TAG,"photo_link="+photo_link);
		// An empty link skips the load, so ivPhoto keeps what its layout gives it. SOURCE keeps
		// the downloaded original on disk, while skipMemoryCache leaves it out of Glide's memory
		// cache.
		if(!photo_link.isEmpty())
			Glide.with(mContext).load(photo_link)
			.diskCacheStrategy(DiskCacheStrategy.SOURCE)
			.skipMemoryCache(true)
			.into(ivPhoto);
				
		tvTripTitle.setText(title);
		tvRecordTime.setText(recordTimeTextView);
		String description = getString(R.string.main_more_word1)+owner_nickname+"的"+title+getString(R.string.main_more_word2);
		tvDescript.setText(description);
		
		if(collect_id<0){
			ivSave.setVisibility(View.GONE);
			tvMoreSave.setText(getString(R.string.main_save));
			ivMoreSave.setImageResource(R.drawable.more_save1);
		}else{
			ivSave.setVisibility(View.VISIBLE);
			tvMoreSave.setText(getString(R.string.main_cancdl_save));
			ivMoreSave.setImageResource(R.drawable.more_save2);
		}
		
		ivMoreSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The branch is re-read from collect_id on every click, so it follows whatever
				// resultHandler last set. A first save attempt sends remove_old_trip as 0.
				if(collect_id<0){
					addTripCollect(TRIP_SAVE_ADD);
				}else{
					delTripCollect();
				}
			}
		});
		
		ivMoreMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String body = getString(R.string.main_report_body);
				// The arguments fill the report template's placeholders in this order: trip id,
				// title, owner nickname.
				body = String.format(body, trip_id, title, owner_nickname);
				try {
					// Subject and body are URL-encoded because title and nickname are free text. A
					// raw & or ? in them would split the mailto query. Spaces become %20, as a mail
					// app shows a + literally.
					String uriText =
					    "mailto:"+getString(R.string.customer_service_mail) + 
					    "?subject=" + URLEncoder.encode(getString(R.string.main_report_subject), "UTF-8").replace("+", "%20") + 
					    "&body=" + URLEncoder.encode(body, "UTF-8").replace("+", "%20");
    				Uri uri = Uri.parse(uriText);

    				// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle
    				// mailto, and createChooser asks the user to pick one every time.
    				Intent it = new Intent(Intent.ACTION_SENDTO);
    				it.setData(uri);
    				startActivity(Intent.createChooser(it, getString(R.string.main_select_main_app)));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void initViews(){
		btnBack = (ImageView)findViewById(R.id.btnBack);
		ivPhoto = (RoundedImageView)findViewById(R.id.ivPhoto);
		tvTripTitle = (TextView)findViewById(R.id.tvTitle);
		tvRecordTime = (TextView)findViewById(R.id.tvRecordTime);
		tvDescript = (TextView)findViewById(R.id.tvDescript);
		ivSave = (ImageView)findViewById(R.id.ivSave);
		ivMoreSave = (ImageView)findViewById(R.id.ivMoreSave);
		ivMoreMail = (ImageView)findViewById(R.id.ivMoreMail);
		tvMoreSave = (TextView)findViewById(R.id.tvMoreSave);
	}
	
	/**
	 * autoDelete becomes the remove_old_trip parameter: 0 on the first attempt, 1 when
	 * resultHandler retries after the collection-full dialog.
	 */
	private void addTripCollect(final int autoDelete) {
		String session_id = app_settings.getString("session_id", "");
		String session_key = app_settings.getString("session_key", "");
		// Worked example: with 5 stored, the pre-increment writes 6 back and the second increment
		// makes 7. The request carries a value one above the stored one, and the next request
		// starts from 6.
		long session_sequence = app_settings.getLong("session_sequence", 0);
		SharedPreferences.Editor editor = app_settings.edit();
		editor.putLong("session_sequence", ++session_sequence);
		// commit writes synchronously before the request is built, so any later request reads the
		// advanced value.
		editor.commit();
		session_sequence++;
		final String session_info = AppTools.getSessionInfo(session_id, session_key, session_sequence);
		
		String url = getString(R.string.api_url) + getString(R.string.api_trip_collect_add);
		String tag_string_req = "save_add";

		StringRequest strReq = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String> () {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, response.toString());
						resultHandler(TRIP_SAVE_ADD,response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d(TAG, "Error: " + error.getMessage());
						// A network failure only shows the error; collect_id and the button keep
						// their current state.
						errorHandler(Status_Code.MEMBER_STATUS_NETWORK_FAIL);
					}
				}) {

				@Override
				protected Map<String, String> getParams() {
					// getParams runs when the body is built, so it reads this request's own
					// session_info, not one a later request made.
					Map<String, String> params = new HashMap<String, String>();

					params.put("session_info", session_info);
					params.put("trip_id", trip_id+"");
					params.put("remove_old_trip", autoDelete+"");
					
					params.put("client_os", getString(R.string.os));
					params.put("client_version", getString(R.string.version));
					return params;
				}
		};
		// 20-second initial timeout. The retry count and backoff multiplier are Volley's defaults.
		strReq.setRetryPolicy(new DefaultRetryPolicy(20000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
	}
	
	/**
	 * Sends the current collect_id. The click handler calls this only when that id is
	 * non-negative, whether it came from the extras or from an earlier add.
	 */
	private void delTripCollect() {

		String session_id = app_settings.getString("session_id", "");
		String session_key = app_settings.getString("session_key", "");
		long session_sequence = app_settings.getLong("session_sequence", 0);
		SharedPreferences.Editor editor = app_settings.edit();
		editor.putLong("session_sequence", ++session_sequence);
		editor.commit();
		session_sequence++;
		final String session_info = AppTools.getSessionInfo(session_id, session_key, session_sequence);
		
		String url = getString(R.string.api_url) + getString(R.string.api_trip_collect_del);
		String tag_string_req = "save_del";

		StringRequest strReq = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String> () {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, response.toString());
						resultHandler(TRIP_SAVE_DEL,response);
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
					params.put("collect_id", collect_id+"");
					
					params.put("client_os", getString(R.string.os));
					params.put("client_version", getString(R.string.version));
					return params;
				}
		};
		strReq.setRetryPolicy(new DefaultRetryPolicy(20000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
	}
	
	@Override
	public void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
	}
		
	@Override
	public void errorHandler(int errorcode) {
		AppTools.showErrorMessage(mContext, errorcode);
	}

	@Override
	public void resultHandler(int taskType,String result, ImageView v) { }
	
	@Override
	public void resultHandler(int taskType,String result) {
		// json is declared outside the try so the catch can still report the status when parsing
		// succeeded but a later field was missing.
		JSONObject json = null;
		switch(taskType){
			case TRIP_SAVE_ADD:
				try {
					json = new JSONObject(result);
					Log.i(TAG, "TRIP_SAVE_ADD=" + result.toString());
					int resutlCode = json.getInt("status");
					if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
						json.getString("remove_collect_id");
						// The server's id replaces the negative value, so the next click deletes.
						collect_id = json.getInt("collect_id");
						ivSave.setVisibility(View.VISIBLE);
						tvMoreSave.setText(getString(R.string.main_cancdl_save));
						ivMoreSave.setImageResource(R.drawable.more_save2);
						
					}else if(resutlCode==Status_Code.MEMBER_STATUS_COLLECT_TRIP_FULL){
						CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
						builder.setTitle(R.string.warning2);
						builder.setMessage(R.string.main_collect_full);
						builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// retry and let the server remove an old saved trip
								addTripCollect(TRIP_SAVE_DEL);
								dialog.cancel();
							}
						});
						
						builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						builder.create().show();
					} else if (resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT) {
						AppTools.forceUpdate(mContext);
					} else {
						errorHandler(resutlCode);
					}
				} catch (JSONException e) {
					// If the reply was not JSON at all, json is still null and only the stack
					// trace is printed, with no message to the user.
					if (json != null) {
						try {
							errorHandler(json.getInt("status"));
						} catch (JSONException e1) { e1.printStackTrace(); }
					}
					e.printStackTrace();
				}
				break;
			case TRIP_SAVE_DEL:
				try {
					json = new JSONObject(result);
					Log.i(TAG, "GET_TRIP_FLOWER_NEW=" + result.toString());
					int resutlCode = json.getInt("status");
					if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
						collect_id = json.getInt("collect_id");
						
						Intent intent = new Intent();
						intent.setAction("update_collect");
						// The extra is put before the reset below, so receivers of update_collect
						// get the id the server returned, not -1.
						intent.putExtra("collect_id", collect_id);
						Log.i(TAG, "update_collect result="+result);
						this.sendBroadcast(intent);
						// Back to the unsaved sign, so the next click adds again.
						collect_id=-1;
						ivSave.setVisibility(View.GONE);
						tvMoreSave.setText(getString(R.string.main_save));
						ivMoreSave.setImageResource(R.drawable.more_save1);
					} else if (resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT) {
						AppTools.forceUpdate(mContext);
					} else {
						errorHandler(resutlCode);
					}
				} catch (JSONException e) {
					if (json != null) {
						try {
							errorHandler(json.getInt("status"));
						} catch (JSONException e1) { e1.printStackTrace(); }
					}
					e.printStackTrace();
				}
				break;
		}
	}
}
