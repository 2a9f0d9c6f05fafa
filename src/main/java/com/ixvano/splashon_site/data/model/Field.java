/*
 * Describes one field definition as Gson reads it: its name, tag, required flag, type and raw
 * values. The TYPE_ constants give the type strings that type can be compared with. TAG_VIP,
 * TAG_NOTES and NAME_AGE give tag and name strings for the same use.
 */
package com.ixvano.splashon_site.data.model;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Field {

    public static final String TYPE_EMAIL = "email";
    public static final String TYPE_VIP = "vip";
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_TEXTAREA = "textarea";
    public static final String TYPE_NOTES = "notes";
    public static final String TYPE_TWITTER = "twitter";
    public static final String TYPE_DATE = "date";
    public static final String TYPE_HIDDEN = "hidden";
    public static final String TYPE_SELECT = "select";
    public static final String TYPE_RADIO = "radio";
    public static final String TYPE_CHECKBOX = "checkbox";
    public static final String TYPE_PHONE = "phone";
    public static final String TYPE_ADDRESS = "address";
    public static final String TYPE_CHECK_MULTI = "check_multi";
    public static final String TYPE_WEBSITE = "website";
    public static final String TYPE_LABEL = "label";
    public static final String TYPE_SHORT_DATE = "short_date";
    public static final String TYPE_FILE = "file";
    public static final String TYPE_TIME = "time";

    public static final String TAG_VIP = "vip";
    public static final String TAG_NOTES = "notes";

    public static final String NAME_AGE = "Age";

    @SerializedName("name")
    public String name;

    @SerializedName("tag")
    public String tag;

    /**
     * Read from a JSON boolean. A missing key leaves it at false.
     */
    @SerializedName("required")
    public boolean isRequired;

    /**
     * Plain text; nothing here limits it to the TYPE_ constants, so a comparison may match none of
     * them.
     */
    @SerializedName("type")
    public String type;

    // Raw JSON values: strings or objects.
    @SerializedName("values")
    public ArrayList<JsonElement> values;

}
