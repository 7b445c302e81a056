/*
 * Lists the trips that the current user has uploaded, as stored in the local database.
 * onCreateView reads the user id from the app-named preferences, fetches that user's rows through
 * MainPageDataSource, and parses each row's "item" JSON into mDatas. Each entry also gets its
 * database id and a reformatted update time. The inner adapter draws each entry from mDatas: a
 * cover thumbnail, the title, and the upload time. Rows whose JSON does not parse are left out.
 */
package com.zalmerix.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalmerix.R;
import com.zalmerix.db.MainPageDataSource;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class MainCreateUploadedItemFragment extends Fragment {
	private LayoutInflater mInflater;
	private static final String TAG = "MainCreateUploadedItemFragment";
	private SharedPreferences app_settings;
	private String mUser_id;

	private List<JSONObject>mDatas = new ArrayList<JSONObject>();

	/**
	 * Reads the outer mDatas list directly, so it shows whatever onCreateView loaded before
	 * notifyDataSetChanged.
	 */
	class ListAdapter extends BaseAdapter {
		int clickId = -1;
		public ListAdapter() {}

		@Override
		public int getCount() {			
			return mDatas.size();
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
	    public View getView(final int position, View convertView, ViewGroup parent) {

			// A new row view is inflated for every call; convertView is not reused.
			View mView = mInflater.inflate(R.layout.list_creating_item, null);
			mView.findViewById(R.id.createFunctionLayout).setVisibility(View.GONE);
			final ImageView creatingImageView = (ImageView) mView.findViewById(R.id.creatingImageView);
			final JSONObject data = mDatas.get(position);
			
			try {
				JSONObject main_pageS = data.getJSONObject("main_page");
				JSONObject photo = main_pageS.optJSONObject("photo");
				// An entry without a photo passes null to Glide, so no image is loaded for it.
				String main_file = photo == null ? null : photo.getString("file");
				
				Glide.with(getActivity())
			    .load(main_file)
			    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
			    .skipMemoryCache(true)
			    .into(creatingImageView);

				String title = main_pageS.getString("title");
				
				// An empty title keeps the layout's own text in textView1.
				if (title.length() >0) {
			        ((TextView)mView.findViewById(R.id.textView1)).setText(title);
				}
				
	            ((TextView)mView.findViewById(R.id.textView2)).setText("上傳時間:\n"+data.getString("update_at"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
            
	        return mView;
	    }
 	}

	public MainCreateUploadedItemFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = getLayoutInflater(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_main_create_list, null);

        ListView listView = (ListView) view.findViewById(R.id.listView);

        ListAdapter mAdapter = new ListAdapter();
        listView.setAdapter(mAdapter);

        app_settings = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE); 
        // Falls back to an empty id when no user id has been saved.
        mUser_id = app_settings.getString("user_id", "");
                
		MainPageDataSource mDs = new MainPageDataSource(getActivity());
		// The data source is opened only around the single query and closed straight after it.
		mDs.open();
		List<HashMap<String, String>>datas = mDs.getAllUploadedByUserId(mUser_id);
		mDs.close();
		mDatas.clear();

		for(HashMap<String, String>data:datas){
			try {
				JSONObject item = new JSONObject(data.get("item"));
				String update_at = data.get("update_at");
				String update_at_arl = "";				
				Log.i(TAG, "update_at="+update_at);

				// Turns the stored "2017-03-05 14:07:00" into "2017-3-5 02:07 PM". When parsing
				// fails, the display string stays empty.
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-M-d hh:mm a", Locale.US);
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);


				try {
					Date date = sdf2.parse(update_at);
					update_at_arl = sdf1.format(date);
				} catch (ParseException e) {					
					e.printStackTrace();
				}
				
				// The database row id is kept with the item as "table_id".
				item.put("table_id", data.get("id"));
				item.put("update_at", update_at_arl);
				
				mDatas.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mAdapter.notifyDataSetChanged();

		return view;
    }
}
