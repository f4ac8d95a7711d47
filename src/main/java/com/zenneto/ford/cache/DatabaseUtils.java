/*
 * Stores and reads cached strings keyed by url in the Cache table. addCache and getCache open the
 * database themselves, so callers need not call open first.
 */
package com.zenneto.ford.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DatabaseUtils {

	private SQLiteDatabase mDatabase;
	private DatabaseContext mDbContext;
	private String[] mTableColumns = { "Id", "Url", "Value" };

	public DatabaseUtils(Context context) {
		mDbContext = new DatabaseContext(context);
	}

	public void open() throws SQLException {
		// The first call creates the database or upgrades it through DatabaseContext.
		mDatabase = mDbContext.getWritableDatabase();
	}

	public void close() {
		if (mDatabase != null)
			mDatabase.close();
		mDbContext.close();
	}

	@Deprecated
	public Cursor getData(String TABLE_NAME) {
		Cursor all_Data_Cursor = null;
		try {

			all_Data_Cursor = mDatabase.query(TABLE_NAME, mTableColumns, null,
					null, null, null, null);
			all_Data_Cursor.moveToFirst();

		} catch (Exception ex) {
			ex.printStackTrace();
			if (all_Data_Cursor != null)
				all_Data_Cursor.close();
			return null;
		}
		return all_Data_Cursor;
	}

	public boolean addCache(String Url, String Value) {
		boolean result = false;
		Log.e("DatabaseCache","AddItem: " + Url);
		try {
			this.open();
            // Replace any earlier entry for this url
            mDatabase.delete(DatabaseContext.TABLE_OFFLINE_CACHE, "Url = ?", new String[] { Url });

			ContentValues myValues = new ContentValues();
			myValues.put("Url", Url);
			myValues.put("Value", Value);

			mDatabase.insert(DatabaseContext.TABLE_OFFLINE_CACHE, null, myValues);

			this.close();
			// Reported as success whether or not insert added a row, since its return value is not
			// checked.
			result = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			if (mDatabase.isOpen())
				this.close();
			result = false;
		}
		return result;
	}

	public String getCache(String Url) {
		Cursor cursor = null;
		try {
			this.open();
			// Newest first, so if several rows share a url the latest one is read.
			cursor = mDatabase.query(DatabaseContext.TABLE_OFFLINE_CACHE, new String[] { "Value"
			}, "Url = ?", new String[] { Url }, null, null, "Id DESC");

			// With no matching row, moveToFirst gives false and getString throws, so an unknown
			// url ends in the catch and returns null.
			cursor.moveToFirst();

			String result = cursor.getString(0);

			cursor.close();
            Log.e("DatabaseCache","GetItem: " + Url);
			return result;
		} catch (Exception ex) {
			if (cursor != null)
				cursor.close();
			if (mDatabase.isOpen())
				this.close();
            Log.e("DatabaseCache","ItemNotFound: " + Url);
			ex.printStackTrace();
			return null;
		}
	}
}
