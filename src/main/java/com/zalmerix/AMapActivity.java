/*
 * Shows a list of prepared markers on an AMap 2D map, fills each info window with the site's title
 * and a downloaded thumbnail, and opens a route when a window is tapped. onCreate pairs site i's
 * first photo link with marker i through the marker snippet. It then starts a sequential Glide
 * chain that fills bitmapMap, keyed by that link. The info window adapter reads bitmapMap by the
 * snippet of the marker it was built for, and a new adapter replaces it on each marker click.
 * Tapping a window reads the last known location through getLocation, which also registers this
 * activity for location updates that onDestroy removes.
 */
package com.zalmerix;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AMapActivity extends BaseActivity implements LocationListener {

    private final String TAG = getClass().getSimpleName();
    private Context mContext;
    /**
     * Shared global marker options; onCreate overwrites the snippet of each one in place.
     */
    private List<MarkerOptions> mDatas;
    private LayoutInflater mInflater;

    private MapView mMapView;
    private AMap mMap;
    /**
     * First marker added; the info window opened after the last photo loads belongs to it.
     */
    private Marker mMarker;
    /**
     * Thumbnails keyed by photo link; a failed load stores null under its link.
     */
    private HashMap<String, Bitmap> bitmapMap = new HashMap<String, Bitmap>();
    private Map<String, Bitmap> maps = new HashMap<String, Bitmap>();
    /**
     * Filled with one link per site, then used as a queue: getBitmap takes links from its front.
     */
    private List<String> mapSitePhotos = new ArrayList<String>();

    boolean hasGooglePlay = false;
    boolean hasAMap = false;
    /**
     * When true, info window taps open a Google Maps web route; otherwise they open the AMap app,
     * or its web page if the app is missing.
     */
    boolean isTaiwan = false;

    private SharedPreferences app_settings;

    /**
     * getLocation sets this to true whenever GPS or network is enabled, even if no location comes
     * back.
     */
    boolean canGetLocation = false;

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amap);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

        mContext       = this;
        mInflater      = getLayoutInflater();
        // Preferences file named after the app_name string; each flag defaults to false when it is
        // absent.
        app_settings   = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        hasGooglePlay  = app_settings.getBoolean("hasGooglePlay", false);
        hasAMap        = app_settings.getBoolean("hasAMap",       false);
        isTaiwan       = app_settings.getBoolean("isTaiwan",      false);

        // Each sitePhotos entry is a JSON array string. A site with an empty array or invalid JSON
        // adds an empty link, so link i stays site i's.
        HashMap<String, Object> data = (HashMap<String, Object>) getIntent().getSerializableExtra("data");
        mDatas = GlobalValues.gMarkerList;
        // Requires the intent's data map to hold a sitePhotos list.
        List<String> sitePhotos = (List<String>) data.get("sitePhotos");
        for(String photos : sitePhotos){
            String link = "";
            try {
                JSONArray jsonArray = new JSONArray(photos);
                // only the first photo of each site is used
                if (jsonArray.length() > 0) {
                    link = jsonArray.getJSONObject(0).getString("file");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mapSitePhotos.add(link);
        }

        mMapView = (MapView) findViewById(R.id.mapView);
        Bundle bundle = new Bundle();
        mMapView.onCreate(bundle);

        mMap = mMapView.getMap();
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.setMyLocationEnabled(false);
        // Removes anything already on the map before the markers are added.
        mMap.clear();
        try {
            MapsInitializer.initialize(this);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < mDatas.size(); i++) {
            MarkerOptions option = mDatas.get(i);

            // The snippet holds the link and is later the key into bitmapMap.
            if(mapSitePhotos.size() > i)
                option.snippet(mapSitePhotos.get(i));

            Marker marker = mMap.addMarker(option);
            // The camera starts on the first marker at zoom level 12.
            if (i == 0) {
                mMarker = marker;
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(option.getPosition(), 12);
                mMap.moveCamera(cameraUpdate);
            }

        }

        // Links are removed only after the marker loop, because the loop above reads them by
        // index. Sites without a photo load none.
        mapSitePhotos.removeAll(Collections.singleton(""));
        // Starts the load chain with the first link, and getBitmap continues it. Example: links a,
        // empty, b give snippets a, empty, b; the queue becomes a, b, and a loads before b.
        if(mapSitePhotos != null && mapSitePhotos.size() > 0) {
            getBitmap(mapSitePhotos.remove(0));
        }


        mMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();
                locationManager.getBestProvider(criteria, false);
                Location location = getLocation();

                float[] slat = new float[2];

                // With no known location, the start is left out, so the route starts at the user's
                // position.
                if (location != null) {
                    // Coordinates are narrowed to float through their string form before going
                    // into the URLs.
                    slat[0] = Float.parseFloat(String.valueOf(location.getLatitude()));
                    slat[1] = Float.parseFloat(String.valueOf(location.getLongitude()));
                }

                LatLng dest = marker.getPosition();
                double lat = dest.latitude;
                double lon = dest.longitude;

                if (isTaiwan) {
                    // saddr is included only when a location is known, and daddr is always the
                    // marker's position.
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?" + (location != null ? "saddr=" + slat[0] + "," + slat[1] + "&" : "") + "daddr=" + lat + "," + lon));
                    intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                } else {
                    try {
                        // sname, slat and slon are included only with a known location. Without an
                        // app for this URI, startActivity throws ActivityNotFoundException and the
                        // catch below opens the web route instead.
                        String urls = "androidamap://route?sourceApplication=com.zalmerix" +
                                (location != null ? "&sname=出发地&slat=" + slat[0] + "&slon=" + slat[1] : "") + "&dname=目的地&dlat=" + lat + "&dlon=" + lon +
                                "&dev=0&m=0&t=2&showType=1";
                        Log.i(TAG, "navi route url=" + urls);
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(urls));

                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // AMap app not installed: fall back to the web route
                        String url = "http://mo.amap.com/?" + (location != null ? "from=" + slat[0] + "," + slat[1] + "&" : "") + "to=" + lat + "," + lon + "&type=2&dev=0";
                        Log.i(TAG, "map route url=" + url);
                        Intent map = new Intent(Intent.ACTION_VIEW);
                        map.setData(Uri.parse(url));
                        startActivity(map);
                    }
                }
            }
        });

        mMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // Rebinds the info window adapter to this marker so its window shows this site;
                // returning false leaves the map's default click handling in place.
                setInfoWindowAdapter(marker);
                return false;
            }
        });
    }

    /**
     * Returns false for a null or empty name. Otherwise it returns true only if the package
     * manager finds the package, and with GET_UNINSTALLED_PACKAGES that also counts apps
     * uninstalled with their data kept.
     */
    public boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Loads photos one at a time: each finished or failed load starts the next link in
     * mapSitePhotos. After the last one, the first marker's window is opened after 500 ms.
     */
    private void getBitmap(final String photo_link){
        Log.i(TAG, "photo_link=>"+photo_link);
        // Each image is loaded at 120 by 120 pixels and center-cropped. Its source data is cached
        // on disk, and it is kept out of the memory cache.
        Glide.with(mContext).load(photo_link).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .skipMemoryCache(true).centerCrop().into(new SimpleTarget<Bitmap>(120, 120) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                // Stored under the link, which matches the snippet of the marker it belongs to.
                bitmapMap.put(photo_link, resource);

                // Chaining through callbacks keeps only one load in flight at a time, and the
                // chain ends when the queue is empty.
                if (mapSitePhotos.size() > 0) {
                    getBitmap(mapSitePhotos.remove(0));
                } else {
                    // The adapter is bound to the first marker before its window opens 500 ms
                    // later.
                    setInfoWindowAdapter(mMarker);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mMarker.showInfoWindow();
                        }
                    }, 500);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // The link gets no thumbnail, and the next one still loads.
                onResourceReady(null, null);
            }
        });
    }


    private void setInfoWindowAdapter(Marker infoMarker) {
        // Captured for the adapter, whose methods use it instead of their Marker argument, so the
        // window shows this marker until a new adapter replaces this one.
        final Marker infoWindowMarker = infoMarker;
        mMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {

            // Null until getInfoContents has built a view; getInfoWindow returns whatever this
            // holds.
            private View view;

            // 这个方法是获得自定义的InfoWindow窗体
            @Override
            public View getInfoWindow(Marker arg0) {
                render(arg0, view);
                return view;
            }

            // 这个方法是获得自定义的InfoWindow里边内容的，如果返回空的话就采用默认内容
            @Override
            public View getInfoContents(Marker arg0) {
                // A new view is inflated on every call.
                view = mInflater.inflate(R.layout.map_maker_item, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                TextView tv = (TextView) view.findViewById(R.id.textView1);
                tv.setText(infoWindowMarker.getTitle());
                ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
                // Looks up the thumbnail by snippet. Sites with no link, or with a failed load,
                // get null, which leaves the image empty.
                imageView.setImageBitmap(bitmapMap.get(infoWindowMarker.getSnippet()));
                return view;
            }

            private void render(Marker marker, View view) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView is driven by these forwarded lifecycle calls.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Ends the updates that getLocation asked for.
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }

    /**
     * Updates are ignored here; a location is read only on demand, through getLocation.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String arg0) {
    }

    @Override
    public void onProviderEnabled(String arg0) {
    }

    @Override
    public void onStatusChanged(String arg0, int status, Bundle bundle) {
    }

    /**
     * Returns the last known network location, or the GPS one when network gives none. It returns
     * null when both providers are off, neither has a fix, or a call throws, for example without
     * location permission. Each call also registers this activity for updates every 60 s or 10 m
     * on each provider it queries.
     */
    public Location getLocation() {
        Location location = null;
        try {
            LocationManager locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);

            // getting GPS status
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!isGPSEnabled && !isNetworkEnabled) {
                // no network provider is enabled
            } else {
                this.canGetLocation = true;

                // First get location from Network Provider
                if (isNetworkEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

                    Log.d("Network", "Network");
                    if (locationManager != null) {

                        // Network is tried first, and GPS is queried only when this gives nothing.
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                        if (location != null) {
                            location.getLatitude();
                            location.getLongitude();
                        }
                    }
                }

                // if GPS Enabled get lat/long using GPS Services
                if (isGPSEnabled) {
                    if (location == null) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

                        Log.d("GPS Enabled", "GPS Enabled");
                        if (locationManager != null) {
                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                            if (location != null) {
                                location.getLatitude();
                                location.getLongitude();
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // The exception is printed, and the method returns whatever location it found before
            // the throw.
            e.printStackTrace();
        }

        return location;
    }
}
