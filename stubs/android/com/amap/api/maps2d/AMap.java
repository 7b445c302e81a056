/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): the real one needs its maker's key and
 * tile servers, which cannot be had here, so the app's map screens run on this plain replacement
 * (the map view is com.amap.api.a.b, driven through the first commit's MapHandler).
 */
package com.amap.api.maps2d;

import android.graphics.Bitmap;
import android.view.View;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

public class AMap {
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMapScreenShotListener {
		void onMapScreenShot(Bitmap bitmap);
	}

	public interface CancelableCallback {
		void onFinish();
	}

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	private OnMarkerClickListener markerListener;
	private OnInfoWindowClickListener infoWindowListener;
	private InfoWindowAdapter adapter;

	AMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		// the stand-in has no location layer
	}

	public void clear() {
		view.clearMarkers();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, view);
		view.addMarker(options.getPosition().latitude, options.getPosition().longitude, marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		view.moveCamera(update.position.target, update.position.zoom, false);
	}

	public void animateCamera(CameraUpdate update) {
		view.moveCamera(update.position.target, update.position.zoom, true);
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		view.setOnCameraChangeListener(listener);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		this.adapter = adapter;
	}

	boolean markerClicked(Marker marker) {
		return markerListener != null && markerListener.onMarkerClick(marker);
	}

	/** The adapter's window, else its contents, else the default window. */
	View infoWindow(Marker marker) {
		View v = adapter == null ? null : adapter.getInfoWindow(marker);
		if (v == null && adapter != null) v = adapter.getInfoContents(marker);
		return v != null ? v : view.defaultInfoWindow(marker.getTitle(), marker.getSnippet());
	}

	void infoWindowClicked(Marker marker) {
		if (infoWindowListener != null) infoWindowListener.onInfoWindowClick(marker);
	}
}
