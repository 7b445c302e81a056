/*
 * Stand-in for the Google Maps SDK (an old play-services-maps, with MapView.getMap()): the real
 * one needs Google Play services, a key and tile servers, none of which can be had here, so the
 * app's map screens run on this plain replacement (see stubmaps.PlainMapView).
 */
package com.google.android.gms.maps.model;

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
