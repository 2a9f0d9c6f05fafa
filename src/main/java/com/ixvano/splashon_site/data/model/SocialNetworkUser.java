/*
 * A social account mapped by Gson: id, screen name, network type, handle, follower count as a
 * string, and profile image URL.
 */
package com.ixvano.splashon_site.data.model;

import com.google.gson.annotations.SerializedName;

public class SocialNetworkUser {

	@SerializedName("id")
	public String id;
	
	@SerializedName("screen_name")
	public String screenName;
	
	@SerializedName("type")
	public String type;

	@SerializedName("account_handle")
	public String accountHandle;

	@SerializedName("followers")
	public String followers;
	
	@SerializedName("profile_image_url")
	public String profileImage;
}
