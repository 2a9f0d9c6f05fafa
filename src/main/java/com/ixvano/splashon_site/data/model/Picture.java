/*
 * A picture record mapped by Gson. It holds the server and remote ids and timestamps, the image
 * URL, a local File, the extension, a description, an added flag, the posting social account, tags
 * and guests. toString prints every field in declaration order.
 */
package com.ixvano.splashon_site.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.List;

public class Picture{
	@SerializedName("id")
	public String id;

	@SerializedName("remote_id")
	public String remoteId;
	
	@SerializedName("created")
	public String created;

	@SerializedName("remote_created")
	public String remoteCreated;
	
	@SerializedName("image_url")
	public String imageUrl;
	
	@SerializedName("image_data")
	public File imageData;
	
	@SerializedName("image_extension")
	public String imageExtension;
	
	@SerializedName("description")
	public String description;
	
	/**
	 * A primitive boolean, so when "added" is absent it stays false.
	 */
	@SerializedName("added")
	public boolean isAdded;
	
	/**
	 * Unlike every other key here this one is capitalised, so it must match the JSON spelling
	 * exactly.
	 */
	@SerializedName("SocialNetworkUser")
	public SocialNetworkUser socialNetworkUser;
	
	@SerializedName("save_data")
	public String saveData;

	@SerializedName("tags")
	public List<String> tags;
	
	@SerializedName("guests")
	public List<Guest> guests;

	@Override
	public String toString() {
		// Nested objects and lists print through their own toString, and null fields print as
		// "null".
		return "Picture [id=" + id + ", remoteId=" + remoteId + ", created="
				+ created + ", remoteCreated=" + remoteCreated + ", imageUrl="
				+ imageUrl + ", imageData=" + imageData + ", imageExtension="
				+ imageExtension + ", description=" + description
				+ ", isAdded=" + isAdded + ", socialNetworkUser="
				+ socialNetworkUser + ", saveData=" + saveData + ", tags="
				+ tags + ", guests=" + guests + "]";
	}
	
	
}
