/*
 * Reads and writes the app's SQLite event and guest tables. Callers must call open() before any
 * query, because getDb() returns null until then; open() also turns on foreign-key enforcement
 * when the handle is writable. Each row stores a few plain columns plus a JSON blob made by Gson,
 * and TableEvent and TableGuest rebuild objects from cursors. Writes replace existing rows with
 * the same key. Batch writes run in one transaction and print any exception instead of throwing
 * it. Every instance shares one static DbObservable.
 */
package com.ixvano.splashon_site.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixvano.splashon_site.data.model.Event;
import com.ixvano.splashon_site.data.model.Guest;
import com.ixvano.splashon_site.utils.Utils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Observable;

public class DbDataHelper {

	private DbOpenHelper mOpenHelper;
	/**
	 * Null until open(). Every query goes through getDb(), so using the helper before open()
	 * throws NullPointerException.
	 */
	private SQLiteDatabase mDb = null;
	private Context mCtx;
	private Gson mGson;

	/**
	 * Static, so observers added through any helper instance are reachable through all of them.
	 */
	private static DbObservable mObservable;

	public DbDataHelper(Context ctx) {
		mCtx = ctx;
		mOpenHelper = new DbOpenHelper(mCtx);
		// Only the first constructed helper creates the observable; later ones reuse it.
		if (mObservable == null) {
			mObservable = new DbObservable();
		}
        mGson = new Gson();
	}

	public void open() {
		// getReadableDatabase returns a writable handle when it can, and a read-only one only if
		// writing is impossible.
		mDb = mOpenHelper.getReadableDatabase();
		if (!mDb.isReadOnly()) {

			// SQLite turns foreign keys off for each new connection, so this has to run on every
			// open; it is skipped for a read-only handle.
			mDb.execSQL("PRAGMA foreign_keys=ON;");
		}
	}

	public SQLiteDatabase getDb() {
		return mDb;
	}

	public void close() {
		// mDb is not reset here, so open() must be called again before the helper is reused.
		mDb.close();
	}

	public DbObservable getObservable() {
		return mObservable;
	}

    // Inserts the row; on conflict returns the id of the existing row with the same values
    public static long insertIgnoringConflict(SQLiteDatabase db, String table, String idColumn, ContentValues values) {
        long id;
        try {
            // insertOrThrow raises SQLException on a constraint conflict instead of returning -1.
            id = db.insertOrThrow(table, null, values);
        } catch (SQLException e) {
            // Builds a lookup over every inserted column. For example, {name: "a", age: 3} gives
            // "SELECT id FROM t WHERE name = ? AND age = ?" with the args "a" and 3.
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ").append(idColumn).append(" FROM ").append(table).append(" WHERE ");
            Object[] bindArgs = new Object[values.size()];
            int i = 0;
            for (Map.Entry<String, Object> colume : values.valueSet()) {
                sql.append(i > 0 ? " AND " : "");
                sql.append(colume.getKey()).append(" = ?");
                bindArgs[i++] = colume.getValue();
            }
            SQLiteStatement stmt = db.compileStatement(sql.toString());
            for (int j = 0; j < bindArgs.length; j++) {
                // Bind positions start at 1, hence j + 1; bindObjectToProgram picks the bind type
                // from each value's class.
                DatabaseUtils.bindObjectToProgram(stmt, j + 1, bindArgs[j]);
            }
            try {
                // If no row matches (for example a value bound as null, since "= NULL" is never
                // true), simpleQueryForLong throws SQLiteDoneException to the caller.
                id = stmt.simpleQueryForLong();
            } finally {
                // Releases the compiled statement even when the lookup throws.
                stmt.close();
            }
        }
        return id;
    }


	/*
	 * ========================================================================
	 * TABLE_EVENT
	 * ========================================================================
	 */
    public Event selectEvent(String selection, String[] selectionArgs){
        ArrayList<Event> items = selectEvents(selection, selectionArgs);
        // Returns the first row of a full query, or null when none match. With no ORDER BY,
        // "first" is whatever row SQLite returns first.
        return items.size()>0?items.get(0):null;
    }

	public ArrayList<Event> selectEvents(String selection, String[] selectionArgs) {
		return selectEvents(new String[] { "*" }, selection, selectionArgs, null, null, null, null);
	}

    public ArrayList<Event> selectEvents(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {

		ArrayList<Event> resu = new ArrayList<Event>();

        // selection and selectionArgs pass straight through, so callers should bind values with ?
        // placeholders.
        Cursor c = getDb().query("event", columns, selection, selectionArgs, groupBy, having, orderBy, limit);

		// On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped and
		// an empty list is returned.
		c.moveToFirst();

        while (!c.isAfterLast()) {
            resu.add(TableEvent.fromCursor(c, mGson));
            c.moveToNext();
        }
		c.close();

        return resu;
	}

    public ArrayList<String> selectEventIdsNotVisitedForDays(int days){
        ArrayList<String> ids = new ArrayList<String>();

        // Picks events whose last_visited_date, in Unix seconds, is at or before now minus the
        // given days, plus those with a NULL or empty date. For example, days = 7 includes an
        // event visited eight days ago and excludes one visited yesterday. A date that STRFTIME
        // can't parse yields NULL, so that row matches only through the empty check.
        Cursor c = getDb().query("event",
                new String[]{"_id"},
                "(STRFTIME('%s', last_visited_date) <= STRFTIME('%s', 'now', '-"+days+" day')) " +
                        "OR IFNULL(last_visited_date, '') = ''", null, null, null, null);

        c.moveToFirst();

        String eventId;
        while (!c.isAfterLast()) {
            // Helper.getString also turns a NULL id or the text "null" into "".
            eventId = c.getColumnIndex("_id") >= 0 ? Helper.getString(c, "_id") : "";
            ids.add(eventId);
            c.moveToNext();
        }
        c.close();

        return ids;
    }

    public boolean deleteEvents(ArrayList<String> eventIds){
       // Nothing to delete, so it returns false without starting a transaction.
       if (eventIds == null || eventIds.size() == 0)
           return false;

        boolean result = false;
        try {
            getDb().beginTransaction();
            // The joined ids are pasted into IN (...) as they are, not bound, so each must already
            // be a valid SQL literal; 3 and 7 joined by commas give "_id IN (3,7)".
            String strIds = Utils.join(eventIds, ",");

            getDb().delete("event", "_id IN (" + strIds + ")", null);
            // Guests of the removed events go in the same transaction, so both deletes commit
            // together or neither does.
            getDb().delete("guest", "event_id IN (" + strIds + ")", null);
            // Reached only when both deletes succeed. Any exception skips it, endTransaction then
            // rolls back, and false is returned.
            getDb().setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            getDb().endTransaction();
        }
        return result;
    }

	public boolean saveEvent(Event entry) {

		boolean result = false;
        ContentValues cv = new ContentValues();
        cv.put("_id", entry.id);
        cv.put("title", entry.title);
        cv.put("start_date", entry.startingDate);
        cv.put("end_date", entry.endingDate);

        // Gson writes a null fieldsList as the text "null".
        cv.put("json_fields", mGson.toJson(entry.fieldsList));

        // These dates are put only when set. CONFLICT_REPLACE deletes the old row before
        // inserting, so an omitted column takes its default instead of keeping the stored value.
        if (entry.guestsSyncedDate!=null)
            cv.put("guests_synced_date", entry.guestsSyncedDate);

        if (entry.lastVisitedDate!=null)
            cv.put("last_visited_date", entry.lastVisitedDate);


		try {
			// The returned row id is ignored; result reports only that no exception was thrown.
			getDb().insertWithOnConflict("event", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	/*
	 * ========================================================================
	 * TABLE_GUEST
	 * ========================================================================
	 */
    public Guest selectGuest(String selection, String[] selectionArgs){
        ArrayList<Guest> items = selectGuests(selection, selectionArgs);
        // First row, or null when none match.
        return items.size()>0?items.get(0):null;
    }
	public ArrayList<Guest> selectGuests(String selection, String[] selectionArgs) {
		return selectGuests(new String[] { "*" }, selection, selectionArgs, null, null, null, null);
	}
	
	public ArrayList<Guest> selectGuests(String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		ArrayList<Guest> resu = new ArrayList<Guest>();

		Cursor c = getDb().query("guest", columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);

		c.moveToFirst();

		while (!c.isAfterLast()) {
			// TableGuest.fromCursor builds each Guest from the current row, using mGson.
			resu.add(TableGuest.fromCursor(c, mGson));
			c.moveToNext();
		}
		c.close();

		return resu;
	}

	public boolean saveGuest(Guest entry, String syncStatus){
        // Changes the caller's Guest object as well as the saved row.
        entry.setSyncStatus(syncStatus);
        return this.saveGuest(entry);
    }

	public boolean saveGuest(Guest entry) {

		boolean result = false;
		ContentValues cv = new ContentValues();
		cv.put("_id", entry.getId());
        cv.put("event_id", entry.getEventId());

        cv.put("saved", entry.getIsSaved());
        cv.put("created", entry.getCreated());
        cv.put("sync_status", entry.getSyncStatus());

        // Details are stored as one JSON string, which checkInGuestByTicketTag searches with LIKE.
        cv.put("json_details", mGson.toJson(entry.getGuestDetails()));

		try {
			// A replace drops the whole old row, so any column not put above goes back to its
			// default.
			getDb().insertWithOnConflict("guest", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

    public void saveGuests(ArrayList<Guest> guests) {
        // A null list does nothing; an empty list commits an empty transaction.
        if (guests==null)
            return;
        try {
            // One transaction wraps all the saves. saveGuest catches its own exceptions, so a
            // failing guest neither stops the loop nor rolls back the others.
            getDb().beginTransaction();
            for (Guest guest : guests) {
                this.saveGuest(guest);
            }
            getDb().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            getDb().endTransaction();
        }
    }

    // Replaces temporary (local) guest ids with the real ones returned by the server
    public void updateGuestIds(Map<String, String> tempToRealIdsMap, boolean saved, String syncStatus) {
        // A null map is ignored; an empty map commits no changes.
        if (tempToRealIdsMap==null)
            return;

        try {
            getDb().beginTransaction();
            for (Map.Entry<String,String> entry : tempToRealIdsMap.entrySet()) {
                String tmpId = entry.getKey();
                String realId = entry.getValue();

                // Frees the real id first so renaming the temporary row can't clash on _id. This
                // is skipped when both ids are equal, so the row about to be updated is not
                // deleted.
                if (!tmpId.equals(realId))
                    getDb().delete("guest", "_id = ?", new String[]{realId + ""});

                ContentValues cv = new ContentValues();
                cv.put("_id", realId);

                cv.put("saved", saved);
                cv.put("sync_status", syncStatus);

                // Renames the tmpId row and sets saved and sync_status. If no row has tmpId,
                // nothing is updated, but any row holding realId has already been deleted above.
                getDb().update("guest", cv, "_id = ?", new String[]{tmpId});
            }
            // Any exception skips this, so every id change in the map rolls back together.
            getDb().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            getDb().endTransaction();
        }
    }

    /**
     * Reads only and writes no row. LIKE matches substrings of the raw JSON, so tag 12 also hits
     * 123. Each hit is therefore checked for an exact match, and the first exact one is returned.
     * Returns null for an empty tag, for no hit, or when no hit matches exactly.
     */
    public Guest checkInGuestByTicketTag(String eventId, String ticketTag){

        if (TextUtils.isEmpty(ticketTag))
            return null;

        // The tag is bound inside % wildcards. A % or _ inside the tag still acts as a wildcard;
        // the exact check below filters those hits out.
        ArrayList<Guest> guests = selectGuests("event_id = ? AND json_details LIKE ?", new String[]{eventId, "%"+ticketTag+"%"});
        for (Guest hit : guests) {
            // prevent wrong guest result
            if (hit.getGuestDetails()!=null && ticketTag.equals(hit.getGuestDetails().getTicket_tag()))
                return hit;
        }
        return null;
    }

    public void clearDb(){
        // Removes every row from both tables without a transaction; the tables themselves stay.
        getDb().execSQL("DELETE FROM event");
        getDb().execSQL("DELETE FROM guest");
    }
	/*
	 * ========================================================================
	 * Class
	 * ========================================================================
	 */
	public static class DbObservable extends Observable {

		/**
		 * Observable.setChanged is protected, and notifyObservers does nothing unless it has been
		 * called. Making it public lets code outside this subclass mark the change first.
		 */
		@Override
		public void setChanged() {
			super.setChanged();
		}
	}
}
