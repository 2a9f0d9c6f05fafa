/*
 * Wraps a paged event list read from "event_list". The constants hold a cache key and the names of
 * the search and include-past-events parameters.
 */
package com.ixvano.splashon_site.data.model.ServerResponse;

import com.google.gson.annotations.SerializedName;
import com.ixvano.splashon_site.data.model.Event;
import com.ixvano.splashon_site.data.model.ListObject;

public class GetEvents {
	public static final String KEY_EVENTS_CACHE = "events_cache";
	public static final String PARAM_KEY_SEARCH = "search";
	public static final String PARAM_INCLUDE_PAST_EVENTS = "include_past_events";

	@SerializedName("event_list")
	public ListObject<Event> eventsList;
}
