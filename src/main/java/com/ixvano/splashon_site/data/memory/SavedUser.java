/*
 * Stores the signed-in user's fields in the app's private shared preferences, in a file named
 * after the package, and reads each field back on its own. setUser must have stored a non-null
 * value under a key before that key's getter is called. Each getter throws NullPointerException
 * when its key is absent.
 */
package com.ixvano.splashon_site.data.memory;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvano.splashon_site.data.model.User;

public class SavedUser {
    private SharedPreferences mSharedPreferences;

    public SavedUser(Context context) {
        mSharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Writes all six fields in one editor and returns this so calls can chain. apply() updates the
     * in-memory preferences at once and writes to disk in the background, so a getter called right
     * afterwards already sees the new values.
     */
    public SavedUser setUser(User user) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("email", user.email);
        editor.putString("first", user.firstName);
        editor.putString("last", user.lastName);
        editor.putString("id", user.id);
        editor.putString("key", user.key);
        editor.putString("profile_image", user.profileImageUrl);
        editor.apply();
        return this;
    }

    public String getEmail() {
        String email = mSharedPreferences.getString("email", null);
        if (email == null) {
            // An absent key comes back as the null default, so a user that was never saved
            // surfaces here as an exception rather than a null return.
            throw new NullPointerException();
        }
        return email;
    }

    public String getFirstName() {
        String firstName = mSharedPreferences.getString("first", null);
        if (firstName == null) {
            throw new NullPointerException();
        }
        return firstName;
    }

    public String getLastName() {
        String lastName = mSharedPreferences.getString("last", null);
        if (lastName == null) {
            throw new NullPointerException();
        }
        return lastName;
    }

    public String getId() {
        String id = mSharedPreferences.getString("id", null);
        if (id == null) {
            throw new NullPointerException();
        }
        return id;
    }

    public String getKey() {
        String key = mSharedPreferences.getString("key", null);
        if (key == null) {
            throw new NullPointerException();
        }
        return key;
    }

    public String getProfileImageUrl() {
        String profileImageUrl = mSharedPreferences.getString("profile_image", null);
        if (profileImageUrl == null) {
            throw new NullPointerException();
        }
        return profileImageUrl;
    }
}
