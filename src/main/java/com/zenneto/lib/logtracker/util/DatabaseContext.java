/*
 * Defines the SQLite database that holds one table of queued entries, each stored as text under an
 * auto-incrementing id; the helper creates the table on first open.
 */
package com.zenneto.lib.logtracker.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseContext extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "LOGTRACKER_DB";
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_OFFLINE_APPLAUNCH = "OfflineAppLaunch";

    // Database creation sql statement
    private static final String CMD_OFFLINE_APPLAUNCH =
            "create table "
                    + TABLE_OFFLINE_APPLAUNCH + " ("
                    + "Id"
                    + " integer primary key autoincrement, " + "Entry"
                    + " text"
                    + ")";

    public DatabaseContext(Context context) {
        // Raising DATABASE_VERSION makes the next open run onUpgrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(CMD_OFFLINE_APPLAUNCH);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and recreates it, so queued entries are discarded rather than
        // migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_OFFLINE_APPLAUNCH);
        onCreate(db);
    }
}
