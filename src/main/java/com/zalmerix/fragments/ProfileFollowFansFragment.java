/*
 * Lists either the followers or the followed users of one user, chosen by the isFans argument, in
 * a ListView backed by FollowListAdapter. The JSON can arrive three ways: from the host
 * FollowAndFansActivity in onAttach, from a POST to the follow-list API fired in onCreateView, or
 * again after an FF_FRESH local broadcast while the fragment is resumed. Each path stores the JSON
 * text in mDatas and calls refresh. refresh rebuilds the shared mFollowDatas list in place and
 * marks each entry the current user already follows. Request results come back through the
 * MyResponseHandler callbacks.
 */
package com.zalmerix.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.zalmerix.AppController;
import com.zalmerix.FollowAndFansActivity;
import com.zalmerix.R;
import com.zalmerix.adapters.FollowData;
import com.zalmerix.adapters.FollowListAdapter;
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

public class ProfileFollowFansFragment extends Fragment implements MyResponseHandler {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Task id passed to resultHandler so it knows the result came from getFollowList.
     */
    private static final int DO_GET_FOLLOW_LIST = 0;
    ListView listView;

    private FollowListAdapter mFollowListAdapter;
    private List<FollowData> mFollowDatas;
    /**
     * Raw JSON of the last data handed over or successfully fetched; null until the activity or a
     * request supplies it, and refresh parses it again on each call.
     */
    private String mDatas;
    private LayoutInflater mInflater;

    private SharedPreferences app_settings;

    private LinearLayout emptyFans;
    private LinearLayout emptyFollows;

    MyReceiver receiver;

    private boolean isFans = false;
    private boolean isMe = false;

    private int accountType;
    private String mSession_info;

    /**
     * Target user for the request; -1 when the argument is missing.
     */
    int user_id;

    public void setDatas(String datas) {
        this.mDatas = datas;
    }

    public String getDatas() {
        return mDatas;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast requires the host to be FollowAndFansActivity; any other host throws
        // ClassCastException here.
        FollowAndFansActivity act = (FollowAndFansActivity) activity;
        mDatas = act.getValues();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = this.getLayoutInflater(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_ff, null);
        app_settings = getActivity().getSharedPreferences(getString(R.string.app_name), Activity.MODE_PRIVATE);

        Bundle arguments = getArguments();
        // Arguments must be set before the fragment is shown, since a null Bundle throws here.
        isFans = arguments.getBoolean("isFans");
        isMe = arguments.getBoolean("isMe");
        user_id = arguments.getInt("user_id", -1);

        listView = (ListView) view.findViewById(R.id.listView);
        emptyFans = (LinearLayout) view.findViewById(R.id.emptyFans);
        emptyFollows = (LinearLayout) view.findViewById(R.id.emptyFollows);

        // The adapter holds this same list object, so refresh clears and refills it rather than
        // replacing it, then notifies the adapter.
        mFollowDatas = new ArrayList<FollowData>();
        mFollowListAdapter = new FollowListAdapter(getActivity(), mFollowDatas, isFans);
        listView.setAdapter(mFollowListAdapter);
        Log.i(TAG, "onCreateView mDatas=" + mDatas);
        // Starts the network fetch; its response calls refresh later, after any data already drawn
        // by onActivityCreated.
        getFollowList(user_id);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated mDatas=" + mDatas);
        // Draws data handed over in onAttach right away, without waiting for the request.
        if (mDatas != null) {
            refresh();
        }
    }

    /**
     * Missing keys or malformed values throw JSONException, which is caught and printed at the
     * end.
     */
    public void refresh() {
        try {
            JSONObject json = new JSONObject(mDatas);
            String befollow_list = json.getString("befollow_list");
            String follow_list = json.getString("follow_list");
            json.getString("my_befollow_list");
            String my_follow_list = json.getString("my_follow_list");

            JSONArray userArray = null;
            JSONArray myFollowIds;

            // Fans mode shows befollow_list and follow mode shows follow_list; both compare
            // against my_follow_list, the ids the current user follows.
            if (isFans) {// 粉丝

                userArray = new JSONArray(befollow_list);
                myFollowIds = new JSONArray(my_follow_list);

            } else {// 关注

                userArray = new JSONArray(follow_list);
                myFollowIds = new JSONArray(my_follow_list);

            }

            mFollowDatas.clear();

            for (int i = 0; i < userArray.length(); i++) {
                FollowData fd = new FollowData();
                JSONObject userJson = userArray.getJSONObject(i);

                String avatar_path = userJson.getString("avatar_path");
                int group_id = userJson.getInt("group_id");
                String nickname = userJson.getString("nickname");
                int user_id = userJson.getInt("user_id");

                // Linear scan of the followed ids that stops at the first match so the flag stays
                // true. Example: with ids [3,7] and user 7, the flag is set false at 3, then true
                // at 7.
                for (int j = 0; j < myFollowIds.length(); j++) {
                    int temp_id = myFollowIds.getInt(j);
                    if (temp_id == user_id) {
                        fd.setAdd(true);
                        break;
                    } else
                        fd.setAdd(false);
                }

                fd.setGroup_id(group_id);
                fd.setNickname(nickname);
                fd.setPath(avatar_path);
                fd.setUser_id(user_id);

                mFollowDatas.add(fd);
            }
            mFollowListAdapter.notifyDataSetChanged();
            // Empty-state views are attached only for one's own list; for other users an empty
            // list shows no hint.
            if (isMe) {
                if (isFans) {
                    listView.setEmptyView(emptyFans);
                } else {
                    listView.setEmptyView(emptyFollows);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver only reacts while the fragment
        // is in the foreground.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        receiver = new MyReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("FF_FRESH"));
    }
    
    /**
     * Reads the session fields from shared preferences, bumps and saves session_sequence, and
     * builds session_info with AppTools before queuing the POST.
     */
    private void getFollowList(final int user_id) {
        String sessionId = app_settings.getString("session_id", "");
        String sessionKey = app_settings.getString("session_key", "");
        long sessionSequence = app_settings.getLong("session_sequence", 0);
        SharedPreferences.Editor editor = app_settings.edit();
        editor.putLong("session_sequence", ++sessionSequence);
        editor.commit();
        mSession_info = AppTools.getSessionInfo(sessionId, sessionKey, ++sessionSequence);

        String url_get_follow_list = getString(R.string.api_url) + getString(R.string.api_user_follow_list);

        String tag_string_req = "getFollowList";

        StringRequest strReq = new StringRequest(Request.Method.POST, url_get_follow_list,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response.toString());
                        resultHandler(DO_GET_FOLLOW_LIST, response);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                        // Network failures map to MEMBER_STATUS_NETWORK_FAIL so they reach the
                        // same message display as server error codes.
                        errorHandler(Status_Code.MEMBER_STATUS_NETWORK_FAIL);
                    }
                }) {

            // Volley calls this while building the request body, reading mSession_info at that
            // moment; user_id is sent as a decimal string.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("session_info", mSession_info);
                params.put("target_user_id", user_id+"");
                return params;
            }
        };
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request, given a 20-second timeout with Volley's default retries and backoff above,
        // is queued under the getFollowList tag.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }


    @Override
    public void errorHandler(int errorcode) {
        AppTools.showErrorMessage(getActivity(), errorcode);
    }

    @Override
    public void resultHandler(int taskType, String result) {
        switch (taskType) {
            case DO_GET_FOLLOW_LIST:
                try {
                    JSONObject json = new JSONObject(result);
                    Log.i(TAG, result.toString());
                    int resutlCode = json.getInt("status");

                    // Only an OK status replaces mDatas and redraws; the update status forces a
                    // client update, and any other code is shown as an error with the list left
                    // unchanged.
                    if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
                        mDatas = result;
                        refresh();
                    } else if (resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT) {// 更新提示
                        AppTools.forceUpdate(this.getActivity());
                    } else {
                        errorHandler(resutlCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Image callback of the interface; this fragment issues no image tasks, so it does nothing.
     */
    @Override
    public void resultHandler(int taskType, String result, ImageView v) {

    }

    /**
     * Listens for the FF_FRESH local broadcast registered in onResume; each broadcast starts a new
     * request for the same user_id.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // refresh() redraws the current data, if any, at once; the request redraws again when its
            // response arrives.
            getFollowList(user_id);
            if (mDatas != null) {
                refresh();
            }
        }
    }
}
