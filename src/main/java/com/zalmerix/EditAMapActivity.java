/*
 * Lets the user pick a map location and hand it back, with an address, to the calling activity.
 * onCreate reads the last saved coordinates and the incoming extras, centres an AMap view, and
 * wires the map, photo strip, search box and buttons. Services are started with the incoming text,
 * the map centre or a search query, and replies come back through two broadcast receivers that are
 * registered only between onResume and onPause. The field latLng holds the current target and is
 * changed by camera moves and search replies, while mAddress and mTown hold the latest address
 * reply. The OK button saves the target and returns it together with the address and the original
 * photo list.
 */
package com.zalmerix;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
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

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalmerix.data.Photo;
import com.zalmerix.data.Position;
import com.zalmerix.services.ChinaMapService;
import com.zalmerix.services.GMapService;
import com.zalmerix.services.GetChinaAddressService;
import com.zalmerix.utils.DataUtil;

import java.io.File;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Expects an Intent whose extras bundle carries an optional "data" string and an optional
 * serializable "photos" list.
 */
public class EditAMapActivity extends BaseActivity {
    private final String TAG = this.getClass().getSimpleName();

    private Context mContext;

    private TextView tvTitle;
    private TextView btnCancel;
    private TextView btnOK;
    private EditText mapSearchEditText;
    private MapView mapView;
    private TextView latlngTextView;
    private TextView addressTextView;
    private LinearLayout photosLayout;

    private AMap mMap;
    /**
     * Current target, shared by the camera listener, the search receiver and the OK button. This
     * default is used only when no coordinates were saved by an earlier OK press.
     */
    protected LatLng latLng = new LatLng(23.597999572753906,120.99800109863281);

    boolean mUpdatesRequested = false;

    /**
     * Stores the last confirmed target as strings under "latitude" and "longitude".
     */
    private SharedPreferences app_settings;

    /**
     * Formats coordinates for the label with at most two fraction digits, so the default
     * 23.597999…,120.998… is shown as 23.6,121.
     */
    private NumberFormat nf;
    private LayoutInflater mInflater;

    /**
     * List taken from the "photos" extra. It is handed back unchanged on OK, or as null if none
     * came in.
     */
    private List<Photo> mPhotos;

    /**
     * Offset added to each thumbnail's index to form its view id, so the click handler can recover
     * the index with modulo.
     */
    private static final int viewID = 1000;

    /**
     * Latest address reply from receiver2. Both are sent back on OK only when mAddress is
     * non-empty.
     */
    int mTown;
    String mAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_amap);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

        mContext = this;

        // Must run after setContentView, because it looks the views up in that layout.
        initViews();

        app_settings = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        String longitude = app_settings.getString("longitude", null);
        String latitude = app_settings.getString("latitude", null);
        // Both values must be present. They were written by the OK handler as String.valueOf of
        // doubles, so parseDouble reads them back.
        if(longitude != null && latitude != null) latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));

        nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);

        Bundle bundle = getIntent().getExtras();
        // data may carry a text address. A null mPhotos skips the photo strip below.
        String data = bundle.getString("data");
        mPhotos = (List<Photo>) bundle.getSerializable("photos");

        mInflater = getLayoutInflater();

        try {
            // A RemoteException is only printed, and setup continues.
            MapsInitializer.initialize(this);
        } catch(RemoteException re) {
            re.printStackTrace();
        }

        final Bundle mapViewSavedInstanceState = new Bundle();
        // The map view gets a fresh empty bundle rather than savedInstanceState, so the camera is
        // always set from latLng below.
        mapView.onCreate(mapViewSavedInstanceState);

        mMap = mapView.getMap();

        // With no location button, zoom controls or my-location layer, the user moves the map by
        // gestures, the search box or the photo strip.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.setMyLocationEnabled(false);

        mMap.clear();

        // A text address other than the no-GPS label is shown as is and sent to ChinaMapService,
        // and the coordinate label shows the searching text until a reply arrives. Otherwise the
        // label shows the current latLng at once.
        if(data != null && !data.equals(getString(R.string.main_cover_not_gps_data))) {
            addressTextView.setText(data);
            latlngTextView.setText(getString(R.string.main_cover_not_gps_searching));
            Intent intent = new Intent(mContext, ChinaMapService.class);
            Position p = new Position("", data, "");
            intent.putExtra("position", p);
            startService(intent);
        } else {
            latlngTextView.setText(nf.format(latLng.latitude)+","+nf.format(latLng.longitude));
        }

        // Zoom 13 is used for every camera move in this class.
        CameraPosition camPosition = new CameraPosition.Builder().target(latLng).zoom(13f).build();
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(camPosition));

        mMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition arg0) {
                // Each call makes the new centre the current target and starts an address lookup
                // for it, so a later reply to receiver2 can replace the address for this spot.
                latLng = arg0.target;
                latlngTextView.setText(nf.format(latLng.latitude)+","+nf.format(latLng.longitude));
                Log.i(TAG, "----"+latLng.latitude+","+latLng.longitude);
                addressTextView.setText(getString(R.string.main_cover_not_gps_searching));
                Intent intent = new Intent(mContext, GetChinaAddressService.class);
                intent.putExtra("latitude", latLng.latitude);
                intent.putExtra("longitude", latLng.longitude);
                intent.putExtra("key", "address");
                startService(intent);
            }

            @Override
            public void onCameraChangeFinish(CameraPosition arg0) {
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Saved as strings so that the next onCreate starts from this target.
                SharedPreferences.Editor editor = app_settings.edit();
                editor.putString("longitude", String.valueOf(latLng.longitude));
                editor.putString("latitude", String.valueOf(latLng.latitude));
                editor.commit();

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                double longitude = 0;
                double latitude = 0;
                // Coordinates are returned unless both are zero. Otherwise the extras are
                // left out, not sent as zero.
                if(latLng.longitude != 0 || latLng.latitude != 0) {
                    longitude = latLng.longitude;
                    latitude = latLng.latitude;
                    bundle.putDouble("longitude", longitude);
                    bundle.putDouble("latitude", latitude);
                }
                // town and address travel together, and only after a reply has set a non-empty
                // address.
                if(mAddress != null && mAddress.length() > 0) {
                    bundle.putInt("town", mTown);
                    bundle.putString("address", mAddress);
                }
                // The photo list is always put back, even when it is null.
                bundle.putSerializable("photos", (Serializable) mPhotos);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        List<View> arrys = new ArrayList<View>();

        if(mPhotos != null) {
            // The strip gets a synthetic first entry for the current target, with an empty file
            // path, followed by the passed photos. Entry i+1 is therefore photo i.
            List<Photo> ary = new ArrayList<Photo>();
            Photo photo = new Photo();
            photo.setFile(""); // for real Current
            photo.setLatitude(latLng.latitude);
            photo.setLongitude(latLng.longitude);
            ary.add(photo);
            for (int i = 0; i < mPhotos.size(); i++) {
                ary.add(mPhotos.get(i));
            }
            for (int i = 0; i < ary.size(); i++) {
                try {
                    final View vi = mInflater.inflate(R.layout.fragment_main_create_cover_detail_near_photo_item, null);
                    // Example: the third passed photo sits at index 3 and gets id 1003, which the
                    // click handler turns back into 1003 % 1000 = 3. The first entry starts
                    // highlighted.
                    vi.setId(i+viewID);
                    if(i == 0) vi.setBackgroundColor(Color.YELLOW);
                    Photo p = ary.get(i);
                    LatLng latlng = new LatLng(p.getLatitude(), p.getLongitude());
                    String file = p.getFile();
                    // Only entries not at 0,0 count as located and become clickable. Others show
                    // the no-GPS label.
                    if (latlng.latitude != 0 || latlng.longitude != 0) {
                        vi.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Every thumbnail in the strip goes back to black before the
                                // clicked one turns yellow, so only one is highlighted.
                                for (int j = 0; j < arrys.size(); j++) {
                                    arrys.get(j).setBackgroundColor(Color.BLACK);
                                }
                                v.setBackgroundColor(Color.YELLOW);
                                // view ids are the photo index offset by viewID
                                int id = v.getId() % viewID;
                                LatLng latlng = new LatLng(ary.get(id).getLatitude(), ary.get(id).getLongitude());
                                latlngTextView.setText(nf.format(latlng.latitude) + "," + nf.format(latlng.longitude));
                                CameraPosition camPosition = new CameraPosition.Builder().target(latlng).zoom(13f).build();
                                // The click moves the map to the photo's coordinates and starts an
                                // address lookup for them.
                                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPosition));
                                addressTextView.setText(getString(R.string.main_cover_not_gps_searching));
                                Intent intent = new Intent(mContext, GetChinaAddressService.class);
                                intent.putExtra("latitude", latlng.latitude);
                                intent.putExtra("longitude", latlng.longitude);
                                intent.putExtra("key", "address");
                                startService(intent);
                            }
                        });
                    } else {
                        vi.findViewById(R.id.noGpdInfo).setVisibility(View.VISIBLE);
                    }
                    final ImageView iv = (ImageView) vi.findViewById(R.id.imageView);
                    // Glide loads the thumbnail from the entry's file and skips the memory cache.
                    // Both listener methods return false, so Glide still applies its own handling
                    // of the image or the error.
                    Glide.with(mContext).load(new File(file))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .skipMemoryCache(true)
                        .listener(new RequestListener<File, GlideDrawable>() {

                            @Override
                            public boolean onResourceReady(GlideDrawable arg0,
                                    File arg1, Target<GlideDrawable> arg2,
                                    boolean arg3, boolean arg4) {
                                return false;
                            }

                            @Override
                            public boolean onException(Exception arg0, File arg1,
                                    Target<GlideDrawable> arg2, boolean arg3) {
                                // A failed load shows the no-GPS label with different text,
                                // whether or not the entry has coordinates.
                                iv.setBackgroundColor(Color.BLACK);
                                TextView noGpdInfo = (TextView) vi.findViewById(R.id.noGpdInfo);
                                noGpdInfo.setVisibility(View.VISIBLE);
                                noGpdInfo.setText(getString(R.string.main_no_gpd_original));
                                return false;
                            }
                            
                        })
                        .into(iv);
                    // Only items whose setup did not throw reach arrys and the layout. A failing
                    // item is left out of the strip.
                    arrys.add(vi);
                    photosLayout.addView(vi);
                } catch(Exception e) {
                    
                }
            }
        }

        final EditText mapSearchEditText = (EditText)findViewById(R.id.mapSearchEditText);
        mapSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The search key sends the query to GMapService with spaces replaced by plus signs
                // ("west lake" becomes "west+lake"). It then hides the keyboard and empties the
                // box.
                if(EditorInfo.IME_ACTION_SEARCH == actionId) {
                    Intent intent = new Intent(mContext, GMapService.class);
                    Position p = new Position("", mapSearchEditText.getText().toString().replace(" ","+"), "");
                    intent.putExtra("position", p);
                    startService(intent);

                    InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mapSearchEditText.getWindowToken(), 0);

                    mapSearchEditText.setText("");
                    mapSearchEditText.clearFocus();

                    handled = true;
                }
                // Other editor actions return false, so their default handling still runs.
                return handled;
            }
        });

    }

    /**
     * Cancel also calls this, so cancelling finishes without setting a result. The keyboard is
     * hidden after the superclass call.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mapSearchEditText.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        // The MapView is told of each lifecycle step so it can pause, resume or release its
        // resources.
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        mapView.onResume();

        // Receivers are registered only while the activity is resumed, so replies that arrive
        // while it is paused are not seen. onPause must unregister both, because unregistering a
        // receiver that is not registered throws.
        IntentFilter intentFilter = new IntentFilter("com.zalmerix.map.android.service.receiver");
        registerAppReceiver(receiver, intentFilter);

        IntentFilter intentFilter2 = new IntentFilter("com.zalmerix.android.service.receiver");
        registerAppReceiver(receiver2, intentFilter2);

        super.onResume();
    }

    @Override
    protected void onPause() {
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

    private void registerAppReceiver(BroadcastReceiver r, IntentFilter filter) {
        // On Android 13 and later the receiver is registered as not exported, so broadcasts from
        // other apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(r, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(r, filter);
        }
    }

    /**
     * Looks up the layout's views. The map and the listeners in onCreate depend on these fields
     * being set first.
     */
    private void initViews() {
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        btnCancel = (TextView)findViewById(R.id.btnCancel);
        btnOK = (TextView)findViewById(R.id.btnOK);
        mapSearchEditText = (EditText)findViewById(R.id.mapSearchEditText);
        mapView = (MapView)findViewById(R.id.mapView);
        latlngTextView = (TextView)findViewById(R.id.latlngTextView);
        addressTextView = (TextView)findViewById(R.id.addressTextView);
        photosLayout = (LinearLayout)findViewById(R.id.photosLayout);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replies on this action carry a Position under "latlng", whose latLan holds latitude
            // at index 0 and longitude at index 1. A missing extra is ignored.
            Position position = (Position)intent.getSerializableExtra("latlng");
            if(position != null) {
                double[] latlng = position.latLan;
                latlngTextView.setText(nf.format(latlng[0])+","+nf.format(latlng[1]));
                CameraPosition camPosition = new CameraPosition.Builder().target(new LatLng(latlng[0], latlng[1])).zoom(13f).build();
                // The reply becomes the current target before the camera moves, so OK returns it
                // even if the user changes nothing else.
                latLng = new LatLng(latlng[0], latlng[1]);
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPosition));
                
                addressTextView.setText(getString(R.string.main_cover_not_gps_searching));
                Intent i = new Intent(mContext, GetChinaAddressService.class);
                i.putExtra("latitude", latLng.latitude);
                i.putExtra("longitude", latLng.longitude);
                i.putExtra("key", "address");
                startService(i);
            }
        }
    };

    private BroadcastReceiver receiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Address replies set both the label and mAddress from "value", and mTown comes from
            // the address components through DataUtil. A null value leaves mAddress null, so OK
            // then omits the address and town.
            String key = intent.getStringExtra("key");
            String value = intent.getStringExtra("value");
            String addressComponents = intent.getStringExtra("address_components");
            addressTextView.setText(value);
            mAddress = value;
            mTown = DataUtil.getTown_cn(addressComponents);
        }
    };
}
