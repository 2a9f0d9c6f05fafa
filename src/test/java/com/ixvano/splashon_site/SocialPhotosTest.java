/*
 * Robolectric tests of SocialPhotosActivity, which lists the photos of an event's posts from the
 * server and sends camera shots through MultyPhotoShoot, which reads their paths from the media
 * store and decodes them to bitmaps. MediaStoreProvider answers that lookup from its static list,
 * and setUp clears the list, registers the provider and opens the screen for the first seed event.
 * The camera test makes the chooser intent resolvable, swaps in its own listener to catch the
 * decoded bitmaps, then returns a result with one image listed.
 */
package com.ixvano.splashon_site;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixvano.splashon_site.utils.MultyPhotoShoot;
import com.ixvano.splashon_site.view.activity.SocialPhotosActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialPhotosTest {

    /** The device's media store, as far as MultyPhotoShoot asks it: the paths of the images taken. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static, so it outlives each test; setUp clears it before registering the provider.
         */
        static final List<String> sImages = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, selection and order; row i holds the path and the number i + 1, so the
         * columns asked for must be exactly two, path first, or addRow throws.
         */
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            for (int i = 0; i < sImages.size(); i++) cursor.addRow(new Object[]{sImages.get(i), i + 1});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private SocialPhotosActivity mActivity;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.logIn();
        MediaStoreProvider.sImages.clear();
        // Registered under MediaStore's authority, so content resolver queries on media store URIs
        // reach this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The "event" extra carries the JSON of seed event 0, whose title is checked below.
        mActivity = Robolectric.buildActivity(SocialPhotosActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SocialPhotosActivity.class).putExtra("event", StandIn.eventJson(0))).setup().get();
    }

    @Test
    public void picturesOfThePostsAreListedWithTheirCount() throws Exception {
        TextView count = (TextView) mActivity.findViewById(R.id.photos_btn);
        // The count is filled in only once the server's reply is handled.
        StandIn.waitFor(() -> count.getText().toString().equals("3 Photos"));
        // The tutorial image is hidden once there are photos.
        assertEquals(View.GONE, mActivity.findViewById(R.id.social_photos_tutorial_img).getVisibility());
        assertEquals(3, ((RecyclerView) mActivity.findViewById(R.id.photos_list)).getAdapter().getItemCount());
        assertEquals("Spring Gala", ((TextView) mActivity.findViewById(R.id.event_title)).getText().toString());
    }

    @Test
    public void cameraButtonWithoutACameraAppSaysSo() {
        // A result that comes before any camera tap is passed on without a photo shoot.
        shadowOf(mActivity).callOnActivityResult(7, Activity.RESULT_CANCELED, null);
        mActivity.findViewById(R.id.camera_img).performClick();
        // Without a registered chooser nothing can handle the camera intent, so a toast appears.
        assertEquals("No Camera application", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photosTakenWithTheCameraAppAreDecodedForTheScreen() throws Exception {
        IntentFilter chooser = new IntentFilter(Intent.ACTION_CHOOSER);
        chooser.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName system = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(system);
        // Registering the system chooser with an ACTION_CHOOSER filter lets the camera tap resolve
        // and start an activity for result.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(system, chooser);
        List<ArrayList<Bitmap>> delivered = new ArrayList<>();
        Field listener = SocialPhotosActivity.class.getDeclaredField("mOnPhotosShootedListener");
        listener.setAccessible(true);
        // The private listener is replaced by reflection, so the decoded bitmaps are collected
        // here.
        listener.set(mActivity, new MultyPhotoShoot.OnImagesProcessListener() {
            @Override public void onPreExecute() { }
            @Override public void onPostExecute(ArrayList<Bitmap> images) { delivered.add(images); }
        });

        mActivity.findViewById(R.id.camera_img).performClick();
        Intent camera = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        // The chooser wraps a still-image camera intent in EXTRA_INTENT.
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, ((Intent) camera.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        File shot = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A 64x48 PNG is written and its path listed in the media store, as a photo the camera app
        // took.
        MediaStoreProvider.sImages.add(shot.getAbsolutePath());
        // Delivers RESULT_OK for the chooser intent the screen started.
        shadowOf(mActivity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        StandIn.waitFor(() -> !delivered.isEmpty());
        assertEquals(1, delivered.get(0).size());
        // One bitmap arrives, decoded from the 64-pixel-wide file.
        assertEquals(64, delivered.get(0).get(0).getWidth());
    }
}
