/*
 * Shows the app version and opens web pages in WebActivity: a product page picked by the device
 * locale, and the service agreement, each with a title.
 */
package com.zalmerix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

public class SettingAboutActivity extends BaseActivity {
	private final String TAG = this.getClass().getSimpleName();
	TextView versionTextView;
	ImageView btnBack;
	RelativeLayout productLayout,agreementLayout;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_about);
		mContext = this;
		initViews();
		versionTextView.setText(getString(R.string.version));
		
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		productLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WebActivity.class);
				// Locale.toString() gives language_COUNTRY: "ja_JP" selects the Japanese page,
				// zh_TW and zh_HK share one page, zh_CN has its own, and anything else, such as
				// "en_US" or a bare "ja", falls back to English.
				String lang = Locale.getDefault().toString();
				Log.i(TAG,"lang="+lang);
				if(lang.equals("ja_JP")) {
					// Both click handlers put the URL under the same key, spelled intetn_url, so
					// any change to that key must be made in both.
					intent.putExtra("intetn_url", getString(R.string.product_soul_jp));
				} else if(lang.equals("zh_TW") || lang.equals("zh_HK")) {
					intent.putExtra("intetn_url", getString(R.string.product_soul_tw));
				} else if(lang.equals("zh_CN")) {
					intent.putExtra("intetn_url", getString(R.string.product_soul_cn));
				} else {
					intent.putExtra("intetn_url", getString(R.string.product_soul_en));
				}
				intent.putExtra("intent_has_title", true);
				intent.putExtra("intent_title", getString(R.string.setting_product));
				startActivity(intent);
			}
		});
		
		agreementLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WebActivity.class);
				intent.putExtra("intetn_url", getString(R.string.service_agreement));
				intent.putExtra("intent_has_title", true);
				intent.putExtra("intent_title", getString(R.string.setting_user_agreement));
				startActivity(intent);
			}
		});
	}
	
	private void initViews() {
		versionTextView = (TextView) findViewById(R.id.versionTextView);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		// rl1 is the product row and rl3 is the agreement row.
		productLayout = (RelativeLayout) findViewById(R.id.rl1);
		agreementLayout = (RelativeLayout) findViewById(R.id.rl3);
	}
}
