/*
 * Holds one event as Gson deserialises it from the API's snake_case JSON, with @SerializedName
 * mapping each key to a field. Counts, dates and ids arrive as strings, except survey_completed
 * and picture_count, which are ints. The last two fields carry no annotation and are not tied to
 * any API key shown here.
 */
package com.ixvano.splashon_site.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Event extends EventViewData {

    public static final String PARAM_KEY_ID = "event_id";

    public static final String EXTRA_KEY_EVENT = "event";

    @SerializedName("id")
    public String id;

    @SerializedName("title")
    public String title;

    @SerializedName("hashtag")
    public String hashtag;

    @SerializedName("campaign")
    public String campaign;

    /**
     * Kept as text even though it holds a count. The int fields below, by contrast, make Gson
     * parsing fail when the JSON value is not numeric.
     */
    @SerializedName("guest_count")
    public String guestsCount;

    @SerializedName("venue_name")
    public String venueName;

    @SerializedName("venue_city")
    public String city;

    @SerializedName("venue_state")
    public String state;

    @SerializedName("venue_zipcode")
    public String zipCode;

    @SerializedName("venue_address")
    public String address;

    @SerializedName("start")
    public String startingDate;

    @SerializedName("end")
    public String endingDate;

    @SerializedName("image")
    public String imageUrl;

    @SerializedName("activation_type")
    public String activationType;

    @SerializedName("survey_completed")
    public int surveyCompleted;

    @SerializedName("fields")
    public ArrayList<Field> fieldsList;

    @SerializedName("event_type")
    public String type;

    @SerializedName("guest_list")
    public ListObject<Guest> guestList;

    @SerializedName("picture_count")
    public int picturesCount;

    @SerializedName("live_feed_url")
    public String liveFeedUrl;

    @SerializedName("sweepstakes")
    public ListObject<SweepStake> sweepstakes;

    @SerializedName("button_text")
    public String signUpButtonText;

    @SerializedName("thank_you_text")
    public String thankYouText;

    public String guestsSyncedDate;

    public String lastVisitedDate;
}
