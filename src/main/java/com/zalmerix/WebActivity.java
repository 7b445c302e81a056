package com.zalmerix;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalmerix.params.Constants;

/**
 * Shows the page given in the extra Constants.INTENT_URL, with the title bar reading
 * Constants.INTENT_TITLE when Constants.INTENT_HAS_TITLE is set.
 */
public class WebActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		Bundle bundle = getIntent().getExtras();
		if (bundle.getBoolean(Constants.INTENT_HAS_TITLE, false)) {
			((TextView) findViewById(R.id.titleTextView)).setText(bundle.getString(Constants.INTENT_TITLE));
		}
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView = (WebView) findViewById(R.id.webView);
		// Links open in this view, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(bundle.getString(Constants.INTENT_URL));
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
