/*
 * Stand-in for the AMap 2D SDK's map point, as the first commit's MapHandler uses it: here x and
 * y are the longitude and latitude in millionths of a degree.
 */
package com.autonavi.amap.mapcore2d;

public class IPoint {
	public int x;
	public int y;

	public IPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
