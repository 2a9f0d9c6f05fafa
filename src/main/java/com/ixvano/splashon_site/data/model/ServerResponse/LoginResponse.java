/*
 * The login reply mapped by Gson: user, theme and a paged event list. It has the same fields and
 * keys as Login.
 */
package com.ixvano.splashon_site.data.model.ServerResponse;

import com.google.gson.annotations.SerializedName;
import com.ixvano.splashon_site.data.model.Event;
import com.ixvano.splashon_site.data.model.ListObject;
import com.ixvano.splashon_site.data.model.Theme;
import com.ixvano.splashon_site.data.model.User;

public class LoginResponse {
	public static final String TAG = LoginResponse.class.getSimpleName();

	@SerializedName("user")
	public User user;

	@SerializedName("theme")
	public Theme theme;

	@SerializedName("event_list")
	public ListObject<Event> eventsList;
}
