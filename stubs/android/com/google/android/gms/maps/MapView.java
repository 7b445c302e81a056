/*
 * Stand-in for the Google Maps SDK (an old play-services-maps, with MapView.getMap()): the real
 * one needs Google Play services, a key and tile servers, none of which can be had here, so the
 * app's map screens run on this plain replacement (see stubmaps.PlainMapView).
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

import stubmaps.PlainMapView;

public class MapView extends PlainMapView {
	private final GoogleMap map = new GoogleMap(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GoogleMap getMap() {
		return map;
	}

	@Override
	protected boolean markerClicked(Object marker) {
		return map.markerClicked((Marker) marker);
	}

	@Override
	protected View infoWindow(Object marker) {
		return map.infoWindow((Marker) marker);
	}

	@Override
	protected void infoWindowClicked(Object marker) {
		map.infoWindowClicked((Marker) marker);
	}

	@Override
	protected void cameraMoved(boolean finished) {
		// the listener hears of the position the camera comes to rest at
		if (finished) map.cameraChanged();
	}
}
