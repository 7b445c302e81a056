/*
 * Creates and versions the local SQLite database that caches trip-list entries in the triplist
 * table, which TripListDataSource reads and writes.
 */
package com.zalmerix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TripListDBHelper extends SQLiteOpenHelper {

    public static final String TRIP_TABLE_NAME = "triplist";

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "com.zalmerix.triplist.db";
    /**
     * The table has no primary key or unique constraint, so inserting the same trip_id twice
     * leaves two rows. trip_id and the times are TEXT, so sorting and MIN/MAX on them compare as
     * text.
     */
    private static final String TRIP_TABLE_CREATE = "CREATE TABLE " +
            TRIP_TABLE_NAME + " (" +
            "id int, " +
            "trip_id TEXT, " +
            "title TEXT, " +
            "photo_path TEXT, " +
            "owner_id TEXT, " +
            "owner_nickname TEXT, " +
            "owner_avatar_path TEXT, " +
            "owner_following TEXT, " +
            "recordtime TEXT, " +
            "recordtime_interval int, " +
            "town TEXT, " +
            "sites TEXT, " +
            "min_recordtime TEXT, " +
            "max_recordtime TEXT, " +
            "labels TEXT" +
            ");";

    public TripListDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TRIP_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops all cached trips and recreates the empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TRIP_TABLE_NAME);
        onCreate(db);
    }

}
