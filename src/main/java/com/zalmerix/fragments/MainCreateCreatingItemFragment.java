/*
 * Lists the current user's saved trip drafts from a local database and lets the user expand a row
 * to edit, delete or upload it. Each bind runs checkDataListener, which checks the draft, caps
 * each site at five photos and writes the draft back to its row; the result decides whether the
 * upload button is enabled. An upload first converts the draft into a Gson tree and posts it as a
 * file, which yields an upload key. It then posts the photos one per task, taking them from
 * send_exist_photos, and finally publishes through a Volley request. The shared fields
 * mUploadData, mUpload_key, send_exist_photos, upload_position and progressDialog carry state
 * between these asynchronous steps. A network failure comes back as the string "26" and brings up
 * a retry dialog that resumes the chain at the step that failed.
 */
package com.zalmerix.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.zalmerix.AppController;
import com.zalmerix.CreateTripActivity;
import com.zalmerix.R;
import com.zalmerix.db.MainPageDataSource;
import com.zalmerix.interfaces.MyResponseHandler;
import com.zalmerix.params.Status_Code;
import com.zalmerix.utils.AppTools;
import com.zalmerix.utils.CustomDialog;
import com.zalmerix.utils.FileUtil;
import com.zalmerix.utils.NetUtils;
import com.zalmerix.utils.RoundedImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainCreateCreatingItemFragment extends Fragment implements MyResponseHandler{

	private static final String TAG = "MainCreateCreatingItemFragment";
	
	private LayoutInflater mInflater;

	private ListView listView;
	/**
	 * Built over the same list object as mDatas, so a removal from mDatas shows up once the
	 * adapter is notified.
	 */
	private ListAdapter mAdapter;
	private List<CreateData> mDatas = new ArrayList<CreateData>();
	
	private MainPageDataSource mDs;
	private SharedPreferences app_settings;
	private String mUser_id;
	private String mSession_info;

	/**
	 * Gson form of the draft being uploaded; it is kept so that a retry of the main-file step can
	 * post the same data again.
	 */
	private JsonObject mUploadData;
	/**
	 * Key returned by the main-file step; each photo request and the publish request send it.
	 */
	private String mUpload_key;
	private String mUpload_file;
	/**
	 * Photos still waiting to be sent, keyed by the index string that the JSON "file" fields refer
	 * to. An entry is removed only after its file has been accepted or found missing.
	 */
	private HashMap<String, String> send_exist_photos = new HashMap<String, String>();
	// the same files, kept after the upload chain has emptied send_exist_photos
	private HashMap<String, String> sent_photos = new HashMap<String, String>();

	private ProgressDialog progressDialog;
	/**
	 * Row index captured when upload is tapped; a successful publish removes mDatas at this index.
	 */
	private int upload_position;
	/**
	 * DB row id of the draft being uploaded, marked as uploaded after publish succeeds.
	 */
	private String upload_item_id;

	private boolean bCheckData = true;
	/**
	 * Row id read from the "check_table_id" preference; the row with this id gets isCheck set when
	 * "check_data" is true.
	 */
	private int mCheckTableId = -1;

	private int old_Size = 0;
	private int new_Size = 0;
	
	/**
	 * Task types passed to resultHandler; its switch acts only on ACTION_UPLOAD_PUBLISH.
	 */
	private static final int ACTION_UPLOAD_CREATE = 0;
	private static final int ACTION_UPLOAD_FILE = 1;
	private static final int ACTION_UPLOAD_PUBLISH = 2;

	/**
	 * Sets up the list and the data source; rows are filled in onResume. getArguments() must be
	 * non-null, because "check_data" is read from it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = getLayoutInflater(savedInstanceState);

		app_settings = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
		mUser_id = app_settings.getString("user_id", "");

		View view = inflater.inflate(R.layout.fragment_main_create_list, null);
		listView = (ListView)view.findViewById(R.id.listView);
		mAdapter = new ListAdapter(mDatas);
		listView.setAdapter(mAdapter);

		mDs = new MainPageDataSource(getActivity());
		bCheckData = getArguments().getBoolean("check_data", false);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// Reloads every draft of the user on each resume, so edits saved in CreateTripActivity
		// appear when the user returns to this screen.
		mDs.open();
		List<HashMap<String, String>> list = mDs.getAllbyUserId(mUser_id);
		mDs.close();

		new_Size = list.size();
		Log.i(TAG,"listSize 2="+new_Size);
		
		mDatas.clear();
		for (int i=0; i<new_Size; i++) {
			try {
				CreateData createData = new CreateData();
				HashMap<String, String> data = list.get(i);
				// The stored "item" is the draft JSON. A row whose JSON fails to parse is skipped,
				// and the other rows still load.
				JSONObject item = new JSONObject(data.get("item"));
				// The DB row id is added as a string; the edit, delete and save-back paths all
				// read it from here.
				item.put("table_id", data.get("id"));
				
				createData.setJson(item);
				createData.setShow(false);
				createData.setCheck(false);
				
				bCheckData = app_settings.getBoolean("check_data", false);
				mCheckTableId = app_settings.getInt("check_table_id", -1);
				
				// Only the row whose id matches the preference is flagged, and only while
				// "check_data" is true; checkDataListener sets the flag back to false.
				if (bCheckData && data.get("id").equals(String.valueOf(mCheckTableId))) {
					createData.setCheck(true);
				}
				
				mDatas.add(createData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// A new adapter is set on each resume. It wraps the same mDatas list.
		mAdapter = new ListAdapter(mDatas);
		listView.setAdapter(mAdapter);
		
		super.onResume();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/* 自訂資料格式 */
	class CreateData {
		public boolean isShow() {
			return isShow;
		}

		public void setShow(boolean isShow) {
			this.isShow = isShow;
		}

		/**
		 * True when the row's action bar (upload, edit, delete) is open.
		 */
		boolean isShow;

		public JSONObject getJson() {
			return json;
		}

		public void setJson(JSONObject json) {
			this.json = json;
		}

		/**
		 * Draft JSON, including the "table_id" string added in onResume; checkDataListener may
		 * replace it with an updated copy.
		 */
		JSONObject json;
		
		public boolean isCheck() {
			return isCheck;
		}

		public void setCheck(boolean isCheck) {
			this.isCheck = isCheck;
		}

		/**
		 * When true and the draft is found empty, checkDataListener offers to delete the draft.
		 */
		boolean isCheck;
	}

	/* 自訂list */
	class ListAdapter extends BaseAdapter{
		/**
		 * The same list as mDatas, not a copy.
		 */
		private List<CreateData> datas;
		ImageLoader imageLoader = AppController.getInstance().getImageLoader();

		public ListAdapter(List<CreateData> datas){
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void updateData(){
			notifyDataSetChanged();
		}

		/**
		 * Resets both flags on every row. The tap handlers call this first and then set the tapped
		 * row, so at most one action bar is open.
		 */
		public void clearShow() {
			for (CreateData data : datas) {
				data.setShow(false);
				data.setCheck(false);
			}
		}

		/**
		 * Binds one draft row: the cover image, the title, the status text and the action bar. It
		 * also validates the draft through checkDataListener, which can rewrite the JSON and the
		 * DB row on every bind.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ItemHolder holder = null;

			/*判斷convertView是否為null*/
			if (convertView == null) {
				/*從list_creating_item.xml中實例化一個View放到convertView*/
				convertView = mInflater.inflate(R.layout.list_creating_item, null);

				/*從convertView中找到元件的實例放到Holder*/
				holder = new ItemHolder();
				holder.creatingImageView = (RoundedImageView)convertView.findViewById(R.id.creatingImageView);
				holder.textView1 = (TextView)convertView.findViewById(R.id.textView1);
				holder.textView2 = (TextView)convertView.findViewById(R.id.textView2);
				holder.mainCreateUploadButton = (Button)convertView.findViewById(R.id.mainCreateUploadButton);
				holder.mainCreateEditButton = (Button)convertView.findViewById(R.id.mainCreateEditButton);
				holder.mainCreateDeleteButton = (Button)convertView.findViewById(R.id.mainCreateDeleteButton);
				/*初始化元件資料*/
				convertView.setTag(holder);
			} 
			else { 
				// A recycled row reuses its held views; the listeners below are reassigned on each
				// bind, so they always refer to the current position.
				holder = (ItemHolder) convertView.getTag();
			}

			/*取得listview的指定位置view*/
			LinearLayout createFunctionLayout = (LinearLayout)convertView.findViewById(R.id.createFunctionLayout);

			final CreateData createData = datas.get(position);
			final JSONObject data = createData.getJson();
			final boolean isShow = createData.isShow();
			try {
				JSONObject main_pageS = data.getJSONObject("main_page");
				JSONObject oPhoto = main_pageS.getJSONObject("photo");
				String main_file = oPhoto.getString("file");
				// The cover image is decoded from the local path in main_page.photo.file. A draft
				// without that field throws JSONException and keeps whatever bitmap the recycled
				// view held.
				Bitmap bitmap = FileUtil.getBitmap(main_file);
				holder.creatingImageView.setImageBitmap(bitmap);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			convertView.setId(position);

			if (isShow) {
				createFunctionLayout.setVisibility(View.VISIBLE);
			}
			else {
				createFunctionLayout.setVisibility(View.GONE);
			}

			//以下設定元件監層
			/*單擊任意視圖項目*/
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping an open row closes it. Tapping a closed row closes every other row
					// and opens this one.
					if (isShow) {
						clearShow();
						createData.setShow(false);
					}
					else {
						clearShow();
						createData.setShow(true);
					}
					updateData();
				}
			});
			/*單擊任意視圖項目*/

			/*單擊編輯按鈕*/
			holder.mainCreateEditButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						/*儲存測試行程*/
						createData.setCheck(true);
						Intent intent = new Intent(getActivity(), CreateTripActivity.class);
						// The string "table_id" is parsed as an int for CreateTripActivity;
						// request code 101 reaches onActivityResult, which only calls super.
						intent.putExtra("table_id", Integer.parseInt(createData.getJson().getString("table_id")));
						MainCreateCreatingItemFragment.this.startActivityForResult(intent, 101);
						clearShow();
						updateData();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			/*單擊編輯按鈕*/

			/*單擊刪除按鈕*/
			holder.mainCreateDeleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
					builder.setTitle(getString(R.string.main_delete_editing_trip_title));
					builder.setMessage(getString(R.string.main_delete_editing_trip));
					builder.setPositiveButton(getString(R.string.main_confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								String table_id = createData.getJson().getString("table_id");
								mDs.open();
								mDs.deleteById(table_id);
								// RESULT_OK is set on the host activity, so the activity reports a
								// change when it finishes.
								getActivity().setResult(Activity.RESULT_OK);
								mDs.close();

								dialog.cancel();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							/*刪除data資料*/
							mDatas.remove(position);
							clearShow();
							updateData();
						}
					});
					builder.setNegativeButton(getString(R.string.main_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling the delete clears the check flag, so the empty-draft
							// prompt is not raised for this row on the next bind.
							createData.setCheck(false);
							mAdapter.notifyDataSetChanged();
							dialog.cancel();
						}
					});
					builder.create().show();
				}
			});
			/*單擊刪除按鈕*/

			/*檢查行程資料*/
			JSONObject trip_data = createData.getJson();
			String table_id = "-1";
			try {
				table_id = trip_data.getString("table_id");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			boolean isCheck = createData.isCheck();
			// isOK is true only when checkDataListener recorded no missing field. The call also
			// saves the checked JSON back to the list and the DB.
			boolean isOK = checkDataListener(trip_data, isCheck, table_id, createData);

			/*判斷是否新輸入表格*/
			try {
				JSONObject main_page = trip_data.getJSONObject("main_page");
				String title = main_page.getString("title");
				if (title.length() > 0) {
					holder.textView1.setText(title);
				} else {
					holder.textView1.setText(R.string.create_untitled);
				}
				// The button starts disabled and grey on every bind, because recycled rows may
				// still show the enabled state from another draft.
				holder.mainCreateUploadButton.setCompoundDrawablesWithIntrinsicBounds(null,
						getActivity().getResources().getDrawable(R.drawable.list_upload), null, null);
				holder.mainCreateUploadButton.setEnabled(false);
				holder.mainCreateUploadButton.setTextColor(Color.parseColor("#9E9E9E"));
				if (isOK) {
					// Upload is enabled only when the main page passed, at least one site exists,
					// and every site has non-zero coordinates, non-empty text fields and at least
					// one photo.
					if (trip_data.getJSONArray("sites").length() != 0) {
						boolean testFail = false;
						JSONArray sites = trip_data.getJSONArray("sites");
						for (int i=0; i<sites.length(); i++) {
							JSONObject site = sites.getJSONObject(i);
							Log.i(TAG, "site="+site.toString());

							// A coordinate of exactly 0 counts as not set.
							if (site.getDouble("latitude") == 0) {
								testFail = true;
								break;
							}
							if (site.getDouble("longitude") == 0) {
								testFail = true;
								break;
							}
							if (site.getString("recommand_descript").length()==0) {
								testFail = true;
								break;
							}
							if (site.getString("recordtime").length()==0) {
								testFail = true;
								break;
							}
							if (site.getString("address").length()==0) {
								testFail = true;
								break;
							}
							if (site.getString("recommand").length()==0) {
								testFail = true;
								break;
							}
							if (site.getJSONArray("photos").length() == 0) {
								testFail = true;
								break;
							}
						}
						if (!testFail) {
							/*上傳按鈕亮起*/
							Drawable drawableTop = getActivity().getResources().getDrawable(R.drawable.list_upload2);
							holder.mainCreateUploadButton.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
							holder.mainCreateUploadButton.setEnabled(true);
							holder.mainCreateUploadButton.setTextColor(Color.WHITE);
							holder.textView2.setText(getString(R.string.main_create_completed));
						}
						else {
							holder.textView2.setText(getString(R.string.main_create_require_one_data));
						}
					}
					else {
						holder.textView2.setText(getString(R.string.main_create_require_one_site));
					}
				}
				else {
					holder.textView2.setText(getString(R.string.main_create_require_one_data));
				}

				// With no sites, the "require one site" text always wins, even over the text set
				// by the checks above.
				if (trip_data.getJSONArray("sites").length() == 0) {
					holder.textView2.setText(getString(R.string.main_create_require_one_site));
				}
			} catch (JSONException e) {
			}
			/*判斷是否新輸入表格*/
			/*檢查行程資料*/

			/*單擊上傳按鈕*/
			holder.mainCreateUploadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					/*無法連接網路*/
					if (!NetUtils.isOnline(getActivity())) {
						AppTools.showErrorMessage(getActivity(), Status_Code.MEMBER_STATUS_NETWORK_FAIL);
					}
					else {
						clearShow();
						updateData();

						upload_position = position;
						// The data is read again from mDatas at upload time rather than taken from
						// the bound object; position was captured when the row was bound.
						JSONObject data = mDatas.get(upload_position).getJson();

						/*上傳資料*/
						mUploadData = new JsonObject();
						//上傳節點資料
						try {
							// The photo queue is rebuilt for each upload, so photos from an
							// earlier attempt are not sent again.
							send_exist_photos.clear();
							Log.i(TAG, "upload:" + data.toString(1));

							upload_item_id = data.getString("table_id");
							JSONObject main_pageS = data.getJSONObject("main_page");
							JsonObject main_pageT = new JsonObject();
							mUploadData.add("main_page", main_pageT);
							JSONObject oPhoto = main_pageS.getJSONObject("photo");
							JsonObject tPhoto = new JsonObject();
							String main_file = oPhoto.getString("file");
							// The map was just cleared, so the main photo always gets key "0",
							// which matches the "file" value written below.
							send_exist_photos.put(String.valueOf(send_exist_photos.size()), main_file);
							tPhoto.addProperty("longitude",oPhoto.getString("longitude"));
							tPhoto.addProperty("latitude",oPhoto.getString("latitude"));
							tPhoto.addProperty("file","0");
							tPhoto.addProperty("date",oPhoto.getString("date"));
							main_pageT.add("photo", tPhoto);
							main_pageT.addProperty("title", main_pageS.getString("title"));
							main_pageT.addProperty("descript", main_pageS.getString("descript"));
							JSONArray oPartners = main_pageS.getJSONArray("partners");
							JsonArray tPartners = new JsonArray();
							for (int i=0; i<oPartners.length(); i++) {
								tPartners.add(new JsonPrimitive(oPartners.getString(i)));
							}
							main_pageT.add("partners", tPartners);
							JSONArray oLabels = main_pageS.getJSONArray("labels");
							JsonArray tLabels = new JsonArray();
							for (int i=0; i<oLabels.length(); i++) {
								// Each label id is shifted up by one before sending, and 22 wraps
								// to 0. For example, stored 3 is sent as "4", and stored 21
								// becomes 22 and is sent as "0".
								int temp = oLabels.getInt(i);
								/* 修正標籤id offset*/
								temp = temp + 1;
								if (temp == 22) {
									temp = 0;
								}
								Log.i(TAG,"label="+temp);
								tLabels.add(new JsonPrimitive(String.valueOf(temp)));
							}
							main_pageT.add("labels", tLabels);

							JsonArray site = new JsonArray();
							mUploadData.add("site", site);
							JSONArray sites = data.getJSONArray("sites");
							for (int i=0; i<sites.length(); i++) {
								JSONObject os = sites.getJSONObject(i);
								JsonObject ts = new JsonObject();
								ts.addProperty("recommand", os.getString("recommand"));
								ts.addProperty("recommand_descript", os.getString("recommand_descript"));
								ts.addProperty("recordtime", os.getString("recordtime"));
								ts.addProperty("longitude", os.getString("longitude"));
								ts.addProperty("latitude", os.getString("latitude"));
								ts.addProperty("title", os.getString("title"));
								ts.addProperty("address", os.getString("address"));
								ts.addProperty("town", os.getString("town"));
								JSONArray oPhotos = os.getJSONArray("photos");
								JsonArray tPhotos = new JsonArray();
								for (int j=0; j<oPhotos.length(); j++) {
									// Site photos are stored as JSON strings inside the array, so
									// each is parsed separately.
									JSONObject oPhotoSite = new JSONObject(oPhotos.getString(j));
									JsonObject tPhotoSite = new JsonObject();
									tPhotoSite.addProperty("longitude",oPhotoSite.getString("longitude"));
									tPhotoSite.addProperty("latitude",oPhotoSite.getString("latitude"));
									// The index is taken before the put, so the JSON index and the
									// map key agree. With a main photo and two photos in the first
									// site, those site photos get "1" and "2".
									tPhotoSite.addProperty("file", String.valueOf(send_exist_photos.size()));
									tPhotoSite.addProperty("date",oPhotoSite.getString("date"));
									tPhotos.add(tPhotoSite);
									send_exist_photos.put(String.valueOf(send_exist_photos.size()), oPhotoSite.getString("file"));
								}
								ts.add("photos", tPhotos);
								site.add(ts);
							}

							sent_photos = new HashMap<String, String>(send_exist_photos);
							Log.i(TAG, "send gson:" + mUploadData);
							Log.i(TAG, "send main_file:" + main_file);

							CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
							builder.setTitle(getString(R.string.warning));
							builder.setMessage(getString(R.string.main_upload_warning));
							builder.setPositiveButton(getString(R.string.main_confirm), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The progress dialog is created once and shown again on later
									// uploads; errorHandler and a successful publish null it, and
									// the next upload then builds a new one.
									if (progressDialog == null) {
										progressDialog = ProgressDialog.show(getActivity(), MainCreateCreatingItemFragment.this.getString(R.string.list_uploading), MainCreateCreatingItemFragment.this.getString(R.string.list_uploading_waiting), true);
									}
									else {
										progressDialog.show();
									}

									// The upload starts only after the warning dialog is
									// confirmed; cancelling leaves the prepared data in place
									// without sending anything.
									new UploadMainFileTask(mUploadData).execute();

									dialog.cancel();
								}
							});
							builder.setNegativeButton(getString(R.string.main_cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
							builder.create().show();
						} 
						catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
			/*單擊上傳按鈕*/

			return convertView;
		}

		public class ItemHolder {
			public RoundedImageView creatingImageView;
			public TextView textView1;
			public TextView textView2;
			public Button mainCreateUploadButton;
			public Button mainCreateEditButton;
			public Button mainCreateDeleteButton;
		}
	}

	/*檢查資料*/
	public boolean checkDataListener(JSONObject json, boolean isCheck, String tableId, CreateData createData) {
		// Checks one draft for empty fields and collects one entry per failed check in test. It
		// then decides whether the draft has no data at all, caps the photo lists, clears the
		// "check_data" preference and saves the JSON back to the list and the DB. It returns true
		// only when no check failed.
		Log.i(TAG, "--onCoverDataListener--");

		boolean noData = false;
		boolean noPartners = false;
		final JSONObject trip_data = json;
		final String table_id = tableId;
		final CreateData ce = createData;
		List test = new ArrayList();
		try {
			JSONArray exist_photos = new JSONArray();
			// Each call resets "exist_photos" on the draft to an empty array; the array is then
			// saved with the draft.
			json.put("exist_photos", exist_photos);

			JSONObject main_page = trip_data.getJSONObject("main_page");
			JSONObject photo = main_page.getJSONObject("photo");
			// The main page has four checks (photo, title, descript, labels). An empty partners
			// list is tracked separately and never counts as a failed check.
			if (photo.getString("file").length() == 0) {
				test.add(true);
			}
			String title = main_page.getString("title");
			if (title.length() == 0) {
				test.add(true);
			}
			String descript = main_page.getString("descript");
			if (descript.length() == 0) {
				test.add(true);
			}
			JSONArray partners = main_page.getJSONArray("partners");
			if (partners.length() == 0) {
				noPartners = true;
			}
			JSONArray labels = main_page.getJSONArray("labels");
			if (labels.length() == 0) {
				test.add(true);
			}

			JSONArray sites = trip_data.getJSONArray("sites");
			for (int i=0; i<sites.length(); i++) {
				JSONArray photos = new JSONArray(sites.getJSONObject(i).getString("photos"));
				int length = photos.length();
				// A site with more than five photos keeps its last five, in reverse order. For
				// seven photos at indices 0 to 6, the new array is [6, 5, 4, 3, 2].
				if (length > 5) {
					JSONArray newPhotos = new JSONArray();
					newPhotos.put(photos.getString(--length));
					newPhotos.put(photos.getString(--length));
					newPhotos.put(photos.getString(--length));
					newPhotos.put(photos.getString(--length));
					newPhotos.put(photos.getString(--length));
					json.getJSONArray("sites").getJSONObject(i).put("photos", newPhotos);
				}
			}

			sites = trip_data.getJSONArray("sites");
			for (int i=0; i<sites.length(); i++) {
				JSONObject site = sites.getJSONObject(i);
				if (site.getString("address").length() == 0) {
					test.add(true);
				}
				if (site.getString("title").length() == 0) {
					test.add(true);
				}
				if (site.getString("recommand_descript").length() == 0) {
					test.add(true);
				}
				// getInt here also accepts a numeric string. A recordtime of "0" counts as
				// missing, while getView tests only the string length.
				if (site.getInt("recordtime") == 0) {
					test.add(true);
				}
				if (site.getJSONArray("photos").length() == 0) {
					test.add(true);
				}
			}
			// A draft counts as empty when every check failed: either no sites, all four main
			// checks failed and no partners, or all 4 + 5 × sites checks failed. For two sites
			// that total is 14.
			if (sites.length() == 0 && test.size() == 4 && noPartners == true) {
				noData = true;
			}
			else if (test.size() == 4+sites.length()*5) {
				noData = true;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		/*提示資料*/
		if (noData && isCheck) {
			CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
			builder.setTitle(R.string.warning);
			builder.setMessage(R.string.main_trip_no_data);
			builder.setPositiveButton(R.string.main_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					/*刪除data資料*/
					if (ce != null) {
						// The row is removed by object, not by position, because the list may have
						// changed since the bind.
						mDatas.remove(ce);
					}
					mAdapter.notifyDataSetChanged();
					mDs.open();
					mDs.deleteById(table_id);
					mDs.close();
					dialog.cancel();
				}
			});
			builder.setNegativeButton(R.string.main_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.create().show();
		}
		/*提示資料*/
		/*清除新進入值*/
		SharedPreferences.Editor editor = app_settings.edit();
		// Clearing the preference on every bind means the check flag from onResume acts only once.
		editor.putBoolean("check_data",false);
		editor.commit();
		createData.setCheck(false);
		/*清除新進入值*/
		try {
			// The checked json is saved back over the matching list entry and its DB row, matched
			// by the row id onResume stored as "table_id".
			int id = trip_data.getInt("table_id");

			/*從DB中更新儲存資料*/
			for (int i=0; i<mDatas.size(); i++) {
				// getInt accepts the string "table_id" because org.json converts numeric strings.
				// The first matching row receives this JSON and its DB row is updated.
				if (mDatas.get(i).getJson().getInt("table_id") == id) {
					json.put("table_id", mDatas.get(i).getJson().getString("table_id"));
					mDatas.get(i).setJson(json);
					String table_id2 = mDatas.get(i).getJson().getString("table_id");
					mDs.open();
					mDs.update(Integer.parseInt(table_id2), json.toString());
					mDs.close();
					break;
				}
			}
			/*從DB中更新儲存資料*/
		} catch (JSONException e) {
		}
		if (test.size() == 0) {
			return true;
		}
		else {
			return false;
		}
	}
	/*檢查資料*/

	private void checkPublish(final String upload_key) {
		// The preference counter is increased by one and stored, and the session info is built
		// from a value one higher. The upload tasks use the same steps.
		String sessionId = app_settings.getString("session_id", "");
		String sessionKey = app_settings.getString("session_key", "");
		long sessionSequence = app_settings.getLong("session_sequence", 0);
		SharedPreferences.Editor editor = app_settings.edit();
		sessionSequence += 1;
		editor.putLong("session_sequence", sessionSequence);
		editor.commit();
		sessionSequence += 1;
		mSession_info = AppTools.getSessionInfo(sessionId, sessionKey, sessionSequence);

		String url = getString(R.string.api_url) + getString(R.string.api_upload_publish);
		// Tag used to cancel the request
		String tag_string_req = "ACTION_UPLOAD_PUBLISH";

		// Final step of the upload chain. It posts the upload key with a 20 second timeout and the
		// default retry count, and passes the reply to resultHandler; both outcomes close the
		// progress dialog.
		StringRequest strReq = new StringRequest(Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d(TAG, response.toString());
				resultHandler(ACTION_UPLOAD_PUBLISH, response);

				if (progressDialog != null) {
					progressDialog.cancel();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d(TAG, "Error: " + error.getMessage());
				errorHandler(Status_Code.MEMBER_STATUS_NETWORK_FAIL);

				if (progressDialog != null) {
					progressDialog.cancel();
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// Posting parameters
				Map<String, String> params = new HashMap<String, String>();
				params.put("session_info", mSession_info);
				params.put("upload_key", upload_key);
				params.put("client_os", getString(R.string.os));
				params.put("client_version", getString(R.string.version));

				return params;
			}
		};

		// Adding request to request queue
		strReq.setRetryPolicy(new DefaultRetryPolicy(20*1000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*從http回應處理程序*/
	@Override
	public void errorHandler(int errorcode) {
		// The dialog is nulled so that the next upload creates a new one.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		AppTools.showErrorMessage(getActivity(), errorcode);
	}

	@Override
	public void resultHandler(int taskType, String result) {
		JSONObject json = null;
		switch (taskType) {
		// Only the publish reply is handled; the other task types reach no case.
		case ACTION_UPLOAD_PUBLISH:
			try {
				json = new JSONObject(result);
				Log.i(TAG, result.toString());
				int resutlCode = json.getInt("status");
				if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
					// Publish succeeded. The row is removed from the list, the local photo files
					// that were sent are deleted, the DB row is marked uploaded, and other
					// components are told through the "com.zalmerix.upload" broadcast.
					mDatas.remove(upload_position);
					mAdapter.notifyDataSetChanged();

					// sent_photos is used because by this point send_exist_photos has been emptied
					// by the upload chain. Files already gone are skipped.
					String[] keys = sent_photos.keySet().toArray(new String[0]);
					for (int i=0; i<keys.length; i++) {
						String path =  sent_photos.get(keys[i]);
						File file = new File(path);
						if (file.exists()) {
							file.delete();
						}
					}

					// A new data source is built because this callback runs long after the row was
					// bound.
					mDs = new MainPageDataSource(getActivity());
					mDs.open();
					mDs.updateUploaded(Integer.parseInt(upload_item_id));
					mDs.close();

					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}

					Toast toast = Toast.makeText(getActivity(), getString(R.string.main_upload_complete), Toast.LENGTH_LONG);
					toast.show();

					//發出廣播通知已上傳完成
					Intent intent = new Intent();
					intent.setAction("com.zalmerix.upload");
					getActivity().sendBroadcast(intent);
				}
				else if (resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT) {
					// A reply asking for a newer client hands off to AppTools.forceUpdate and
					// leaves the draft in the list.
					AppTools.forceUpdate(getActivity());
				}
				else {
					errorHandler(resutlCode);
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON, or has no status, closes the progress dialog.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				if (json != null) {
					try {
						errorHandler(json.getInt("status"));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Left empty; the shown requests call only the two-argument resultHandler.
	 */
	@Override
	public void resultHandler(int taskType, String result, ImageView v) {
	}

	/**
	 * Retry prompt for the main-file step. Retrying reposts the saved mUploadData with a new
	 * progress dialog.
	 */
	private void showReUploadMainFileDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle(R.string.upload_fail_title);
		builder.setMessage(R.string.upload_fail_message);
		builder.setPositiveButton(R.string.upload_fail_sel2, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mUploadData != null) {
					progressDialog = ProgressDialog.show(getActivity(), MainCreateCreatingItemFragment.this.getString(R.string.list_uploading), MainCreateCreatingItemFragment.this.getString(R.string.list_uploading_waiting), true);
					new UploadMainFileTask(mUploadData).execute();
				}

				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.upload_fail_sel1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * Retry prompt for a failed photo step. The key and the remaining queue are kept, so the retry
	 * continues with the photos that are still unsent.
	 */
	private void showReUploadDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle(R.string.upload_fail_title);
		builder.setMessage(R.string.upload_fail_message);
		builder.setPositiveButton(R.string.upload_fail_sel2, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				progressDialog = ProgressDialog.show(getActivity(), MainCreateCreatingItemFragment.this.getString(R.string.list_uploading), MainCreateCreatingItemFragment.this.getString(R.string.list_uploading_waiting), true);
				// A failed photo keeps its queue entry, so at least one key is present here.
				String[] keys = send_exist_photos.keySet().toArray(new String[0]);
				Log.i(TAG,"keys="+keys);
				mUpload_file = send_exist_photos.get(keys[0]);
				File file = new File(mUpload_file);
				// photo files removed from storage are skipped, as the upload chain skips them
				while (!file.exists() && keys.length > 1) {
					send_exist_photos.remove(keys[0]);
					keys = send_exist_photos.keySet().toArray(new String[0]);
					mUpload_file = send_exist_photos.get(keys[0]);
					file = new File(mUpload_file);
				}
				if (file.exists()) {
					new UploadFileTask(keys[0], mUpload_key, mUpload_file).execute();
				}
				else {
					send_exist_photos.remove(keys[0]);
					checkPublish(mUpload_key);
				}

				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.upload_fail_sel1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * Posts the draft JSON as the multipart file part "main_file". On success it stores the upload
	 * key and starts the photo chain.
	 */
	class UploadMainFileTask extends AsyncTask<Void, Void, Void> {
		String ret;
		JsonObject data;

		public UploadMainFileTask(JsonObject data) {
			this.data = data;
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = getString(R.string.api_url) + getString(R.string.api_upload_create);
			List<NameValuePair> para = new ArrayList<NameValuePair>();

			String sessionId = app_settings.getString("session_id", "");
			String sessionKey = app_settings.getString("session_key", "");
			long sessionSequence = app_settings.getLong("session_sequence", 0);
			SharedPreferences.Editor editor = app_settings.edit();
			sessionSequence += 1;
			editor.putLong("session_sequence", sessionSequence);
			editor.commit();
			sessionSequence += 1;
			mSession_info = AppTools.getSessionInfo(sessionId, sessionKey, sessionSequence);

			// The JSON is written to a fixed file in the cache directory, because doMultiPost
			// sends the "main_file" parameter as a file part.
			File cacheDir = getActivity().getCacheDir();
			File main = new File(cacheDir, "main_file.txt");

			try {
				OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(main));
				osw.write(data.toString());
				osw.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			String path = main.getPath();
			para.add(new BasicNameValuePair("session_info", mSession_info));
			para.add(new BasicNameValuePair("main_file", path));
			para.add(new BasicNameValuePair("client_os", getString(R.string.os)));
			para.add(new BasicNameValuePair("client_version", getString(R.string.version)));
			ret = doMultiPost(url, para);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.i(TAG, "UploadMainFileTask ret="+ret);

			if (ret != null) {
				// "26" is what doMultiPost returns on any exception, including a failed HTTP
				// status, so it means the request itself failed.
				if (ret.equals("26")) {
					showReUploadMainFileDialog();
				}
				else {
					try {
						JSONObject json = new JSONObject(ret);
						int resutlCode = json.getInt("status");
						if (resutlCode == Status_Code.MEMBER_STATUS_OK || resutlCode == Status_Code.MEMBER_STATUS_FILE_HAS_UPLOADED) {
							String upload_key = json.optString("upload_key");
							Log.i(TAG, "upload_key="+upload_key);
							mUpload_key = upload_key;
							// The queue always holds the main photo at this point, so keys[0]
							// exists.
							String[] keys = send_exist_photos.keySet().toArray(new String[0]);
							mUpload_file = send_exist_photos.get(keys[0]);
							File file = new File(mUpload_file);
							if (file.exists()) {
								Log.i(TAG, "upload:"+keys[0]+"->"+mUpload_file);
								new UploadFileTask(keys[0], mUpload_key, mUpload_file).execute();
							}
							else {
								// Each pass removes one entry whose file is missing. It either
								// starts the next file that exists, or publishes once the queue is
								// empty. For queue entries A (missing), B (missing) and C
								// (present), A and B are removed and C is uploaded.
								while (true) {
									if (!file.exists()) {
										mUpload_file = send_exist_photos.remove(keys[0]);
										keys = send_exist_photos.keySet().toArray(new String[0]);
										if (keys.length == 0) {
											checkPublish(mUpload_key);
											break;
										}
										mUpload_file = send_exist_photos.get(keys[0]);
										file = new File(mUpload_file);
										if (file.exists()) {
											Log.i(TAG, "upload:"+keys[0]+"->"+mUpload_file);
											new UploadFileTask(keys[0], mUpload_key, mUpload_file).execute();
											break;
										}
									}
									else {
										break;
									}
								}
							}
						}
						else if (resutlCode == Status_Code.MEMBER_STATUS_SESSION_OLD_PACKAGE) {
							// An old session is answered by posting again; the new task builds
							// fresh session info from the advanced counter.
							if (mUploadData != null) {
								new UploadMainFileTask(mUploadData).execute();
							}
						}
						else {
							if (progressDialog != null) {
								progressDialog.cancel();
							}
							showReUploadMainFileDialog();
						}
					} catch (JSONException e) {
						if (progressDialog != null) {
							progressDialog.cancel();
						}
						e.printStackTrace();
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Sends one photo. On success it removes that photo's entry and starts the next, so the photos
	 * go out one at a time until the queue is empty and publish runs.
	 */
	class UploadFileTask extends AsyncTask<Void, Void, Void> {
		String ret;
		String file_name;
		String path;
		String upload_key;

		public UploadFileTask(String file_name, String upload_key, String path) {
			this.file_name = file_name;
			this.upload_key = upload_key;
			this.path = path;
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = getString(R.string.api_url) + getString(R.string.api_upload_file);
			List<NameValuePair> para = new ArrayList<NameValuePair>();

			String sessionId = app_settings.getString("session_id", "");
			String sessionKey = app_settings.getString("session_key", "");
			long sessionSequence = app_settings.getLong("session_sequence", 0);
			SharedPreferences.Editor editor = app_settings.edit();
			sessionSequence += 1;
			editor.putLong("session_sequence", sessionSequence);
			editor.commit();
			sessionSequence += 1;
			mSession_info = AppTools.getSessionInfo(sessionId, sessionKey, sessionSequence);

			para.add(new BasicNameValuePair("session_info", mSession_info));
			para.add(new BasicNameValuePair("upload_key", upload_key));
			para.add(new BasicNameValuePair("file_name", file_name));
			para.add(new BasicNameValuePair("name", file_name));
			// The file path is sent under a parameter named by the index itself, so doMultiPost
			// turns it into a file part whose name equals the photo's "file" index in the JSON.
			para.add(new BasicNameValuePair(file_name, path));
			para.add(new BasicNameValuePair("client_os", getString(R.string.os)));
			para.add(new BasicNameValuePair("client_version", getString(R.string.version)));

			ret = doMultiPost(url, para, file_name);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.i(TAG, "UploadImageTask ret="+ret);

			if (ret != null) {
				if (ret.equals("26")) {
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					showReUploadDialog();
				}
				else {
					try {
						JSONObject json = new JSONObject(ret);
						int resutlCode = json.getInt("status");
						if (resutlCode == Status_Code.MEMBER_STATUS_OK || resutlCode == Status_Code.MEMBER_STATUS_FILE_HAS_UPLOADED) {
							String[] keys = send_exist_photos.keySet().toArray(new String[0]);
							// Removes the entry at the head of the key set. That is the entry this
							// task was started with, as long as the map was not changed while the
							// task ran.
							mUpload_file = send_exist_photos.remove(keys[0]);

							keys = send_exist_photos.keySet().toArray(new String[0]);
							if (keys.length > 0) {
								mUpload_file = send_exist_photos.get(keys[0]);
								File file = new File(mUpload_file);
								if (file.exists()) {
									Log.i(TAG, "upload:"+keys[0]+"->"+mUpload_file);
									new UploadFileTask(keys[0], mUpload_key, mUpload_file).execute();
								}
								else {
									while (true) {
										if (!file.exists()) {
											mUpload_file = send_exist_photos.remove(keys[0]);
											keys = send_exist_photos.keySet().toArray(new String[0]);
											if (keys.length == 0) {
												checkPublish(mUpload_key);
												break;
											}
											mUpload_file = send_exist_photos.get(keys[0]);
											file = new File(mUpload_file);
											if (file.exists()) {
												Log.i(TAG, "upload:"+keys[0]+"->"+mUpload_file);
												new UploadFileTask(keys[0], mUpload_key, mUpload_file).execute();
												break;
											}
										}
										else {
											break;
										}
									}
								}
							}
							else {
								// The queue is empty, so every photo was sent or skipped and the
								// draft can be published.
								checkPublish(mUpload_key);
							}
						}
						else {
							if (progressDialog != null) {
								progressDialog.cancel();
							}
							showReUploadDialog();
						}
					} catch (JSONException e) {
						if (progressDialog != null) {
							progressDialog.cancel();
						}
						e.printStackTrace();
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Posts every parameter as a UTF-8 text part, except "main_file", whose value is read as a
	 * file path and sent as a file part. It returns the reply body, or "26" after any exception.
	 */
	private String doMultiPost(String url, List<NameValuePair> params) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		/*設定連線等待時間與資料取得等待時間*/
		HttpParams httpParameters = new BasicHttpParams();
		// A 20 second read timeout and a 20 second wait for a pooled connection; this variant sets
		// no connect timeout.
		HttpConnectionParams.setSoTimeout(httpParameters, 20000);
		ConnManagerParams.setTimeout(httpParameters, 20000L);
		httpPost.setParams(httpParameters);
		/*設定連線等待時間與資料取得等待時間*/

		try {
			MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			for (int i=0; i<params.size(); i++) {
				//判斷屬性是否為檔案
				if (params.get(i).getName().equals("main_file")) {
					File f = new File(params.get(i).getValue());
					ContentBody fileBody = new FileBody(f);
					mpEntity.addPart("main_file", fileBody);
				}
				else {
					mpEntity.addPart(params.get(i).getName(), new StringBody(params.get(i).getValue(), Charset.forName(HTTP.UTF_8)));
				}
			}
			httpPost.setEntity(mpEntity);

			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			// BasicResponseHandler throws on an HTTP status of 300 or above, which ends in the
			// "26" result below.
			return new String(httpClient.execute(httpPost, responseHandler).getBytes(), HTTP.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return "26";
	}

	/**
	 * Same as the two-parameter form, except that the parameter named by file_name becomes the
	 * file part and a 20 second connect timeout is added.
	 */
	private String doMultiPost(String url, List<NameValuePair> params, String file_name) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		/*設定連線等待時間與資料取得等待時間*/
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setSoTimeout(httpParameters, 20000);
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
		ConnManagerParams.setTimeout(httpParameters, 20000L);
		httpPost.setParams(httpParameters);
		/*設定連線等待時間與資料取得等待時間*/

		try {
			MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			for (int i=0; i<params.size(); i++) {
				//判斷屬性是否為影像檔
				if (params.get(i).getName().equals(file_name)) {
					File f = new File(params.get(i).getValue());
					ContentBody fileBody = new FileBody(f);
					mpEntity.addPart(file_name, fileBody);
				}
				else {
					mpEntity.addPart(params.get(i).getName(), new StringBody(params.get(i).getValue(), Charset.forName(HTTP.UTF_8)));
				}
			}
			httpPost.setEntity(mpEntity);

			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			return new String(httpClient.execute(httpPost, responseHandler).getBytes(), HTTP.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return "26";
	}
}
