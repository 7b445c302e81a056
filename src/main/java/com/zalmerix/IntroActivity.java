package com.zalmerix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.zalmerix.fragments.IntroFragment;
import com.zalmerix.params.Constants;

/**
 * The launcher: shows the four intro pages until the last one stores Constants.ALREADY_INTRO, and
 * from then on goes straight to SplashActivity.
 */
public class IntroActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSharedPreferences(getString(R.string.app_name), 0).getBoolean(Constants.ALREADY_INTRO, false)) {
			startActivity(new Intent(this, SplashActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_intro);
		ViewPager pager = (ViewPager) findViewById(R.id.introPager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return IntroFragment.newInstance(position);
			}

			@Override
			public int getCount() {
				return 4;
			}
		});
	}
}
