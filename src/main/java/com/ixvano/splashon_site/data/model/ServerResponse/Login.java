/*
 * The login result mapped by Gson: the signed-in user, a theme with name and logo, and a paged
 * event list. Its fields match LoginResponse one for one.
 */
package com.ixvano.splashon_site.data.model.ServerResponse;

import com.google.gson.annotations.SerializedName;
import com.ixvano.splashon_site.data.model.Event;
import com.ixvano.splashon_site.data.model.ListObject;
import com.ixvano.splashon_site.data.model.Theme;
import com.ixvano.splashon_site.data.model.User;

public class Login {
	public static final String TAG = Login.class.getSimpleName();

	@SerializedName("user")
	public User user;

	@SerializedName("theme")
	public Theme theme;

	@SerializedName("event_list")
	public ListObject<Event> eventsList;
}
