/*
 * Polls the server for guest lists once a minute while the app is in the foreground.
 * startGuestsSync schedules a repeating broadcast back to this receiver, but only when at least
 * one event is stored locally and the shared sync flag is clear. On each broadcast, if the app is
 * foreground and online, one GET_GUESTS request is queued per stored event, and each successful
 * reply is saved to the database. If the app is in the background, the alarm is cancelled instead.
 * The static sIsSyncingGuests flag is set when a request is queued and cleared by the success or
 * error listener.
 */
package com.ixvano.splashon_site.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ixvano.splashon_site.BaseApplication;
import com.ixvano.splashon_site.common.Urls;
import com.ixvano.splashon_site.data.model.Event;
import com.ixvano.splashon_site.data.model.ServerResponse.GetGuestsResponse;
import com.ixvano.splashon_site.data.model.ServerResponse.ServerResponse;
import com.ixvano.splashon_site.database.DbDataHelper;
import com.ixvano.splashon_site.network.NetworkChecker;
import com.ixvano.splashon_site.network.data.GsonRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class GuestSyncAlarmReceiver extends BroadcastReceiver {
	private static final int ALARM_REQUEST_CODE = 1;
	/**
	 * 60 * 1000 = 60000 ms between alarm deliveries.
	 */
	private static final int REPEAT_IN_MILLISECONDS = 60*1000; // 1 minute repeat

	/**
	 * Static and shared by every instance, so a receiver built by the system sees the same flag as
	 * one built by app code.
	 */
	public static boolean sIsSyncingGuests = false;
	
	private final static String TAG = GuestSyncAlarmReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(TAG, "onReceive");

		// When the app is in the background, the alarm cancels itself here. A later
		// startGuestsSync call is needed to resume polling.
		if(!BaseApplication.sIsAppAtBackground){
			// send request
			if (NetworkChecker.isOnline(context)) {
				// request
				RequestQueue queue = BaseApplication.getInstance().getRequestQueue();
				// get all events
				DbDataHelper db = BaseApplication.getInstance().getDbHelper();
				ArrayList<Event> events = db.selectEvents(null, null);
				
				// One request is queued per event, and all of them share the single success and
				// error behaviour defined below.
				for(Event event : events){
					requestGuests(context, queue, event.id);
				}
			}
		} else {
			stopGuestsSync(context);
		}
	}

	public void startGuestsSync(Context context) {
		Log.v(TAG, "startGuestsSync");
		if(!sIsSyncingGuests){
			// is there any events?
			DbDataHelper db = BaseApplication.getInstance().getDbHelper();
			ArrayList<Event> events = db.selectEvents(null, null);
			// With no stored events no alarm is set, so a later call is needed once events exist.
			if(events.size() > 0){
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent(context, GuestSyncAlarmReceiver.class);
				// The same request code and target class are used in stopGuestsSync, so cancel
				// there matches this PendingIntent. FLAG_UPDATE_CURRENT reuses an existing one
				// instead of creating a second alarm.
				PendingIntent sender = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				Calendar calendar = Calendar.getInstance();

				if(sender != null){
					// The first delivery is due immediately. RTC does not wake a sleeping device,
					// so deliveries wait until it is awake.
					am.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), REPEAT_IN_MILLISECONDS, sender);
				}
				else {
					Log.v(TAG, "sender == null");
				}
			}
		}
	}

	public void stopGuestsSync(Context context) {
		Intent intent = new Intent(context, GuestSyncAlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		if(sender != null){
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			if(am != null){
				Log.v(TAG, "stopGuestsSync");
				am.cancel(sender);
			}
		}
	}

	private void requestGuests(Context context, RequestQueue queue, String eventId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("event_id", eventId);

		Type type = new TypeToken<ServerResponse<GetGuestsResponse>>(){}.getType();

		Log.v(TAG, "synced");
		// GET_GUESTS is neither a login nor an events URL, so the base class keeps the context and
		// adds stored auth params, but does no custom caching.
		GsonRequest<ServerResponse<GetGuestsResponse>> req = 
				new GsonRequest<ServerResponse<GetGuestsResponse>> (
						context, 
						Urls.Url.GET_GUESTS, 
						type, 
						params, 
						createMyReqSuccessListener(context), 
						createMyReqErrorListener());
		// Set just before queueing, so startGuestsSync returns early while a request is
		// outstanding.
		sIsSyncingGuests = true;
		queue.add(req);
	}

	private Response.Listener<ServerResponse<GetGuestsResponse>> createMyReqSuccessListener(final Context context) {
		return new Response.Listener<ServerResponse<GetGuestsResponse>>() {

			@Override
			public void onResponse(ServerResponse<GetGuestsResponse> response) {
				// save to DB
				sIsSyncingGuests = false;
				// Each level is checked, so a reply without a guest list only clears the flag and
				// writes nothing.
				if( response != null &&
						response.data != null &&
						response.data.guestsList != null &&
						response.data.guestsList.list != null){
					DbDataHelper db = BaseApplication.getInstance().getDbHelper();
					db.saveGuests(response.data.guestsList.list);
				}
			}
		};
	}

	private Response.ErrorListener createMyReqErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				sIsSyncingGuests = false;
			}
		};
	}
}
