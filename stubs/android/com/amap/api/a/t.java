/*
 * Stand-in for the AMap 2D SDK's internal camera update (its obfuscated name t, as the first
 * commit's MapHandler calls it): a target point and a zoom, applied by the map view b.
 */
package com.amap.api.a;

import com.autonavi.amap.mapcore2d.IPoint;

class t {
	final IPoint p;
	final float zoom;
	/** The last update of a camera move. */
	boolean o;

	private t(IPoint p, float zoom) {
		this.p = p;
		this.zoom = zoom;
	}

	/** The stand-in keeps no bearing or tilt. */
	static t a(IPoint p, float zoom, float bearing, float tilt) {
		return new t(p, zoom);
	}
}
