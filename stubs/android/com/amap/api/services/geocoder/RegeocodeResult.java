/*
 * Stand-in for the AMap search SDK's geocoder types (com.amap.api.services.geocoder), which need
 * its maker's key and servers: SplashActivity implements the listener and reads a result's
 * formatted address.
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {
	private final RegeocodeAddress address;

	public RegeocodeResult(RegeocodeAddress address) {
		this.address = address;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return address;
	}
}
