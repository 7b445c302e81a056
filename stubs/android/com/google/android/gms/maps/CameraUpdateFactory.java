/*
 * Stand-in for the Google Maps SDK (an old play-services-maps, with MapView.getMap()): the real
 * one needs Google Play services, a key and tile servers, none of which can be had here, so the
 * app's map screens run on this plain replacement (see stubmaps.PlainMapView).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
	public static CameraUpdate newCameraPosition(CameraPosition position) {
		return new CameraUpdate(position);
	}

	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		return new CameraUpdate(new CameraPosition.Builder().target(target).zoom(zoom).build());
	}
}
