/*
 * Supplies the five-row detail form for creating a cover. Each row is a HashMap with a "label" and
 * a "require" value; row 3 is a rating row backed by a RatingBar, and the other rows show their
 * require value as text. One constructor builds the default rows from string resources with a
 * rating of 5, while the other wraps a caller's list and a SiteData that receives rating changes.
 * getDatas returns the same list the rating bar edits, so a caller reads the current score from
 * row 3.
 */
package com.zalmerix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalmerix.R;
import com.zalmerix.data.SiteData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CreateCoverDetailListAdapter extends BaseAdapter {

	private List<HashMap>		mCreateCoverDetailAdapterDatas = new ArrayList<HashMap>();
	private LayoutInflater		mInflater;
	Context mContext;
	private int mIndex;
	private SiteData mSiteData;

	/**
	 * getView hard-codes position 3 as the rating row, so the fourth entry added here must be the
	 * numeric one.
	 */
	public CreateCoverDetailListAdapter(Context context, int index) {
		this.mIndex = index;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		HashMap item = new HashMap();

		item.put("label", "景點");
		item.put("require", mContext.getString(R.string.main_cover_require));
		mCreateCoverDetailAdapterDatas.add(item);
		
		item = new HashMap();
		item.put("label", "時間");
		item.put("require", mContext.getString(R.string.main_cover_require));
		mCreateCoverDetailAdapterDatas.add(item);
		
		item = new HashMap();
		item.put("label", "靠近");
		item.put("require", mContext.getString(R.string.main_cover_not_gps_data));
		mCreateCoverDetailAdapterDatas.add(item);
		
		item = new HashMap();
		item.put("label", "推薦再去");
		item.put("require", 5);
		mCreateCoverDetailAdapterDatas.add(item);
		
		item = new HashMap();
		item.put("label", "感想");
		item.put("require", mContext.getString(R.string.main_cover_require));
		mCreateCoverDetailAdapterDatas.add(item);
		
	}
	
	/**
	 * The list needs at least four rows: row 3's require must parse as a float, and every row
	 * needs a String label and a non-null require.
	 */
	public CreateCoverDetailListAdapter(Context context, List<HashMap> createCoverDetailAdapterDatas, SiteData siteData) {
		mCreateCoverDetailAdapterDatas = createCoverDetailAdapterDatas;
		mIndex = mIndex;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mSiteData = siteData;
	}
	
	public List<HashMap> getDatas() {
		return mCreateCoverDetailAdapterDatas;
	}

	@Override
	public int getCount() {
		return mCreateCoverDetailAdapterDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		RatingBar item_rating;
		
		switch(position) {
		case 3: // 星星
			view = mInflater.inflate(R.layout.main_create_red_start_list_item, null);
			item_rating = (RatingBar)view.findViewById(R.id.item_rating);
			// require holds a 0-10 score and the bar shows half of it, so 5 shows 2.5 stars. On a
			// change the stars are doubled back: 3.5 stars stores 7.0 and sends 7 to setRecommand.
			// With the first constructor mSiteData is null, so only the list changes.
			item_rating.setRating( Float.parseFloat(mCreateCoverDetailAdapterDatas.get(3).get("require").toString())/2);
			item_rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

		        @Override
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					mCreateCoverDetailAdapterDatas.get(3).put("require", rating*2);
					if (mSiteData != null)
						mSiteData.setRecommand( (int)(rating*2) );
		        }
		    });
			break;
		default:
			view = mInflater.inflate(R.layout.setting_icon_list_item, null);
			break;
		}

		HashMap hash = mCreateCoverDetailAdapterDatas.get(position);
		((TextView)view.findViewById(R.id.item_title)).setText((String)hash.get("label"));
		
		// The rating layout has no requireTextView, so only the other rows set it, using toString
		// so that both String and numeric values work.
		switch(position) {
		case 3:
			break;
		default:
			((TextView)view.findViewById(R.id.requireTextView)).setText(hash.get("require").toString());
			break;
		}

		
		return view;
	}

}
