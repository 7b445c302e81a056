/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): the real one needs its maker's key and
 * tile servers, which cannot be had here, so the app's map screens run on this plain replacement
 * (the map view is com.amap.api.a.b, driven through the first commit's MapHandler).
 */
package com.amap.api.maps2d.model;

import java.io.Serializable;

public final class LatLng implements Serializable {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
