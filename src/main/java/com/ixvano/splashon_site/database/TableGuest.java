/*
 * Defines the SQLite guest table and rebuilds a Guest from a cursor row. onCreate creates the
 * table, onUpgrade drops and recreates it, and fromCursor reads each column only when the cursor
 * supplies it, decoding the guest details JSON with the given Gson.
 */
package com.ixvano.splashon_site.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixvano.splashon_site.data.model.Guest;
import com.ixvano.splashon_site.data.model.GuestDetails;

public class TableGuest {
	public static final String NAME = "guest";

	public static final String COL_ID = "_id";
	public static final String COL_EVENT_ID = "event_id";
	public static final String COL_SAVED = "saved";
	public static final String COL_CREATED = "created";
	public static final String COL_SYNC_STATUS = "sync_status";
	public static final String COL_JSON_DETAILS = "json_details";

	/**
	 * Guests are keyed by _id alone, so one id under two events is a single row; sync_status holds
	 * the not_synced and synced values that the sync queries filter on.
	 */
	private static final String DATABASE_CREATE = "create table " + NAME + "(" 
			+ COL_ID + " VARCHAR(100) NOT NULL, "
			+ COL_EVENT_ID + " INTEGER NOT NULL, " 
			+ COL_SAVED + " BOOLEAN, "
			+ COL_CREATED + " DATETIME, " 
			+ COL_SYNC_STATUS + " VARCHAR(40), "
			+ COL_JSON_DETAILS + " TEXT, "
			+ "PRIMARY KEY (" + COL_ID + ")"
			+ ");";

	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}

	/**
	 * Every upgrade discards all stored guests, including any not yet uploaded.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + NAME);
		onCreate(db);
	}
	
	public static Guest fromCursor(Cursor c, Gson gson) {
		Guest entry = new Guest();
		entry.setId(c.getColumnIndex(COL_ID) >= 0 ? Helper.getString(c, COL_ID) : "");
		// event_id is declared INTEGER but read back as a string, the same type as Event.id.
		entry.setEventId(c.getColumnIndex(COL_EVENT_ID) >= 0 ? Helper.getString(c, COL_EVENT_ID) : "");
		entry.setIsSaved(c.getColumnIndex(COL_SAVED) >= 0 ? Helper.getBoolean(c, COL_SAVED) : false);
		entry.setCreated(c.getColumnIndex(COL_CREATED) >= 0 ? Helper.getString(c, COL_CREATED) : "");
		// A cursor without sync_status yields a guest treated as already synced rather than one
		// with an empty status.
		entry.setSyncStatus(c.getColumnIndex(COL_SYNC_STATUS) >= 0 ? Helper.getString(c, COL_SYNC_STATUS) : "synced");
		// Malformed details JSON is logged and ignored, leaving the guest without details set.
		try {
			if (c.getColumnIndex(COL_JSON_DETAILS) >= 0) {
				String strJson = c.getString(c.getColumnIndex(COL_JSON_DETAILS));
				if (!TextUtils.isEmpty(strJson)) {
					entry.setGuestDetails(gson.fromJson(strJson, GuestDetails.class));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return entry;
	}
	
}
