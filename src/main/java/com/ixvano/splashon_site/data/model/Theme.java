/*
 * A theme mapped by Gson: its name, plus a logo URL read from the "image" key.
 */
package com.ixvano.splashon_site.data.model;

import com.google.gson.annotations.SerializedName;

public class Theme {
	@SerializedName("name")
	public String name;
	
	@SerializedName("image")
	public String logoUrl;
}
