/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): the real one needs its maker's key and
 * tile servers, which cannot be had here, so the app's map screens run on this plain replacement
 * (the map view is com.amap.api.a.b, driven through the first commit's MapHandler).
 */
package com.amap.api.maps2d.model;

public final class CameraPosition {
	public final LatLng target;
	public final float zoom;
	public final float tilt;
	public final float bearing;

	public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
		this.target = target;
		this.zoom = zoom;
		this.tilt = tilt;
		this.bearing = bearing;
	}

	public static final class Builder {
		private LatLng target;
		private float zoom;

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(target, zoom, 0, 0);
		}
	}
}
