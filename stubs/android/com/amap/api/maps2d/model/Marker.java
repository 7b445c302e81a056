/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): the real one needs its maker's key and
 * tile servers, which cannot be had here, so the app's map screens run on this plain replacement
 * (the map view is com.amap.api.a.b, driven through the first commit's MapHandler).
 */
package com.amap.api.maps2d.model;

import stubmaps.PlainMapView;

public final class Marker {
	private final LatLng position;
	private final String title;
	private final String snippet;
	private final PlainMapView map;

	public Marker(MarkerOptions options, PlainMapView map) {
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		this.map = map;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}
}
