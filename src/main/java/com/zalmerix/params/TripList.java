/*
 * JSON key names for trip-list replies and trip fields, plus keys for client version and
 * record-time bounds.
 */
package com.zalmerix.params;

public class TripList {
	public static final String RESULT = "result";
	public static final String TRIPS = "trips";
	public static final String TRIP_ID = "trip_id";
	public static final String TITLE = "title";
	public static final String DOWNLOAD_URL = "download_url";
	public static final String OWNER_ID = "owner_id";
	public static final String OWNER_NICKNAME = "owner_nickname";
	public static final String OWNER_FOLLOWING = "owner_following";
	public static final String PHOTO_PATH = "photo_path";
	public static final String LABELS = "labels";
	public static final String TOWN = "town";
	public static final String SITES = "sites";
	public static final String OWNER_AVATAR_PATH = "owner_avatar_path";
	/**
	 * Unlike the rest this is a mutable static int, starting at 0 and shared by all code in the
	 * process.
	 */
	public static int MOD_PAGE_POS = 0;
	public static final String LATEST_CLIENT_VERSION = "latest_client_version";
	public static final String RECORDTIME = "recordtime";
    public static final String RECORDTIME_INTERVAL = "recordtime_interval";
    public static final String MIN_RECORDTIME = "min_recordtime";
    public static final String MAX_RECORDTIME = "max_recordtime";
}
