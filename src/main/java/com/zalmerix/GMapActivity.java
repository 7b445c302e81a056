/*
 * Shows sites on a Google map, each with a thumbnail of its first photo, and opens directions to a
 * site when its info window is tapped. onCreate reads "markerList" and "sitePhotos" from the
 * "data" extra, stores each site's first photo link in its marker's snippet, and centres the
 * camera on the first marker at zoom 12. It then starts a chain of Glide loads that fills
 * bitmapMap one link at a time. When the chain ends, the info window adapter is bound to the first
 * marker and that window opens after 500 ms. getLocation registers this activity for location
 * updates, and onDestroy removes them.
 */
package com.zalmerix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GMapActivity extends BaseActivity implements LocationListener {

	private final String TAG = this.getClass().getSimpleName();

	private List<MarkerOptions> mDatas;
	private List<String> mapSitePhotos;
	private Context mContext;
	private MapView mMapView;
	private GoogleMap mMap;
	private LayoutInflater mInflater;
	private Marker mMarker;

	/**
	 * Thumbnails keyed by photo link, which is also the marker snippet, so the info window can
	 * find a marker's bitmap from getSnippet().
	 */
	private HashMap<String, Bitmap> bitmapMap = new HashMap<String, Bitmap>();
	// manage image content
	private Map<String, Bitmap> maps = new HashMap<String, Bitmap>();

	// for GPS setting
	boolean canGetLocation = false;
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
	private static final long MIN_TIME_BW_UPDATES = 1000 * 60; // 1 minute

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_gmap);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

		mContext = this;
		mapSitePhotos = new ArrayList<String>();

		mInflater = getLayoutInflater();

		Bundle bundle = getIntent().getExtras();
		// The "data" extra must be a serialized HashMap holding a List of MarkerOptions under
		// "markerList" and a List of JSON strings under "sitePhotos".
		HashMap<?, ?> data = (HashMap<?, ?>) bundle.getSerializable("data");
		mDatas = (List<MarkerOptions>) data.get("markerList");

		List<String> sitephotos = (List<String>) data.get("sitePhotos");
		// A site whose record is empty or fails to parse adds an empty entry, so photo i matches
		// marker i.
		for (String record : sitephotos) {
			JSONArray jRecords;
			String file = "";
			try {
				// Each record is a JSON array of photo objects.
				// [{"file":"a.jpg"},{"file":"b.jpg"}] yields "a.jpg".
				jRecords = new JSONArray(record);
				// only the first photo of each site is used
				if (jRecords.length() > 0) {
					JSONObject obj = jRecords.getJSONObject(0);
					file = obj.getString("file");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mapSitePhotos.add(file);
		}

		mMapView = (MapView) findViewById(R.id.mapView);
		// Gets to GoogleMap from the MapView and does initialization stuff
		Bundle mapViewBundle = new Bundle();

		mMapView.onCreate(mapViewBundle);
		mMap = mMapView.getMap();
		mMap.getUiSettings().setMyLocationButtonEnabled(false);
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.setMyLocationEnabled(false); // hide own position on the map
		mMap.clear();

		MapsInitializer.initialize(this);

		// Markers without a matching photo entry keep their original snippet.
		for (int i = 0; i < mDatas.size(); i++) {
			MarkerOptions markerOptions = mDatas.get(i);
			if (mapSitePhotos.size() > i) {
				markerOptions.snippet(mapSitePhotos.get(i));
			}

			Marker marker = mMap.addMarker(markerOptions);

			// Only the first marker is kept for the info window that opens when the thumbnails
			// finish loading.
			if (i == 0) {
				mMarker = marker;
				CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(
						markerOptions.getPosition(), 12.0f);
				mMap.moveCamera(cu);
			}
		}

		// Thumbnails load one at a time, each taken from the front of mapSitePhotos. A load that
		// fails goes on to the next one. Sites without a photo load none.
		mapSitePhotos.removeAll(Collections.singleton(""));
		// From here on the list is only a queue of links. ["a","","b"] becomes ["a","b"]; "a"
		// loads now, and "b" loads from its callback.
		if (mapSitePhotos != null && mapSitePhotos.size() > 0) {
			String photo = mapSitePhotos.remove(0);
			getBitmap(photo);
		}

		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				LocationManager locationManager = (LocationManager) mContext
						.getSystemService(Context.LOCATION_SERVICE);
				Criteria criteria = new Criteria();
				locationManager.getBestProvider(criteria, false);
				Location location = getLocation(); // check location provider
				// Without a location, the start is left out, so the route starts at the user's
				// position.
				float[] getLatLong = new float[2];
				// The float array stays at 0,0 when there is no location, but it is not used in
				// that case.
				if (location != null) {
					getLatLong[0] = Float.parseFloat(String.valueOf(location
							.getLatitude()));
					getLatLong[1] = Float.parseFloat(String
							.valueOf(location.getLongitude()));
				}
				LatLng position = marker.getPosition();

				double m_destLat = position.latitude;
				double m_destlong = position.longitude;
				Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri
						.parse("http://maps.google.com/maps?" + (location != null ? "saddr="
								+ getLatLong[0] + "," + getLatLong[1] + "&" : "")
								+ "daddr=" + m_destLat + "," + m_destlong));

				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(i);
			}
		});

		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// The adapter is rebound to the tapped marker before its window opens. Returning
				// false keeps the map's default behaviour, which centres on the marker and shows
				// its info window.
				setInfoWindowAdapter(marker);
				return false;
			}
		});
	}

	private void getBitmap(final String photo_link) {
		Log.i(TAG, "photo_link=>" + photo_link);

		// Loads a 120 by 120 centre-cropped bitmap, caches the source on disk and skips the memory
		// cache.
		Glide.with(mContext).load(photo_link).asBitmap()
				.diskCacheStrategy(DiskCacheStrategy.SOURCE).skipMemoryCache(true)
				.centerCrop().into(new SimpleTarget(120, 120) {

					@Override
					public void onResourceReady(Object resource, GlideAnimation animation) {
						// On the failure path the resource is null, so the link maps to null and
						// its marker shows no image.
						bitmapMap.put(photo_link, (Bitmap) resource);
						Log.i("Map thumbnail", ">" + resource);

						// The next load starts only from this callback, so loads run one after
						// another and never overlap.
						if (mapSitePhotos.size() > 0) {
							String photo = mapSitePhotos.remove(0);
							getBitmap(photo);
						} else {
							setInfoWindowAdapter(mMarker);

							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {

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

	/**
	 * Shows the title and thumbnail of the given marker in the info window.
	 * 
	 * @param selectedMarker
	 */
	private void setInfoWindowAdapter(final Marker selectedMarker) {
		mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			private View view;

			@Override
			public View getInfoContents(Marker marker) {
				// Fills in the marker bound in selectedMarker, not the marker passed in. The
				// marker-click listener rebinds the adapter first, so the two match.
				view = mInflater.inflate(R.layout.map_maker_item, null);
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

				TextView tv = (TextView) view.findViewById(R.id.textView1);
				tv.setText(selectedMarker.getTitle());

				ImageView imageView1 = (ImageView) view
						.findViewById(R.id.imageView1);
				imageView1.setImageBitmap(bitmapMap.get(selectedMarker.getSnippet()));

				return view;
			}

			@Override
			public View getInfoWindow(Marker marker) {
				render(marker, view);
				return view;
			}

			private void render(Marker marker, View view) {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// MapView needs the activity's lifecycle calls passed on to it to run the map.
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

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * Returns the last known network fix when the network provider is enabled, and tries GPS only
	 * if that gave none. Each call registers for updates again. The result is null when neither
	 * provider is enabled, when there is no fix, or when an exception is caught.
	 */
	public Location getLocation() {
		Location location = null;
		try {
			LocationManager locationManager = (LocationManager) mContext
					.getSystemService(LOCATION_SERVICE);
			boolean isGPSEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetworkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (!isGPSEnabled && !isNetworkEnabled) {
				// no network provider is enabled
			} else {
				this.canGetLocation = true;
				if (isNetworkEnabled) {
					locationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER,
							MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES,
							this);
					Log.d("Network", "Network");
					if (locationManager != null) {
						location = locationManager
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (location != null) {
							double latitude = location.getLatitude();
							double longitude = location.getLongitude();
						}
					}
				}
				// If GPS enabled, get latitude/longitude using GPS Services
				if (isGPSEnabled) {
					if (location == null) {
						locationManager.requestLocationUpdates(
								LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES,
								MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
						Log.d("GPS Enabled", "GPS Enabled");
						if (locationManager != null) {
							location = locationManager
									.getLastKnownLocation(LocationManager.GPS_PROVIDER);
							if (location != null) {
								double latitude = location.getLatitude();
								double longitude = location.getLongitude();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return location;
	}
}
