/*
 * Shared compile-time keys and codes for intents, broadcasts, preferences, profile and trip
 * editing and trip searches, plus timing values, an email regex, date formatters and two mutable
 * city arrays.
 */
package com.zalmerix.params;

import java.text.SimpleDateFormat;

public class Constants {
    // DEBUG
    public static final boolean DEBUG = false;

    /**
     * Network timeout in milliseconds: 20 × 1000 = 20000; NoticeService passes it to Volley's
     * DefaultRetryPolicy as the per-attempt timeout.
     */
    public static final int NETWORK_POLICY = 20*1000;
    /**
     * Polling period in milliseconds: 1 × 60 × 1000 = 60000, used as the period of NoticeService's
     * timer.
     */
    public static final int POLLING_PERIOD = 1*60*1000;

    /*
	 * Intent action
	 */
	public static final String INTENT_HAS_TITLE = "intent_has_title";
	public static final String INTENT_URL = "intetn_url";
    public static final String INTENT_TITLE = "intent_title";
    public static final String INTENT_FROM = "intent_from";
    public static final int FROM_SETTING = 0;
    public static final int FROM_MAIN = 1;

    /*
     * Upload service notification
     */
    public static final String INTENT_KEY_LOGIN = "intent_key_login";
    public static final String BROADCAST_UPLOAD = "com.zalmerix.upload";
    public static final String BROADCAST_PREIVEW_INDEX = "com.zalmerix.preview";

	/*
	 * Guest account key
	 */
	public static final String GUEST_ID = "guest_id";
	public static final String GUEST_PASSWORD = "guest_password";
    public static final String ALREADY_INTRO = "aleady_intro";
    /* Username constraint */
    public static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	
	/*
	 * Login mode
	 */
	public static final int LOGIN_REGISTER = 0;
	public static final int LOGIN_LOGIN = 1;
	
	/*
	 * Transmission type
	 */
	public static final String TRANS_TYPE = "trans_type";
	
	/*
	 * Profile
	 */
	public static final String PROFILE_BIRTH = "profile_birthday";
	public static final String PROFILE_CONTENT = "profile_content";
	public static final int DO_EDIT_NICKNAME = 0;
	public static final int DO_EDIT_MOTTO = 1;
	public static final int DO_EDIT_FAVOR_CITY = 2;
	public static final int DO_EDIT_DREAM = 3;
	public static final int DO_EDIT_NAME = 4;
	public static final int DO_EDIT_ID = 5;
	public static final int DO_EDIT_BIRTHDAY = 6;
	public static final int DO_EDIT_TEL = 7;
	public static final int DO_EDIT_ADDR = 8;
	/**
	 * Profile edit codes run 0 to 8 with no gaps; DO_EDIT_PROFILE is a string key, not one of
	 * those codes.
	 */
	public static final String DO_EDIT_PROFILE = "edit_profile";

    /*
     * Date Format
     */
    public static final SimpleDateFormat DATETIME_FORMATTER = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
    /**
     * DATETIME_FORMATTER above and these two are shared SimpleDateFormat instances, which are not
     * thread-safe, so concurrent format or parse calls need outside synchronization; they also use
     * the default locale.
     */
    public static final SimpleDateFormat DATETIME_BIRTH_FORMATTER = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy/MM/dd");

    /*
     * Check version update
     */
    public static final String CHECK_VERSION = "check_version";

    /*
     * Read notice
     */
    public static final String NOTICE_READ = "read_notice";
	
	/*
	 * Create trip
	 */
	public static final int DO_CREATE_TRIP = 101;
	public static final String TRIP_TITLE = "title";
	public static final String TRIP_TIME = "time";
	public static final String TRIP_CITIES = "cities";
	public static final String TRIP_PARTNERS = "partners";
	/**
	 * Trip edit codes 1 to 5 reuse values of the profile DO_EDIT_ codes (DO_EDIT_TIME and
	 * DO_EDIT_DREAM are both 3), so a value alone cannot tell the two groups apart.
	 */
	public static final int DO_EDIT_TIME = 3;
	public static final int DO_EDIT_LOC = 4;
	public static final String TRIP_THINK = "think";
	public static final int DO_EDIT_THINK = 5;
	public static final String TRIP_LABELS = "labels";
	public static final int DO_EDIT_LABELS = 1;
	public static final String TRIP_LOC = "loc";
	public static final String TRIP_GUIDE = "guide";
	public static final int DO_EDIT_GUIDE = 2;
	public static final String DO_EDIT_TRIP = "edit_trip";
	
	/*
	 * Search for trip
	 */
	public static final int DO_SEARCH_REQUEST = 100;
	public static final String DO_SEARCH_TRIP = "search_trip";
	/**
	 * DO_GET_NEW_TRIP is -1, just below the search modes 0 to 5, so it never clashes with them,
	 * and both stay apart from the request codes 100 and 101.
	 */
	public static final int DO_GET_NEW_TRIP = -1;
	public static final int DO_SEARCH_LABEL = 0;
	public static final int DO_SEARCH_TITLE = 1;
	public static final int DO_SEARCH_CITY = 2;
	public static final int DO_SEARCH_SAVE = 3;
	public static final int DO_SEARCH_OWNER = 4;
	public static final int DO_SEARCH_RECOMMAND_OWNER = 5;

    // The city array
    public static String[] COUNTY_ARRAY_CN = null;
    /**
     * Both city arrays are mutable statics that stay null until some code assigns them, so readers
     * must handle null.
     */
    public static String[] COUNTY_ARRAY_TW = null;

}
