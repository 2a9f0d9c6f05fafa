/*
 * Robolectric tests drive the guest list for event GALA (id "12"), which fetches that event's
 * guests, stores them in the database and shows them sorted by first name. They cover the check-in
 * count and percentage, pull to refresh, the offline list and its to-sync count, search, check-in
 * and VIP taps and their sync, ticket filters sent back from TicketSettingsActivity, and the scan,
 * register and edit buttons. The static helpers openGuestList, list and names are also called from
 * GuestRegisterTest. list runs the main looper one second forward before it lays the RecyclerView
 * out, so rows reflect work the screen has posted. The tests check stored guests with mDb and the
 * _id and sync status columns.
 */
package com.ixvano.splashon_site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.content.ComponentName;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvano.splashon_site.data.model.Event;
import com.ixvano.splashon_site.data.model.Guest;
import com.ixvano.splashon_site.data.model.GuestDetails;
import com.ixvano.splashon_site.data.model.GuestFilter;
import com.ixvano.splashon_site.database.DbDataHelper;
import com.ixvano.splashon_site.view.activity.GuestListActivity;
import com.ixvano.splashon_site.view.activity.GuestRegisterActivity;
import com.ixvano.splashon_site.view.activity.NewScanTicketActivity;
import com.ixvano.splashon_site.view.activity.TicketSettingsActivity;
import com.ixvano.splashon_site.view.custom.ConnectedStatusIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GuestListActivityTest {

    /**
     * Database helper of the application, used to read and write the stored guests and events
     * directly.
     */
    private DbDataHelper mDb;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.logIn();
        mDb = BaseApplication.getInstance().getDbHelper();
    }

    static ActivityController<GuestListActivity> openGuestList() throws Exception {
        // Opens the list for the event that EventScreensTest.GALA holds, passed as the "event"
        // extra, and waits until at least one guest row appears.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuestListActivity.class).putExtra("event", EventScreensTest.GALA);
        ActivityController<GuestListActivity> controller = Robolectric.buildActivity(GuestListActivity.class, intent).setup();
        StandIn.waitFor(() -> names(controller.get()).size() > 0);
        return controller;
    }

    static RecyclerView list(GuestListActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(android.R.id.list);
        // Moves the main looper's clock forward one second and runs whatever was posted to it in
        // that time, such as delayed filtering or list updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.measure(0, 0);
        // A 4000-pixel-high box is tall enough for every row in these tests to be a child, so
        // names sees the whole list.
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /**
     * Lists the names of the rows that are laid out, in on-screen order.
     */
    static List<String> names(GuestListActivity activity) {
        List<String> names = new ArrayList<>();
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.checkin_item_name)).getText().toString());
        }
        return names;
    }

    /**
     * Finds the on-screen row showing the given name, and fails the test with an AssertionError if
     * none does.
     */
    private static View row(GuestListActivity activity, String name) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.checkin_item_name)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError(name + " not listed");
    }

    private static String text(GuestListActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Guest stored(String id) {
        // Reads a stored guest by _id; get(0) throws if that guest is not stored.
        return mDb.selectGuests("_id = ?", new String[]{id}).get(0);
    }

    @Test
    public void guestsAreFetchedStoredAndListedByFirstName() throws Exception {
        GuestListActivity activity = openGuestList().get();
        // The five guests are sorted by first name; one of the five is checked in, so the count
        // reads 1/5 and the progress reads 1/5 = 20%.
        assertEquals(List.of("Alice Brown", "Bob Carter", "Carol Young", "Dan Adams", "Eve Zimmer"), names(activity));
        assertEquals("1/5", text(activity, R.id.check_in_count_tv));
        assertEquals("20%", text(activity, R.id.check_in_progress_tv));
        assertEquals(5, mDb.selectGuests("event_id = ? ", new String[]{"12"}).size());
        // After the fetch, event 12 has both its guest sync date and its last visited date set.
        Event event = mDb.selectEvent("_id = ?", new String[]{"12"});
        assertTrue(event.guestsSyncedDate.length() > 0);
        assertTrue(event.lastVisitedDate.length() > 0);
    }

    @Test
    public void pullToRefreshFetchesGuestsChangedSinceTheLastFetchAndStopsWhenRefused() throws Exception {
        GuestListActivity activity = openGuestList().get();
        // Its background sync would also end the spinner, some seconds later.
        activity.stopSyncTimer();
        // Adds "Ann Other" on the server only, so she can reach the screen through the refresh and
        // nothing else.
        StandIn.post("saveGuests", "event_id", "12", "guests",
                "[{\"id\":\"AP-1\",\"event_id\":\"12\",\"data\":{\"name\":\"Ann Other\",\"vip\":\"0\",\"waitlist\":\"0\",\"checked_in\":\"no\"}}]");
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.refresh_checkin_list);
        StandIn.pullToRefresh(refresh);
        // Ann sorts between Alice and Bob, which makes her the second of the six rows.
        StandIn.waitFor(() -> names(activity).size() == 6);
        assertEquals("Ann Other", names(activity).get(1));

        // Once calls are refused, a refresh must still end the spinner and keep the six rows
        // already listed.
        StandIn.refuseCalls();
        StandIn.pullToRefresh(refresh);
        StandIn.waitFor(() -> !refresh.isRefreshing());
        assertEquals(6, names(activity).size());
    }

    @Test
    public void offlineListShowsStoredGuestsAndHowManyWaitToSync() throws Exception {
        openGuestList();
        // Checks Alice (101) in and stores her as "not_synced", as a check-in made without a
        // connection would be.
        Guest alice = stored("101");
        alice.markCheck(true);
        mDb.saveGuest(alice, "not_synced");

        StandIn.goOffline();
        GuestListActivity offline = openGuestList().get();
        // Offline, the list is read from the database: five guests, 2/5 checked in (the one from
        // the server plus Alice), and one change waiting to sync.
        assertEquals(5, names(offline).size());
        assertEquals("2/5", text(offline, R.id.check_in_count_tv));
        Toolbar toolbar = (Toolbar) offline.findViewById(R.id.toolbar);
        ConnectedStatusIndicator indicator = null;
        // The indicator is found by scanning the toolbar's children; if none is found it stays
        // null and the assertion below throws.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ConnectedStatusIndicator) indicator = (ConnectedStatusIndicator) toolbar.getChildAt(i);
        }
        assertEquals("1 to sync", indicator.getText().toString());
    }

    @Test
    public void searchBarFiltersByNameAndClearEmptiesIt() throws Exception {
        GuestListActivity activity = openGuestList().get();
        TextView search = (TextView) activity.findViewById(R.id.search_box);
        // "car" matches Bob Carter by last name and Carol Young by first name, whatever the case,
        // and no one else.
        search.setText("car");
        assertEquals(List.of("Bob Carter", "Carol Young"), names(activity));

        // The clear button empties the search box and brings all five rows back.
        activity.findViewById(R.id.search_clear).performClick();
        assertEquals("", search.getText().toString());
        assertEquals(5, names(activity).size());
    }

    @Test
    public void checkInAndVipChangeTheRowAtOnceAndAreSynced() throws Exception {
        GuestListActivity activity = openGuestList().get();
        // A check-in changes the count to 2/5 and the row's mark before any sync has happened.
        row(activity, "Alice Brown").findViewById(R.id.check_in_btn).performClick();
        assertEquals("2/5", text(activity, R.id.check_in_count_tv));
        View alice = row(activity, "Alice Brown");
        assertEquals(R.drawable.ic_checkin_check_mark, shadowOf(((ImageView) alice.findViewById(R.id.checkin_indicator)).getDrawable()).getCreatedFromResId());
        // The time may get its two lines one layout pass later; a fixed row height never gives them.
        StandIn.waitFor(() -> {
            // The check-in time needs two lines and room enough for both of them.
            TextView time = (TextView) row(activity, "Alice Brown").findViewById(R.id.checkin_time);
            return time.getLineCount() == 2 && time.getHeight() >= 2 * time.getLineHeight();
        });
        // The check-in container must fill the row's full height.
        assertEquals(alice.getHeight(), alice.findViewById(R.id.check_in_container).getHeight());
        assertTrue(stored("101").getGuestDetails().isCheckedIn());
        // The change is stored at once, and its sync status becomes "synced" once the server has
        // it.
        StandIn.waitFor(() -> "synced".equals(stored("101").getSyncStatus()));

        // The VIP tap on Bob (102) is stored and synced the same way.
        row(activity, "Bob Carter").findViewById(R.id.checkin_favourite_img).performClick();
        assertTrue(stored("102").getGuestDetails().isVip());
        StandIn.waitFor(() -> "synced".equals(stored("102").getSyncStatus()));

        // A new list screen still shows 2/5, so the check-in made above was kept.
        GuestListActivity fresh = openGuestList().get();
        assertEquals("2/5", text(fresh, R.id.check_in_count_tv));
    }

    @Test
    public void ticketFiltersComeBackToTheSameListAndSelectGuests() throws Exception {
        ActivityController<GuestListActivity> controller = openGuestList();
        GuestListActivity activity = controller.get();
        // The manifest launches GuestListActivity as singleTask, so the intent that the settings
        // screen starts comes back to this same instance; controller.newIntent reproduces that
        // below.
        ActivityInfo info = activity.getPackageManager().getActivityInfo(new ComponentName(activity, GuestListActivity.class), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);

        activity.findViewById(R.id.ticket_settings_img).performClick();
        Intent toSettings = shadowOf(activity).getNextStartedActivity();
        assertEquals(TicketSettingsActivity.class.getName(), toSettings.getComponent().getClassName());
        TicketSettingsActivity settings = Robolectric.buildActivity(TicketSettingsActivity.class, toSettings).setup().get();

        LinearLayout tickets = (LinearLayout) settings.findViewById(R.id.container_tickets);
        // Two ticket types are listed, each with checked-in over total: General 1/3 and the other
        // 0/2.
        assertEquals(2, tickets.getChildCount());
        View general = null;
        for (int i = 0; i < tickets.getChildCount(); i++) {
            View ticketRow = tickets.getChildAt(i);
            String name = ((TextView) ticketRow.findViewById(R.id.text1)).getText().toString();
            assertEquals(name.equals("General") ? "1/3" : "0/2", ((TextView) ticketRow.findViewById(R.id.text2)).getText().toString());
            if (name.equals("General")) general = ticketRow;
        }
        // Selects the General ticket, then picks option 1 of the order spinner before saving.
        general.performClick();
        assertTrue(((CheckedTextView) general.findViewById(R.id.check)).isChecked());
        ((Spinner) settings.findViewById(R.id.spinner_order_by)).setSelection(1);
        shadowOf(settings).clickMenuItem(R.id.action_save);

        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(GuestListActivity.class.getName(), back.getComponent().getClassName());
        controller.newIntent(back);
        // Only the three General guests are left, and option 1 orders them Dan, Bob, Carol rather
        // than by first name.
        assertEquals(List.of("Dan Adams", "Bob Carter", "Carol Young"), names(activity));

        activity.findViewById(R.id.ticket_settings_img).performClick();
        settings = Robolectric.buildActivity(TicketSettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ((CheckedTextView) settings.findViewById(R.id.tickets_settings_vip_radbtn)).performClick();
        shadowOf(settings).clickMenuItem(R.id.action_save);
        controller.newIntent(shadowOf(settings).getNextStartedActivity());
        assertEquals(List.of(), names(activity));
    }

    @Test
    public void waitlistFilterSkipsLocallyRegisteredGuestsWithoutTheFlags() throws Exception {
        // A guest registered on the device, with only a name and none of the vip, waitlist or
        // checked_in flags, stored as not synced.
        Guest local = new Guest();
        local.setId("AP-local");
        local.setEventId("12");
        local.setGuestDetails(new Gson().fromJson("{\"name\":\"Mo Reed\"}", GuestDetails.class));
        mDb.saveGuest(local, "not_synced");
        ActivityController<GuestListActivity> controller = openGuestList();
        StandIn.waitFor(() -> names(controller.get()).contains("Mo Reed"));

        GuestFilter filter = new GuestFilter();
        filter.setWaitlist(true);
        // A filter with only the waitlist set, sent the way the settings screen sends it, under
        // "guest_filter".
        controller.newIntent(new Intent(controller.get(), GuestListActivity.class).putExtra("guest_filter", filter));
        // Only Carol Young is listed: Mo Reed has no waitlist flag and is skipped.
        assertEquals(List.of("Carol Young"), names(controller.get()));
    }

    @Test
    public void buttonsOpenScanRegisterAndEdit() throws Exception {
        GuestListActivity activity = openGuestList().get();
        // The scan button passes the event id "12" to NewScanTicketActivity.
        activity.findViewById(R.id.scan_ticket_img).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewScanTicketActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("12", scan.getStringExtra("event_id"));

        // The register button sets force_checkin, so a new guest is checked in as soon as they are
        // registered.
        activity.findViewById(R.id.check_in_register_img).performClick();
        Intent register = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuestRegisterActivity.class.getName(), register.getComponent().getClassName());
        assertTrue(register.getBooleanExtra("force_checkin", false));

        // The edit button on Dan's row passes Dan as a string in the "guest" extra.
        row(activity, "Dan Adams").findViewById(R.id.edit_guest_btn).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertTrue(edit.getStringExtra("guest").contains("Dan Adams"));
    }
}
