/*
 * Robolectric tests cover registering and editing guests through the form built from the event's
 * fields (GuestRegisterActivity) and through the fixed first name, last name and email form
 * (RegisterGuestActivity). Each test opens the form for the event that StandIn.eventJson(0)
 * returns, event "12", and then checks what reaches the database, its sync status, and what
 * StandIn.post("getGuests") returns from the server. The tests cover validation marks and toasts,
 * offline and refused saves kept as "not_synced", forced check-in, edit with update, a file field
 * that takes a picture from the library, keyboards, and a cancelled choice dialog. The helpers
 * field and type reach a form field by its position in container_fields.
 */
package com.ixvano.splashon_site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;
import com.ixvano.splashon_site.data.model.Field;
import com.ixvano.splashon_site.data.model.Guest;
import com.ixvano.splashon_site.database.DbDataHelper;
import com.ixvano.splashon_site.utils.MediaUtils;
import com.ixvano.splashon_site.view.activity.GuestRegisterActivity;
import com.ixvano.splashon_site.view.activity.RegisterGuestActivity;
import com.ixvano.splashon_site.view.custom.FieldAddress;
import com.ixvano.splashon_site.view.custom.FieldChoiceList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GuestRegisterTest {

    private DbDataHelper mDb;
    /**
     * JSON of the event that every form here is opened for.
     */
    private String mGala;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.logIn();
        mDb = BaseApplication.getInstance().getDbHelper();
        mGala = StandIn.eventJson(0);
    }

    /**
     * Points the caller's intent at GuestRegisterActivity and adds the event, then idles the main
     * looper so work posted during setup has run.
     */
    private ActivityController<GuestRegisterActivity> open(Intent intent) {
        ActivityController<GuestRegisterActivity> controller = Robolectric.buildActivity(GuestRegisterActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), GuestRegisterActivity.class).putExtra("event", mGala)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The form's field views in the event's order, then VIP and Notes. */
    private static View field(Activity activity, int index) {
        return ((LinearLayout) activity.findViewById(R.id.container_fields)).getChildAt(index);
    }

    private static void type(Activity activity, int index, String text) {
        ((EditText) field(activity, index).findViewById(R.id.field)).setText(text);
    }

    /**
     * Stored guests of event "12", in the order selectGuests returns them.
     */
    private List<Guest> guests() {
        return mDb.selectGuests("event_id = ? ", new String[]{"12"});
    }

    @Test
    public void validFormIsSavedSyncedThankedAndCleared() throws Exception {
        ActivityController<GuestRegisterActivity> controller = open(new Intent());
        GuestRegisterActivity activity = controller.get();
        assertEquals("Spring Gala", ((TextView) activity.findViewById(R.id.event_title)).getText().toString());
        // Twelve field views: positions 0 and 1 hold the name and email, position 10 is VIP, and
        // position 11 is Notes.
        assertEquals(12, ((LinearLayout) activity.findViewById(R.id.container_fields)).getChildCount());

        type(activity, 0, "Gina Hart");
        type(activity, 1, "gina@example.com");
        // Tapping the VIP container switches VIP on for the new guest.
        field(activity, 10).findViewById(R.id.container_data).performClick();
        activity.findViewById(R.id.btn_guest_register).performClick();
        // Waits until the thanks dialog is showing, under the fragment tag "dialog".
        StandIn.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);

        // The guest is stored as VIP and synced, with an id made only of digits, and the form has
        // been emptied for the next guest.
        Guest guest = guests().get(0);
        assertEquals("Gina Hart", guest.getGuestDetails().getName());
        assertTrue(guest.getGuestDetails().isVip());
        assertEquals("synced", guest.getSyncStatus());
        assertTrue(guest.getId().matches("\\d+"));
        assertEquals("", ((EditText) field(activity, 0).findViewById(R.id.field)).getText().toString());
        // The server's guest list for event 12 now contains the new guest.
        assertTrue(StandIn.post("getGuests", "event_id", "12").contains("Gina Hart"));

        // Leaving the screen while the thanks still show: they close without the saved state.
        controller.pause().saveInstanceState(new Bundle()).stop();
        // Runs two seconds of queued main-looper work, so the delayed close of the thanks dialog
        // happens while the activity is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void requiredAndEmailChecksMarkFieldsAndSendNothing() {
        GuestRegisterActivity activity = open(new Intent()).get();
        // The name is left empty and the email is not valid.
        type(activity, 1, "not-an-email");
        activity.findViewById(R.id.btn_guest_register).performClick();

        // Required fields are checked before anything is sent.
        assertEquals("Please fill in the required fields", ShadowToast.getTextOfLatestToast());
        ImageView nameMark = (ImageView) field(activity, 0).findViewById(R.id.valid_indicator);
        // Both bad fields show the ic_invalid mark, while field 2, left empty, keeps its mark
        // hidden, and no guest is stored.
        assertEquals(View.VISIBLE, nameMark.getVisibility());
        assertEquals(R.drawable.ic_invalid, shadowOf(nameMark.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_invalid, shadowOf(((ImageView) field(activity, 1).findViewById(R.id.valid_indicator)).getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, field(activity, 2).findViewById(R.id.valid_indicator).getVisibility());
        assertTrue(guests().isEmpty());
    }

    @Test
    public void offlineRegistrationIsKeptAsNotSynced() throws Exception {
        StandIn.goOffline();
        GuestRegisterActivity activity = open(new Intent()).get();
        // Offline, a dialog tagged "dialog" already shows when the form opens.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        type(activity, 0, "Hugo Lane");
        type(activity, 1, "hugo@example.com");
        activity.findViewById(R.id.btn_guest_register).performClick();
        // The save is over once the progress circle is gone; the guest is then kept locally as
        // "not_synced".
        StandIn.waitFor(() -> activity.findViewById(R.id.progress_circular).getVisibility() == View.GONE);

        Guest guest = guests().get(0);
        assertEquals("Hugo Lane", guest.getGuestDetails().getName());
        assertEquals("not_synced", guest.getSyncStatus());
    }

    @Test
    public void registerAndCheckInChecksTheNewGuestInAndCloses() throws Exception {
        GuestRegisterActivity activity = open(new Intent().putExtra("force_checkin", true)).get();
        type(activity, 0, "Ivy Moss");
        type(activity, 1, "ivy@example.com");
        activity.findViewById(R.id.btn_guest_register).performClick();
        // With force_checkin, the new guest is stored checked in and synced.
        StandIn.waitFor(() -> !guests().isEmpty() && "synced".equals(guests().get(0).getSyncStatus()));

        assertTrue(guests().get(0).getGuestDetails().isCheckedIn());
        // The screen closes by itself within two seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editOpensFilledAndUpdates() throws Exception {
        // Dan's stored record, with "saved" true and custom_field_4 set to "Fish".
        String dan = "{\"id\":\"104\",\"event_id\":\"12\",\"saved\":true,\"data\":{\"name\":\"Dan Adams\",\"email\":\"dan@example.com\",\"vip\":\"0\",\"waitlist\":\"0\",\"checked_in\":\"no\",\"custom_field_4\":\"Fish\"}}";
        GuestRegisterActivity activity = open(new Intent().putExtra("guest", dan)).get();
        // A guest in the "guest" extra puts the form into edit mode: the button reads UPDATE and
        // the fields are filled, with custom_field_4 at position 6.
        assertEquals("UPDATE", ((TextView) activity.findViewById(R.id.btn_guest_register)).getText().toString());
        assertEquals("Dan Adams", ((EditText) field(activity, 0).findViewById(R.id.field)).getText().toString());
        assertEquals("Fish", ((EditText) field(activity, 6).findViewById(R.id.field)).getText().toString());

        // Changes field 2, the phone number; the update shows the toast "Guest updated", closes
        // the form and stores the guest as synced.
        type(activity, 2, "555-0100");
        activity.findViewById(R.id.btn_guest_register).performClick();
        StandIn.waitFor(activity::isFinishing);
        assertEquals("Guest updated", ShadowToast.getTextOfLatestToast());
        Guest stored = mDb.selectGuests("_id = ?", new String[]{"104"}).get(0);
        assertEquals("555-0100", stored.getGuestDetails().getPhoneNumber());
        assertEquals("synced", stored.getSyncStatus());

        // The form has no ticket field: the server keeps Dan's ticket, and the next fetch brings it back.
        GuestListActivityTest.openGuestList();
        // After the fetch, Dan has his ticket T1004 again and keeps the new phone number.
        stored = mDb.selectGuests("_id = ?", new String[]{"104"}).get(0);
        assertEquals("T1004", stored.getGuestDetails().getTicket_tag());
        assertEquals("555-0100", stored.getGuestDetails().getPhoneNumber());
    }

    @Test
    public void fileFieldTakesAPictureFromTheLibraryShowsItAndSendsItEncoded() throws Exception {
        GuestRegisterActivity activity = open(new Intent()).get();
        // Position 9 is the event's file field.
        View photo = field(activity, 9);
        photo.findViewById(R.id.container_data).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The source dialog lists three choices, and choice 2 starts ACTION_PICK for a result.
        assertEquals(3, picker.getListView().getAdapter().getCount());
        shadowOf(picker).clickOnItem(2);

        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // Writes a 40 by 30 PNG that the picker then returns as a file Uri.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        StandIn.waitFor(() -> ((ImageView) photo.findViewById(R.id.preview)).getDrawable() instanceof BitmapDrawable);
        // The expected upload is the file's exact bytes in Base64 on one line with the '=' padding
        // taken off.
        String encoded = Base64.encodeToString(Files.readAllBytes(picked.toPath()), Base64.NO_WRAP).replace("=", "");

        type(activity, 0, "Jon Park");
        type(activity, 1, "jon@example.com");
        activity.findViewById(R.id.btn_guest_register).performClick();
        StandIn.waitFor(() -> !guests().isEmpty() && "synced".equals(guests().get(0).getSyncStatus()));
        assertTrue(StandIn.post("getGuests", "event_id", "12").contains(encoded));
        // Once the guest is sent, nothing is left in the app's temp folder.
        assertEquals(0, MediaUtils.getTempDir(activity).listFiles().length);
    }

    @Test
    public void fixedFormChecksAndRegisters() throws Exception {
        RegisterGuestActivity activity = Robolectric.buildActivity(RegisterGuestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterGuestActivity.class).putExtra("event", mGala)).setup().get();
        ((EditText) activity.findViewById(R.id.guest_firstname_et)).setText("Kim");
        ((EditText) activity.findViewById(R.id.guest_lastname_et)).setText("Lee");
        ((EditText) activity.findViewById(R.id.guest_email_et)).setText("kim@");
        // "kim@" fails the email check, and this form reports it with its own toast.
        activity.findViewById(R.id.btn_guest_register).performClick();
        assertEquals("Incorrect value for Email field", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.guest_email_et)).setText("kim@example.com");
        activity.findViewById(R.id.guest_register_vip).performClick();
        activity.findViewById(R.id.btn_guest_register).performClick();
        // With a valid email and VIP ticked, the guest is saved and synced.
        StandIn.waitFor(() -> !guests().isEmpty() && "synced".equals(guests().get(0).getSyncStatus()));
        Guest guest = guests().get(0);
        // The first and last names are stored as one name joined by a space.
        assertEquals("Kim Lee", guest.getGuestDetails().getName());
        assertTrue(guest.getGuestDetails().isVip());
    }

    @Test
    public void refusedSaveFreesBothRegisterFormsAndKeepsTheGuest() throws Exception {
        // With every call refused, the dynamic form still ends its progress and keeps the guest as
        // "not_synced".
        StandIn.refuseCalls();
        GuestRegisterActivity activity = open(new Intent()).get();
        type(activity, 0, "Ned Ross");
        type(activity, 1, "ned@example.com");
        activity.findViewById(R.id.btn_guest_register).performClick();
        StandIn.waitFor(() -> activity.findViewById(R.id.progress_circular).getVisibility() == View.GONE);
        assertEquals("not_synced", guests().get(0).getSyncStatus());

        RegisterGuestActivity fixed = Robolectric.buildActivity(RegisterGuestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterGuestActivity.class).putExtra("event", mGala)).setup().get();
        ((EditText) fixed.findViewById(R.id.guest_firstname_et)).setText("Ola");
        ((EditText) fixed.findViewById(R.id.guest_lastname_et)).setText("Park");
        ((EditText) fixed.findViewById(R.id.guest_email_et)).setText("ola@example.com");
        fixed.findViewById(R.id.btn_guest_register).performClick();
        // The fixed form shows its progress circle during the save.
        assertEquals(View.VISIBLE, fixed.findViewById(R.id.progress_circular).getVisibility());
        StandIn.waitFor(() -> fixed.findViewById(R.id.progress_circular).getVisibility() == View.GONE);
        // Once the refused save is over, the fixed form hides its progress and clears its fields.
        assertEquals("", ((EditText) fixed.findViewById(R.id.guest_firstname_et)).getText().toString());
    }

    @Test
    public void textFieldsKeepTheirKeyboardsAndACancelledPickChangesNothing() throws Exception {
        GuestRegisterActivity activity = open(new Intent()).get();
        EditText notes = (EditText) field(activity, 11).findViewById(R.id.field);
        // Notes is at most three lines high and lets you type more than one line.
        assertEquals(3, notes.getMaxLines());
        assertTrue((notes.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0);

        Field address = new Field();
        address.type = Field.TYPE_ADDRESS;
        address.name = "Address";
        EditText street = (EditText) new FieldAddress(activity, address, null).findViewById(R.id.field);
        // The street line of an address field uses a text keyboard that capitalises sentences.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, street.getInputType());

        Field extras = new Field();
        extras.type = Field.TYPE_CHECK_MULTI;
        extras.name = "Extras";
        extras.values = new ArrayList<>(List.of(new JsonPrimitive("Parking"), new JsonPrimitive("Cloakroom")));
        FieldChoiceList choice = new FieldChoiceList(activity, extras, null);
        // "Parking" is selected before the dialog opens.
        choice.setValue("Parking");
        choice.findViewById(R.id.field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Ticks "Cloakroom" and then presses the negative button.
        shadowOf(picker).clickOnItem(1);
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The cancelled dialog leaves only "Parking" selected.
        assertEquals(List.of("Parking"), choice.getSelectedOptions());
    }
}
