/*
 * Shows one site's review summary and a paged, pull-to-refresh list of its reviews, and lets a
 * USER account post one rating with text. On open, the summary request runs first. Its response
 * fills the title, both rating bars and the send button, then chains into the first page of older
 * reviews, or, after a post, into the reviews newer than the largest known id. Four POST requests
 * share the same session-sequence bookkeeping and all route their bodies into resultHandler, keyed
 * by a task constant. On zh_TW, zh_HK and zh_CN locales, a toggle cycles the title between
 * received, simplified and traditional text and stores the choice.
 */
package com.zalmerix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalmerix.adapters.ReviewsListAdapter;
import com.zalmerix.adapters.ReviewsListData;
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
 * Serves as the MyResponseHandler for its own Volley callbacks. Every success listener hands the
 * raw body to resultHandler with a task constant, and every error listener reports through
 * errorHandler.
 */
public class ReviewsActivity extends BaseActivity implements MyResponseHandler {
	private final String 				TAG    				= getClass().getSimpleName();
    private Context 					mContext;
    private ListView 					mListView;
    private TextView 					reviewMainTitle;
    private ImageView 					btnBack;
    private RatingBar 					reviewsRatingBarOwner;
    private RatingBar 					reviewsRatingBarTripper;
    private Button 						reviewSendButton;
    private PullToRefreshListView 		mPullToRefreshListView;
    private List<ReviewsListData> 		mReviewsListDatas;
	private ReviewsListAdapter 			mReviewsListAdapter;
    /**
     * Holds the id of each review row added, in arrival order rather than list order, and keeps
     * duplicates. Only its minimum and maximum are read: they are the cursors for older and newer
     * pages.
     */
    private List<Integer>				mReviewsIDs;	
    /**
     * Parsed once from the string extra and sent with every request.
     */
    private int 						site_id;
    /**
     * Smallest id held when the scroll listener last fired; it is sent as the cursor for the next
     * older page.
     */
    private int							minReviewId;
	/**
	 * Largest id held; it is sent as the cursor when asking for reviews newer than the list.
	 */
	private int							maxReviewId;
    private int 						direction;
    private String						title;
    private int 						accountType;
    private String 						mSession_info;
    private int 						mTaskId						= -1;
    private RelativeLayout 				reviewFooterLayout;
    private SharedPreferences 			app_settings;
    /**
     * The four task keys that resultHandler switches on. Each request method passes its own key.
     */
    private final static int GET_TRIP_REVIEW   		= 0;
    private final static int GET_TRIP_REVIEW_OLD   	= 1;
    private final static int GET_TRIP_REVIEW_NEW   	= 2;
    private final static int SEND_TRIP_REVIEW   	= 3;
    
    /**
     * Picks what the summary response loads next. False loads the first older page. True is set
     * only after a successful post, and it loads reviews newer than the largest id.
     */
    private boolean 					doGetNew					= false;
    /**
     * The cursor the scroll listener last requested. Because it starts at 0, the first real
     * minimum always differs from it.
     */
    int 								old_minReviewId				= 0;
    /**
     * Stays -1 outside the three Chinese locales, so neither title conversion ever runs. Otherwise
     * it holds 0, 1 or 2, read from settings.
     */
    int 								trans_type					= -1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mReviewsIDs  =   new ArrayList<Integer>();
        setContentView(R.layout.activity_review);
        initViews(); 
        app_settings  					= getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        // Defaults to -1 when no account type was stored, which counts as not USER.
        accountType    					= app_settings.getInt("account_type", -1);
        Bundle bundle 					= getIntent().getExtras();
        String site				        = bundle.getString("site_id", "");
        title				        	= bundle.getString("title", "");
        // The extras Bundle must exist and site_id must be a numeric string. Integer.valueOf
        // throws NumberFormatException on the empty default.
        site_id							= Integer.valueOf(site);
        Log.i(TAG, "site_id=" +site_id );
        
        // Non-USER accounts get an enabled button and a footer that opens the guest prompt. The
        // button's own click listener is attached later, when the summary response arrives.
        if (accountType != AccountType.USER) {
        	reviewSendButton.setEnabled(true);
        	reviewFooterLayout.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			checkIsGuest();
        		}
        	});
        }
        
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	 // Reports RESULT_OK to the caller on every back press, whether or not a review
            	 // was posted.
            	 setResult(RESULT_OK);
                 finish();
            }
        });
        // The adapter is given this same list object, so later appends and inserts show up after
        // notifyDataSetChanged.
        mReviewsListDatas      =   new ArrayList<ReviewsListData>();
        mReviewsListAdapter = new ReviewsListAdapter(mContext,
        		mReviewsListDatas);
        mListView 				= mPullToRefreshListView.getRefreshableView();
        mListView.setAdapter(mReviewsListAdapter);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

            	// A negative scroll offset means the list was pulled down from the top. That is
            	// direction 0, which asks for newer reviews. A pull from the bottom only loads
            	// while the list is empty; with rows it just ends the refresh.
            	if (mPullToRefreshListView.getScrollY() < 0) {
            		direction = 0;
            	} else {
            		direction = 1;
            	}

            	// An empty list reloads the first page with id -1 from either pull direction, the
            	// same call the summary response makes.
            	if (mReviewsListDatas.size() == 0) {
            		getOldTripReview(site_id,-1);
            	} else {
            		if (direction == 0) {
            			// Each row's id is added together with the row, so a non-empty list means
            			// Collections.max has an element.
            			maxReviewId=	Collections.max(mReviewsIDs);
            			getNewTripReview(site_id,maxReviewId);
            		} else {
            			mPullToRefreshListView.onRefreshComplete();
            		}
            	}
            }
        });    
        
        mPullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				boolean isLifted = false;
				boolean isReachBottom = false;
				boolean isBigThanFive = false;
				boolean isReviewsIDsNotEmpty = false;

				// Near bottom means fewer than three rows below the last visible one. With 20
				// rows, first visible 15 and 4 visible, 20 - 19 = 1, so it counts.
				if (totalItemCount - (firstVisibleItem + visibleItemCount) < 3) {
					isReachBottom = true;
				}
				// With five rows or fewer, scrolling never pages. Only a pull on an empty list
				// loads there.
				if (totalItemCount > 5) {
					isBigThanFive = true;
				}

				// Paging needs at least one known id, because Collections.min throws on an empty
				// list.
				if (mReviewsIDs != null) {
					isReviewsIDsNotEmpty = true;
					isReviewsIDsNotEmpty &= mReviewsIDs.size() > 0;
				}

				isLifted = isReachBottom & isBigThanFive & isReviewsIDsNotEmpty;
				if (isLifted) {
					minReviewId = Collections.min(mReviewsIDs);
					// onScroll fires many times while near the bottom. Remembering the last
					// requested minimum sends one request per page boundary. Each screen starts
					// with its own, so a reopened site pages again.
					if (minReviewId != old_minReviewId) {
						old_minReviewId = minReviewId;
						Log.i(TAG, "minReviewId=" + minReviewId);
						getOldTripReview(site_id, minReviewId);
					}
				}
			}
        });        


        // Cleared before the first summary request so that its response loads the first older
        // page.
        doGetNew = false;
        getTripReview();
        
        String lang=Locale.getDefault().toString();       
        // Locale.toString gives language and country joined by an underscore, so only these exact
        // three pairs show the toggle.
        if(lang.equals("zh_TW") || lang.equals("zh_HK") || lang.equals("zh_CN") ){
			trans_type = app_settings.getInt("trans_type", 0);       
			final TextView btn_trans = (TextView) findViewById(R.id.btn_trans);
			// A stored value outside 0 to 2 leaves the label as the layout sets it, and later
			// clicks never change it.
			if(trans_type==0)
				btn_trans.setText(getString(R.string.lan_trans_01));
			else if(trans_type==1)
				btn_trans.setText(getString(R.string.lan_trans_02));
			else if(trans_type==2)
				btn_trans.setText(getString(R.string.lan_trans_03));
			
        	btn_trans.setOnClickListener(new View.OnClickListener(){
        		@Override
        		public void onClick(View v) {
        			SharedPreferences.Editor editor = app_settings.edit();
        			// Cycles 0 to 1 to 2 and back to 0. From 2, a click stores 0 and shows the
        			// first label.
        			if(trans_type==0){
        				trans_type=1;
        				((TextView) v).setText(getString(R.string.lan_trans_02));        				
        				editor.putInt("trans_type", trans_type);
        			}else if(trans_type==1){
        				trans_type=2;
        				((TextView) v).setText(getString(R.string.lan_trans_03));
        				editor.putInt("trans_type", trans_type);
        			}else if(trans_type==2){
        				trans_type=0;
        				((TextView) v).setText(getString(R.string.lan_trans_01));
        				editor.putInt("trans_type", trans_type);
        			}
        			// commit writes synchronously, so the summary response reads the new mode at
        			// once.
        			editor.commit();

        			// The site's own title: at 0 as received, at 1 converted to simplified, at 2 to
        			// traditional.
        			String title = ReviewsActivity.this.title;
        			// Converts from the stored received title each time, so switching modes never
        			// converts an already converted string.
        			try {

        			    if(trans_type==1)
        			    	title=JChineseConvertor.getInstance().t2s(title);
        			    else if(trans_type==2)
        			    	title=JChineseConvertor.getInstance().s2t(title);
        			    
        			    reviewMainTitle.setText(title);
        				// Redraws the rows after the mode change.
        				mReviewsListAdapter.notifyDataSetChanged();
        	        	
        			} catch (IOException e) {
        				e.printStackTrace();
        			}        			    
        		}
        	});
        }
        
    }


    /**
     * Runs right after setContentView. The view lookups only resolve once the layout is inflated.
     */
    private void initViews() {

    	btnBack         		= (ImageView) findViewById(R.id.btnBack);
    	reviewMainTitle  		= (TextView) findViewById(R.id.mainTripOverallReviewlTitle);
    	mPullToRefreshListView  = (PullToRefreshListView) findViewById(R.id.list);
        reviewsRatingBarOwner 	= (RatingBar) findViewById(R.id.reviewDataOwnerRating);
        reviewsRatingBarTripper = (RatingBar) findViewById(R.id.reviewDataTripperRating);
        reviewSendButton        = (Button) findViewById(R.id.reviewSendButton);
        reviewFooterLayout		= (RelativeLayout) findViewById(R.id.reviewFooterLayout);
    }
    
    
    /**
     * Requests the site summary. Its response sets the header and then starts the list load that
     * doGetNew selects.
     */
    private void getTripReview() {
        String session_id 		= app_settings.getString("session_id", "");
        String session_key		= app_settings.getString("session_key", "");
        // Example: a stored sequence of 10 is committed as 11, and 12 goes into session_info. The
        // next request reads 11, stores 12 and sends 13, so the sent value is always one past the
        // stored one.
        long session_sequence	= app_settings.getLong("session_sequence", 0) ;
        SharedPreferences.Editor editor;

        editor = app_settings.edit();
        session_sequence++;
        editor.putLong("session_sequence", session_sequence);
        // The new sequence is committed before the request is built, so a request that fails still
        // uses up its number.
        editor.commit();
        session_sequence++;		
        final String session_info=AppTools.getSessionInfo(session_id, session_key, session_sequence); 
        
    	// The endpoint is the shared base URL plus this call's path, both from string resources.
    	String url = getString(R.string.api_url) + getString(R.string.api_site_reviews);    	
        String tag_string_req = "trip_Reviews";

        StringRequest strReq = new StringRequest(Request.Method.POST,
        		url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                resultHandler(GET_TRIP_REVIEW,response);
                // Ends any refresh spinner even though this request is not started by a pull.
                mPullToRefreshListView.onRefreshComplete();
                
           
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                // Network failures surface as the generic network-failure status. No list load is
                // chained, so the list stays empty until the user pulls.
                errorHandler(Status_Code.MEMBER_STATUS_NETWORK_FAIL);
                mPullToRefreshListView.onRefreshComplete();
            }
        }) {

            // Volley calls getParams when it builds the body, not when the request is queued, so
            // each request sends the session_info made for it here.
            @Override
            protected Map<String, String> getParams() {
                // 開始POST 參數準備上傳
            	Map<String, String> params = new HashMap<String, String>();
            	params.put("session_info", session_info);
            	// Sent as decimal text, since Volley form parameters are strings.
            	params.put("site_id", site_id+"");
            	params.put("client_os", getString(R.string.os));
            	params.put("client_version", getString(R.string.version));            
                return params;
            }
        };
        // Sets a 20-second socket timeout with Volley's default retry count. DefaultRetryPolicy
        // adds timeout times multiplier on each retry, so a multiplier of 1.0 doubles the wait to
        // 40 seconds on a retry.
        int socketTimeout = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f);
        strReq.setRetryPolicy(policy);        
        // Hands the request to the app-wide queue under a tag naming this call.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

	/**
	 * Fetches older reviews and appends them to the list end. A review_id of -1 asks for the first
	 * page; any other id is the smallest already held. Callers are the summary response, a pull on
	 * an empty list, and the scroll listener.
	 */
	private void getOldTripReview(final int site_id, final int review_id) {
		String session_id = app_settings.getString("session_id", "");
		String session_key = app_settings.getString("session_key", "");
		long session_sequence = app_settings.getLong("session_sequence", 0);
		SharedPreferences.Editor editor;

		editor = app_settings.edit();
		session_sequence++;
		editor.putLong("session_sequence", session_sequence);
		editor.commit();
		session_sequence++;
		final String session_info = AppTools.getSessionInfo(session_id, session_key, session_sequence);

		String url = getString(R.string.api_url) + getString(R.string.api_site_reviews_old);
		String tag_string_req = "old_trip_Review";

		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, response.toString());
						resultHandler(GET_TRIP_REVIEW_OLD, response);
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
				// 開始POST 參數準備上傳
				Map<String, String> params = new HashMap<String, String>();
				params.put("session_info", session_info);
				params.put("site_id", site_id + "");
				// The cursor travels as reviews_id. The value -1 becomes the text "-1".
				params.put("reviews_id", review_id + "");
				params.put("client_os", getString(R.string.os));
				params.put("client_version", getString(R.string.version));
				return params;
			}
		};
		int socketTimeout = 20000;
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f);
		strReq.setRetryPolicy(policy);
		AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
	}
    
	/**
	 * Fetches reviews newer than review_id and puts them at the top of the list. It is called from
	 * a pull-down with rows, and from the summary response after a successful post.
	 */
	private void getNewTripReview(final int site_id, final int review_id) {
		String session_id = app_settings.getString("session_id", "");
		String session_key = app_settings.getString("session_key", "");
		long session_sequence = app_settings.getLong("session_sequence", 0);
		SharedPreferences.Editor editor;

		editor = app_settings.edit();
		session_sequence++;
		editor.putLong("session_sequence", session_sequence);
		editor.commit();
		session_sequence++;
		final String session_info = AppTools.getSessionInfo(session_id, session_key, session_sequence);

		String url = getString(R.string.api_url) + getString(R.string.api_site_reviews_new);
		String tag_string_req = "new_trip_Review";

		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, response.toString());
						// On success, rows are inserted at index 0 one by one, as resultHandler
						// shows.
						resultHandler(GET_TRIP_REVIEW_NEW, response);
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
				// 開始POST 參數準備上傳
				Map<String, String> params = new HashMap<String, String>();
				params.put("session_info", session_info);
				params.put("site_id", site_id + "");
				params.put("reviews_id", review_id + "");
				params.put("client_os", getString(R.string.os));
				params.put("client_version", getString(R.string.version));
				return params;
			}
		};
		int socketTimeout = 20000;
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f);
		strReq.setRetryPolicy(policy);
		AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
	}
    
    /**
     * Posts the user's rating and text. The count is in the server's doubled units: a 3.5-star
     * rating arrives here as 7.
     */
    private void getSendTripReview(final int site_id,final int count,final String descript) {
        String session_id 		= app_settings.getString("session_id", "");
        String session_key		= app_settings.getString("session_key", "");
        long session_sequence	= app_settings.getLong("session_sequence", 0) ;
        SharedPreferences.Editor editor;

        editor = app_settings.edit();
        session_sequence++;
        editor.putLong("session_sequence", session_sequence);
        editor.commit();
        session_sequence++;		
        final String session_info=AppTools.getSessionInfo(session_id, session_key, session_sequence);         
    	String url = getString(R.string.api_url) + getString(R.string.api_send_site_reviews);    	
        String tag_string_req = "send_trip_Review";

        StringRequest strReq = new StringRequest(Request.Method.POST,
        		url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                // A successful post triggers a summary refresh from resultHandler, so no refresh
                // spinner is ended here.
                resultHandler(SEND_TRIP_REVIEW,response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                errorHandler(Status_Code.MEMBER_STATUS_NETWORK_FAIL);
                // Not sent: the review may be tried again.
                reviewSendButton.setEnabled(true);
                reviewSendButton.setText(getString(R.string.main_action_give_review));
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // 開始POST 參數準備上傳
            	Map<String, String> params = new HashMap<String, String>();
            	params.put("session_info", session_info);
            	params.put("site_id", site_id+"");
            	params.put("count", count+"");
            	params.put("descript", descript);
            	params.put("client_version", "android%2"+getString(R.string.version));            
                return params;
            }
        };
        int socketTimeout = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f);
        strReq.setRetryPolicy(policy);        
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    
    @Override
	public void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
	}
   

	/**
	 * Every network failure and JSON status error on this screen is shown through AppTools with
	 * the given code.
	 */
	public void errorHandler(int errorcode) {
		AppTools.showErrorMessage(mContext, errorcode);
	}
	
	/**
	 * Parses each response as JSON and reads status. Only MEMBER_STATUS_OK and
	 * MEMBER_STATUS_NEED_UPDATE_CLIENT are acted on; any other status changes nothing in the list
	 * cases.
	 */
	public void resultHandler(int taskType, String result) {
		JSONObject json = null;
		switch (taskType) {
		case GET_TRIP_REVIEW:
			try {
				json = new JSONObject(result);
				Log.i(TAG, "GET_TRIP_Review=" + result.toString());
				int resutlCode = json.getInt("status");
				if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
					// Kept on the activity so the language toggle can convert again from the
					// received text.
					final String title=json.getString("title");					
					ReviewsActivity.this.title = title;
					int owner_count= json.getInt("owner_count");
					int user_count= json.getInt("user_count");
					final  int user_send_reviews= json.getInt("user_send_reviews");
					
					String lang_title = title;
		    	
					try {
	
					    if(trans_type==1)
					    	lang_title=JChineseConvertor.getInstance().t2s(lang_title);
					    else if(trans_type==2)
					    	lang_title=JChineseConvertor.getInstance().s2t(lang_title);
					    
				    } catch (IOException e) {
				    	e.printStackTrace();
				    }  
					reviewMainTitle.setText(lang_title);
					
					// These raw values are replaced below: the owner bar always, and the tripper
					// bar only when a total average can be computed.
					reviewsRatingBarOwner.setRating(owner_count);
					reviewsRatingBarTripper.setRating(user_count);
					
					// Button states: 0 may post, 1 already posted, 2 may not post. Any other value
					// leaves the button unchanged.
					if (user_send_reviews == 0) {
						reviewSendButton.setEnabled(true);
						reviewSendButton.setText(getString(R.string.main_action_give_review));
						reviewSendButton.setBackgroundResource(R.drawable.send_button);
					} else if (user_send_reviews == 1) {
						reviewSendButton.setEnabled(false);
						reviewSendButton.setText(getString(R.string.main_action_give_review_done));
						reviewSendButton.setBackgroundResource(R.drawable.send_disabled);
					} else if (user_send_reviews == 2) {
						reviewSendButton.setEnabled(false);
						reviewSendButton.setText(getString(R.string.main_action_give_review));
						reviewSendButton.setBackgroundResource(R.drawable.send_disabled);
					}
					// Counts come in doubled units, so 7 shows as 3.5 stars.
					reviewsRatingBarOwner.setRating(owner_count / 2.0f);
					int total_count= json.getInt("total_count");
					int total_user= json.getInt("total_user");
					// Both totals must be positive to avoid dividing by zero. For example,
					// total_count 45 and total_user 5 give 45 / 5 / 2 = 4.5 stars; otherwise the
					// bar keeps user_count.
					if (total_count > 0 && total_user > 0) {
						float count = ((float) (json.getInt("total_count")) / (float) (json.getInt("total_user"))) / 2;
						reviewsRatingBarTripper.setRating(count);
					}
					// Replaced on each summary response. It captures this response's
					// user_send_reviews and title, so a USER click only opens the dialog when the
					// latest state was 0.
					reviewSendButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							if (accountType == AccountType.USER) {
								if (user_send_reviews == 0) {
			    	        		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			    	        		builder.setTitle(title);
			    	        		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    	        		View view = inflater.inflate(R.layout.review_dialog, null);
			    	        		final RatingBar reviewDataTripperRating = (RatingBar) view.findViewById(R.id.reviewDataTripperRating);
			    	        		final EditText reviewDataTripperEditText = (EditText) view.findViewById(R.id.reviewDataTripperEditText);

			    	        		builder.setView(view);
			    	        		// The runnable is posted to the main thread, so it runs only
			    	        		// after this handler returns and alert.show below has run. The
			    	        		// EditText is then on screen for showSoftInput.
			    	        		reviewDataTripperEditText.postDelayed(new Runnable() {
			    	        			public void run() {
			    	        				InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			    	        				keyboard.showSoftInput(reviewDataTripperEditText, 0);
			    	        			}
			    	        		},50);
			        	
			    	        		builder.setPositiveButton(getString(R.string.main_confirm), new DialogInterface.OnClickListener() {
			    	        			public void onClick(DialogInterface dialog, int id) {
			    	        				Log.i(TAG, "rating value=" + reviewDataTripperRating.getRating());
			    	        				// Doubles the half-star rating to an integer: 4.5
			    	        				// becomes 9, and 0 stars sends 0.
			    	        				getSendTripReview(site_id, (int) (reviewDataTripperRating.getRating() * 2), reviewDataTripperEditText.getText().toString());
			    	        				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
			    	        				imm.hideSoftInputFromWindow(reviewDataTripperEditText.getWindowToken(), 0);
			    	        				// Disables the button before any reply. The send error
			    	        				// listener enables it again if the request fails.
			    	        				reviewSendButton.setEnabled(false);
			    	        				reviewSendButton.setText(getString(R.string.main_action_give_review_done));
			    	        				dialog.cancel();
			    	        			}
			    	        		});
			    	        		builder.setNegativeButton(getString(R.string.main_cancel), new DialogInterface.OnClickListener() {
			    	        			public void onClick(DialogInterface dialog, int id) {
			    	        				dialog.cancel();
			    	        			}
			    	        		});
			    	        		final AlertDialog alert = builder.create();
				    	        		// AlertDialog creates its buttons only when shown, so they
				    	        		// are restyled from onShow rather than right after create.
				    	        		alert.setOnShowListener(new DialogInterface.OnShowListener() {
				    	        			@Override
				    	        			public void onShow(DialogInterface dialog) {
				    	        				Button btnPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
				    	        				btnPositive.setTextSize(24);
				    	        				Button btnNegative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
				    	        				btnNegative.setTextSize(24);
				    	        			}
				    	        		});
				    	        		alert.show();
								}
							} else {
								checkIsGuest();
							}
						}
					});
				} else if (resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT) {
					AppTools.forceUpdate(mContext);
				}

				// Runs for any status that parses, not only OK, so the list load starts even when
				// the summary was refused.
				if (!doGetNew) {
					getOldTripReview(site_id, -1);
				} else {
					if (mReviewsIDs != null && mReviewsIDs.size() > 0) {
						maxReviewId = Collections.max(mReviewsIDs);
						getNewTripReview(site_id, maxReviewId);
					} else {
						getNewTripReview(site_id, -1);
					}
				}
			} catch (JSONException e) {
				// Inside the review loop, json holds the current review object, so status is read
				// from it. A missing key lands in the inner catch. A body that is not JSON leaves
				// json null and shows nothing.
				try {
					if (json != null) {
						errorHandler(json.getInt("status"));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
			break;
		case GET_TRIP_REVIEW_OLD:
			try {
				json = new JSONObject(result);
				Log.i(TAG, "GET_TRIP_Review_OLD=" + result.toString());
				int resutlCode = json.getInt("status");
				if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
					String body = null;
					body = json.getString("reviews");
					JSONArray reviewsJArray = new JSONArray(body);
					int len = reviewsJArray.length();
					// An empty page adds nothing and skips the redraw. Its smallest id is
					// unchanged, so the scroll listener does not ask again.
					if (len == 0) { // nothing more to add
					} else {
						for (int i = 0; i < len; i++) {
							ReviewsListData reviewListData = new ReviewsListData();
							json = reviewsJArray.getJSONObject(i);
							int	review_id				= json.getInt("reviews_id");
							// The id is recorded before the other fields are read. If a later
							// field fails, the id stays without a row.
							mReviewsIDs.add(review_id);
							long recordtime_interval	= json.getLong("recordtime_interval");
							String	sender_avatar_path	= json.getString("sender_avatar_path");
							int	sender_id				= json.getInt("sender_id");
							double	count				= json.getDouble("count");
							String	descript			= json.getString("descript");
							String	sender_nickname		= json.getString("sender_nickname");
							
							int sender_group_id=json.getInt("sender_group_id");
							reviewListData.setSender_group_id(sender_group_id);
							
							reviewListData.setSender_avatar_path(sender_avatar_path);
							// Halves the doubled count for display: 8 becomes 4.0 stars.
							reviewListData.setReviews_count((float) count / 2);
							reviewListData.setRecordtime_interval(recordtime_interval);
							reviewListData.setSender_nickname(sender_nickname);
							reviewListData.setSender_id(sender_id);
							reviewListData.setReviews_id(review_id);
							reviewListData.setDescript(descript);
							// Older pages go at the end, below what is shown.
							mReviewsListDatas.add(reviewListData);
						}
						if (mReviewsListAdapter != null) {
							mReviewsListAdapter.notifyDataSetChanged();
						}
					}
				} else if (resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT) {
					AppTools.forceUpdate(mContext);
				}
			} catch (JSONException e) {
				try {
					if (json != null) {
						errorHandler(json.getInt("status"));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
			break;
		case GET_TRIP_REVIEW_NEW:
			try {
				json = new JSONObject(result);
				Log.i(TAG, "GET_TRIP_Review_NEW=" + result.toString());
				int resutlCode = json.getInt("status");
				if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
					String body = null;
					body = json.getString("reviews");
					JSONArray reviewsJArray = new JSONArray(body);
					int len = reviewsJArray.length();
					if (len == 0) { // nothing more to add
					} else {
						for (int i = 0; i < len; i++) {
							ReviewsListData reviewListData = new ReviewsListData();
							json = reviewsJArray.getJSONObject(i);
							int	review_id				= json.getInt("reviews_id");
							mReviewsIDs.add(review_id);
							long recordtime_interval	= json.getLong("recordtime_interval");
							String	sender_avatar_path	= json.getString("sender_avatar_path");
							int	sender_id				= json.getInt("sender_id");
							double	count				= json.getDouble("count");
							String	descript			= json.getString("descript");
							String	sender_nickname		= json.getString("sender_nickname");
							
							int sender_group_id=json.getInt("sender_group_id");
							reviewListData.setSender_group_id(sender_group_id);						
							
							reviewListData.setSender_avatar_path(sender_avatar_path);
							reviewListData.setReviews_count((float) count / 2);
							reviewListData.setRecordtime_interval(recordtime_interval);
							reviewListData.setSender_nickname(sender_nickname);
							reviewListData.setSender_id(sender_id);
							reviewListData.setReviews_id(review_id);
							reviewListData.setDescript(descript);
							// Each row goes to index 0, so the page lands at the top in reverse
							// order. A response of a, b, c shows c, b, a above the old rows.
							mReviewsListDatas.add(0, reviewListData);
						}
						if (mReviewsListAdapter != null) {
							mReviewsListAdapter.notifyDataSetChanged();
						}
					}
				} else if (resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT) {
					AppTools.forceUpdate(mContext);
				}
			} catch (JSONException e) {
				try {
					if (json != null) {
						errorHandler(json.getInt("status"));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
			break;
		// A successful post locks the button, then reloads the summary with doGetNew set so the
		// new review is fetched at the top.
		case SEND_TRIP_REVIEW:
			try {
				json = new JSONObject(result);
				Log.i(TAG, result.toString());
				int resutlCode = json.getInt("status");
				if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
					reviewSendButton.setEnabled(false);
					reviewSendButton.setBackgroundResource(R.drawable.send_disabled);
					reviewSendButton.setText(getString(R.string.main_action_give_review_done));
					doGetNew=true;
					getTripReview();
				} else if (resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT) {
					AppTools.forceUpdate(mContext);
				}
			} catch (JSONException e) {
				try {
					if (json != null) {
						errorHandler(json.getInt("status"));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Part of MyResponseHandler; this screen takes no action for calls that carry an image view.
	 */
	@Override
	public void resultHandler(int taskType, String result, ImageView imageview) {
	}
	    
    /**
     * Shared by the footer and the send button for accounts that are not USER. The prompt is
     * opened with Constants.FROM_MAIN.
     */
    private void checkIsGuest(){
		AppTools.showGuest(mContext, this, Constants.FROM_MAIN);
	}
}
