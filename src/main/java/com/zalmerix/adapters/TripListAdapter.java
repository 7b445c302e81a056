/*
 * Binds trip entries to trip_list_item rows and, on some rows, shows an auto-scrolling pager of
 * ModData entries. The constructor builds a label lookup from the labels2 array. getView fills the
 * owner, title, age, photo, date range and tags, sets taps that open LoadingActivity or
 * ProfileActivity, and decides whether the row shows the pager. The pager's page index is saved
 * under "mod_pos" in the app's preferences and restored on each bind. The last pager set up is
 * kept in mViewPager, which stopScroll, startScroll, setModData and the drag-tracking listeners
 * use, together with the shared mTouchTarget field.
 */
package com.zalmerix.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalmerix.LoadingActivity;
import com.zalmerix.ProfileActivity;
import com.zalmerix.R;
import com.zalmerix.params.Constants;
import com.zalmerix.utils.AutoScrollViewPager;
import com.zalmerix.utils.DataUtil;
import com.zalmerix.utils.LoopViewPager;
import com.zalmerix.utils.RoundedImageView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("ClickableViewAccessibility")
public class TripListAdapter extends BaseAdapter {
	List<TripListData> mTripListDatas;
	List<ModData> mModDatas;
	Context mContext;
	private LayoutInflater mInflater;
	private View mTouchTarget;
	private AutoScrollViewPager mViewPager;
	int sOldPos = 0;
	private Map<String, String> labelsMap;
	private static final String TAG = "TripListAdapter";
	static final int MOD_START_ID = 9000;
	SharedPreferences preferences;
	private ModAdapter mModAdapter;

	public TripListAdapter(Context context, List<TripListData> tripListDatas, List<ModData> modDatas) {
		mTripListDatas = tripListDatas;
		mModDatas = modDatas;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		// Labels are keyed by array index, so the third entry of labels2 is stored under "key2";
		// getView looks up the numbers in a trip's label string through these keys.
		String[] labels = mContext.getResources().getStringArray(R.array.labels2);
		labelsMap = new HashMap<String, String>();
		for (int i = 0; i < labels.length; i++) {
			labelsMap.put("key" + i, labels[i]);
		}
	}

	public List<ModData> getModData() {
		return mModDatas;
	}

	/**
	 * Acts only when no mod list is held yet or the new one differs by equals. An existing
	 * ModAdapter gets the new list and a refresh; otherwise a new one is created and attached to
	 * the last set-up pager, if there is one.
	 */
	public void setModData(List<ModData> modDatas) {
		if (getModData() == null || !getModData().equals(modDatas)) {
			mModDatas = modDatas;
			if (mModAdapter != null) {
				mModAdapter.setModListDatas(mModDatas);
				mModAdapter.notifyDataSetChanged();
			} else {
				mModAdapter = new ModAdapter(mContext, mModDatas);
				if (mViewPager != null)
					mViewPager.setAdapter(mModAdapter);
			}
		}
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public int getCount() {
		return mTripListDatas.size();
	}

	public Object getItem(int position) {
		return mTripListDatas.get(position);
	}

	public long getItemId(int position) {
		// Uses the trip id rather than the position as the row id.
		return mTripListDatas.get(position).getTrip_id();
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public View getView(final int position, View convertView, ViewGroup parenta) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.trip_list_item, null);
			holder = new ViewHolder();

			holder.avatorLayout = (RelativeLayout) convertView.findViewById(R.id.avatorLayout);
			holder.tripLayout = (RelativeLayout) convertView.findViewById(R.id.tripLayout);
			holder.ivAvator = (RoundedImageView) convertView.findViewById(R.id.ivAvator);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvTags = (TextView) convertView.findViewById(R.id.tvTags);
			holder.tvOwner = (TextView) convertView.findViewById(R.id.tvOwner);
			holder.tvRecordtimeInterval = (TextView) convertView.findViewById(R.id.tvRecordtimeInterval);
			holder.ivPhoto = (RoundedImageView) convertView.findViewById(R.id.ivPhoto);
			holder.tvRecordTime = (TextView) convertView.findViewById(R.id.tvRecordTime);
			holder.gm_star = (ImageView) convertView.findViewById(R.id.gm_star);
			holder.viewPager = (AutoScrollViewPager) convertView.findViewById(R.id.modpager);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TripListData data = mTripListDatas.get(position);
		Log.d(TAG, "owner_avatar_path position=" + position);

		final String title = data.getTitle();
		final String photo_path = data.getPhoto_path();
		final String owner_nickname = data.getOwner_nickname();
		String owner_avatar_path = data.getOwner_avatar_path();
		final int trip_id = data.getTrip_id();

		// Multiplied by 1000 in long arithmetic, so a stored 1000 becomes 1000000 before it is
		// compared with the current time.
		long recordtime = data.getRecordtime() * 1000L;
		long recordtime_interval=data.getRecordtime_interval();
		long nowtime =( new Date()).getTime();
		
		long minRecordtimeL = data.getMin_recordtime();
		long maxRecordtimeL = data.getMax_recordtime();

		final int owner_id = data.getOwner_id();
		final int owner_group_id = data.getOwner_group_id();
		// Both ends of the range are multiplied by 1000 and formatted with the shared
		// Constants.DATE_FORMATTER; the same text is shown in the row and sent to LoadingActivity.
		final String recordTimeTextView = Constants.DATE_FORMATTER.format(new Date(minRecordtimeL * 1000)) + " - "
				+ Constants.DATE_FORMATTER.format(new Date(maxRecordtimeL * 1000));

		holder.tvOwner.setText(owner_nickname);
		holder.tvTitle.setText(title);
		// The difference passed is recordtime minus now, so it is negative when the trip time lies
		// before the current time.
		holder.tvRecordtimeInterval.setText(DataUtil.getIntervalString(mContext, recordtime-nowtime));
		// Each tap increments "view_trip_count" and writes it synchronously with commit.
		// LoadingActivity then starts with the trip's photo, owner, title, date range and id, all
		// captured when the row was bound.
		holder.tripLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final SharedPreferences app_settings = mContext.getSharedPreferences(mContext.getString(R.string.app_name),
						Context.MODE_PRIVATE);
				int view_trip_count = app_settings.getInt("view_trip_count", 0);
				view_trip_count++;
				SharedPreferences.Editor editor = app_settings.edit();
				editor.putInt("view_trip_count", view_trip_count);// 修改一个对象给key
				editor.commit(); // 一定要提交后才会在对应的xml文件生成对应的键值对。

				Intent intent = new Intent(mContext, LoadingActivity.class);
				intent.putExtra("photo_link", photo_path);
				intent.putExtra("owner_nickname", owner_nickname);
				intent.putExtra("title", title);
				intent.putExtra("recordTimeTextView", recordTimeTextView);
				intent.putExtra("trip_id", trip_id);
				mContext.startActivity(intent);
			}
		});

		// Opens ProfileActivity with the owner's id and group and a user_id of -1.
		holder.avatorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ProfileActivity.class);
				intent.putExtra("owner_id", owner_id);
				intent.putExtra("group_id", owner_group_id);
				intent.putExtra("user_id", -1);
				mContext.startActivity(intent);
			}
		});

		if (!owner_avatar_path.isEmpty()) {
			Glide.with(mContext).load(owner_avatar_path)
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.skipMemoryCache(true).into(holder.ivAvator);
		} else {
			holder.ivAvator.setImageResource(R.drawable.icon_photo);
		}

		// Glide.clear cancels any load still pending on a recycled image view, so a late result
		// from the row's previous trip cannot replace the placeholder.
		if (!photo_path.isEmpty()) {
			Glide.with(mContext).load(photo_path)
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.skipMemoryCache(true).into(holder.ivPhoto);
		} else {
			Glide.clear(holder.ivPhoto);
			holder.ivPhoto.setImageResource(R.drawable.icon_photo);
		}

		if (owner_group_id == 1) {
			holder.gm_star.setVisibility(View.VISIBLE);
			holder.ivAvator.setBorderColor(mContext.getResources().getColor(R.color.gm_color));
			holder.ivAvator.setBorderWidth(R.dimen.gm_star_width);
			holder.ivAvator.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
		} else {
			holder.gm_star.setVisibility(View.GONE);
			holder.ivAvator.setBorderColor(mContext.getResources().getColor(android.R.color.transparent));
			holder.ivAvator.setBorderWidth(R.dimen.gm_star_width_none);
		}

		holder.tvRecordTime.setText(recordTimeTextView);

		// A label string such as ["1","3"] loses its quotes and brackets to become 1,3, is split,
		// and each part is looked up as "key1" and "key3". A number with no matching label yields
		// null, which StringUtils.join writes as an empty string, so "[]" gives an empty tag line.
		String labelsStr = data.getLabels();
		labelsStr = labelsStr.replaceAll("\"", "");
		labelsStr = labelsStr.replace("[", "").replace("]", "");

		String[] ary = labelsStr.split(",");
		for (int i = 0; i < ary.length; i++) {
			ary[i] =labelsMap.get("key" + ary[i]);		
		}

		holder.tvTags.setText(StringUtils.join(ary, ","));

		// With no mod entries, the pager is hidden on every row.
		if (mModDatas == null || mModDatas.size() <= 0) {
			holder.viewPager.setVisibility(View.GONE);

		} else {

			// The mod pager shows on the first start item and on every eighth item otherwise
			int viewPagerType = 2;
			// Row 0 that is a start item gives type 0. Any row at a multiple of 8 that is not a
			// start item, row 0 included, gives type 1. All other rows, for example row 16 marked
			// as start, fall to type 2, which hides the pager and stops its scrolling.
			if (position == 0 && data.isStart()) {
				holder.viewPager.setVisibility(View.VISIBLE);
				viewPagerType = 0;
				Log.e(TAG, "viewPager=0");
			} else if (position % 8 == 0 && !data.isStart()) {
				viewPagerType = 1;
				holder.viewPager.setVisibility(View.VISIBLE);
				Log.e(TAG, "viewPager=1");
			} else {
				viewPagerType = 2;
				holder.viewPager.setVisibility(View.GONE);
				holder.viewPager.stopAutoScroll();
			}

			// Every visible pager gets a new ModAdapter, which also replaces mModAdapter, and it
			// starts at the index saved under "mod_pos", defaulting to 0.
			if (mModDatas != null && mModDatas.size() > 0 && viewPagerType != 2) {
				mModAdapter = new ModAdapter(mContext, mModDatas);
				mModAdapter.setModListDatas(mModDatas);
				holder.viewPager.setAdapter(mModAdapter);
				preferences = mContext.getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE);
				int currentPos = preferences.getInt("mod_pos", 0);
				holder.viewPager.setCurrentItem(currentPos);

				// Setup runs only for a pager that is not already auto-scrolling. A recycled pager
				// that is still scrolling keeps its existing listeners, and mViewPager is not
				// moved to it.
				if (!holder.viewPager.isAutoScroll()) {
					if (viewPagerType != 2) {
						holder.viewPager.setInterval(3000);
						holder.viewPager.setAutoScrollDurationFactor(1);
						holder.viewPager.setAutoScroll(true);
						holder.viewPager.startAutoScroll();
						holder.viewPager.setStopScrollWhenTouch(true);

						holder.viewPager.setOnPageChangeListener(new LoopViewPager.OnPageChangeListener() {
							private int mPreviousState = ViewPager.SCROLL_STATE_IDLE;

							@Override
							public void onPageSelected(int position) {
								preferences = mContext.getSharedPreferences(mContext.getString(R.string.app_name),
										Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = preferences.edit();
								editor.putInt("mod_pos", position);// 修改一个对象给key
								editor.commit(); // 一定要提交后才会在对应的xml文件生成对应的键值对。
							}

							@Override
							public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
							}

							@Override
							public void onPageScrollStateChanged(int state) {
								if (mPreviousState == ViewPager.SCROLL_STATE_IDLE) {
									if (state == ViewPager.SCROLL_STATE_DRAGGING) {
										mTouchTarget = mViewPager;
									}
								} else if (state == ViewPager.SCROLL_STATE_IDLE || state == ViewPager.SCROLL_STATE_SETTLING) {
									mTouchTarget = null;
								}

								mPreviousState = state;
							}
						});
						holder.viewPager.setOnTouchListener(new View.OnTouchListener() {

							// While a drag target is set, each touch event is passed to its
							// onTouchEvent. Once it stops consuming events, the target is cleared
							// and auto scrolling resumes after 5000. Returning the forwarded
							// result means a consumed event skips the pager's own touch handling.
							public boolean onTouch(View v, MotionEvent event) {
								boolean ret = false;
								if (mTouchTarget != null) {

									ret = mTouchTarget.onTouchEvent(event);
									if (ret == false) {
										mTouchTarget = null;
										((AutoScrollViewPager) v).startAutoScroll(5000);
									}
								}
								return ret;
							}

						});

						// Records this pager as the one that the scroll-state listener,
						// stopScroll, startScroll and setModData refer to; only the most recently
						// set-up pager is kept.
						mViewPager = holder.viewPager;

					}

				}

			}

		}

		return convertView;
	}

	/**
	 * Holds the child views found once per inflated row and reused through the row tag.
	 */
	public static class ViewHolder {
		RelativeLayout avatorLayout;
		RelativeLayout tripLayout;
		RoundedImageView ivAvator;
		TextView tvTitle;
		TextView tvTags;
		TextView tvOwner;
		TextView tvRecordtimeInterval;
		ImageView gm_star;
		RoundedImageView ivPhoto;
		TextView tvRecordTime;
		AutoScrollViewPager viewPager;
	}

	/**
	 * Does nothing until getView has set up a pager.
	 */
	public void stopScroll() {
		if (mViewPager != null)
			mViewPager.stopAutoScroll();
	}

	/**
	 * Resumes auto scrolling on the last set-up pager with a 5000 delay, as the touch listener
	 * does.
	 */
	public void startScroll() {
		if (mViewPager != null)
			mViewPager.startAutoScroll(5000);
	}
}
