/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): the real one needs its maker's key and
 * tile servers, which cannot be had here, so the app's map screens run on this plain replacement
 * (the map view is com.amap.api.a.b, driven through the first commit's MapHandler).
 */
package com.amap.api.maps2d;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.a.b;
import com.amap.api.maps2d.model.Marker;

public class MapView extends b {
	private final AMap map = new AMap(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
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
}
