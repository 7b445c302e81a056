/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): the real one needs its maker's key and
 * tile servers, which cannot be had here, so the app's map screens run on this plain replacement
 * (the map view is com.amap.api.a.b, driven through the first commit's MapHandler).
 */
package com.amap.api.maps2d;

import android.content.Context;
import android.os.RemoteException;

public class MapsInitializer {
	/** Nothing to set up for the stand-in; the SDK declares RemoteException, and callers catch it. */
	public static void initialize(Context context) throws RemoteException {
	}
}
