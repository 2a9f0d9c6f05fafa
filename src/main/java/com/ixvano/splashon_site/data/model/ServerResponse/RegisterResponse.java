/*
 * The registration reply mapped by Gson. It carries the event id, the new checked-in and guest
 * counts, and a map from local to server guest ids.
 */
package com.ixvano.splashon_site.data.model.ServerResponse;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class RegisterResponse {

	public static final String PARAM_GUEST_IDS = "guest_ids";
	
	@SerializedName("event_id")
	public String eventId;
	
	@SerializedName("new_checked_in")
	public String newCheckedIn;
	
	@SerializedName("new_guest_count")
	public int newGuestCount;
	
	// from local id to server id
	public HashMap<String, String> guestIds = new HashMap<String, String>();
	

}
