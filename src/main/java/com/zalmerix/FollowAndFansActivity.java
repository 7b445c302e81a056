/*
 * Shows two tabs of ProfileFollowFansFragment for one user, one listing whom the user follows and
 * one listing fans. Each tab gets its own arguments Bundle carrying "isFans", "isMe" and
 * "user_id". isMe comes from comparing the extra user_id with the "user_id" string stored in the
 * app's private SharedPreferences. The current tab is highlighted by painting every tab light
 * green through setTabColor and then the selected one darker, both at start and on each tab
 * change.
 */
package com.zalmerix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalmerix.fragments.ProfileFollowFansFragment;

public class FollowAndFansActivity extends BaseActivity {
	private final String TAG = this.getClass().getSimpleName();
	private FragmentTabHost mTabHost;
	private Context mContext;
	private SharedPreferences app_settings;
	private String mDatas;
	private ImageView btnBack;
	TextView titleTextView;
	boolean isMe;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_ff);
		initViews();
		app_settings = this.getSharedPreferences(getString(R.string.app_name),
				Context.MODE_PRIVATE);
		// The defaults differ: a missing stored id gives "0" and a missing extra gives -1, so two
		// missing values never compare equal.
		String my_id = app_settings.getString("user_id", "0");
		Bundle bundle = getIntent().getExtras();
		int user_id = bundle.getInt("user_id", -1);
		boolean isFans = bundle.getBoolean("isFans", false);
		Log.i(TAG, "my_id=" + my_id);
		Log.i(TAG, "user_id=" + user_id);
		// Compared as strings because the stored id is a String and the extra is an int.
		if (my_id.equals(String.valueOf(user_id))) {
			isMe = true;
		} else {
			isMe = false;
		}
		
		// setup must run before any addTab; R.id.realtabcontent is the container for the selected
		// tab's fragment.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				setTabColor(mTabHost);
				int tab_num = mTabHost.getCurrentTab();
				mTabHost.getTabWidget().getChildAt(tab_num)
						.setBackgroundResource(R.color.main_create_green);
			}
		});
		
		View v = this.getLayoutInflater().inflate(R.layout.tab_view, null);
		// update text
		((TextView) v.findViewById(R.id.textView1)).setText(getString(R.string.follow_list_title));
		// update image view
		v.findViewById(R.id.imageView1).setBackgroundResource(R.drawable.list_following);
		Bundle b = new Bundle();
		b.putBoolean("isFans", false);
		b.putBoolean("isMe", isMe);
		b.putInt("user_id", user_id);
		mTabHost.addTab(mTabHost.newTabSpec("follows").setIndicator(v),
				ProfileFollowFansFragment.class, b);

		
		v = this.getLayoutInflater().inflate(R.layout.tab_view, null);
		((TextView) v.findViewById(R.id.textView1)).setText(getString(R.string.fans_list_title));
		// update image view
		v.findViewById(R.id.imageView1).setBackgroundResource(R.drawable.list_followers);
		b = new Bundle();
		b.putBoolean("isFans", true);
		b.putBoolean("isMe", isMe);
		b.putInt("user_id", user_id);
		mTabHost.addTab(mTabHost.newTabSpec("fans").setIndicator(v),
				ProfileFollowFansFragment.class, b);
		// Index 0 is the follows tab and index 1 the fans tab, in the order they were added above.
		if (isFans) {
			mTabHost.setCurrentTab(0);
		} else {
			mTabHost.setCurrentTab(1);
		}
		// Applied here as well, so the initial highlight does not depend on the listener firing
		// for the first selection.
		setTabColor(mTabHost);
		int tab_num = mTabHost.getCurrentTab();
		mTabHost.getTabWidget().getChildAt(tab_num).setBackgroundResource(R.color.main_create_green);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	public String getValues(){
		return mDatas;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
	}

	private void initViews() {
		btnBack = (ImageView)findViewById(R.id.btnBack);
		titleTextView = (TextView)findViewById(R.id.createTitle);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
	}
	
	/**
	 * Resets every tab to the light colour; callers then mark the current tab separately.
	 */
	public void setTabColor(FragmentTabHost tabhost) {
		for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
			tabhost.getTabWidget().getChildAt(i)
					.setBackgroundResource(R.color.main_create_light_green);
		}
	}
}
