/*
 * A generic page of a server list, mapped by Gson. The typed items arrive under "data", next to
 * the list type, the total count, the page size and the page number; all fields but the item list
 * are kept as strings.
 */
package com.ixvano.splashon_site.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListObject<T> {

	public static final int PARAM_PER_PAGE_DEFAULT = 15;
	public static final String PARAM_KEY_ITEMS_PER_PAGE = "per_page";
	public static final String PARAM_KEY_PAGE = "page";
	public static final String PARAM_UPDATED_SINCE = "updated_since";
	
    @SerializedName("list_type")
    public String listType;

    @SerializedName("count")
    public String count;

    /**
     * The constant is also the JSON name, so renaming it changes both the request key and the
     * field that gets parsed.
     */
    @SerializedName(PARAM_KEY_ITEMS_PER_PAGE)
    public String itemsPerPage;

    @SerializedName(PARAM_KEY_PAGE)
    public String currentPageNumber;

    @SerializedName("data")
    public ArrayList<T> list;

}
