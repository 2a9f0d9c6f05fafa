/*
 * Specialises GsonRequest for the guest-save response. It decodes the body with Gson as usual,
 * then parses the same text a second time with org.json to copy the "data.guest_ids" object into
 * the decoded result's guestIds map. Parameters, headers and delivery are inherited from
 * GsonRequest unchanged.
 */
package com.ixvano.splashon_site.network.data;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.ixvano.splashon_site.common.Urls;
import com.ixvano.splashon_site.data.model.ServerResponse.RegisterResponse;
import com.ixvano.splashon_site.data.model.ServerResponse.ServerResponse;
import com.ixvano.splashon_site.utils.MyLog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveGuestsRrequest  extends GsonRequest<ServerResponse<RegisterResponse>> {
	private static final String TAG = SaveGuestsRrequest.class.getSimpleName();

	public SaveGuestsRrequest(Context context, Urls.Url urlType, Type type, Map<String, String> params,
							  Response.Listener<ServerResponse<RegisterResponse>> listener, Response.ErrorListener errorListener) {
		super(context, urlType, type, params, listener, errorListener);
	}

	public SaveGuestsRrequest(Context context, Urls.Url urlType, Type type, Map<String, String> params, Map<String, String> headers,
							  Response.Listener<ServerResponse<RegisterResponse>> listener, Response.ErrorListener errorListener) {
		super(context, urlType, type, params, headers, listener, errorListener);
	}

	@Override
	protected Response<ServerResponse<RegisterResponse>> parseNetworkResponse(NetworkResponse response) {
		try {
			String str = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// Gson decoding runs first, so data.data.guestIds must already exist after decoding
			// for the puts below to work.
			ServerResponse<RegisterResponse> data = mGson.fromJson(str, mType);
			// add guest_id map
			JSONObject json = new JSONObject(str);
			// If "data" or "guest_ids" is missing or is not an object, a JSONException is thrown
			// and the request fails with a VolleyError instead of a ParseError.
			JSONObject data_json = json.getJSONObject("data");
			JSONObject guest_ids = data_json.getJSONObject("guest_ids");
			Iterator<?> keys = guest_ids.keys();


			while( keys.hasNext() ) {
				String key = (String)keys.next();
				String value = guest_ids.getString(key);
				// Entries with an empty key or value are skipped. For example, {"a":"5","b":""}
				// adds only a mapped to 5. A key that is already present is overwritten by put.
				if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
					data.data.guestIds.put(key, value);
				}
			}


			MyLog.v(TAG, "###### RESPONSE: " + str);

			return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));

		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			// The three failure paths report differently: encoding and Gson errors become
			// ParseError, while a missing or malformed guest_ids object becomes a general
			// VolleyError wrapping the JSONException.
			e.printStackTrace();
			return Response.error(new VolleyError(e));
		}
	}
}
