/*
 * Shows a swipeable pager of photos gathered from several sites, opened at the photo the caller
 * picked. onCreate reads the sites' titles and JSON photo arrays from the intent extras, flattens
 * them into one PhotoData list, and builds one PhotoPageFragment per photo up front. It also sets
 * the shared "isShow" preference and GlobalValues.gShow to true. The inner adapter serves those
 * prebuilt fragments, and each page selection makes the pager rebuild its pages.
 */
package com.zalmerix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalmerix.data.PhotoData;
import com.zalmerix.fragments.PhotoPageFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoActivity extends BaseActivity {

	private final String TAG = getClass().getSimpleName();
	private Context mContext;
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	/**
	 * mSite_index picks a site, and mPhotoIndex is the photo's position inside that site, not in
	 * the flattened list.
	 */
	private int mPhotoIndex = 0, mSite_index=0;
	private ImageView btnBack;
	private LayoutInflater mInflater;
	/**
	 * Parallel lists: entry i of mSitePhotos is a JSON array string whose photos all take title i
	 * from mSiteTitles.
	 */
	private ArrayList<String> mSiteTitles, mSitePhotos;
	private List<PhotoData> mPhotoDatas;
	private List<Fragment> mFragments;
	private String mSession_info;
	private int owner_id;
	/**
	 * Flat index across all sites' photos; after setup it tracks the page last selected.
	 */
	private int mStartPosition=0;
	private SharedPreferences app_settings;
	private String mNickname;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_photo);
		
		initViews();
		mInflater = getLayoutInflater();
		
		app_settings = this.getSharedPreferences(
				this.getString(R.string.app_name), Context.MODE_PRIVATE);
		
		Bundle b = getIntent().getExtras();
		
		mSiteTitles = b.getStringArrayList("siteTitles");
		mSitePhotos = b.getStringArrayList("sitePhotos");
		mPhotoIndex = b.getInt("photoIndex");
		mSite_index = b.getInt("site_index");
		mNickname = b.getString("nickname");
		
		
		// commit writes the flag synchronously, and the static flag mirrors it for code that reads
		// GlobalValues.
		SharedPreferences.Editor editor = app_settings.edit();
        editor.putBoolean("isShow", true);
        editor.commit();
        GlobalValues.gShow = true;
		
		mPhotoDatas = new ArrayList<PhotoData>();
		int siteLength = mSitePhotos.size();
		boolean isOK=false;
		// Flatten all sites' photos; the start position counts the photos of the sites before the selected one
		for(int i = 0; i < siteLength; i++){
			String photos = mSitePhotos.get(i);
			try{
				JSONArray photoArray = new JSONArray(photos);
				int photoLength = photoArray.length();
				String title = mSiteTitles.get(i);
				for(int j=0; j<photoLength; j++){
					JSONObject object = photoArray.getJSONObject(j);
					PhotoData photoData = new PhotoData();
					photoData.setFile(object.getString("file"));
					photoData.setNickname(mNickname);
					photoData.setTitle(title);
					mPhotoDatas.add(photoData);
				}
				// Example: sites with 3 and 5 photos, site_index 1 and photoIndex 2 give 3 + 2 =
				// 5; sites after the selected one add nothing. A site whose JSON fails to parse
				// skips this update.
				if(i == mSite_index){
					mStartPosition += mPhotoIndex;
					isOK = true;					
				}else if(isOK == false){
					mStartPosition += photoLength;
				}
				
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		
		// Fragments are created eagerly, so getItem hands back these same instances rather than
		// new ones.
		mFragments = new ArrayList<Fragment>();
		
		for(int i = 0;i<mPhotoDatas.size();i++){
			PhotoData photoData = mPhotoDatas.get(i);
			Fragment fragment = PhotoPageFragment.newInstance(photoData.getFile(), photoData.getNickname(), photoData.getTitle());
			mFragments.add(fragment);
		}
		
		mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		// Set after the adapter so the flattened index is within getCount().
		mPager.setCurrentItem(mStartPosition);
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				mStartPosition = position;
				
				// Because getItemPosition returns POSITION_NONE, this makes the pager recreate all
				// its current pages.
				mPagerAdapter.notifyDataSetChanged();
			}
		});
		
	}
	
	private void initViews() {
		mPager = (ViewPager) findViewById(R.id.pager);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	private class PagerAdapter extends FragmentStatePagerAdapter{
		boolean isShow;
		public PagerAdapter(FragmentManager fm){
			super(fm);
		}
		@Override
		public int getCount() {
			return mPhotoDatas.size();
		}

		@Override
		public Fragment getItem(int pos) {
			return mFragments.get(pos);
		}
		// Forces the pager to recreate every page on notifyDataSetChanged
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}		
		/**
		 * Instantiates and then destroys each item in turn; any exception is swallowed so the loop
		 * carries on.
		 */
		public void destroyAllItem(ViewPager pager) {
			for (int i = 0; i < getCount() - 1; i++) {
				try {
					Object obj = instantiateItem(pager, i);
					if (obj != null) {
						destroyItem(pager, i, obj);
					}
				} catch (Exception e) {

				}
			}
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object){
			super.destroyItem(container, position, object);
			
			// Beyond the superclass's own handling, the fragment is removed through a transaction
			// on the fragment's own manager.
			if(position <= getCount()){
				FragmentManager manager = ((Fragment)object).getFragmentManager();
				FragmentTransaction trans = manager.beginTransaction();
				trans.remove((Fragment)object);
				trans.commit();
			}
		}
		
	}
}
