/*
 * Shows one trip as a swipeable pager: page 0 is the trip's main details and pages 1 to siteCount
 * show one site each. onCreate reads the preview flag, trip id and trip JSON from the intent, then
 * builds the adapter, whose constructor parses that JSON once through getMainDetailsData into a
 * map passed to every page fragment. whichChild keeps the title bar and arrows in step with the
 * current page; it is reached from the pager's page-change listener and through the listener
 * interface the fragments receive. In the three Chinese locales a button cycles a saved trans_type
 * setting and forces every page to be rebuilt.
 */
package com.zalmerix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.zalmerix.fragments.MainTripDetailsFragment_GMap;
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

public class TripDetailsActivity_GMap extends BaseActivity implements TripsOverallFragmentListener {

	private final String TAG = getClass().getSimpleName();

	private Context mContext;
	private int mTrip_Id;
	private String mTripDetails;
	private ViewPager mPager;
	private TripDetailsPager mPagerAdapter;
	private SharedPreferences app_settings;
	private TextView tvTitle;
	private ImageView ivTitle;
	/**
	 * Set true by the page-change listener just before it calls whichChild, so whichChild does not
	 * move the pager again; whichChild clears it.
	 */
	protected boolean fromPager;
	/**
	 * First page to show. It is read only in onCreate, so setPageIndex after that no longer moves
	 * the pager.
	 */
	private int mPageIndex = 0;
	private ImageView ivLeft;
	private ImageView ivRight;
	private String title;
	private String photo_link;
	private String recordTimeTextView;
	private String owner_nickname;
	private boolean preview = false;
	/**
	 * Stays -1 outside the three Chinese locales; otherwise holds the saved setting, 0, 1 or 2.
	 */
	private int trans_type = -1;

	public void setPageIndex(int pageIndex) {
		mPageIndex = pageIndex;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trip_details);
		mContext = this;
		app_settings = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
		// Must run before the pager listener and adapter below are attached, since it assigns
		// mPager and the title views.
		initViews();

		Bundle bundle = getIntent().getExtras();
		preview = bundle.getBoolean("preview", false);
		// A preview has no trip id (-1) and no record time, and may open at the "position" extra
		// instead of page 0.
		if (!preview) {
			mTrip_Id = bundle.getInt("trip_id");
			recordTimeTextView = bundle.getString("recordTimeTextView");
			
		} else {
			mPageIndex = bundle.getInt("position", 0);
			mTrip_Id = -1;
			recordTimeTextView = "";
		}
		// Outside preview this JSON wraps the trip in a "trip_data" string field;
		// getMainDetailsData unwraps it.
		mTripDetails = bundle.getString("trip_details");
		Log.i(TAG, "mTripDetails=" + mTripDetails);
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				fromPager = true;
				whichChild(arg0);
			}
		});

		// The adapter constructor parses mTrip_Id and mTripDetails with the preview flag, so all
		// three must be set before this line.
		mPagerAdapter = new TripDetailsPager(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		mPagerAdapter.notifyDataSetChanged();
		// fromPager is still false here, so this call both sets the title bar and moves the pager
		// to mPageIndex.
		whichChild(mPageIndex);
		findViewById(R.id.btnHome).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Locale.toString gives forms such as "zh_TW"; the check only matches these three exact
		// strings.
		String lang = Locale.getDefault().toString();
		if ((lang.equals("zh_TW") || lang.equals("zh_HK") || lang.equals("zh_CN"))) {
			trans_type = app_settings.getInt("trans_type", 0);
			TextView btn_trans = (TextView) findViewById(R.id.btn_trans);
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
					// Each tap cycles the stored setting 0 -> 1 -> 2 -> 0, saves it and rebuilds the
					// pages.
					SharedPreferences.Editor editor = app_settings.edit();
					if (trans_type == 0) {
						trans_type = 1;
						((TextView) v).setText(getString(R.string.lan_trans_02));
						editor.putInt("trans_type", trans_type);
					} else if (trans_type == 1) {
						trans_type = 2;
						((TextView) v).setText(getString(R.string.lan_trans_03));
						editor.putInt("trans_type", trans_type);
					} else if (trans_type == 2) {
						trans_type = 0;
						((TextView) v).setText(getString(R.string.lan_trans_01));
						editor.putInt("trans_type", trans_type);
					}
					// commit writes synchronously, so the value is stored before the pages are
					// rebuilt.
					editor.commit();
					// Because getItemPosition returns POSITION_NONE, this drops every page
					// fragment and builds it again through getItem.
					mPagerAdapter.notifyDataSetChanged();
					mPager.destroyDrawingCache();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For any request code and result, re-reads the saved trans_type, updates the button label
		// and rebuilds all pages.
		super.onActivityResult(requestCode, resultCode, data);
		
		String lang = Locale.getDefault().toString();
		if ((lang.equals("zh_TW") || lang.equals("zh_HK") || lang.equals("zh_CN"))) {
			trans_type = app_settings.getInt("trans_type", 0);
			TextView btn_trans = (TextView) findViewById(R.id.btn_trans);
			if (trans_type == 0) {
				btn_trans.setText(getString(R.string.lan_trans_01));
			} else if (trans_type == 1) {
				btn_trans.setText(getString(R.string.lan_trans_02));
			} else if (trans_type == 2) {
				btn_trans.setText(getString(R.string.lan_trans_03));
			}
			mPagerAdapter.notifyDataSetChanged();
			mPager.destroyDrawingCache();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void initViews() {

		ivLeft = (ImageView) findViewById(R.id.ivLeft);
		ivRight = (ImageView) findViewById(R.id.ivRight);
		mPager = (ViewPager) findViewById(R.id.pager);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		ivTitle = (ImageView) findViewById(R.id.ivTitle);
	}



	/**
	 * Supplies the page fragments; each gets a Bundle holding its position, the site count, the
	 * record time, the preview flag and the shared parsed map.
	 */
	private class TripDetailsPager extends FragmentStatePagerAdapter {

		/**
		 * Parsed once when the adapter is built; null when the trip JSON fails to parse.
		 */
		HashMap<String, Object> mainMap;

		public TripDetailsPager(FragmentManager fm) {
			super(fm);
			mainMap = getMainDetailsData(mTrip_Id, mTripDetails);
		}

		@Override
		public int getItemPosition(Object object) {
			// Treats every existing fragment as stale, so notifyDataSetChanged recreates all
			// pages.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup arg0, int arg1) {
			return super.instantiateItem(arg0, arg1);
		}

		@Override
		public Fragment getItem(int position) {

			Bundle bundle = new Bundle();

			bundle.putInt("position", position);
			bundle.putInt("size", (Integer) mainMap.get("siteCount"));
			bundle.putString("recordTimeTextView", recordTimeTextView);
			bundle.putBoolean("preview", preview);
			bundle.putSerializable("data", mainMap);
			Fragment fragment;
			// Position 0 gets the main-details fragment and every other position a site fragment.
			// Both receive the raw pager position, so site pages see 1 to siteCount.
			if (position == 0) {
				MainTripDetailsFragment_GMap map = new MainTripDetailsFragment_GMap();
				map.setTripsOverallFragmentListener(TripDetailsActivity_GMap.this);
				map.setArguments(bundle);
				fragment = map;
			} else {
				SubTripDetailsFragment subMap = new SubTripDetailsFragment();
				subMap.setTripsOverallFragmentListener(TripDetailsActivity_GMap.this);
				subMap.setArguments(bundle);
				fragment = subMap;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			int count = 0;
			// One page more than the number of sites: with siteCount 3 this gives 4 pages, 0 for
			// the trip and 1 to 3 for sites. A null map gives 0 pages, so getItem is never called.
			count = mainMap != null ? (Integer) mainMap.get("siteCount") + 1 : count;
			return count;
		}
	}

	/**
	 * Sets the title and arrows for page whichChild. With 4 pages, page 0 shows the overall title
	 * and title image with only the right arrow, page 3 shows only the left arrow, and pages 1 and
	 * 2 show both. With no sites the single page 0 takes the first branch.
	 */
	@Override
	public void whichChild(int whichChild) {
		if (whichChild == 0) {
			tvTitle.setText(getString(R.string.trips_overall_main));
			ivTitle.setVisibility(View.VISIBLE);
			ivLeft.setVisibility(View.GONE);
			ivRight.setVisibility(View.VISIBLE);
		} else if (whichChild == mPagerAdapter.getCount() - 1) {
			ivTitle.setVisibility(View.GONE);
			tvTitle.setText(getString(R.string.trips_overall_site));
			ivLeft.setVisibility(View.VISIBLE);
			ivRight.setVisibility(View.GONE);
		} else {
			ivTitle.setVisibility(View.GONE);
			tvTitle.setText(getString(R.string.trips_overall_site));
			ivLeft.setVisibility(View.VISIBLE);
			ivRight.setVisibility(View.VISIBLE);
		}
		
		// hide the page arrows again after a second
		Handler handler=new Handler();
		// Both arrows are hidden 1000 ms after this call, whichever branch showed them.
		Runnable task=new Runnable()
        {
            @Override
            public void run()
            {
            	ivLeft.setVisibility(View.GONE);
    			ivRight.setVisibility(View.GONE);
            }
        };
        handler.postDelayed(task, 1000);
        
		// A call made outside the pager listener moves the pager itself; a call made from the
		// listener only clears the flag, since the pager is already on that page.
		if (!fromPager) {
			mPager.setCurrentItem(whichChild);
			Log.i(TAG, "whichChild=" + whichChild);
		} else {
			fromPager = false;
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void click(int actionId, @SuppressWarnings("rawtypes") Map data) {
	}

	/**
	 * Builds the map every page reads. Outside preview the "trip_data" string is parsed again as
	 * the trip object. The "main_page" string is parsed for title, partners, labels, description
	 * and photo; in preview it also supplies the owner nickname and avatar. "sites" is parsed as
	 * an array, and each site fills one entry of several parallel lists. Any JSONException, for
	 * example a main_page, photo or sites value that is not valid JSON, returns null.
	 */
	public HashMap getMainDetailsData(int trip_id, String details) {
		HashMap result = new HashMap();
		JSONObject json;
		JSONObject json_site;
		try {
			json = new JSONObject(details);
			if (!preview) {
				String trip_data = json.optString("trip_data");
				json = new JSONObject(trip_data);
			}
			Log.i(TAG, "details=" + details);
			int owner_id = json.optInt("owner_id");
			String main_page = json.optString("main_page");
			int owner_group_id  = json.optInt("owner_group_id");
			int owner_post_trip = json.optInt("owner_post_trip");
			int owner_reviews = json.optInt("owner_reviews");
			int owner_befollow = json.optInt("owner_befollow");
			int owner_follow = json.optInt("owner_follow");
			int owner_postcard = json.optInt("owner_postcard");
			int owner_following = json.optInt("owner_following");
			String flowers = json.optString("flowers");
			String comments = json.optString("comments");
			int follow_trip_count = json.optInt("follow_trip_count");
			String postcards = json.optString("postcards");
			int collect_id = json.optInt("collect_id");
			String sites = json.optString("sites");
			String partners = "";
			String labels = "";
			String owner_nickname = json.optString("owner_nickname");
			String owner_avatar_path = json.optString("owner_avatar_path");
			String main_title = json.optString("title");
			json_site = new JSONObject(main_page);
			if (!preview) {
				main_title = json_site.optString("title");
				JSONArray jsonArr = json_site.optJSONArray("partners");
				if (jsonArr != null) {
					// join quotes string elements, so ["a","b"] becomes "a","b" and then a,b once
					// the quotes are removed. An empty array, or one whose result is the text
					// null, shows the R.string.empty text instead.
					partners = jsonArr.join(",").replace("\"", "");
					if (partners.length() == 0 || partners.equals("null")) {
						partners = getString(R.string.empty);
					}
				}
				if (json_site.optJSONArray("labels") != null) {
					// Labels are joined without removing quotes, so string labels keep their quote
					// marks.
					labels = json_site.optJSONArray("labels").join(",");
				}
			} else {
				main_title = json_site.optString("title");
				owner_nickname = json_site.optString("owner_nickname");
				owner_avatar_path = json_site.optString("owner_avatar_path");
				JSONArray jsonArr = json_site.optJSONArray("partners");
				if (jsonArr != null) {
					partners = jsonArr.join(",").replace("\"", "");
					if (partners.length() == 0 || partners.equals("null")) {
						partners = getString(R.string.empty);
					}
				}
				if (json_site.optJSONArray("labels") != null) {
					labels = json_site.optJSONArray("labels").join(",");
				}
			}
			String descript = json_site.optString("descript");
			String photo = json_site.optString("photo");
			// The main page photo is itself a JSON string; its "file" field becomes trip_path.
			JSONObject photojson = new JSONObject(photo);
			String trip_path = photojson.optString("file");

			List<String> siteId = new ArrayList<String>();
			List<String> siteRecommand_descript = new ArrayList<String>();
			List<Long> siteRecordtime = new ArrayList<Long>();
			List<String> siteTitle = new ArrayList<String>();
			List<String> siteAddress = new ArrayList<String>();
			List<LatLng> siteLatLng = new ArrayList<LatLng>();
			List<String> sitePhotos = new ArrayList<String>();
			List<Integer> siteRecommand = new ArrayList<Integer>();
			List<String> siteTotalUser = new ArrayList<String>();

			JSONArray siteArr = new JSONArray(sites);
			int siteCount = siteArr.length();
			for (int i = 0; i < siteCount; i++) {
				json_site = siteArr.getJSONObject(i);

				
				String title = json_site.optString("title");
				String side_id = json_site.optString("site_id");
				int recommand = json_site.optInt("recommand");
				String total_user = json_site.optString("total_user");
				String recommand_descript = json_site.optString("recommand_descript");
				long recordtime = json_site.optLong("recordtime");
				// optDouble returns NaN for a missing coordinate, which still goes into the LatLng
				// list.
				double latitude = json_site.optDouble("latitude");
				double longitude = json_site.optDouble("longitude");
				String address = json_site.optString("address");
				String photos = json_site.optString("photos");
				// optString returns "" rather than null for a missing key, so these checks always
				// pass and each list ends with siteCount entries in site order.
				if (side_id!=null) {
					siteId.add(side_id);
				}
				if (recommand_descript!=null) {
					siteRecommand_descript.add(recommand_descript);
				}
					siteRecordtime.add(recordtime);
					if (title!=null) {
						siteTitle.add(title);
					}
						if (address!=null) {
							siteAddress.add(address);
						}
				siteLatLng.add(new LatLng(latitude, longitude));
				if (photos!=null) {
					sitePhotos.add(photos);
				}
				siteRecommand.add(recommand);
				if (total_user!=null) {
					siteTotalUser.add(total_user);
				}
			}

			result.put("trip_id", trip_id);
			result.put("trip_path", trip_path);
			
			result.put("owner_id", owner_id);
			result.put("owner_nickname", owner_nickname);
			result.put("owner_avatar_path", owner_avatar_path);
			result.put("owner_group_id", owner_group_id);
			result.put("owner_post_trip", owner_post_trip);
			result.put("owner_reviews", owner_reviews);
			result.put("owner_befollow", owner_befollow);
			result.put("owner_follow", owner_follow);
			result.put("owner_postcard", owner_postcard);
			result.put("owner_following", owner_following);
			result.put("flowers", flowers);
			result.put("comments", comments);
			result.put("follow_trip_count", follow_trip_count);
			result.put("postcards", postcards);
			result.put("collect_id", collect_id);
			
			result.put("main_title", main_title);
			result.put("partners", partners);
			result.put("labels", labels);
			result.put("descript", descript);
			// Read back by the adapter for getCount and for each page's "size" argument.
			result.put("siteCount", siteCount);
			result.put("siteTitle", siteTitle);
			result.put("siteLatLng", siteLatLng);
			result.put("siteAddress", siteAddress);
			result.put("siteRecommand", siteRecommand);
			result.put("siteRecommand_descript", siteRecommand_descript);
			result.put("siteRecordtime", siteRecordtime);
			result.put("siteId", siteId);
			result.put("sitePhotos", sitePhotos);
			result.put("siteTotalUser", siteTotalUser);

		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
