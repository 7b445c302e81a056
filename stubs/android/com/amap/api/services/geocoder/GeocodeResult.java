/*
 * Stand-in for the AMap search SDK's geocoder types (com.amap.api.services.geocoder), which need
 * its maker's key and servers: SplashActivity implements the listener and reads a result's
 * formatted address.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
