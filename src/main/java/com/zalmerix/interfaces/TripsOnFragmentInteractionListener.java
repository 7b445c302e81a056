/*
 * Host-side contract for item clicks with a raw Map and for supplying trip data.
 */
package com.zalmerix.interfaces;

import java.util.Map;

import org.json.JSONObject;

public interface TripsOnFragmentInteractionListener {
    void itemClick(int type, Map tripMap);
    JSONObject getTripData();
    Map getMainItemData();
}
