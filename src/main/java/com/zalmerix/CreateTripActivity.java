/*
 * Lets a user build a trip as a cover page followed by an ordered list of sites, paging through
 * them with a ViewPager and storing the whole trip as one Gson JSON string in a database row.
 * onCreate either inserts a blank trip row or loads an existing one by table id, then wires
 * buttons that add, insert, delete and reorder sites, rebuilding the pager adapter after each
 * change. The trip object is handed by reference to the cover fragment, and saveTripData writes it
 * back on preview, on done and in onPause. Page 0 is the cover and page k shows site k-1, so every
 * list change moves mPosition through whichChild.
 */
package com.zalmerix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalmerix.data.MainPage;
import com.zalmerix.data.Photo;
import com.zalmerix.data.SiteData;
import com.zalmerix.data.TripUploadData;
import com.zalmerix.db.MainPageDataSource;
import com.zalmerix.fragments.MainCreateCoverFragmentDetail;
import com.zalmerix.fragments.MainCreateCoverFragmentMain;
import com.zalmerix.utils.CustomDialog;
import com.zalmerix.utils.CustomDialog.Builder;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class CreateTripActivity extends BaseActivity{
	private final String TAG = getClass().getSimpleName();
	/**
	 * Request code for the site sorting screen; onActivityResult takes a reordered list back only
	 * for this code with RESULT_OK.
	 */
	private static final int MAIN_REQUEST = 1;

	private SharedPreferences app_settings;
	private Context mContext;
	private LayoutInflater mInflater;

	private TextView btnLeft, btnRight, titleTextView;
	private ViewPager mPager;
	private ScreenSlidePagerAdapter mPagerAdapter;

	public View mainClickAddPhotoTextView;
	private Button mainCoverDeleteButton, mainCoverSortButton,mainCoverCreateButton,mainCoverInsertButton;

	List<Fragment> fragmentList = new ArrayList<Fragment>();
	private List<SiteData> mSiteDatas = new ArrayList<SiteData>();
	private TripUploadData mTripUploadData = new TripUploadData();

	/**
	 * mPosition is the current page, where 0 is the cover and page k shows site k-1; mTableId is
	 * this trip's database row and stays -1 until onCreate creates or reads one.
	 */
	private int mPosition = 0, mPageIndex = 0, mTableId=-1;

	private String mUser_id;
	private MainPageDataSource mDs;
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd  kk:mm",Locale.US);
	private List<JSONObject> mStoreDatas = new ArrayList<JSONObject>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_createtrip);
		initViews();


		app_settings = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
		mUser_id = app_settings.getString("user_id", "");
		// Callers must start this activity with extras; a "table_id" below zero, or none at all,
		// means a new trip is being started. A recreated screen keeps the row it was editing.
		mTableId = savedInstanceState != null ? savedInstanceState.getInt("table_id") : getIntent().getExtras().getInt("table_id", -1);

		mDs = new MainPageDataSource(this);
		if(mTableId<0){ // create an default json data into database.
			// A new trip is written at once as a blank cover with a zeroed photo and no postcards;
			// its site list is attached to the trip later, when the first site is added.
			mTripUploadData.setPostcards(new ArrayList<>());

			MainPage mainPage = new MainPage();
			mainPage.setDescript("");
			mainPage.setTitle("");
			mainPage.setOwner_avatar_path(app_settings.getString("avatar_path", ""));
			mainPage.setOwner_nickname(app_settings.getString("nickname", ""));
			
			Photo photo = new Photo();
			photo.setDate(0L);
			photo.setFile("");
			photo.setLatitude(0.0);
			photo.setLongitude(0.0);

			mainPage.setPhoto(photo);
			mTripUploadData.setMain_page(mainPage);

			Gson gson=new Gson();					
			String defaultData = gson.toJson(mTripUploadData).toString();

			mDs.open();
			mDs.create(mUser_id, defaultData);			
			// The new row's id becomes the key for every later save and is recorded in onPause and
			// onSaveInstanceState.
			mTableId=mDs.getLastId();
			Log.i(TAG, "defaultData tableId="+mTableId);
			Log.i(TAG, "defaultData ="+defaultData);
			mDs.close();
		}

		else{
			mDs.open();
			String data=mDs.getById(mTableId);
			mDs.close();
			// If no data comes back, the empty objects from the field initialisers stay in use.
			if(data!=null){			
				Gson gson = new Gson();
				mTripUploadData=gson.fromJson(data, TripUploadData.class);						
				// From here mSiteDatas and the trip share one list, so list edits below change the
				// trip directly.
				mSiteDatas=mTripUploadData.getSite();			
			}
		}


		titleTextView.setText(getString(R.string.main_cover_title));
		mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());	

		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int position) {
				// Keeps the title, mPosition and button states in step when the user swipes.
				whichChild(position);
				System.gc();
			}
		});

		btnLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Gson gson=new Gson();					
				String tripData = gson.toJson(mTripUploadData).toString();

				// The same JSON is kept under editTripData in preferences, saved to the row, and
				// passed to the map screen with the current page as a preview.
				Editor editor = app_settings.edit();
				editor.putString("editTripData", tripData);
				editor.commit();
				
				saveTripData();

				Log.i(TAG, "editTripData="+tripData);
				
				boolean hasGooglePlay = app_settings.getBoolean("hasGooglePlay", false);
				boolean hasAMap = app_settings.getBoolean("hasAMap", false);
				boolean isTaiwan = app_settings.getBoolean("isTaiwan", false);
				
				//Preview this trip on a map; Google map only in Taiwan with Google Play.
				Intent intent= new Intent();
				if(!isTaiwan) //UnTaiwan
					intent.setClass(mContext, TripDetailsActivity_AMap.class);
				else  //Taiwan
					if(hasGooglePlay)
						intent.setClass(mContext, TripDetailsActivity_GMap.class);
				    else
				    	intent.setClass(mContext, TripDetailsActivity_AMap.class);
				
				intent.putExtra("trip_details", tripData);
				intent.putExtra("position", mPosition);
				intent.putExtra("preview", true);

				startActivity(intent);
			}
		});


		btnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveTripData();
				setResult(RESULT_OK);
				finish();
			}


		});

		mainCoverSortButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, SortTripActivity .class);
				Bundle bundle=new Bundle();
				// The sort screen gets the trip's site list, and onActivityResult reads the
				// reordered one back under the same key.
				bundle.putSerializable("datas", (Serializable)mTripUploadData.getSite());
				intent.putExtras(bundle);
				startActivityForResult(intent, MAIN_REQUEST);
			}
		});

		mainCoverCreateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					SiteData siteData = new SiteData();
					siteData.setAddress("");
					siteData.setLabels(new ArrayList<>());
					siteData.setLatitude(0.0);
					siteData.setLongitude(0.0);
					siteData.setRecommand(0);
					siteData.setRecommand_dscript("");
					siteData.setRecordtime(0L);
					siteData.setTitle("");
					siteData.setTown(0);
					siteData.setOwner_avatar_path(app_settings.getString("avatar_path", ""));
					siteData.setOwner_nickname(app_settings.getString("nickname", ""));

					// The new site goes right after the current one: on the cover (page 0) it
					// lands at index 0 and shows on page 1; on page 2 (site 1) it lands at index 2
					// and shows on page 3, which is mPosition+1.
					mSiteDatas.add(mPosition ,siteData);
					mTripUploadData.setSite(mSiteDatas);
					// Each page fragment is given its site and index when built, so the adapter is
					// replaced to rebuild the pages after any change to the list.
					mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
					mPager.setAdapter(mPagerAdapter);
					whichChild(mPosition+1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		mainCoverInsertButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
			   try {
					SiteData siteData = new SiteData();
					siteData.setAddress("");
					siteData.setLabels(new ArrayList<>());
					siteData.setLatitude(0.0);
					siteData.setLongitude(0.0);
					siteData.setRecommand(0);
					siteData.setRecommand_dscript("");
					siteData.setRecordtime(0L);
					siteData.setTitle("");
					siteData.setTown(0);
					
					// Inserts before the current site, so the new one takes over the current page
					// number: on page 2 it goes to index 1 and page 2 now shows it. whichChild
					// disables this button on the cover, where mPosition-1 would be -1.
					mSiteDatas.add(mPosition-1, siteData);
					mTripUploadData.setSite(mSiteDatas);
					mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
					mPager.setAdapter(mPagerAdapter);
					Log.d(TAG, "mPosition="+mPosition);
					whichChild(mPosition);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		mainCoverDeleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Builder builder = new CustomDialog.Builder(mContext);
				builder.setTitle(getString(R.string.main_delete_editing_site_title));
				builder.setMessage(getString(R.string.main_delete_editing_site));
				builder.setPositiveButton(getString(R.string.main_confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.i(TAG, "Position:" + mPosition);
						// Removes the site shown on this page, then steps back one page; deleting
						// on page 1 returns to the cover. The button is disabled on the cover, so
						// the index is never -1.
						mSiteDatas.remove(mPosition-1);
						mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
						mPager.setAdapter(mPagerAdapter);
						mPagerAdapter.notifyDataSetChanged();
						mPosition=mPosition-1;
						whichChild(mPosition);
						dialog.cancel();
					}
				});
				builder.setNegativeButton(getString(R.string.main_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.create().show();
			}
		});
		mPagerAdapter.notifyDataSetChanged();
		// mPageIndex is 0 here, so the screen opens on the cover and the buttons get their first
		// enabled state.
		whichChild(mPageIndex);
	}

	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) { 
			Fragment fragment; 
			Bundle bundle = new Bundle();
			bundle.putInt("index", position-1);

			// The cover page builds a blank trip if none exists, so the cover fragment always
			// receives an object to show.
			if (position == 0) { 
				fragment =new MainCreateCoverFragmentMain(); //封面
				if(mTripUploadData==null)
				{
					mTripUploadData=new TripUploadData();
					mTripUploadData.setPostcards(new ArrayList<>());
					
					MainPage mainPage=new MainPage();
					mainPage.setDescript("");
					mainPage.setPhoto(new Photo());
					mainPage.setTitle("");
					mTripUploadData.setMain_page(mainPage);
				}
				
				((MainCreateCoverFragmentMain)fragment).setUploadTripData(mTripUploadData);
				System.gc();
			} else {
				// Site pages are offset by one for the cover, so page 3 shows mSiteDatas index 2.
				int index = position-1;
				Log.d(TAG, "index="+index);
				SiteData sietData=mSiteDatas.get(index);
				fragment =new MainCreateCoverFragmentDetail(sietData);
				((MainCreateCoverFragmentDetail)fragment).setIndex(index);				
				System.gc();
			}
			return fragment; 	
		}  
		@Override 
		public int getCount() { 
			// One page per site plus the cover; an empty list still gives the single cover page.
			return mSiteDatas.size()+1; 
		} 
	}

	private void saveTripData(){
		Gson gson=new Gson();					
		String saveData = gson.toJson(mTripUploadData).toString();
		Log.i(TAG, "saveTripData="+saveData);
		mDs.open();
		// The row is updated only if it is among this user's rows, matched by comparing its id as
		// a string; otherwise nothing is written. The database is opened and closed around each
		// call.
		List<HashMap<String,String>> listDs=mDs.getAllbyUserId(mUser_id);
		mDs.close();
		for(HashMap<String,String> map:listDs){
			String id=map.get("id");
			if(id.equals(mTableId+"")){
				mDs.open();
				mDs.update(mTableId, saveData);
				mDs.close();
			}
		} 

	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();		
	}


	//切换到某个tab
	public void whichChild(int whichChild) {
		mPager.setCurrentItem(whichChild);
		Log.d(TAG, "whichChild="+whichChild);
		// The title counts site pages against the number of sites, so page 2 with 5 sites reads
		// 2/5.
		if(whichChild==0)
			titleTextView.setText(getString(R.string.main_cover_title));
		else
			titleTextView.setText((whichChild) + "" + "/" + mSiteDatas.size());
		
		mPosition = whichChild;
		// Delete needs a site page; insert also needs at least one site; sorting needs two or more
		// sites.
		mainCoverDeleteButton.setEnabled(whichChild>0?true:false);
		if(whichChild==0) 
			mainCoverInsertButton.setEnabled(false);
		else if(mSiteDatas.size()>0) 
			mainCoverInsertButton.setEnabled(true);
		else if(mSiteDatas.size()==0) 
			mainCoverInsertButton.setEnabled(false);	
		
		if(mSiteDatas.size()>1)
			mainCoverSortButton.setEnabled(true);
		else mainCoverSortButton.setEnabled(false);
	}

	private void initViews() {	  	
		btnLeft = (TextView) findViewById(R.id.btnLeft);
		btnRight = (TextView) findViewById(R.id.btnRight);		
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		mPager = (ViewPager) findViewById(R.id.pager);

		mainCoverDeleteButton = (Button) findViewById(R.id.mainCoverDeleteButton);
		mainCoverSortButton = (Button) findViewById(R.id.mainCoverSortButton);		
		mainCoverCreateButton= (Button) findViewById(R.id.mainCoverCreateButton);
		mainCoverInsertButton= (Button) findViewById(R.id.mainCoverInsertButton);
	}

	/** The trip this screen edits; a page that the system recreated takes its data from here. */
	public TripUploadData getTripUploadData() {
		return mTripUploadData;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the row id so a recreated screen reloads this trip instead of creating a new row.
		outState.putInt("table_id", mTableId);
	}

	@Override
	protected void onPause() {			
		// Every pause writes the trip and records in preferences that check_data is set and which
		// row was being edited.
		saveTripData();
		  Editor editor=app_settings.edit();
		  editor.putBoolean("check_data", true);
		  editor.putInt("check_table_id", mTableId);  					 
		  editor.commit();
		super.onPause();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			switch (requestCode) {

			case MAIN_REQUEST:
				// Without extras the current list is kept; either way the trip and pager are reset
				// to the list.
				if(bundle!=null)
					mSiteDatas=(List<SiteData>) bundle.getSerializable("datas");			
				mTripUploadData.setSite(mSiteDatas);
				mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
				mPager.setAdapter(mPagerAdapter);
				break;			
			}
			// super is called only for RESULT_OK results.
			super.onActivityResult(requestCode, resultCode, data);
		}

	}
}
