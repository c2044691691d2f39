/*
 * Stores screenshot records (device id, type, file path, created time) in a SQLite table. initDb
 * must run first, because it sets dbName, which every other method uses to open the file. Each
 * operation opens the database, runs one statement, closes it, and sets myDb back to null.
 * Exceptions are logged and swallowed, so a failure looks like no rows: false, "" or no change.
 */
package com.ralviria.dxck.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.UUID;

/**
 * Database simple operation
 */
public class DataBaseUtils {

    private static final String TAG = DatabaseUtils.class.getCanonicalName();
    /**
     * Holds an open handle only during a single operation; every method closes it and resets it to
     * null before returning normally.
     */
    private static SQLiteDatabase myDb = null;
    private static String dbName;

    /**
     * These formatters are shared static instances. SimpleDateFormat keeps mutable state, so
     * callers on different threads must not use them at the same time.
     */
    public static SimpleDateFormat sdfyyyyMMddHHmm = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");
    public static SimpleDateFormat sdfyyyyMMdd = new SimpleDateFormat(
            "yyyyMMdd");
    public static SimpleDateFormat sdfHHmm = new SimpleDateFormat("HH:mm");

    /**
     * 初始化数据库
     * 
     * @param context
     */
    public static void initDb(Context context) {
        try {
            dbName = context.getApplicationInfo().dataDir
                    + "/databases/dxck.db";
            // initDb leaves myDb null at its end, so this branch runs on every call.
            // openOrCreateDatabase creates the file if it is absent, and the file is then reopened
            // read-write.
            if (myDb == null) {
                myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
                if (myDb != null) {
                    myDb.close();
                }
                myDb = SQLiteDatabase.openDatabase(dbName, null,
                        SQLiteDatabase.OPEN_READWRITE);
            }
            // Columns are declared without types, which SQLite accepts. IF NOT EXISTS makes
            // repeated initDb calls harmless.
            myDb.execSQL("CREATE TABLE IF NOT EXISTS printscreen(id, deviceid, type, filepath, createdtime, mytime)");
            myDb.close();
            myDb = null;
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    public static void insertPrintScreen(String dev_id, String type, String filepath, String createdtime) {
        try {
            myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
            // Each insert gets a fresh random UUID and nothing checks the device id, so inserting
            // twice for one device leaves two rows.
            String id = UUID.randomUUID().toString();
            StringBuffer sql = new StringBuffer(
                    "insert into printscreen(id, deviceid, type, filepath, createdtime) values(?,?,?,?,?)");
            myDb.execSQL(sql.toString(), new Object[]{id, dev_id, type, filepath, createdtime});
            myDb.close();
            myDb = null;
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    public static void updatePrintScreenByDeviceId(String dev_id, String filepath, String createdtime) {
        try {
            myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
            ContentValues values = new ContentValues();
            values.put("filepath", filepath);
            values.put("createdtime", createdtime);
            // Changes every row with that deviceid and leaves type alone. If no row matches,
            // nothing changes and nothing is inserted.
            myDb.update("printscreen", values, "deviceid=?", new String[]{dev_id});
            myDb.close();
            myDb = null;
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    public static boolean queryPrintScreenByDeviceId(String ID) {
        boolean result = false;
        try {
            myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
            StringBuffer sql = new StringBuffer(
                    "select filepath from printscreen where deviceid=?");
            String[] selectionArgs = {ID};
            Cursor cur = myDb.rawQuery(sql.toString(), selectionArgs);
            // Walks every row and returns true if any row for the device has a non-null filepath.
            // Without rows, or on an error, the result stays false.
            if (cur.moveToFirst()) {
                do {
                    String tmp_fn = cur.getString(0);
                    if (tmp_fn != null) {
                        result = true;
                    }
                    if (!cur.moveToNext()) {
                        break;
                    }
                } while (true);
            }
            cur.close();

            myDb.close();
            myDb = null;
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        return result;
    }

    public static String queryFilePathByDeviceId(String ID) {
        String tmp_fn = "";
        try {
            myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
            StringBuffer sql = new StringBuffer(
                    "select filepath from printscreen where deviceid=?");
            String[] selectionArgs = {ID};
            Cursor cur = myDb.rawQuery(sql.toString(), selectionArgs);
            // Each row overwrites tmp_fn, so the result is the filepath of the last row visited.
            // Without ORDER BY that order is not defined. No rows gives "", and a null column
            // gives null.
            if (cur.moveToFirst()) {
                do {
                    tmp_fn = cur.getString(0);
                    if (!cur.moveToNext()) {
                        break;
                    }
                } while (true);
            }
            cur.close();

            myDb.close();
            myDb = null;
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        return tmp_fn;
    }
}
