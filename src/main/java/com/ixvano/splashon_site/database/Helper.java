/*
 * Cursor readers. Strings turn SQL NULL and the literal text "null" into "", and booleans count
 * "true" (any case) or "1" as true.
 */
package com.ixvano.splashon_site.database;

import android.database.Cursor;

public class Helper {

	public static String getString(Cursor c, String column) {
		String val = "";
		int colIndex = c.getColumnIndex(column);
		if (!c.isNull(colIndex)) {
			val = c.getString(colIndex);
            if ("null".equals(val))
                val = "";
		}
		return val;
	}

	public static boolean getBoolean(Cursor c, String column) {
		String val = c.getString(c.getColumnIndex(column));
		// A NULL column gives a null string, which both checks treat as false, as they do "0" and
		// any other text.
		return Boolean.parseBoolean(val)
				|| "1".equalsIgnoreCase(val);
	}
}
