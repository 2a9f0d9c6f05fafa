/*
 * Builds the endpoint addresses for version 1 of the events API. Each enum constant appends its
 * path to one shared base string, so every endpoint moves together when that base changes.
 */
package com.ixvano.splashon_site.common;

public class Urls {

    /**
     * Read once, when the class loads, from the "events.api.base" system property, so setting it
     * later has no effect. Paths are appended with no separator, so the base must end with a
     * slash.
     */
    protected static final String BASE_URL_V1 = System.getProperty("events.api.base", "https://events-api.example/api/v1/");

    public enum Url {

        LOGIN(BASE_URL_V1 + "login", 1),
        FORGOT_PASSWORD(BASE_URL_V1 + "forgotPassword", 1),
        UPDATE_PROFILE_PHOTO(BASE_URL_V1 + "updateProfilePhoto", 1),
        GET_GUESTS(BASE_URL_V1 + "getGuests", 1),
        GET_EVENT(BASE_URL_V1 + "getEvent", 1),
        SOCIAL_SEARCH(BASE_URL_V1 + "socialSearch", 1),
        SAVE_PICTURES(BASE_URL_V1 + "savePictures", 1),
        GET_BRANDS(BASE_URL_V1 + "getBrands", 1),
        GET_CAMPAIGNS(BASE_URL_V1 + "getCampaigns", 1),
        GET_ACTIVATION_TYPES(BASE_URL_V1 + "getActivationTypes", 1),
        DELETEP_ICTURES(BASE_URL_V1 + "deletePictures", 1),
        GET_PICTURES(BASE_URL_V1 + "getPictures", 1),
        SAVE_EVENT(BASE_URL_V1 + "saveEvent", 1),
        GET_EVENTS(BASE_URL_V1 + "getEvents", 1),
        CHECK_IN_GUEST(BASE_URL_V1 + "checkInGuest", 1),
        SAVE_GUESTS(BASE_URL_V1 + "saveGuests", 1),
        INVITE_PLANNERS(BASE_URL_V1 + "invitePlanners", 1);

        public final String url;
        /**
         * Every constant passes 1 here.
         */
        public final int method;

        Url(String url, int method) {
            this.url = url;
            this.method = method;
        }
    }
}
