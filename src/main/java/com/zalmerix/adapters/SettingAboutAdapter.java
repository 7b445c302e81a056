/*
 * Builds rows for a settings "about" list from maps that carry a "type" and a "title". A type of
 * "1" inflates a two-text row showing the version string, and a long press replaces that text with
 * the version joined to the dpi string by a dash. Any other type inflates an icon row. Each call
 * inflates a fresh view, ignoring convertView, and forces it to a height of 40dp.
 */
package com.zalmerix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmerix.R;
import com.zalmerix.utils.LayoutUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SettingAboutAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
	public SettingAboutAdapter(List<Map<String, String>> datas, Context context){
		this.datas=datas;
		this.mContext=context;
	}
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int i) {
		return datas.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
			View vi;
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			Map<String, String> data = datas.get(i);
			
			// The "type" entry must be present, since equals is called on it; it is compared with
			// the string "1", not parsed as a number.
			if(data.get("type").equals("1")){
				vi = inflater.inflate(R.layout.setting_about_2text_list_item, null);
				final TextView item_title2 = (TextView) vi.findViewById(R.id.item_title2);
				// Long press reveals the screen density next to the version
				vi.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View arg0) {
						item_title2. setText(mContext.getString(R.string.version)+"-"+mContext.getString(R.string.dpi));
						// Returning false leaves the long press unconsumed, so the view can still
						// go on to other long-click handling.
						return false;
					}
				});
				TextView item_title2_value = (TextView) vi.findViewById(R.id.item_title2);
				
				item_title2_value.setText(mContext.getString(R.string.version));
			}else{
				vi = inflater.inflate(R.layout.setting_icon_list_item, null);
			}
			
			// Converts 40dp to pixels for the current screen, for example 80 at a density factor
			// of 2, then truncates it to an int for the row height.
			float h = LayoutUtil.convertDpToPx(mContext, 40);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) h);
			vi.setLayoutParams(lp);

			// Both layouts must contain an item_title view, since it is looked up and filled
			// without a null check.
			TextView title = (TextView) vi.findViewById(R.id.item_title);
			title.setText(data.get("title"));

		return vi;
	}
}
