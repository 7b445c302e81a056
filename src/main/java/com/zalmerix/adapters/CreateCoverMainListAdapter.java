/*
 * Shows label/require pairs, one setting_icon_list_item row per HashMap, with the label in
 * item_title and the require text in requireTextView.
 */
package com.zalmerix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmerix.R;

import java.util.HashMap;
import java.util.List;

public class CreateCoverMainListAdapter extends BaseAdapter {

	private List<HashMap>		mCreateCoverMainAdapterDatas;
	private LayoutInflater		mInflater;
	Context mContext;
	private final static String TAG = "CreateCoverMainListAdapter";

	public CreateCoverMainListAdapter(Context context, List<HashMap> createCoverMainAdapterDatas) {
		// Kept by reference, so the caller's later edits show after notifyDataSetChanged.
		mCreateCoverMainAdapterDatas = createCoverMainAdapterDatas;
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mCreateCoverMainAdapterDatas.size();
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
		view = mInflater.inflate(R.layout.setting_icon_list_item, null);

		// Both values must be Strings because they are cast directly, unlike the detail adapter,
		// which calls toString on require.
		HashMap hash = mCreateCoverMainAdapterDatas.get(position);
		((TextView)view.findViewById(R.id.item_title)).setText((String)hash.get("label"));
		((TextView)view.findViewById(R.id.requireTextView)).setText((String)hash.get("require"));

		return view;
	}

}
