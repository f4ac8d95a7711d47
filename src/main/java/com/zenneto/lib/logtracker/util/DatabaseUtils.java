/*
 * Wraps the launch-entry table with open-per-call access: each public method opens the writable
 * database, does one insert, query or delete, then closes both the database and the helper. A
 * caller adds entries one at a time, later reads them all with getOfflineLaunchEntryList and
 * clears them with flushOfflineLaunchEntryList. Failures are caught, printed and reported through
 * a false or null return instead of an exception.
 */
package com.zenneto.lib.logtracker.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenneto.lib.logtracker.service.GenerateAPIRequests;

import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

public class DatabaseUtils {

    private DatabaseContext mDbContext;
    private SQLiteDatabase mDatabase;

    public DatabaseUtils(Context context) {
        mDbContext = new DatabaseContext(context);
    }

    public void open() throws SQLException {
        // Reuses a handle that is already open, so a second open call during one operation does
        // not reopen the database.
        if (mDatabase == null) {
            mDatabase = mDbContext.getWritableDatabase();
        }
    }

    public void close() {
        if (mDatabase != null) {
            mDatabase.close();
        }
        mDatabase = null;

        // The helper is kept, so the next public call on this instance opens the database again.
        mDbContext.close();
    }

    public boolean addOfflineLaunchEntry() {
        boolean IsSuccess = true;
        try {
            open();
            ContentValues values = new ContentValues();
            JSONObject OfflineEntry = GenerateAPIRequests.AppOfflineLaunch();
            // A null request leaves the table unchanged but still returns true.
            if (OfflineEntry != null) {
                values.put("Entry", OfflineEntry.toString());
                mDatabase.insert(DatabaseContext.TABLE_OFFLINE_APPLAUNCH, null, values);
            }
            close();
        } catch (Exception e) {
            e.printStackTrace();
            // Closes only when the failure left a handle open, for example when open succeeded and
            // the insert then threw.
            if (mDatabase != null && mDatabase.isOpen()) {
                close();
            }
            IsSuccess = false;
        }
        return IsSuccess;
    }

    public List<String> getOfflineLaunchEntryList() {
        List<String> OfflineEntryList = null;
        try {
            open();
            Cursor cursor = mDatabase.query(DatabaseContext.TABLE_OFFLINE_APPLAUNCH, new String[]{"Entry"},
                    null,
                    null, null, null, null);
            // On an empty table moveToFirst finds no row and isAfterLast is immediately true, so
            // the loop adds nothing.
            cursor.moveToFirst();
            OfflineEntryList = new Vector<String>();
            while (!cursor.isAfterLast()) {
                OfflineEntryList.add(cursor.getString(0));
                cursor.moveToNext();
            }
            cursor.close();
            close();
            // An empty table yields null rather than an empty list, so callers get null both when
            // nothing is queued and when the query failed.
            if (OfflineEntryList.size() == 0) {
                OfflineEntryList = null;
            }
        } catch (Exception e) {
            if (mDatabase != null && mDatabase.isOpen()) {
                close();
            }
            e.printStackTrace();
            OfflineEntryList = null;
        }
        return OfflineEntryList;
    }

    public boolean flushOfflineLaunchEntryList() {
        boolean IsSuccess = false;
        try {
            open();
            // A null where clause deletes every row.
            mDatabase.delete(DatabaseContext.TABLE_OFFLINE_APPLAUNCH, null, null);
            close();
            IsSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            if (mDatabase != null && mDatabase.isOpen()) {
                close();
            }

        }
        return IsSuccess;
    }

}
