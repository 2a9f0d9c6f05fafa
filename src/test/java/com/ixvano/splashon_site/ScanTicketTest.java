/*
 * Robolectric tests of the ticket scanners, NewScanTicketActivity and the older
 * ScanTicketActivity, which decode QR codes from camera preview frames and show the guest check-in
 * result in a coloured panel. setUp registers a back camera and stores the planner's login, open()
 * launches a scanner for event "12", camera() reads the scanner's private mCamera and scan() hands
 * that camera's preview callback an NV21 frame built by frame(). Results are read from the panel's
 * text and background, and from the guest rows in the local database. The panel hides again two
 * seconds after each result, so tests advance the looper by that much before scanning again.
 */
package com.ixvano.splashon_site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixvano.splashon_site.data.model.Guest;
import com.ixvano.splashon_site.data.model.GuestDetails;
import com.ixvano.splashon_site.utils.CameraPreview;
import com.ixvano.splashon_site.view.activity.GuestListActivity;
import com.ixvano.splashon_site.view.activity.NewScanTicketActivity;
import com.ixvano.splashon_site.view.activity.ScanTicketActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScanTicketTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.logIn();
        // Robolectric has no cameras by default; camera id 0 is registered as facing back so the
        // scanners can open it.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> scanner) {
        // The event id travels as the string "12", the id the offline test also gives the guest it
        // saves locally.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), scanner).putExtra("event_id", "12");
        ActivityController<T> controller = Robolectric.buildActivity(scanner, intent).setup();
        // Runs the work the activity posts while it is being set up, such as opening the camera,
        // before the test touches it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static Camera camera(Activity activity) throws Exception {
        // getDeclaredField looks only at the class itself, so each scanner passed here must
        // declare mCamera directly, not inherit it.
        Field field = activity.getClass().getDeclaredField("mCamera");
        field.setAccessible(true);
        return (Camera) field.get(activity);
    }

    /** An NV21 preview frame of the camera's size whose luminance shows the text as a QR code. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        // NV21 holds width*height luminance bytes followed by half as many chroma bytes; a 640x480
        // preview gives 307200 + 153600 = 460800 bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] data = new byte[size.width * size.height * 3 / 2];
        // 0xff throughout gives a white picture, so a null text yields a frame with no code in it.
        Arrays.fill(data, (byte) 0xff);
        if (text != null) {
            // Keeps a 10-pixel margin on each side of the shorter edge; for a height of 480 the
            // code is 460 pixels square and spans rows 10 to 469.
            int side = Math.min(size.width, size.height) - 20;
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    // Only the luminance plane is written: row y+10 and column x+10, so dark
                    // modules turn black inside the white margin.
                    if (qr.get(x, y)) data[(y + 10) * size.width + x + 10] = 0;
                }
            }
        }
        return data;
    }

    private static void scan(Activity activity, String text) throws Exception {
        // The activity's mCamera is read twice; both reads return the same camera, whose shadow
        // passes the frame to the preview callback the scanner registered.
        shadowOf(camera(activity)).invokePreviewCallback(frame(camera(activity), text));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Guest stored(String id) {
        // get(0) throws if no guest row has that id.
        return BaseApplication.getInstance().getDbHelper().selectGuests("_id = ?", new String[]{id}).get(0);
    }

    @Test
    public void validTicketChecksTheGuestInAndShowsGreen() throws Exception {
        GuestListActivityTest.openGuestList();
        NewScanTicketActivity activity = open(NewScanTicketActivity.class).get();
        View result = activity.findViewById(R.id.content);

        scan(activity, null);
        shadowOf(Looper.getMainLooper()).idle();
        // A blank frame decodes to nothing, so the result panel stays hidden.
        assertEquals(View.GONE, result.getVisibility());

        scan(activity, "https://tickets.example/t/T1001");
        StandIn.waitFor(() -> result.getVisibility() == View.VISIBLE);
        assertEquals("Alice Brown", text(activity, R.id.full_name));
        assertEquals("VIP Pass", text(activity, R.id.type));
        // The background is identified by the drawable resource it was created from; light green
        // marks a successful check-in.
        assertEquals(R.drawable.rect_light_green_cornered, shadowOf(result.getBackground()).getCreatedFromResId());
        // The check-in is also written to the local guest row, id 101.
        assertTrue(stored("101").getGuestDetails().isCheckedIn());

        // The ticket still in front of the camera is not read again while the result shows.
        shadowOf(Looper.getMainLooper()).idle();
        scan(activity, "https://tickets.example/t/T1001");
        // The spinner staying hidden shows that this frame was not sent on.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_circular).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds of looper time hide the panel, after which frames are read again.
        assertEquals(View.GONE, result.getVisibility());
        scan(activity, "https://tickets.example/t/T1001");
        StandIn.waitFor(() -> result.getVisibility() == View.VISIBLE);
        // The same ticket read a second time is now reported as already checked in.
        assertEquals("Alice Brown is already checked in", text(activity, R.id.full_name));
    }

    /** A camera that another app holds, or that the user did not allow. */
    @Implements(Camera.class)
    public static class ShadowBusyCamera extends ShadowCamera {
        /**
         * Replaces Camera.open for this test so that opening any camera throws.
         */
        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void busyCameraLeavesTheScannerOpenWithoutAPreview() {
        NewScanTicketActivity activity = open(NewScanTicketActivity.class).get();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.cameraPreview).performClick();
        // With no camera the activity stays open, and a tap on the preview area brings up no
        // result.
        assertEquals(View.GONE, activity.findViewById(R.id.content).getVisibility());
    }

    @Test
    public void previewThatOpenedTheCameraItselfReleasesItWithItsSurface() throws Exception {
        // No camera is passed in, so the preview has to open one itself in surfaceCreated; the
        // callback ignores frames.
        CameraPreview preview = new CameraPreview(RuntimeEnvironment.getApplication(), null, (data, camera) -> { }, 480, 640);
        Field field = CameraPreview.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        preview.surfaceCreated(preview.getHolder());
        Camera camera = (Camera) field.get(preview);
        preview.surfaceDestroyed(preview.getHolder());
        // Destroying the surface releases the camera the preview opened.
        assertTrue(shadowOf(camera).isReleased());

        preview.surfaceCreated(preview.getHolder());
        // A new surface makes the preview open a camera again and start previewing, so the field
        // is read anew.
        assertTrue(shadowOf((Camera) field.get(preview)).isPreviewing());
    }

    @Test
    public void unknownTicketOrGuestAlreadyInShowsRedWithTheMessage() throws Exception {
        NewScanTicketActivity activity = open(NewScanTicketActivity.class).get();
        View result = activity.findViewById(R.id.content);

        scan(activity, "https://tickets.example/t/T1002");
        StandIn.waitFor(() -> result.getVisibility() == View.VISIBLE);
        assertEquals("Bob Carter is already checked in", text(activity, R.id.full_name));
        // T1002's guest is already checked in, and that result shows on a light red background
        // with the message as text.
        assertEquals(R.drawable.rect_light_red_cornered, shadowOf(result.getBackground()).getCreatedFromResId());

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // The panel must hide before the next scan, or the frame is ignored.
        assertEquals(View.GONE, result.getVisibility());
        scan(activity, "https://tickets.example/t/T9999");
        StandIn.waitFor(() -> result.getVisibility() == View.VISIBLE);
        // A tag no guest has gives the red panel with "Ticket not found".
        assertEquals("Ticket not found", text(activity, R.id.full_name));
    }

    @Test
    public void offlineTicketIsCheckedInLocallyAndTheGuestListShowsIt() throws Exception {
        GuestListActivityTest.openGuestList();
        Guest zoe = new Guest();
        zoe.setId("AP-zoe");
        zoe.setEventId("12");
        zoe.setGuestDetails(new Gson().fromJson("{\"name\":\"Zoe King\",\"ticket_tag\":\"T100\"}", GuestDetails.class));
        // This guest is saved only locally, marked "not_synced", for event "12" with tag T100.
        BaseApplication.getInstance().getDbHelper().saveGuest(zoe, "not_synced");
        // The server is stopped and the network cleared, so the scanner has only the local
        // database.
        StandIn.goOffline();
        NewScanTicketActivity activity = open(NewScanTicketActivity.class).get();
        View result = activity.findViewById(R.id.content);

        scan(activity, "WIFI:S:RiversideHall;T:WPA;P:gala2027;;");
        StandIn.waitFor(() -> result.getVisibility() == View.VISIBLE);
        // A code that is not a ticket link finds no guest while offline.
        assertEquals("Guest not found", text(activity, R.id.full_name));

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        scan(activity, "https://tickets.example/t/T1004");
        StandIn.waitFor(() -> result.getVisibility() == View.VISIBLE);
        assertEquals("Dan Adams", text(activity, R.id.full_name));
        assertTrue(stored("104").getGuestDetails().isCheckedIn());
        // The offline check-in is stored and marked "not_synced", so it can be sent to the server
        // later.
        assertEquals("not_synced", stored("104").getSyncStatus());

        // T100 is also part of the tags of the guests stored before Zoe.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        scan(activity, "https://tickets.example/t/T100");
        StandIn.waitFor(() -> result.getVisibility() == View.VISIBLE);
        // The guest whose tag is exactly T100 is shown, not an earlier guest whose tag only
        // contains T100.
        assertEquals("Zoe King", text(activity, R.id.full_name));

        GuestListActivity list = GuestListActivityTest.openGuestList().get();
        // The count reads checked-in guests over all guests of the event, offline check-ins
        // included.
        assertEquals("3/6", text(list, R.id.check_in_count_tv));
    }

    @Test
    public void olderScannerScansThroughCameraPreviewAgainAfterAPause() throws Exception {
        ActivityController<ScanTicketActivity> controller = open(ScanTicketActivity.class);
        // Pausing and resuming makes the older scanner give up its camera and set up its preview
        // again.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        ScanTicketActivity activity = controller.get();
        // Exactly one preview view is in the frame after resuming, so setting it up again did not
        // add a second one.
        assertEquals(1, ((FrameLayout) activity.findViewById(R.id.cameraPreview)).getChildCount());

        // Robolectric's surface never becomes valid, so the frame is handed to the callback the
        // screen gives utils/CameraPreview, as the camera would once the preview runs.
        Field callback = ScanTicketActivity.class.getDeclaredField("mPreviewCallback");
        callback.setAccessible(true);
        // Read after resuming, so this is the camera the screen holds now.
        Camera camera = camera(activity);
        ((Camera.PreviewCallback) callback.get(activity)).onPreviewFrame(frame(camera, "https://tickets.example/t/T1003"), camera);
        View result = activity.findViewById(R.id.content);
        StandIn.waitFor(() -> result.getVisibility() == View.VISIBLE);
        assertEquals("Carol Young", text(activity, R.id.full_name));
        // The ticket type shows alongside the name.
        assertEquals("General", text(activity, R.id.type));
    }
}
