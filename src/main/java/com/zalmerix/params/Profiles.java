package com.zalmerix.params;

/**
 * Key names for SharedPreferences entries; renaming one leaves values already stored under the old
 * key unreadable.
 */
public class Profiles {
	/*
	 * Profiles for key-value pairs storage and retrieve
	 */
	public static final String USER_ID = "user_id";
	/**
	 * Session values are combined into each request's session info; the sequence is stored as a
	 * long counter.
	 */
	public static final String SESSION_ID = "session_id";
	public static final String SESSION_KEY = "session_key";
	public static final String SESSION_SEQUENCE = "session_sequence";
	public static final String NICKNAME = "nickname";
	public static final String RESET_PASSWORD = "reset_password";
    /*
     * App first install
     */
    public static final String FIRST_INSTALL = "first_install";
	
	/*
	 * Views
	 */
	public final static String VIEW_TRIP_COUNT = "view_trip_count";
	/*
	 * Background picture path
	 */
	public static final String BACKGROUND_PATH = "background_path";
	
	/*
	 * Avatar picture path
	 */
	public static final String AVATAR_PATH = "avatar_path"; 

}
