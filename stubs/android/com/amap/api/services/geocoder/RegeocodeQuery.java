/*
 * Stand-in for the AMap search SDK's geocoder types (com.amap.api.services.geocoder): the point
 * that SplashActivity looks up. The radius and the coordinate type are kept as given.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	private final LatLonPoint point;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}

	public LatLonPoint getPoint() {
		return point;
	}
}
