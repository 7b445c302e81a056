/*
 * Stand-in for the Google Maps SDK (an old play-services-maps, with MapView.getMap()): the real
 * one needs Google Play services, a key and tile servers, none of which can be had here, so the
 * app's map screens run on this plain replacement (see stubmaps.PlainMapView).
 */
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {
	/** Nothing to set up for the stand-in; 0 is the SDK's "success". */
	public static int initialize(Context context) {
		return 0;
	}
}
