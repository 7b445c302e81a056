/*
 * Binds a list of ReviewsListData entries to review_item rows and reuses inflated rows through a
 * ViewHolder stored as each row's tag. getView reads one entry per call and may convert its
 * description between traditional and simplified Chinese, depending on the "trans_type"
 * preference. It then fills the name, text, age and rating, loads the avatar with Glide, and
 * styles the row as highlighted or plain by the sender's group. Tapping the avatar opens
 * ProfileActivity for that sender. The constructor keeps the caller's list reference, so later
 * changes to that list show after notifyDataSetChanged.
 */
package com.zalmerix.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalmerix.ProfileActivity;
import com.zalmerix.R;
import com.zalmerix.utils.AppTools;
import com.zalmerix.utils.DataUtil;
import com.zalmerix.utils.RoundedImageView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import taobe.tec.jcc.JChineseConvertor;

public class ReviewsListAdapter extends BaseAdapter {

	private static final String TAG = "CommentListAdapter";
	List<ReviewsListData> mReviewsListDatas;
	Context mContext;
	private LayoutInflater mInflater;
	private SharedPreferences app_settings ;


	/**
	 * Keeps the caller's list itself rather than a copy, and creates one LayoutInflater that every
	 * row shares.
	 */
	public ReviewsListAdapter(Context context,
			List<ReviewsListData> reviewsListDatas) {
		mReviewsListDatas = reviewsListDatas;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mReviewsListDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mReviewsListDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the item id, so an id names a slot in the list, not a
		// particular review.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ReviewsListData reviewsListData = mReviewsListDatas.get(position);

		ViewHolder holder;
		// Only a freshly inflated row looks up its child views; a recycled row gets them back from
		// its tag, so every property set below must be set again on each bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.review_item, null);

			holder = new ViewHolder();
			holder.ivAvator = (RoundedImageView) convertView
					.findViewById(R.id.reviewSenderImageView);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.reviewSenderNicknameTextView);
			holder.tvDescription = (TextView) convertView
					.findViewById(R.id.reviewDescriptTextView);
			holder.tvRecordtimeInterval = (TextView) convertView
					.findViewById(R.id.reviewRecordtimeIntervalTextView);
			holder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.reviewCountRatingBar);
			holder.gm_star = (ImageView) convertView
					.findViewById(R.id.gm_star);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Fetched again on every bind; it is read only for the "trans_type" value below.
		app_settings = mContext.getSharedPreferences(
				mContext.getString(R.string.app_name), Context.MODE_PRIVATE);
		Log.d(TAG, "owner_avatar_path position="+position);

		String owner_avatar_path = reviewsListData.getSender_avatar_path();
		String descript = reviewsListData.getDescript();
		String name = reviewsListData.getSender_nickname();
		// Multiplied by 1000 before formatting, so a stored 90 reaches DataUtil.getIntervalString
		// as 90000.
		long  recordtime_interval = reviewsListData.getRecordtime_interval() * 1000;
		float reviews_count = reviewsListData.getReviews_count();
		final int sender_id = reviewsListData.getSender_id();
		int sender_group_id = reviewsListData.getSender_group_id();

		// Convert between traditional and simplified Chinese as configured
		String language = Locale.getDefault().toString();
		// Only these three exact locale strings allow conversion; any other locale shows the
		// description unchanged.
		if (language.equals("zh_TW") || language.equals("zh_HK")|| language.equals("zh_CN")) {
			// A value of 1 converts traditional to simplified and 2 converts simplified to
			// traditional; any other value, including the default 0, leaves the text as is. If the
			// converter cannot be loaded, the IOException is printed and the original text is
			// kept.
			int trans_type = app_settings.getInt("trans_type", 0);
			if (trans_type == 1) {
				JChineseConvertor converter;
				try {
					converter = JChineseConvertor.getInstance();
					descript = converter.t2s(descript);

				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (trans_type == 2) {
				JChineseConvertor converter;
				try {
					converter = JChineseConvertor.getInstance();
					descript = converter.s2t(descript);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		holder.tvName.setText(AppTools.formatString(10, name));
		// The description and avatar path must be non-null, because trim and isEmpty are called on
		// them directly.
		holder.tvDescription.setText(descript.trim());
		holder.tvRecordtimeInterval.setText(DataUtil.getIntervalString(
				mContext, recordtime_interval));
		holder.ratingBar.setRating(reviews_count);

		// An empty path shows the bundled icon_photo placeholder. Otherwise the memory cache is
		// skipped, so each bind loads through Glide's disk cache, which keeps the source data.
		if (!owner_avatar_path.isEmpty()) {
			Glide.with(mContext).load(owner_avatar_path)
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.skipMemoryCache(true).into(holder.ivAvator);
		} else {
			holder.ivAvator.setImageResource(R.drawable.icon_photo);
		}
		
		// Group 1 gets the star, the highlight text colour and a coloured avatar border. The else
		// branch resets the star, border and text colours so that a recycled highlighted row does
		// not pass its style on to an ordinary review.
		if (sender_group_id == 1) {
			holder.gm_star.setVisibility(View.VISIBLE);

			holder.tvName.setTextColor(mContext.getResources().getColor(
					R.color.gm_color_word));
			holder.tvDescription.setTextColor(mContext.getResources()
					.getColor(R.color.gm_color_word));
			holder.tvRecordtimeInterval.setTextColor(mContext.getResources()
					.getColor(R.color.gm_color_word));

			holder.ivAvator.setBorderColor(mContext.getResources().getColor(
					R.color.gm_color));
			holder.ivAvator.setBorderWidth(R.dimen.gm_star_width);
			holder.ivAvator.setBackgroundColor(mContext.getResources()
					.getColor(android.R.color.transparent));
		} else {
			holder.gm_star.setVisibility(View.GONE);
			
			holder.ivAvator.setBorderColor(mContext.getResources().getColor(
					android.R.color.transparent));
			holder.ivAvator
					.setBorderWidth(R.dimen.gm_star_width_none);
			
			holder.tvName.setTextColor(mContext.getResources().getColor(
					android.R.color.black));
			holder.tvRecordtimeInterval.setTextColor(mContext.getResources()
					.getColor(android.R.color.black));
			holder.tvDescription.setTextColor(mContext.getResources()
					.getColor(android.R.color.black));
		}
		

		// A new listener is set on every bind and replaces the one from the row's previous use, so
		// a tap opens the profile of the sender bound now, passed as "owner_id".
		holder.ivAvator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ProfileActivity.class);
				intent.putExtra("owner_id", sender_id);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Holds the child views found once per inflated row, so later binds skip findViewById.
	 */
	public static class ViewHolder {
		RoundedImageView ivAvator;
		TextView tvName;
		TextView tvDescription;
		TextView tvRecordtimeInterval;
		RatingBar ratingBar;
		ImageView gm_star;
	}

}
