/*
 * A paged guest list that adds a checked-in count to ListObject's fields; Gson fills both the
 * inherited fields and its own.
 */
package com.ixvano.splashon_site.data.model.ServerResponse;

import com.google.gson.annotations.SerializedName;
import com.ixvano.splashon_site.data.model.Guest;
import com.ixvano.splashon_site.data.model.ListObject;

public class GuestsListObject extends ListObject<Guest> {

	@SerializedName("checked_in")
	public int checkedInCount;
}
