/*
 * Shows the comments of one trip, whose id comes from the launching intent, in a pull-to-refresh
 * list, and lets a user account post new ones. Loading is chained: the trip-title request runs
 * first, and its response sends either the first page of older comments (id -1) or, after a post,
 * the comments newer than the highest id held. Each of the four POST requests signs itself with a
 * session_info built from stored session values and a bumped sequence. Each response returns
 * through resultHandler under a task constant, which appends older comments, puts newer ones at
 * the top and records every id in mCommentIDs. The minimum of that id list drives older-page loads
 * from the scroll listener, and its maximum drives newer loads from a pull at the top.
 */
package com.zalmerix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalmerix.adapters.CommentListAdapter;
import com.zalmerix.adapters.CommentListData;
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

/**
 * Every Volley callback below funnels into the MyResponseHandler methods, so parsing and error
 * display live in resultHandler and errorHandler, not in the requests.
 */
public class CommentActivity extends BaseActivity implements
		MyResponseHandler {
	private final String TAG = getClass().getSimpleName();
	private ImageView btnBack;
	private TextView commentMainTitle;
	private EditText commentText;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private CommentListAdapter mCommentListAdapter;
	/**
	 * The adapter is given this same list instance, so adding to it and then calling
	 * notifyDataSetChanged is how rows appear.
	 */
	private List<CommentListData> mCommentListDatas;
	private int trip_id;
	private Button commentSendButton;
	/**
	 * Gets one id per parsed comment and nothing here removes any, so its min and max span
	 * everything loaded so far.
	 */
	private List<Integer> mCommentIDs = new ArrayList<Integer>();
	private int minCommentId;
	/**
	 * A given lowest id triggers the older-comments request only once on this screen, until the
	 * lowest id changes or that request fails.
	 */
	int old_minCommentId = 0;
	private Context mContext;
	/**
	 * Task constants passed to resultHandler so a single method can tell which request a response
	 * belongs to.
	 */
	private static final int GET_TRIP_COMMENT = 0;
	private static final int GET_TRIP_COMMENT_OLD = 1;
	private static final int GET_TRIP_COMMENT_NEW = 2;
	private static final int SEND_TRIP_COMMENT = 3;
	private int mTaskId = -1;
	private SharedPreferences app_settings;
	private String mSession_info;
	/**
	 * Chooses what the title response chains to: false asks for the first page of older comments,
	 * true asks for comments newer than the highest id held.
	 */
	private boolean doGetNew = false;
	/**
	 * 0 when the list was pulled past its top, 1 otherwise; only 0 leads to a request while
	 * comments are shown.
	 */
	private int direction;
	private int maxCommentId;
	/**
	 * Read from settings with -1 when absent; any value other than AccountType.USER is handled as
	 * a guest.
	 */
	private int accountType;
	private RelativeLayout commentFooterLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_comment);
		initViews();
		// Settings file named after the app_name string; it holds the session values, sequence,
		// user_id, account type and trans_type.
		app_settings = getSharedPreferences(getString(R.string.app_name),
				Context.MODE_PRIVATE);
		accountType = app_settings.getInt("account_type", -1);
		// Requires the intent to carry extras; a missing trip_id key yields 0.
		trip_id = getIntent().getExtras().getInt("trip_id", 0);
		Log.i(TAG, "trip_id=" + trip_id);
		// Guests get a disabled send button; for user accounts the title response enables it.
		if(accountType!=AccountType.USER){
			commentSendButton.setEnabled(false);
		}
		// On a guest's first press the field stops accepting typed input and the guest prompt
		// opens; returning false lets the EditText still handle the touch.
		commentText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(accountType!=AccountType.USER){
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						commentText.setInputType(InputType.TYPE_NULL);
						checkIsGuest();
					}
				}
				return false;
			}
		});

		commentText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		// The keyboard is hidden first in every case; only a zero-length text is refused with a
		// toast, so a text of spaces is still sent.
		commentSendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
				if(accountType==AccountType.USER){
					
					String descript = commentText.getText().toString();
					if(descript.length()==0){
						Toast.makeText(mContext, getString(R.string.main_action_give_comment), Toast.LENGTH_LONG).show();
					}else{
						getSendTripComment(trip_id, descript);
					}
				}else{
					checkIsGuest();
				}
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
				// The caller receives RESULT_OK whenever the screen is left through this button.
				setResult(RESULT_OK);
				finish();

			}
		});

		// List and adapter must exist before getTripComment runs, because its chained responses
		// add rows to them.
		mCommentListDatas = new ArrayList<CommentListData>();
		mCommentListAdapter = new CommentListAdapter(mContext, mCommentListDatas);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setAdapter(mCommentListAdapter);

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulled down from the top: fetch newer comments
				if(mPullToRefreshListView.getScrollY()<0){
					direction = 0;
				}else{
					direction = 1;
				}
				// With no rows yet, a pull from either end asks for the first page, passing -1 as
				// the id.
				if(mCommentListDatas.size()==0){
					getOldTripComment(trip_id, -1);
				}else if (direction == 0) {
					// Safe on an empty id list is never needed here: each row's id is added before
					// the row, so a non-empty row list means a non-empty id list.
					maxCommentId = Collections.max(mCommentIDs);
					getNewTripComment(trip_id, maxCommentId);
				} else {
					// A pull from the bottom sends nothing; older comments come from the scroll listener.
					mPullToRefreshListView.onRefreshComplete();
				}
			}
		});
		mPullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Near the end of a long enough list: load older comments once per lowest id
				boolean loadMore = (totalItemCount < 6);
				boolean isLastRow = totalItemCount - (firstVisibleItem + visibleItemCount) < 3;
				isLastRow = isLastRow  && (loadMore == false);
				if (isLastRow) {
					if ((mCommentIDs != null) & (mCommentIDs.size() > 0)) {
						minCommentId = Collections.min(mCommentIDs);
						// onScroll fires many times per gesture; while 40 stays the lowest id no
						// request repeats, and once a page brings ids down to 20 the next scroll
						// near the end sends 20.
						if (minCommentId != old_minCommentId) {
							old_minCommentId = minCommentId;
							Log.i(TAG, "minFlowerId=" + minCommentId);
							getOldTripComment(trip_id, minCommentId);
						}
					}
				}
			}
		});

		// First load: doGetNew false makes the title response chain to the first page of older
		// comments.
		doGetNew = false;
		getTripComment();
		// Locale strings look like "zh_TW"; outside these three, trans_type stays -1 and the title
		// is shown unconverted.
		String lang = Locale.getDefault().toString();
		if (lang.equals("zh_TW") || lang.equals("zh_HK")
				|| lang.equals("zh_CN")) {
			trans_type = app_settings.getInt("trans_type", 0);
			TextView btn_trans = (TextView) findViewById(R.id.btn_trans);
			// A stored value other than 0, 1 or 2 leaves the button text as laid out, and a click
			// then changes nothing.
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
					// Each click cycles the mode 0 to 1, 1 to 2, 2 to 0, and saves it so the next
					// visit starts in the same mode.
					SharedPreferences.Editor editor = app_settings.edit();
					if (trans_type == 0) {
						trans_type = 1;
						((TextView) v)
								.setText(getString(R.string.lan_trans_02));
						editor.putInt("trans_type", trans_type);
					} else if (trans_type == 1) {
						trans_type = 2;
						((TextView) v)
								.setText(getString(R.string.lan_trans_03));
						editor.putInt("trans_type", trans_type);
					} else if (trans_type == 2) {
						trans_type = 0;
						((TextView) v)
								.setText(getString(R.string.lan_trans_01));
						editor.putInt("trans_type", trans_type);
					}
					editor.commit();
					
					// The title is rewritten from the trip's own title for every mode; 0 shows it
					// as received.
					String title = tripTitle;
					// JChineseConvertor.getInstance can throw IOException; then the title and list
					// are left as they were.
					try {
						if (trans_type == 1) {
							title = JChineseConvertor.getInstance()
									.t2s(title);
							
						} else if (trans_type == 2) {
							title = JChineseConvertor.getInstance()
									.s2t(title);
						}
						
						commentMainTitle.setText(title);
						// Rows are redrawn so the adapter can show them under the new mode.
						mCommentListAdapter.notifyDataSetChanged();
						
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			});
		}
		
	}
	/**
	 * -1 outside the three Chinese locales; otherwise 0 shows text as received, 1 applies t2s and
	 * 2 applies s2t.
	 */
	int trans_type = -1;
	/** The trip's title as received, which the toggle converts. */
	private String tripTitle = "";
	/**
	 * Must run after setContentView and before onCreate wires listeners onto these fields.
	 */
	private void initViews() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		commentMainTitle = (TextView) findViewById(R.id.commentMainTitle);
		commentText = (EditText) findViewById(R.id.commentEditText);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		commentSendButton = (Button) findViewById(R.id.commentSendButton);
		commentFooterLayout = (RelativeLayout) findViewById(R.id.commentFooterLayout);
	}

	/**
	 * Fetches the trip title; its response, not this method, sends the comment request. Sequence
	 * example: stored 10 becomes stored 11 while 12 is signed; the next call stores 12 and signs
	 * 13.
	 */
	private void getTripComment(){
		String session_id = app_settings.getString("session_id", "");
		String session_key = app_settings.getString("session_key", "");
		long seq = app_settings.getLong("session_sequence", 0);
		SharedPreferences.Editor editor = app_settings.edit();
		seq = seq+1;
		editor.putLong("session_sequence", seq);
		editor.commit();
		seq = seq+1;
		// Fixed when the request is built, so a retry resends the same session_info.
		final String session_info = AppTools.getSessionInfo(session_id, session_key, seq);
		String url = getString(R.string.api_url) + getString(R.string.api_trip_comment);
		String tag_string_req = "trip_comment";
		StringRequest strReq = new StringRequest(Method.POST,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, response.toString());
						resultHandler(GET_TRIP_COMMENT, response);
						// The pull spinner is stopped on success and on error alike, since a pull
						// may have started this load.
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
				params.put("trip_id", trip_id + "");
				params.put("client_os", getString(R.string.os));
				params.put("client_version", getString(R.string.version));
				return params;
			}
		};
		// 20-second timeout with Volley's default retry count and backoff multiplier.
		strReq.setRetryPolicy(new DefaultRetryPolicy( 20000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
	}

	/**
	 * Callers pass -1 when no comments are held yet and the lowest held id otherwise; the trip_id
	 * parameter shadows the field.
	 */
	private void getOldTripComment(int trip_id , int comment_id){
		String session_id = app_settings.getString("session_id", "");
		String session_key = app_settings.getString("session_key", "");
		long seq = app_settings.getLong("session_sequence", 0);
		SharedPreferences.Editor editor = app_settings.edit();
		seq = seq+1;
		editor.putLong("session_sequence", seq);
		editor.commit();
		seq = seq+1;
		final String session_info = AppTools.getSessionInfo(session_id, session_key, seq);
		String url = getString(R.string.api_url) + getString(R.string.api_trip_comment_old);
		String tag_string_req = "old_comment_flower";
		StringRequest strReq = new StringRequest(Method.POST,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, response.toString());
						resultHandler(GET_TRIP_COMMENT_OLD, response);
						mPullToRefreshListView.onRefreshComplete();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d(TAG, "Error: " + error.getMessage());
						errorHandler(Status_Code.MEMBER_STATUS_NETWORK_FAIL);
						// The failed page may be asked for again on the next scroll.
						old_minCommentId = 0;
						mPullToRefreshListView.onRefreshComplete();
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("session_info", session_info);
				params.put("trip_id", trip_id + "");
				params.put("comment_id", comment_id + "");
				params.put("client_os", getString(R.string.os));
				params.put("client_version", getString(R.string.version));
				return params;
			}
		};
		strReq.setRetryPolicy(new DefaultRetryPolicy( 20000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
	}

	/**
	 * Callers pass the highest held id, or -1 when no comment is held; a failure here resets no
	 * paging state.
	 */
	private void getNewTripComment(int trip_id , int comment_id){
		String session_id = app_settings.getString("session_id", "");
		String session_key = app_settings.getString("session_key", "");
		long seq = app_settings.getLong("session_sequence", 0);
		SharedPreferences.Editor editor = app_settings.edit();
		seq = seq+1;
		editor.putLong("session_sequence", seq);
		editor.commit();
		seq = seq+1;
		final String session_info = AppTools.getSessionInfo(session_id, session_key, seq);
		String url = getString(R.string.api_url) + getString(R.string.api_trip_comment_new);
		String tag_string_req = "new_trip_comment";
		StringRequest strReq = new StringRequest(Method.POST,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, response.toString());
						resultHandler(GET_TRIP_COMMENT_NEW, response);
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
				params.put("trip_id", trip_id + "");
				params.put("comment_id", comment_id + "");
				params.put("client_os", getString(R.string.os));
				params.put("client_version", getString(R.string.version));
				return params;
			}
		};
		strReq.setRetryPolicy(new DefaultRetryPolicy( 20000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
	}
	
	/**
	 * Not started by a pull, so neither callback touches the refresh view; on error the typed text
	 * is kept for another try.
	 */
	private void getSendTripComment(int trip_id , String descript){
		String session_id = app_settings.getString("session_id", "");
		String session_key = app_settings.getString("session_key", "");
		long seq = app_settings.getLong("session_sequence", 0);
		SharedPreferences.Editor editor = app_settings.edit();
		seq = seq+1;
		editor.putLong("session_sequence", seq);
		editor.commit();
		seq = seq+1;
		final String session_info = AppTools.getSessionInfo(session_id, session_key, seq);
		String url = getString(R.string.api_url) + getString(R.string.api_send_trip_comment);
		String tag_string_req = "send_trip_comment";
		StringRequest strReq = new StringRequest(Method.POST,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, response.toString());
						resultHandler(SEND_TRIP_COMMENT, response);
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
				params.put("trip_id", trip_id + "");
				params.put("descript", descript);
				params.put("client_os", getString(R.string.os));
				params.put("client_version", getString(R.string.version));
				return params;
			}
		};
		strReq.setRetryPolicy(new DefaultRetryPolicy( 20000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
	}
	@Override
	public void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
	}
	
	/**
	 * Network failures arrive as MEMBER_STATUS_NETWORK_FAIL; parse failures arrive with the status
	 * read from the response.
	 */
	@Override
	public void errorHandler(int errorcode) {
		AppTools.showErrorMessage(mContext, errorcode);
	}

	/**
	 * Any body without a readable status lands in a catch that only prints the stack trace, so the
	 * user sees nothing.
	 */
	@Override
	public void resultHandler(int taskType, String result) {
		JSONObject json = null;
		int resutlCode;
		switch (taskType) {
		case GET_TRIP_COMMENT:
			try {
				json = new JSONObject(result);
				Log.i(TAG, "GET_TRIP_COMMENT="+result.toString());
				resutlCode = json.getInt("status");
				if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
					// A missing title throws to the catch, which shows the status through
					// errorHandler and skips the follow-up comment request.
					String title = json.getString("title");
					tripTitle = title;
					try {
						if (trans_type == 1) {
							title = JChineseConvertor.getInstance()
									.t2s(title);
						} else if (trans_type == 2) {
							title = JChineseConvertor.getInstance()
									.s2t(title);
						}

						
					} catch (IOException e) {
						e.printStackTrace();
					}
					commentMainTitle.setText(title);
					if(accountType ==AccountType.USER){
						commentSendButton.setEnabled(true);
					}
				}else if(resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT){
					AppTools.forceUpdate(mContext);
				}
				
				
				// Runs whatever the status is, as long as the body parses and has a status.
				if(doGetNew==false){
					getOldTripComment(trip_id, -1);
				}else{
					// After a post with nothing loaded yet, -1 is sent as the id.
					if ((mCommentIDs != null) && (mCommentIDs.size() > 0)) {
						maxCommentId = Collections.max(mCommentIDs);
						getNewTripComment(trip_id, maxCommentId);
					}else{
						getNewTripComment(trip_id, -1);
					}
					
				}

			} catch (JSONException e) {
				try {
					if (json != null) {
						errorHandler(json.getInt("status"));
					}
				} catch (JSONException ee) {
					ee.printStackTrace();
				}
				e.printStackTrace();
			}
			break;
		case GET_TRIP_COMMENT_OLD:
			json = null;
			try {
				json = new JSONObject(result);
				Log.i(TAG, "GET_TRIP_COMMENT_OLD="+result.toString());
				resutlCode = json.getInt("status");
				if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
					// The comments value is read as its JSON text and parsed again into an array.
					String allComments = json.getString("comments");
					JSONArray json_alllike = new JSONArray(allComments);
					int commentlen = json_alllike.length();
					if (commentlen != 0) {
						for (int i = 0; i < commentlen; i++) {
							CommentListData commentListData = new CommentListData();
							// From here json is the current item, so a failure later in the loop
							// makes the catch look for status on that item.
							json = json_alllike.getJSONObject(i);

							int comment_id = json.getInt("comment_id");
							// Recorded before the other fields are read: if a field is missing,
							// the id stays without a row, earlier rows of the page stay added and
							// no redraw happens.
							mCommentIDs.add(comment_id);
							long recordtime_interval = json.getLong("recordtime_interval");
							String sender_avatar_path = json.getString("sender_avatar_path");
							int sender_id = json.getInt("sender_id");
							String sender_nickname = json.getString("sender_nickname");
							String descript = json.getString("descript");
							int sender_group_id = json.getInt("sender_group_id");
							
							commentListData.setSender_group_id(sender_group_id);
							commentListData.setDescript(descript);
							commentListData.setRecordtime_interval(recordtime_interval);
							commentListData.setSender_avatar_path(sender_avatar_path);
							commentListData.setSender_id(sender_id);
							commentListData.setSender_nickname(sender_nickname);
							
							// Compared as text, e.g. sender 42 becomes "42"; with no stored
							// user_id no comment is marked as the user's own.
							String userId = app_settings.getString("user_id", null);
							if((sender_id+"").equals(userId)){
								commentListData.setSelf(true);
							}else{
								commentListData.setSelf(false);
							}
							
							// Older comments go to the end of the list
							mCommentListDatas.add(commentListData);
						}
						if (mCommentListAdapter != null) {
							mCommentListAdapter.notifyDataSetChanged();
						}
					}
				}else if(resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT){
					AppTools.forceUpdate(mContext);
				}
			} catch (JSONException e) {
				try {
					if (json != null) {
						errorHandler(json.getInt("status"));
					}
				} catch (JSONException ee) {
					ee.printStackTrace();
				}
				e.printStackTrace();
			}
			break;
		case GET_TRIP_COMMENT_NEW:
			json = null;
			try {
				json = new JSONObject(result);
				Log.i(TAG, "GET_TRIP_COMMENT_OLD="+result.toString());
				resutlCode = json.getInt("status");
				if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
					String allComments = json.getString("comments");
					JSONArray json_alllike = new JSONArray(allComments);
					int commentlen = json_alllike.length();
					if (commentlen != 0) {
						for (int i = 0; i < commentlen; i++) {
							CommentListData commentListData = new CommentListData();
							json = json_alllike.getJSONObject(i);

							int comment_id = json.getInt("comment_id");
							mCommentIDs.add(comment_id);
							long recordtime_interval = json.getLong("recordtime_interval");
							String sender_avatar_path = json.getString("sender_avatar_path");
							int sender_id = json.getInt("sender_id");
							String sender_nickname = json.getString("sender_nickname");
							String descript = json.getString("descript");
							int sender_group_id = json.getInt("sender_group_id");
							
							commentListData.setSender_group_id(sender_group_id);
							commentListData.setDescript(descript);
							commentListData.setRecordtime_interval(recordtime_interval);
							commentListData.setSender_avatar_path(sender_avatar_path);
							commentListData.setSender_id(sender_id);
							commentListData.setSender_nickname(sender_nickname);
							
							String userId = app_settings.getString("user_id", null);
							if((sender_id+"").equals(userId)){
								commentListData.setSelf(true);
							}else{
								commentListData.setSelf(false);
							}
							
							// Newer comments go to the top of the list
							mCommentListDatas.add(0, commentListData);
						}
						if (mCommentListAdapter != null) {
							mCommentListAdapter.notifyDataSetChanged();
						}
					}
				}else if(resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT){
					AppTools.forceUpdate(mContext);
				}
			} catch (JSONException e) {
				try {
					if (json != null) {
						errorHandler(json.getInt("status"));
					}
				} catch (JSONException ee) {
					ee.printStackTrace();
				}
				e.printStackTrace();
			}
			break;
		case SEND_TRIP_COMMENT:
			json = null;
			try {
				json = new JSONObject(result);
				Log.i(TAG, result.toString());
				resutlCode = json.getInt("status");
				// On success the field is cleared and the title is fetched again; its response
				// then asks for comments newer than the highest held id.
				if(resutlCode==Status_Code.MEMBER_STATUS_OK){
					commentText.setText("");
					doGetNew = true;
					getTripComment();
				}else if(resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT){
					AppTools.forceUpdate(mContext);
				}
			} catch (JSONException e) {
				try {
					if (json != null) {
						errorHandler(json.getInt("status"));
					}
				} catch (JSONException ee) {
					ee.printStackTrace();
				}
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Hides the keyboard before AppTools.showGuest, passing Constants.FROM_MAIN as the origin.
	 */
	private void checkIsGuest() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
		AppTools.showGuest(mContext,	this, Constants.FROM_MAIN);
	}
	

	

	/**
	 * All four requests on this screen report through the two-argument form, so this one does
	 * nothing.
	 */
	@Override
	public void resultHandler(int taskType, String result, ImageView v) {
		
	}
}
