/*
 * Robolectric tests of background guest syncing. SyncService, started from EventActivity, uploads
 * a locally changed guest and fetches a new guest into the open guest list. A sync for one event
 * leaves another event's pending guests alone, cancel ends a running sync, and
 * GuestSyncAlarmReceiver schedules a repeating alarm that fetches guests on each tick and is
 * removed once the app is in the background. Each test opens the guest list through
 * GuestListActivityTest first and checks stored guests through the DbDataHelper of
 * BaseApplication.
 */
package com.ixvano.splashon_site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.NetworkDispatcher;
import com.google.gson.Gson;
import com.ixvano.splashon_site.data.model.Event;
import com.ixvano.splashon_site.data.model.Guest;
import com.ixvano.splashon_site.data.model.GuestDetails;
import com.ixvano.splashon_site.database.DbDataHelper;
import com.ixvano.splashon_site.network.SyncManager;
import com.ixvano.splashon_site.service.GuestSyncAlarmReceiver;
import com.ixvano.splashon_site.service.SyncService;
import com.ixvano.splashon_site.view.activity.EventActivity;
import com.ixvano.splashon_site.view.activity.GuestListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {

    private DbDataHelper mDb;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.logIn();
        mDb = BaseApplication.getInstance().getDbHelper();
        // SyncManager is a process-wide singleton; each test here is a new process.
        Field instance = SyncManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // A null target works here because the field is static. Clearing it keeps an earlier
        // test's manager, and its syncing state, out of this one.
        instance.set(null, null);
    }

    private Guest stored(String id) {
        // Looks up a guest by _id and takes the first match; an id with no stored row makes get(0)
        // throw IndexOutOfBoundsException.
        return mDb.selectGuests("_id = ?", new String[]{id}).get(0);
    }

    @Test
    public void timerStartsSyncServiceWhichUploadsFetchesAndRefreshesTheGuestList() throws Exception {
        ActivityController<GuestListActivity> list = GuestListActivityTest.openGuestList();
        Guest eve = stored("105");
        eve.markCheck(true);
        // Saving the checked-in guest as not_synced queues it for upload by the next sync.
        mDb.saveGuest(eve, "not_synced");
        // Adds guest AP-2 to event 12 through StandIn.post, so the sync's fetch has a new guest to
        // bring back.
        StandIn.post("saveGuests", "event_id", "12", "guests",
                "[{\"id\":\"AP-2\",\"event_id\":\"12\",\"data\":{\"name\":\"Lia Stone\",\"vip\":\"0\",\"waitlist\":\"0\",\"checked_in\":\"no\"}}]");

        EventActivity front = Robolectric.buildActivity(EventActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EventActivity.class).putExtra("event", EventScreensTest.GALA)).setup().get();
        // Opening EventActivity is what starts the sync service, so the test waits until a started
        // service is queued before taking its Intent.
        StandIn.waitFor(() -> shadowOf(front).peekNextStartedService() != null);
        Intent sync = shadowOf(front).getNextStartedService();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());

        // Robolectric does not run started services on its own, so the captured Intent is run by
        // hand with create and startCommand.
        Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);
        // Waiting for both the end of syncing and six list rows keeps the checks below from
        // reading the database or the list mid-sync.
        StandIn.waitFor(() -> !SyncManager.getInstance().isSyncing() && GuestListActivityTest.names(list.get()).size() == 6);
        assertEquals("synced", stored("105").getSyncStatus());
        // Eve showing checked_in yes in the getGuests reply shows that the upload went out, not
        // just that the local status changed.
        assertTrue(StandIn.post("getGuests", "event_id", "12").contains("\"Eve Zimmer\",\"first_name\":\"Eve\",\"last_name\":\"Zimmer\",\"email\":\"eve@example.com\",\"vip\":\"1\",\"waitlist\":\"0\",\"checked_in\":\"yes\""));
        assertTrue(GuestListActivityTest.names(list.get()).contains("Lia Stone"));
    }

    @Test
    public void uploadOfOneEventKeepsThePendingGuestsOfAnother() throws Exception {
        GuestListActivityTest.openGuestList();
        Event unknown = mDb.selectEvent("_id = ?", new String[]{"12"});
        // Changing the id before saving stores a copy of event 12 as event 99, a second event that
        // gets a pending guest of its own.
        unknown.id = "99";
        mDb.saveEvent(unknown);
        Guest pending = new Guest();
        pending.setId("AP-99");
        pending.setEventId("99");
        pending.setGuestDetails(new Gson().fromJson("{\"name\":\"Pat Gray\"}", GuestDetails.class));
        mDb.saveGuest(pending, "not_synced");
        Guest eve = stored("105");
        eve.markCheck(true);
        mDb.saveGuest(eve, "not_synced");

        SyncManager.getInstance().syncData();
        StandIn.waitFor(() -> !SyncManager.getInstance().isSyncing());
        assertEquals("synced", stored("105").getSyncStatus());
        // AP-99 belongs to event 99, so it stays not_synced after a sync that uploaded event 12's
        // change.
        assertEquals("not_synced", stored("AP-99").getSyncStatus());
    }

    @Test
    public void cancelStopsASyncThatRunsTooLong() throws Exception {
        GuestListActivityTest.openGuestList();
        SyncManager.getInstance().syncData();
        // syncData has marked the manager as syncing by the time it returns, so cancel hits a sync
        // still in progress.
        assertTrue(SyncManager.getInstance().isSyncing());
        SyncManager.getInstance().cancel();
        assertTrue(!SyncManager.getInstance().isSyncing());
    }

    @Test
    public void alarmFetchesStoredEventsGuestsWhileInForegroundAndStopsInBackground() throws Exception {
        GuestListActivityTest.openGuestList();
        mDb.getDb().delete("guest", null, null);
        Context app = RuntimeEnvironment.getApplication();
        GuestSyncAlarmReceiver receiver = new GuestSyncAlarmReceiver();
        receiver.startGuestsSync(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // 60 * 1000 ms is a repeat interval of one minute.
        assertEquals(60 * 1000, alarm.getIntervalMs());

        receiver.onReceive(app, new Intent(app, GuestSyncAlarmReceiver.class));
        // The guest table was emptied above, so five guests for event 12 can only have come from
        // this tick's fetch.
        StandIn.waitFor(() -> mDb.selectGuests("event_id = ? ", new String[]{"12"}).size() == 5);
        long dispatchers = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        receiver.onReceive(app, new Intent(app, GuestSyncAlarmReceiver.class));
        // Equal NetworkDispatcher thread counts before and after a second tick show that the tick
        // started no new dispatcher threads.
        assertEquals(dispatchers, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());

        ActivityController<EventActivity> screen = Robolectric.buildActivity(EventActivity.class,
                new Intent(app, EventActivity.class).putExtra("event", EventScreensTest.GALA)).setup();
        screen.pause().stop();
        // The only open screen is paused and stopped, and three seconds of delayed main-looper
        // work are run, before the next tick, so that the tick happens with the app in the
        // background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        receiver.onReceive(app, new Intent(app, GuestSyncAlarmReceiver.class));
        // In the background a tick removes the alarm instead of syncing, so no scheduled alarm is
        // left.
        assertNull(alarms.getNextScheduledAlarm());
    }
}
