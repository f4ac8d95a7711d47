/*
 * Creates and versions the SQLite database behind the offline cache, which holds one table of url
 * and value text rows with an autoincrement id. An upgrade drops the table and builds it again, so
 * all cached rows are lost.
 */
package com.zenneto.ford.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseContext extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "FORD_CACHE_DB";
	/**
	 * Raising this number makes onUpgrade run on existing installs, which deletes every cached
	 * row.
	 */
	private static final int DATABASE_VERSION = 2;
	public static final String TABLE_OFFLINE_CACHE = "Cache";

	private static final String TBL_OFFLINE_CACHE = "create table "
			+ TABLE_OFFLINE_CACHE + " (Id integer primary key autoincrement, "
			+ "Url text, Value text) ";

	public DatabaseContext(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(TBL_OFFLINE_CACHE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_OFFLINE_CACHE);
		onCreate(db);
	}
}
