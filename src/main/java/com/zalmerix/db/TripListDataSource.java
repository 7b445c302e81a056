/*
 * Caches trip-list entries from JSON objects in the triplist table and returns them as JSON
 * objects again. open() must run before any other method, since each one uses the database it
 * sets. create and update copy a fixed set of keys into columns, and cursorToVo turns a row back
 * into JSON with every value as a string and the array fields left as the joined text written on
 * save. Rows are matched by trip_id, and the id column is selected but never written here.
 */
package com.zalmerix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TripListDataSource {
    private static final String TAG = TripListDataSource.class.getSimpleName();

    private static final String ID = "id";

    // Database fields
    private SQLiteDatabase database;
    private TripListDBHelper dbHelper;
    /**
     * cursorToVo reads by position, so this order must match its reads; index 0, id, is skipped
     * there.
     */
    private String[] allColumns = {ID, "trip_id", "title", "photo_path",
            "owner_id", "owner_nickname", "owner_avatar_path", "owner_following",
            "recordtime", "recordtime_interval", "town", "sites",
            "min_recordtime", "max_recordtime", "labels"};

    public TripListDataSource(Context context) {
        dbHelper = new TripListDBHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public void create(JSONObject data) throws JSONException {
        ContentValues values = new ContentValues();
        values.put("trip_id", data.getString("trip_id"));
        values.put("title", data.getString("title"));
        values.put("photo_path", data.getString("photo_path"));
        values.put("owner_id", data.getString("owner_id"));
        values.put("owner_nickname", data.getString("owner_nickname"));
        values.put("owner_avatar_path", data.getString("owner_avatar_path"));
        values.put("owner_following", data.getString("owner_following"));
        values.put("recordtime", data.getString("recordtime"));
        values.put("recordtime_interval", data.getInt("recordtime_interval"));
        // join quotes string elements, so ["a","b"] is stored as "a","b" with the quotes, while
        // [1,2] becomes 1,2. A missing key or a non-array value throws JSONException before
        // insert, so nothing is written.
        values.put("town", data.getJSONArray("town").join(","));
        values.put("sites", data.getJSONArray("sites").join(","));
        values.put("min_recordtime", data.getString("min_recordtime"));
        values.put("max_recordtime", data.getString("max_recordtime"));
        values.put("labels", data.getJSONArray("labels").join(","));
        // The result is only logged: a failed insert returns -1 and the caller is not told.
        long insertId = database.insert(TripListDBHelper.TRIP_TABLE_NAME, null,
                values);
        Log.i(TAG, "create():" + insertId);
    }

    public JSONObject getById(String id) throws JSONException {
        // Matches on trip_id, not id, and returns the first matching row as JSON, or null when
        // there is none.
        Cursor cursor = database.query(TripListDBHelper.TRIP_TABLE_NAME, allColumns, "trip_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        cursor.moveToFirst();
        JSONObject res = null;
        if (!cursor.isAfterLast()) {
            res = cursorToVo(cursor);
        }
        cursor.close();
        return res;
    }

    public String getMaxTripId() {
        // MAX over the TEXT column compares as text, so "9" beats "10". An empty table yields
        // NULL, and getString returns null.
        Cursor cursor = database.query(TripListDBHelper.TRIP_TABLE_NAME, new String[]{ "MAX(trip_id)" }, null, null, null, null, null);
        cursor.moveToFirst();
        String trip_id = cursor.getString(0);
        cursor.close();
        return trip_id;
    }

    public String getMinTripId() {
        Cursor cursor = database.query(TripListDBHelper.TRIP_TABLE_NAME, new String[]{ "MIN(trip_id)" }, null, null, null, null, null);
        cursor.moveToFirst();
        String trip_id = cursor.getString(0);
        cursor.close();
        return trip_id;
    }

    public List<JSONObject> getAll() throws JSONException {
        List<JSONObject> trips = new ArrayList<JSONObject>();
        Cursor cursor = database.query(TripListDBHelper.TRIP_TABLE_NAME,
                allColumns, null, null, null, null, "trip_id DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            JSONObject trip = cursorToVo(cursor);
            trips.add(trip);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return trips;
    }

    /**
     * Removes every row but keeps the table.
     */
    public void deleteAll() {
        database.execSQL("delete from " + TripListDBHelper.TRIP_TABLE_NAME);
    }

    public boolean update(JSONObject data) throws JSONException {
        ContentValues values = new ContentValues();
        values.put("trip_id", data.getString("trip_id"));
        values.put("title", data.getString("title"));
        values.put("photo_path", data.getString("photo_path"));
        values.put("owner_id", data.getString("owner_id"));
        values.put("owner_nickname", data.getString("owner_nickname"));
        values.put("owner_avatar_path", data.getString("owner_avatar_path"));
        values.put("owner_following", data.getString("owner_following"));
        values.put("recordtime", data.getString("recordtime"));
        values.put("recordtime_interval", data.getInt("recordtime_interval"));
        // town and sites are optional here: if either is missing or not an array, the exception is
        // dropped and that column keeps its stored value. This lets a JSON object from getById or
        // getAll, whose town and sites are plain strings, be passed back without failing. getInt
        // still accepts its string recordtime_interval.
        try {
            values.put("town", data.getJSONArray("town").join(","));
        } catch (JSONException e) {

        }
        try {
            values.put("sites", data.getJSONArray("sites").join(","));
        } catch (JSONException e) {

        }
        values.put("min_recordtime", data.getString("min_recordtime"));
        values.put("max_recordtime", data.getString("max_recordtime"));
        // labels is taken with getString rather than joined, so a JSON array here is stored in its
        // bracketed JSON text.
        values.put("labels", data.getString("labels"));

        // Returns true if at least one row with this trip_id changed. When no such row exists,
        // nothing is inserted and false is returned.
        return database.update(TripListDBHelper.TRIP_TABLE_NAME,
                values, "trip_id=?", new String[]{data.getString("trip_id")}) > 0;
    }

    private JSONObject cursorToVo(Cursor cursor) throws JSONException {
        JSONObject mTrip = new JSONObject();
        // Starts at 1 to skip the id column, and every value, including recordtime_interval, is
        // read as a string.
        int i = 1;
        mTrip.put("trip_id", cursor.getString(i++));
        mTrip.put("title", cursor.getString(i++));
        mTrip.put("photo_path", cursor.getString(i++));
        mTrip.put("owner_id", cursor.getString(i++));
        mTrip.put("owner_nickname", cursor.getString(i++));
        mTrip.put("owner_avatar_path", cursor.getString(i++));
        mTrip.put("owner_following", cursor.getString(i++));
        mTrip.put("recordtime", cursor.getString(i++));
        mTrip.put("recordtime_interval", cursor.getString(i++));
        mTrip.put("town", cursor.getString(i++));
        mTrip.put("sites", cursor.getString(i++));
        mTrip.put("min_recordtime", cursor.getString(i++));
        mTrip.put("max_recordtime", cursor.getString(i++));
        mTrip.put("labels", cursor.getString(i++));

        return mTrip;
    }
}
