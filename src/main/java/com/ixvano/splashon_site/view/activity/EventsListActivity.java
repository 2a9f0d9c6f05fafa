/*
 * Shows a paged, searchable list of events in a RecyclerView, with a side drawer holding account
 * actions. The list is filled either from the events inside a login response passed in the intent
 * or from GET_EVENTS requests. getEvents builds each request from mCurrentPage and mSearchFilter,
 * and its success and error listeners fold the reply into mEvents, the list the adapter reads.
 * Pull-to-refresh, search changes and scrolling near the end all lead to getEvents, and
 * mIsTaskRunning limits scroll paging to one request at a time. While a further page loads, a
 * plain EventViewData placeholder sits at the end of the list until the reply or the error removes
 * it.
 */
package com.ixvano.splashon_site.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvano.splashon_site.BaseApplication;
import com.ixvano.splashon_site.R;
import com.ixvano.splashon_site.common.Urls;
import com.ixvano.splashon_site.data.model.Event;
import com.ixvano.splashon_site.data.model.EventViewData;
import com.ixvano.splashon_site.data.model.ListObject;
import com.ixvano.splashon_site.data.model.ServerResponse.GetEvents;
import com.ixvano.splashon_site.data.model.ServerResponse.Login;
import com.ixvano.splashon_site.data.model.ServerResponse.ServerResponse;
import com.ixvano.splashon_site.network.NetworkChecker;
import com.ixvano.splashon_site.network.data.Authentication;
import com.ixvano.splashon_site.network.data.GsonRequest;
import com.ixvano.splashon_site.utils.Share;
import com.ixvano.splashon_site.view.adapter.EventListAdapter;
import com.ixvano.splashon_site.view.custom.CircularProgressBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EventsListActivity extends BaseActivity {

    protected static final String TAG= EventsListActivity.class.getSimpleName();



    /**
     * Page number, counted from 1, sent with the next request. loadMore raises it before
     * requesting, the error listener lowers it again when a paging request fails, and refresh and
     * search reset it to 1.
     */
    protected Integer mCurrentPage = 1;
	private RecyclerView mRecyclerView;

    private TextView mLoggedInEmail;
    private Button mNotifyOnPostedPhotosButton;
    private Button mContactUsButton;
    private Button mSaveInGalleryButton;
    private Button mLogOutButton;

	private LinearLayoutManager mLayoutManager;
	private EventListAdapter mAdapter;
	/**
	 * Backing list shared with the adapter, so changes only appear after a notifyDataSetChanged
	 * call. It holds Event items, plus a trailing non-Event placeholder while another page loads.
	 */
	private ArrayList<EventViewData> mEvents = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
	private CircularProgressBar mCircularProgressBar;

    /**
     * Set by getEvents and cleared by either listener. The scroll listener will not start paging
     * while it is true.
     */
    public boolean mIsTaskRunning = false;
	private RequestQueue mQueue;
    /**
     * Sent as the "search" parameter. Null or empty means the list is unfiltered.
     */
    protected String mSearchFilter;
	private View mSearchEditFrame;
    private AutoCompleteTextView mSearchText;
    private DrawerLayout mDrawerLayout;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// initializeViews must run before showData, because showData uses the RecyclerView and
		// getExtras hides the progress bar. It must also run before the email is shown, because
		// the email needs mLoggedInEmail.
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_list);

        setToolbar();
        initializeViews();
        showData();

        HashMap<String, String> authParams = Authentication.getUserAuthParams(getApplicationContext());
        mLoggedInEmail.setText(authParams.get("user_email"));

        // Asks for camera permission at start, but only when it is not already granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String []{Manifest.permission.CAMERA}, 251);
    }

	@Override
	protected void setToolbar() {
		super.setToolbar();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.setDrawerListener(mDrawerToggle);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

        mDrawerToggle.syncState();
	}

    private void initializeViews() {
		mRecyclerView = (RecyclerView) findViewById(android.R.id.list);
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_events_list);
        mCircularProgressBar = (CircularProgressBar) findViewById(R.id.progress_circular);

        mLoggedInEmail = (TextView) findViewById(R.id.txt_logged_email);

        mNotifyOnPostedPhotosButton = (Button) findViewById(R.id.button_notify_on_posted_pothos);
        mNotifyOnPostedPhotosButton.setOnClickListener(mOnNotifyOnPostedPhotosClickListener);

        mContactUsButton = (Button) findViewById(R.id.button_contact_us);
        mContactUsButton.setOnClickListener(mOnContactUsClickListener);

        mLogOutButton = (Button) findViewById(R.id.button_logout);
        mLogOutButton.setOnClickListener(mOnLogoutClickListener);

        mSaveInGalleryButton = (Button) findViewById(R.id.button_save_pictures_in_gallery);
        mSaveInGalleryButton.setOnClickListener(mOnSaveInGalleryClickListener);

		mLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLayoutManager);

		mSwipeRefreshLayout.setColorSchemeResources(R.color.simple_blue, R.color.simple_green, R.color.simple_pink, R.color.simple_purple);
		mSwipeRefreshLayout.setOnRefreshListener(mEventsListOnRefreshListener);
		// Scrolling drives the loading of further pages, see mOnRecyclerViewScrollListener.
		mRecyclerView.setOnScrollListener(mOnRecyclerViewScrollListener);
	}

	private void showData() {
		// Uses the app-wide Volley queue. If the intent carries a login response, its events fill
		// the list and no request is sent; otherwise the first page is requested. The adapter is
		// attached afterwards over the same mEvents, so either path shows through it.
		mQueue = BaseApplication.getInstance().getRequestQueue();

		boolean isSingleEventRefreshed = getExtras();
		if (!isSingleEventRefreshed) {
			getEvents();
		}

		mAdapter = new EventListAdapter(mEvents);
		mRecyclerView.setAdapter(mAdapter);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent makes getIntent return the new intent. The event it carries is inserted at the
		// top of the list.
		setIntent(intent);
		Event eventObj = getEventExtra(getIntent());
		mEvents.add(0, eventObj);
		mAdapter.notifyDataSetChanged();
	}

	private Event getEventExtra(Intent intent) {
		// Parses the "event" string extra as JSON into an Event.
		Gson gson = new Gson();
		String strObj = intent.getStringExtra("event");
		return gson.fromJson(strObj, Event.class);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_search, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setSubmitButtonEnabled(false);

        mSearchText = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
        mSearchText.setTextColor(getResources().getColor(R.color.gray));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only text of two or more characters filters the list. For example, typing "a"
                // sends nothing, while "ab" sets the filter and reloads page 1. Clearing the field
                // reloads the unfiltered list only if a filter was active before.
                if (newText.length() > 1) {
                    mSearchFilter = newText;
                    cleanGetEvents();
                } else if (TextUtils.isEmpty(newText) && !TextUtils.isEmpty(mSearchFilter)) {
                    mSearchFilter = null;
                    cleanGetEvents();
                }

                // Returning false lets the SearchView keep its default handling of the change.
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                // Closing the search reloads the unfiltered list only when the current list is
                // empty; otherwise the filtered results stay.
                if (mEvents.size() < 1) {
                    mSearchFilter = null;
                    cleanGetEvents();
                }
                return false;
            }
        });

        mSearchEditFrame = searchView.findViewById(R.id.search_edit_frame);

        final ViewTreeObserver vto = mSearchEditFrame.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at -1, which matches no visibility value, so the first layout pass always
            // counts as a change.
            int oldVisibility = -1;
            @Override
            public void onGlobalLayout() {
                int currentVisibility = mSearchEditFrame.getVisibility();
                if (currentVisibility != oldVisibility) {
                    // Closes the drawer each time the search field turns visible, so the drawer
                    // and the open search are not shown together.
                    if (currentVisibility == View.VISIBLE) {
                        mDrawerLayout.closeDrawers();
                    }
                    oldVisibility = currentVisibility;
                }
            }
        });

        return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			// The add action opens EventAddActivity. Any other item goes to the base class, whose
			// result is returned.
			case R.id.action_add:
				Intent intent = new Intent(getApplicationContext(), EventAddActivity.class);
				startActivity(intent);
				break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
		}

		return handled;
	}

	private boolean getExtras() {
		boolean isSingleEventRefreshed = false;
		// Looks for a login response stored as JSON under the Login TAG key. When present, its
		// events list is copied into mEvents and the progress bar is hidden, because no request
		// will follow.
		String jsonLoginResponse = getIntent().getStringExtra(Login.TAG);
		if (null != jsonLoginResponse) {
			isSingleEventRefreshed = true;
			Gson gson = new Gson();
			Login loginResponse = gson.fromJson(jsonLoginResponse, Login.class);
			mEvents.addAll(loginResponse.eventsList.list);
			if (mCircularProgressBar.getVisibility() != View.GONE)
				mCircularProgressBar.setVisibility(View.GONE);
		}

		return isSingleEventRefreshed;
	}

	/**
	 * Sends the page in mCurrentPage, sized by the default per-page count, and adds the filter
	 * only when it is non-empty.
	 */
	protected void getEvents () {
        mIsTaskRunning = true;
		Map<String, String> params = new HashMap<String, String>();
		if (!TextUtils.isEmpty(mSearchFilter))
			params.put("search", mSearchFilter);

		params.put("page", Integer.toString(mCurrentPage));
		params.put("per_page", Integer.toString(ListObject.PARAM_PER_PAGE_DEFAULT));
		Type responseType = new TypeToken<ServerResponse<GetEvents>>() {}.getType();
		GsonRequest<ServerResponse<GetEvents>> getEventsRequest = new GsonRequest<ServerResponse<GetEvents>>(getApplicationContext(), Urls.Url.GET_EVENTS, responseType, params, getEventsReqSuccessListener(), networkErrorListener());
		// A newer request (refresh, search) replaces one still in flight, whose late reply would
		// otherwise overwrite the list.
		getEventsRequest.setTag(this);
		mQueue.cancelAll(this);
		mQueue.add(getEventsRequest);
	}

	private Response.Listener<ServerResponse<GetEvents>> getEventsReqSuccessListener() {
		return new Response.Listener<ServerResponse<GetEvents>>() {
			@Override
			public void onResponse(ServerResponse<GetEvents> response) {
                // Clears the running flag and hides both progress indicators before changing the
                // list.
                mIsTaskRunning = false;
				if (mSwipeRefreshLayout.isRefreshing()) {
					mSwipeRefreshLayout.setRefreshing(false);
				}

				if (mCircularProgressBar.getVisibility() != View.GONE)
					mCircularProgressBar.setVisibility(View.GONE);

				int itemsLength = mEvents.size();
				// Drops the placeholder at the end, if there is one, so that itemsLength counts
				// only real events and new items go where it was.
				if (itemsLength > 0 && (!(mEvents.get(itemsLength - 1) instanceof Event))) {
					mEvents.remove(itemsLength - 1);
					itemsLength = mEvents.size();
				}

				// When the reply has no data or no events list, nothing is added, but the
				// placeholder is still removed.
				if (response != null && response.data != null && response.data.eventsList != null) {
					ArrayList<Event> events = response.data.eventsList.list;
					// Page 1, from a refresh or a search, replaces the whole list. A later page is
					// appended after the existing events.
					if (mCurrentPage == 1) {
						mEvents.clear();
						mEvents.addAll(events);
					} else {
						mEvents.addAll(itemsLength, events);
					}
				}

				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				} else {
					mAdapter = new EventListAdapter(mEvents);
				}
			}
		};
	}

	private Response.ErrorListener networkErrorListener() {
		return new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
                mIsTaskRunning = false;
				// On failure the footer is removed so that a later scroll can show a new one, and
				// the page advanced in loadMore goes back, so that scroll asks for it again.
				if (mEvents.size() > 0 && (!(mEvents.get(mEvents.size() - 1) instanceof Event))) {
					mEvents.remove(mEvents.size() - 1);
					mAdapter.notifyDataSetChanged();
					if (mCurrentPage > 1) {
						mCurrentPage--;
					}
				}

				if (mSwipeRefreshLayout.isRefreshing()) {
					mSwipeRefreshLayout.setRefreshing(false);
				}

				if (mCircularProgressBar.getVisibility() != View.GONE)
					mCircularProgressBar.setVisibility(View.GONE);
			}
		};
	}

	private void cleanGetEvents() {
        // Starts a fresh load: it shows the spinner, resets to page 1 and empties the list at
        // once, so results from the old filter do not stay visible while the new request runs.
        mCircularProgressBar.setVisibility(View.VISIBLE);
        mCurrentPage = 1;
        mEvents.clear();
        mAdapter.notifyDataSetChanged();
        getEvents();
    }



    private View.OnClickListener mOnContactUsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Share.invokeContactUsEmail(EventsListActivity.this, BaseApplication.getInstance());
        }
    };


    /**
     * Logging out clears cached events from the first page on and clears the local database. It
     * then records a "Logout" analytics event with the user id and app version, deletes the stored
     * auth data, opens LoginActivity and finishes this screen.
     */
    private View.OnClickListener mOnLogoutClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            GsonRequest.removeAllChachedEventsSincePage(GsonRequest.FIRST_PAGE);
            mDbHelper.clearDb();

            // Any failure while reading the package version or building the JSON properties is
            // only printed, so the logout still completes.
            try {
                String appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                HashMap<String ,String> authParams = Authentication.getUserAuthParams(getApplicationContext());
                JSONObject props = new JSONObject();
                props.put("user_id", authParams.get("user_id"));
                props.put("android_app_version", appVersion);
                mMixpanel.track("Logout", props);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Authentication.deleteAuthParams(getApplicationContext());
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            finish();
        }
    };

    private View.OnClickListener mOnNotifyOnPostedPhotosClickListener = new View.OnClickListener() {
        // Each toggle keeps its own flag, starting false, and only swaps the end drawable. The
        // state is not saved anywhere and is lost if the activity is recreated.
        private boolean mIsChecked = false;
        @Override
        public void onClick(View view) {
            mIsChecked = !mIsChecked;
            if (mIsChecked)
                mNotifyOnPostedPhotosButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.circle_white_black_stroke, 0);
            else
                mNotifyOnPostedPhotosButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.circle_black_gray_stroke_black_border, 0);
        }
    };

    private View.OnClickListener mOnSaveInGalleryClickListener = new View.OnClickListener() {
        private boolean mIsChecked = false;
        @Override
        public void onClick(View view) {
            mIsChecked = !mIsChecked;
            if (mIsChecked)
                mSaveInGalleryButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.circle_white_black_stroke, 0);
            else
                mSaveInGalleryButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.circle_black_gray_stroke_black_border, 0);
        }
    };


	private SwipeRefreshLayout.OnRefreshListener mEventsListOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Resets to page 1 without clearing the list, so the old items stay visible until the
			// success listener replaces them.
			mCurrentPage = 1;
			getEvents();
		}
	};



	private RecyclerView.OnScrollListener mOnRecyclerViewScrollListener = new RecyclerView.OnScrollListener() {

		// The next page is requested once the last visible item lies within this fraction of a
		// page from the end. For example, with 20 per page, round(6.0) = 6, so with 40 items,
		// first visible 30 and 4 visible, 34 >= 34 triggers a load.
		private static final float ITEMS_PERCENT_LEFT_UNTILL_NEXTPAGE = 0.3f;
		private int visibleItemCount;
		private int totalItemCount;
		private int firstVisibleItem;

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			// Any scroll hides the soft keyboard, also one already shown. A layout pass (dy 0)
			// leaves a keyboard that is typing a search.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			if (dy != 0) {
				hideSoftKeyboard();
			}

			visibleItemCount = mLayoutManager.getChildCount();
			totalItemCount = mLayoutManager.getItemCount();
			firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

			// load the next page when fewer than a fraction of one page's items are left below
			// Only a scroll down pages: RecyclerView also calls this with dy 0 after every layout,
			// which would otherwise request page after page past the last one.
			if (dy > 0 && totalItemCount != 0 && firstVisibleItem + visibleItemCount >= totalItemCount - Math.round(ListObject.PARAM_PER_PAGE_DEFAULT * ITEMS_PERCENT_LEFT_UNTILL_NEXTPAGE)) {
				// When offline, a page is still requested if a cached copy of the next page
				// exists.
				if (!mIsTaskRunning && (NetworkChecker.isOnline(getApplicationContext()) || GsonRequest.doEventsCacheExist(mCurrentPage + 1, ListObject.PARAM_PER_PAGE_DEFAULT))) {
					loadMore();
                }
			}
		}

		private void loadMore() {
			// Appends the placeholder shown as the loading footer, then raises the page before
			// getEvents, so the request asks for the new page.
			mEvents.add(new EventViewData());
			mAdapter.notifyDataSetChanged();
			mCurrentPage = mCurrentPage + 1;

			getEvents();

		}
	};


}
