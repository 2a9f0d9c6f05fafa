/*
 * Holds a guest's detail fields as Gson reads them, including thirty unannotated custom fields.
 * The vip, waitlist and checked-in flags stay in the API's string form. Their getters turn them
 * into booleans by comparing with the STATE constants, and their setters write those strings back.
 * getNameFirst and getNameLast split the single name field on spaces, and
 * GuestFilter.GuestComparator sorts guests by those pieces.
 */
package com.ixvano.splashon_site.data.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class GuestDetails {

    public static final String IS_WAITLIST_STATE_TRUE = "1";
    public static final String IS_WAITLIST_STATE_FALSE = "0";
    public static final String CHECKED_IN_STATE_TRUE = "yes";
    public static final String CHECKED_IN_STATE_FALSE = "no";
    public static final String VIP_STATE_TRUE = "1";
    public static final String VIP_STATE_FALSE = "0";

    @SerializedName("name")
    private String name;

    @SerializedName("first_name")
    private String first_name;

    @SerializedName("last_name")
    private String last_name;

    @SerializedName("email")
    private String email;

    @SerializedName("vip")
    private String vip; // exposed as a boolean through isVip/setIsVip

    @SerializedName("waitlist")
    private String waitlist; // exposed as a boolean through isInWaitlist/setIsInWaitlist

    @SerializedName("checked_in")
    private String checked_in; // exposed as a boolean through isCheckedIn/setIsCheckedIn

    private String notes;

    @SerializedName("parent_guest_id")
    private String parent_guest_id;

    @SerializedName("ticket_type")
    private String ticket_type;

    @SerializedName("ticket_tag")
    private String ticket_tag;

    @SerializedName("ticket_number")
    private String ticket_number;


    @SerializedName("birth_date")
    private String birth_date;

    /**
     * Boxed, so it stays null when the JSON omits the key, unlike a primitive boolean.
     */
    @SerializedName("waiver")
    private Boolean waiver;

    @SerializedName("phone")
    private String phone;

    @SerializedName("twitter")
    private String twitter;

    @SerializedName("brand_opt_in")
    private String brand_opt_in;

    @SerializedName("zipcode")
    private String zipcode;

    /**
     * Set by Guest.markCheck to a formatted time on check-in, or to "" when the check-in is
     * undone.
     */
    @SerializedName("checked_in_at")
    private String checked_in_at;

    /**
     * No annotations here; Gson matches custom_field_1 through custom_field_30 by their Java
     * names, and each stays null when the key is absent.
     */
    public String custom_field_1;
    public String custom_field_2;
    public String custom_field_3;
    public String custom_field_4;
    public String custom_field_5;
    public String custom_field_6;
    public String custom_field_7;
    public String custom_field_8;
    public String custom_field_9;
    public String custom_field_10;
    public String custom_field_11;
    public String custom_field_12;
    public String custom_field_13;
    public String custom_field_14;
    public String custom_field_15;
    public String custom_field_16;
    public String custom_field_17;
    public String custom_field_18;
    public String custom_field_19;
    public String custom_field_20;
    public String custom_field_21;
    public String custom_field_22;
    public String custom_field_23;
    public String custom_field_24;
    public String custom_field_25;
    public String custom_field_26;
    public String custom_field_27;
    public String custom_field_28;
    public String custom_field_29;
    public String custom_field_30;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isVip() {
        // Calling equalsIgnoreCase on the constant tolerates a null vip. Any value other than "1",
        // including null or "0", reads as false.
        return VIP_STATE_TRUE.equalsIgnoreCase(vip);
    }

    public void setIsVip(boolean isVip) {
        vip = isVip ? VIP_STATE_TRUE : VIP_STATE_FALSE;
    }

    public boolean isInWaitlist() {
        // Same rule as isVip: only "1" reads as true.
        return IS_WAITLIST_STATE_TRUE.equalsIgnoreCase(waitlist);
    }

    public void setIsInWaitlist(boolean isInWaitlist) {
        waitlist = isInWaitlist ? IS_WAITLIST_STATE_TRUE : IS_WAITLIST_STATE_FALSE;
    }

    public boolean isCheckedIn() {
        // True only for "yes" in any case. Null, empty, "no" and any other text give false.
        return !TextUtils.isEmpty(checked_in) && checked_in.equalsIgnoreCase(CHECKED_IN_STATE_TRUE);
    }

    public void setIsCheckedIn(boolean isCheckedIn) {
        // Changes only the flag; callers that also need the check-in time go through
        // Guest.markCheck.
        checked_in = isCheckedIn ? CHECKED_IN_STATE_TRUE : CHECKED_IN_STATE_FALSE;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public GuestDetails() {
    }

    public String getFirstName() {
        return first_name;
    }

    public void setFirstName(String first_name) {
        this.first_name = first_name;
    }

    public String getLastName() {
        return last_name;
    }

    public void setLastName(String last_name) {
        this.last_name = last_name;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getBirthDate() {
        return birth_date;
    }

    public void setBirthDate(String birth_date) {
        this.birth_date = birth_date;
    }

    public String getBrand_opt_in() {
        return brand_opt_in;
    }

    public void setBrand_opt_in(String brand_opt_in) {
        this.brand_opt_in = brand_opt_in;
    }

    public Boolean getIsWaiver() {
        return waiver;
    }

    public void setIsWaiver(Boolean waiver) {
        this.waiver = waiver;
    }

    public String getPhoneNumber() {
        return phone;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phone = phoneNumber;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getCheckedInAtDate() {
        return checked_in_at;
    }

    public void setCheckedInAtDate(String checked_in_at) {
        this.checked_in_at = checked_in_at;
    }

    public String getTicketType() {
        return ticket_type;
    }

    public void setTicketType(String ticket_type) {
        this.ticket_type = ticket_type;
    }

    public String getTicketNumber() {
        return ticket_number;
    }

    public void setTicketNumber(String ticket_number) {
        this.ticket_number = ticket_number;
    }

    public String getTicket_tag() {
        return ticket_tag;
    }

    public void setTicket_tag(String ticket_tag) {
        this.ticket_tag = ticket_tag;
    }

    public String getParentGuestId() {
        return parent_guest_id;
    }

    public void setParentGuestId(String parentGuestId) {
        this.parent_guest_id = parentGuestId;
    }

    /**
     * Returns the text before the first space. A name with no space, or one that starts with a
     * space, comes back whole, and null or empty gives "". Example: "Ana Maria Cruz" gives "Ana".
     * " Ana" is returned unchanged, because indexOf gives 0 and fails the > 0 test.
     */
    public String getNameFirst() {
        String first;
        if (TextUtils.isEmpty(name)) {
            first = "";
        } else {
            int firstSpace = name.indexOf(" ");
            if (firstSpace > 0) { // Normal case
                first = name.substring(0, firstSpace);
            } else {
                // No space (single-word name): use the whole name.
                first = name;
            }
        }
        return first;
    }

    /**
     * Returns the text after the last space. The whole name comes back when there is no space,
     * when the only space is at index 0, or when the name ends in a space. Null or empty gives "".
     * Example: "Ana Maria Cruz" gives "Cruz", and "Ana " stays "Ana ".
     */
    public String getNameLast() {
        String last;
        if (TextUtils.isEmpty(name)) {
            last = "";
        } else {
            int lastSpace = name.lastIndexOf(" ");
            if (lastSpace > 0 && lastSpace < name.length() - 1) { // Normal case
                last = name.substring(lastSpace + 1);
            } else {
                // No space, or the space is the last character: use the whole name.
                last = name;
            }
        }
        return last;
    }
}
