/*
 * Defines a Volley request that sends form parameters and decodes the JSON body with Gson into the
 * type given at construction. The constructors set up state for later steps: for LOGIN and
 * FORGOT_PASSWORD URLs no context is kept, so getParams adds no stored credentials. For the
 * GET_EVENTS URL, each successful online response is copied into the shared Volley cache under a
 * key built from "page" and "per_page". When a GET_EVENTS request is built while offline, that
 * copy is decoded on a background task and delivered to the listener at once. Event-cache helpers
 * rebuild the same key format so other code can test for or clear cached pages.
 */
package com.ixvano.splashon_site.network.data;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixvano.splashon_site.BaseApplication;
import com.ixvano.splashon_site.common.Urls;
import com.ixvano.splashon_site.data.model.ListObject;
import com.ixvano.splashon_site.network.NetworkChecker;
import com.ixvano.splashon_site.utils.MyLog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GsonRequest<T> extends Request<T> {
	private static final String TAG = GsonRequest.class.getSimpleName();
	private Context mContext;
	public static final int FIRST_PAGE = 1;
	protected final Type mType;
	private final Response.Listener<T> mListener;
	private Map<String, String> mParams;
	private Map<String, String> mHeaders;
	private boolean mIsGetEventsRequest = false;
	private Response.ErrorListener mErrorListener;
	protected Gson mGson = new Gson();

	public GsonRequest(Context context, Urls.Url urlType, Type type, Map<String, String> params, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(urlType.method, urlType.url, errorListener);
		MyLog.v(TAG, "###### URL: " + urlType.url);
		mType = type;
		mParams = params;
		mListener = listener;
		mErrorListener = errorListener;
		// Only requests other than login and password reset keep the context. A null mContext
		// turns off both auth-parameter merging and the events caching path.
		if (!urlType.url.equalsIgnoreCase(Urls.Url.LOGIN.url) && !urlType.url.equalsIgnoreCase(Urls.Url.FORGOT_PASSWORD.url)) {
			mContext = context;

			// mParams is assigned before this point, which matters because showCachedResponse
			// derives its cache key from it.
			if(urlType.url.equals(Urls.Url.GET_EVENTS.url)){
				mIsGetEventsRequest = true;
				// if offline send last response
				if (!NetworkChecker.isOnline(mContext)) {
					showCachedResponse();
				}
			}
		}
	}

	public GsonRequest(Context context, Urls.Url urlType, Type type, Map<String, String> params, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(urlType.method, urlType.url, errorListener);
		MyLog.v(TAG, "###### URL: " + urlType.url);
		mType = type;
		mHeaders = headers;
		mParams = params;
		mListener = listener;
		mErrorListener = errorListener;
		if (!urlType.url.equalsIgnoreCase(Urls.Url.LOGIN.url) && !urlType.url.equalsIgnoreCase(Urls.Url.FORGOT_PASSWORD.url)) {
			mContext = context;

			if(urlType.url.equals(Urls.Url.GET_EVENTS.url)){
				mIsGetEventsRequest = true;
				// if offline send last response
				if (!NetworkChecker.isOnline(mContext)) {
					showCachedResponse();
				}
			}
		}
	}

	/**
	 * Runs once at construction and never touches the network. The key is computed on the calling
	 * thread and passed to the task. The cache read and Gson decoding run in the background, and
	 * the result is delivered in onPostExecute.
	 */
	private void showCachedResponse() {
		new AsyncTask<String, Void, T>() {
			@Override
			protected T doInBackground(String... params) {
				String customCacheKey = params[0];
				Cache cache = BaseApplication.getInstance().getCache();
				Cache.Entry cachedEvents = cache.get(customCacheKey);
				if (cachedEvents != null) {
					try {
						// The charset comes from the headers saved with the entry, which is why
						// parseNetworkResponse stores response.headers alongside the raw bytes.
						String jsonString = new String(cachedEvents.data, HttpHeaderParser.parseCharset(cachedEvents.responseHeaders));
						return mGson.fromJson(jsonString, mType);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(T response) {
				super.onPostExecute(response);
				// delivering response
				if(response != null && mListener != null){
					mListener.onResponse(response);
				} else {
					if(mErrorListener != null) {
						mErrorListener.onErrorResponse(new VolleyError());
					}
				}
			}
		}.execute(getCustomCacheKey());
	}

	/**
	 * The key is "events_cache" followed by the page value and then the per_page value, with
	 * either part left out when empty or null. For example, page "2" and per_page "20" give
	 * "events_cache220", and no params give "events_cache".
	 */
	private String getCustomCacheKey() {
		
		String pageNumber = null, resultsPerPage = null;
		if(mParams != null){
			pageNumber = mParams.get("page");
			resultsPerPage = mParams.get("per_page");
		}
		String customKeyBase = "events_cache";
		if(!TextUtils.isEmpty(pageNumber)){
			customKeyBase += pageNumber;
		}
		
		if(!TextUtils.isEmpty(resultsPerPage)){
			customKeyBase += resultsPerPage;			
		}
		return customKeyBase;
	}

	/**
	 * Builds the same key as getCustomCacheKey from Integers, with null parts left out. A caller
	 * must pass the same combination that was used when the page was stored, or the lookup misses.
	 */
	public static boolean doEventsCacheExist(Integer pageNumber, Integer resultsPerPage) {
		String customKeyBase = "events_cache";
		if(pageNumber != null){
			customKeyBase += pageNumber;
		}
		
		if(resultsPerPage != null){
			customKeyBase += resultsPerPage;			
		}
		
		Cache cache = BaseApplication.getInstance().getCache();
		Cache.Entry cachedEvents = cache.get(customKeyBase);
		if (cachedEvents != null) {
			return true;
		}
		return false;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Caller-supplied headers fully replace Volley's defaults rather than being merged with
		// them.
		return mHeaders != null ? mHeaders : super.getHeaders();
	}

	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		if (mContext != null) {
			if (mParams == null) {
				// The map is created only when a context is kept, so auth params have somewhere to
				// go. A map passed in by the caller is modified in place.
				mParams = new HashMap<String, String>();
			}
			// Stored auth params overwrite any caller params with the same names. With no stored
			// user there are none, and the request goes without them.
			HashMap<String, String> authParams = Authentication.getUserAuthParams(mContext);
			if (authParams != null) {
				mParams.putAll(authParams);
			}
		}
		MyLog.v(TAG, "###### PARAMETERS: " + mParams);
		// Without a context and without caller params, Volley's default parameters are sent.
		return mParams != null ? mParams : super.getParams();
	}

	@Override
	protected void deliverResponse(T response) {
		// Unlike the cached-response path, this calls mListener without a null check, so network
		// deliveries need a listener.
		mListener.onResponse(response);
	}
	
	/**
	 * Removes the page's key in two forms: the bare page number, and the page number followed by
	 * ListObject.PARAM_PER_PAGE_DEFAULT. If either form was found, it recurses to the next page.
	 * It stops at the first page where neither form exists, so pages after a gap stay cached.
	 */
	public static void removeAllChachedEventsSincePage(int pageNumber){
		String customKeyBasePage = "events_cache"+pageNumber;
		boolean shouldCheckNextPage = false;
		Cache cache = BaseApplication.getInstance().getCache();
		if(cache.get(customKeyBasePage) != null){
			cache.remove(customKeyBasePage);
			shouldCheckNextPage = true;
		}
		
		if(cache.get(customKeyBasePage+ListObject.PARAM_PER_PAGE_DEFAULT) != null){
			cache.remove(customKeyBasePage+ListObject.PARAM_PER_PAGE_DEFAULT);
			shouldCheckNextPage = true;
		}
		if(shouldCheckNextPage){
			removeAllChachedEventsSincePage(++pageNumber);
		}
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {

		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// Caching happens only for GET_EVENTS requests while online. The flag is checked
			// first, so for login-style requests isOnline never receives the null context.
			if(mIsGetEventsRequest && NetworkChecker.isOnline(mContext)){
				// if is 1st page request -> remove all others pages cache
				if(mParams.get("page").equalsIgnoreCase(String.valueOf(FIRST_PAGE))){
					removeAllChachedEventsSincePage(FIRST_PAGE);
				}
				String customCacheKey = getCustomCacheKey();

				// save cache
				final Cache cache = BaseApplication.getInstance().getCache();
				// Any old entry under the key is removed before the new one is put.
				cache.remove(customCacheKey);
				Cache.Entry cacheEvents = new Cache.Entry();
				// The raw bytes and headers are kept rather than the parsed object, so
				// showCachedResponse can decode them again with the correct charset.
				cacheEvents.data = response.data;
				cacheEvents.etag = response.headers.get("ETag");
				cacheEvents.responseHeaders = response.headers;
				cache.put(customCacheKey,cacheEvents );
			}

			MyLog.v(TAG, "###### RESPONSE: "+json);
			T obj = mGson.fromJson(json, mType);
			// This cache entry is Volley's own, built from the HTTP headers, and is separate from
			// the custom events entry stored above.
			return Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));

		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}

	}
}
