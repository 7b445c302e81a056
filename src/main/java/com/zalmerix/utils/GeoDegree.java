package com.zalmerix.utils;

import android.media.ExifInterface;

/**
 * Reads a photo's EXIF GPS tags ("d/1,m/1,s/100" rationals with N/S and E/W references) into
 * signed decimal degrees. valid stays false when a tag is missing or malformed.
 */
public class GeoDegree {
	boolean valid = false;
	double latitude;
	double longitude;

	public GeoDegree(ExifInterface exif) {
		String lat = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
		String latRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
		String lng = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
		String lngRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
		if (lat == null || latRef == null || lng == null || lngRef == null) {
			return;
		}
		try {
			latitude = toDegree(lat) * (latRef.equals("S") ? -1 : 1);
			longitude = toDegree(lng) * (lngRef.equals("W") ? -1 : 1);
			valid = true;
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	private static double toDegree(String dms) {
		String[] parts = dms.split(",", 3);
		return rational(parts[0]) + rational(parts[1]) / 60 + rational(parts[2]) / 3600;
	}

	private static double rational(String value) {
		String[] nd = value.trim().split("/", 2);
		return Double.parseDouble(nd[0]) / Double.parseDouble(nd[1]);
	}
}
