/*
 * The check-in reply mapped by Gson: the affected guest, the new checked-in value as a string, and
 * the new guest count.
 */
package com.ixvano.splashon_site.data.model.ServerResponse;

import com.google.gson.annotations.SerializedName;
import com.ixvano.splashon_site.data.model.Guest;

public class CheckInGuestsResponse {

	@SerializedName("guest")
	public Guest guest;
	
	@SerializedName("new_checked_in")
	public String newCheckedIn;
	
	/**
	 * A primitive, so a missing key leaves it 0.
	 */
	@SerializedName("new_guest_count")
	public int newGuestCount;

}
