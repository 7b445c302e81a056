/*
 * Polls the server for a new-notice count and rebroadcasts successful replies. onStartCommand
 * starts a Timer whose task runs getNoticeCount, which builds a session string from shared
 * preferences into mSession_info and queues a Volley POST. Each reply goes to resultHandler, which
 * broadcasts it only when its status equals MEMBER_STATUS_OK; onDestroy cancels the timer.
 */
package com.zalmerix.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.zalmerix.AppController;
import com.zalmerix.R;
import com.zalmerix.interfaces.MyResponseHandler;
import com.zalmerix.params.Constants;
import com.zalmerix.params.Profiles;
import com.zalmerix.params.Status_Code;
import com.zalmerix.utils.AppTools;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeService extends Service implements MyResponseHandler{
    static String TAG = "NoticeService";

    /**
     * Task type that onResponse passes to resultHandler; other values are ignored there.
     */
    private static final int UPDATE_NOTICE = 1;
    private Context mContext;
    private SharedPreferences app_settings;

    Timer timer;


    public NoticeService() {
    }

    public final static String BROADCASTACTION = "com.zalmerix.updatenotice";
    private final int GOTOBROADCAST =2;

    /**
     * Written by each poll and read back when Volley calls getParams to build the POST body.
     */
    private String mSession_info;

    @Override
	public IBinder onBind(Intent intent) {
		// Returns no binder, so clients interact with the service only by starting it.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start replaces the polling timer, so onDestroy stops the only one.
        if(timer!=null) {
            timer.cancel();
        }
        timer = new Timer();
        // Fixed-delay schedule: the first poll runs 1000 ms after start, then each next one 60000
        // ms after the previous run, on the Timer's own thread.
        timer.schedule(new TimerTask(){
           public void run(){
               getNoticeCount();
           }
        }, 1000, Constants.POLLING_PERIOD);

		return super.onStartCommand(intent, flags, startId);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(timer!=null) {
            timer.cancel();
        }
    }

    private void getNoticeCount() {
        // The preferences file is named by the app_name string resource and reopened on every
        // poll, so updated session values are picked up.
        app_settings = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        String mSession_id = app_settings.getString(Profiles.SESSION_ID, "");
        String mSession_key = app_settings.getString(Profiles.SESSION_KEY, "");
        long mSession_sequence = app_settings.getLong(Profiles.SESSION_SEQUENCE, 0);
        SharedPreferences.Editor editor = app_settings.edit();
        // The stored sequence advances by one, but the request uses the old value plus two: stored
        // 5 is saved as 6 and 7 is sent.
        editor.putLong(Profiles.SESSION_SEQUENCE, mSession_sequence + 1);
        editor.commit();
        mSession_sequence = mSession_sequence + 2;
        /* Generate the session info string */
        mSession_info = AppTools.getSessionInfo(mSession_id, mSession_key, mSession_sequence);

        // The endpoint URL is the base API string resource followed by the notice-count path
        // resource.
        String url = getString(R.string.api_url) + getString(R.string.api_notice_new_count);
        String tag_string_req = "notice_new_count";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                // Volley delivers responses on the main thread, so resultHandler and the broadcast
                // run there.
                resultHandler(UPDATE_NOTICE, response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                // errorHandler has an empty body, so a failed poll is dropped and the next timer
                // tick tries again.
                errorHandler(Status_Code.MEMBER_STATUS_NETWORK_FAIL);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to notice count url
                Map<String, String> params = new HashMap<String, String>();
                params.put("session_info", mSession_info);
                return params;
            }

        };

        // Per-attempt timeout of NETWORK_POLICY, 20000 ms, with Volley's default retry count and
        // backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(Constants.NETWORK_POLICY,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    @Override
    public void errorHandler(int errorcode) {
    }

    @Override
    public void resultHandler(int tasktype, String result) {
        if(tasktype==UPDATE_NOTICE){
            try {
                JSONObject jsonObj = new JSONObject(result);
                // A missing or non-numeric status throws JSONException, which is caught below, so
                // no broadcast is sent.
                int resultCode = jsonObj.getInt(Status_Code.STATUS);
                if(resultCode==Status_Code.MEMBER_STATUS_OK){
                    Intent intent = new Intent();
                    intent.setAction(BROADCASTACTION);
                    // Receivers get the full unparsed reply and must parse the JSON themselves.
                    intent.putExtra("notice_data", result);
                    Log.i(TAG, "notice result="+result);
                    sendBroadcast(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void resultHandler(int tasktype, String result, ImageView iv_avatar) {
    }
}
