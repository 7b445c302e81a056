/*
 * Stand-in for the Google Maps SDK (an old play-services-maps, with MapView.getMap()): the real
 * one needs Google Play services, a key and tile servers, none of which can be had here, so the
 * app's map screens run on this plain replacement (see stubmaps.PlainMapView).
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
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

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	private OnCameraChangeListener cameraListener;
	private OnMarkerClickListener markerListener;
	private OnInfoWindowClickListener infoWindowListener;
	private InfoWindowAdapter adapter;

	GoogleMap(MapView view) {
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
		view.setCamera(update.position.target.latitude, update.position.target.longitude, update.position.zoom);
		// as in the SDK, the listener hears of the move after the call, from the main thread
		view.post(new Runnable() {
			@Override
			public void run() {
				cameraChanged();
			}
		});
	}

	/** The stand-in draws no animation: the camera moves at once. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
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

	void cameraChanged() {
		if (cameraListener != null) {
			cameraListener.onCameraChange(new CameraPosition.Builder()
					.target(new LatLng(view.getLatitude(), view.getLongitude())).zoom(view.getZoom()).build());
		}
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
