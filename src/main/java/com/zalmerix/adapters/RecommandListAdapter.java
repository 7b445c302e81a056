/*
 * Lists recommended users, each row showing an avatar, a nickname shortened by
 * AppTools.formatString, and a post_trip line. getView reuses rows through a ViewHolder stored as
 * the view's tag, applies a highlighted style when group_id is 1, and wires two taps: the avatar
 * opens ProfileActivity and the row's button opens TripListActivity for that user.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalmerix.ProfileActivity;
import com.zalmerix.R;
import com.zalmerix.TripListActivity;
import com.zalmerix.utils.AppTools;
import com.zalmerix.utils.RoundedImageView;

import java.util.List;

public class RecommandListAdapter extends BaseAdapter{
	private static final String TAG = "CommentListAdapter";
	List<RecommandListData> mRecommandListDatas;
    Context mContext;
    private LayoutInflater mInflater;
	
	public RecommandListAdapter(Context contex, List<RecommandListData> recommandListDatas) {
		this.mRecommandListDatas = recommandListDatas;
		this.mContext = contex;
		mInflater = LayoutInflater.from(contex);
	}
	
	public static class ViewHolder {
        RoundedImageView ivAvator;
        TextView tvNickName;
        TextView tvPostTrip;
        ImageView btn_open_recommand_owner;
        ImageView gm_star;
    }

	@Override
	public int getCount() {
		return mRecommandListDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mRecommandListDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final RecommandListData recommandListData = mRecommandListDatas.get(position);
		// The holder is built once per inflated view and stored in its tag; each bind has to reset
		// every field because the view may have shown another user.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.recommand_owner_item, null);
			holder = new ViewHolder();
			holder.ivAvator = (RoundedImageView) convertView.findViewById(R.id.recommnadImageView);
			holder.tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
			holder.tvPostTrip = (TextView) convertView.findViewById(R.id.tvPostTrip);
			holder.gm_star = (ImageView) convertView.findViewById(R.id.gm_star);
			holder.btn_open_recommand_owner = (ImageView) convertView.findViewById(R.id.btn_open_recommand_owner);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Log.d(TAG, "owner_avatar_path position=" + position);
		final String owner_avatar_path = recommandListData.getAvatar_path();
		// The post_trip value is placed into the recommand_owner_post_trip format string and
		// trimmed before display.
		String post_trip = String.format(mContext.getString(R.string.recommand_owner_post_trip), recommandListData.getPost_trip());
		final String name = recommandListData.getNickname();
		final int sender_id = recommandListData.getUser_id();
		final int sender_group_id = recommandListData.getGroup_id();
		// The nickname is passed through AppTools.formatString with 10 before display.
		holder.tvNickName.setText(AppTools.formatString(10, name));
		holder.tvPostTrip.setText(post_trip.trim());
		// An empty path sets icon_photo, which also replaces an avatar left on a reused row.
		if (!owner_avatar_path.isEmpty()) {
			Glide.with(mContext).load(owner_avatar_path).diskCacheStrategy(DiskCacheStrategy.SOURCE).skipMemoryCache(true).into(holder.ivAvator);
		} else {
			holder.ivAvator.setImageResource(R.drawable.icon_photo);
		}
		
		// group_id 1 gets the star, a colored name and a border; the else branch resets those so a
		// reused row does not keep the highlight.
		if (sender_group_id == 1) {
			holder.gm_star.setVisibility(View.VISIBLE);
			holder.tvNickName.setTextColor(mContext.getResources().getColor(R.color.gm_color_word));
			holder.ivAvator.setBorderColor(mContext.getResources().getColor(R.color.gm_color));
			holder.ivAvator.setBorderWidth(R.dimen.gm_star_width);
			holder.ivAvator.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
		} else {
			holder.gm_star.setVisibility(View.GONE);
			holder.ivAvator.setBorderColor(mContext.getResources().getColor(android.R.color.transparent));
			holder.ivAvator.setBorderWidth(R.dimen.gm_star_width_none);
			holder.tvNickName.setTextColor(mContext.getResources().getColor(android.R.color.black));
		}
		
		// Listeners are set again on each bind so they capture this row's sender_id and name.
		holder.ivAvator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ProfileActivity.class); 
				// Only owner_id is passed to the profile, unlike the follow list, which also
				// passes group_id and user_id.
				intent.putExtra("owner_id", sender_id);
	            mContext.startActivity(intent);
			}
		});
		
		holder.btn_open_recommand_owner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TripListActivity.class); 
				intent.putExtra("owner_id", sender_id);
				intent.putExtra("nickname", name);
				// CLEAR_TASK together with NEW_TASK clears the existing task before starting, so
				// TripListActivity becomes its root.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
