/*
 * Lets the user pick a map location and address, then returns them as the activity result together
 * with the incoming photo list. Camera moves from dragging, searching or tapping a photo thumbnail
 * update the latLng field and the coordinate label, and start GetGAddressService, whose broadcast
 * reaches receiver2 and fills mAddress and mTown. Address and text searches go to GMapService,
 * whose broadcast reaches receiver, which re-centres the camera and asks for the address again.
 * Both receivers are registered only between onResume and onPause. Confirming saves the point to
 * SharedPreferences, which onCreate reads back as the start point when at least one photo has
 * coordinates.
 */
package com.zalmerix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.zalmerix.data.Photo;
import com.zalmerix.data.Position;
import com.zalmerix.services.GMapService;
import com.zalmerix.services.GetGAddressService;
import com.zalmerix.utils.DataUtil;

import java.io.File;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class EditGMapActivity extends BaseActivity {
	private final String TAG = getClass().getSimpleName();

	private Context mContext;
	private MapView mapView;
	private GoogleMap mMap;
	private NumberFormat nf;
	private SharedPreferences app_settings;
	private EditText mapSearchEditText;
	/**
	 * Current chosen point: stored preferences, search results and every camera change replace it,
	 * and the OK button returns it.
	 */
	protected LatLng latLng = new LatLng(23.597999572753906, 120.99800109863281);
	private LayoutInflater mInflater;
	private TextView btnCancel;
	private TextView btnOK;
	private TextView latlngTextView;
	private TextView addressTextView;
	
	private LinearLayout photosLayout;
	private List<Photo> mPhotos;
	
	boolean mUpdatesRequested = false;
	private TextView tvTitle;
	
	// Base id for the photo item views; the index is recovered with id % viewID
	private static final int viewID = 1000;
	
	/**
	 * Handles GMapService results: a Position whose latLan array holds latitude at index 0 and
	 * longitude at index 1; a missing position is ignored.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Position position = (Position)intent.getSerializableExtra("latlng");
            if(position != null) {
            	double[] latLngAry = position.latLan;
            	// nf keeps at most two fraction digits, so 23.5979 is shown as 23.6.
            	latlngTextView.setText(nf.format(latLngAry[0]) + "," + nf.format(latLngAry[1]));
            	// The assignment inside target() also updates the field, so OK returns this point
            	// even before onCameraChange runs.
            	CameraPosition camPosition = new CameraPosition.Builder()
                .target(latLng = new LatLng(latLngAry[0], latLngAry[1]))
                .zoom(13)
                .build();
		        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPosition));
		        
		        // Placeholder text stays until receiver2 delivers the address for this point.
		        addressTextView.setText(getString(R.string.main_cover_not_gps_searching));
		        Intent intent2 = new Intent(mContext, GetGAddressService.class);
        		intent2.putExtra("latitude", latLng.latitude);
        		intent2.putExtra("longitude", latLng.longitude);
        		intent2.putExtra("key", "address");
				startService(intent2);
            }
        }
	};
	

	String mAddress;
	int mTown;
	/**
	 * Handles GetGAddressService results; every broadcast on this action replaces the shown
	 * address, whatever its key.
	 */
	private BroadcastReceiver receiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	String key = intent.getStringExtra("key");
	    	String value = intent.getStringExtra("value");
	    	String address_components = intent.getStringExtra("address_components");
	    	
	    	addressTextView.setText(value);
	    	mAddress = value;
	    	// mTown is derived from the raw address_components string and is returned only
	    	// alongside a non-empty address.
	    	mTown = DataUtil.getTown_tw(address_components);
        }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_gmap);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        
        mContext = this;
		initViews();
		
		app_settings = this.getSharedPreferences(this.getString(R.string.app_name), Context.MODE_PRIVATE);

		Bundle bundle = getIntent().getExtras(); 
        // "data" is an address text from the caller; "photos" may be absent, leaving mPhotos null.
        String address = bundle.getString("data");
        mPhotos = (List<Photo>) bundle.getSerializable("photos");
        // check counts photos at exactly (0,0), which the code treats as having no location.
        int check = 0;
        if(mPhotos != null) {
	        if(mPhotos.size() > 0) {
		        for(int i = 0; i < mPhotos.size(); i++) {
		        	double lat = mPhotos.get(i).getLatitude();
		        	double lont = mPhotos.get(i).getLongitude();
		        	if(lat == 0D && lont == 0D)
		        		check++;
		        }
	        }
        }
        // Saved coordinates replace the default only if at least one photo has a location: three
        // photos with check 3 keep the default, with check 2 use the saved point; an empty list
        // gives 0 == 0 and keeps the default.
        if(mPhotos != null && check != mPhotos.size()) {
            app_settings = this.getSharedPreferences(this.getString(R.string.app_name), Context.MODE_PRIVATE); 
            String longitudeStr = app_settings.getString("longitude", null);
            String latitudeStr = app_settings.getString("latitude", null);
            if(longitudeStr != null && latitudeStr != null)
            	latLng = new LatLng(Double.parseDouble(latitudeStr),  Double.parseDouble(longitudeStr));
        }
        
		nf = NumberFormat.getInstance();
    	nf.setMaximumFractionDigits(2);
    	
    	mInflater = this.getLayoutInflater();
    	//	Gets to GoogleMap from the MapView and does initialization stuff
        MapsInitializer.initialize(this);
        Bundle bundleMap = new Bundle();
    	mapView.onCreate(bundleMap);
        mMap = mapView.getMap();
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.setMyLocationEnabled(false);
        mMap.clear();
        
        // A real address is geocoded by GMapService and the label waits for receiver to supply the
        // point; otherwise the label shows latLng at once.
        if(address != null && !address.equals(getString(R.string.main_cover_not_gps_data))) {
        	addressTextView.setText(address);
    		latlngTextView.setText(getString(R.string.main_cover_not_gps_searching));
    		Intent intent = new Intent(mContext, GMapService.class);
            intent.putExtra("position", new Position("", address, ""));
            startService(intent);
    	}
        else {
        	latlngTextView.setText(nf.format(latLng.latitude) + "," + nf.format(latLng.longitude));
        }
        
        CameraPosition camPosition = new CameraPosition.Builder()
            .target(latLng)
            .zoom(13)
            .build();
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(camPosition));
        
        // Each camera change, including those animated by receiver and by photo taps, replaces
        // latLng and starts a new address lookup.
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				latLng = cameraPosition.target;
				latlngTextView.setText(nf.format(latLng.latitude) + "," + nf.format(latLng.longitude));
				Log.i(TAG, "----" + latLng.latitude + "," + latLng.longitude);
				
				addressTextView.setText(getString(R.string.main_cover_not_gps_searching));
		        Intent intent = new Intent(mContext, GetGAddressService.class);
        		intent.putExtra("latitude", latLng.latitude);
        		intent.putExtra("longitude", latLng.longitude);
        		intent.putExtra("key", "address");
				startService(intent);
			}
		});
        
        btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        
        btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The saved point seeds the next opening through the preference check in onCreate.
				SharedPreferences.Editor editor = app_settings.edit();
			    editor.putString("longitude", String.valueOf(latLng.longitude));
				editor.putString("latitude", String.valueOf(latLng.latitude));
			    editor.commit();
			    
			    Intent intent = new Intent();
				
				Bundle data = new Bundle();
				// Exactly (0,0) counts as no location, so the caller then gets no latitude or
				// longitude extras.
				if(latLng.longitude != 0 || latLng.latitude != 0) {
					data.putDouble("longitude", latLng.longitude);
					data.putDouble("latitude", latLng.latitude);
				}
				// Town and address are sent together, and only when the address lookup produced
				// non-empty text.
				if(mAddress != null && mAddress.length() > 0) {
					data.putInt("town", mTown);
					data.putString("address", mAddress);
				}
				data.putSerializable("photos", (Serializable) mPhotos);
				intent.putExtras(data);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
        
        // Builds the thumbnail strip: index 0 is an added entry with an empty file at the current
        // latLng, shown highlighted, followed by each incoming photo in order.
        if(mPhotos != null) {
        	final List<View> list = new ArrayList<View>();
	
        	List<Photo> photos = new ArrayList<Photo>();
        	Photo dump = new Photo();
			
        	dump.setFile("");
			dump.setLatitude(latLng.latitude);
			dump.setLongitude(latLng.longitude);
			photos.add(dump);
			for(int i = 0; i < mPhotos.size(); i++) {
    			photos.add(mPhotos.get(i));
    		}
    		
    		for(int i = 0; i < photos.size(); i++) {
                try {
                	View vi = mInflater.inflate(R.layout.fragment_main_create_cover_detail_near_photo_item, null);
                	// Ids start at viewID so the click handler can map a view back to its index in
                	// photos.
                	vi.setId(i + viewID);
                	if(i == 0)
                		vi.setBackgroundColor(Color.YELLOW);
                	
                	Photo photo = photos.get(i);
                	// This local shadows the field; it only tests this photo's own coordinates.
                	LatLng latLng = new LatLng(photo.getLatitude(), photo.getLongitude());
                    String file = photo.getFile();
                    
                    // Only entries with a location other than (0,0) are tappable; the rest show
                    // the noGpdInfo label instead.
                    if(latLng.latitude != 0 || latLng.longitude != 0) {
	                    
                    	vi.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Every thumbnail is reset to black first, so exactly the tapped
								// one ends up highlighted.
								for(int i = 0; i < list.size(); i++) {
					            	list.get(i).setBackgroundColor(Color.BLACK);
					            }
								v.setBackgroundColor(Color.YELLOW);
								
								// For example id 1003 % 1000 = 3, the third incoming photo, since
								// index 0 is the added entry; this mapping holds while there are
								// fewer than 1000 entries.
								int index = v.getId() % viewID;

			                    LatLng latLngView = new LatLng(photos.get(index).getLatitude(), photos.get(index).getLongitude());
								latlngTextView.setText(nf.format(latLngView.latitude) + "," + nf.format(latLngView.longitude));
								CameraPosition camPosition = new CameraPosition.Builder()
				                .target(latLngView)
				                .zoom(13)
				                .build();
								
								// The tapped photo's coordinates are stored right away, so they
								// seed the next opening even if the user cancels.
								SharedPreferences.Editor editor = app_settings.edit();
							    editor.putString("longitude", String.valueOf(photos.get(index).getLongitude()));
								editor.putString("latitude", String.valueOf(photos.get(index).getLatitude()));
							    editor.commit();
							    
						        // Moving the camera here lets the camera change listener set
						        // latLng to the tapped photo's point.
						        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPosition));
						        addressTextView.setText(getString(R.string.main_cover_not_gps_searching));
					        	Intent intent = new Intent(mContext, GetGAddressService.class);
				        		intent.putExtra("latitude", latLngView.latitude);
				        		intent.putExtra("longitude", latLngView.longitude);
				        		intent.putExtra("key", "address");
				        		startService(intent); 
							}
						});
                    }
                    else {
                    	vi.findViewById(R.id.noGpdInfo).setVisibility(View.VISIBLE);
                    }
                    
                    final View vv = vi;
                    final ImageView iv = (ImageView) vi.findViewById(R.id.imageView);
                    
                    // The file is loaded without the memory cache and its source is cached on
                    // disk; both callbacks return false, so Glide still applies its own result or
                    // error handling.
                    Glide.with(mContext)
			        .load(new File(file))
			        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
			        .skipMemoryCache(true)
			        .listener(new RequestListener<File, GlideDrawable>() {
						
						@Override
						public boolean onResourceReady(GlideDrawable arg0, File arg1,
								Target<GlideDrawable> arg2, boolean arg3,
								boolean arg4) {
							return false;
						}
						
						@Override
						public boolean onException(Exception arg0, File arg1,
								Target<GlideDrawable> arg2, boolean arg3) {
							// On load failure the thumbnail turns black and noGpdInfo shows the
							// main_no_gpd_original text, whether or not the photo has coordinates.
							iv.setBackgroundColor(Color.BLACK);
							TextView noGpdInfo = (TextView) vv.findViewById(R.id.noGpdInfo);
							noGpdInfo.setVisibility(View.VISIBLE);
							noGpdInfo.setText(getString(R.string.main_no_gpd_original));
							return false;
						}
					})
			        .into(iv);
                    
                    list.add(vi);
                    photosLayout.addView(vi);
                }
                catch(Exception e) {
                	e.printStackTrace();
                }
            }
        }
        
        // This local is used only by the listener; onBackPressed uses the field set in initViews.
        final EditText mapSearchEditText = (EditText) findViewById(R.id.mapSearchEditText);
		mapSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
		        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
		        	Intent intent = new Intent(mContext, GMapService.class);
		            // Spaces become '+' before the query goes to GMapService; its result comes
		            // back through receiver.
		            intent.putExtra("position", new Position("", mapSearchEditText.getText().toString().replace(" ", "+"), ""));
		            startService(intent);
		            
		            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(mapSearchEditText.getWindowToken(), 0);
		            mapSearchEditText.setText("");
		            mapSearchEditText.clearFocus();
		            
		        	handled = true;
		        }
		        // False for any other action lets the editor's default handling run.
		        return handled;
			}
		});
	}
	
	@Override
	public void onBackPressed() {
	    // Also reached from the Cancel button, so the keyboard is hidden on both ways out without
	    // a result.
	    super.onBackPressed();
	    
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mapSearchEditText.getWindowToken(), 0);
	}
	
	@Override
    protected void onDestroy()
    {
        // MapView needs the activity lifecycle forwarded, here and in onResume and onPause.
        mapView.onDestroy();
        super.onDestroy();
    }
	
	@Override
    protected void onResume()
    {
		mapView.onResume();
		// Registered here and unregistered in onPause, keeping the pair balanced; the first action
		// carries geocoded positions, the second carries addresses.
		registerReceiver(receiver, new IntentFilter("com.zalmerix.map.android.service.receiver"));
		registerReceiver(receiver2, new IntentFilter("com.zalmerix.android.service.receiver"));
        super.onResume();
    }
    
    @Override
    protected void onPause()
    {
    	mapView.onPause();
    	unregisterReceiver(receiver);
    	unregisterReceiver(receiver2);
        super.onPause();
    }
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
    /**
     * Must run after setContentView, as all lookups read the inflated layout.
     */
    private void initViews() {
    	tvTitle = (TextView) findViewById(R.id.tvTitle);
    	
    	btnCancel = (TextView) findViewById(R.id.btnCancel);
    	btnOK = (TextView) findViewById(R.id.btnOK);
    	
    	mapSearchEditText = (EditText) findViewById(R.id.mapSearchEditText);
    	mapView = (MapView) findViewById(R.id.mapView);
    	
    	latlngTextView = (TextView) findViewById(R.id.latlngTextView);
    	addressTextView = (TextView) findViewById(R.id.addressTextView);
    	photosLayout = (LinearLayout) findViewById(R.id.photosLayout);
    }
}
