/*
 * Shows and edits the signed-in user's profile. onCreate builds two lists of label and value rows,
 * then getUser fetches the public record, and its handler chains into getUserPrivate to fill the
 * private rows. Tapping a row opens an editor, a sex dialog or an image chooser. Editor results
 * come back through onActivityResult, which posts the one changed field with setUser, and
 * resultHandler copies the submitted text into its row once the server reports success. Picked
 * images are compressed to a file and sent by UploadFileTask as a multipart post. Every request
 * first advances the session sequence kept in shared preferences and builds session_info from it.
 */
package com.zalmerix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalmerix.db.TripListDataSource;
import com.zalmerix.interfaces.MyResponseHandler;
import com.zalmerix.params.Constants;
import com.zalmerix.params.Status_Code;
import com.zalmerix.utils.AppTools;
import com.zalmerix.utils.CustomDialog;
import com.zalmerix.utils.FileUtil;
import com.zalmerix.utils.RoundedImageView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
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
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MyResponseHandler so that each network callback can pass its raw reply string to
 * resultHandler, tagged with one of the ACTION_ constants.
 */
public class MyProfileActivity extends BaseActivity implements
		MyResponseHandler {
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Compressed copy of the most recently picked image. onActivityResult sets it, and
	 * UploadFileTask reads it again when it resubmits after a session-package status, so a new
	 * pick replaces the file that such a resubmission sends.
	 */
	private File fileCompress;
	
	// Volley
	private String mSession_info;

	private TextView titleTextView;
	private String mUserId;
	private int accountType;

	/**
	 * Taken from the launching intent's group_id extra. A value of 1 shows the star badge and uses
	 * the group border colour on the avatar; any other value, including the -1 default, hides the
	 * badge and uses a white border.
	 */
	private int mGroup_id = -1;
	private int trip_id;
	private Bitmap getBitmap;
	private ImageView mainPhotoLoading;
	private ListView publicInfoListView;
	private ListView privateInfoListView;
	private ImageView btnBack;
	private SettingPublicProfileAdapter publicAdapter;
	private SettingPrivateProfileAdapter privateAdapter;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Public rows, each a map with a label and a data value. The row order is fixed in onCreate:
	 * background, avatar, nickname, motto, favourite city, dream. ACTION_NICKNAME to ACTION_DREAM
	 * (2 to 5) also serve as indexes into this list, so the row order and those constants must
	 * stay aligned.
	 */
	private List<Map<String, String>> mPublicDatas = new ArrayList<Map<String, String>>();
	/**
	 * Private rows in the order password, name, identity card, sex, birthday, telephone, address.
	 * resultHandler writes to them using the literal indexes 1 to 6, so row 0 never receives a
	 * value.
	 */
	private List<Map<String, String>> mPrivateDatas = new ArrayList<Map<String, String>>();

	/**
	 * Task ids passed to setUser and the Volley callbacks; resultHandler switches on them to pick
	 * how a reply is applied.
	 */
	private final static int ACTION_USER = 0;
	private final static int ACTION_USER_PRIVATE = 1;
	private final static int ACTION_NICKNAME = 2;
	private final static int ACTION_MOTTO = 3;
	private final static int ACTION_FAVORITE_CITY = 4;
	private final static int ACTION_DREAM = 5;
	private final static int ACTION_NAME = 6;
	private final static int ACTION_IDENTIFY_CARD = 7;
	private final static int ACTION_SEX = 8;
	private final static int ACTION_BIRTHDAY = 9;
	private final static int ACTION_TELEPHONE = 10;
	private final static int ACTION_ADDRESS = 11;
	private final static int ACTION_AVATAR = 12;
	private final static int ACTION_BACKGROUND = 13;
	/**
	 * View ids and request codes for picking an image. The two image views are given ids 100 and
	 * 101, and their shared click listener passes that id as the request code. Public rows 0 and 1
	 * use 102 and 103 directly. onActivityResult uses these codes to choose background or avatar
	 * compression and the upload endpoint.
	 */
	private final static int BACKGROUND_IMAGE_VIEW = 100;
	private final static int AVATAR_IMAGE_VIEW = 101;
	private final static int BACKGROUND_ITEM_VIEW = 102;
	private final static int AVATAR_ITEM_VIEW = 103;
	private SharedPreferences app_settings;
	private ImageView mainItemImageView;
	private RoundedImageView profileAvatarImageView;
	private ImageView gm_star;
	private RelativeLayout loadingLayout;
	/**
	 * One text value shared by all text fields: the one from the latest submission. resultHandler
	 * copies it into the matching row when the server replies with an OK status.
	 */
	private String mContent;
	/**
	 * Set to 1 (male) or 2 (female) by the sex dialog before the request is posted; the ACTION_SEX
	 * reply reads it to choose the label shown.
	 */
	private int mSex = 0;
	/**
	 * Local trip store; the nickname handler opens and closes it around each access.
	 */
	private TripListDataSource mDs;
	private String mNickname;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_my_profile);

		mInflater = getLayoutInflater();

		// initViews has to run first because it finds btnBack and gm_star, which are used a few
		// lines below.
		this.initViews();
		// Preferences named after the app. They hold the user id, the session id, key and
		// sequence, and the saved image paths and nickname.
		app_settings = getSharedPreferences(getString(R.string.app_name),
				Activity.MODE_PRIVATE);
		accountType = app_settings.getInt("account_type", -1);
		mDs = new TripListDataSource(this);
		mUserId = app_settings.getString("user_id", "");

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		titleTextView = (TextView) findViewById(R.id.aboutTitle);
		// The launching intent is expected to carry extras holding a title and, optionally,
		// group_id. The title shown here is replaced by the nickname once the user record arrives.
		Bundle mBundle = getIntent().getExtras();
		titleTextView.setText(AppTools.formatString(8, mBundle.getString("title")));

		mGroup_id = mBundle.getInt("group_id", -1);

		loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
		// Hidden at start; each request path shows it while waiting and hides it again on reply or
		// failure.
		loadingLayout.setVisibility(View.GONE);
		mainPhotoLoading = (ImageView) findViewById(R.id.mainPhotoLoading);

		mainItemImageView = (ImageView) findViewById(R.id.mainItemImageView);
		// Giving the view the id BACKGROUND_IMAGE_VIEW lets selectPictureListener pass getId() as
		// the request code. Once the id is replaced, findViewById with the layout id no longer
		// finds this view.
		mainItemImageView.setId(BACKGROUND_IMAGE_VIEW);
		mainItemImageView.setOnClickListener(selectPictureListener);

		profileAvatarImageView = (RoundedImageView) findViewById(R.id.profileAvatarImageView);

		profileAvatarImageView.setId(AVATAR_IMAGE_VIEW);
		profileAvatarImageView.setOnClickListener(selectPictureListener);
		if (mGroup_id == 1) {
			gm_star.setVisibility(View.VISIBLE);
			profileAvatarImageView.setBorderColor(mContext.getResources()
					.getColor(R.color.gm_color));
			profileAvatarImageView.setBorderWidth(R.dimen.gm_star_width);
			profileAvatarImageView.setBackgroundColor(mContext.getResources()
					.getColor(android.R.color.transparent));

		} else {
			gm_star.setVisibility(View.GONE);
			profileAvatarImageView.setBorderColor(mContext.getResources()
					.getColor(android.R.color.white));
			profileAvatarImageView.setBorderWidth(R.dimen.gm_star_width);
		}

		// Each row starts with an empty value, so both lists can be drawn before the server
		// replies.
		Map<String, String> mData = new HashMap<String, String>();
		mData.put("label", getString(R.string.setting_change_background));
		mData.put("data", "");
		mPublicDatas.add(mData);

		mData = new HashMap<String, String>();
		mData.put("label", getString(R.string.setting_change_profile_picture));
		mData.put("data", "");
		mPublicDatas.add(mData);

		mData = new HashMap<String, String>();
		mData.put("label", getString(R.string.setting_nickname));
		mData.put("data", "");
		mPublicDatas.add(mData);

		mData = new HashMap<String, String>();
		mData.put("label", getString(R.string.setting_motto));
		mData.put("data", "");
		mPublicDatas.add(mData);

		mData = new HashMap<String, String>();
		mData.put("label", getString(R.string.setting_favoroite_city));
		mData.put("data", "");
		mPublicDatas.add(mData);

		mData = new HashMap<String, String>();
		mData.put("label", getString(R.string.setting_my_dream));
		mData.put("data", "");
		mPublicDatas.add(mData);

		mData = new HashMap<String, String>();
		mData.put("label", getString(R.string.setting_change_password));
		mData.put("data", "");
		mPrivateDatas.add(mData);

		mData = new HashMap<String, String>();
		mData.put("label", getString(R.string.setting_change_name));
		mData.put("data", "");
		mPrivateDatas.add(mData);

		mData = new HashMap<String, String>();
		mData.put("label", getString(R.string.setting_change_id));
		mData.put("data", "");
		mPrivateDatas.add(mData);

		mData = new HashMap<String, String>();
		mData.put("label", getString(R.string.setting_change_sex));
		mData.put("data", "");
		mPrivateDatas.add(mData);

		mData = new HashMap<String, String>();
		mData.put("label", getString(R.string.setting_change_birthday));
		mData.put("data", "");
		mPrivateDatas.add(mData);

		mData = new HashMap<String, String>();
		mData.put("label", getString(R.string.setting_change_phone));
		mData.put("data", "");
		mPrivateDatas.add(mData);

		mData = new HashMap<String, String>();
		mData.put("label", getString(R.string.setting_change_address));
		mData.put("data", "");
		mPrivateDatas.add(mData);

		publicInfoListView = (ListView) findViewById(R.id.publicInfoListView);
		publicAdapter = new SettingPublicProfileAdapter();
		publicInfoListView.setAdapter(publicAdapter);
		// Rows 0 and 1 open the system image chooser with the item request codes. Rows 2 to 5 open
		// EditProfileActivity with the row's current value and an edit code. The same code is used
		// as the request code, which lets onActivityResult tell which field came back.
		publicInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();

				switch (position) {
				case 0:
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(
							Intent.createChooser(intent,
									getString(R.string.main_select_picture)),
							BACKGROUND_ITEM_VIEW);
					break;

				case 1:
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(
							Intent.createChooser(intent,
									getString(R.string.main_select_picture)),
							AVATAR_ITEM_VIEW);
					break;

				case 2:
					intent.setClass(mContext, EditProfileActivity.class);
					intent.putExtra("data",
							mPublicDatas.get(position)
									.get("data"));
					intent.putExtra("edit_profile", Constants.DO_EDIT_NICKNAME);
					startActivityForResult(intent, Constants.DO_EDIT_NICKNAME);
					break;

				case 3:
					intent.setClass(mContext, EditProfileActivity.class);
					intent.putExtra("data",
							mPublicDatas.get(position)
									.get("data"));
					intent.putExtra("edit_profile", Constants.DO_EDIT_MOTTO);
					startActivityForResult(intent, Constants.DO_EDIT_MOTTO);
					break;

				case 4:
					intent.setClass(mContext, EditProfileActivity.class);
					intent.putExtra("data",
							mPublicDatas.get(position)
									.get("data"));
					intent.putExtra("edit_profile", Constants.DO_EDIT_FAVOR_CITY);
					startActivityForResult(intent, Constants.DO_EDIT_FAVOR_CITY);
					break;

				case 5:
					intent.setClass(mContext, EditProfileActivity.class);
					intent.putExtra("data",
							mPublicDatas.get(position)
									.get("data"));
					intent.putExtra("edit_profile", Constants.DO_EDIT_DREAM);
					startActivityForResult(intent, Constants.DO_EDIT_DREAM);
					break;

				default:
					break;
				}
			}
		});
		privateInfoListView = (ListView) findViewById(R.id.privateInfoListView);
		privateAdapter = new SettingPrivateProfileAdapter();
		privateInfoListView.setAdapter(privateAdapter);
		// Row 0 opens the password reset screen without waiting for a result. Row 3 asks for sex
		// in a dialog and posts the choice at once. Rows 1, 2, 4, 5 and 6 open
		// EditProfileActivity, just as the public text rows do.
		privateInfoListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Bundle bundle = new Bundle();
						Intent intent = new Intent();
						switch (position) {
						case 0:
							intent.setClass(mContext,
									ResetPasswordActivity.class);
							intent.putExtra("id", mUserId);
							intent.putExtra("old_pw", "");
							intent.putExtra("fromProfile", true);
							startActivity(intent);
							break;

						case 1:
							intent.setClass(mContext, EditProfileActivity.class);
							intent.putExtra("data",
									mPrivateDatas
											.get(position).get("data"));
							intent.putExtra("edit_profile", Constants.DO_EDIT_NAME);
							startActivityForResult(intent, Constants.DO_EDIT_NAME);
							break;

						case 2:
							intent.setClass(mContext, EditProfileActivity.class);
							intent.putExtra("data",
									mPrivateDatas
											.get(position).get("data"));
							intent.putExtra("edit_profile", Constants.DO_EDIT_ID);
							startActivityForResult(intent, Constants.DO_EDIT_ID);
							break;
						case 3:
							// The negative button picks male (1) and the positive button picks
							// female (2). mSex is set before setUser so that the ACTION_SEX reply
							// can label the row.
							CustomDialog.Builder builder = new CustomDialog.Builder(
									mContext);
							builder.setMessage(
									getString(R.string.setting_change_sex_title))
									.setNegativeButton(
											getString(R.string.setting_change_sex_male),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													mSex = 1;
													loadingLayout
															.setVisibility(View.VISIBLE);
													setUser(
															getString(R.string.api_update_sex),
															ACTION_SEX,
															"api_update_sex",
															"sex", mSex + "");
													dialog.cancel();
												}
											})
									.setPositiveButton(
											getString(R.string.setting_change_sex_female),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													mSex = 2;
													loadingLayout
															.setVisibility(View.VISIBLE);
													setUser(
															getString(R.string.api_update_sex),
															ACTION_SEX,
															"api_update_sex",
															"sex", mSex + "");
													dialog.cancel();
												}
											});

							// Create the dialog and show it
							builder.create().show();
							break;

						case 4:
							intent.setClass(mContext, EditProfileActivity.class);
							intent.putExtra("data",
									mPrivateDatas
											.get(position).get("data"));
							intent.putExtra("edit_profile", Constants.DO_EDIT_BIRTHDAY);
							startActivityForResult(intent, Constants.DO_EDIT_BIRTHDAY);
							break;

						case 5:
							intent.setClass(mContext, EditProfileActivity.class);
							intent.putExtra("data",
									mPrivateDatas
											.get(position).get("data"));
							intent.putExtra("edit_profile", Constants.DO_EDIT_TEL);
							startActivityForResult(intent, Constants.DO_EDIT_TEL);
							break;

						case 6:
							intent.setClass(mContext, EditProfileActivity.class);
							intent.putExtra("data",
									mPrivateDatas
											.get(position).get("data"));
							intent.putExtra("edit_profile", Constants.DO_EDIT_ADDR);
							startActivityForResult(intent, Constants.DO_EDIT_ADDR);
							break;
						default:
							break;
						}
					}
				});
		
		// Starts the load chain: the ACTION_USER reply calls getUserPrivate, so the private rows
		// fill only after the public request has returned.
		getUser(mUserId);
	}

	/**
	 * Volley
	 * 
	 * @param target_user_id
	 */
	private void getUser(final String target_user_id) {
		// The stored sequence is incremented and written back, then incremented again for
		// session_info. Example: with 5 stored, 6 is written and 7 is sent. The next request reads
		// 6, writes 7 and sends 8, so successive requests send increasing numbers.
		String session_id = app_settings.getString("session_id", "");
		String session_key = app_settings.getString("session_key", "");
		Long session_sequence = app_settings.getLong("session_sequence", 0);
		SharedPreferences.Editor editor = app_settings.edit();
		editor.putLong("session_sequence", ++session_sequence);
		editor.commit();

		mSession_info = AppTools.getSessionInfo(session_id, session_key,
				++session_sequence);
		String url = getString(R.string.api_url) + getString(R.string.api_user);

		// Tag used to cancel the request
		String tag_string_req = "getUser";

		// A reply goes to resultHandler as ACTION_USER before the loading layout is hidden. A
		// Volley failure of any kind is reported to errorHandler as a network failure.
		StringRequest strReq = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, response.toString());
						resultHandler(ACTION_USER, response);
						loadingLayout.setVisibility(View.GONE);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d(TAG, "Error: " + error.getMessage());
						errorHandler(Status_Code.MEMBER_STATUS_NETWORK_FAIL);
						loadingLayout.setVisibility(View.GONE);
					}
				}) {

			/**
			 * Passing the request parameters
			 * */
			@Override
			protected Map<String, String> getParams() {
				// The body holds session_info, the user whose record is wanted, and the client os
				// and version strings from resources.
				Map<String, String> params = new HashMap<String, String>();

				params.put("session_info", mSession_info);
				params.put("target_user_id", target_user_id);
				params.put("client_os", getString(R.string.os));
				params.put("client_version", getString(R.string.version));

				return params;
			}

		};

		// Adding request to request queue
		strReq.setRetryPolicy(new DefaultRetryPolicy(20000,
			     1,
			     1.0f));
		// The retry policy gives 20000 ms to the first attempt and allows one retry. With a
		// multiplier of 1.0, Volley adds the current timeout to itself, so the retry may wait up
		// to 40000 ms.
		AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
	}

	/**
	 * Volley
	 */
	private void getUserPrivate() {
		// Uses the same two-step sequence as getUser. The body sends no target user id, only the
		// session and the client strings.
		String session_id = app_settings.getString("session_id", "");
		String session_key = app_settings.getString("session_key", "");
		Long session_sequence = app_settings.getLong("session_sequence", 0);
		SharedPreferences.Editor editor = app_settings.edit();
		editor.putLong("session_sequence", ++session_sequence);
		editor.commit();

		mSession_info = AppTools.getSessionInfo(session_id, session_key,
				++session_sequence);
		String url = getString(R.string.api_url)
				+ getString(R.string.api_user_private);

		// Tag used to cancel the request
		String tag_string_req = "getUserPrivate";

		StringRequest strReq = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, response.toString());
						// Routed as ACTION_USER_PRIVATE, which fills the private rows.
						resultHandler(ACTION_USER_PRIVATE, response);
						loadingLayout.setVisibility(View.GONE);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d(TAG, "Error: " + error.getMessage());
						errorHandler(Status_Code.MEMBER_STATUS_NETWORK_FAIL);
						loadingLayout.setVisibility(View.GONE);
					}
				}) {

			/**
			 * Passing the request parameters
			 * */
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				params.put("session_info", mSession_info);
				params.put("client_os", getString(R.string.os));
				params.put("client_version", getString(R.string.version));

				return params;
			}

		};

		// Adding request to request queue
		strReq.setRetryPolicy(new DefaultRetryPolicy(20000,
			     1,
			     1.0f));
		AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
	}

	/**
	 * Posts one profile field as the form pair key=data to the given endpoint. taskId picks the
	 * resultHandler branch that applies the reply, and tag_string_req is the queue tag. Example:
	 * choosing female in the dialog sends key sex with data 2 and task ACTION_SEX.
	 */
	private void setUser(final String api_url, final int taskId, final String tag_string_req, final String key, final String data) {
		String session_id = app_settings.getString("session_id", "");
		String session_key = app_settings.getString("session_key", "");
		Long session_sequence = app_settings.getLong("session_sequence", 0);
		SharedPreferences.Editor editor = app_settings.edit();
		editor.putLong("session_sequence", ++session_sequence);
		editor.commit();

		mSession_info = AppTools.getSessionInfo(session_id, session_key,
				++session_sequence);
		String url = getString(R.string.api_url) + api_url;

		StringRequest strReq = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, response.toString());
						resultHandler(taskId,response);
						loadingLayout.setVisibility(View.GONE);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d(TAG, "Error: " + error.getMessage());
						errorHandler(Status_Code.MEMBER_STATUS_NETWORK_FAIL);
						loadingLayout.setVisibility(View.GONE);
					}
				}) {

			/**
			 * Passing the request parameters
			 * */
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				params.put("session_info", mSession_info);
				// The field name is chosen by the caller, for example nickname, motto or
				// telephone, and it sits beside the fixed session and client entries.
				params.put(key, data);
				params.put("client_os", getString(R.string.os));
				params.put("client_version", getString(R.string.version));

				return params;
			}

		};

		// Adding request to request queue
		strReq.setRetryPolicy(new DefaultRetryPolicy(20000,
			     1,
			     1.0f));
		AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
	
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops any pending Glide loads into the two image views before the activity is torn down.
		Glide.clear(profileAvatarImageView);
		Glide.clear(mainItemImageView);

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled editor or picker leaves nothing to apply.
		if (resultCode != Activity.RESULT_OK)
			return;

		// 修改资料传回
		String content = data.getStringExtra("profile_content");
		switch (requestCode) {
		case Constants.DO_EDIT_NICKNAME: {
			// Empty or missing text sends nothing and leaves the field as it was. Otherwise the
			// text is kept in mContent and posted, and the loading layout stays up until the
			// reply.
			if (content != null && !content.isEmpty()) {
				loadingLayout.setVisibility(View.VISIBLE);
				mContent = content;
				setUser(getString(R.string.api_update_nickname),ACTION_NICKNAME,"update_nickname","nickname", mContent);
			}
		}
			break;

		case Constants.DO_EDIT_MOTTO: {
			if (content != null && !content.isEmpty()) {
				loadingLayout.setVisibility(View.VISIBLE);
				mContent = content;
				setUser(getString(R.string.api_update_motto),ACTION_MOTTO,"update_phone","motto", mContent);
			}

		}
			break;
		case Constants.DO_EDIT_FAVOR_CITY: {
			if (content != null && !content.isEmpty()) {
				loadingLayout.setVisibility(View.VISIBLE);
				mContent = content;
				setUser(getString(R.string.api_update_favorite_city),ACTION_FAVORITE_CITY,"update_favorite_city","favorite_city", mContent);
			}

		}
			break;
		case Constants.DO_EDIT_DREAM: {
			if (content != null && !content.isEmpty()) {
				loadingLayout.setVisibility(View.VISIBLE);
				mContent = content;
				setUser(getString(R.string.api_update_dream),ACTION_DREAM,"update_dream","dream", mContent);
			}

		}
			break;
		case Constants.DO_EDIT_NAME: {
			if (content != null && !content.isEmpty()) {
				loadingLayout.setVisibility(View.VISIBLE);
				mContent = content;
				setUser(getString(R.string.api_update_name),ACTION_NAME,"update_name","name",mContent);
			}

		}
			break;
		case Constants.DO_EDIT_ID: {
			if (content != null && !content.isEmpty()) {
				loadingLayout.setVisibility(View.VISIBLE);
				mContent = content;
				setUser(getString(R.string.api_update_identify_card),ACTION_IDENTIFY_CARD,"update_identify_card","identify_card",mContent);
			}

		}
			break;
		case Constants.DO_EDIT_BIRTHDAY: {
			if (content != null && !content.isEmpty()) {
				loadingLayout.setVisibility(View.VISIBLE);
				mContent = content;
				setUser(getString(R.string.api_update_birthday),ACTION_BIRTHDAY,"update_birthday","birthday",mContent);
			}

		}
			break;
		case Constants.DO_EDIT_TEL: {
			if (content != null && !content.isEmpty()) {
				loadingLayout.setVisibility(View.VISIBLE);
				mContent = content;
				setUser(getString(R.string.api_update_telephone),ACTION_TELEPHONE,"update_phone","telephone",mContent);
			}

		}
			break;
		case Constants.DO_EDIT_ADDR: {
			if (content != null && !content.isEmpty()) {
				loadingLayout.setVisibility(View.VISIBLE);
				mContent = content;
				setUser(getString(R.string.api_update_address),ACTION_ADDRESS,"update_address","address",mContent);
			}

		}
			break;

		}
		// Redraws the public list after every OK result, whether or not it was a public field. The
		// private list is redrawn by resultHandler.
		publicAdapter.notifyDataSetChanged();
		// 相片selectPicture
		Uri uri = data.getData();
		if (uri != null) {

			// The chosen content is copied by FileUtil, which returns a path. That path is then
			// compressed and read for EXIF.
			String imagePath = FileUtil.copyFile(uri, mContext);
			File file = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			// Target of the compressed image: the shared Pictures directory, with the current time
			// in milliseconds plus .jpg as the name, for example 1234567890123.jpg.
			fileCompress = new File(file,
					new StringBuilder(String.valueOf(new Date().getTime()))
							.append(".jpg").toString());

			Bitmap bmp = null;

			// Background codes use the general compressor and avatar codes use the avatar one. Any
			// other request code leaves bmp null, which shows the file-error toast and stops the
			// upload.
			switch (requestCode) {
			case 0:

				break;

			case BACKGROUND_IMAGE_VIEW:
				bmp = FileUtil.getCompressBitmap(imagePath, fileCompress);
				break;
			case AVATAR_IMAGE_VIEW:
				bmp = FileUtil.getCompressBitmapForAvatar(imagePath,
						fileCompress);
				break;
			case BACKGROUND_ITEM_VIEW:
				bmp = FileUtil.getCompressBitmap(imagePath, fileCompress);
				break;
			case AVATAR_ITEM_VIEW:
				bmp = FileUtil.getCompressBitmapForAvatar(imagePath,
						fileCompress);
				break;
			}

			if (bmp == null) {
				Toast.makeText(mContext, getString(R.string.main_file_error), Toast.LENGTH_LONG)
						.show();
			} else {
				// The bitmap is used only to check that compression worked, and it is freed at
				// once. The upload sends the file written to fileCompress.
				bmp.recycle();
				float[] latLong = new float[2];
				// EXIF is read from the copied source only for logging. A read failure shows a
				// not-a-picture toast, but the upload below still runs.
				try {
					ExifInterface exif = new ExifInterface(imagePath);
					exif.getLatLong(latLong);
					String tmp = exif.getAttribute(ExifInterface.TAG_DATETIME);
					Log.i(TAG, "DATETIME:" + tmp);

				} catch (IOException e) {
					e.printStackTrace();

					Toast.makeText(mContext,
							getString(R.string.main_not_picture_file), Toast.LENGTH_LONG)
							.show();
				}
				// 上传照片
				switch (requestCode) {
				// The image-view code and the list-row code for the same target share one upload.
				// The second argument names the form part that carries the file.
				case BACKGROUND_IMAGE_VIEW:
				case BACKGROUND_ITEM_VIEW:
					(new UploadFileTask(getString(R.string.api_update_background), "background", fileCompress.getPath())).execute();
					break;
				case AVATAR_IMAGE_VIEW:
				case AVATAR_ITEM_VIEW:
					(new UploadFileTask(getString(R.string.api_update_avatar), "avatar", fileCompress.getPath())).execute();
					break;
				}
			}
		}
	}

	/**
	 * Uploads one file as a multipart post on a background thread. onPreExecute shows the loading
	 * layout, and onPostExecute reads the reply back on the main thread.
	 */
	class UploadFileTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Form name of the file part, background or avatar. It is also sent as the text values of
		 * file_name and name.
		 */
		String file_name;
		String path;
		/**
		 * Raw reply body from doMultiPost, or the string 26 when the post failed.
		 */
		String ret;
		String api_url;
		public UploadFileTask(String api_url, String file_name, String path) {
			this.file_name = file_name;
			this.path = path;
			this.api_url = api_url;
		}
		@Override
		protected void onPreExecute() {
			loadingLayout.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... arg0) {

			// Builds session_info with the same two-step sequence advance as the Volley requests,
			// but on the background thread.
			String url = getString(R.string.api_url) + api_url;

			List<NameValuePair> para = new ArrayList<NameValuePair>();

			String session_id = app_settings.getString("session_id", "");
			String session_key = app_settings.getString("session_key", "");
			Long session_sequence = app_settings.getLong("session_sequence", 0);
			SharedPreferences.Editor editor = app_settings.edit();
			editor.putLong("session_sequence", ++session_sequence);
			editor.commit();
			mSession_info = AppTools.getSessionInfo(session_id, session_key,
					++session_sequence);
			para.add(new BasicNameValuePair("session_info", mSession_info));
			para.add(new BasicNameValuePair("file_name", file_name));
			para.add(new BasicNameValuePair("name", file_name));
			// This pair maps the form name to the local path. doMultiPost finds it by name and
			// sends the file itself instead of the path text. With file_name background, the pairs
			// file_name=background and name=background stay text parts, and background=path
			// becomes the file part.
			para.add(new BasicNameValuePair(file_name, path));
			para.add(new BasicNameValuePair("client_os", getString(R.string.os)));
			para.add(new BasicNameValuePair("client_version", getString(R.string.version)));

			this.ret = doMultiPost(url, para, file_name);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.i(TAG, "UploadImageTask ret=" + this.ret);
			if (this.ret != null) {
				// 26 is the failure value from doMultiPost; it is passed to showErrorMessage as
				// error code 26.
				if (this.ret.equals("26")) {
					AppTools.showErrorMessage(mContext, 26);
					loadingLayout.setVisibility(View.GONE);
				} else {
					try {
						JSONObject json = new JSONObject(ret);
						int resutlCode = json.getInt("status");
						if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
							loadingLayout.setVisibility(View.GONE);
							// The endpoint the task was started with tells which image was
							// uploaded. The new URL from the server is drawn with Glide, with the
							// memory cache skipped, and then saved in preferences under the
							// matching key.
							if (api_url.equals(getString(R.string.api_update_background))) {
								String background_path = json.optString("background_path");
								Glide.with(mContext)
									.load(background_path)
									.diskCacheStrategy(DiskCacheStrategy.SOURCE)
									.skipMemoryCache(true)
									.into(mainItemImageView);
								SharedPreferences.Editor editor = app_settings.edit();
								editor.putString("background_path", background_path);
								editor.commit();
							} else if (api_url
									.equals(getString(R.string.api_update_avatar))) {
								String avatar_path = json.optString("avatar_path");
								Glide.with(mContext)
									.load(avatar_path)
									.diskCacheStrategy(DiskCacheStrategy.SOURCE)
									.skipMemoryCache(true)
									.into(profileAvatarImageView);
								SharedPreferences.Editor editor = app_settings.edit();
								editor.putString("avatar_path", avatar_path);
								editor.commit();
							}
						} else if (resutlCode == Status_Code.MEMBER_STATUS_SESSION_OLD_PACKAGE) {
							// A session-package status starts a new task for the same endpoint
							// with the file in fileCompress. That task builds fresh session_info
							// from the next sequence, and its onPreExecute keeps the loading
							// layout shown.
							if (api_url.equals(getString(R.string.api_update_background))) {
								(new UploadFileTask(
										getString(R.string.api_update_background),
										"background", fileCompress.getPath())).execute();
							} else if (api_url
									.equals(getString(R.string.api_update_avatar))) {
								(new UploadFileTask(
										getString(R.string.api_update_avatar),
										"avatar", fileCompress.getPath())).execute();
							}
						} else {
							// Any other status goes through errorHandler, which may reload the
							// profile for session statuses, and the loading layout is hidden.
							errorHandler(resutlCode);
							loadingLayout.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						// A reply that is not valid JSON or has no status only hides the loading
						// layout.
						loadingLayout.setVisibility(View.GONE);
						e.printStackTrace();
					}
				}
			}

			super.onPostExecute(result);
		}
	}

	@Override
	public void onBackPressed() {
		// The caller receives RESULT_OK on back, whether or not any field was changed.
		setResult(Activity.RESULT_OK);

		super.onBackPressed();
	}

	private void initViews() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		gm_star = (ImageView) findViewById(R.id.gm_star);
	}

	/**
	 * For a stale or lost session it restarts the whole load from getUser, which builds new
	 * session_info and then reloads the private data as well. The message for the code is shown in
	 * every case.
	 */
	public void errorHandler(int errorcode) {
		if (errorcode == Status_Code.MEMBER_STATUS_SESSION_OLD_PACKAGE || errorcode == Status_Code.MEMBER_STATUS_SESSION_LOST) {
			getUser(mUserId);
		}
		AppTools.showErrorMessage(mContext, errorcode);
	}

	/**
	 * Parses the JSON reply of one task. A JSONException from malformed text or a missing key is
	 * caught at the end and ends that branch at the point where it was thrown.
	 */
	public void resultHandler(int taskType, String result) {
		JSONObject json;
		try {
			int resutlCode;
			String str_user_info;
			switch (taskType) {
			// The public record arrives as a JSON string inside user_info, so it is parsed a
			// second time.
			case ACTION_USER:
				json = new JSONObject(result);
				Log.i(TAG, result.toString());
				resutlCode = json.getInt("status");
				if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
					str_user_info = json.getString("user_info");
					JSONObject user_info = new JSONObject(str_user_info);

					String avatar_path = user_info.getString("avatar_path");
					// An empty avatar path shows the default icon, and a failed load falls back to
					// the same icon.
					if (avatar_path.length() > 0) {
						Glide.with(mContext)
								.load(avatar_path)
								.error(R.drawable.icon_photo)
								.diskCacheStrategy(DiskCacheStrategy.SOURCE)
								.skipMemoryCache(true)
								.into(profileAvatarImageView);
					} else {
						profileAvatarImageView
								.setImageResource(R.drawable.icon_photo);
					}

					String background_path = user_info
							.getString("background_path");
					if (background_path.length() > 0) {
						Glide.with(mContext)
								.load(background_path)
								.error(R.drawable.user_background)
								.diskCacheStrategy(DiskCacheStrategy.SOURCE)
								.skipMemoryCache(true)
								.into(mainItemImageView);
					} else {
						// With no background URL, only the loading image is hidden and the
						// layout's default background stays.
						mainPhotoLoading.setVisibility(View.GONE);
					}

					String nickname = user_info.getString("nickname");
					titleTextView.setText(AppTools.formatString(8, nickname));
					// ACTION_NICKNAME is 2, the nickname row. Motto, favourite city and dream use
					// their constants 3 to 5 the same way.
					mPublicDatas
							.get(ACTION_NICKNAME).put(
									"data",
									nickname);
					
					String motto = user_info.getString("motto");
					mPublicDatas.get(ACTION_MOTTO).put("data",
								motto);

					String favorite_city = user_info
							.getString("favorite_city");
					mPublicDatas
							.get(ACTION_FAVORITE_CITY).put(
									"data",
									favorite_city);
					String dream = user_info.getString("dream");
					mPublicDatas.get(ACTION_DREAM).put(
							"data", dream);
					publicAdapter.notifyDataSetChanged();
				} else if (resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT) {
					AppTools.forceUpdate(mContext);
				} else {
					errorHandler(resutlCode);
				}

				// Reached after any status, so the private request is made even when the public
				// one was refused. A missing key above throws before this point and skips it.
				loadingLayout.setVisibility(View.VISIBLE);
				getUserPrivate();
				break;
			case ACTION_USER_PRIVATE:
				json = new JSONObject(result);
				Log.i(TAG, result.toString());
				resutlCode = json.getInt("status");
				if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
					str_user_info = json.getString("user_private_info");
					JSONObject user_private_info = new JSONObject(str_user_info);
					// The private record is also a nested JSON string. Indexes 1, 2, 4, 5 and 6
					// are the name, identity card, birthday, telephone and address rows.
					mPrivateDatas
							.get(1).put(
									"data",
									user_private_info.getString("name"));
					mPrivateDatas.get(2).put(
							"data",
							user_private_info.getString("identify_card"));
					// Sex 1 and 2 map to the male and female labels; any other value leaves the
					// row unchanged.
					int sex = user_private_info.getInt("sex");
					if (sex == 1) {
						mPrivateDatas.get(3).put(
								"data", getString(R.string.setting_change_sex_male));
					} else if (sex == 2) {
						mPrivateDatas.get(3).put(
								"data", getString(R.string.setting_change_sex_female));
					}
					
					mPrivateDatas
							.get(4).put(
									"data",
									user_private_info.getString("birthday"));
					mPrivateDatas
							.get(5).put(
									"data",
									user_private_info.getString("telephone"));
					mPrivateDatas
					.get(6).put(
							"data",
							user_private_info.getString("address"));
					privateAdapter.notifyDataSetChanged();
				} else if (resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT) {
					AppTools.forceUpdate(mContext);
				} else {
					errorHandler(resutlCode);
				}
				break;
			// As in the other field branches, only OK copies mContent into the row. The
			// update-required status forces an update, and any other status leaves the old value.
			case ACTION_NICKNAME:
				Log.i(TAG, "ACTION_NICKNAME OK");
				json = new JSONObject(result);
				Log.i(TAG, result.toString());
				resutlCode = json.getInt("status");
				if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
					mPublicDatas.get(ACTION_NICKNAME).put("data", mContent);
				}  else if (resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT) {
					AppTools.forceUpdate(mContext);
				}
				// 更改title和db
				// Title, stored nickname and local trips take mContent only when the server
				// accepted it.
				if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
					titleTextView.setText(AppTools.formatString(8, mContent));
					SharedPreferences.Editor editor = app_settings.edit();
					editor.putString("nickname" , mContent);
					editor.commit();
					mDs.open();
					// All trips are read in one pass. Each trip whose owner_id matches this user
					// is then rewritten with the new owner_nickname, reopening the store for every
					// update. A trip without owner_id throws and ends the loop.
					List<JSONObject> list = mDs.getAll();
					mDs.close();
					for (JSONObject trip : list) {
						String onwer_id = trip.getString("owner_id");
						if (mUserId.equals(onwer_id)) {
							trip.put("owner_nickname", mContent);
							mDs.open();
							mDs.update(trip);
							mDs.close();
						}
					}
				}
				
				publicAdapter.notifyDataSetChanged();
				break;

			case ACTION_MOTTO:
				Log.i(TAG, "ACTION_MOTTO OK");
				json = new JSONObject(result);
				Log.i(TAG, result.toString());
				resutlCode = json.getInt("status");
				if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
					mPublicDatas.get(ACTION_MOTTO).put("data", mContent);
				}  else if (resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT) {
					AppTools.forceUpdate(mContext);
				}
				publicAdapter.notifyDataSetChanged();
				break;

			case ACTION_FAVORITE_CITY:
				Log.i(TAG, "ACTION_FAVORITE_CITY OK");
				json = new JSONObject(result);
				Log.i(TAG, result.toString());
				resutlCode = json.getInt("status");
				if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
					mPublicDatas.get(ACTION_FAVORITE_CITY).put("data", mContent);
				}  else if (resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT) {
					AppTools.forceUpdate(mContext);
				}
				publicAdapter.notifyDataSetChanged();
				break;

			case ACTION_DREAM:
				Log.i(TAG, "ACTION_DREAM OK");
				json = new JSONObject(result);
				Log.i(TAG, result.toString());
				resutlCode = json.getInt("status");
				if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
					mPublicDatas.get(ACTION_DREAM).put("data", mContent);
				}  else if (resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT) {
					AppTools.forceUpdate(mContext);
				}
				publicAdapter.notifyDataSetChanged();
				break;

			case ACTION_NAME:
				Log.i(TAG, "ACTION_NAME OK");
				json = new JSONObject(result);
				Log.i(TAG, result.toString());
				resutlCode = json.getInt("status");
				if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
					mPrivateDatas.get(1).put("data", mContent);
				}  else if (resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT) {
					AppTools.forceUpdate(mContext);
				}
				privateAdapter.notifyDataSetChanged();
				break;

			case ACTION_IDENTIFY_CARD:
				Log.i(TAG, "ACTION_IDENTIFY_CARD OK");
				json = new JSONObject(result);
				Log.i(TAG, result.toString());
				resutlCode = json.getInt("status");
				if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
					mPrivateDatas.get(2).put("data", mContent);
				}  else if (resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT) {
					AppTools.forceUpdate(mContext);
				}
				privateAdapter.notifyDataSetChanged();
				break;

			case ACTION_SEX:
				json = new JSONObject(result);
				Log.i(TAG, result.toString());
				resutlCode = json.getInt("status");
				if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
					// Uses mSex, set by the dialog, rather than anything in the reply to choose
					// the label.
					if (mSex == 1) {
						mPrivateDatas.get(3).put("data",
								getString(R.string.setting_change_sex_male));
					} else if (mSex == 2) {
						mPrivateDatas.get(3).put("data",
								getString(R.string.setting_change_sex_female));
					}
				}  else if (resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT) {
					AppTools.forceUpdate(mContext);
				}
				privateAdapter.notifyDataSetChanged();
				break;

			case ACTION_BIRTHDAY:
				Log.i(TAG, "ACTION_BIRTHDAY OK");
				json = new JSONObject(result);
				Log.i(TAG, result.toString());
				resutlCode = json.getInt("status");
				if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
					mPrivateDatas.get(4).put("data",
							mContent);
				}  else if (resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT) {
					AppTools.forceUpdate(mContext);
				}
				privateAdapter.notifyDataSetChanged();
				break;

			case ACTION_TELEPHONE:
				Log.i(TAG, "ACTION_TELEPHONE OK");
				json = new JSONObject(result);
				Log.i(TAG, result.toString());
				// Only OK changes the row; every other status just redraws the list.
				int status = json.getInt("status");
				if (status == Status_Code.MEMBER_STATUS_OK) {
					mPrivateDatas.get(5).put(
							"data", mContent);
				}
				privateAdapter.notifyDataSetChanged();
				break;

			case ACTION_ADDRESS:
				Log.i(TAG, "ACTION_ADDRESS OK");
				json = new JSONObject(result);
				Log.i(TAG, result.toString());
				resutlCode = json.getInt("status");
				if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
					mPrivateDatas.get(6).put(
							"data", mContent);
				}  else if (resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT) {
					AppTools.forceUpdate(mContext);
				}
				privateAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Three-argument form required by MyResponseHandler; it has an empty body here.
	 */
	@Override
	public void resultHandler(int action_type, String result, ImageView v) {

	}

	/**
	 * Draws the private rows straight from mPrivateDatas. A new row view is inflated on every call
	 * instead of reusing convertView. getItem and getItemId return placeholders because the click
	 * listeners work from the position alone.
	 */
	class SettingPrivateProfileAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return mPrivateDatas.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View mView = mInflater.inflate(
					R.layout.setting_profile_list_item, null);
			Map<String, String> mData = mPrivateDatas.get(position);

			TextView title = (TextView) mView.findViewById(R.id.item_title);
			title.setText(mData.get("label"));

			TextView needView = (TextView) mView
					.findViewById(R.id.requireTextView);

			needView.setText(mData.get("data"));
			return mView;
		}

	}

	class SettingPublicProfileAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return mPublicDatas.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View mView = mInflater.inflate(
					R.layout.setting_profile_list_item, null);
			Map<String, String> mData = mPublicDatas.get(position);
			String content = mData.get("data");
			// Public values pass through AppTools.formatString with 11 before display, while the
			// private adapter shows its values unchanged.
			content = AppTools.formatString(11, content);
			TextView title = (TextView) mView.findViewById(R.id.item_title);
			title.setText(mData.get("label"));

			TextView needView = (TextView) mView
					.findViewById(R.id.requireTextView);
			needView.setText(content);
			return mView;
		}
	}

	/**
	 * Shared by the background and avatar image views. The ids set in onCreate become the request
	 * code, so onActivityResult receives 100 or 101.
	 */
	private View.OnClickListener selectPictureListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(
					Intent.createChooser(intent,
							getString(R.string.main_select_picture)), v.getId());

		}
	};

	/**
	 * Reads the media DATA column from the first row the resolver returns for the URI. The result
	 * is null when the resolver gives no cursor.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null,
				null, null);
		if (null != cursor) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			res = cursor.getString(column_index);
		}
		return res;
	}

	/**
	 * Sends the pairs as a browser-compatible multipart form, with socket, connect and
	 * connection-manager timeouts of 20000 ms each. The pair named file_name is sent as the file
	 * found at its value path, and every other pair is sent as UTF-8 text.
	 */
	private String doMultiPost(final String url, List<NameValuePair> params,
			String file_name) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setSoTimeout(httpParameters, 20000);
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
		ConnManagerParams.setTimeout(httpParameters, 20000);
		httppost.setParams(httpParameters);

		try {
			MultipartEntity mpEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);

			for (int index = 0; index < params.size(); index++) {
				if (params.get(index).getName().equals(file_name)) {
					File f = new File(params.get(index).getValue());
					FileBody cbFile = new FileBody(f);
					mpEntity.addPart(file_name, cbFile);
				} else {
					mpEntity.addPart(params.get(index).getName(),
							new StringBody(params.get(index).getValue(),
									Charset.forName("UTF-8")));
				}
			}
			httppost.setEntity(mpEntity);

			// BasicResponseHandler returns the body as a string and throws for HTTP statuses of
			// 300 or above, so those replies land in the catch.
			ResponseHandler<String> reponseEntity = new BasicResponseHandler();
			String response = httpclient.execute(httppost, reponseEntity);
			return new String(response.getBytes(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Any failure, including a rejected HTTP status, yields the string 26, which onPostExecute
		// treats as error code 26.
		return "26";
	}
}
