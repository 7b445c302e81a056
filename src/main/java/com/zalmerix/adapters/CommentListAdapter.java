/*
 * Binds each comment to a list row: it picks a row layout by whether the comment is the viewer's
 * own, fills in nickname, text and elapsed time, and loads the avatar with Glide. Rows whose
 * sender group id is 1 get a star and highlight colours. For zh_TW, zh_HK and zh_CN locales only,
 * the text can be converted between traditional and simplified Chinese, as chosen by the
 * "trans_type" preference stored under the app-name preferences file. Tapping the avatar opens
 * ProfileActivity for the sender, and tapping the text lets it grow to 30 lines.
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

public class CommentListAdapter extends BaseAdapter {

	public static class ViewHolder {
		RoundedImageView ivAvator;
		TextView tvName;
		TextView tvDescription;
		TextView tvRecordtimeInterval;
		ImageView gm_star;
	}
	
	List<CommentListData>	mCommentListDatas;
	private LayoutInflater	mInflater;
	Context			mContext;
	private final static String TAG = "CommentListAdapter";
	private SharedPreferences app_settings;

	public CommentListAdapter(Context context,
			List<CommentListData> commentListDatas) {
		mCommentListDatas = commentListDatas;
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mCommentListDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mCommentListDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is not reused: each call inflates a fresh row, so the layout always matches
		// this comment's isSelf flag.
		final CommentListData commentListData = mCommentListDatas.get(position);

		View view;
		if( commentListData.isSelf() ){
			view = mInflater.inflate(R.layout.comment_item_self, null);
		}
		else{
			view = mInflater.inflate(R.layout.comment_item, null);
		}
		// Read on every bind, so a changed trans_type applies the next time a row is drawn.
		app_settings = mContext.getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE);
		final RoundedImageView ivAvator = (RoundedImageView)view.findViewById(R.id.commentSenderImageView);
		TextView tvName = (TextView)view.findViewById(R.id.commentSenderNicknameTextView);
		TextView tvDescription = (TextView)view.findViewById(R.id.commentDecriptionTextView);
		TextView tvRecordtimeInterval = (TextView)view.findViewById(R.id.commentRecordtimeIntervalTextView);
		final ImageView gm_star = (ImageView)view.findViewById(R.id.gm_star);

		Log.d(TAG, "owner_avatar_path position="+position);
		final String owner_avatar_path = commentListData.getSender_avatar_path();
		String	descript = commentListData.getDescript();
		String	name = commentListData.getSender_nickname();
		// Scaled by 1000 before DataUtil.getIntervalString turns it into text, e.g. 90 becomes
		// 90000.
		long interval = commentListData.getRecordtime_interval()*1000L;
		final int sender_id = commentListData.getSender_id();
		final int sender_group_id = commentListData.getSender_group_id();

		tvName.setText(AppTools.formatString(10, name));
		
		// 轉繁簡體轉換
		Locale current = Locale.getDefault();  
		// Locale.toString gives forms such as zh_TW; any other language, or a locale with a script
		// or variant appended, skips conversion.
		String language=current.toString();
		
		if(language.equals("zh_TW") || language.equals("zh_HK") || language.equals("zh_CN")){
			// The default 0, or any value other than 1 and 2, leaves the text unchanged; if the
			// converter throws IOException, the trace is printed and the unconverted text is kept.
			int trans_type = app_settings.getInt("trans_type",0);
			if( trans_type == 1){ // 轉簡體
				try {
					descript = JChineseConvertor.getInstance().t2s(descript.trim()); // 傳入需要轉換的繁體中文
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else if( trans_type == 2){ // 轉繁體
				try {
					descript = JChineseConvertor.getInstance().s2t(descript.trim()); // 傳入需要轉換的簡體中文
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		// Trimmed here as well, so the text is trimmed whether or not it went through the
		// converter; a null description would throw.
		tvDescription.setText(descript.trim());

		tvRecordtimeInterval.setText(DataUtil.getIntervalString(mContext, interval));

		final TextView tv = tvDescription;
		tvDescription.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing sets the limit back, but the next getView inflates a new row with the
				// layout's own limit.
				tv.setMaxLines(30);
			}
		});

        // A null avatar path would throw here, and an empty one falls back to icon_photo. Glide
        // keeps the source on disk and skips the memory cache.
        if ( !owner_avatar_path.isEmpty() ) {
			Glide
					.with(mContext)
					.load(owner_avatar_path)
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.skipMemoryCache(true)
					.into(ivAvator);
        } else {
			ivAvator.setImageResource( R.drawable.icon_photo );
		}

		//　群主星星設定
		if( sender_group_id == 1 ){
			// Group id 1 gets the star, highlight text colours and a coloured border; the else
			// branch hides the star, makes the border transparent and sets black text.
			gm_star.setVisibility(View.VISIBLE);
			tvName.setTextColor( mContext.getResources().getColor(R.color.gm_color_word) );
			tvDescription.setTextColor( mContext.getResources().getColor(R.color.gm_color_word) );
			tvRecordtimeInterval.setTextColor( mContext.getResources().getColor(R.color.gm_color_word) );
			ivAvator.setBorderColor( mContext.getResources().getColor(R.color.gm_color) );
			ivAvator.setBorderWidth(R.dimen.gm_star_width);
			ivAvator.setBackgroundColor( mContext.getResources().getColor(android.R.color.transparent) );
		}else{
			gm_star.setVisibility(View.GONE);
			ivAvator.setBorderColor( mContext.getResources().getColor(android.R.color.transparent) );
			ivAvator.setBorderWidth(R.dimen.gm_star_width_none);
			tvName.setTextColor( mContext.getResources().getColor(android.R.color.black) );
			tvRecordtimeInterval.setTextColor( mContext.getResources().getColor(android.R.color.black) );
			tvDescription.setTextColor( mContext.getResources().getColor(android.R.color.black) );
		}

		ivAvator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// sender_id is final and captured, so the listener passes this row's sender as
					// "owner_id".
					Intent intent;
					intent = new Intent(mContext, ProfileActivity.class );
					intent.putExtra("owner_id", sender_id);
					mContext.startActivity(intent);
			}
		});

		return view;
	}

}
