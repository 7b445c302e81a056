/*
 * Lets the user pick one search criterion and returns it to the calling activity as a result. The
 * "search_trip" extra chooses the mode: free title text, a city from R.array.cities or a label
 * from R.array.labels. A title comes back as "title"; cities and labels come back under "cities"
 * or "labels" as the tapped row's index into their resource array.
 */
package com.zalmerix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmerix.params.Constants;

public class TripSearchActivity extends BaseActivity {

	private final String TAG = getClass().getSimpleName();
	private ListView listView;
	private LinearLayout searchTitleLayout;
	private EditText etSearchTitle;
	private TextView tvTitle;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_trip);
		// Plays the push-up animation as this screen opens.
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		mContext = this;
		initViews();

		Bundle bundle = getIntent().getExtras();
		// Both extras have defaults; with -1 no case matches and no input handler is set.
		final String title = bundle.getString("intent_title", "");
		final int search_type = bundle.getInt("search_trip", -1);
		tvTitle.setText(title);
		switch (search_type) {
		case Constants.DO_SEARCH_TITLE:// search content type
			// Shows the text box in place of the list and forces the soft keyboard open for
			// typing.
			searchTitleLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
					InputMethodManager.SHOW_FORCED, 0);
			etSearchTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

					boolean result = false;
					String title = etSearchTitle.getText().toString();
					// Only the search key with non-empty text returns a result and finishes. Any
					// other action returns false, so the editor handles it normally, and empty
					// text leaves the screen open.
					if (!title.isEmpty() && actionId == EditorInfo.IME_ACTION_SEARCH) {
						result = true;
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(etSearchTitle.getWindowToken(), 0);
						Intent i = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("title", title);
						i.putExtras(bundle);
						setResult(Activity.RESULT_OK, i);
						finish();
					}
					return result;
				}
			});
			break;

		case Constants.DO_SEARCH_CITY:// select city type
			searchTitleLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			String[] arrayCities = getResources().getStringArray(R.array.cities);
			listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, arrayCities));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The row index into R.array.cities; the caller receives only this number, not
					// the city name.
					int cityId = position;
					Intent i = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("cities", cityId);
					i.putExtras(bundle);
					setResult(Activity.RESULT_OK, i);
					finish();
				}
			});
			break;

		case Constants.DO_SEARCH_LABEL:// select label type
			searchTitleLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			String[] arrayLabels = getResources().getStringArray(R.array.labels);
			listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, arrayLabels));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The row index into R.array.labels, returned the same way as a city index.
					int labelId = position;
					Intent i = new Intent();
					Bundle bundle = new Bundle();
					Log.i(TAG, "labelId=" + labelId);
					bundle.putInt("labels", labelId);
					i.putExtras(bundle);
					setResult(Activity.RESULT_OK, i);
					finish();
				}
			});
			break;

		}
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Finishes without setting a result, so the caller receives RESULT_CANCELED. The keyboard
		// is then hidden through the text box, which initViews looks up in every mode.
		super.onBackPressed();

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etSearchTitle.getWindowToken(), 0);

	}

	/**
	 * Runs before the mode switch in onCreate, which uses all four views.
	 */
	private void initViews() {
		listView = (ListView) findViewById(R.id.listview);
		searchTitleLayout = (LinearLayout) findViewById(R.id.searchTitleLayout);
		etSearchTitle = (EditText) findViewById(R.id.etSearchTitle);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
	}
}
