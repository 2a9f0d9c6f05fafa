/*
 * Holds one guest record: its id, event id, saved flag and creation text, plus nested
 * GuestDetails. It also keeps a local sync status that carries no @SerializedName. copy pulls the
 * serialised fields over from another guest. markCheck changes the nested details' check-in flag
 * and time together.
 */
package com.ixvano.splashon_site.data.model;

import com.google.gson.annotations.SerializedName;
import com.ixvano.splashon_site.utils.DateTime;

import java.util.Date;

public class Guest {

    public static final String EXTRA_KEY_GUEST = "guest";
    public static final String EXTRA_KEY_ID = "id";
    public static final String EXTRA_KEY_EVENT_ID = "event_id";
    public static final String EXTRA_KEY_FORCE_CHECKIN = "force_checkin";
    public static final String PARAM_GUEST_ID = "guest_id";
    public static final String SYNC_STATUS_SYNCED = "synced";
    public static final String SYNC_STATUS_ERROR = "error";
    public static final String SYNC_STATUS_NOT_SYNCED = "not_synced";

    /**
     * Starts as SYNC_STATUS_SYNCED. This also holds for instances Gson builds through the public
     * no-arg constructor, because the field initialiser runs there.
     */
    private String syncStatus = SYNC_STATUS_SYNCED;

    public String getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(String syncStatus) {
        this.syncStatus = syncStatus;
    }

    @SerializedName("id")
    private String id;

    @SerializedName("event_id")
    private String event_id;

    @SerializedName("saved")
    private Boolean saved;

    @SerializedName("created")
    private String created;

    @SerializedName("data")
    private GuestDetails data;

    public Guest() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEventId() {
        return event_id;
    }

    public void setEventId(String event_id) {
        this.event_id = event_id;
    }

    public Boolean getIsSaved() {
        return saved;
    }

    public void setIsSaved(Boolean saved) {
        this.saved = saved;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public GuestDetails getGuestDetails() {
        return data;
    }

    public void setGuestDetails(GuestDetails data) {
        this.data = data;
    }

    /**
     * Copies every annotated field but leaves syncStatus as it was. The GuestDetails object is
     * shared rather than cloned, so later edits through either guest show in both. A null argument
     * changes nothing.
     */
    public void copy(Guest modifiedGuest) {
        if (modifiedGuest != null) {
            setCreated(modifiedGuest.getCreated());
            setEventId(modifiedGuest.getEventId());
            setGuestDetails(modifiedGuest.getGuestDetails());
            setId(modifiedGuest.getId());
            setIsSaved((modifiedGuest.getIsSaved()));
        }
    }

    /**
     * Needs non-null guest details, or it throws NullPointerException. Checking in stamps the
     * current time in DateTime.DATE_TIME_YEAR_FIRST_24_FORMAT and stores "yes". Unchecking sets
     * the time to an empty string and stores "no".
     */
    public void markCheck(boolean isChecked) {
        if (isChecked) {
            getGuestDetails().setCheckedInAtDate(DateTime.DATE_TIME_YEAR_FIRST_24_FORMAT.format(new Date()));
            getGuestDetails().setIsCheckedIn(true);
        } else {
            getGuestDetails().setCheckedInAtDate("");
            getGuestDetails().setIsCheckedIn(false);
        }
    }
}
