/*
 * Opens "splash.db" at schema version 3. It hands table creation and upgrades to TableEvent and
 * then TableGuest, in that order.
 */
package com.ixvano.splashon_site.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "splash.db";
	public static final String LOG_TAG = "DbOpenHelper";
	/**
	 * Raising this makes SQLiteOpenHelper run onUpgrade on the next open of any database built
	 * with a lower version.
	 */
	private static final int DATABASE_VERSION = 3;

	public DbOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        TableEvent.onCreate(db);
        TableGuest.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// What actually happens to old data is decided by the two table upgrade methods below.
		Log.w(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");

        TableEvent.onUpgrade(db, oldVersion, newVersion);
        TableGuest.onUpgrade(db, oldVersion, newVersion);
	}
}
