/*
 * Stand-in for the AMap search SDK's point type (com.amap.api.services.core): the latitude and
 * longitude of a reverse look-up (SplashActivity).
 */
package com.amap.api.services.core;

public class LatLonPoint {
	private final double latitude, longitude;

	public LatLonPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
