/*
 * A post mapped by Gson: its id, creation time, posting user and the pictures it holds.
 */
package com.ixvano.splashon_site.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Post {

	/**
	 * JSON "id" lands in postId.
	 */
	@SerializedName("id")
	public String postId;
	
	@SerializedName("created")
	public String created;

	@SerializedName("user")
	public User user;
	
	@SerializedName("pictures")
	public List<Picture> pictures;
}
