/*
 * Defines the SQLite event table and turns a cursor row back into an Event. onCreate builds the
 * table, onUpgrade drops and rebuilds it, and fromCursor reads whichever of the table's columns
 * the cursor contains, decoding the stored JSON field list with the supplied Gson.
 */
package com.ixvano.splashon_site.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvano.splashon_site.data.model.Event;
import com.ixvano.splashon_site.data.model.Field;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class TableEvent {
	public static final String NAME = "event";

	public static final String COL_ID = "_id";
	public static final String COL_TITLE = "title";
	public static final String COL_START_DATE = "start_date";
	public static final String COL_END_DATE = "end_date";
	public static final String COL_JSON_FIELDS = "json_fields";
	public static final String COL_GUESTS_SYNCED_DATE = "guests_synced_date";
	public static final String COL_LAST_VISITED_DATE = "last_visited_date";

	/**
	 * _id is the only key, a string of up to 100 characters; the date columns are read back as
	 * strings.
	 */
	private static final String DATABASE_CREATE = "create table " + NAME + "(" 
			+ COL_ID + " VARCHAR(100) PRIMARY KEY NOT NULL, "
			+ COL_TITLE + " VARCHAR(150), " 
			+ COL_START_DATE + " DATETIME, " 
			+ COL_END_DATE + " DATETIME, "
			+ COL_JSON_FIELDS + " TEXT, "
			+ COL_GUESTS_SYNCED_DATE + " DATETIME, "
			+ COL_LAST_VISITED_DATE + " DATETIME "
			+ ");";

	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}

	/**
	 * Any version change drops the table with all its rows; the version numbers are not consulted.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + NAME);
		onCreate(db);
	}
	
	public static Event fromCursor(Cursor c, Gson gson) {
		Event entry = new Event();
		// Each column is read only when the cursor's projection includes it; missing columns fall
		// back to empty strings, so partial queries still yield an Event.
		entry.id = c.getColumnIndex(COL_ID) >= 0 ? Helper.getString(c, COL_ID) : "";
		entry.title = c.getColumnIndex(COL_TITLE) >= 0 ? Helper.getString(c, COL_TITLE) : "";
		entry.startingDate = c.getColumnIndex(COL_START_DATE) >= 0 ? Helper.getString(c, COL_START_DATE) : "";
		entry.endingDate = c.getColumnIndex(COL_END_DATE) >= 0 ? Helper.getString(c, COL_END_DATE) : "";
		entry.guestsSyncedDate = c.getColumnIndex(COL_GUESTS_SYNCED_DATE) >= 0 ? Helper.getString(c, COL_GUESTS_SYNCED_DATE) : "";
		entry.lastVisitedDate = c.getColumnIndex(COL_LAST_VISITED_DATE) >= 0 ? Helper.getString(c, COL_LAST_VISITED_DATE) : "";
		// Malformed JSON is logged and skipped, so the Event is still returned with fieldsList
		// never assigned here.
		try {
			if (c.getColumnIndex(COL_JSON_FIELDS) >= 0) {
				String strJson = c.getString(c.getColumnIndex(COL_JSON_FIELDS));
				if (!TextUtils.isEmpty(strJson)) {
					Type listType = new TypeToken<ArrayList<Field>>() {}.getType();
					entry.fieldsList = gson.fromJson(strJson, listType);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return entry;
	}
	
}
