/*
 * Robolectric tests drive the events list screen against the server and login that StandIn.start
 * and StandIn.logIn prepare before each test. They cover the first load, opening a row, search,
 * pull to refresh, paging, the offline cache, the menu and side buttons, and logging out. Most
 * tests start from openAndLoad, which waits for three rows; rowTitle lays the list out before it
 * reads a row. GsonRequest.doEventsCacheExist(page, 15) reports whether a page of 15 events was
 * cached, and several tests use it to tell whether a request was made.
 */
package com.ixvano.splashon_site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ixvano.splashon_site.common.Urls;
import com.ixvano.splashon_site.data.model.Event;
import com.ixvano.splashon_site.data.model.User;
import com.ixvano.splashon_site.network.data.Authentication;
import com.ixvano.splashon_site.network.data.GsonRequest;
import com.ixvano.splashon_site.view.activity.EventActivity;
import com.ixvano.splashon_site.view.activity.EventAddActivity;
import com.ixvano.splashon_site.view.activity.EventsListActivity;
import com.ixvano.splashon_site.view.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventsListActivityTest {

    /**
     * Application context, set in setUp and used for the saved login and the package manager.
     */
    private Context mApp;

    @Before
    public void setUp() throws Exception {
        // StandIn.start runs before StandIn.logIn, so every test begins from a fresh start and is
        // logged in.
        StandIn.start();
        StandIn.logIn();
        mApp = RuntimeEnvironment.getApplication();
        // Grants the camera permission, so any camera permission check made by the screens passes
        // without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private static RecyclerView list(EventsListActivity activity) {
        // The events list is the RecyclerView with the platform id android.R.id.list.
        return (RecyclerView) activity.findViewById(android.R.id.list);
    }

    /**
     * Returns the title text of the on-screen child at index row, which matches the adapter
     * position only while the list is scrolled to the top.
     */
    private static String rowTitle(EventsListActivity activity, int row) {
        RecyclerView list = list(activity);
        // Robolectric does not lay views out by itself, so the list is measured and placed in a
        // 480 by 4000 box first; without this the RecyclerView has no child rows and getChildAt
        // returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return ((TextView) list.getChildAt(row).findViewById(R.id.event_title)).getText().toString();
    }

    /**
     * setupActivity runs the activity through create, start and resume, and the wait ends once the
     * adapter holds at least three events, which these tests treat as the first page.
     */
    private EventsListActivity openAndLoad() throws Exception {
        EventsListActivity activity = Robolectric.setupActivity(EventsListActivity.class);
        StandIn.waitFor(() -> list(activity).getAdapter().getItemCount() >= 3);
        return activity;
    }

    @Test
    public void loginPayloadFillsTheListWithoutARequest() throws Exception {
        // Removes the login that setUp saved, so this test has to log in through the login
        // screen's form.
        Authentication.deleteAuthParams(mApp);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_email)).setText("planner@example.com");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret");
        login.findViewById(R.id.btn_login).performClick();
        StandIn.waitFor(login::isFinishing);

        // The list screen is built from the intent the login screen started, so it receives
        // whatever the login passed on.
        EventsListActivity activity = Robolectric.buildActivity(EventsListActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals(3, list(activity).getAdapter().getItemCount());
        assertEquals("Spring Gala", rowTitle(activity, 0));
        assertEquals("planner@example.com", ((TextView) activity.findViewById(R.id.txt_logged_email)).getText().toString());
        // No page 1 is cached at page size 15, which shows the three rows came from the login
        // payload and not from a list request.
        assertFalse(GsonRequest.doEventsCacheExist(1, 15));
    }

    @Test
    public void rowsShowTitleOrVenueAndTapOpensTheEvent() throws Exception {
        EventsListActivity activity = openAndLoad();
        // Row 2 shows "Harbor Pavilion" in the title view, the venue that the test name says is
        // shown when there is no title.
        assertEquals("Harbor Pavilion", rowTitle(activity, 2));
        RecyclerView list = list(activity);
        // The city and state line reads just "FL" for row 2 but "Austin, TX" for row 0, so the
        // comma is only added when there is a city.
        assertEquals("FL", ((TextView) list.getChildAt(2).findViewById(R.id.event_city_state)).getText().toString());
        assertEquals("Austin, TX", ((TextView) list.getChildAt(0).findViewById(R.id.event_city_state)).getText().toString());

        // Tapping row 1 starts EventActivity, and the "event" extra holds that event as a string
        // containing its title.
        list.getChildAt(1).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getStringExtra("event").contains("Tech Meetup"));
    }

    @Test
    public void searchFiltersAndClearingReloads() throws Exception {
        EventsListActivity activity = openAndLoad();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));

        // A one-letter query leaves all three rows and does not filter the list.
        search.setQuery("m", false);
        assertEquals(3, list(activity).getAdapter().getItemCount());

        // A longer query filters the list, and the wait is needed because the list only reaches
        // one row some time later.
        search.setQuery("meetup", false);
        StandIn.waitFor(() -> list(activity).getAdapter().getItemCount() == 1);
        assertEquals("Tech Meetup", rowTitle(activity, 0));

        // Clearing the query waits for the full list of three rows to come back.
        search.setQuery("", false);
        StandIn.waitFor(() -> list(activity).getAdapter().getItemCount() == 3);
    }

    @Test
    public void pullToRefreshReloadsPageOne() throws Exception {
        EventsListActivity activity = openAndLoad();
        // Adds a fourth event through StandIn.post, with event_id "-1" and the event as a JSON
        // string in "data".
        StandIn.post("saveEvent", "event_id", "-1", "data", "{\"title\":\"Summer Fair\",\"start\":\"2027-07-01 10:00:00\"}");
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.refresh_events_list);
        // After the refresh, page 1 is read again: the new event is listed first and the count
        // goes from 3 to 4.
        StandIn.pullToRefresh(refresh);
        StandIn.waitFor(() -> !refresh.isRefreshing());
        assertEquals("Summer Fair", rowTitle(activity, 0));
        assertEquals(4, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void scrollingNearTheEndLoadsTheNextPage() throws Exception {
        // Fourteen added events plus the three listed make 17, so the first page of 15 is full and
        // a second page holds the other 2.
        for (int i = 0; i < 14; i++) {
            StandIn.post("saveEvent", "event_id", "-1", "data", "{\"title\":\"Fair " + i + "\",\"start\":\"2027-07-01 10:00:00\"}");
        }
        EventsListActivity activity = Robolectric.setupActivity(EventsListActivity.class);
        RecyclerView list = list(activity);
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 15);

        // A next page that fails is asked for again by the next scroll.
        User stranger = new User();
        // Saving a user with key "expired" replaces the login, so the next-page request made by
        // the scroll is refused.
        stranger.id = "7";
        stranger.key = "expired";
        Authentication.saveUser(mApp, stranger);
        list.scrollBy(0, 100000);
        // mIsTaskRunning is the activity's flag for a page request in progress; once it is false
        // the failed request is over and the count stays at 15.
        StandIn.waitFor(() -> !activity.mIsTaskRunning);
        assertEquals(15, list.getAdapter().getItemCount());

        // Logs in again; the list scrolls up 300 and then down again so that a new scroll near the
        // end is seen and page 2 is requested once more.
        StandIn.logIn();
        list.scrollBy(0, -300);
        list.scrollBy(0, 100000);
        // 15 + 2 = 17 rows, and page 2 is now cached.
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 17);
        assertTrue(GsonRequest.doEventsCacheExist(2, 15));
    }

    @Test
    public void offlineListIsServedFromTheCachedPages() throws Exception {
        // A load while online caches page 1.
        openAndLoad();
        assertTrue(GsonRequest.doEventsCacheExist(1, 15));

        StandIn.goOffline();
        // A new list screen opened while offline shows the three events from that cached page.
        EventsListActivity offline = Robolectric.setupActivity(EventsListActivity.class);
        StandIn.waitFor(() -> list(offline).getAdapter().getItemCount() == 3);
        assertEquals("Spring Gala", rowTitle(offline, 0));
    }

    @Test
    public void addMenuOpensTheEventForm() throws Exception {
        EventsListActivity activity = openAndLoad();
        // The add menu item opens EventAddActivity with no "event" extra, so the form starts
        // empty.
        shadowOf(activity).clickMenuItem(R.id.action_add);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventAddActivity.class.getName(), add.getComponent().getClassName());
        assertNull(add.getStringExtra("event"));
    }

    @Test
    public void contactUsOpensTheMailChooserWithTheAppVersion() throws Exception {
        EventsListActivity activity = openAndLoad();
        // Registers an activity in the package manager for ACTION_SENDTO mailto links, so the mail
        // intent has somewhere to resolve.
        IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
        mail.addDataScheme("mailto");
        mail.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(new ComponentName("mail.app", "mail.app.Compose"));
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(new ComponentName("mail.app", "mail.app.Compose"), mail);

        activity.findViewById(R.id.button_contact_us).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The mail intent is wrapped in a chooser; the address has its '@' encoded as %40, and the
        // subject carries the app version "1.0".
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support%40helpdesk.example", send.getDataString());
        assertEquals("Support request (app version 1.0)", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void logOutClearsCacheDatabaseAndLogin() throws Exception {
        EventsListActivity activity = openAndLoad();
        // Stores an event with id "12" in the database, so the test can check that logging out
        // removes it.
        Event stored = new Event();
        stored.id = "12";
        BaseApplication.getInstance().getDbHelper().saveEvent(stored);

        // Logging out finishes the screen, opens LoginActivity, and clears the saved login, the
        // cached page 1 and the stored events.
        activity.findViewById(R.id.button_logout).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(Authentication.getUserAuthParams(mApp));
        assertFalse(GsonRequest.doEventsCacheExist(1, 15));
        assertTrue(BaseApplication.getInstance().getDbHelper().selectEvents(null, null).isEmpty());

        // A request made after that goes out without a login, and the server turns it down.
        VolleyError[] refused = {null};
        // Map.of gives a map that cannot be changed, so the params are copied into a HashMap that
        // can be.
        Map<String, String> params = new HashMap<>(Map.of("event_id", "12"));
        // The one-element array lets the error lambda hand the VolleyError back to the test
        // thread.
        BaseApplication.getInstance().getRequestQueue().add(new GsonRequest<Object>(mApp, Urls.Url.GET_GUESTS, Object.class, params,
                response -> { }, error -> refused[0] = error));
        StandIn.waitFor(() -> refused[0] != null);
        // With no login saved, the server answers the GET_GUESTS request with HTTP 401.
        assertEquals(401, refused[0].networkResponse.statusCode);
    }
}
