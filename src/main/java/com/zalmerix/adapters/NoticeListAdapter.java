/*
 * Shows notices in a list, each row inflated fresh and filled from two JSON strings in its
 * NoticeData. trip_data supplies the photo, loaded by Glide, and the title; ref_user supplies the
 * nickname. notice_type 1 and 2 choose formatted title and message strings, and a receive_time of
 * zero gives the row the notice_read background instead of white.
 */
package com.zalmerix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalmerix.R;
import com.zalmerix.utils.RoundedImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListAdapter extends BaseAdapter {
	private static final String TAG = "NoticeListAdapter";
	List<NoticeData> mNoticeDatas;
    Context mContext;
    private LayoutInflater mInflater;
	
	public NoticeListAdapter(Context contex, List<NoticeData> noticeDatas) {
		this.mNoticeDatas = noticeDatas;
		this.mContext = contex;
		mInflater = LayoutInflater.from(contex);
	}
	
	public static class ViewHolder {
        RoundedImageView ivPhoto;
        TextView tvTitle;
        TextView tvMessage;
        ImageView ivMessage;
    }

	@Override
	public int getCount() {
		return mNoticeDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mNoticeDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeData noticeData = mNoticeDatas.get(position);
		// convertView is ignored and a new view is inflated on every call, so no state from a
		// previous notice has to be reset.
		View view  = mInflater.inflate(R.layout.list_item_noitice, null);
		if (noticeData.getReceive_time() == 0) {
			view.setBackgroundColor(mContext.getResources().getColor(R.color.notice_read));
		} else {
			view.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
		}
		
		RoundedImageView ivPhoto = (RoundedImageView) view.findViewById(R.id.ivPhoto);;
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
		ImageView ivMessage = (ImageView) view.findViewById(R.id.ivMessage);       
		
		int ref_count = noticeData.getRef_count();
		int notice_type = noticeData.getNotice_type();
		String ref_user = noticeData.getRef_user();
		String trip_data = noticeData.getTrip_data();
		// Empty defaults stay in place when trip_data cannot be read.
		String photo_path = "";
		String title = "";
		try {
			// If trip_data is not JSON or lacks photo_path the exception is printed and title
			// stays empty; if only title is missing, photo_path is read but the photo is not
			// loaded.
			JSONObject jsonObject =new JSONObject(trip_data);
			photo_path = jsonObject.getString("photo_path");
			title = jsonObject.getString("title");
			if (!photo_path.isEmpty()) {
				Glide.with(mContext).load(photo_path).diskCacheStrategy(DiskCacheStrategy.SOURCE).skipMemoryCache(true).into(ivPhoto);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			// If ref_user is not JSON or has no nickname, the title and message keep their layout
			// text.
			JSONObject jsonObject=new JSONObject(ref_user);
			String nickname = jsonObject.getString("nickname");
			if ((nickname != null) && (title != null)) {
				// Type 1 shows the message icon and notice_message1 with the count; a count of
				// exactly 1 uses notice_type1 for the title and any other count notice_type2, e.g.
				// 3 gives notice_type2.
				if (notice_type == 1) {
					if (ref_count == 1) {
						ivMessage.setVisibility(View.VISIBLE);
						String title_string = String.format(mContext.getString(R.string.notice_type1), nickname, title);
			    		String message_string = String.format(mContext.getString(R.string.notice_message1), ref_count);
			    		tvTitle.setText(title_string);
			    		tvMessage.setText(message_string);
					} else {
						ivMessage.setVisibility(View.VISIBLE);
						String title_string = String.format(mContext.getString(R.string.notice_type2), nickname, title);
			    		String message_string = String.format(mContext.getString(R.string.notice_message1), ref_count);
			    		tvTitle.setText(title_string);
			    		tvMessage.setText(message_string);
					}
				} else if (notice_type == 2) {
					ivMessage.setVisibility(View.GONE);
		    		String title_string = String.format(mContext.getString(R.string.notice_type3), nickname, title);
		    		tvTitle.setText(title_string);
		    		tvMessage.setText("");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return view;
	}
}
