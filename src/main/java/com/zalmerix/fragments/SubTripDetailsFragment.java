/*
 * Shows one stop of a trip, built from a serialized map passed in the fragment arguments.
 * onCreateView picks the stop's entry from parallel per-stop lists, fills its title, address,
 * description, rating, owner avatar, photo grid and photo time, and, outside preview mode, wires
 * the flower, comment, review, share and more buttons. Text can be converted between traditional
 * and simplified Chinese depending on a stored setting. The share button posts a Volley request
 * whose reply returns through resultHandler, which hands the server's command to AppTools.doShare.
 * mData and the per-stop lists are set once in onCreateView and later read by click listeners and
 * the share request.
 */
package com.zalmerix.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalmerix.AppController;
import com.zalmerix.CommentActivity;
import com.zalmerix.FlowerDetailsActivity;
import com.zalmerix.LoginActivity;
import com.zalmerix.MoreActivity;
import com.zalmerix.PhotoActivity;
import com.zalmerix.ProfileActivity;
import com.zalmerix.R;
import com.zalmerix.ReviewsActivity;
import com.zalmerix.interfaces.MyResponseHandler;
import com.zalmerix.interfaces.TripsOverallFragmentListener;
import com.zalmerix.params.AccountType;
import com.zalmerix.params.Constants;
import com.zalmerix.params.Status_Code;
import com.zalmerix.utils.AppTools;
import com.zalmerix.utils.FileUtil;
import com.zalmerix.utils.LayoutUtil;
import com.zalmerix.utils.RoundedImageView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import taobe.tec.jcc.JChineseConvertor;

/**
 * Implements MyResponseHandler so the share request's success and failure callbacks go to
 * resultHandler and errorHandler in this same fragment.
 */
public class SubTripDetailsFragment extends Fragment implements MyResponseHandler {
	
	private Context mContext;
	
	/**
	 * Map taken from the "data" argument; keys read here include trip_path, owner_nickname,
	 * main_title, collect_id, siteCount, the per-stop lists, owner_id, owner_group_id, trip_id,
	 * flowers, comments and partners.
	 */
	HashMap mData;
	
	/**
	 * Task type passed to resultHandler so the share-page reply is handled by its own switch
	 * branch.
	 */
	private static final int GET_SHARE_PAGE = 0;
	
	private SharedPreferences app_settings;
	/**
	 * Set in getSharePage before the request is queued and read later in getParams when Volley
	 * builds the POST body, so it must be assigned first.
	 */
	private String mSession_info;
	
	private int collect_id;
	private String owner_nickname;
	private String photo_link;
	private String title;
	
	/**
	 * One-based index of the stop shown; every per-stop list is read at position - 1, and the page
	 * label shows "position/size", for example 3/7.
	 */
	private int position;
	private int size;
	private String site_id;
	private String site_title = "";
	private String site_address = "";
	/**
	 * Server score that is halved for the rating bar, so 7 becomes 3.5 stars.
	 */
	private float site_recommand;
	private String site_recommand_descript = "";
	/**
	 * Time in seconds; it is multiplied by 1000 before use as epoch milliseconds, and 0 hides the
	 * date and time labels.
	 */
	private long site_recordtime;
	/**
	 * JSON array string whose objects each carry a "file" path or URL; parsed into photos.
	 */
	private String site_photos;
	private String site_total_user;

	/**
	 * Parallel lists from mData: entry i of each list describes the same stop, so they must all
	 * have at least size entries.
	 */
	private List<String> siteIds;
	private ArrayList<String> siteTitles;
	private List<String> siteAddress;
	private List<Integer> siteRecommands;
	private List<String> siteRecommand_descripts;
	private ArrayList<String> sitePhotos;
	private List<Long> siteRecordtime;
	private List<String> siteTotalUser;	

	/**
	 * Starts empty so a trip with no stops still reaches the photo layout code with zero photos.
	 */
	private List<String> photos = new ArrayList<String>();
	private List<Map> photoDatas;
	private AnimationDrawable photo1Animation = null;
	private AnimationDrawable photo2Animation = null;
	private AnimationDrawable photo3Animation = null;
	private AnimationDrawable photo4Animation = null;
	private AnimationDrawable photo5Animation = null;
	private final String TAG = getClass().getSimpleName();
	private TextView mainDetialReviewCount;
	private String recordTimeTextView;
	
	private boolean preview = false;
	
	public void setTripsOverallFragmentListener(TripsOverallFragmentListener l) {
		this.mTripsOverallFragmentListener = l;
	}
	
	TripsOverallFragmentListener mTripsOverallFragmentListener;

	/**
	 * When this is 0 the per-stop fields keep their defaults (empty strings, position 0) and no
	 * list is read.
	 */
	private int site_count = 0;
	
	/**
	 * True in preview mode: the avatar, photos and bottom buttons get no click listeners, and the
	 * counts are not filled.
	 */
	boolean mNoTripIdBottomButtonDisable;
	
	public void setNoTripIdBottomButtonDisable(boolean flag) {
		this.mNoTripIdBottomButtonDisable = flag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		// Unboxing casts below such as collect_id and siteCount throw if the map holds no value
		// for that key.
		mData = (HashMap)getArguments().getSerializable("data"); 
		photo_link = (String) mData.get("trip_path");
		owner_nickname = (String) mData.get("owner_nickname");
		title = (String) mData.get("main_title");
		collect_id = (Integer) mData.get("collect_id");
		recordTimeTextView = getArguments().getString("recordTimeTextView");

		// Read from the "preview" argument, which replaces any value given earlier through
		// setNoTripIdBottomButtonDisable.
		mNoTripIdBottomButtonDisable = getArguments().getBoolean("preview", false);
		
		// The file is named after the app_name string shared by the rest of the app.
		app_settings = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
		// Read once here, so the More button uses the account type as it was when the view was
		// created.
		accountType = app_settings.getInt("account_type", -1);
		// trans_type is only read for these three Chinese locales; elsewhere it stays -1 and no
		// text conversion runs.
		String lang = Locale.getDefault().toString();
		if (lang.equals("zh_TW") || lang.equals("zh_HK") || lang.equals("zh_CN")) {
			trans_type = app_settings.getInt("trans_type", 0);
		}

		site_count = (Integer)mData.get("siteCount");
		if (site_count > 0) {
			position = getArguments().getInt("position");			
			size = getArguments().getInt("size");

			
			siteIds = (List<String>)mData.get("siteId");
			siteTitles = (ArrayList<String>)mData.get("siteTitle");
			siteAddress = (List<String>)mData.get("siteAddress");
			siteRecommands = (List<Integer>)mData.get("siteRecommand");
			siteRecommand_descripts = (List<String>)mData.get("siteRecommand_descript");
			sitePhotos = (ArrayList<String>)mData.get("sitePhotos");
			siteRecordtime = (List<Long>)mData.get("siteRecordtime");
			siteTotalUser = (List<String>)mData.get("siteTotalUser");
			
			// position 1 reads index 0; a position of 0 with stops present would throw
			// IndexOutOfBoundsException.
			site_id = siteIds.get(position - 1);
			site_title = siteTitles.get(position - 1);
			site_address = siteAddress.get(position - 1);
			site_recommand = siteRecommands.get(position - 1);
			site_recommand_descript = siteRecommand_descripts.get(position - 1);
			site_recordtime = siteRecordtime.get(position - 1);
			site_photos = sitePhotos.get(position - 1);
			site_total_user = siteTotalUser.get(position - 1);
	
			// read photo url into list
			photos = new ArrayList<String>();
			
			// On a parse error the photos already added stay in the list, so a partly valid array
			// still shows its leading photos.
			try {
				JSONArray jsonArray = new JSONArray(site_photos);
				String file;
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					file = json.getString("file");
					photos.add(file);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		// Inflated without a parent, so the returned view is attached by the fragment host.
		View fragment_trips_overall_detail = inflater.inflate(R.layout.fragment_trips_details_sub, null);
		final LinearLayout mainTripOverallDetailMainLayout = (LinearLayout) fragment_trips_overall_detail.findViewById(R.id.mainTripOverallDetailMainLayout);
				
		if (!mNoTripIdBottomButtonDisable) {
			fragment_trips_overall_detail.findViewById(R.id.tripOverallMainAvatorDetailImageView).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), ProfileActivity.class);
							intent.putExtra("owner_id", ((Integer) mData.get("owner_id")).intValue());
							intent.putExtra("group_id", ((Integer) mData.get("owner_group_id")).intValue());
							startActivity(intent);
						}
					});
			fragment_trips_overall_detail.findViewById(R.id.tripOverallMainItemDetailOwner).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), ProfileActivity.class);
							intent.putExtra("owner_id", ((Integer) mData.get("owner_id")).intValue());
							intent.putExtra("group_id", ((Integer) mData.get("owner_group_id")).intValue());
							startActivity(intent);
						}
					});
		}
		
		
		// The drawable passed in mData is shown at once, then Glide loads the avatar URL into the
		// same view and replaces it when done.
		if (mData.get("owner_avatar_path") != null && mData.get("owner_avatar_path").toString().length() > 0) {
			final int owner_group_id = (Integer) mData.get("owner_group_id");
			RoundedImageView tripOverallMainAvatorDetailImageView = (RoundedImageView) fragment_trips_overall_detail
					.findViewById(R.id.tripOverallMainAvatorDetailImageView);

			ImageView gm_star = (ImageView)fragment_trips_overall_detail.findViewById(R.id.gm_star);
			tripOverallMainAvatorDetailImageView.setImageDrawable((Drawable) mData.get("avatar"));

			// Group id 1 gets the star badge and a colored border; every other group gets a
			// transparent border and no badge.
			if (owner_group_id == 1) {
				gm_star.setVisibility(View.VISIBLE);
				tripOverallMainAvatorDetailImageView.setBorderColor(mContext.getResources().getColor(R.color.gm_color));
				tripOverallMainAvatorDetailImageView.setBorderWidth(R.dimen.gm_star_width);
				tripOverallMainAvatorDetailImageView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
			} else {
				gm_star.setVisibility(View.GONE);
				tripOverallMainAvatorDetailImageView.setBorderColor(mContext.getResources().getColor(android.R.color.transparent));
				tripOverallMainAvatorDetailImageView.setBorderWidth(R.dimen.gm_star_width_none);
			}			

			Glide.with(getActivity())
			.load((String) mData.get("owner_avatar_path"))
			.diskCacheStrategy(DiskCacheStrategy.SOURCE)
			.skipMemoryCache(true)
			.into(
					(ImageView) fragment_trips_overall_detail
					.findViewById(R.id.tripOverallMainAvatorDetailImageView));
		}
		// trans_type 1 converts traditional to simplified, 2 does the reverse; if the converter
		// throws IOException the trimmed original text is kept.
		String v_site_title = site_title.trim();
		try {
	    	 if (trans_type == 1) {
	    		 v_site_title  = JChineseConvertor.getInstance().t2s(v_site_title);
			 } else if (trans_type == 2) {
				 v_site_title  = JChineseConvertor.getInstance().s2t(v_site_title);
			 }
		} catch (IOException e) {
			e.printStackTrace();
		}
		((TextView) fragment_trips_overall_detail
				.findViewById(R.id.mainTripOverallDetailTitle)).setText(v_site_title);
		((TextView) fragment_trips_overall_detail
				.findViewById(R.id.mainTripOverallDetailPage)).setText(String
				.valueOf(position) + "/" + size);
		((TextView) fragment_trips_overall_detail
				.findViewById(R.id.tripOverallMainItemDetailOwner)).setText((String) mData.get("owner_nickname"));
		
		((TextView) fragment_trips_overall_detail
				.findViewById(R.id.tripOverallMainItemDetailAddress)).setText(site_address.trim());
		
		String v_site_recommand_descript_lang = site_recommand_descript.trim();
		try {
	    	 if (trans_type == 1) {
	    		 v_site_recommand_descript_lang  = JChineseConvertor.getInstance().t2s(v_site_recommand_descript_lang);
			 } else if (trans_type == 2) {
				 v_site_recommand_descript_lang  = JChineseConvertor.getInstance().s2t(v_site_recommand_descript_lang);
			 }
		} catch (IOException e) {
			e.printStackTrace();
		}
		((TextView) fragment_trips_overall_detail
				.findViewById(R.id.tripOverallMainItemDetailDescipt)).setText(v_site_recommand_descript_lang);
		
	    ((RatingBar) fragment_trips_overall_detail.findViewById(R.id.tripOverallMainItemDetailRating)).setRating(
	    		Float.valueOf(site_recommand) / 2);

	    View photos_layout = null;
	    ImageView photo1 = null;
	    ImageView photo2 = null;
	    ImageView photo3 = null;
	    ImageView photo4 = null;
	    ImageView photo5 = null;
		//Set photos block view
	    switch (photos.size()) {
	    case 1:
	    	photos_layout = inflater.inflate(R.layout.photos_one_layout, null);
	    	photo1 = (ImageView) photos_layout.findViewById(R.id.photo1);
	    	break;
	    case 2:
	    	photos_layout = inflater.inflate(R.layout.photos_two_layout, null);
	    	photo1 = (ImageView) photos_layout.findViewById(R.id.photo1);
	    	photo2 = (ImageView) photos_layout.findViewById(R.id.photo2);
	    	break;
	    case 3:
	    	photos_layout = inflater.inflate(R.layout.photos_three_layout, null);
	    	photo1 = (ImageView) photos_layout.findViewById(R.id.photo1);
	    	photo2 = (ImageView) photos_layout.findViewById(R.id.photo2);
	    	photo3 = (ImageView) photos_layout.findViewById(R.id.photo3);
	    	break;
	    case 4:
	    	photos_layout = inflater.inflate(R.layout.photos_four_layout, null);
	    	photo1 = (ImageView) photos_layout.findViewById(R.id.photo1);
	    	photo2 = (ImageView) photos_layout.findViewById(R.id.photo2);
	    	photo3 = (ImageView) photos_layout.findViewById(R.id.photo3);
	    	photo4 = (ImageView) photos_layout.findViewById(R.id.photo4);
	    	break;
	    }
	    if (photos_layout == null) {
	    	photos_layout = inflater.inflate(R.layout.photos_five_layout, null);
	    	photo1 = (ImageView) photos_layout.findViewById(R.id.photo1); 
	    	photo2 = (ImageView) photos_layout.findViewById(R.id.photo2);
	    	photo3 = (ImageView) photos_layout.findViewById(R.id.photo3);
	    	photo4 = (ImageView) photos_layout.findViewById(R.id.photo4);
	    	photo5 = (ImageView) photos_layout.findViewById(R.id.photo5);
	    }
	    
		if (photos_layout == null) {
			return fragment_trips_overall_detail;
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int)LayoutUtil.convertDpToPx(getActivity(),300));
		// Inserted at child index 2 of the main layout with a fixed 300dp height, so that layout
		// must already hold at least two children.
		mainTripOverallDetailMainLayout.addView(photos_layout, 2, params);
		
		// Set photo time
		Long recordtime = site_recordtime * 1000;
		if (recordtime > 0) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(recordtime);
			c.getTime();
			SimpleDateFormat df = new SimpleDateFormat("yyyy.M.d", java.util.Locale.US);
			String date = df.format(c.getTime());
			// Locale.US keeps the AM/PM marker in English whatever the device language.
			SimpleDateFormat df2 = new SimpleDateFormat("hh:mm a", java.util.Locale.US);
			String time = df2.format(c.getTime());
			((TextView) photos_layout.findViewById(R.id.main_detail_photo_date)).setText(date);
			((TextView) photos_layout.findViewById(R.id.main_detail_photo_time)).setText(time);
		} else {
			((TextView) photos_layout.findViewById(R.id.main_detail_photo_date)).setVisibility(View.GONE);
			((TextView) photos_layout.findViewById(R.id.main_detail_photo_time)).setVisibility(View.GONE);
		}

        // Set actual photos
        for(int i = 0;i < photos.size() && i != 5;i++){
       	
        	// At most five photos are placed, since the loop stops at index 5 even when the list
        	// is longer.
        	Bitmap myBitmap = null;
        	// Any path containing "http" is left to Glide; other paths are decoded from local
        	// storage first.
        	if (photos.get(i).contains("http")) {
        		;
        	} else {
        		myBitmap = FileUtil.getBitmap(photos.get(i));
        	}

            switch(i){
            case 0:
            	// A slot missing from the inflated layout is skipped rather than dereferenced.
            	if (photo1 == null) {
            		continue;
            	}
            	// Photos open the photo viewer only outside preview mode
				if (mNoTripIdBottomButtonDisable) {
					;
				} else {
					// Each listener carries the slot index so the photo viewer opens at that
					// photo.
					photo1.setOnClickListener(new PhotoClickListener(0));
				}
    			// A null bitmap means a remote URL or a local file that failed to decode; both
    			// start the slot's loading animation and load through Glide, which reads the same
    			// string as a path or URL.
    			if (myBitmap == null) {
    				// The loading view's background must be an AnimationDrawable in the layout, or
    				// this cast throws.
    				photo1Animation = (AnimationDrawable)((ImageView)photos_layout.findViewById(R.id.photo1Loading)).getBackground();
    				photo1Animation.start();
    				Glide.with(getActivity())
    				.load(photos.get(i))
    				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
    				.skipMemoryCache(true)
    				.into(photo1);
    			} else
            		photo1.setImageBitmap(myBitmap);
            	break;
            case 1:
            	if (photo2 == null) {
            		continue;
            	}
				if (mNoTripIdBottomButtonDisable) {
					;
				} else {
					photo2.setOnClickListener(new PhotoClickListener(1));
				}
    			if (myBitmap == null) {
    				photo2Animation = (AnimationDrawable)((ImageView)photos_layout.findViewById(R.id.photo2Loading)).getBackground();
    				photo2Animation.start();
    				Glide.with(getActivity())
    				.load(photos.get(i))
    				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
    				.skipMemoryCache(true)
    				.into(photo2);
    			} else
            		photo2.setImageBitmap(myBitmap);
            	break;
            case 2:
            	if (photo3 == null) {
            		continue;
            	}
				if (mNoTripIdBottomButtonDisable) {
					;
				} else {
					photo3.setOnClickListener(new PhotoClickListener(2));
				}
    			if (myBitmap == null) {
    				photo3Animation = (AnimationDrawable)((ImageView)photos_layout.findViewById(R.id.photo3Loading)).getBackground();
    				photo3Animation.start();
    				Glide.with(getActivity())
    				.load(photos.get(i))
    				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
    				.skipMemoryCache(true)
    				.into(photo3);
    			} else {
            		photo3.setImageBitmap(myBitmap);
    			}
            	break;
            case 3:
            	if (photo4 == null) {
            		continue;
            	}
				if (mNoTripIdBottomButtonDisable) {
					;
				} else {
					photo4.setOnClickListener(new PhotoClickListener(3));
				}
    			if (myBitmap == null) {
    				photo4Animation = (AnimationDrawable)((ImageView)photos_layout.findViewById(R.id.photo4Loading)).getBackground();
    				photo4Animation.start();
    				Glide.with(getActivity())
    				.load(photos.get(i))
    				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
    				.skipMemoryCache(true)
    				.into(photo4);
    			} else
            		photo4.setImageBitmap(myBitmap);
            	break;
            case 4:
            	if (photo5 == null) {
            		continue;
            	}
    			if (mNoTripIdBottomButtonDisable) {
    				;
    			} else {
    				photo5.setOnClickListener(new PhotoClickListener(4));
    			}
    			if (myBitmap == null) {
    				photo5Animation = (AnimationDrawable)((ImageView)photos_layout.findViewById(R.id.photo5Loading)).getBackground();
    				photo5Animation.start();
    				Glide.with(getActivity())
    				.load(photos.get(i))
    				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
    				.skipMemoryCache(true)
    				.into(photo5);
    			} else
            		photo5.setImageBitmap(myBitmap);
            	break;
            }
        }
      
		// Counts and buttons are filled only outside preview mode; in preview they keep their
		// layout defaults.
		if (!mNoTripIdBottomButtonDisable) {
			((TextView) fragment_trips_overall_detail
					.findViewById(R.id.mainDetialFlowerCount))
					.setText((String) mData.get("flowers"));

			fragment_trips_overall_detail.findViewById(
					R.id.mainDetailFlowerButton).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									FlowerDetailsActivity.class);
							intent.putExtra("title", (String) mData.get("title"));
							intent.putExtra("trip_id", ((Integer) mData.get("trip_id")).intValue());
							// Request code 1000 is shared by the flower, comment and review
							// screens.
							startActivityForResult(intent, 1000);
						}
					});

			((TextView) fragment_trips_overall_detail
					.findViewById(R.id.mainDetialCommentCount))
					.setText((String) mData.get("comments"));

			fragment_trips_overall_detail.findViewById(
					R.id.mainDetailCommentButton).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									CommentActivity.class);
							intent.putExtra("title", (String) mData.get("title"));
							intent.putExtra("trip_id", ((Integer) mData.get("trip_id")).intValue());
							startActivityForResult(intent, 1000);
						}
					});
			
			// Enter reviewsActivity

			mainDetialReviewCount = (TextView) fragment_trips_overall_detail
					.findViewById(R.id.mainDetialReviewCount);
			// Review count comes from the current stop's entry, not from a trip-wide value.
			mainDetialReviewCount.setText(site_total_user);

			fragment_trips_overall_detail.findViewById(
					R.id.mainDetailReviewButton).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									ReviewsActivity.class);
							intent.putExtra("title", (String) mData.get("title"));
							// Reviews open for this stop's site_id, while flowers and comments use
							// the trip_id.
							intent.putExtra("site_id", site_id);
							startActivityForResult(intent, 1000);
						}
					});

			fragment_trips_overall_detail.findViewById(R.id.mainShareButton)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getSharePage();
						}
					});
			fragment_trips_overall_detail.findViewById(R.id.mainMoreButton)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// If it is not GUEST
							if (accountType == AccountType.USER) {
								Intent intent = new Intent(getActivity(), MoreActivity.class);
								intent.putExtra("title", title);
								intent.putExtra("trip_id", ((Integer) mData.get("trip_id")).intValue());
								intent.putExtra("collect_id", collect_id);
								intent.putExtra("photo_link", photo_link);
								intent.putExtra("owner_nickname", owner_nickname);
								intent.putExtra("recordTimeTextView", recordTimeTextView);
								startActivity(intent);
							} else {
								// If is Guest need show not login dialog
								checkIsGuest();
							}
						}
					});
		}
		return fragment_trips_overall_detail;
	}
	
	/**
	 * Builds a three-button prompt: Register and Sign In both open LoginActivity with the same
	 * origin flag but a different which_view, and Cancel only closes the dialog.
	 */
	private void checkIsGuest() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    final AlertDialog alert = builder.create();
	    alert.setMessage(getString(R.string.main_please_register_message));

	    alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.action_register), 
	    		new DialogInterface.OnClickListener() {
			
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	Intent intent = new Intent();
            	intent.putExtra("intent_from", Constants.FROM_MAIN);
            	intent.putExtra("which_view", Constants.LOGIN_REGISTER);
            	intent.setClass(getActivity(), LoginActivity.class);
            	startActivity(intent);
            }
	    });
	    
	    alert.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.action_sign_in), 
	    		new DialogInterface.OnClickListener() {
			
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	Intent intent = new Intent();
            	intent.putExtra("intent_from", Constants.FROM_MAIN);
            	intent.putExtra("which_view", Constants.LOGIN_LOGIN);
            	intent.setClass(getActivity(), LoginActivity.class);
            	startActivity(intent);
            }
	    });
	    
	    alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.main_cancel), 
	    		new DialogInterface.OnClickListener() {
			
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	;
            }
	    });
	    
		// Text sizes are set in onShow because the message view and the buttons only exist once
		// the dialog is shown.
		alert.setOnShowListener(new DialogInterface.OnShowListener() {
		    public void onShow(DialogInterface dialog) {
		        TextView textView = (TextView) alert.findViewById(android.R.id.message);
		        textView.setTextSize(24);

		        Button btnCancel = alert.getButton(DialogInterface.BUTTON_POSITIVE);
		        btnCancel.setTextSize(24);
		        
		        Button btnRegister = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
		        btnRegister.setTextSize(24);
		        
		        Button btnSignIn = alert.getButton(DialogInterface.BUTTON_NEUTRAL);
		        btnSignIn.setTextSize(24);
		    }
		});
	    
	    alert.show();
	}
	
	/**
	 * Builds fresh session info, posts the share-page request for this trip, and lets the Volley
	 * callbacks route the reply to resultHandler or errorHandler.
	 */
	private void getSharePage() {
		
		// Reloads the same preferences file as onCreateView to read the current session values.
		app_settings=getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
		String sessionId=app_settings.getString("session_id", "");
		String sessionKey=app_settings.getString("session_key", "");
		
		// plus 1
 		long sessionSequence=app_settings.getLong("session_sequence", 0);
 		
 		// The stored counter is raised by one and committed, then raised again locally: a stored 4
 		// becomes 5 on disk while 6 is used for this request.
 		SharedPreferences.Editor editor = app_settings.edit();
 		sessionSequence += 1;  		
 		editor.putLong("session_sequence", sessionSequence);
 		editor.commit();
 		// plus 1
 		sessionSequence += 1;  	
 		
 		// Must run before the request is queued, because getParams reads mSession_info when Volley
 		// builds the body.
 		mSession_info = AppTools.getSessionInfo(sessionId,sessionKey,sessionSequence);
 		
		String url = getString(R.string.api_url) +getString(R.string.api_trip_share_page);
		String tag_string_req = "share_page";
		StringRequest strReq = new StringRequest(Request.Method.POST, 
				url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.d(TAG, response.toString());
				resultHandler(GET_SHARE_PAGE, response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d(TAG, "Error: " + error.getMessage());
				// Any Volley failure, including a timeout after the retry, is reported with the
				// single network-fail code.
				errorHandler(Status_Code.MEMBER_STATUS_NETWORK_FAIL);
			}
		}) {

			/**
			 * Passing the request parameters
			 * */
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("session_info", mSession_info);
				// trip_id is unboxed from mData and sent as decimal text, for example 42 becomes
				// "42".
				params.put("trip_id",""+ ((Integer) mData.get("trip_id")).intValue());
				params.put("client_os", getString(R.string.os));
				params.put("client_version", getString(R.string.version));
				return params;
			}
		};
		// Adding request to request queue
		strReq.setRetryPolicy(new DefaultRetryPolicy(
				20000,//20s 
				1, 
				1.0F));
		// The tag groups this request in the shared queue under "share_page".
		AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Opens the photo viewer with every stop's photo JSON and title, so the viewer can page across
	 * stops starting from this stop and slot.
	 */
	class PhotoClickListener implements View.OnClickListener {
		private int mPhotoIndex;

		public PhotoClickListener(int photoIndex) {
			mPhotoIndex = photoIndex;
		}

		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), PhotoActivity.class);
			intent.putStringArrayListExtra("sitePhotos", sitePhotos);		
			intent.putStringArrayListExtra("siteTitles", siteTitles);
			intent.putExtra("nickname", (String) mData.get("owner_nickname"));
			// Converts the one-based position to the zero-based index that matches the lists
			// passed above.
			intent.putExtra("site_index", position - 1);
			intent.putExtra("photoIndex", mPhotoIndex);
			startActivity(intent);
		}
	}

	/**
	 * Filled in onCreateView from preferences and read by the More button listener.
	 */
	private int accountType;
	/**
	 * -1 means no conversion; it stays -1 unless the locale is one of the three Chinese variants.
	 */
	int trans_type = -1;
	@Override
	public void errorHandler(int errorcode) {
		// Shows the message AppTools maps to the code, used for network failures and for statuses
		// read from a malformed reply.
		AppTools.showErrorMessage(getActivity(), errorcode);
	}

	@Override
	public void resultHandler(int task_type, String response) {
		// Starts null so the catch block can tell whether the reply parsed as JSON before the
		// failure.
		JSONObject json = null;
		switch(task_type) {
		case GET_SHARE_PAGE:
			try {
				json = new JSONObject(response);
				Log.i(TAG, "GET_TRIP_FLOWER=" + response.toString());
				int resutlCode = json.getInt("status");

				// Only an OK status triggers sharing and the update status forces a client update;
				// any other status is ignored without a message.
				if (resutlCode == Status_Code.MEMBER_STATUS_OK) {
					String command = json.getString("command");
					// The value is not kept, but a missing "page" key still throws and goes to the
					// catch block.
					json.getString("page");
					
					// Shares with the server's command plus the trip title, partners, comment
					// count and owner nickname from mData.
					AppTools.doShare(getActivity(), command, (String) mData.get("main_title"), (String) mData.get("partners"), (String) mData.get("comments"), (String) mData.get("owner_nickname"));
				} else if (resutlCode == Status_Code.MEMBER_STATUS_NEED_UPDATE_CLIENT) {
					AppTools.forceUpdate(getActivity());
				}
			} catch (JSONException e) {
				// If the reply parsed but a later key was missing, the parsed status is passed to
				// errorHandler; an unparseable reply only prints the trace.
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
	public void resultHandler(int task_type, String response, ImageView profilePicture) {
		
	}
}
