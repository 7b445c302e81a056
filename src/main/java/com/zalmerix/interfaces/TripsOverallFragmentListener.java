/*
 * Callback contract for a child index and for typed clicks carrying a raw Map; the ACTION_
 * constants supply six distinct int codes, 1 through 6.
 */
package com.zalmerix.interfaces;

import java.util.Map;

public interface TripsOverallFragmentListener {
    public static final int ACTION_MAP_CLICK = 1;
    public static final int ACTION_FLOWER_CLICK = 2;
    public static final int ACTION_COMMENT_CLICK = 3;
    public static final int ACTION_REVIEW_CLICK = 4;
    public static final int ACTION_REPORT_CLICK = 5;
    public static final int ACTION_SHOW_PHOTOS_CLICK = 6;
    void whichChild(int which);
    void click(int type, Map tripMap);
}
