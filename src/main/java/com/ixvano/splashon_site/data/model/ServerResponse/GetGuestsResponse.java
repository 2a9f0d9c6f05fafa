/*
 * A guest-list reply for one event, mapped by Gson. It carries a paged guest list with its
 * checked-in count, the new guest count, and a fresh updated_since value.
 */
package com.ixvano.splashon_site.data.model.ServerResponse;

import com.google.gson.annotations.SerializedName;

public class GetGuestsResponse {
	public static final String TAG = GetGuestsResponse.class.getSimpleName();

	/**
	 * Has the same value as ListObject.PARAM_UPDATED_SINCE.
	 */
	public static final String EXTRA_UPDATED_SINCE = "updated_since";
	
	
	@SerializedName("event_id")
	public String eventId;
	
	@SerializedName("guest_list")
	public GuestsListObject guestsList;
	
	@SerializedName("new_guest_count")
	public int newGuestCount;
	
	@SerializedName("new_updated_since")
	public String newUpdatedSince;
}
