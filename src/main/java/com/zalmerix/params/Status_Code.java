/*
 * Numeric status codes and the JSON key under which replies carry them. NoticeService reads the
 * STATUS field and broadcasts only on MEMBER_STATUS_OK, and reports a failed Volley request as
 * MEMBER_STATUS_NETWORK_FAIL.
 */
package com.zalmerix.params;

public class Status_Code {
	public final static String STATUS = "status";
    public final static int MEMBER_STATUS_OK = 0;
    /**
     * Values are not in declaration order here: DB_ERROR is 2 while ID_HAS_REGISTER, declared
     * below it, is 1.
     */
    public final static int MEMBER_STATUS_DB_ERROR = 2;
    public final static int MEMBER_STATUS_ID_HAS_REGISTER = 1;
    public final static int MEMBER_STATUS_ILLEGAL_ID = 3;
    public final static int MEMBER_STATUS_ID_OR_PASSWORD_ERROR = 4;
    public final static int MEMBER_STATUS_SESSION_LOST = 5;
    public final static int MEMBER_STATUS_SESSION_OLD_PACKAGE = 6;
    public final static int MEMBER_STATUS_SESSION_KEY_FAIL = 7;
    public final static int MEMBER_STATUS_USER_DATA_CREATE_FAIL = 8;
    public final static int MEMBER_STATUS_HAS_SENDED_DATA = 9;
    public final static int MEMBER_STATUS_OWNER_CANNOT_SEND_DATA = 10;
    public final static int MEMBER_STATUS_CANNOT_RESEND_COMPRESSED  = 11;
    public final static int MEMBER_STATUS_ID_NOT_FIND  = 12;
    public final static int MEMBER_STATUS_NOT_HAVE_PRIVILEGE  = 13;
    public final static int MEMBER_STATUS_NEED_UPDATE_CLIENT  = 14;
    public final static int MEMBER_STATUS_NOT_TRIP_OWNER  = 15;
    public final static int MEMBER_STATUS_UPLOAD_FILE_NOT_REGISTER  = 16;
    public final static int MEMBER_STATUS_FILE_HAS_UPLOADED  = 17;
    public final static int MEMBER_STATUS_TRIP_HAS_PUBLISHED  = 18;
    public final static int MEMBER_STATUS_HAS_IN_COLLECT = 19;
    public final static int MEMBER_STATUS_NOT_IN_COLLECT = 20;
    public final static int MEMBER_STATUS_COLLECT_TRIP_FULL = 21;
    public final static int MEMBER_STATUS_HAS_FOLLOW = 22;
    public final static int MEMBER_STATUS_NOT_IN_FOLLOW = 23;
    public final static int MEMBER_STATUS_CANNOT_FOLLOW_SELF = 24;
    /**
     * NoticeService passes this code to errorHandler on any Volley error.
     */
    public final static int MEMBER_STATUS_NETWORK_FAIL = 25;
    /**
     * Only these last two codes are negative, -26 and -27, so they cannot collide with the 0 to 25
     * range above.
     */
    public final static int MEMBER_STATUS_SERVER_ERROR = -26;
    public final static int MEMBER_STATUS_UPLOAD_FAIL = -27;

}
