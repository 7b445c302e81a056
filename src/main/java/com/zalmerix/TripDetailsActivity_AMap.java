/*
 * Shows one trip as swipeable pages: page 0 is a summary fragment and pages 1 through n show one
 * site each. When the adapter is created, getMainDetailsData parses the trip JSON from the intent
 * extras into a single HashMap, and every fragment gets that map in its arguments. whichChild
 * keeps the title, the arrows and the pager position in step. The pager listener calls it with
 * fromPager set, and the fragments can call it through the listener interface. In Chinese locales
 * a button cycles trans_type from 0 to 1 to 2 and back to 0, saves it, and rebuilds every page.
 */
package com.zalmerix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.zalmerix.fragments.MainTripDetailsFragment_AMap;
import com.zalmerix.fragments.SubTripDetailsFragment;
import com.zalmerix.interfaces.TripsOverallFragmentListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripDetailsActivity_AMap extends BaseActivity implements TripsOverallFragmentListener{
	private final String TAG = this.getClass().getSimpleName();
	private SharedPreferences app_settings;
	private Context mContext;

	private TextView tvTitle;
	private ImageView ivTitle;
	
	private ViewPager mPager;
	private TripDetailsPager mPagerAdapter;
	
	private List mDatas = new ArrayList();

	/**
	 * Starting page. Only a preview launch reads it from the extras; otherwise it stays 0.
	 */
	private int mPageIndex = 0;
	
	private String mSession_info, mTripDetails;
	private int mTrip_Id;
	
	private ImageView ivLeft;
	private ImageView ivRight;
	
	private boolean preview = false;
	private String owner_nickname,photo_link,title,recordTimeTextView;
	
	public void setPageIndex(int pageIndex) {
		this.mPageIndex = pageIndex;
	}
	
	/**
	 * Stays -1 unless the locale is zh_TW, zh_HK or zh_CN, in which case the stored value is
	 * loaded.
	 */
	int trans_type = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trip_details);
		mContext = this;
		app_settings = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
		initViews();
		// Expects extras on the intent; getBoolean is called on the result directly.
		Bundle bundle = this.getIntent().getExtras();
		preview = bundle.getBoolean("preview", false);
		if(!preview){
			mTrip_Id = bundle.getInt("trip_id");
			recordTimeTextView = bundle.getString("recordTimeTextView");
		}else{
			// A preview has no real trip, so -1 stands in as the trip id passed to
			// getMainDetailsData.
			mTrip_Id = -1;
			recordTimeTextView = "";
			mPageIndex = bundle.getInt("position", 0);
		}
		// This must be set before the adapter is built, because the adapter's field initializer
		// parses mTripDetails and reads preview at construction time.
		mTripDetails = bundle.getString("trip_details");
		Log.i(TAG, "mTripDetails="+mTripDetails);
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Marks the change as coming from a swipe, so whichChild updates the views without
				// calling setCurrentItem back.
				fromPager = true;
				whichChild(position);
			}
		});
		mPagerAdapter = new TripDetailsPager(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		mPagerAdapter.notifyDataSetChanged();
		// fromPager is still false here, so this call also moves the pager to mPageIndex.
		whichChild(mPageIndex);
		
		findViewById(R.id.btnHome).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				onBackPressed();
				
			}
		});
		
		// Locale.toString gives language_COUNTRY, so for example zh_TW matches but a bare zh does
		// not.
		final String lang = Locale.getDefault().toString();
		if(lang.equals("zh_TW")||lang.equals("zh_HK")||lang.equals("zh_CN")){
			trans_type = app_settings.getInt("trans_type", 0);
			TextView btn_trans = (TextView) findViewById(R.id.btn_trans);
			// A stored value other than 0, 1 or 2 leaves the button's layout text as it is.
			if (trans_type == 0) {
				// not trans
				btn_trans.setText(getString(R.string.lan_trans_01));
			} else if (trans_type == 1) {
				btn_trans.setText(getString(R.string.lan_trans_02));
			} else if (trans_type == 2) {
				btn_trans.setText(getString(R.string.lan_trans_03));
			}
			
			btn_trans.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences.Editor editor = app_settings.edit();
					// Each click advances the cycle: 0 goes to 1, 1 goes to 2, and 2 goes back to
					// 0. Once saved, the value is what the next launch loads.
					if(trans_type==0){
						trans_type = 1;
						((TextView)v).setText(getString(R.string.lan_trans_02));
						editor.putInt("trans_type",trans_type);
					}else if(trans_type==1){
						trans_type = 2;
						((TextView)v).setText(getString(R.string.lan_trans_03));
						editor.putInt("trans_type",trans_type);
					}else if(trans_type==2){
						trans_type = 0;
						((TextView)v).setText(getString(R.string.lan_trans_01));
						editor.putInt("trans_type",trans_type);
					}
					editor.commit();
					// Because getItemPosition returns POSITION_NONE, this recreates every fragment
					// so each one reads the new trans_type.
					mPagerAdapter.notifyDataSetChanged();
					mPager.destroyDrawingCache();
					
				}
			});
		}
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	private void initViews(){
		ivLeft = (ImageView) findViewById(R.id.ivLeft);
		ivRight = (ImageView) findViewById(R.id.ivRight);
		mPager = (ViewPager) findViewById(R.id.pager);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		ivTitle = (ImageView) findViewById(R.id.ivTitle);
		
	}
	
	/**
	 * Set by the page-change listener and cleared by the next whichChild call.
	 */
	protected boolean fromPager;
	@Override
	public void whichChild(int whichChild) {

		//set title
		if(whichChild == 0){
			tvTitle.setText(getString(R.string.trips_overall_main));
			ivTitle.setVisibility(View.VISIBLE);
			ivLeft.setVisibility(View.GONE);
			ivRight.setVisibility(View.VISIBLE);
		}else if(whichChild == mPagerAdapter.getCount() - 1){
			ivTitle.setVisibility(View.GONE);
			tvTitle.setText(getString(R.string.trips_overall_site));
			ivLeft.setVisibility(View.VISIBLE);
			ivRight.setVisibility(View.GONE);
		}else{
			ivTitle.setVisibility(View.GONE);
			tvTitle.setText(getString(R.string.trips_overall_site));
			ivLeft.setVisibility(View.VISIBLE);
			ivRight.setVisibility(View.VISIBLE);
		}
		
		// hide the page arrows after a second
		Handler handler = new Handler();
		Runnable task = new Runnable() {
	            public void run() {
	          	ivLeft.setVisibility(View.GONE);
				ivRight.setVisibility(View.GONE);
	            }
	        };

	    handler.postDelayed(task, 1000);
	    
	    if(!fromPager){
	    	mPager.setCurrentItem(whichChild);
	    }else{
	    	fromPager = false;
	    }
	    
	}
	
	@Override
	public void click(int actionId,Map data) {
		
	}

	private class TripDetailsPager extends FragmentStatePagerAdapter {

		/**
		 * Built once, when the adapter is constructed. It is null when parsing fails, and getCount
		 * then returns 0.
		 */
		HashMap mainMap = getMainDetailsData(mTrip_Id,mTripDetails);
		
		public TripDetailsPager(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getItemPosition(Object object) {
			// Every page is rebuilt on notifyDataSetChanged, so the conversion setting applies.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			// Every page gets the same map and site count, and its position picks which site a
			// sub-page shows.
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			bundle.putInt("size", (Integer)mainMap.get("siteCount"));
			bundle.putString("recordTimeTextView", recordTimeTextView);
			bundle.putBoolean("preview", preview);
			bundle.putSerializable("data", mainMap);
			if(position==0){
				MainTripDetailsFragment_AMap mainFragment = new MainTripDetailsFragment_AMap();
				fragment = mainFragment;
				mainFragment.setTripsOverallFragmentListener(TripDetailsActivity_AMap.this);
				mainFragment.setArguments(bundle);
				
			}else{
				SubTripDetailsFragment subFragment = new SubTripDetailsFragment();
				fragment = subFragment;
				subFragment.setTripsOverallFragmentListener(TripDetailsActivity_AMap.this);
				subFragment.setArguments(bundle);
			}
			
			
			return fragment;
		}

		@Override
		public int getCount() {
			// One page per site plus the summary page; for example, 3 sites give 4 pages.
			return mainMap!=null? (Integer)mainMap.get("siteCount")+1:0;
		}

	}
	
	/**
	 * Without preview, details wraps the trip JSON as a string under trip_data; with preview,
	 * details is the trip JSON itself. main_page and photo must parse as objects and sites as an
	 * array. Any JSONException returns null instead of a map.
	 */
	public HashMap getMainDetailsData(int trip_id,String details) {
		HashMap map = new HashMap();

		JSONObject tmpJson = null;

		try {
			tmpJson = new JSONObject(details);
			
			if(!preview){
				String trip_data = tmpJson.optString("trip_data");
				tmpJson = new JSONObject(trip_data);
			}

			Log.i(TAG, "getMainDetailsData=" + details);

			int owner_id = tmpJson.optInt("owner_id");

			final String main_page = tmpJson.optString("main_page");
			String owner_nickname = tmpJson.optString("owner_nickname");
			String owner_avatar_path = tmpJson.optString("owner_avatar_path");
			tmpJson.optString("title");
			
			int owner_group_id = tmpJson.optInt("owner_group_id");
			int owner_post_trip = tmpJson.optInt("owner_post_trip");
			int owner_reviews = tmpJson.optInt("owner_reviews");
			int owner_befollow = tmpJson.optInt("owner_befollow");
			int owner_follow = tmpJson.optInt("owner_follow");
			int owner_postcard = tmpJson.optInt("owner_postcard");
			int owner_following = tmpJson.optInt("owner_following");
			
			String flowers = tmpJson.optString("flowers");
			String comments = tmpJson.optString("comments");
			int follow_trip_count = tmpJson.optInt("follow_trip_count");
			String postcards = tmpJson.optString("postcards");
			int collect_id = tmpJson.optInt("collect_id");
			final String sites = tmpJson.optString("sites");

			String partners = "",labels="";
			String title;
			JSONObject pageJson = new JSONObject(main_page);
			
			// Both branches read title, partners and labels the same way. Preview also takes the
			// owner nickname and avatar from main_page instead of from the top level.
			if(!preview){
				title = pageJson.optString("title");
				JSONArray ja_partners = pageJson.optJSONArray("partners");
				if(ja_partners!=null){
					// join quotes each string, so ["a","b"] becomes "a","b", and removing the
					// quotes leaves a,b. An empty result, or the text null, is replaced by the
					// R.string.empty text.
					partners = ja_partners.join(",").replace("\"", "");
					if(partners.length()==0 || partners.equals("null"))
						partners = getString(R.string.empty);
				}
				if(pageJson.optJSONArray("labels")!=null)
					labels = pageJson.optJSONArray("labels").join(",");
			}else{
				title = pageJson.optString("title");
				owner_nickname = pageJson.optString("owner_nickname");
				owner_avatar_path = pageJson.optString("owner_avatar_path");
				
				JSONArray ja_partners = pageJson.optJSONArray("partners");
				if(ja_partners!=null){
					partners = ja_partners.join(",").replace("\"", "");
					if(partners.length()==0 || partners.equals("null"))
						partners = getString(R.string.empty);
				}
				if(pageJson.optJSONArray("labels")!=null)
					labels = pageJson.optJSONArray("labels").join(",");
			}
			
			String descript = pageJson.optString("descript");
			String photo = pageJson.optString("photo");
			JSONObject photoJson = new JSONObject(photo);
			// The file field of the main photo becomes trip_path.
			String trip_path = photoJson.optString("file");
			
			// site
			List<String> siteId, siteRecommand_descript, siteTitle, siteAddress,
					sitePhotos,siteTotalUser;
			List<LatLng> siteLatLng;
			List<Long> siteRecordtime;
			List<Integer> siteRecommand;

			siteId = new ArrayList<String>();
			siteRecommand_descript = new ArrayList<String>();
			siteRecordtime = new ArrayList<Long>();
			siteTitle = new ArrayList<String>();
			siteAddress = new ArrayList<String>();
			siteLatLng = new ArrayList<LatLng>();
			sitePhotos = new ArrayList<String>();
			siteRecommand = new ArrayList<Integer>();
			siteTotalUser = new ArrayList<String>();

			JSONArray arrSites = new JSONArray(sites);
			int length = arrSites.length();

			for (int i = 0; i < length; i++) {
				pageJson = arrSites.getJSONObject(i);
				String site_title = pageJson.optString("title");

				String site_id = pageJson.optString("site_id");
				int recommand = pageJson.optInt("recommand");
				String total_user = pageJson.optString("total_user");
				String recommand_descript = pageJson
						.optString("recommand_descript");
				long recordtime = pageJson.optLong("recordtime");
				// A missing coordinate comes back from optDouble as NaN, and that NaN is stored in
				// the LatLng.
				double latitude = pageJson.optDouble("latitude");
				double longitude = pageJson.optDouble("longitude");
				String address = pageJson.optString("address");
				String photos = pageJson.optString("photos");

				// optString returns an empty string rather than null, so these checks always pass.
				// Each list therefore gets exactly one entry per site, and index i in every list
				// refers to site i.
				if (site_id != null)
					siteId.add(site_id);
				if (recommand_descript != null)
					siteRecommand_descript.add(recommand_descript);
				siteRecordtime.add(recordtime);
				if (site_title != null) {
					siteTitle.add(site_title);
				}
				if (address != null)
					siteAddress.add(address);
				siteLatLng.add(new LatLng(latitude, longitude));
				if (photos != null)
					sitePhotos.add(photos);
				siteRecommand.add(recommand);
				if (total_user != null)
					siteTotalUser.add(total_user);

			}
			map.put("trip_id", trip_id);
			map.put("trip_path", trip_path);
			map.put("owner_id", owner_id);
			map.put("owner_nickname", owner_nickname);
			map.put("owner_avatar_path", owner_avatar_path);
			map.put("owner_group_id", owner_group_id);
			map.put("owner_post_trip", owner_post_trip);
			map.put("owner_reviews", owner_reviews);
			map.put("owner_befollow", owner_befollow);
			map.put("owner_follow", owner_follow);
			map.put("owner_postcard", owner_postcard);
			map.put("owner_following", owner_following);
			map.put("flowers", flowers);
			map.put("comments", comments);
			map.put("follow_trip_count", follow_trip_count);
			map.put("postcards", postcards);
			map.put("collect_id", collect_id);
			map.put("main_title", title);
			map.put("partners", partners);
			map.put("labels", labels);
			map.put("descript", descript);
			// siteCount is the site array length. The pager uses it for its page count and for
			// each fragment's size argument.
			map.put("siteCount", length);
			map.put("siteTitle", siteTitle);
			map.put("siteLatLng", siteLatLng);
			map.put("siteAddress", siteAddress);
			map.put("siteRecommand", siteRecommand);
			map.put("siteRecommand_descript", siteRecommand_descript);
			map.put("siteRecordtime", siteRecordtime);
			map.put("siteId", siteId);
			map.put("sitePhotos", sitePhotos);
			map.put("siteTotalUser", siteTotalUser);
			return map;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}

	
}
