/*
 * Stand-in for the Google Maps SDK (an old play-services-maps, with MapView.getMap()): the real
 * one needs Google Play services, a key and tile servers, none of which can be had here, so the
 * app's map screens run on this plain replacement (see stubmaps.PlainMapView).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/** A marker's icon; the stand-in map draws dots, so the bitmap is kept but not drawn. */
public final class BitmapDescriptor implements Serializable {
	final transient Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
