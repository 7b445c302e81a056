/*
 * Lets the user reorder a list of SiteData received as a serializable "datas" extra by dragging
 * rows by their handle. A DragSortController built on the list handles touches and the floating
 * row. The drop listener moves items within the shared list, which the adapter also renders. The
 * right button returns the reordered list with RESULT_OK, while back uses the default behaviour
 * and returns no data.
 */
package com.zalmerix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.zalmerix.data.Photo;
import com.zalmerix.data.SiteData;
import com.zalmerix.utils.RoundedImageView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@SuppressLint("ClickableViewAccessibility")
public class SortTripActivity extends BaseActivity {

	private DragSortListView dragSortListView;

	private DragSortController mController;

	private List<SiteData> mSiteDatas;

	private LayoutInflater mInflater;
	private TextView btnRight;

	private Context mContext;
	private SharedPreferences app_settings;

	private int accountType;
	private int trip_id;
	private String mSession_info;
	private SortListAdapter mSortListAdapter;
	private final String TAG = this.getClass().getSimpleName();

	public DragSortController getController() {
		return mController;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		setContentView(R.layout.activity_sort_trip);

		mInflater = this.getLayoutInflater();
		initViews();
		app_settings = getSharedPreferences(getString(R.string.app_name),
				Context.MODE_PRIVATE);

		accountType = app_settings.getInt("account_type", -1);

		//get mSiteDatas from previous activity		
		Bundle bundle = this.getIntent().getExtras();
		// If the extra is missing, mSiteDatas is null and no adapter is attached.
		mSiteDatas = (List<SiteData>) bundle.getSerializable("datas");

		// The controller serves as both the float view manager and the touch listener, so drags
		// start through its handle rules.
		mController = buildController(dragSortListView);
		dragSortListView.setFloatViewManager(mController);
		dragSortListView.setOnTouchListener(mController);
		dragSortListView.setDragEnabled(true);
		dragSortListView.setDropListener(onDrop);
		dragSortListView.setRemoveListener(onRemove);

		if (mSiteDatas != null) {
			// The adapter holds the same list object as mSiteDatas, so edits made by the listeners
			// show after notifyDataSetChanged.
			mSortListAdapter = new SortListAdapter(mSiteDatas);
			dragSortListView.setAdapter(mSortListAdapter);
		}

		btnRight.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// pass sitedata to back activity
				Intent intent = new Intent();
				Bundle data = new Bundle();
				// Returns the same list object that the drop listener has been rearranging in
				// place.
				data.putSerializable("datas",
						(Serializable) mSiteDatas);
				intent.putExtras(data);
				setResult(RESULT_OK, intent);
				SortTripActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Dropping a row where it started does nothing. Otherwise the row is removed and
			// reinserted: for A,B,C,D with from 0 and to 2, removal gives B,C,D and insertion at 2
			// gives B,C,A,D.
			if (from != to) {

				if (mSortListAdapter.getDatas() != null) {

					SiteData siteData = mSiteDatas.get(from);
					mSiteDatas.remove(siteData);
					mSiteDatas.add(to, siteData);

					mSortListAdapter.notifyDataSetChanged();
					Log.i(TAG, "from=" + from);
					Log.i(TAG, "to=" + to);
				}
			}
		}
	};

	/**
	 * The controller built below has removal disabled, so drags from it never call this; when it
	 * is called, it deletes by index and refreshes the list.
	 */
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			if (mSiteDatas != null) {
				mSiteDatas.remove(which);
				mSortListAdapter.notifyDataSetChanged();
			}
		}
	};

	public DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.drag_handle);
		controller.setRemoveEnabled(false);
		controller.setSortEnabled(true);
		// Sorting is on and removal is off; ON_DRAG starts a drag when the user moves a finger
		// that went down on the drag_handle view.
		controller.setDragInitMode(DragSortController.ON_DRAG);

		return controller;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void initViews() {
		btnRight = (TextView) findViewById(R.id.btnRight);

		dragSortListView = (DragSortListView) findViewById(R.id.dragSortListView);
	}

	class SortListAdapter extends BaseAdapter {
		List<SiteData> mDatas;
		/**
		 * Locale.US keeps digits and separators fixed, while the time zone is the device default.
		 */
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

		public SortListAdapter(List<SiteData> siteDatas) {
			this.mDatas = siteDatas;
		}

		public List<SiteData> getDatas() {
			return mDatas;
		}

		public void setmDatas(List<SiteData> mDatas) {
			this.mDatas = mDatas;
		}

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated for every position, and data is read from mSiteDatas rather
			// than mDatas; both refer to the same list.
			View view = mInflater.inflate(R.layout.list_item_sort, null);
			
			RoundedImageView ivPhoto = (RoundedImageView) view
					.findViewById(R.id.ivPhoto);
			TextView labelTitle = (TextView) view.findViewById(R.id.labelTitle);
			TextView labelDate = (TextView) view.findViewById(R.id.labelDate);
			
			
			String title = mSiteDatas.get(position).getTitle();
			String url = "";
			// The thumbnail uses the first photo's file; with no photos the URL stays empty and no
			// image is loaded.
			if (mSiteDatas.get(position).getPhotos() != null && mSiteDatas.get(position).getPhotos().size() > 0) {
				url = mSiteDatas.get(position).getPhotos().get(0).getFile();
			}
			if (!url.isEmpty()) {
				// Glide skips the memory cache but keeps the source image in the disk cache.
				Glide.with(mContext).load(url)
						.diskCacheStrategy(DiskCacheStrategy.SOURCE).skipMemoryCache(true)
						.into(ivPhoto);
			}
			
			if (!title.isEmpty()) {
				labelTitle.setText(title);
			} else {
				labelTitle.setText(getString(R.string.default_sort_label));
			}
			// recordtime is in seconds, so it is scaled to milliseconds: 60 becomes 60000. Zero or
			// a negative value leaves the date blank.
			long datetime =  mSiteDatas.get(position).getRecordtime();
			
			if(datetime > 0){
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(datetime * 1000);
				String time = df.format(c.getTime());
				labelDate.setText(time);
			}
			else {
				labelDate.setText("");
			}		
			
			return view;
		}
	}
}
