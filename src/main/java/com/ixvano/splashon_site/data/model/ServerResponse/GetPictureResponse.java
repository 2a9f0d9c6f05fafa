/*
 * A batch of posts, each with its pictures, plus the "since" value the server returns with them.
 */
package com.ixvano.splashon_site.data.model.ServerResponse;

import com.google.gson.annotations.SerializedName;
import com.ixvano.splashon_site.data.model.Post;

import java.util.List;

public class GetPictureResponse {

	@SerializedName("since")
	public String since;
	
	@SerializedName("posts")
	public List<Post> posts;

}
