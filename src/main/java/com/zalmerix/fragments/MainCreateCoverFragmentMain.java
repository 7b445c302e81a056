/*
 * Edits the cover of a trip held in a shared TripUploadData, which comes from setUploadTripData
 * or, after recreation, from the host CreateTripActivity. The cover photo is picked through a
 * chooser, copied, compressed into the public Pictures folder, and stored with its EXIF location
 * and date as the main page's Photo. The title is edited in a dialog limited to 15 characters.
 * Three list rows (partners, description, labels) each open an editor activity. onActivityResult
 * writes each result back into the main page, and handleTripData then rebuilds the row summaries
 * in the adapter's map list and refreshes the list.
 */
package com.zalmerix.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalmerix.CreateTripActivity;
import com.zalmerix.EditTripActivity;
import com.zalmerix.EditTripActivity2;
import com.zalmerix.R;
import com.zalmerix.adapters.CreateCoverMainListAdapter;
import com.zalmerix.data.MainPage;
import com.zalmerix.data.Photo;
import com.zalmerix.data.TripUploadData;
import com.zalmerix.db.MainPageDataSource;
import com.zalmerix.params.Constants;
import com.zalmerix.utils.FileUtil;
import com.zalmerix.utils.LayoutUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "InflateParams" })
@SuppressWarnings({ "unchecked", "null", "rawtypes" })
public class MainCreateCoverFragmentMain extends Fragment {
	private LayoutInflater mInflater;
	private MainPageDataSource mDs;
	private TextView mainClickAddPhotoTextView;
	private ImageView mainItemImageView;
	
	private static final String TAG = "MainCreateCoverFragmentMain";
	 final String manufacturer = Build.MANUFACTURER;
	// Request codes must stay distinct from 0 and from the Constants edit codes, because
	// onActivityResult switches on all of them together.
	private static final int PICK_IMAGE = 100;
	private static final int MAIN_REQUEST = 1;
	private CreateCoverMainListAdapter mCreateCoverMainAdapter;
	private ListView createCoverListView;
	// Holds three rows in fixed order: 0 is partners, 1 is description, 2 is labels. Each map has
	// a "label" and a "require" summary text, and handleTripData writes to rows by these indexes.
	private List<HashMap>mCreateCoverMainAdapterDatas = new ArrayList<HashMap>();
	private TripUploadData mTripUploadData;
	private List<JSONObject> mStoreDatas = new ArrayList<JSONObject>();
	// This must be called before the view is created; otherwise onCreateView takes the trip from
	// the host activity.
	public void setUploadTripData(TripUploadData mTripUploadData) {
		this.mTripUploadData = mTripUploadData;
	}

	// Opens a chooser for any app that returns image content; the picked item comes back to
	// onActivityResult under PICK_IMAGE.
	private View.OnClickListener selectPictureListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");	
			Intent destIntent = Intent.createChooser(intent, getString(R.string.main_select_picture));
			startActivityForResult(destIntent, PICK_IMAGE); 
		}
		
	};
	
	// Asks the package manager for every activity that answers an image ACTION_PICK intent.
	private List<ResolveInfo> getShareTargets() {
		Intent probe = new Intent();
		probe.setType("image/*");
		probe.setAction(Intent.ACTION_PICK);

		return getActivity().getPackageManager().queryIntentActivities(probe, 0);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// recreated by the system: the page edits the screen's own trip again
		if (mTripUploadData == null) {
			// The cast only works when the host is CreateTripActivity.
			mTripUploadData = ((CreateTripActivity) getActivity()).getTripUploadData();
		}
        mInflater = getLayoutInflater(savedInstanceState);

        mDs = new MainPageDataSource(getActivity());

		View view = inflater.inflate(R.layout.fragment_main_create_cover_main, null);

		// The same instance can build its view again, so the rows are cleared first; without this
		// they would be added a second time.
		mCreateCoverMainAdapterDatas.clear();
		HashMap<String, String> data1 = new HashMap<String,String>(); 
		data1.put("label", getString(R.string.main_cover_partner));
		data1.put("require", "");
		mCreateCoverMainAdapterDatas.add(data1);

		HashMap<String, String> data2 = new HashMap<String,String>(); 
		data2.put("label", getString(R.string.main_cover_descript));
		data2.put("require", getString(R.string.main_cover_require));
		mCreateCoverMainAdapterDatas.add(data2);

		HashMap<String, String> data3 = new HashMap<String,String>(); 
		data3.put("label", getString(R.string.main_cover_label));
		data3.put("require", getString(R.string.main_cover_require));
		mCreateCoverMainAdapterDatas.add(data3);

		mCreateCoverMainAdapter = new CreateCoverMainListAdapter(getActivity(), mCreateCoverMainAdapterDatas);

		mainClickAddPhotoTextView = (TextView) view.findViewById(R.id.mainClickAddPhotoTextView);
		mainItemImageView = (ImageView) view.findViewById(R.id.mainItemImageView);

		mainItemImageView.setOnClickListener(selectPictureListener);
		mainItemImageView.setId(1);

		// When there is no trip or the title is empty, the placeholder is shown. The click handler
		// below uses that placeholder text to tell "no title" apart from a real one.
		if (mTripUploadData != null && mTripUploadData.getMain_page().getTitle().length() >0) {
			TextView titleTextView = (TextView)view.findViewById(R.id.mainItemTitle);
			titleTextView.setText(mTripUploadData.getMain_page().getTitle());
		} else {
			TextView titleTextView = (TextView)view.findViewById(R.id.mainItemTitle);
			titleTextView.setText(getString(R.string.main_click_add_title));
		}

		if (mTripUploadData != null && mTripUploadData.getMain_page() != null) {
			Photo saved_photo = mTripUploadData.getMain_page().getPhoto();
			// A photo is only loaded when a saved file path exists; otherwise the "add photo"
			// prompt stays.
			if (saved_photo != null && saved_photo.getFile().length()>0) {
				mainClickAddPhotoTextView.setText("");
	            
				// skipMemoryCache makes Glide read the image from disk or its disk cache each
				// time, not from memory.
				Glide.with(getActivity())
			    .load(new File(saved_photo.getFile()))
			    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
			    .skipMemoryCache(true)
			    .into(mainItemImageView);
			}
		}

		final TextView mainItemTitle = (TextView) view.findViewById(R.id.mainItemTitle);
		mainItemTitle.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				  AlertDialog.Builder builder = new AlertDialog.Builder (getActivity());
				  builder.setTitle(getString(R.string.main_cover_enter_title));
				  
				  View viewPopup =  inflater.inflate(R.layout.fragment_main_create_cover_popup, null);
				  final EditText editText = (EditText)viewPopup.findViewById(R.id.editText);
				  
				  InputFilter[] FilterArray = new InputFilter[1];
				  // Input is capped at 15 characters as it is typed.
				  FilterArray[0] = new InputFilter.LengthFilter(15);
				  editText.setFilters(FilterArray);

				  // Only a real title is prefilled; the placeholder text is left out of the edit
				  // box.
				  if (!(mainItemTitle.getText().equals(getString(R.string.main_click_add_title)) )) {
					  editText.setText(mainItemTitle.getText().toString().trim());					  
				  }
				  
				  builder.setView(viewPopup);				  
				  builder.setPositiveButton(getString(R.string.main_confirm), new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int id) {
                    	  try {
                    		  MainPage main_page = mTripUploadData.getMain_page();
                    		  
                    		  // The check runs before trimming, so input of two spaces takes the
                    		  // else branch, and its trimmed empty string is stored as the title.
                    		  if (editText.getText().toString().length() ==0) {
                    			  mainItemTitle.setText(getString(R.string.main_click_add_title));
                    			  main_page.setTitle("");
                    		  } else {
            					  mainItemTitle.setText(editText.getText().toString().trim());
                    			  main_page.setTitle(editText.getText().toString().trim());                    			  
                    		  }
						  } catch (Exception e) {
							// Any failure here, such as a missing main page, is only logged, and
							// the dialog closes as usual.
							e.printStackTrace();
						  }
                      }
                  });
				  
				  builder.setNegativeButton(getString(R.string.main_cancel), new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int id) {
                           dialog.cancel();
                      }
                  });
				  
				  final AlertDialog alert = builder.create();
				  
				  // Dialog buttons exist only once the dialog is shown, so their text size and the
				  // soft keyboard toggle are set in onShow.
				  alert.setOnShowListener(new DialogInterface.OnShowListener() {
		              @Override
		              public void onShow(DialogInterface dialog) {

						Button btnPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
						  btnPositive.setTextSize(24);		     
		                     
						Button btnNegative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
						  btnNegative.setTextSize(24);
						  
		                InputMethodManager imm = 
		                (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		                imm.toggleSoftInput(0, 0);
		              }
		        });
				  alert.show();
			}
		});
		
        createCoverListView = (ListView) view.findViewById(R.id.createCoverListView);
        createCoverListView.setAdapter(mCreateCoverMainAdapter);
		createCoverListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
		        Intent intent = new Intent();
		        Bundle extras = new Bundle();				
				// Positions match the rows in mCreateCoverMainAdapterDatas. Each row uses its own
				// request code (0, DO_EDIT_GUIDE, DO_EDIT_LABELS) so the result returns to the
				// matching case.
				switch (position) {
					case 0:
			    		ArrayList<String> partners = (ArrayList) mTripUploadData.getMain_page().getPartners();
						extras.putInt("edit_trip", 0);
						extras.putStringArrayList("datas", partners);
				        intent.setClass(getActivity(), EditTripActivity.class);
				        intent.putExtras(extras);
				        startActivityForResult(intent, 0);
						break;
					case 1:
						String guide =  mTripUploadData.getMain_page().getDescript();
						// A missing description is left out of the extras, so the editor starts
						// empty.
						if (guide != null) {
							extras.putString("data", guide);
						}
						extras.putInt("edit_trip", Constants.DO_EDIT_GUIDE);
				        intent.setClass(getActivity(), EditTripActivity2.class);
				        intent.putExtras(extras);
				        startActivityForResult(intent, Constants.DO_EDIT_GUIDE);
						break;
					case 2:
			    		ArrayList<Integer> labels = (ArrayList) mTripUploadData.getMain_page().getLabels();
						extras.putInt("edit_trip", Constants.DO_EDIT_LABELS);
						extras.putIntegerArrayList("datas", labels);
				        intent.setClass(getActivity(), EditTripActivity.class);
				        intent.putExtras(extras);
				        startActivityForResult(intent, Constants.DO_EDIT_LABELS);
						break;
				}
			}
        });

        // The list is given a fixed height of 220dp, converted to pixels for the layout params.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)LayoutUtil.convertDpToPx(getActivity(), 220));
        createCoverListView.setLayoutParams(param);
        
		if (mTripUploadData != null) {
			// Fills the row summaries from whatever partners, description and labels the trip
			// already holds.
			handleTripData(mTripUploadData);
		}

        return view;
	}
	
	public MainCreateCoverFragmentMain() {
	    // intentionally blank
	}
	
	@Override
	public void onAttach(Activity activity) {
	  super.onAttach(activity);
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed returns leave the trip data and summaries unchanged.
        if (resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();  
			switch (requestCode) {
				case 0:
	            	if (extras == null) {
	            		break;
	            	}
	                ArrayList<String> result = (ArrayList<String>)extras.get("partners");
	                if (result != null) {
	                	// An empty partner list is not written, so the previous partners remain.
	                	if (result.size() >0) {
		        			mTripUploadData.getMain_page().setPartners(result);
		        			handleTripData(mTripUploadData);
	                	}
	                }
					break;				
				case Constants.DO_EDIT_LABELS:
	               	if (extras == null) {
	            		break;
	            	}
					
	                ArrayList<Integer> labels = (ArrayList<Integer>)extras.get("labels");
	                
	                if (labels != null) {
	                	if (labels.size() >0) {
		        			mTripUploadData.getMain_page().setLabels(labels);
		        			handleTripData(mTripUploadData);
	                	}
	                }
	                
					break;
				case Constants.DO_EDIT_GUIDE:
	            	if (extras == null) {
	            		break;
	            	}
	                
	                String guide = extras.getString("guide");
	                
	                // Unlike the two lists, any non-null description is stored, an empty one
	                // included.
	                if (guide != null) {
	        			mTripUploadData.getMain_page().setDescript(guide);
	        			handleTripData(mTripUploadData);
	                }
	                
					break;				
				case PICK_IMAGE:
					Uri selectedImageUri = data.getData();
					if (null != selectedImageUri) {
						
						// The picked content is copied to a file path; EXIF data is read from that
						// copy below.
						String filePath= FileUtil.copyFile(selectedImageUri, getActivity());

						File tempFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
						// The name comes from the current time in milliseconds, for example
						// 1500000000123.jpg.
						File newFile = new File(tempFile,new Date().getTime()+".jpg");
						
						Bitmap bitmap = FileUtil.getCompressBitmap(filePath, newFile);

						// When compression fails, the page photo stays unchanged and only a
						// message is shown.
						if (bitmap == null) {
							Toast.makeText(getActivity(), getString(R.string.main_file_error), Toast.LENGTH_LONG).show();	
							break;
						}

						mainClickAddPhotoTextView.setText("");

						// The bitmap only proves that compression worked; Glide loads the written
						// file, so the memory is released here.
						bitmap.recycle();

						Glide.with(getActivity())
					    .load(newFile)
					    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
					    .skipMemoryCache(true)
					    .into(mainItemImageView);
						
				 	 	// A new array starts at 0,0, which is what the photo keeps when the file
				 	 	// has no location.
				 	 	float[]latlong = new float[2];
				 	 	
			 	 		String datetime = null;
			 	 		
						// EXIF data is read from the uncompressed copy
						try {
				 	 		ExifInterface exif = new ExifInterface(filePath);
				 	 		exif.getLatLong(latlong);
				 	 		datetime = exif.getAttribute(ExifInterface.TAG_DATETIME);
				 	 		
				 	 		Log.i(TAG, "DATETIME:"+datetime);

				 	 		} catch (IOException e) {
							e.printStackTrace();
							// After this message the photo is still stored below, with location
							// 0,0 and no date.
							Toast.makeText(getActivity(), getString(R.string.main_not_picture_file), Toast.LENGTH_LONG).show();
						}
											 		
						try {
				 	 		MainPage mainPage = mTripUploadData.getMain_page();

				 	 		Photo photo = new Photo();
				 	 		photo.setLatitude(latlong[0]);
				 	 		photo.setLongitude(latlong[1]);
				 	 		photo.setFile(newFile.getPath());
				 	 		// The photo is attached before its date is parsed, so a date error
				 	 		// still leaves the new photo on the page.
				 	 		mainPage.setPhoto(photo);
			
				 	 		if (datetime != null) {

				 	 			// Milliseconds become whole seconds: 1,500,000,000,123 ms is
				 	 			// stored as 1,500,000,000. A parse failure throws, so the photo
				 	 			// keeps no date.
				 	 			photo.setDate((int)(Constants.DATETIME_FORMATTER.parse(datetime).getTime()/1000));
				 	 		}else{
				 	 			// 0 stands for "no capture time" when the file has no EXIF date.
				 	 			photo.setDate(0);
				 	 		}
				 	 		
								
						} catch (Exception e) {
							e.printStackTrace();
						}		 		
					}
					break;
			}			
        }
    }
    
    // Reads the mTripUploadData field rather than its argument; every caller here passes that same
    // object.
    private void handleTripData(TripUploadData tripUploadData) {
    	List<Integer> labels = mTripUploadData.getMain_page().getLabels();

    	if (labels != null && labels.size() >0) {
			// Labels are indexes into the labels string array, so an index outside that array
			// throws here.
			String[] labelsAry = getResources().getStringArray(R.array.labels);
			// sorted by label index
			TreeMap tree = new TreeMap();
			for (int i = 0; i < labels.size(); i++) {
				tree.put(labels.get(i), labelsAry[labels.get(i)]);
			}
			
			String[] finalAry = (String[]) tree.values().toArray(new String[0]);
		
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < finalAry.length; i++ ){
				jsonArray.put(finalAry[i]);
			}
						
		    try {
				 // join puts each name in quotes, and the replace calls strip the quotes and any
				 // backslash escapes. For example, Beach and Food become Beach,Food.
				 mCreateCoverMainAdapterDatas.get(2).put("require", jsonArray.join(",").replace("\"", "").replace("\\", ""));
			} catch (JSONException e) {
				e.printStackTrace();
			}

    	} else {
   			 // With no labels, the row falls back to the "required" hint.
   			 mCreateCoverMainAdapterDatas.get(2).put("require", getString(R.string.main_cover_require));
    	}

    	String guide = mTripUploadData.getMain_page().getDescript();

    	if (guide != null && guide.length() >0) {
    		 mCreateCoverMainAdapterDatas.get(1).put("require", guide);
    	} else {
   			 mCreateCoverMainAdapterDatas.get(1).put("require", getString(R.string.main_cover_require));
    	}
    		
        List<String> partners = mTripUploadData.getMain_page().getPartners();
        
        if (partners != null && partners.size() >0) {
    		JSONArray jsonArray = new JSONArray();
    		for (int i = 0; i < partners.size(); i++ ){
    			jsonArray.put(partners.get(i));
    		}
    		
		    try {
				 // Partner names only have their quotes stripped. The raw list is also kept under
				 // "data" for the adapter. With no partners, the row keeps its earlier text.
				 mCreateCoverMainAdapterDatas.get(0).put("require", jsonArray.join(",").replace("\"", ""));
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		 mCreateCoverMainAdapterDatas.get(0).put("data", partners);
        }
            
        // The row maps are changed in place, so the list redraws only after this notify.
        mCreateCoverMainAdapter.notifyDataSetChanged();
    }
}
