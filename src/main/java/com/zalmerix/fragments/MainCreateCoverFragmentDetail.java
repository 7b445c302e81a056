/*
 * Shows and edits one trip site: a grid of site photos above a five-row list holding the site's
 * title, record time, address, a recommendation score and a description. onCreateView builds both
 * from the SiteData this fragment holds, and every later edit writes back into that same SiteData
 * object, which the list adapter also receives. Row taps open a title dialog or launch editor
 * activities with startActivityForResult, and onActivityResult copies the returned values into the
 * site before handleTripData redraws the rows. Picking a photo runs handleImage, which compresses
 * it, reads its EXIF time and coordinates, and may reverse-geocode them through Volley to fill the
 * address row.
 */
package com.zalmerix.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalmerix.CreateTripActivity;
import com.zalmerix.EditAMapActivity;
import com.zalmerix.EditGMapActivity;
import com.zalmerix.EditTripActivity;
import com.zalmerix.EditTripActivity2;
import com.zalmerix.R;
import com.zalmerix.adapters.CreateCoverDetailListAdapter;
import com.zalmerix.data.Photo;
import com.zalmerix.data.SiteData;
import com.zalmerix.params.Constants;
import com.zalmerix.params.Status_Code;
import com.zalmerix.utils.AppTools;
import com.zalmerix.utils.DataUtil;
import com.zalmerix.utils.FileUtil;
import com.zalmerix.utils.GeoDegree;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row indexes are fixed by the order onCreateView adds the rows: 0 title, 1 record time, 2
 * address, 3 score, 4 description. The click handler, handleTripData, handleImage and the
 * broadcast receiver all reach rows by these numbers, so reordering the rows means changing every
 * get(n) call.
 */
@SuppressLint("InflateParams")
public class MainCreateCoverFragmentDetail extends Fragment {
	
	private static final String TAG =  "MainCreateCoverFragmentDetail";
	
	final String manufacturer = Build.MANUFACTURER;
	
	/**
	 * The site's photo list. It is handed back to mSiteData through setPhotos after each add or
	 * removal, and handleImage adds a photo only while it holds fewer than six.
	 */
	private List<Photo> mPhotos;

	private GridviewAdapter mAdapter;

	/**
	 * Position of this site in the host trip's site list. It is saved in onSaveInstanceState and
	 * is the only way to find the site again when the system rebuilds the fragment.
	 */
	private int mIndex;

	private SharedPreferences mSettings;

	/**
	 * Both flags are read from the app's private preferences in onCreateView and default to true
	 * when unset. Together they choose the map editor for the address row and the geocoding
	 * service used by handleImage.
	 */
	private boolean isTaiwan;
	private boolean hasGooglePlay;
	
	private Handler handler = new Handler();
	private Map<Integer, ImageView> imageViewMap = new HashMap<Integer, ImageView>();
	
	 ListView createCoverDetailListView;
	
	 private CreateCoverDetailListAdapter createCoverDetailListAdapter;
	 
	 /**
	  * One map per list row, each with a "label" and a "require" value. A "require" equal to the
	  * main_cover_require or main_cover_not_gps_data string marks the row as unset, and the
	  * handlers compare against those strings to decide whether a real value exists.
	  */
	 private List<HashMap> mCreateCoverDetailAdapterDatas = new ArrayList<HashMap>();
	 
	 protected boolean isEditMode = true;

	/**
	 * Grid entries for GridviewAdapter. An entry with a "file" key is a photo; an entry without
	 * one is a control slot. The keys "delete" and "delete_sign" switch photos and the last slot
	 * into delete mode. Starting from one empty entry, k photos for k up to 4 give k photos
	 * followed by an add slot and a delete slot, so k + 2 entries.
	 */
	private List<Map<String, String>> mDatas = new ArrayList<Map<String, String>>();

	private SiteData mSiteData;
	
	/**
	 * Written only by the Google reverse-geocoding response and then copied into the address row
	 * and the site.
	 */
	private String formatted_address = null;

		/**
		 * Progress dialog opened by handleImage. Each branch that ends the image work, including
		 * the Volley callbacks, cancels it when it is non-null.
		 */
		private ProgressDialog dialog;
	
		//Date Format
		private SimpleDateFormat df = new SimpleDateFormat("yyyy-M-dd  hh:mm a", Locale.US);
	
		private LayoutInflater mInfalter;
	
			
		public MainCreateCoverFragmentDetail() {
			super();
		}
		/**
		 * Used when the caller supplies the site directly. A system-recreated fragment goes
		 * through the no-argument constructor instead, which is why onCreateView falls back to the
		 * saved index.
		 */
		public MainCreateCoverFragmentDetail(SiteData siteData) {
			super();
			mSiteData = siteData;
		}
		public void setIndex(int index) {
			mIndex = index;
		}
		public void setSiteData(SiteData siteData) {
			mSiteData = siteData;
		}
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// Only the index is saved. The site object itself is looked up again from the host
			// activity on recreation.
			outState.putInt("index", mIndex);
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			// recreated by the system through the no-argument constructor: the page edits its
			// site in the screen's own trip again
			if (mSiteData == null && savedInstanceState != null) {
				// This fallback casts the host to CreateTripActivity and reads the site at the
				// saved index from its trip upload data. Hosting this fragment in any other
				// activity would throw here.
				mIndex = savedInstanceState.getInt("index");
				mSiteData = ((CreateTripActivity) getActivity()).getTripUploadData().getSite().get(mIndex);
			}
			mInfalter = getLayoutInflater(savedInstanceState);
			mSettings = getActivity().getSharedPreferences(getString(R.string.app_name),
					Context.MODE_PRIVATE);
			
			// Both flags default to true when the preference has never been written.
			isTaiwan = mSettings.getBoolean("isTaiwan", true);
			hasGooglePlay = mSettings.getBoolean("hasGooglePlay", true);
			
			// This empty map is the grid's first entry. With no photos it is the only entry, and
			// GridviewAdapter draws it as the add-photo control.
			HashMap<String, String> cover = new HashMap<String, String>();
			
			View view = inflater.inflate(R.layout.fragment_main_create_cover_detail,
					null);

			mDatas.add(cover);
			GridView gridView = (GridView) view.findViewById(R.id.gridView);

			gridView.setAdapter(mAdapter = new GridviewAdapter(getActivity()));
			mAdapter.notifyDataSetChanged();
			
			HashMap siteTitle = new HashMap<String, String>();
			siteTitle.put("label", getString(R.string.main_view_word));
			
			// A site with a non-empty title shows that title. Otherwise the row shows the
			// main_cover_require placeholder, which the title dialog later treats as "no title".
			boolean validData = (mSiteData != null) & !mSiteData.getTitle().isEmpty();
		
			
			if(validData){
	
				siteTitle.put("require", mSiteData.getTitle());
			
			} else {
				
				siteTitle.put("require", getString(R.string.main_cover_require));
				
			}
			
			mCreateCoverDetailAdapterDatas.add(siteTitle);
			
			HashMap time = new HashMap<String, String>();
			time.put("label", getString(R.string.main_time_word));
		 
			
			HashMap near = new HashMap<String, String>();
			near.put("label", getString(R.string.main_near_word));
			
			HashMap again = new HashMap<Integer, String>();
			again.put("label", getString(R.string.main_near_again));

			HashMap recommand = new HashMap<String, String>();
			recommand.put("label", getString(R.string.main_near_recommand));

				
				// The record time is stored in seconds and multiplied by 1000 for Calendar. For
				// example, 1,500,000,000 s becomes 1,500,000,000,000 ms. A value of 0 or less
				// counts as unset and shows the placeholder.
				if(	(mSiteData != null) &
						(mSiteData.getRecordtime() > 0)
					) {
	
	
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(mSiteData.getRecordtime() * 1000);
				String dateText = df.format(c.getTime());
	
				time.put("require", dateText);
				
				} else {
					time.put("require", getString(R.string.main_cover_require));
				}
			
			mCreateCoverDetailAdapterDatas.add(time);
			
			
			// An empty address shows main_cover_not_gps_data. handleImage later checks for that
			// exact string before it reverse-geocodes or saves photo coordinates.
			if(	(mSiteData != null) &
				!mSiteData.getAddress().isEmpty()
			){
			 
				near.put("require", mSiteData.getAddress());
			} else {
				near.put("require", getString(R.string.main_cover_not_gps_data));
				
			}
			mCreateCoverDetailAdapterDatas.add(near);

			
			// A score of 0 or less is replaced by 5, both in the row and in the site itself. Every
			// site leaves this screen with a score of at least 1.
			if(	(mSiteData != null) &
					(mSiteData.getRecommand() > 0)
				) {

				again.put("require", mSiteData.getRecommand());
				
			} else {
				again.put("require", 5);
				mSiteData.setRecommand(5);
			}
			
			mCreateCoverDetailAdapterDatas.add(again);
			
			if(	(mSiteData != null) &
					!mSiteData.getRecommand_dscript().isEmpty()
				){
			 
				recommand.put("require", mSiteData.getRecommand_dscript());
			} else {
				
				recommand.put("require", getString(R.string.main_cover_require));
			}
			
			mCreateCoverDetailAdapterDatas.add(recommand);

			// Existing photos are replayed through the same insertion rules as handleImage so the
			// grid keeps its control slots. Starting from [add], the first photo gives [p1, add,
			// del], and the second gives [p1, p2, add, del].
			mPhotos = mSiteData.getPhotos();
			if (mPhotos == null) {
				mPhotos = new ArrayList<Photo>();
			} else {
				for (int i = 0; i < mPhotos.size(); i++) {
					Photo photo = mPhotos.get(i);
					String file = photo.getFile();
					Map<String, String> gridData = new HashMap<String, String>();
					gridData.put("file", file);
	
					// Three size cases. Below 2 entries, the photo goes before the lone slot and a
					// delete slot is appended. From 3 to 5 entries, the photo goes before the last
					// two slots. At exactly 6 entries ([p1..p4, add, del]) the fifth photo is
					// inserted at index 4 and the last slot is dropped, leaving [p1..p5, slot].
					// GridviewAdapter then draws that last slot as the delete control.
					if (mDatas.size() < 2) {
						mDatas.add(mDatas.size() - 1, gridData);
						mDatas.add(new HashMap<String, String>());
					} else if (mDatas.size() >= 3 && mDatas.size() <= 5) {
						mDatas.add(mDatas.size() - 2, gridData);
					} else if (mDatas.size() == 6) {
						mDatas.add(mDatas.size() - 2, gridData);
						mDatas.remove(mDatas.size() - 1);
					}
					mAdapter.notifyDataSetChanged();
				}
			}

			createCoverDetailListView = (ListView) view.findViewById(R.id.createCoverDetailListView);
			
			createCoverDetailListAdapter = new CreateCoverDetailListAdapter(getActivity(), mCreateCoverDetailAdapterDatas,mSiteData);
			createCoverDetailListView.setAdapter(createCoverDetailListAdapter);
			
	        // Fixes the list height to the sum of its rows. For example, 5 rows of 60 px with 2 px
	        // dividers give 300 + 4 × 2 = 308 px. It must run after the adapter is set, because
	        // the method returns early while the adapter field is null.
	        setListViewHeightBasedOnChildren(createCoverDetailListView);
	        
	        createCoverDetailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(final AdapterView<?> parent, View view, final int position,
						long id) {

					final Intent intent = new Intent();
					
					Bundle arguments = new Bundle();
					
					// Row 3, the score, has no case here, so taps on it do nothing in this
					// listener.
					switch (position) {
						
						case 0:
							final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							 
					               builder.setTitle(getString(R.string.main_site_input_title));
					       
					               final EditText titleEditText = new EditText(getActivity());
					               
					               // The dialog is prefilled only when the row holds a real title,
					               // not the placeholder. The trimmed text is also written to the
					               // site before the user confirms.
					               String data = (String) createCoverDetailListAdapter.getDatas().get(0).get("require");
					               
					               if(!data.equals(getString(R.string.main_cover_require))){
					            	   
					            	   titleEditText.setText(data.trim());
					            	   mSiteData.setTitle(data.trim());
					               
					               }
					       
					               builder.setView(titleEditText);
					               
					               builder.setPositiveButton(getString(R.string.main_confirm), new DialogInterface.OnClickListener() {
					                   @Override
					                   public void onClick(DialogInterface dialog, int which) {
					                	  
					                	  // A non-empty trimmed title replaces both the row and
					                	  // the site title. An empty one restores the placeholder
					                	  // and clears the site title to "".
					                	  String title = titleEditText.getText().toString().trim();
					                	  
					                	  if(title.length() > 0){

					                	    createCoverDetailListAdapter.getDatas().get(0).put("require", title);
					       
						                  	mSiteData.setTitle(title.trim());
	
					                	  } else {
	
					                		  createCoverDetailListAdapter.getDatas().get(0).put("require", getString(R.string.main_cover_require));
					                		  mSiteData.setTitle("");
	
					                	  }
					                	  
					                	  createCoverDetailListAdapter.notifyDataSetChanged();
					                      
					                   }
					               });
					               
					               builder.setNegativeButton(getString(R.string.main_cancel), new DialogInterface.OnClickListener() {
					               
					                   @Override
					                   public void onClick(DialogInterface dialog, int which) {
					                       dialog.cancel();
					                   }
					               });
					               
					               final AlertDialog alert = builder.create();
					          
					           alert.setOnShowListener(new DialogInterface.OnShowListener() {
				
					               @Override
					               public void onShow(DialogInterface dialog) {
					            	
					                   // The buttons exist only after the dialog is shown, so
					                   // resizing them has to happen in onShow. toggleSoftInput
					                   // then opens the keyboard for the EditText.
					                   Button btnPositive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
					                   btnPositive.setTextSize(24);
					           
					                   Button btnNegative = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
					           
					                   btnNegative.setTextSize(24);
					                   
					                   InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					           
					                   imm.toggleSoftInput(0, 0);
					               }
					           });
					           
					           alert.show();
					           
					           break;
						
						case 1:
							
							// The current record time, in seconds, goes to EditTripActivity.
							// onActivityResult reads the edited value back from the "time" extra
							// under the same request code.
							long dateTime = mSiteData.getRecordtime();
							
							arguments.putInt("edit_trip", Constants.DO_EDIT_TIME);
							arguments.putLong("data", dateTime);
							
							intent.setClass(getActivity(), EditTripActivity.class);
							intent.putExtras(arguments);
							MainCreateCoverFragmentDetail.this.startActivityForResult(intent, Constants.DO_EDIT_TIME);
							break;
		
						case 2:

							// The address is passed only when the row holds a real address. The
							// photo list is passed so the map screen can use it, and
							// onActivityResult may receive a replacement list under "photos".
							String gpsData = (String) createCoverDetailListAdapter.getDatas().get(2).get("require");
							
							if(!gpsData.equals(getString(R.string.main_cover_not_gps_data))){
								
								arguments.putString("data", gpsData);
							}
		
							if(mPhotos != null) {
		 
								arguments.putSerializable("photos", (Serializable) mPhotos);							
							}
								
							// EditGMapActivity is used only when both isTaiwan and hasGooglePlay
							// are true. Every other combination opens EditAMapActivity.
							if(isTaiwan) {
								
								if(hasGooglePlay) {
									
									intent.setClass(getActivity(), EditGMapActivity.class);
								
								} else {
									
									intent.setClass(getActivity(), EditAMapActivity.class);
								
								}
								
							} else {	
				
								intent.setClass(getActivity(), EditAMapActivity.class);

							}

							intent.putExtras(arguments);
							
							MainCreateCoverFragmentDetail.this.startActivityForResult(intent, Constants.DO_EDIT_LOC);
							
							break;
							
						case 4:
							
							// The description is passed only when it is not the placeholder. The
							// result returns under the "think" extra with request code
							// DO_EDIT_THINK.
							String think = (String) createCoverDetailListAdapter.getDatas().get(4).get("require");
							
							if(!think.equals(getString(R.string.main_cover_require))){
								
								arguments.putString("data", think);
							
							}
							
							arguments.putInt("edit_trip", Constants.DO_EDIT_THINK);
						
							intent.setClass(getActivity(), EditTripActivity2.class);
							
							intent.putExtras(arguments);
							
							MainCreateCoverFragmentDetail.this.startActivityForResult(intent, Constants.DO_EDIT_THINK);
						
							break;
							
					}
				}
			});
			return view;
		}
	    /****
	     * Sets the height of the ListView so that all of its items are shown.
	     ****/
	    private void setListViewHeightBasedOnChildren(ListView listView) {
	        // Each row view is built fresh by the adapter and measured with unspecified size (0,
	        // 0) to get its natural height.
	        if (createCoverDetailListAdapter == null) 
	            return;

	        int totalHeight = 0;
	        
	        for (int i = 0; i < createCoverDetailListAdapter.getCount(); i++) {
	        	
	            View listItem = createCoverDetailListAdapter.getView(i, null, listView);
	            listItem.measure(0, 0);
	            totalHeight += listItem.getMeasuredHeight();
	        }
	        
	        ViewGroup.LayoutParams params = listView.getLayoutParams();
	        // Dividers fall only between rows, hence count − 1. An adapter with zero rows would
	        // give −1 × divider.
	        params.height = totalHeight + (listView.getDividerHeight() * (createCoverDetailListAdapter.getCount() - 1));
	        listView.setLayoutParams(params);
	
	    }
	    
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
		}

		private final int PICK_IMAGE = 100;
		

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Canceled results are ignored for every request code, so the site keeps its previous
			// values.
			if (resultCode == Activity.RESULT_OK) {
				
				Bundle bundle = data.getExtras();
				long result ;
				
				switch (requestCode) {
				
					case PICK_IMAGE:
						handleImage(data);
						break;
		
					case Constants.DO_EDIT_TIME:
			    	
		    		if(bundle != null){
		    		
		    			// A returned time of 0 or less is treated as "no change".
		    			result = bundle.getLong("time");
		    			
		    			if (result > 0) {
		    				
							Log.d(TAG, "DO_EDIT_TIME result=" + result);
						
							mSiteData.setRecordtime(result);
						
							handleTripData(mSiteData);
		    			}
		    		}
		    		break;
			    	
				case Constants.DO_EDIT_LOC:
					
					if(bundle != null){
						
						// Missing extras fall back to an empty address, town 0 and coordinates 0.
						// The site's photos are replaced only when the map screen returns a list.
						String gpsData = bundle.getString("address", "");
						int town = bundle.getInt("town", 0);
						double longitude = bundle.getDouble("longitude", 0);
						double latitude = bundle.getDouble("latitude", 0);
						List<Photo> photos = (List<Photo>) bundle.getSerializable("photos");
						
						mSiteData.setLatitude(latitude);
						mSiteData.setLongitude(longitude);
						
						mSiteData.setAddress(gpsData);
						
						mSiteData.setTown(town);
						
						if(photos != null) {
							mSiteData.setPhotos(photos);
						}
					
						handleTripData(mSiteData);
					}
					
					break;
					
				case Constants.DO_EDIT_THINK:
					
						if(bundle != null){
							
							String think = bundle.getString("think");
							
							if(think != null){
							
								mSiteData.setRecommand_dscript(think);
								handleTripData(mSiteData);
							}
							
						}
					break;
						
					default:
						break;
				}
			}
		}

		/**
		 * Redraws rows 1, 2 and 4 from the site data. The time row is updated only for a positive
		 * time, so an unset time keeps whatever the row already shows. The title and score rows
		 * are left untouched.
		 */
		private void handleTripData(SiteData siteData){
			
			long dateTime = siteData.getRecordtime();
	
			if(dateTime > 0) {
				
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(dateTime * 1000);
				String dateText = df.format(c.getTime());
				
				mCreateCoverDetailAdapterDatas.get(1).put("require", dateText);
	
			}
			
			String think = siteData.getRecommand_dscript();
			
			if(think != null && think.length() > 0) {
				
				mCreateCoverDetailAdapterDatas.get(4).put("require", think);
	
			} else {
				
				mCreateCoverDetailAdapterDatas.get(4).put("require", getString(R.string.main_cover_require));

			}
			
			String address = mSiteData.getAddress();
			
			if(address != null && address.length() > 0) {
				
				mCreateCoverDetailAdapterDatas.get(2).put("require", address);
	
			} else {
				
				mCreateCoverDetailAdapterDatas.get(2).put("require", getString(R.string.main_cover_not_gps_data));

			}
			
			createCoverDetailListAdapter.notifyDataSetChanged();
			
		}
		
		private void handleImage(Intent data) {
	
			// Without a content Uri the method only cancels the progress dialog, through the final
			// else branch.
			Uri uri = data.getData();
	
			if (uri != null) {
				
				dialog = ProgressDialog.show(getActivity(), "查詢中", "請稍候", true);
		
				// The picked content is first copied to a local file, and the EXIF reads below use
				// that copy. The compressed JPEG is named after the current time in milliseconds
				// inside the public Pictures directory.
				String filePath = FileUtil.copyFile(uri, getActivity());
				
				File cacheDir = Environment.getExternalStoragePublicDirectory(
		                Environment.DIRECTORY_PICTURES);
				
				File fileCompress = new File(cacheDir, (new Date().getTime()) + ".jpg");
				
				Bitmap bitmap = FileUtil.getCompressBitmap(filePath, fileCompress);
		        
				// getCompressBitmap returning null is the only failure signal here. In that case
				// no grid entry or photo is created.
				if (bitmap == null) {
		
					Toast.makeText(getActivity(), getString(R.string.main_file_error),
							Toast.LENGTH_LONG).show();
					dialog.cancel();
				} else {
						
					// The bitmap only confirms that compression worked; the grid loads the
					// compressed file from disk, so its memory is freed at once.
					bitmap.recycle(); // 釋放 bitmap 記憶體
					System.gc();
			
					Map<String, String> gridDate = new HashMap<String, String>();
					gridDate.put("file", fileCompress.toString());
	
					// Same insertion rules as in onCreateView, with the compressed file's path as
					// the grid entry.
					if (mDatas.size() < 2) {
						mDatas.add(mDatas.size() - 1, gridDate);
						mDatas.add(new HashMap<String, String>());
					} else if (mDatas.size() >= 3 && mDatas.size() <= 5) {
						mDatas.add(mDatas.size() - 2, gridDate);
					} else if (mDatas.size() == 6) {
						mDatas.add(mDatas.size() - 2, gridDate);
						mDatas.remove(mDatas.size() - 1);
					}
	
					mAdapter.notifyDataSetChanged();
	
					// getLatLong writes latitude into index 0 and longitude into index 1 only when
					// the EXIF holds coordinates, so the array stays {0, 0} otherwise.
					final float[] latlong = new float[2];
					
					String datetime = null;
					try {
						ExifInterface exif = new ExifInterface(filePath);
						exif.getLatLong(latlong);
						
						if(latlong[0] == 0 || latlong[1] == 0) {
		
							new GeoDegree(exif);
							
				        }
						
						// If the copied file lacks a capture time, the original file path from the
						// media store is tried next.
						datetime = exif.getAttribute(ExifInterface.TAG_DATETIME);
						
						if(datetime == null) {
							String realPath = GetPathFromUri(getActivity(), uri);
						
							if(realPath != null) {
							
								try {
									
									exif = new ExifInterface(realPath);
									datetime = exif.getAttribute(ExifInterface.TAG_DATETIME);
	
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
		
						}
						
						if(datetime != null) {
							
							try {
								// The EXIF time is parsed with Constants.DATETIME_FORMATTER, shown
								// in the time row, and stored in seconds. This happens only while
								// the row still shows the placeholder, so a time chosen earlier is
								// never overwritten.
								long milliseconds = Constants.DATETIME_FORMATTER.parse(datetime).getTime();
								
				                Calendar c = Calendar.getInstance();
				                c.setTimeInMillis(milliseconds);

								SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd  hh:mm a", Locale.US);
				                final String time = df.format(c.getTime());
				         
			    	        	Log.i(TAG, "DATETIME:" + time);
		    	        	
				                String field = (String) createCoverDetailListAdapter.getDatas().get(1).get("require");
		
				                if(field.equals(getString(R.string.main_cover_require))) {
		
			    	        		createCoverDetailListAdapter.getDatas().get(1).put("require",time);							
	
				                	createCoverDetailListAdapter.notifyDataSetChanged();
				                	mSiteData.setRecordtime(milliseconds / 1000);
		    	        			
			    	        	}
			    	        	
							} catch (ParseException e) {
								e.printStackTrace();
							}
						
						} else {
						
		                // With no EXIF time at all, the current moment is used instead, under the
		                // same rule that only a placeholder time row is filled.
		                Calendar c = Calendar.getInstance();
		                
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd  hh:mm a", Locale.US);
		                final String time = df.format(c.getTime());
		         
		    	        	Log.i(TAG, "DATETIME:" + time);
	    	        	
		                String field = (String) createCoverDetailListAdapter.getDatas().get(1).get("require");

		                if(field.equals(getString(R.string.main_cover_require))) {

	    	        		createCoverDetailListAdapter.getDatas().get(1).put("require",time);							
	
		                	createCoverDetailListAdapter.notifyDataSetChanged();
		                	mSiteData.setRecordtime(c.getTimeInMillis() / 1000);
	    	        			
	    	        	}
		                
		                String realPath = GetPathFromUri(getActivity(), uri);
						
						if(realPath != null) {
						
							try {
								
								new ExifInterface(realPath);
	
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
		                
	              }
						
					} catch (IOException e) {
						// An unreadable EXIF block is reported as "not a picture". The grid entry
						// added above stays in place, and the code below still runs with whatever
						// coordinates were read.
						e.printStackTrace();
						dialog.cancel();
						Toast.makeText(getActivity(), getString(R.string.main_not_picture_file), Toast.LENGTH_LONG).show();
					}
					
		// Try getting the geographic coordinates if they are not already available
		// via the Exif interface	
					
					if(latlong[0] > 0 && latlong[1] > 0){
					
						// Coordinates count as present only when both values are above zero. They
						// go into the site every time, but into the "latitude" and "longitude"
						// preferences only while the address row is still unset.
						Map<String, ?> itemLoc = (Map<String, ?>) createCoverDetailListAdapter.getDatas().get(2);
						 
						if(itemLoc.get("require").toString().equals(getString(R.string.main_cover_not_gps_data))){
							
							SharedPreferences.Editor ed = mSettings.edit();
					         
					         ed.putString("longitude", String.valueOf(latlong[1]));
					         ed.putString("latitude", String.valueOf(latlong[0]));
					
							 ed.commit();
							
						}
	    	        	
	    	        	mSiteData.setLatitude(latlong[0]);
	    	        	mSiteData.setLongitude(latlong[1]);
	    	        	
		            }else if(latlong[0] == 0 || latlong[1] == 0 ){
		            	
						// When either coordinate is zero, the EXIF of the original media-store
						// file is tried before giving up. The toast is shown only if the address
						// is still unset.
						String realPath = GetPathFromUri(getActivity(), uri);
		
						if(realPath != null) {
		           
		             ExifInterface exif;
		                
				        try {
				        	
							exif = new ExifInterface(realPath);
							exif.getLatLong(latlong);
							
						} catch (IOException e) {
							e.printStackTrace();
						}
							
				         if(latlong[0] > 0 && latlong[1] > 0){
	
							Map<String, ?> itemLoc = (Map<String, ?>) createCoverDetailListAdapter.getDatas().get(2);
							 
							if(itemLoc.get("require").toString().equals(getString(R.string.main_cover_not_gps_data))){
								
								SharedPreferences.Editor ed = mSettings.edit();
						         
						         ed.putString("longitude", String.valueOf(latlong[1]));
						         ed.putString("latitude", String.valueOf(latlong[0]));
						
								 ed.commit();
								
							}
		    	        	
		    	        	mSiteData.setLatitude(latlong[0]);
		    	        	mSiteData.setLongitude(latlong[1]);
					         
				   		 } else {
				   			 
				   				Map<String, ?> itemLoc = (Map<String, ?>) createCoverDetailListAdapter.getDatas().get(2);
								 
								if(itemLoc.get("require").toString().equals(getString(R.string.main_cover_not_gps_data))){
							  		 
									Toast.makeText(getActivity(), getString(R.string.main_no_gps_info), Toast.LENGTH_LONG).show();
				   				   		 
				   			 	}
				   		 }
		            }else{
		            	
		            	// Reached when a coordinate is negative, since both the positive and the
		            	// zero cases are handled above.
		            	Map<String, ?> itemLoc = (Map<String, ?>) createCoverDetailListAdapter.getDatas().get(2);
						 
						if(itemLoc.get("require").toString().equals(getString(R.string.main_cover_not_gps_data))){
					  		 
							Toast.makeText(getActivity(), getString(R.string.main_no_gps_info), Toast.LENGTH_LONG).show();
		   				   		 
		   			 	}
		            }
					}
	
					try {
						
						// The Photo is added to the list before its date is set. The same object
						// is then updated, so the list entry receives the date too.
						Photo photo = new Photo();
						
						photo.setLongitude(latlong[1]);
						photo.setLatitude(latlong[0]);
						photo.setFile(fileCompress.getPath());
						
						// The list grows only up to six photos. Beyond that the grid still shows
						// the new entry, but the site's photo list does not gain it.
						if(mPhotos.size() < 6){
							mPhotos.add(photo);
							
				        	mSiteData.setPhotos(mPhotos);
	
				        }
						
						if(datetime != null) {
							// The EXIF time is stored as whole seconds cast to int. A photo
							// without a capture time gets 0.
							photo.setDate((int) (Constants.DATETIME_FORMATTER.parse(datetime).getTime() / 1000));
						} else {
							photo.setDate(0L);
						}
						
					} catch (ParseException e) {
						
						if (dialog != null) {
							dialog.cancel();
						}
						
						e.printStackTrace();
	
					}
					
				 	// Reverse geocoding runs only while the address row is unset and both
				 	// coordinates are positive. In every other case the progress dialog is simply
				 	// cancelled.
				 	Map<String, ?> item = (Map<String, ?>) createCoverDetailListAdapter.getDatas().get(2);
					 
					if(item.get("require").toString().equals(getString(R.string.main_cover_not_gps_data))){
	
					if(latlong[0] > 0 && latlong[1] > 0) {
		
						RequestQueue mQueue = Volley.newRequestQueue(getActivity());
						
						if(isTaiwan) {
						
							// The request asks for Traditional Chinese results for
							// "latitude,longitude". The response listener takes the first entry of
							// "results", its formatted_address, and its address_components string
							// for DataUtil.getTown_tw.
							String url = getString(R.string.google_geocode_url) + "?language=zh-TW&latlng="
										+ latlong[0] + "," + latlong[1] + "&sensor=true";
							
							StringRequest stringRequest = new StringRequest(url, 
									
									new Response.Listener<String>() {
		            
			                @Override
							public void onResponse(String response) {
								
								Log.d("TAG", response);
								
								try {
									
									// A missing key makes the org.json getters throw
									// JSONException, which is caught below and cancels the dialog.
									// An empty "results" array leaves the address row unchanged.
									JSONObject json = new JSONObject(response);
									
									JSONArray resultArray = json.getJSONArray("results");
									
									if(resultArray != null && resultArray.length() > 0) {
									
										JSONObject item = resultArray.getJSONObject(0);
										formatted_address = item.getString("formatted_address");
										
										String address_components = item.getString("address_components");
										
										if(formatted_address != null){
											
											int town = DataUtil.getTown_tw(address_components);
				    	        			mSiteData.setTown(town);
		
									        createCoverDetailListAdapter.getDatas().get(2).put("require", formatted_address);
			    	        		mSiteData.setAddress(formatted_address);						
									
									createCoverDetailListAdapter.notifyDataSetChanged();
									
								} else {
									
									Toast.makeText(getActivity(), "無法取得座標", Toast.LENGTH_LONG).show();
									
									if (dialog != null) {
										dialog.cancel();
									}
								
								}
									
			        		}
								
								if (dialog != null) {
									dialog.cancel();
								}
								
								} catch (JSONException e) {
									e.printStackTrace();
									if (dialog != null) {
										dialog.cancel();
									}
								}
			                    
			                }
			            
			                }, 
			                new Response.ErrorListener() {
		            
			                @Override
			                public void onErrorResponse(VolleyError error) {
			                    
			                	Log.e("TAG", error.getMessage(), error);
			                	
			                	AppTools.showErrorMessage(getActivity(), Status_Code.MEMBER_STATUS_NETWORK_FAIL);
			                	
								if (dialog != null) {
									dialog.cancel();
								}
			                }
			            
			                }) {

			            @Override
			            public Map<String, String> getHeaders() throws AuthFailureError {
			                Map<String, String> params = new HashMap<String, String>();
			                params.put("Accept-Language", "zh-TW,zh;q=0.8,en-US;q=0.6,en;q=0.4,zh-CN;q=0.2");
							return params;
			            }

			        };
			        // 20-second timeout per attempt, Volley's default retry count, and a backoff
			        // multiplier of 1, so the timeout does not grow between retries.
			        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,1f));
					
					mQueue.add(stringRequest);

					} else {
						
						// This path reads a "result" object whose formatted_address and
						// addressComponent feed the address row and DataUtil.getTown_cn. Here
						// formatted_address is a local variable, so the fragment field is left as
						// it was.
						String url = getString(R.string.baidu_geocode_url) + "?ak=YOUR_BAIDU_AK&location="
								+ latlong[0] + "," + latlong[1] + "&output=json&pois=1";
					
						StringRequest stringRequest = new StringRequest(url, 
								
								new Response.Listener<String>() {
	            
			                @Override
			                public void onResponse(String response) {
		                    
		                    	Log.d("TAG", response);
		                    
			                	try {
			                		
			                		JSONObject json = new JSONObject(response);
			                		
			                		String result = json.getString("result");
		                    
			                		if(result != null && result.length() > 0) {
		                    
			                			JSONObject resultItem = new JSONObject(result);
		                    		
			                    		String formatted_address = resultItem.getString("formatted_address");
		
			                    		String address_components = resultItem.getString("addressComponent");
		                    	
		                    		if(formatted_address != null){
		                    			
		                    			int town = DataUtil.getTown_cn(address_components);
	    	        					mSiteData.setTown(town);

			                    	    createCoverDetailListAdapter.getDatas().get(2).put("require", formatted_address);
	    			        		mSiteData.setAddress(formatted_address);
			                    	
			                    	createCoverDetailListAdapter.notifyDataSetChanged();
		    			        		
			                    	} else {
			                    		
			                    		Toast.makeText(getActivity(), "无法取得座标", Toast.LENGTH_LONG).show();
			                    		
			    						if (dialog != null) {
			    							dialog.cancel();
			    						}
			                    	
			                    	}
			                    	
			                	}
		                    
			                	if (dialog != null) {
			                		dialog.cancel();
			                	}
		                    
			                	} catch (JSONException e) {
			                		e.printStackTrace();
		    						// Unlike the Google path, a malformed response here also shows
		    						// the network-failure message.
		    						AppTools.showErrorMessage(getActivity(), Status_Code.MEMBER_STATUS_NETWORK_FAIL);
		    						if (dialog != null) {
		    							dialog.cancel();
		    						}
			                	}
			                	
		                	}
	            
				            }, 
		            
				            new Response.ErrorListener() {
	            
				            @Override
				            public void onErrorResponse(VolleyError error) {
		                    
				            	Log.e("TAG", error.getMessage(), error);
			                		
		    					AppTools.showErrorMessage(getActivity(), Status_Code.MEMBER_STATUS_NETWORK_FAIL);

		    					if (dialog != null) {
		    						dialog.cancel();
		    					}
				            }
	            
				            }) {

		                @Override
		                public Map<String, String> getHeaders() throws AuthFailureError {
		                    Map<String, String> params = new HashMap<String, String>();
		                    params.put("Accept-Language", "zh-TW,zh;q=0.8,en-US;q=0.6,en;q=0.4,zh-CN;q=0.2");
	    					return params;
		                }

			        };
			        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,1f));
					
					mQueue.add(stringRequest);
	    					
					}
					} else {
						if (dialog != null) {
							dialog.cancel();
						}
					}
				} else {
					if (dialog != null) {
						dialog.cancel();
					}
				}
			}
		}
		}
	
		
		/**
		 * Returns a filesystem path for the Uri. A file: Uri gives its own path; any other Uri is
		 * queried for the media store "_data" column. A null cursor, an empty cursor, or any
		 * exception gives null, and callers skip the second EXIF read on null.
		 */
		public String GetPathFromUri(Context context, Uri selectedImageUri) {
			
			String path = null;
			
			try {
				  if(selectedImageUri.toString().startsWith("file:")){
					   path = selectedImageUri.getPath();
				  }else{
					  String[] filePathColumn = { "_data" };
					  Cursor cursor = context.getContentResolver().query(selectedImageUri, filePathColumn , null, null , null);
					  if(cursor!=null){
						  cursor.moveToFirst();                               
						  int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						  // Guards against an empty result or a column index beyond the cursor's
						  // columns before reading the string.
						  if((cursor.getCount()<1)||(cursor.getColumnCount()<(columnIndex+1))){
							  cursor.close();
							  return null;
						  }
						  path = cursor.getString(columnIndex);
						  cursor.close();
					  }
				  }
			} catch (Exception e) {
			  return null;
			}

			return path;
		}
		
		
		 @Override
		    public void onResume() {
		        super.onResume();
		        // The receiver is active only between onResume and onPause, so broadcasts sent
		        // while the fragment is paused are missed. Each registration is paired with the
		        // unregister in onPause.
		        getActivity().registerReceiver(receiver, new IntentFilter("com.zalmerix.android.service.receiver"));
		    }

		    @Override
		    public void onPause() {
		        super.onPause();
		        getActivity().unregisterReceiver(receiver);
		    }
		    
	    private BroadcastReceiver receiver = new BroadcastReceiver() {

			@Override
	        public void onReceive(Context context, Intent intent) {
	        	
				// The "value" extra is written into the address row for every broadcast. It is
				// saved into the site only when "position" is above zero, and that extra defaults
				// to −1 when absent.
				int result = intent.getIntExtra("position", -1);
	            intent.getStringExtra("key");
	            String data =  intent.getStringExtra("value");
	            
	            String address = (String) createCoverDetailListAdapter.getDatas().get(2).put("require", data);
	            
	            createCoverDetailListAdapter.notifyDataSetChanged();
	        
	            if (result > 0 ) {
	       	
		            if(mSiteData != null){
		
		            	mSiteData.setAddress(data);
		            
		            }
		            
		            createCoverDetailListAdapter.getDatas().get(2).put("require", data);

					createCoverDetailListAdapter.notifyDataSetChanged();
					
	            }
			}
	    };
	    
	    
		/**
		 * Draws the photo grid from mDatas. Each call inflates a new item view without reusing
		 * convertView. Which control a slot shows depends on its position relative to the end of
		 * the list and on its "delete" and "delete_sign" flags.
		 */
		class GridviewAdapter extends BaseAdapter {
			private Context mContext;
	
			public GridviewAdapter(Context context) {
				mContext = context;
			}
	
			@Override
			public int getCount() {
				return mDatas.size();
			}
	
			@Override
			public Object getItem(int position) {
				return mDatas.get(position);
			}
	
			@Override
			public long getItemId(int position) {
				return 0;
			}
	
			@SuppressLint("InflateParams")
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.fragment_main_create_cover_detail_item, null,
						false);
	
				// With no photos, the single entry is the add control.
				if (mDatas.size() == 1 && position == mDatas.size() - 1) {
	        		ImageView createCoverDetailSignImageView = (ImageView) view.findViewById(R.id.createCoverDetailSignImageView);
		        		
	        		createCoverDetailSignImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.cover_site_add));
	        		createCoverDetailSignImageView.setOnClickListener(onClickListener);
	       
				} else {
	
					String file = mDatas.get(position).get("file");
	
					if (file != null) {
		        		ImageView createCoverDetailImageView = (ImageView) view.findViewById(R.id.createCoverDetailImageView);

		        		Glide.with(getActivity()).load(new File(file)).diskCacheStrategy(DiskCacheStrategy.SOURCE).skipMemoryCache(true).into(createCoverDetailImageView);
	
						// A photo marked "delete" shows its delete icon. Tapping it drops the
						// photo from mPhotos by file path and from the grid by position.
						if (mDatas.get(position).get("delete") != null) {
							view.findViewById(R.id.createCoverDetailImageViewIcon).setVisibility(View.VISIBLE);
							view.findViewById(R.id.createCoverDetailImageViewIcon)
									.setOnClickListener(new View.OnClickListener() {
	
										@Override
										public void onClick(View v) {
											String file = mDatas.get(position).get("file");
											removePhoto(file);
											// removePhoto replaces mPhotos with a new list, so the
											// site must be pointed at that new list again here.
											mSiteData.setPhotos(mPhotos);
											mDatas.remove(position);
											mAdapter.notifyDataSetChanged();
										}
									});
						} else {
							view.findViewById(R.id.createCoverDetailImageViewIcon).setVisibility(View.GONE);
						}
					} else if (position == mDatas.size() - 2) {
	
		        		ImageView createCoverDetailSignImageView = (ImageView) view.findViewById(R.id.createCoverDetailSignImageView);
		        		createCoverDetailSignImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.cover_site_add));
	
		        		createCoverDetailSignImageView.setOnClickListener(onClickListener);
	
					} else if (position == mDatas.size() - 1
							&& mDatas.get(position).get("delete_sign") == null) {
	
		        		ImageView createCoverDetailSignImageView = (ImageView) view.findViewById(R.id.createCoverDetailSignImageView);
		        		createCoverDetailSignImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.cover_site_delete));
		        		
		        		createCoverDetailSignImageView
								.setOnClickListener(new View.OnClickListener() {
	
									@Override
									public void onClick(View v) {
										// Every photo is marked "delete". With 4 photos or fewer,
										// the delete slot is removed, and the slot that becomes
										// last is flagged as the cancel control. For example, [p1,
										// p2, add, del] becomes [p1*, p2*, cancel].
										int count = 0;
										for (Map<String, String> item : mDatas) {
											if (item.get("file") != null && item.get("delete") == null) {
												item.put("delete", "1");
												count++;
											}
										}
										// With 5 photos ([p1..p5, slot]) nothing is removed, and
										// the single slot turns into the cancel control.
										if (count <= 4) {
											mDatas.remove(mDatas.size() - 1);
										}
										mDatas.get(mDatas.size() - 1).put("delete_sign", "1");
										mAdapter.notifyDataSetChanged();
									}
								});
					} else {
	        		// The flagged last slot is the cancel control, and its cancel text is made
	        		// visible.
	        		ImageView createCoverDetailSignImageView = (ImageView) view.findViewById(R.id.createCoverDetailSignImageView);
	        		createCoverDetailSignImageView
								.setOnClickListener(new View.OnClickListener() {
	
									@Override
									public void onClick(View v) {
										// Clears both flags from every entry. With 5 entries or
										// fewer, a slot is appended, so [p1, p2, cancel] becomes
										// [p1, p2, add, del] again. With 5 photos (6 entries) the
										// single slot returns to being the delete control.
										for (Map<String, String> item : mDatas) {
											if (item.get("delete_sign") != null) {
												item.remove("delete_sign");
											}
											if (item.get("delete") != null) {
												item.remove("delete");
											}
										}
										if (mDatas.size() <= 5) {
											mDatas.add(new HashMap<String, String>());
										}
										mAdapter.notifyDataSetChanged();
									}
								});
	
							view.findViewById(R.id.cancelTextView).setVisibility(View.VISIBLE);
					}
				}
	
				return view;
			}
		}
		
		/**
		 * Keeps every photo whose file differs from the given path, so all photos sharing that
		 * path are removed. The result is a new list rather than an edit of the old one.
		 */
		private void removePhoto(String file) {
			
			try	{
			
			 List<Photo> photosNew = new ArrayList<Photo>();
				
			 for(int i=0; i<mPhotos.size() ; i++) {
				
				Photo photo = mPhotos.get(i);
				
				if(!file.equals(photo.getFile())) {
					photosNew.add(photo);
				}
			}
			
			mPhotos = photosNew;
			
			} catch(Exception ex) {
				
				ex.printStackTrace();
				
			}
		}
	
	
		/**
		 * Opens the system chooser for any image. The picked Uri comes back to onActivityResult
		 * with request code PICK_IMAGE (100) and goes on to handleImage.
		 */
		View.OnClickListener onClickListener = new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				Intent destIntent = Intent.createChooser(intent,
						getString(R.string.main_select_picture));
				startActivityForResult(destIntent, PICK_IMAGE);
			}
		};
	
		/**
		 * Lists the activities that can handle an ACTION_PICK intent for images.
		 */
		private List<ResolveInfo> getShareTargets() {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_PICK);
			return getActivity().getPackageManager().queryIntentActivities(intent, 0);
		}
		
	}
