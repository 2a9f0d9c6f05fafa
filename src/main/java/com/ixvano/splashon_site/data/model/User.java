/*
 * A user record mapped by Gson: id, key, first and last name, email and profile image URL. Each is
 * named by a public KEY_ constant, so the same key strings can be used outside the class.
 */
package com.ixvano.splashon_site.data.model;

import com.google.gson.annotations.SerializedName;

public class User {

    public static final String KEY_ID = "id";
    public static final String KEY_KEY = "key";
    public static final String KEY_FIRST_NAME = "first";
    public static final String KEY_LAST_NAME = "last";
    public static final String KEY_EMAIL = "email";
    /**
     * The only key here with no matching field.
     */
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_PROFILE_IMAGE_URL = "profile_image";

    @SerializedName(KEY_ID)
    public String id;

    @SerializedName(KEY_KEY)
    public String key;

    @SerializedName(KEY_FIRST_NAME)
    public String firstName;

    @SerializedName(KEY_LAST_NAME)
    public String lastName;

    @SerializedName(KEY_EMAIL)
    public String email;

    @SerializedName(KEY_PROFILE_IMAGE_URL)
    public String profileImageUrl;
}
