/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): the real one needs its maker's key and
 * tile servers, which cannot be had here, so the app's map screens run on this plain replacement
 * (the map view is com.amap.api.a.b, driven through the first commit's MapHandler).
 */
package com.amap.api.maps2d.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/** A marker's icon; the stand-in map draws dots, so the bitmap is kept but not drawn. */
public final class BitmapDescriptor implements Serializable {
	final transient Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
