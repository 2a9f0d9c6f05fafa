/*
 * Stores the signed-in user's id, key and email in the app's private preferences file, which is
 * named after the package. It reads them back as a map that GsonRequest merges into request
 * parameters. saveUser writes the three values, deleteAuthParams removes them, and
 * getUserAuthParams rebuilds the map only while both id and key are present.
 */
package com.ixvano.splashon_site.network.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixvano.splashon_site.data.model.User;

import java.util.HashMap;

public class Authentication {
	private static final String AUTH_USER_KEY = "user_key";
	private static final String AUTH_USER_ID = "user_id";
	private static final String AUTH_USER_EMAIL = "user_email";

	public static void saveUser(Context context, User user) {
		// A user with no id or no key is ignored, and any values stored earlier stay in place.
		if (user == null || user.id == null || user.key == null) {
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(AUTH_USER_ID, user.id);
		editor.putString(AUTH_USER_KEY, user.key);
		// A null email is passed to putString as is; SharedPreferences treats a null value as a
		// removal of that key.
		editor.putString(AUTH_USER_EMAIL, user.email);
		editor.apply();
	}

	public static void deleteAuthParams(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(AUTH_USER_ID);
		editor.remove(AUTH_USER_KEY);
		editor.remove(AUTH_USER_EMAIL);
		editor.apply();
	}

	public static HashMap<String, String> getUserAuthParams(Context context) {
		HashMap<String, String> authParams = null;
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		String userId = prefs.getString(AUTH_USER_ID, null);
		String userKey = prefs.getString(AUTH_USER_KEY, null);
		String userEmail = prefs.getString(AUTH_USER_EMAIL, null);

		// An empty id or key counts as absent, so the caller gets null rather than a partial map.
		if (!TextUtils.isEmpty(userKey) && !TextUtils.isEmpty(userId)) {
			authParams = new HashMap<String, String>();
			// The preference key names double as the request parameter names, so requests carry
			// "user_key", "user_id" and "user_email".
			authParams.put(AUTH_USER_KEY, userKey);
			authParams.put(AUTH_USER_ID, userId);
			// A missing email becomes an empty string, so a non-null map always holds all three
			// entries.
			authParams.put(AUTH_USER_EMAIL, (userEmail != null ? userEmail : ""));
		}
		return authParams;
	}
}
