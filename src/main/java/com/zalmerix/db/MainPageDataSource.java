/*
 * Stores and reads mainpage rows, each an item text owned by a user, and tracks whether each row
 * has been uploaded. open() must be called before any other method, since every query uses the
 * database it sets, and close() releases it through the helper. New rows start with uploaded 0;
 * updateUploaded switches a row to 1 and stamps update_at, and the two list methods split a user's
 * rows by that flag. Rows are addressed by rowid, which equals the id column because id is
 * declared INTEGER PRIMARY KEY.
 */
package com.zalmerix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MainPageDataSource {
    private static final String TAG = MainPageDataSource.class.getSimpleName();

    private static final String UPLOADED = "uploaded";
    private static final String ID = "rowid";

    // Database fields
    private SQLiteDatabase database;
    private MainPageDBHelper dbHelper;
    /**
     * The getters read by position, so the index order matters: 0 rowid, 1 item, 2 uploaded, 3
     * update_at. user_id is not selected.
     */
    private String[] allColumns = {ID, "item", UPLOADED, "update_at"};

    public MainPageDataSource(Context context) {
        dbHelper = new MainPageDBHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public long create(String user_id, String data) {
        ContentValues values = new ContentValues();
        values.put("item", data);
        values.put("user_id", user_id);
        values.put(UPLOADED, 0);
        // insert returns the new rowid, or -1 if the row could not be written, and the caller gets
        // that value unchanged.
        long insertId = database.insert(MainPageDBHelper.MAINPAGE_TABLE_NAME, null,
                values);

        Log.i(TAG, "create():" + insertId);
        return insertId;
    }

    public int update(int id, String data) {
        ContentValues values = new ContentValues();
        values.put("item", data);
        return database.update(MainPageDBHelper.MAINPAGE_TABLE_NAME, values, "rowid = '" + id + "'", null);
    }

    public int updateUploaded(int id) {
        ContentValues values = new ContentValues();
        values.put(UPLOADED, 1);
        // update_at is overwritten with the device's local time in yyyy-MM-dd HH:mm:ss form.
        values.put("update_at", getDateTime());
        return database.update(MainPageDBHelper.MAINPAGE_TABLE_NAME, values, "rowid = '" + id + "'", null);
    }

    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    public String getById(int id) {
        Cursor cursor = database.query(MainPageDBHelper.MAINPAGE_TABLE_NAME,
                allColumns, "rowid = '" + id + "'", null, null, null, null);
        // Returns the item text of the matching row, or null when no row has that id.
        cursor.moveToFirst();
        String res = null;
        if (!cursor.isAfterLast()) {
            res = cursor.getString(1);
        }
        cursor.close();
        return res;
    }

    public int getLastId() {
        Cursor cursor = database.query(MainPageDBHelper.MAINPAGE_TABLE_NAME,
                allColumns, null, null, null, null, null);
        // With no ORDER BY, this takes the last row of the query result. On an empty table
        // moveToLast fails, isLast is false and 0 is returned.
        cursor.moveToLast();
        int res = 0;
        if (cursor.isLast()) {
            res = cursor.getInt(0);
        }
        cursor.close();
        return res;
    }

    public List<HashMap<String, String>> getAllbyUserId(String user_id) {
        List<HashMap<String, String>> datas = new ArrayList<>();
        Cursor cursor = database.query(MainPageDBHelper.MAINPAGE_TABLE_NAME,
                allColumns, "user_id=?", new String[]{String.valueOf(user_id)}, null, null, "id desc");
        cursor.moveToFirst();
        // Rows come newest id first, and a row is kept only if its item is non-empty and uploaded
        // is 0. For example, ids 3 (uploaded 0), 2 (uploaded 1) and 1 (uploaded 0, empty item)
        // give a list holding only id 3.
        while (!cursor.isAfterLast()) {
            String dt = cursor.getString(1);
            if (!dt.isEmpty()) {
                HashMap<String, String> data = new HashMap<>();
                data.put("id", String.valueOf(cursor.getInt(0)));
                data.put("item", cursor.getString(1));
                long uploaded = cursor.getLong(2);
                if (uploaded == 0) {
                    datas.add(data);
                }
            }
            cursor.moveToNext();
        }
        cursor.close();
        return datas;
    }


    /**
     * Unlike getAllbyUserId, the SQL itself filters on uploaded, no order is requested, and each
     * map also carries update_at.
     */
    public List<HashMap<String, String>> getAllUploadedByUserId(String user_id) {
        List<HashMap<String, String>> datas = new ArrayList<>();
        Cursor cursor = database.query(MainPageDBHelper.MAINPAGE_TABLE_NAME,
                allColumns, "uploaded = '1' AND user_id=?", new String[]{String.valueOf(user_id)}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            HashMap<String, String> data = new HashMap<>();
            data.put("id", String.valueOf(cursor.getLong(0)));
            data.put("item", cursor.getString(1));
            long uploaded = cursor.getLong(2);
            data.put("update_at", cursor.getString(3));
            if (uploaded == 1) {
                datas.add(data);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return datas;
    }

    public boolean deleteById(String id) {
        // Returns true when at least one row with that rowid was removed.
        return database.delete(MainPageDBHelper.MAINPAGE_TABLE_NAME, "rowid = ?", new String[]{String.valueOf(id)}) > 0;
    }
}
