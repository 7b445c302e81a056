/*
 * Creates and versions the local SQLite database that holds the mainpage table used by
 * MainPageDataSource.
 */
package com.zalmerix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MainPageDBHelper extends SQLiteOpenHelper {
    public static final String MAINPAGE_TABLE_NAME = "mainpage";

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "com.zalmerix.mainpage.db";
    /**
     * Each row keeps one item text, its user_id and an uploaded flag. id autoincrements, so
     * deleted ids are not reused, and update_at gets SQLite's current UTC timestamp at insert
     * unless a value is given.
     */
    private static final String MAINPAGE_CREATE = "CREATE TABLE " +
            MAINPAGE_TABLE_NAME + " (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "item TEXT," +
            "user_id int," +
            "uploaded int," +
            "update_at datetime DEFAULT CURRENT_TIMESTAMP);";

    public MainPageDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(MAINPAGE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table with all its rows and recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS " + MAINPAGE_TABLE_NAME);
        onCreate(db);
    }
}
