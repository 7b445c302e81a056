/*
 * Builds a trip's overview page from a serialized map passed in the fragment arguments. The page
 * shows a numbered list of sites, a map with one numbered marker per site, the owner's avatar and
 * nickname, partners, labels and description. Titles and description are converted between
 * traditional and simplified Chinese when the default locale is one of three Chinese locales and
 * the stored trans_type asks for it. Unless the preview flag is set, buttons are wired to open
 * profile, flower, comment and more screens. A share button posts a request through the app's
 * Volley queue, and the reply goes to resultHandler. The fragment forwards lifecycle calls to its
 * MapView and persists a flag that hides a first-time overlay.
 */
package com.zalmerix.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalmerix.AppController;
import com.zalmerix.CommentActivity;
import com.zalmerix.FlowerDetailsActivity;
import com.zalmerix.GMapActivity;
import com.zalmerix.MoreActivity;
import com.zalmerix.ProfileActivity;
import com.zalmerix.R;
import com.zalmerix.interfaces.MyResponseHandler;
import com.zalmerix.interfaces.TripsOverallFragmentListener;
import com.zalmerix.params.AccountType;
import com.zalmerix.params.Constants;
import com.zalmerix.params.Status_Code;
import com.zalmerix.utils.AppTools;
import com.zalmerix.utils.RoundedImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import taobe.tec.jcc.JChineseConvertor;

/**
 * Implements MyResponseHandler so the share request's listeners can report back through
 * resultHandler and errorHandler; setTripsOverallFragmentListener must be called before a site row
 * is tapped, because row clicks call the listener directly.
 */
public class MainTripDetailsFragment_GMap extends Fragment implements MyResponseHandler {

	private final String TAG = getClass().getSimpleName();
	/**
	 * Read from the same preview argument; when true, the profile links and the flower, comment,
	 * share and more buttons are left without click handlers.
	 */
	boolean mNoTripIdBottomButtonDisable;
	TripsOverallFragmentListener mTripsOverallFragmentListener;
	HashMap mData;
	/**
	 * -1 means no conversion and is kept for every locale except the three Chinese ones checked
	 * below, where a stored 1 converts traditional to simplified and 2 the reverse.
	 */
	int trans_type = -1;
	TextView tripOverallMainItemPartner;
	/**
	 * Built in getSharePage and read later by the request's getParams, which Volley calls when it
	 * sends the request.
	 */
	private String mSession_info;
	/**
	 * Maps "key0", "key1", and so on to the label strings, so a numeric label id from the trip
	 * data resolves by its index in the string array.
	 */
	private Map<String, String> labelsMap;
	private SharedPreferences app_settings;
	private Context mContext;
	private int accountType;
	private boolean preview = false;

	/**
	 * Task type passed to resultHandler for the share-page reply.
	 */
	private static final int GET_SHARE_PAGE = 0;
	private String photo_link;
	private String owner_nickname;
	private String title;
	private String recordTimeTextView;
	private int collect_id;
	/**
	 * Kept in a field because the MapView must also receive the fragment's pause, resume and
	 * destroy calls.
	 */
	private MapView view_map;

	public void setTripsOverallFragmentListener(
			TripsOverallFragmentListener tripsOverallFragmentListener) {
		this.mTripsOverallFragmentListener = tripsOverallFragmentListener;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// This local hides the preview field and picks which label array builds labelsMap, so
		// preview and normal trips map the same numeric ids to different text.
		boolean preview = getArguments().getBoolean("preview", false);

		String[] labelsStr;
		if (preview) {
			labelsStr = this.getResources().getStringArray(R.array.labels);
		} else {
			labelsStr = this.getResources().getStringArray(R.array.labels2);
		}

		labelsMap = new HashMap<String, String>();
		// With an array of three strings, the keys key0, key1 and key2 are stored.
		for (int i = 0; i < labelsStr.length; i++) {
			labelsMap.put("key" + i, labelsStr[i]);
		}

		// The map must hold collect_id, owner_group_id and descript, because the first two are
		// unboxed to int and descript is trimmed without a null check.
		mData = (HashMap) getArguments().getSerializable("data");
		photo_link = (String) mData.get("trip_path");
		owner_nickname = (String) mData.get("owner_nickname");
		title = (String) mData.get("main_title");
		recordTimeTextView = getArguments().getString("recordTimeTextView");
		collect_id = (int) mData.get("collect_id");
		mNoTripIdBottomButtonDisable = getArguments().getBoolean("preview", false);
		View view = inflater.inflate(R.layout.fragment_trips_details_main_g,
				container, false);
		tripOverallMainItemPartner = (TextView) view
				.findViewById(R.id.tripOverallMainItemPartner);

		app_settings = getActivity().getSharedPreferences(
				getString(R.string.app_name), Context.MODE_PRIVATE);
		// -1 when no account type has been stored; compared with AccountType.USER when the more
		// button is tapped.
		accountType = app_settings.getInt("account_type", -1);

		String lang = java.util.Locale.getDefault().toString();
		// Locale.toString gives language_COUNTRY, so only these three exact locales enable
		// conversion; plain zh or any other variant keeps trans_type at -1.
		if (lang.equals("zh_TW") || lang.equals("zh_HK") || lang.equals("zh_CN")) {
			trans_type = app_settings.getInt("trans_type", 0);
		}
		mContext = getActivity();

		LinearLayout tripOverallMainLinearLayout = (LinearLayout) view
				.findViewById(R.id.tripOverallMainLinearLayout);
		tripOverallMainLinearLayout.setOrientation(LinearLayout.VERTICAL);

		// siteTitle, siteAddress and siteLatLng are parallel lists indexed by site; the marker
		// loop reads addresses and positions by the title index, so both must be at least as long
		// as siteTitles.
		List<String> siteTitles = (List<String>) mData.get("siteTitle");
		if (siteTitles != null) {
			for (int i = 0; i < siteTitles.size(); i++) {
				String siteTitle = siteTitles.get(i);
				View view_item = inflater.inflate(R.layout.trips_details_main_item, null);
				TextView imageViewNumber = (TextView) view_item.findViewById(R.id.imageViewNumber);
				imageViewNumber.setText(String.valueOf(i+1));

				// The view id is the zero-based index, so the click handler recovers it and
				// reports a one-based site number; tapping the third row calls whichChild(3).
				view_item.setId(i);
				view_item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mTripsOverallFragmentListener.whichChild(v.getId() + 1);
					}
				});

				// If the converter throws IOException, the title is shown unconverted.
				try {
					if (trans_type == 1) {
						siteTitle = JChineseConvertor.getInstance().t2s(siteTitle);
					} else if (trans_type == 2) {
						siteTitle = JChineseConvertor.getInstance().s2t(siteTitle);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				((TextView) view_item.findViewById(R.id.siteNameTextView)).setText(siteTitle);
				// Inserting at index i keeps the rows in site order, placed ahead of any children
				// the layout already holds.
				tripOverallMainLinearLayout.addView(view_item, i);
			}
			// measure(0, 0) passes UNSPECIFIED specs, so the layout computes its natural size once
			// all rows are added.
			tripOverallMainLinearLayout.measure(0, 0);
		}

		Bundle bundle = new Bundle();
		view_map = (MapView) view.findViewById(R.id.mapView);
		// The MapView gets an empty bundle rather than savedInstanceState, so no earlier map state
		// is restored.
		view_map.onCreate(bundle);
		// The UI settings below hide the my-location button and the zoom controls while still
		// turning on the user's location layer.
		GoogleMap map = view_map.getMap();
		map.getUiSettings().setMyLocationButtonEnabled(false);
		map.getUiSettings().setZoomControlsEnabled(false);
		map.setMyLocationEnabled(true);
		MapsInitializer.initialize(getActivity());

		// Markers are collected here as well as added to the map, so the mask's click handler can
		// hand the same list to GMapActivity.
		final ArrayList markerList = new ArrayList<MarkerOptions>();
		List<String> siteAddress = (List<String>) mData.get("siteAddress");
		List<LatLng> siteLatLngs = (List<LatLng>) mData.get("siteLatLng");
		if (siteTitles != null) {
			for (int i = 0; i < siteTitles.size(); i++) {

				MarkerOptions marker = null;
				marker = new MarkerOptions();
				String text = String.valueOf(i+1);
				Resources resources = getActivity().getResources();
				// Density converts dp to pixels: at a density of 2.0 the number text is 36 px
				// tall.
				float scale = resources.getDisplayMetrics().density;
				// A fresh copy of the pin drawable is decoded for every site because each marker
				// gets its own number painted on it.
				Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.navigation2);
				Bitmap.Config bitmapConfig =bitmap.getConfig();
				// set default bitmap config if none
				if(bitmapConfig == null) {
					bitmapConfig = Bitmap.Config.ARGB_8888;
				}
				// resource bitmaps are imutable,
				// so we need to convert it to mutable one
				bitmap = bitmap.copy(bitmapConfig, true);

				Canvas canvas = new Canvas(bitmap);
				// new antialised Paint
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				// text color - white
				paint.setColor(Color.rgb(255, 255, 255));
				// text size in pixels
				paint.setTextSize((int) (18 * scale));

				// draw text to the Canvas

				Rect textBounds = new Rect();
				paint.getTextBounds(text, 0, text.length(), textBounds);
				// Centers the number: for a 60 px wide icon and a 20 px wide number, x is 20; y
				// adds half the text height because drawText places text by its baseline.
				int x = (bitmap.getWidth() / 2) - (textBounds.width() / 2);
				int y = (bitmap.getHeight() / 2) + (textBounds.height() / 2);

				// The drawing point is moved left by 1 plus 2*scale pixels and up by 2*scale
				// pixels; at scale 2 that is 5 px left and 4 px up.
				canvas.drawText(text, x-1-(2*scale), y-(2*scale), paint);
				// set marker options
				marker.position(siteLatLngs.get(i)).title(siteTitles.get(i))
						.icon(BitmapDescriptorFactory
								.fromBitmap(bitmap)
						).snippet(siteAddress.get(i));

				markerList.add(marker);

				// The camera is moved on every iteration, so it ends centered on the last site at
				// zoom 10.5.
				map.addMarker(marker);
				CameraUpdate center = CameraUpdateFactory.newLatLngZoom(
						siteLatLngs.get(i), 10.5f);
				map.moveCamera(center);
			}
		}

		// Taps on mapViewMask open GMapActivity, passing the marker list built above and the site
		// photo list in one HashMap extra.
		view.findViewById(R.id.mapViewMask).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> sitePhotos = (ArrayList<String>)mData.get("sitePhotos");
				Map data = new HashMap();
				data.put("markerList", markerList);
				data.put("sitePhotos", sitePhotos);
				Intent intent = new Intent(getActivity(), GMapActivity.class);
				intent.putExtra("data", (HashMap<String, List<String>>)data);
				getActivity().startActivity(intent);
			}
		});
		// The map is resumed here as well as in the fragment's onResume, right after its markers
		// are set.
		view_map.onResume();

		int owner_group_id = (int) mData.get("owner_group_id");
		RoundedImageView tripOverallMainAvatorImageView = (RoundedImageView) view
				.findViewById(R.id.tripOverallMainAvatorImageView);
		ImageView gm_star = (ImageView)view.findViewById(R.id.gm_star);
		tripOverallMainAvatorImageView.setImageDrawable((Drawable) mData.get("avatar"));
		// Owners in group 1 get the star badge and a colored avatar border; all others get a
		// transparent border and no star.
		if (owner_group_id == 1) {
			gm_star.setVisibility(View.VISIBLE);
			tripOverallMainAvatorImageView.setBorderColor(mContext.getResources().getColor
					(R.color.gm_color));
			tripOverallMainAvatorImageView.setBorderWidth(R.dimen.gm_star_width);
			tripOverallMainAvatorImageView.setBackgroundColor(mContext.getResources().getColor
					(android.R.color.transparent));
		} else {
			gm_star.setVisibility(View.GONE);
			tripOverallMainAvatorImageView.setBorderColor(mContext.getResources().getColor
					(android.R.color.transparent));
			tripOverallMainAvatorImageView.setBorderWidth(R.dimen.gm_star_width_none);
		}

		// In preview the avatar and the nickname both stay unclickable.
		if (!mNoTripIdBottomButtonDisable) {
			view.findViewById(R.id.tripOverallMainAvatorImageView).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), ProfileActivity.class);
							intent.putExtra("owner_id", (int) mData.get("owner_id"));
							intent.putExtra("group_id", (int) mData.get("owner_group_id"));
							startActivity(intent);
						}
					});

			view.findViewById(R.id.tripOverallMainItemOwner).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), ProfileActivity.class);
							intent.putExtra("owner_id", (int) mData.get("owner_id"));
							intent.putExtra("group_id", (int) mData.get("owner_group_id"));
							startActivity(intent);
						}
					});
		}

		// Without an avatar path, the drawable set from the data map stays in place; with one,
		// Glide replaces it, caching the source on disk and skipping the memory cache.
		if (mData.get("owner_avatar_path") != null && mData.get("owner_avatar_path").toString()
				.length() > 0) {
			Glide.with(getActivity())
					.load((String) mData.get("owner_avatar_path"))
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.skipMemoryCache(true)
					.into((RoundedImageView) view.findViewById(R.id.tripOverallMainAvatorImageView));
		}

		String main_title = (String) mData.get("main_title");
		try {
			if (trans_type == 1) {
				main_title = JChineseConvertor.getInstance().t2s(main_title);
			} else if (trans_type == 2) {
				main_title = JChineseConvertor.getInstance().s2t(main_title);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		((TextView) view.findViewById(R.id.mainTripOverallTitle))
				.setText(main_title);
		((TextView) view.findViewById(R.id.tripOverallMainItemOwner))
				.setText((String) mData.get("owner_nickname"));
		tripOverallMainItemPartner.setText((String) mData.get("partners"));
		// Tapping the partners text lets it wrap onto up to 30 lines.
		tripOverallMainItemPartner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tripOverallMainItemPartner.setSingleLine(false);
				tripOverallMainItemPartner.setMaxLines(30);
			}
		});

		// For example, a labels value of "2","5" loses its quotes, splits into 2 and 5, and shows
		// the key2 and key5 strings joined by commas; StringUtils.join writes an id with no
		// labelsMap entry as an empty item.
		String labels = (String) mData.get("labels");
		if (labels != null) {
			labels = labels.replace("\"", "");
			String[] labelNames = labels.split(",");
			for (int i = 0; i < labelNames.length; i++) {
				labelNames[i] = labelsMap.get("key" + labelNames[i]);
			}

			((TextView) view.findViewById(R.id.tripOverallMainItemLabels)).setText(StringUtils.join(labelNames, ","));
		}

		String descript = ((String) mData.get("descript")).trim();
		try {
			if (trans_type == 1) {
				descript = JChineseConvertor.getInstance().t2s(descript);
			} else if (trans_type == 2) {
				descript = JChineseConvertor.getInstance().s2t(descript);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		((TextView) view.findViewById(R.id.tripOverallMainItemDescipt)).setText(descript);

		if (!mNoTripIdBottomButtonDisable) {
			((TextView) view.findViewById(R.id.mainFlowerCount)).setText((String) mData.get("flowers"));

			view.findViewById(R.id.mainFlowerButton).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), FlowerDetailsActivity.class);
							intent.putExtra("title", (String) mData.get("title"));
							intent.putExtra("trip_id", (int) mData.get("trip_id"));
							// The flower and comment screens both start with request code 1000.
							startActivityForResult(intent, 1000);
						}
					});

			((TextView) view.findViewById(R.id.mainCommentCount)).setText((String) mData.get("comments"));

			view.findViewById(R.id.mainCommentButton).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), CommentActivity.class);
							intent.putExtra("title", (String) mData.get("title"));
							intent.putExtra("trip_id", (int) mData.get("trip_id"));
							startActivityForResult(intent, 1000);
						}
					});

			view.findViewById(R.id.mainShareButton).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							getSharePage();
						}
					});

			view.findViewById(R.id.mainMoreButton).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Only user accounts open MoreActivity; any other stored type,
							// including the -1 default, gets the guest prompt.
							if (accountType == AccountType.USER) {
								Intent intent = new Intent(getActivity(), MoreActivity.class);
								intent.putExtra("title", title);
								intent.putExtra("trip_id", (int) mData.get("trip_id"));
								intent.putExtra("collect_id", collect_id);
								intent.putExtra("photo_link", photo_link);
								intent.putExtra("owner_nickname", owner_nickname);
								intent.putExtra("recordTimeTextView", recordTimeTextView);
								startActivity(intent);
							} else {
								checkIsGuest();
							}
						}
					});
		}

		return view;
	}

	/**
	 * Shows the guest prompt with FROM_MAIN as its source.
	 */
	private void checkIsGuest() {
		AppTools.showGuest(getActivity(), getActivity(), Constants.FROM_MAIN);
	}

	/**
	 * Writes trip_main_click so the overlay stays hidden next time, then pauses the map before
	 * calling the superclass.
	 */
	@Override
	public void onPause() {
		SharedPreferences.Editor editor = app_settings.edit();
		editor.putBoolean("trip_main_click", true);
		editor.commit();
		view_map.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {

		// While the flag is unset, both overlay layers stay visible until filterLayout2 is tapped;
		// the flag is written right after, so every later resume hides them at once.
		boolean trip_main_click = app_settings.getBoolean("trip_main_click", false);

		final View filterLayout1 = getView().findViewById(R.id.filterLayout1);
		final View filterLayout2 = getView().findViewById(R.id.filterLayout2);


		if (trip_main_click) {

			filterLayout1.setVisibility(View.GONE);
			filterLayout2.setVisibility(View.GONE);

		} else {

			filterLayout2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					filterLayout1.setVisibility(View.GONE);
					filterLayout2.setVisibility(View.GONE);

				}
			});
		}

		SharedPreferences.Editor editor = app_settings.edit();
		editor.putBoolean("trip_main_click", true);
		editor.commit();

		view_map.onResume();
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Destroys the MapView along with the view it was created in during onCreateView.
		view_map.onDestroy();
		super.onDestroyView();
	}

	private void getSharePage() {
		// Preferences are fetched again here; the session id, key and sequence all come from them.
		app_settings = getActivity().getSharedPreferences(
				getString(R.string.app_name), Context.MODE_PRIVATE);
		String session_id = app_settings.getString("session_id", "");
		String session_key = app_settings.getString("session_key", "");
		long session_sequence = app_settings.getLong("session_sequence", 0);
		SharedPreferences.Editor editor = app_settings.edit();
		// The incremented sequence is committed before the request is built, so each share attempt
		// moves the stored counter forward even if the request later fails.
		editor.putLong("session_sequence", ++session_sequence);
		editor.commit();
		mSession_info = AppTools.getSessionInfo(session_id, session_key,
				++session_sequence);

		String url = getString(R.string.api_url)
				+ getString(R.string.api_trip_share_page);

		String tag_string_req = "share_page";

		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, response.toString());
						resultHandler(GET_SHARE_PAGE, response);
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d(TAG, "Error: " + error.getMessage());
				errorHandler(Status_Code.MEMBER_STATUS_NETWORK_FAIL);
			}
		}) {
			// Volley calls getParams when it encodes the POST body, so mSession_info and trip_id
			// are read at send time.
			@Override
			protected Map<String, String> getParams() {

				Map<String, String> params = new HashMap<String, String>();
				params.put("session_info", mSession_info);
				
				params.put("trip_id", "" + (int) mData.get("trip_id"));
				params.put("client_os", getString(R.string.os));
				params.put("client_version", getString(R.string.version));

				return params;
			}

		};
		// Sets a 20-second timeout together with Volley's default retry count and backoff
		// multiplier.
		strReq.setRetryPolicy(new DefaultRetryPolicy(20000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// The tag lets the shared queue identify share requests.
		AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
	}

	@Override
	public void errorHandler(int errorcode) {
		// Shows the message for the code through AppTools, using the context captured in
		// onCreateView.
		AppTools.showErrorMessage(mContext, errorcode);
	}

	@Override
	public void resultHandler(int taskType, String result) {
		JSONObject json = null;
		switch (taskType) {

			case GET_SHARE_PAGE:
				try {
					json = new JSONObject(result);
					Log.i(TAG, "GET_TRIP_FLOWER=" + result.toString());
					int resutlCode = json.getInt("status");
					// On success the command string and the trip fields go to AppTools.doShare; a
					// need-update status forces a client update, and other statuses show nothing.
					if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
						String command = json.getString("command");
						json.getString("page");
						AppTools.doShare(getActivity(), command, (String)mData.get("main_title"), (String)mData.get("partners"), (String)mData.get("comments"), (String)mData.get("owner_nickname"));
					} else {
						if (resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT) {
							AppTools.forceUpdate(mContext);
						}
					}
				} catch (JSONException e) {
					// json stays null when the response is not valid JSON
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

	@Override
	public void resultHandler(int taskType, String result, ImageView v) {

	}
}
