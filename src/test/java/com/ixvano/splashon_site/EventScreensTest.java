/*
 * Robolectric tests of the event screens: the event page header and the screens it opens, creating
 * and editing an event with date and time pickers, and choosing or typing a venue. Screens pass
 * the event as a JSON string in the event extra. So the tests build Intents from GALA, parse the
 * next started Intent with Gson, and hand results back to a waiting screen with newIntent.
 * StandIn.waitFor covers work that finishes after a click.
 */
package com.ixvano.splashon_site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvano.splashon_site.data.model.Event;
import com.ixvano.splashon_site.view.activity.EventActivity;
import com.ixvano.splashon_site.view.activity.EventAddActivity;
import com.ixvano.splashon_site.view.activity.EventAddPlaceActivity;
import com.ixvano.splashon_site.view.activity.EventsListActivity;
import com.ixvano.splashon_site.view.activity.GuestListActivity;
import com.ixvano.splashon_site.view.activity.GuestRegisterActivity;
import com.ixvano.splashon_site.view.activity.SocialPhotosActivity;
import com.ixvano.splashon_site.view.dialog.DatePickerFragment;
import com.ixvano.splashon_site.view.dialog.TimePickerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventScreensTest {

    /**
     * Event 12, also opened by BackgroundSyncTest. Its 19:00 start produces the 07:00 PM header,
     * and its venue fields prefill the place form.
     */
    static final String GALA = "{\"id\":\"12\",\"title\":\"Spring Gala\",\"venue_name\":\"Riverside Hall\",\"venue_address\":\"101 Congress Ave\","
            + "\"venue_city\":\"Austin\",\"venue_state\":\"TX\",\"venue_zipcode\":\"78701\",\"start\":\"2027-04-10 19:00:00\",\"end\":\"2027-04-10 23:00:00\",\"fields\":[]}";

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.logIn();
    }

    private static String text(android.app.Activity activity, int id) {
        // Works for any TextView, EditText included; the cast throws if the id names another kind
        // of view.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent withEvent(Class<?> screen, String json) {
        // The string null is passed as json where a screen should start with no event.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("event", json);
    }

    @Test
    public void eventScreenShowsHeaderAndOpensItsThreeWays() {
        EventActivity activity = Robolectric.buildActivity(EventActivity.class, withEvent(EventActivity.class, GALA)).setup().get();
        assertEquals("Spring Gala", text(activity, R.id.event_title));
        assertEquals("Riverside Hall", text(activity, R.id.event_venue_name));
        // City and state are joined with a comma and a space.
        assertEquals("Austin, TX", text(activity, R.id.event_city_state));
        assertEquals("07:00 PM", text(activity, R.id.event_start_time));
        assertEquals("Sat April  10", text(activity, R.id.event_start_date));

        int[] ways = {R.id.rlList, R.id.rlAddPhoto, R.id.register_guest};
        Class<?>[] screens = {GuestListActivity.class, SocialPhotosActivity.class, GuestRegisterActivity.class};
        for (int i = 0; i < ways.length; i++) {
            // Each tile must start its own screen, and each started Intent must carry the same
            // event, checked by parsing its id back out.
            activity.findViewById(ways[i]).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals("12", new Gson().fromJson(next.getStringExtra("event"), Event.class).id);
        }

        // The edit menu item opens the form with the whole event, so the title must survive the
        // JSON round trip.
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventAddActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Spring Gala", new Gson().fromJson(edit.getStringExtra("event"), Event.class).title);
    }

    @Test
    public void newEventIsSavedAndHeadsTheEventsList() throws Exception {
        ActivityController<EventAddActivity> form = Robolectric.buildActivity(EventAddActivity.class).setup();
        EventAddActivity activity = form.get();
        ((EditText) activity.findViewById(R.id.event_title)).setText("Autumn Ball");
        ((EditText) activity.findViewById(R.id.hashtag)).append("ball");

        activity.findViewById(R.id.event_start_date).performClick();
        // Idling the main looper lets the picker fragment show its dialog before getLatestDialog
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog start = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, so month 9 appears as 10 in the MM-dd-yyyy field
        // checked below.
        start.updateDate(2027, 9, 3);
        start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.event_start_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(18, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("10-03-2027", text(activity, R.id.event_start_date));
        assertEquals("06:30 PM", text(activity, R.id.event_start_time));

        activity.findViewById(R.id.event_address).performClick();
        Intent toPlace = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventAddPlaceActivity.class.getName(), toPlace.getComponent().getClassName());
        EventAddPlaceActivity place = Robolectric.buildActivity(EventAddPlaceActivity.class, toPlace).setup().get();
        ((EditText) place.findViewById(R.id.event_venue_name)).setText("Garden Hall");
        ((EditText) place.findViewById(R.id.event_address)).setText("200 Boylston St");
        ((EditText) place.findViewById(R.id.event_city)).setText("Boston");
        ((EditText) place.findViewById(R.id.event_state)).setText("MA");
        ((EditText) place.findViewById(R.id.event_zip)).setText("02116");
        place.findViewById(R.id.save).performClick();
        assertTrue(place.isFinishing());
        // The place screen finishes and starts the form again; delivering that Intent through
        // newIntent to the existing form is how the address reaches it.
        form.newIntent(shadowOf(place).getNextStartedActivity());
        // The address line joins venue, street, city and state with commas and leaves the zip out.
        assertEquals("Garden Hall, 200 Boylston St, Boston, MA", text(activity, R.id.event_address));

        activity.findViewById(R.id.create_event).performClick();
        // Saving finishes after the click, so the test waits for the form to close before reading
        // the toast and the started Intent.
        StandIn.waitFor(activity::isFinishing);
        assertEquals("Event Created", ShadowToast.getTextOfLatestToast());
        Intent toList = shadowOf(activity).getNextStartedActivity();
        Event saved = new Gson().fromJson(toList.getStringExtra("event"), Event.class);
        // The stored start is yyyy-MM-dd HH:mm:ss, built from the picked date and the 18:30 picked
        // on the 24-hour clock.
        assertEquals("2027-10-03 18:30:00", saved.startingDate);
        assertEquals("#ball", saved.hashtag);
        assertEquals("Boston", saved.city);

        ActivityController<EventsListActivity> list = Robolectric.buildActivity(EventsListActivity.class).setup();
        RecyclerView rows = (RecyclerView) list.get().findViewById(android.R.id.list);
        // The list first loads four events; waiting for them keeps the new event from being
        // counted before that load ends.
        StandIn.waitFor(() -> rows.getAdapter().getItemCount() == 4);
        // Delivering the form's Intent adds the saved event, which raises the count from four to
        // five.
        list.newIntent(toList);
        assertEquals(5, rows.getAdapter().getItemCount());
        rows.measure(0, 0);
        // The RecyclerView creates no row views until it is measured and laid out, so it gets a
        // 480 x 4000 frame before child 0 is read.
        rows.layout(0, 0, 480, 4000);
        assertEquals("Autumn Ball", ((TextView) rows.getChildAt(0).findViewById(R.id.event_title)).getText().toString());
    }

    @Test
    public void dateAndTimePickersComeBackAfterARotation() {
        ActivityController<EventAddActivity> form = Robolectric.buildActivity(EventAddActivity.class).setup();
        form.get().findViewById(R.id.event_start_date).performClick();
        form.get().findViewById(R.id.event_start_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity as a rotation does; finding both pickers by
        // tag afterwards shows that their fragments were restored.
        form.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(form.get().getSupportFragmentManager().findFragmentByTag(DatePickerFragment.TAG));
        assertNotNull(form.get().getSupportFragmentManager().findFragmentByTag(TimePickerFragment.TAG));
    }

    @Test
    public void formChecksStopSave() {
        EventAddActivity activity = Robolectric.setupActivity(EventAddActivity.class);
        View save = activity.findViewById(R.id.create_event);
        save.performClick();
        // The test reads a save that did not go ahead as the save button still being visible.
        assertEquals(View.VISIBLE, save.getVisibility());

        ((EditText) activity.findViewById(R.id.event_title)).setText("Autumn Ball");
        save.performClick();
        assertEquals(View.VISIBLE, save.getVisibility());

        EventAddActivity edited = Robolectric.buildActivity(EventAddActivity.class, withEvent(EventAddActivity.class, GALA)).setup().get();
        ((TextView) edited.findViewById(R.id.event_end_date)).setText("04-09-2027");
        edited.findViewById(R.id.create_event).performClick();
        assertEquals(View.VISIBLE, edited.findViewById(R.id.create_event).getVisibility());
        assertNull(shadowOf(edited).getNextStartedActivity());
    }

    @Test
    public void editedEventComesBackToTheEventScreen() throws Exception {
        ActivityController<EventActivity> eventScreen = Robolectric.buildActivity(EventActivity.class, withEvent(EventActivity.class, GALA)).setup();
        EventAddActivity form = Robolectric.buildActivity(EventAddActivity.class, withEvent(EventAddActivity.class, GALA)).setup().get();
        // With an event extra the form is in edit mode: its button reads Save and the start date
        // is filled as MM-dd-yyyy.
        assertEquals("Save", text(form, R.id.create_event));
        assertEquals("04-10-2027", text(form, R.id.event_start_date));
        EditText title = (EditText) form.findViewById(R.id.event_title);
        assertEquals("Spring Gala", title.getText().toString());

        title.setText("Spring Gala 2027");
        form.findViewById(R.id.create_event).performClick();
        StandIn.waitFor(form::isFinishing);
        assertEquals("Changes Saved", ShadowToast.getTextOfLatestToast());

        Intent back = shadowOf(form).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), back.getComponent().getClassName());
        // The form sends the edited event back to EventActivity as a new Intent; the title changes
        // while city and state stay as they were.
        eventScreen.newIntent(back);
        assertEquals("Spring Gala 2027", text(eventScreen.get(), R.id.event_title));
        assertEquals("Austin, TX", text(eventScreen.get(), R.id.event_city_state));
    }

    @Test
    public void pickedPlaceFillsTheFieldsAndGoesBackToTheForm() throws Exception {
        EventAddPlaceActivity place = Robolectric.buildActivity(EventAddPlaceActivity.class, withEvent(EventAddPlaceActivity.class, "null")).setup().get();
        AutoCompleteTextView search = (AutoCompleteTextView) place.findViewById(R.id.actvPlacesSearch);
        search.setText("market");
        // Suggestions arrive after the typing, so the test waits until the adapter holds the
        // single match for market.
        StandIn.waitFor(() -> search.getAdapter().getCount() == 1);
        // The listener is called directly for position 0 with a null parent and view, and the
        // place fields still fill in afterwards.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // The zip fills after the click, so a non-empty zip is the cue that the place details have
        // arrived.
        StandIn.waitFor(() -> text(place, R.id.event_zip).length() > 0);

        assertEquals("Union Loft", text(place, R.id.event_venue_name));
        assertEquals("55 Market St", text(place, R.id.event_address));
        assertEquals("San Francisco", text(place, R.id.event_city));
        assertEquals("CA", text(place, R.id.event_state));
        assertEquals("94105", text(place, R.id.event_zip));

        place.findViewById(R.id.save).performClick();
        Intent back = shadowOf(place).getNextStartedActivity();
        assertEquals(EventAddActivity.class.getName(), back.getComponent().getClassName());
        // The place goes back in the address extra as JSON with a zipCode key.
        assertTrue(back.getStringExtra("address").contains("\"zipCode\":\"94105\""));
    }

    @Test
    public void placeSaveWantsAllFieldsAndAFiveOrNineDigitZip() {
        EventAddPlaceActivity place = Robolectric.buildActivity(EventAddPlaceActivity.class, withEvent(EventAddPlaceActivity.class, GALA)).setup().get();
        // GALA prefills every place field, so each step below changes one field of an otherwise
        // complete form.
        assertEquals("Riverside Hall", text(place, R.id.event_venue_name));

        ((EditText) place.findViewById(R.id.event_zip)).setText("7870");
        place.findViewById(R.id.save).performClick();
        assertEquals("The zip code must have 5 or 9 digits", ShadowToast.getTextOfLatestToast());

        ((EditText) place.findViewById(R.id.event_zip)).setText("787011234");
        ((EditText) place.findViewById(R.id.event_city)).setText("");
        place.findViewById(R.id.save).performClick();
        assertEquals("All fields are required", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(place).getNextStartedActivity());

        ((EditText) place.findViewById(R.id.event_city)).setText("Austin");
        place.findViewById(R.id.save).performClick();
        // With every field filled and a 9-digit zip, the save goes through and the place screen
        // finishes.
        assertTrue(place.isFinishing());
    }
}
