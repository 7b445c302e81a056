/*
 * Fills a list of users, either a fans list or a following list, with an avatar, a nickname and a
 * follow toggle icon, and sends a follow or unfollow POST when that icon is tapped. getView binds
 * each row and wires two taps: the avatar opens ProfileActivity, and the toggle records the row's
 * FollowData in mFollowData before calling setUserFollow. setUserFollow advances the session
 * sequence kept in shared preferences, builds the session info and queues a Volley StringRequest.
 * Its success listener puts the saved row back into mFollowData and passes the reply to
 * resultHandler, which updates the icon and the row's isAdd flag when the status is OK.
 */
package com.zalmerix.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.zalmerix.AppController;
import com.zalmerix.ProfileActivity;
import com.zalmerix.R;
import com.zalmerix.interfaces.MyResponseHandler;
import com.zalmerix.params.Status_Code;
import com.zalmerix.utils.AppTools;
import com.zalmerix.utils.RoundedImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowListAdapter extends BaseAdapter implements MyResponseHandler{
	private static final String TAG = "CommentListAdapter";
	/**
	 * The caller's list is kept by reference, so rows the caller adds or changes show up after
	 * notifyDataSetChanged.
	 */
	List<FollowData> mFollowDatas;
    Context mContext;
    private LayoutInflater mInflater;
    /**
     * Written by setUserFollow before the request is queued and read by that request's getParams
     * when Volley builds the body, not at queue time.
     */
    private String mSession_info;
    /**
     * Task codes passed to resultHandler so it knows whether the reply answers a follow or an
     * unfollow.
     */
    private static final int DO_USER_FOLLOW = 1;
	private static final int DO_USER_UNFOLLOW = 2;
	/**
	 * The row a reply will update; resultHandler changes this object, so it has to point at the
	 * tapped row when the reply arrives, which the listener in setUserFollow ensures by writing
	 * back its own captured copy.
	 */
	FollowData mFollowData;
	/**
	 * Signed-in user's id from preferences, -1 when none is stored; rows with this id hide the
	 * toggle. Integer.parseInt throws NumberFormatException if the stored text is not a number.
	 */
	int my_id;
	/**
	 * Chooses which branch of getView sets the toggle; given once by the constructor.
	 */
	private boolean mIsFans = false;
	private android.content.SharedPreferences app_settings;
    /**
     * Shared Volley ImageLoader from AppController; getView fetches it again if it is null.
     */
    ImageLoader imageLoader=AppController.getInstance().getImageLoader();

	public FollowListAdapter(Context contex, List<FollowData> followDatas, boolean isFans ) {
		this.mFollowDatas = followDatas;
		this.mContext = contex;
		mInflater = LayoutInflater.from(contex);
		// Private preferences file named after the app_name string; it holds user_id and the
		// session_id, session_key and session_sequence values used by setUserFollow.
		app_settings = mContext.getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE);
		my_id = Integer.parseInt(app_settings.getString("user_id", "-1"));
		mIsFans = isFans;
	}
	
	@Override
	public int getCount() {
		return mFollowDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mFollowDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public static class ViewHolder {
        RoundedImageView ivAvator;
        TextView tvNickName;
        ImageView ivAboutAdd;
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A row view is reused when offered, but its children are looked up again on each call
		// because no holder is stored in the tag.
		if(convertView == null){
        	convertView = mInflater.inflate(R.layout.list_ff_item, null);
        }
		if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();
		
		RoundedImageView ivAvator = (RoundedImageView) convertView.findViewById(R.id.ivPhoto);
		TextView tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
		ImageView ivAboutAdd = (ImageView) convertView.findViewById(R.id.ivAboutAdd);
		
		// Read once per bind and captured by the click listeners below, so a tap acts on the
		// values the row showed when it was bound.
		final int user_id = mFollowDatas.get(position).getUser_id();
		final int user_group_id = mFollowDatas.get(position).getGroup_id();
		final String path = mFollowDatas.get(position).getPath();
		final String nickname = mFollowDatas.get(position).getNickname();
		final boolean isAdd = mFollowDatas.get(position).isAdd();
		
		// Shows the portrait drawable while the avatar loads and again if loading fails.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(ivAvator, R.drawable.portrait, R.drawable.portrait);
		// A recycled row drops the avatar request of the user it showed before.
		if (ivAvator.getTag() instanceof ImageLoader.ImageContainer)
			((ImageLoader.ImageContainer) ivAvator.getTag()).cancelRequest();
		// Keeping the container as the tag is what lets the cancel check above find it when this
		// row is reused.
		ivAvator.setTag(imageLoader.get(path, listener,200, 200)); // max width and max height
		tvNickName.setText(nickname);
		
		// Both lists hide the toggle on the signed-in user's own row; about_add2 marks a followed
		// user and about_add1 one who is not followed.
		if (mIsFans) {  // in fans list
			if (my_id == user_id) { //I am the Fans not show add icon
				ivAboutAdd.setVisibility(View.GONE);
			} else {
				ivAboutAdd.setVisibility(View.VISIBLE);
				if (isAdd) {
					ivAboutAdd.setImageResource(R.drawable.about_add2);
				} else {
					ivAboutAdd.setImageResource(R.drawable.about_add1);
				}
			}
		} else { //  In follow list
			if (my_id == user_id) { //I show in following list no show add icon
				ivAboutAdd.setVisibility(View.GONE);
			} else {
				ivAboutAdd.setVisibility(View.VISIBLE);
				if (isAdd) {
					ivAboutAdd.setImageResource(R.drawable.about_add2);
				} else {
					ivAboutAdd.setImageResource(R.drawable.about_add1);
				}
			}
		}
		
		// A fresh listener is set on each bind so a reused row never acts for the user it showed
		// before; after a reply, notifyDataSetChanged rebinds the row so isAdd is captured anew.
		ivAboutAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i(TAG, "user_id=" +user_id);
				Log.i(TAG, "isAdd=" +isAdd);
				
				// setUserFollow keeps this row for its own response, which puts it back here
				// before resultHandler updates it.
				mFollowData = mFollowDatas.get(position);
				
				// isAdd true means the user is already followed, so the tap unfollows; false sends
				// a follow.
				if (isAdd) {
					setUserFollow(user_id, false, (ImageView) v);
				} else {
					setUserFollow(user_id, true, (ImageView) v);
				}
			}
		});
		
		ivAvator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the tapped user's profile with owner_id and group_id from the row and
				// user_id fixed at -1.
				Intent intent = new Intent(mContext, ProfileActivity.class); 
				intent.putExtra("owner_id",user_id);
				intent.putExtra("group_id",user_group_id);
				intent.putExtra("user_id", -1);
	            mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * Sends a follow when bFollow is true or an unfollow when false for user_id, and routes the
	 * reply to resultHandler with the tapped icon v so the icon can be changed in place.
	 */
	private void setUserFollow(final int user_id, final boolean bFollow, final ImageView v) {
		String session_id = app_settings.getString("session_id", "");
		String session_key = app_settings.getString("session_key", "");
		// The stored sequence goes up by one and is saved with commit, then the local copy goes up
		// once more before use; e.g. a stored 5 is saved as 6 and 7 goes into the session info.
		long session_sequence = app_settings.getLong("session_sequence", 0);
    	android.content.SharedPreferences.Editor editor = app_settings.edit();
    	session_sequence ++;
    	editor.putLong("session_sequence", session_sequence);
    	editor.commit();
		session_sequence ++;
		mSession_info = AppTools.getSessionInfo(session_id, session_key, session_sequence);
		// Captures the row picked by the click now, since another tap may replace mFollowData
		// before this reply arrives; onResponse writes it back.
		final FollowData followData = mFollowData;
		String url;
		String tag_string_req;
		
		if (bFollow == false) {
			url = mContext.getString(R.string.api_url) + mContext.getString(R.string.api_user_unfollow);
			tag_string_req = "user_unfollow";
		} else {
			url = mContext.getString(R.string.api_url) + mContext.getString(R.string.api_user_follow);
			tag_string_req = "user_follow";
		}
		// On success the reply goes to resultHandler with the task code matching bFollow; on any
		// Volley error only a network-failure message is shown and the row is left unchanged.
		StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                mFollowData = followData;
                if (bFollow) {
                	 resultHandler(DO_USER_FOLLOW, response, v);
                } else {
                	 resultHandler(DO_USER_UNFOLLOW, response, v);
                }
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
                params.put("target_user_id", "" + user_id);
                return params;
            }
        };
        // 20000 ms timeout, one retry, backoff multiplier 1.0, so the retry also waits up to 20000
        // ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        // Queued under the tag user_follow or user_unfollow, chosen above.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
	}

	@Override
	public void errorHandler(int errorcode) {
		AppTools.showErrorMessage(mContext, errorcode);
	}

	@Override
	public void resultHandler(int taskType, String result) {
		
	}

	@Override
	public void resultHandler(int taskType, String result, ImageView v) {
		JSONObject json = null;
		switch(taskType) {
		case DO_USER_FOLLOW:
			try {
				json = new JSONObject(result);
				Log.i(TAG, result.toString());
				int resutlCode = json.getInt("status");
				if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
					v.setImageResource(R.drawable.about_add2);
					mFollowData.setAdd(true);
					notifyDataSetChanged();
				} else if (resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT) {
					AppTools.forceUpdate(mContext);
				}
			} catch (JSONException e) {
				// Reached when the reply is not JSON, leaving json null, or when it has no integer
				// status.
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
		case DO_USER_UNFOLLOW:
			try {
				json = new JSONObject(result);
				Log.i(TAG, result.toString());
				int resutlCode = json.getInt("status");
				if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
					// Unfollow success sets the not-followed icon and clears the flag, mirroring
					// the follow case above.
					v.setImageResource(R.drawable.about_add1);
					mFollowData.setAdd(false);
					notifyDataSetChanged();
				} else if (resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT) {
					AppTools.forceUpdate(mContext);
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
			break;
		}
	}
}
