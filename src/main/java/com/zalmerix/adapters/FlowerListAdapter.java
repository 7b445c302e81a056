/*
 * Binds flower records to rows that show the sender's avatar, nickname, a RatingBar set to the
 * flower count, and an elapsed-time string. Rows are recycled: a ViewHolder kept in each view's
 * tag holds the child views it looked up, so each bind only rewrites their content. Senders with
 * group id 1 get a star and a coloured avatar border, and tapping an avatar opens ProfileActivity
 * with the sender id.
 */
package com.zalmerix.adapters;

import android.content.Context;
import android.content.Intent;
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

import java.util.List;

public class FlowerListAdapter extends BaseAdapter {

	public static class ViewHolder {
		RoundedImageView ivAvator;
		TextView			tvName;
		TextView			tvRecordtimeInterval;
		RatingBar 		ratingBar;
		ImageView 		gm_star;
	}
	
	List<FlowerListData>	mFlowerListDatas;
	private LayoutInflater	mInflater;
	Context			mContext;
	private final static String TAG = "TripListAdapter";

	public FlowerListAdapter(Context context, List<FlowerListData> flowerListDatas) {
		mFlowerListDatas = flowerListDatas;	
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mFlowerListDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mFlowerListDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FlowerListAdapter.ViewHolder holder;
		// First use inflates flower_item and caches its children in a new holder; a recycled view
		// returns its holder via getTag, so every field below must be set on each bind, or values
		// from an earlier row would remain.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.flower_item, null);
			holder = new FlowerListAdapter.ViewHolder();
			holder.ivAvator = (RoundedImageView) convertView.findViewById(R.id.flowerSenderImageView);
			holder.tvName = (TextView) convertView.findViewById(R.id.flowerSenderNicknameTextView);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.flowerCountRatingBar);
			holder.tvRecordtimeInterval = (TextView) convertView.findViewById(R.id.flowerRecordtimeIntervalTextView);
			holder.gm_star = (ImageView)convertView.findViewById(R.id.gm_star);
			convertView.setTag(holder);
		} else {
			holder = (FlowerListAdapter.ViewHolder) convertView.getTag();
		}
		final FlowerListData flowerListData = mFlowerListDatas.get(position);

		Log.d(TAG, "owner_avatar_path position="+position);
		String owner_avatar_path = flowerListData.getAvatorPath();		
		float	flower_cnt = flowerListData.getFlower_cnt();
		String	name = flowerListData.getName();
		// Scaled by 1000 before DataUtil.getIntervalString, e.g. 90 becomes 90000.
		long interval = flowerListData.getInterval()*1000L;
		final int sender_id = flowerListData.getSender_id();
		final int sender_group_id = flowerListData.getSender_group_id();

		holder.tvName.setText( AppTools.formatString(10, name));
		holder.ratingBar.setRating(flower_cnt);
		holder.tvRecordtimeInterval.setText(DataUtil.getIntervalString(mContext, interval));

		// A null path would throw; an empty one shows icon_photo, which replaces any avatar left
		// from a previous row.
		if ( !owner_avatar_path.isEmpty() ) {
			Glide
					.with(mContext)
					.load(owner_avatar_path)
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.skipMemoryCache(true)
					.into(holder.ivAvator);
        } else {
			holder.ivAvator.setImageResource( R.drawable.icon_photo );
		}

		//　群主星星設定
		if( sender_group_id == 1 ){
			// Both branches set the star visibility and border, so a recycled row that showed the
			// star loses it when bound to another sender.
			holder.gm_star.setVisibility(View.VISIBLE);
			holder.ivAvator.setBorderColor( mContext.getResources().getColor(R.color.gm_color) );
			holder.ivAvator.setBorderWidth(R.dimen.gm_star_width);
			holder.ivAvator.setBackgroundColor( mContext.getResources().getColor(android.R.color.transparent) );
		}else{
			holder.gm_star.setVisibility(View.GONE);
			holder.ivAvator.setBorderColor( mContext.getResources().getColor(android.R.color.transparent) );
			holder.ivAvator.setBorderWidth(R.dimen.gm_star_width_none);
		}

		// Replaced on each bind so it opens the profile of this row's sender_id, not the sender
		// the view was first made for.
		holder.ivAvator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ProfileActivity.class );
				intent.putExtra("owner_id", sender_id);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

}
