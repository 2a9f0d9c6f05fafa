/*
 * Represents a postal address and its venue name. The first constructor takes the parts directly
 * and joins the readable ones into fullAddress. The second fills the parts by scanning a Google
 * Maps-style "address_components" array and derives a venue name when none is given. toString
 * turns whichever fields are set into a JSON object string.
 */
package com.ixvano.splashon_site.data.model;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Address {

    public static final String EXTRA_ADDRESS = "address";

    /**
     * The parsing constructor compares component types against the *_VALUE constants below. It
     * reads the "types", "short_name" and "long_name" keys as literals, not through these
     * constants.
     */
    public static final String GOOGLE_MAPS_API_LOCATION_ADDRESS_COMPONENTS_KEY = "address_components";
    public static final String GOOGLE_MAPS_API_LOCATION_FORMATTED_ADDRESS_KEY = "formatted_address";
    public static final String GOOGLE_MAPS_API_LOCATION_LONG_NAME_KEY = "long_name";
    public static final String GOOGLE_MAPS_API_LOCATION_SHORT_NAME_KEY = "short_name";
    public static final String GOOGLE_MAPS_API_LOCATION_NAME_KEY = "name";
    public static final String GOOGLE_MAPS_API_LOCATION_TYPES_KEY = "types";
    public static final String GOOGLE_MAPS_API_LOCATION_TYPE_ADDRESS_VALUE = "route";
    public static final String GOOGLE_MAPS_API_LOCATION_TYPE_CITY_VALUE = "locality";
    public static final String GOOGLE_MAPS_API_LOCATION_TYPE_ESTABLISHMENT_VALUE = "establishment";
    public static final String GOOGLE_MAPS_API_LOCATION_TYPE_POSTAL_CODE_VALUE = "postal_code";
    public static final String GOOGLE_MAPS_API_LOCATION_TYPE_STATE_VALUE = "administrative_area_level_1";
    public static final String GOOGLE_MAPS_API_LOCATION_TYPE_STREET_NUMBER_VALUE = "street_number";

    private static final String TAG = Address.class.getSimpleName();
    public String address;
    public String city;
    public String fullAddress;
    public String state;
    public String streetNumber;
    public String venueName;
    public String zipCode;

    /**
     * Stores the parts as given and joins venue, address, city and state in that order into
     * fullAddress, with ", " between them. It skips any part that is empty or is the text "null"
     * in any case. zipCode never joins. Example: ("Hall", "null", "Austin", "TX", "78701") gives
     * "Hall, Austin, TX". If every part is skipped, fullAddress stays null.
     */
    public Address(String venueName, String address, String city, String state, String zipCode) {
        this.venueName = venueName;
        this.address = address;
        this.city = city;
        this.state = state;
        this.zipCode = zipCode;

        if (!TextUtils.isEmpty(venueName) && !venueName.equalsIgnoreCase("null")) {
            fullAddress = venueName;
        }

        if (!TextUtils.isEmpty(address) && !address.equalsIgnoreCase("null")) {
            // The null test decides whether a separator is needed, so the first kept part never
            // gets a leading comma.
            fullAddress = fullAddress == null ? address : fullAddress + ", " + address;
        }

        if (!TextUtils.isEmpty(city) && !city.equalsIgnoreCase("null")) {
            fullAddress = fullAddress == null ? city : fullAddress + ", " + city;
        }

        if (!TextUtils.isEmpty(state) && !state.equalsIgnoreCase("null")) {
            fullAddress = fullAddress == null ? state : fullAddress + ", " + state;
        }
    }

    /**
     * Takes fullAddress as given and fills the parts from the components. An empty venueName
     * leaves the field null, so the fallback at the end can derive it.
     */
    public Address(String fullAddress, JSONArray addressComponents, String venueName) {
        this.fullAddress = fullAddress;
        if (!TextUtils.isEmpty(venueName)) {
            this.venueName = venueName;
        }
        // Components are read in order, and a later component of the same type overwrites an
        // earlier one. Within one component, the first recognised type fills a single field and
        // the break stops the scan. Example: types ["locality","political"] set city from
        // long_name.
        for (int i = 0; i < addressComponents.length(); i++) {
            try {
                JSONObject jObject = addressComponents.getJSONObject(i);
                JSONArray types = jObject.getJSONArray("types");
                for (int j = 0; j < types.length(); j++) {
                    String type = types.getString(j);
                    if (type.equalsIgnoreCase(GOOGLE_MAPS_API_LOCATION_TYPE_ADDRESS_VALUE)) {
                        // Route, state and postal code take short_name, while city and street
                        // number take long_name.
                        address = jObject.getString("short_name");
                        break;

                    } else if (type.equalsIgnoreCase(GOOGLE_MAPS_API_LOCATION_TYPE_STATE_VALUE)) {
                        state = jObject.getString("short_name");
                        break;

                    } else if (type.equalsIgnoreCase(GOOGLE_MAPS_API_LOCATION_TYPE_CITY_VALUE)) {
                        city = jObject.getString("long_name");
                        break;

                    } else if (type.equalsIgnoreCase(GOOGLE_MAPS_API_LOCATION_TYPE_POSTAL_CODE_VALUE)) {
                        zipCode = jObject.getString("short_name");
                        break;

                    } else if (type.equalsIgnoreCase(GOOGLE_MAPS_API_LOCATION_TYPE_STREET_NUMBER_VALUE)) {
                        streetNumber = jObject.getString("long_name");
                        break;

                    }
                }
            } catch (JSONException e) {
                // A malformed component, such as a non-object, no "types" array or a missing name
                // key, is only printed. Fields already filled stay as they are, and the loop goes
                // on with the next component.
                e.printStackTrace();
            }
        }
        // Falls back to the route, then to the city. venueName can still end up null when neither
        // was found.
        if (this.venueName == null) {
            if (address != null) {
                this.venueName = address;
            } else {
                this.venueName = city;
            }
        }
    }

    /**
     * Emits only the non-null fields, keyed by their Java names, for example
     * {"city":"Austin","zipCode":"78701"}. With nothing set, the result is {}.
     */
    @Override
    public String toString() {
        JSONObject jsonAddressObj = new JSONObject();
        try {
            if (address != null) {
                jsonAddressObj.put("address", address);
            }
            if (city != null) {
                jsonAddressObj.put("city", city);
            }
            if (fullAddress != null) {
                jsonAddressObj.put("fullAddress", fullAddress);
            }
            if (state != null) {
                jsonAddressObj.put("state", state);
            }
            if (streetNumber != null) {
                jsonAddressObj.put("streetNumber", streetNumber);
            }
            if (venueName != null) {
                jsonAddressObj.put("venueName", venueName);
            }
            if (zipCode != null) {
                jsonAddressObj.put("zipCode", zipCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonAddressObj.toString();
    }
}
