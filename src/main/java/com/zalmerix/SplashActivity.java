/*
 * Shows the splash screen while it prepares shared state, then routes to the trip list when a
 * session_id is stored and to login otherwise. Each launch clears show_update, empties the cache
 * and configures Glide once per process. When offline it routes at once. When online it may
 * refresh the stored profile with a Volley POST, and it asks every enabled location provider for
 * fixes. A fix is reverse-geocoded by onRegeocodeSearched, which writes region and map flags into
 * the preferences file named after the app. A 1.5 second timer then routes.
 */
package com.zalmerix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.engine.cache.MemoryCache;
import com.bumptech.glide.load.engine.cache.MemoryCacheAdapter;
import com.zalmerix.interfaces.MyResponseHandler;
import com.zalmerix.params.AccountType;
import com.zalmerix.params.Constants;
import com.zalmerix.params.Status_Code;
import com.zalmerix.utils.ApiUtil;
import com.zalmerix.utils.AppTools;
import com.zalmerix.utils.NetUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity  implements MyResponseHandler,  GeocodeSearch.OnGeocodeSearchListener,
	LocationListener{

	private Context mContext;
	private SharedPreferences app_settings;
	/**
	 * Milliseconds that checkGotoLoginOrMain waits before routing.
	 */
	private long splashDelay = 1500; //splash screen delay time
	private final String TAG = this.getClass().getSimpleName();
	private LocationManager locationManager;
	/**
	 * Replaced on each call of checkGotoLoginOrMain, so onDestroy cancels only the latest timer.
	 */
	private Timer timer;

	// Tasks
	private static final int GET_USER_INFO = 0;
	/**
	 * These task codes tell resultHandler which reply format to parse.
	 */
	private static final int DO_GUEST_REGISTER = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// Window features must be requested before setContentView, or Android throws an
		// AndroidRuntimeException.
		window.requestFeature(Window.FEATURE_NO_TITLE); //Remove title bar
		
		mContext = this;
		setContentView(R.layout.activity_splash);
		
		// This is the same preferences file that is opened again below with
		// mContext.getString(R.string.app_name), so every write here is visible there.
		app_settings = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = app_settings.edit();
		// Reset on every launch; commit writes synchronously before the launch continues.
		editor.putBoolean("show_update", false);
		editor.commit();
		
		// clean cache
		try{
			AppTools.deleteCache(this);
		}catch (Exception e) {
			e.printStackTrace();
		}

		File imageDir = new File(Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),	"zalmerix");
		// Without a usable Pictures/zalmerix folder, Glide gets only a memory cache. Otherwise it
		// also gets a disk cache of 250 * 1024 * 1024 = 262,144,000 bytes.
		if ((!imageDir.exists()) && (!imageDir.mkdirs())) {
			MemoryCacheAdapter mca = new MemoryCacheAdapter();
			mca.setSizeMultiplier(128f);
			mca.setResourceRemovedListener(new MemoryCache.ResourceRemovedListener() {
						@Override
						public void onResourceRemoved(Resource<?> removed) {
							// Recycling each evicted resource frees its bitmap or buffer at once
							// instead of waiting for garbage collection.
							removed.recycle();
							 
						}
			});
			GlideBuilder gb = new GlideBuilder(SplashActivity.this).setMemoryCache(mca);
			// Guarded so a later splash launch in the same process keeps the Glide instance it
			// already has.
			if (!Glide.isSetup())
				Glide.setup(gb);
		} else {
			MemoryCacheAdapter mca = new MemoryCacheAdapter();
			mca.setSizeMultiplier(128f);
			mca.setResourceRemovedListener(new MemoryCache.ResourceRemovedListener() {
						@Override
						public void onResourceRemoved(Resource<?> removed) {
							removed.recycle();
						}
					});
			GlideBuilder gb = new GlideBuilder(SplashActivity.this)
					.setMemoryCache(mca)
					.setDiskCache(DiskLruCacheWrapper.get(imageDir, 250 * 1024 * 1024));
			if (!Glide.isSetup())
				Glide.setup(gb);
		}
		
		// no network connection
		if(!NetUtils.isOnline(mContext)){
			Intent intent;
			// Same routing rule as the timer task, but without the delay and without any location
			// work.
			if (app_settings.getString("session_id", null) != null) {
				intent = new Intent().setClass(mContext,
						TripListActivity.class);
			} else {
				intent = new Intent().setClass(mContext, LoginActivity.class);
			}
			startActivity(intent);
			finish();
			
		}else{
			SharedPreferences settings = mContext.getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE);
			String userId = settings.getString("user_id", null);
			
			// The profile refresh runs only for a stored user_id, and its reply is asynchronous,
			// so it can arrive after the timer has already left this screen.
			if(userId!=null){
				// Index 0 is the session id, 1 the session key and 2 the sequence; the casts throw
				// ClassCastException if getStoreData stores other types there.
				Object[] obj = ApiUtil.getStoreData(mContext);
				final String session_id = (String) obj[0];
				final String session_key = (String) obj[1];
				final long session_sequence = (Long) obj[2];
				
				String url = getString(R.string.api_url)+getString(R.string.api_user);
				
				String tag_string_req = "user_info";
				
				// A reply goes to resultHandler as GET_USER_INFO; any Volley failure is reported
				// as a network failure instead.
				StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
	                    @Override
	                    public void onResponse(String response) {
	                        Log.d(TAG, response.toString());
	                        resultHandler(GET_USER_INFO, response);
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
	                            params.put("session_info",ApiUtil.sessionInfo(session_id, session_key, session_sequence));
	                            params.put("target_user_id",userId);
	                            params.put("client_os",getString(R.string.os));
	                            params.put("client_version",getString(R.string.version));
	                            return params;
	                    }
	            };
	            // Adding request to request queue
	            strReq.setRetryPolicy(new DefaultRetryPolicy(
	            		20000, 
	            		DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 
	            		DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	            AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
	    
			}
			settings.getString("guest_id", null);
			// The phone's place decides isTaiwan and hasAMap (onRegeocodeSearched).
			locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			Location location = null;
			// getProviders(true) returns only enabled providers. Each one is asked for updates at
			// most every 60,000 ms or 10 m, and the first non-null last-known fix is geocoded at
			// once. With no providers, only the timer runs.
			for (String provider : locationManager.getProviders(true)) {
				locationManager.requestLocationUpdates(provider, 1000 * 60, 10, this);
				if (location == null)
					location = locationManager.getLastKnownLocation(provider);
			}
			if (location != null)
				onLocationChanged(location);
			// The timer starts whatever the geocoder does, so the region flags may be written
			// after routing has happened.
			checkGotoLoginOrMain();
			
			// These static arrays are filled only on the online path.
			Constants.COUNTY_ARRAY_TW = getResources().getStringArray(R.array.county_array_tw);
			Constants.COUNTY_ARRAY_CN = getResources().getStringArray(R.array.county_array_cn);
		}
		
		
	}
	
	/**
	 * Schedules the routing after splashDelay. The TimerTask runs on the Timer's own thread, not
	 * the UI thread, and it reads session_id when it fires, so a session saved in the meantime
	 * counts.
	 */
	private void checkGotoLoginOrMain() {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Intent intent;
				if (app_settings.getString("session_id", null) != null) {
					intent = new Intent().setClass(mContext, TripListActivity.class);
				} else {
					intent = new Intent().setClass(mContext,LoginActivity.class);
				}
				// Stops this activity from receiving fixes once it leaves.
				locationManager.removeUpdates(SplashActivity.this);
				startActivity(intent);
				finish();
			}
		};
		timer = new Timer();
		timer.schedule(task, splashDelay);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving before the timer fires routes nowhere; the location updates it would remove go too.
		if (timer != null) {
			timer.cancel();
			locationManager.removeUpdates(this);
		}
	}
	
	@Override
	public void errorHandler(int errorcode) {
		AppTools.showErrorMessage(mContext, errorcode);
	}

	@Override
	public void resultHandler(int taskType, String result) {
		int resutlCode;
		
		JSONObject resultJson = null;

		switch(taskType){
		case GET_USER_INFO:
			try {
				resultJson = new JSONObject(result);
				
				Log.i(TAG,result.toString());
				resutlCode = resultJson.getInt("status");
				if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
					
					final String user_info = resultJson.getString("user_info");
					
					JSONObject userInfoJson = new JSONObject(user_info);
					
					SharedPreferences.Editor editor = app_settings.edit();
					// getString throws when a key is missing, which skips commit, so either all
					// three fields are saved or none are.
					editor.putString("nickname", userInfoJson.getString("nickname"));
					editor.putString("avatar_path", userInfoJson.getString("avatar_path"));
					editor.putString("background_path", userInfoJson.getString("background_path"));
					editor.commit();
					
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
			
		case DO_GUEST_REGISTER:
			
			try {
				resultJson = new JSONObject(result);
				Log.i(TAG,result.toString());
				resutlCode = resultJson.getInt("status");
				// If login success
				if (resutlCode == Status_Code.MEMBER_STATUS_OK) {

					// Saving access data
					SharedPreferences settings = mContext.getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					// Setting id and password
					editor.putString("guest_id", resultJson.getString("id"));
					editor.putString("guest_password", resultJson.getString("password"));
					editor.putInt("account_type", AccountType.GUEST);
					editor.commit();
					
					// Routing starts only after the guest credentials are committed, so the next
					// screen can read them.
					checkGotoLoginOrMain();

				} else if (resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT) {
					AppTools.forceUpdate(mContext);
				} else {
					// Show error message
					errorHandler(resutlCode);
				}
			} catch (JSONException e) {
				// The status is read again to show its error. A reply that is not JSON, or whose
				// status itself is missing, is only printed.
				try {
					if (resultJson != null) {
						errorHandler(resultJson.getInt("status"));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
			
			break;
		
		}
		
		
	}

	@Override
	public void resultHandler(int taskType, String result, ImageView bgImage) {
		
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// A new search is made for each fix. It asks for the address within 200 m of the point,
		// with the coordinates given in the AMAP system.
		GeocodeSearch geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		geocoderSearch.getFromLocationAsyn(new RegeocodeQuery(
				new LatLonPoint(location.getLatitude(), location.getLongitude()), 200, GeocodeSearch.AMAP));
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
		
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int errorCode) {
		
		// 确定搜索成功
		if (errorCode == 0 && result != null
				&& result.getRegeocodeAddress() != null
				&& result.getRegeocodeAddress().getFormatAddress() != null)
		{
			// An errorCode of 0 with a non-null formatted address is the only case that writes the
			// flags.
			String addressName = result.getRegeocodeAddress().getFormatAddress();
			Log.i(TAG, "addressName="+addressName);
				
			SharedPreferences.Editor editor = app_settings.edit();
			
			
			PackageManager pm = getPackageManager();
			// hasAMap is written only as true here, so an earlier true value is never cleared by
			// this scan.
			List<ApplicationInfo> packages = pm.getInstalledApplications(0);
			for (ApplicationInfo packageInfo : packages) {
				if (packageInfo.packageName.equals("com.autonavi.minimap")) {
					// map installed
					editor.putBoolean("hasAMap", true);
				}
			}
			
			// Matching is by substring. If the address contains any entry of R.array.china,
			// isTaiwan becomes false; if none match, it becomes true.
			String[] china_states = getResources().getStringArray(R.array.china);
			boolean isChina = false;
			for(String state:china_states){
				if(addressName.contains(state)){
					editor.putBoolean("isTaiwan", false);
					isChina = true;
					break;
				}
			}
			if(!isChina){
				editor.putBoolean("isTaiwan", true);
				editor.commit();
			}
			// This commit saves hasAMap, and it saves isTaiwan on the path where a match was
			// found.
			editor.commit();

		}
		
	}
}
