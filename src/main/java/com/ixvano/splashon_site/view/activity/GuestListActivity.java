/*
 * Shows one event's guest list with a check-in progress bar, search and ticket filters, and keeps
 * it in step with the server and the local database. Guests are fetched page by page, each page is
 * stored through mDbHelper, and only after the last page does LoadDataTask read the event's guests
 * back into mGuestsList, which feeds the adapter and the progress bar. A guest action is marked
 * not_synced, saved locally and posted to the server, and a successful reply marks it synced
 * again. Connectivity and sync broadcasts, received only while the screen is resumed, refresh the
 * offline indicator and reload the list from the database.
 */
package com.ixvano.splashon_site.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvano.splashon_site.BaseApplication;
import com.ixvano.splashon_site.R;
import com.ixvano.splashon_site.common.Urls;
import com.ixvano.splashon_site.data.model.Event;
import com.ixvano.splashon_site.data.model.Guest;
import com.ixvano.splashon_site.data.model.GuestDetails;
import com.ixvano.splashon_site.data.model.GuestFilter;
import com.ixvano.splashon_site.data.model.ServerResponse.GetGuestsResponse;
import com.ixvano.splashon_site.data.model.ServerResponse.RegisterResponse;
import com.ixvano.splashon_site.data.model.ServerResponse.ServerResponse;
import com.ixvano.splashon_site.data.model.TicketFilter;
import com.ixvano.splashon_site.database.DbChangeMessage;
import com.ixvano.splashon_site.network.NetworkChecker;
import com.ixvano.splashon_site.network.data.Authentication;
import com.ixvano.splashon_site.network.data.GsonRequest;
import com.ixvano.splashon_site.network.data.SaveGuestsRrequest;
import com.ixvano.splashon_site.utils.DateTime;
import com.ixvano.splashon_site.utils.Utils;
import com.ixvano.splashon_site.view.adapter.StickyGuestAdapter;
import com.ixvano.splashon_site.view.custom.ConnectedStatusIndicator;
import com.ixvano.splashon_site.view.custom.SearchBar;
import com.ixvano.splashon_site.view.dialog.InfoDialog;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;

import org.json.JSONObject;

public class GuestListActivity extends BaseActivity implements StickyGuestAdapter.OnGuestItemClick {
	private RecyclerView mRecyclerView;
	private StickyGuestAdapter mAdapter;
	/**
	 * The adapter receives this same list object, and LoadDataTask clears and refills it in place,
	 * so it must never be reassigned.
	 */
	private ArrayList<Guest> mGuestsList = new ArrayList<>();
	private SwipeRefreshLayout mRefreshLayout;
	private SearchBar mSearchBar;
	private Timer mRefreshTimer;
	private boolean mTimerRefreshing = false;
	private Gson mGson = new Gson();
	private Event mEvent;
	private GuestFilter mFilter;
	/**
	 * Page of the paged guest fetch. It is reset to 1 before each fresh fetch and advanced by the
	 * success listener until it reaches the total page count.
	 */
	private int mPage = 1;
	private final int PER_PAGE = 1000;
	/**
	 * Width in pixels of the progress container, measured in onWindowFocusChanged. Until then it
	 * is 0, so the bar stays empty whatever the percentage.
	 */
	private int mProgressMaxSize;
	private TextView mCheckInCountTv;
	private View mProgress;
	private View mEmptyView;
	private ConnectedStatusIndicator mConnectedStatusIndicator;
	private StickyRecyclerHeadersDecoration mHadersDecor;
	/**
	 * Stops the offline dialog from repeating while offline. It is cleared once the connection
	 * returns, so the next offline period shows the dialog again.
	 */
	private boolean mOfflineDialogShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_check_in);

		mConnectedStatusIndicator = new ConnectedStatusIndicator(this);
		setToolbar();
		prepareConnectedStatusIndicator();

		// With no "event" extra, mEvent stays null, and neither loading nor the pull-to-refresh
		// listener is set up.
		String eventJson = getIntent().getStringExtra("event");
		mEvent = mGson.fromJson(eventJson, Event.class);
		mEmptyView = findViewById(android.R.id.empty);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);

		mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_checkin_list);
		mRecyclerView = (RecyclerView) findViewById(android.R.id.list);
		mRecyclerView.setLayoutManager(layoutManager);

		if (mEvent != null) {
			// Online, the server fetch runs and later loads the list from the database itself.
			// Offline, the stored guests are read directly.
			if (NetworkChecker.isOnline(getApplicationContext())) {
				mPage = 1;
				fetchRealData(mPage);

				// Posted so that the spinner is switched on after the layout has been attached and
				// laid out.
				mRefreshLayout.post(new Runnable() {
					@Override public void run() {
						mRefreshLayout.setRefreshing(true); }
				});
			} else {
				new LoadDataTask(false, mEvent.id).execute();
			}

			ArrayList<Event> events = new ArrayList<>();
			events.add(mEvent);
			// Stamps the visit time on the event and stores it before any guest data arrives.
			mEvent.lastVisitedDate = DateTime.DATE_TIME_YEAR_FIRST_24_FORMAT.format(new Date());
			mDbHelper.saveEvent(mEvent);

			mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override public void onRefresh() {
					// A pull restarts paging at page 1 unless mTimerRefreshing is set.
					if (!mTimerRefreshing) {
						mPage = 1;
						fetchRealData(mPage);
					}
				}
			});
		}



		// A filter passed in the intent is reused; otherwise an empty default filter is used.
		if (getIntent() != null && getIntent().hasExtra("guest_filter")) {
			mFilter = getIntent().getParcelableExtra("guest_filter");
		} else {
			mFilter = new GuestFilter();
		}
		mAdapter = new StickyGuestAdapter(this, mGuestsList, mFilter, this, mRecyclerView, mRefreshLayout);
		mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			// After each data change, this toggles the empty view and the ticket-settings icon,
			// and refreshes the sticky headers so they match the new rows. The null check covers
			// changes made before the decoration exists.
			@Override public void onChanged() {
				if (mGuestsList.size() > 0) {
					mEmptyView.setVisibility(View.GONE);
					findViewById(R.id.ticket_settings_img).setVisibility(View.VISIBLE);
				} else {
					mEmptyView.setVisibility(View.VISIBLE);
					findViewById(R.id.ticket_settings_img).setVisibility(View.INVISIBLE);
				}

				if (mHadersDecor != null) {
					mHadersDecor.invalidateHeaders();
				}
			}
		});

		mRecyclerView.setAdapter(mAdapter);
		mHadersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
		mRecyclerView.addItemDecoration(mHadersDecor);

		mSearchBar = (SearchBar)findViewById(R.id.search_bar);
		setBorderColor(mSearchBar, R.color.rain);

		mSearchBar.getSearchField().addTextChangedListener(new TextWatcher() {

			// Each keystroke updates the search text and re-filters first, then records a
			// Search-Guest event. Any failure while building the event is only printed, so
			// filtering is not affected.
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				mFilter.setSearch(s.toString());
				mAdapter.applyFilter();

				try {
					String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
					HashMap<String, String> auth = Authentication.getUserAuthParams(getApplicationContext());
					JSONObject props = new JSONObject();
					props.put("user_id", auth.get("user_id"));
					props.put("event_id", mEvent.id);
					props.put("search_text", mSearchBar.getSearchField().getText().toString());
					props.put("android_app_version", versionName);
					mMixpanel.track("Search-Guest", props);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override public void afterTextChanged(Editable s) {}
		});

		mSearchBar.hideSoftKyboard();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
		);

		mCheckInCountTv = (TextView)findViewById(R.id.check_in_count_tv);
		mProgress = findViewById(R.id.check_in_progress);

		findViewById(R.id.ticket_settings_img).setOnClickListener(clickListener);
		findViewById(R.id.scan_ticket_img).setOnClickListener(clickListener);
		findViewById(R.id.check_in_register_img).setOnClickListener(clickListener);
	}

	/**
	 * Gives the view a white background with a 5-pixel corner radius and a 2-pixel border in the
	 * given colour.
	 */
	private void setBorderColor(View v, int colorResId) {
		GradientDrawable gradient = new GradientDrawable();
		gradient.setColor(getResources().getColor(R.color.white));
		gradient.setCornerRadius(5.0f);
		gradient.setStroke(2, getResources().getColor(colorResId));
		v.setBackgroundDrawable(gradient);
	}

	/**
	 * Handles the three toolbar images: scan, ticket settings and register.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.scan_ticket_img:
					Intent intent = new Intent(GuestListActivity.this, NewScanTicketActivity.class);
					// CLEAR_TOP with SINGLE_TOP reuses an existing scan screen instead of stacking
					// a new one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("event_id", mEvent.id);
					startActivity(intent);
					break;
				case R.id.ticket_settings_img:
					// Ticket counts are recomputed from the current list, so the settings screen
					// receives up-to-date totals inside mFilter.
					populateTicketFilterData();
					Intent intent2 = new Intent(GuestListActivity.this, TicketSettingsActivity.class);
					intent2.putExtra("guest_filter", mFilter);
					startActivity(intent2);
					break;
				case R.id.check_in_register_img:
					Intent intent3 = new Intent(GuestListActivity.this, GuestRegisterActivity.class);
					intent3.putExtra("event", mGson.toJson(mEvent));
					// The register screen gets the event as JSON, like this activity does, plus a
					// flag to check the new guest in.
					intent3.putExtra("force_checkin", true);
					startActivity(intent3);
					break;
			}
		}
	};

	/**
	 * Refreshes the indicator first, then shows the offline dialog at most once for each offline
	 * period.
	 */
	private void showOfflineModeDialogIfNeeded() {
		updateConnectedStatusIndicator();

		if (mConnectedStatusIndicator.getConnected()) {
			mOfflineDialogShow = false;
		}

		if (!mConnectedStatusIndicator.getConnected() && !mOfflineDialogShow) {
			showOfflineDialog();
			mOfflineDialogShow = true;
		}
	}

	private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showOfflineModeDialogIfNeeded();
		}
	};

	/**
	 * On a sync broadcast, the list is reloaded from the database.
	 */
	private BroadcastReceiver mSyncReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			new LoadDataTask(false, mEvent.id).execute();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		showOfflineModeDialogIfNeeded();
		// The receivers are registered here and unregistered in onPause, so they only run while
		// the screen is in front. Both calls must stay paired, because unregistering a receiver
		// that is not registered throws IllegalArgumentException.
		registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		registerReceiver(mSyncReceiver, new IntentFilter("android.net.conn.SYNC_ACTION"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mConnReceiver);
		unregisterReceiver(mSyncReceiver);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The container has a width only once the layout is done, so it is measured when focus
		// changes and the bar is redrawn.
		mProgressMaxSize = findViewById(R.id.check_in_progress_container).getWidth();
		updateProgress();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent, so later getIntent calls see the new extras.
		setIntent(intent);

		if (intent != null && intent.hasExtra("guest_filter")) {
			mFilter = intent.getParcelableExtra("guest_filter");
			mAdapter.setFilter(mFilter);
			mAdapter.applyFilter();
		}
	}

	/**
	 * Requests one page of the event's guests. Once the event has been synced, updated_since is
	 * taken from the stored event, so later fetches return only guests changed since then. The
	 * reply goes to the two listeners below.
	 */
	private void fetchRealData(int page) {
		Map<String,String> params = new HashMap<String,String>();
		params.put("event_id", mEvent.id);
		params.put("per_page", PER_PAGE + "");
		params.put("page", page + "");

		// The sync date is read from the database row, not from mEvent, which may hold an older
		// copy.
		Event eventDb = mDbHelper.selectEvent("_id = ?", new String[]{ mEvent.id });
		if (eventDb != null && !TextUtils.isEmpty(eventDb.guestsSyncedDate)) {
			params.put("updated_since", eventDb.guestsSyncedDate);
		}

		Type responseType = new TypeToken<ServerResponse<GetGuestsResponse>>() {}.getType();

		GsonRequest<ServerResponse<GetGuestsResponse>> guestsRequest =
				new GsonRequest<ServerResponse<GetGuestsResponse>>(
						getApplicationContext(),
						Urls.Url.GET_GUESTS, responseType,
						params,
						createMyReqSuccessListener(),
						createMyReqErrorListener());
		BaseApplication.getInstance().getRequestQueue().add(guestsRequest);
	}

	protected Response.Listener<ServerResponse<GetGuestsResponse>> createMyReqSuccessListener() {
		return new Response.Listener<ServerResponse<GetGuestsResponse>>() {
			@Override
			public void onResponse(ServerResponse<GetGuestsResponse> response) {

			// The page count comes from the reply. For example, a count of 2500 with 1000 items
			// per page gives ceil(2.5) = 3, so pages 1 and 2 each request the next page and page 3
			// ends the chain. If any of the three numbers fails to parse, totalPages stays 1 and
			// the chain stops after this page.
			if (response.responseStatus.equalsIgnoreCase("success")) {
				int totalPages = 1;

				try {
					int currentPage = Integer.parseInt(response.data.guestsList.currentPageNumber);
					int total = Integer.parseInt(response.data.guestsList.count);
					int itemsPerPage = Integer.parseInt(response.data.guestsList.itemsPerPage);
					totalPages = (int) Math.ceil((double) total / itemsPerPage);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				// Each page is stored before the next request is made, so the database always
				// holds every page received so far.
				mDbHelper.saveGuests(response.data.guestsList.list);

				if (mPage < totalPages) {
					mPage++;
					fetchRealData(mPage);
				} else {
					new LoadDataTask(false, mEvent.id).execute();
					mRefreshLayout.setRefreshing(false);
					mTimerRefreshing = false;

					// The new sync date is saved only after the last page. A chain that breaks off
					// therefore fetches again from the older date next time.
					mEvent.guestsSyncedDate = response.data.newUpdatedSince;
					mDbHelper.saveEvent(mEvent);
				}
			} else {
				// A refused request stops both refresh states and shows the stored guests, as an
				// error does.
				mRefreshLayout.setRefreshing(false);
				mTimerRefreshing = false;
				new LoadDataTask(false, mEvent.id).execute();
			}
			}
		};
	}

	protected Response.ErrorListener createMyReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The toast is shown only while online, since offline failures are expected; the
				// stored guests are shown in both cases.
				if (NetworkChecker.isOnline(getApplicationContext())) {
					Toast.makeText(GuestListActivity.this, "Error occured", Toast.LENGTH_SHORT).show();
				}

				mRefreshLayout.setRefreshing(false);
				mTimerRefreshing = false;
				new LoadDataTask(false, mEvent.id).execute();
			}
		};
	}

	/**
	 * Counts checked-in guests and scales the bar to that share. For example, 30 of 120 gives
	 * 0.25, so the bar is a quarter of mProgressMaxSize and the texts read "25%" and "30/120". An
	 * empty list gives "0%" and "0/0".
	 */
	private void updateProgress() {
		float percentage = 0;
		int checkedInCount = 0;

		if (mGuestsList.size() > 0) {
			for (Guest guest : mGuestsList) {
				if (guest.getGuestDetails().isCheckedIn()) {
					checkedInCount++;
				}
			}
			percentage = (float) checkedInCount / mGuestsList.size();
		}

		int newWidth = (int)(mProgressMaxSize * percentage);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mProgress.getLayoutParams();
		params.width = newWidth;
		mProgress.setLayoutParams(params);

		TextView progressTv = (TextView)findViewById(R.id.check_in_progress_tv);
		progressTv.setText(Math.round(100f * percentage) + "%");
		mCheckInCountTv.setText(checkedInCount + "/" + mGuestsList.size());
	}

	/**
	 * Sets the status on in-memory guests whose id is a key of the map. A null or empty map
	 * changes nothing.
	 */
	private void updateGuestSyncStatus(Map<String, String> tempToRealIdsMap, String syncStatus) {
		if (tempToRealIdsMap == null || tempToRealIdsMap.size() == 0) {
			return;
		}

		for (Guest guest : mGuestsList) {
			if (tempToRealIdsMap.containsKey(guest.getId())) {
				guest.setSyncStatus(syncStatus);
			}
		}
	}

	/**
	 * Hands the list to the adapter, re-applies the current filter, and redraws the progress.
	 */
	private void updateList() {
		mAdapter.setGuests(mGuestsList);
		mAdapter.applyFilter();
		updateProgress();
	}

	/**
	 * Sends a single guest without deleting other unsynced rows.
	 */
	private void saveGuestWs(Guest guest) {
		ArrayList<Guest> guests = new ArrayList<>();
		guests.add(guest);

		saveGuestsWs(guests, false);
	}

	/**
	 * Posts the guests as JSON together with the event id and the user's auth params. On success
	 * it records an analytics event, marks the returned ids synced in the database, optionally
	 * deletes leftover not_synced rows, and finally updates the in-memory statuses.
	 */
	private void saveGuestsWs(final ArrayList<Guest> allUnsavedGuestsList, final boolean deleteNotUpdatedGuests) {
		Map<String,String> params = new HashMap<String,String>();
		params.put("event_id", mEvent.id);
		params.put("guests", mGson.toJson(allUnsavedGuestsList));
		params.putAll(Authentication.getUserAuthParams(getApplicationContext()));
		Type type = new TypeToken<ServerResponse<RegisterResponse>>() {}.getType();
		SaveGuestsRrequest saveRequest = new SaveGuestsRrequest(
				getApplicationContext(), Urls.Url.SAVE_GUESTS, type, params,
				new Response.Listener<ServerResponse<RegisterResponse>>() {

					@Override
					public void onResponse(ServerResponse<RegisterResponse> response) {
						if (response.responseStatus.equalsIgnoreCase("success")) {
							try {
								String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
								HashMap<String, String> auth = Authentication.getUserAuthParams(getApplicationContext());
								// Only the first guest of the list is described in the Check-In or
								// Uncheck-In event.
								Guest guest = allUnsavedGuestsList.get(0);

								JSONObject props = new JSONObject();
								props.put("event_id", mEvent.id);
								props.put("user_id", auth.get("user_id"));
								props.put("contact_id", guest.getId());
								props.put("contact_firstname", guest.getGuestDetails().getFirstName());
								props.put("contact_lastname", guest.getGuestDetails().getLastName());
								props.put("android_app_version", versionName);

								if (guest.getGuestDetails().isCheckedIn()) {
									mMixpanel.track("Check-In", props);
								} else {
									mMixpanel.track("Uncheck-In", props);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							// Runs outside the try block, so a failure while tracking still lets
							// the guests be marked synced.
							mDbHelper.updateGuestIds(response.data.guestIds, true, "synced");

							if (deleteNotUpdatedGuests) {
								// Runs after updateGuestIds has marked the returned ids synced, so
								// only rows still marked not_synced are removed.
								mDbHelper.getDb().delete("guest", "sync_status = 'not_synced'", null);
							}
							updateGuestSyncStatus(response.data.guestIds, "synced");
						}

					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}
		);
		BaseApplication.getInstance().getRequestQueue().add(saveRequest);
	}

	@Override
	public void onGuestItemClicked(View v, int position, Guest guest) {
		// A check-in or favourite change is saved locally as not_synced before it is sent. If the
		// request fails, the change remains in the database and is counted by the offline
		// indicator.
		if (v.getId() == R.id.check_in_btn) {
			updateProgress();
			guest.setSyncStatus("not_synced");
			mDbHelper.saveGuest(guest);
			saveGuestWs(guest);
			updateConnectedStatusIndicator();
		} else if (v.getId() == R.id.edit_guest_btn) {
			Intent intent = new Intent(this, GuestRegisterActivity.class);
			intent.putExtra("event", mGson.toJson(mEvent));
			intent.putExtra("guest", mGson.toJson(guest));
			startActivity(intent);
		} else if (v.getId() == R.id.checkin_favourite_img) {
			guest.setSyncStatus("not_synced");
			mDbHelper.saveGuest(guest);
			saveGuestWs(guest);
			updateConnectedStatusIndicator();
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only changes to the guest table flag this screen for a forced refresh.
		if (data instanceof DbChangeMessage) {
			if (((DbChangeMessage) data).getTableName().equals("guest")) {
				setForceRefreshData(true);
			}
		}
	}

	@Override
	public void refreshData() {
		new LoadDataTask(false, mEvent.id).execute();
	}

	/**
	 * Reads the event's guests from the database on a background thread, then on the UI thread
	 * either starts a server fetch, when nothing is stored and mLoadFromWsIfEmpty is set, or
	 * replaces the list contents and redraws.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, ArrayList<Guest>> {
		private boolean mLoadFromWsIfEmpty = true;
		private String mEventId;

		public LoadDataTask(boolean loadFromWsIfEmpty, String eventId) {
			mLoadFromWsIfEmpty = loadFromWsIfEmpty;
			mEventId = eventId;
		}

		@Override
		protected void onPreExecute() {
			// The spinner started here is turned off in the else branch below or, when a fetch
			// starts, by the fetch listeners.
			mRefreshLayout.setRefreshing(true);
		}

		@Override
		protected ArrayList<Guest> doInBackground(Void... params) {
			return mDbHelper.selectGuests("event_id = ? ", new String[] { mEventId });
		}

		@Override
		protected void onPostExecute(ArrayList<Guest> result) {
			if (result.size() == 0 && mLoadFromWsIfEmpty) {
				try {
					// The fetch is wrapped so that an exception while building the request is
					// printed instead of crashing the callback.
					mPage = 1;
					fetchRealData(mPage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				mRefreshLayout.setRefreshing(false);
				mGuestsList.clear();
				mGuestsList.addAll(result);

				updateList();
				updateConnectedStatusIndicator();
			}
		}
	}

	/**
	 * Collects in-memory guests whose status is exactly not_synced; database rows are not
	 * consulted.
	 */
	private ArrayList<Guest> getUnsavedGuests() {
		ArrayList<Guest> unsavedGuests = new ArrayList<>();
		for (Guest guest : mGuestsList) {
			if ("not_synced".equals(guest.getSyncStatus())) {
				unsavedGuests.add(guest);
			}
		}

		return unsavedGuests;
	}

	/**
	 * While offline, the indicator also shows how many guests are waiting to sync.
	 */
	private void updateConnectedStatusIndicator() {
		if (NetworkChecker.isOnline(getApplicationContext())) {
			mConnectedStatusIndicator.setConnected(true);
		} else {
			mConnectedStatusIndicator.setConnected(false);
			mConnectedStatusIndicator.setCountToSync(getUnsavedGuests().size());
		}
	}

	/**
	 * Places the indicator at the right of the toolbar, with a general_margin right margin and a
	 * minimum width of 70 dp.
	 */
	private void prepareConnectedStatusIndicator() {
		Toolbar.LayoutParams lp = new Toolbar.LayoutParams(Gravity.RIGHT);
		lp.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.general_margin), 0);
		mConnectedStatusIndicator.setMinWidth((int) Utils.convertDpToPixel(70, getApplicationContext()));

		getSupportActionBar().setCustomView(mConnectedStatusIndicator, lp);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

	private void showOfflineDialog() {
		InfoDialog dialog = InfoDialog.newInstance(
				getString(R.string.offline_mode),
				getString(R.string.offline_mode_desc));

		dialog.show(getSupportFragmentManager(), "dialog");
	}

	/**
	 * Builds one TicketFilter per ticket type with its guest count and checked-in count, marked
	 * selected if its name was already selected. Guests without details or a ticket type are
	 * skipped. For example, three VIP guests with one checked in give a VIP entry with count 3 and
	 * checked-in count 1.
	 */
	private void populateTicketFilterData() {
		ArrayList<String> selectedTicketNames = mFilter.getSlectedTicketNames();
		HashMap<String, TicketFilter> ticketFilterMap = new HashMap<>();
		for (Guest guest : mGuestsList) {
			GuestDetails guestDetails = guest.getGuestDetails();
			if (guestDetails != null && !TextUtils.isEmpty(guestDetails.getTicketType())) {
				if (!ticketFilterMap.containsKey(guestDetails.getTicketType())) {
					ticketFilterMap.put(guestDetails.getTicketType(), new TicketFilter(
							guestDetails.getTicketType(), 0, 0,
							selectedTicketNames.contains(guestDetails.getTicketType())));
				}

				TicketFilter tmpTicketFilter = ticketFilterMap.get(guestDetails.getTicketType());
				tmpTicketFilter.setCount(tmpTicketFilter.getCount() + 1);
				if (guestDetails.isCheckedIn()) {
					tmpTicketFilter.setCountCheckin(tmpTicketFilter.getCountCheckin() + 1);
				}
			}
		}

		// The previous ticket filters are replaced by the freshly counted ones.
		mFilter.setTicketFilters(new ArrayList<TicketFilter>(ticketFilterMap.values()));
	}
}
