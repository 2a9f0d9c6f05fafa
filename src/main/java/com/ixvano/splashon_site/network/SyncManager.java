/*
 * Runs a two-phase guest sync for the five most recently visited events, one run at a time,
 * through a lazily created singleton. syncData prunes old temp files and events, then
 * sendChangedGuests uploads each event's not_synced guests. trackResponse counts the upload
 * replies and, once every upload has answered or none were needed, starts getNewGuests, which
 * pages each event's guests down from the server. It then counts one load reply per event and,
 * when all have answered, syncEnded clears the syncing flag and broadcasts SYNC_ACTION.
 */
package com.ixvano.splashon_site.network;

import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvano.splashon_site.BaseApplication;
import com.ixvano.splashon_site.common.Urls;
import com.ixvano.splashon_site.data.model.Event;
import com.ixvano.splashon_site.data.model.Guest;
import com.ixvano.splashon_site.data.model.ServerResponse.GetGuestsResponse;
import com.ixvano.splashon_site.data.model.ServerResponse.RegisterResponse;
import com.ixvano.splashon_site.data.model.ServerResponse.ServerResponse;
import com.ixvano.splashon_site.database.DbDataHelper;
import com.ixvano.splashon_site.database.TableEvent;
import com.ixvano.splashon_site.database.TableGuest;
import com.ixvano.splashon_site.network.data.Authentication;
import com.ixvano.splashon_site.network.data.GsonRequest;
import com.ixvano.splashon_site.network.data.SaveGuestsRrequest;
import com.ixvano.splashon_site.utils.GuestRegisterHelper;
import com.ixvano.splashon_site.utils.MediaUtils;
import com.ixvano.splashon_site.utils.MyLog;
import com.ixvano.splashon_site.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SyncManager {
	private static SyncManager mInstance;

	public static final String SYNC_ACTION = "android.net.conn.SYNC_ACTION";

	/**
	 * Max number of days old data
	 */
	private static final int MAX_DAYS_OLD = 4;
	/**
	 * Requested page size for guest downloads.
	 */
	private static final int PER_PAGE = 1000;


	private static final String SYNC_WS_SAVE_GUESTS = "save_guests";
	private static final String SYNC_WS_LOAD_GUESTS = "load_guests";

	/**
	 * Set to false at the start of each run and on any error or non-success reply.
	 */
	private volatile boolean mSyncSuccesfull = true;

	private volatile boolean mSyncing = false;
	/**
	 * Wall-clock millis of the latest syncData start; stays 0 until the first run.
	 */
	private long mLastSyncStartDate = 0;

	private DbDataHelper mDbHelper;

	private RequestQueue mQueue;
	/**
	 * Reply counts per phase, keyed by SYNC_WS_SAVE_GUESTS or SYNC_WS_LOAD_GUESTS; trackResponse
	 * compares them with mEventsWithGuestToSync and mEventsToSync.size().
	 */
	private HashMap<String, Integer> mResponsesMap = new HashMap<String, Integer>();
	private ArrayList<Event> mEventsToSync = new ArrayList<Event>();
	/**
	 * Number of upload requests queued in this run, one per event that had not_synced guests.
	 */
	private int mEventsWithGuestToSync = 0;


	private SyncManager () {
		mDbHelper = BaseApplication.getInstance().getDbHelper();
		mQueue = Volley.newRequestQueue(BaseApplication.getInstance());
	}

	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	public static SyncManager getInstance() {
		if (mInstance == null) {
			mInstance = new SyncManager();
		}

		return mInstance;
	}

	public boolean isSyncing() {
		return mSyncing;
	}

	/**
	 * Ignored while a run is in progress; otherwise the run finishes asynchronously and its end is
	 * signalled by the SYNC_ACTION broadcast, not by this method's return.
	 */
	public void syncData() {
		if (!mSyncing) {
			MyLog.v("------------- Start Syncing -------------");
			// 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, i.e. a three-day age threshold for the
			// temp directory cleanup.
			Utils.deleteFilesInDirectory(MediaUtils.getTempDir(BaseApplication.getInstance()), 3 * 24 * 60 * 60 * 1000L);

			mLastSyncStartDate = System.currentTimeMillis();
			mEventsToSync = new ArrayList<Event>();
			mResponsesMap = new HashMap<String, Integer>();
			// Raised before any request is queued, so a second syncData call during this run
			// returns immediately.
			mSyncing = true;
			mSyncSuccesfull = false;
			mEventsWithGuestToSync = 0;

			// Delete old events that are not visited for MAX_DAYS_OLD days
			deleteOldEvents();

			// Sync only 5 last viewed events
			mEventsToSync = mDbHelper.selectEvents(new String[] {"*"}, null, null, null, null, TableEvent.COL_LAST_VISITED_DATE + " desc", "5");

			// With no events stored, neither phase runs and the run ends at once with the
			// broadcast.
			if (mEventsToSync.size() > 0) {
				// Send changed guests to the server
				sendChangedGuests(mEventsToSync);
			} else {
				syncEnded();
			}
		}
	}

	public long getLastSyncStartDate() {
		return mLastSyncStartDate;
	}

	public void cancel() {
		// The filter accepts every request, so all uploads and page downloads are cancelled and
		// the run is ended directly instead of through trackResponse.
		mQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
		syncEnded();
	}

	private void deleteOldEvents() {
		ArrayList<String> oldEvent = mDbHelper.selectEventIdsNotVisitedForDays(MAX_DAYS_OLD);
		mDbHelper.deleteEvents(oldEvent);
	}

	/**
	 * Queues one save request per event that has not_synced guests and counts them; if none were
	 * queued, reports a zero count so trackResponse moves straight on to downloading.
	 */
	private void sendChangedGuests(ArrayList<Event> events) {
		mEventsWithGuestToSync = 0;

		Gson gson = new Gson();
		for (Event event : events) {
			ArrayList<Guest> changedGuests = mDbHelper.selectGuests("event_id = ? AND sync_status = 'not_synced'", new String[] {event.id});
			if (changedGuests.size() > 0) {
				// Captured by this event's listener, so a successful reply removes only the files
				// sent with this event's guests.
				final ArrayList<String> sentFiles = new ArrayList<String>();

				// Base64 encode files and add to list to be able to delete them if successfully upload to server
				for (int i = 0; i < changedGuests.size(); i++) {
					// Runs before gson.toJson below, so any changes it makes to the guest details
					// end up in the uploaded JSON.
					GuestRegisterHelper.base64EncodeGuestDetailsFiles(event.fieldsList, changedGuests.get(i).getGuestDetails(), sentFiles);
				}

				Map<String, String> params = new HashMap<String, String>();
				params.put("event_id", event.id);
				params.put("guests", gson.toJson(changedGuests));
				
				// Add user authentication params
				params.putAll(Authentication.getUserAuthParams(BaseApplication.getInstance()));
			
				SaveGuestsRrequest saveGuestsRequest = new SaveGuestsRrequest(BaseApplication.getInstance(), Urls.Url.SAVE_GUESTS, 
						new TypeToken<ServerResponse<RegisterResponse>>(){}.getType(), params, 
					new Response.Listener<ServerResponse<RegisterResponse>>() {
	
						@Override
						public void onResponse(ServerResponse<RegisterResponse> response) {
							// Counted before the status is checked, so a non-success reply still
							// advances the phase.
							trackResponse(SYNC_WS_SAVE_GUESTS, 1);
							if (response.responseStatus.equalsIgnoreCase("success")) {
								// Update all synced guest to update sync_status to synced
								mDbHelper.updateGuestIds(response.data.guestIds, true, "synced");
	
								// Delete this event's not_synced guests from the database; other events'
								// guests wait for their own upload
								mDbHelper.getDb().delete(TableGuest.NAME, TableGuest.COL_SYNC_STATUS + " = 'not_synced' AND " + TableGuest.COL_EVENT_ID + " = ?", new String[] {event.id});
	
								
								// Delete all files that were successfully sent to server
								GuestRegisterHelper.removeFiles(sentFiles);
								sentFiles.clear();
							} else {
								// The guests stay not_synced in the database and are picked up
								// again by the next run's upload.
								mSyncSuccesfull = false;
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							mSyncSuccesfull = false;
							// Errors count as replies too; otherwise the upload count would never
							// reach its target and downloading would never start.
							trackResponse(SYNC_WS_SAVE_GUESTS, 1);
						}
					});

				mEventsWithGuestToSync++;
				mQueue.add(saveGuestsRequest);
			}
		}
		// Example: three events, none with not_synced guests: target 0, this reports 0, and 0 <= 0
		// starts downloading.
		if (mEventsWithGuestToSync == 0)
			trackResponse(SYNC_WS_SAVE_GUESTS, 0);
	}

	private void getNewGuests(ArrayList<Event> events) {
		for (Event event : events) {
			getNewGuests(event, 1);
		}
	}

	/**
	 * Fetches one page of an event's guests; the listener requests the next page itself, so an
	 * event's pages go out one after another.
	 */
	private void getNewGuests(final Event event, final int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("event_id", event.id);
		params.put("per_page", ""+PER_PAGE);
		params.put("page", ""+page);
		// An event never synced sends no updated_since.
		if (!TextUtils.isEmpty(event.guestsSyncedDate)) {
			params.put("updated_since", event.guestsSyncedDate);
		}

		Type responseType = new TypeToken<ServerResponse<GetGuestsResponse>>(){}.getType();
		GsonRequest<ServerResponse<GetGuestsResponse>> guestsRequest = new GsonRequest<ServerResponse<GetGuestsResponse>>(BaseApplication.getInstance(), Urls.Url.GET_GUESTS, responseType,
			params, new Response.Listener<ServerResponse<GetGuestsResponse>>() {

				@Override
				public void onResponse(ServerResponse<GetGuestsResponse> response) {
					if (response.responseStatus.equalsIgnoreCase("success")) {
						// Defaults of 1 and 1 make a reply with unparsable paging fields end the
						// event after this page.
						int currentPage = 1;
						int totalPages = 1;
						try {
							currentPage = Integer.parseInt(response.data.guestsList.currentPageNumber);
							int total = Integer.parseInt(response.data.guestsList.count);
							int perpage = Integer.parseInt(response.data.guestsList.itemsPerPage);

							// Example: count 2500 at 1000 per page gives ceil(2.5) = 3, so pages 1
							// and 2 each request the next page and page 3 finishes the event.
							totalPages = (int) Math.ceil(total / (double) perpage);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}

						// Save guest data
						mDbHelper.saveGuests(response.data.guestsList.list);

						// If there is more pages, get next page
						if (currentPage < totalPages) {
							getNewGuests(event, currentPage+1);
						} else {
							// newUpdatedSince is stored only after the last page, so paging cut
							// short leaves the old date and the same range is requested next run.
							event.guestsSyncedDate = response.data.newUpdatedSince;

							mDbHelper.saveEvent(event);
							// One load reply per event, counted only when its paging ends,
							// matching the mEventsToSync.size() target.
							trackResponse(SYNC_WS_LOAD_GUESTS, 1);
						}
					} else {
						// A failed page still counts the event as done so the run can end.
						mSyncSuccesfull = false;
						trackResponse(SYNC_WS_LOAD_GUESTS, 1);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mSyncSuccesfull = false;
					trackResponse(SYNC_WS_LOAD_GUESTS, 1);
				}
			});

		mQueue.add(guestsRequest);
	}

	/**
	 * Adds count to the phase total and checks that phase's target: a full upload count starts
	 * downloads for all events, a full download count ends the run.
	 */
	private synchronized void trackResponse(String name, int count) {
		Integer value = mResponsesMap.get(name);
		if (value != null) {
			value += count;
		} else {
			value = count;
		}
		mResponsesMap.put(name, value);

		// When all events have been synced with the server
		if (SYNC_WS_SAVE_GUESTS.equals(name)) {
			// <= rather than == so the zero-upload call (0 <= 0) also triggers the downloads.
			if (mEventsWithGuestToSync <= mResponsesMap.get(name)) {
				getNewGuests(mEventsToSync);
			}
		}

		if (SYNC_WS_LOAD_GUESTS.equals(name)) {
			if (mEventsToSync.size() <= mResponsesMap.get(name)) {
				syncEnded();
			}
		}
	}

	private void syncEnded() {
		MyLog.v("--- STOP Sync");
		mSyncing = false;

		sendBroadcast();
	}


	private void sendBroadcast() {
		Intent intent = new Intent();
		intent.setAction(SYNC_ACTION);

		BaseApplication.getInstance().sendBroadcast(intent);
	}
}
