/*
 * Stand-in for the Google Maps SDK (an old play-services-maps, with MapView.getMap()): the real
 * one needs Google Play services, a key and tile servers, none of which can be had here, so the
 * app's map screens run on this plain replacement (see stubmaps.PlainMapView).
 */
package com.google.android.gms.maps;

/** The stand-in map draws no buttons, so these settings change nothing. */
public class UiSettings {
	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
