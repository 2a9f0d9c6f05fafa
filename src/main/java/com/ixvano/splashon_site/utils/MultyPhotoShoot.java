/*
 * Captures photos through an external camera app and returns the new images as Bitmaps. Before
 * launching, it counts the images in the shared media store. When the activity result for its
 * request code arrives, it queries again, treats the rows past the old count, sorted by date
 * added, as new photos, decodes them on a background task and reports to the listener. The host
 * Activity must forward its onActivityResult calls to the object from getOnActivityResult, or
 * nothing happens after the launch.
 */
package com.ixvano.splashon_site.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MultyPhotoShoot {

    private static final String TAG = MultyPhotoShoot.class.getSimpleName();

    public static final int CAPTURE_IMAGES_FROM_CAMERA = 1;

    /**
     * Handles only CAPTURE_IMAGES_FROM_CAMERA and ignores resultCode, so a cancelled capture still
     * triggers a rescan, which then finds no new images.
     */
    private OnActivityResult mOnActivityResult = new OnActivityResult() {

        @Override
        public void activityResult(int requestCode, int resultCode, Intent data) {
            switch (requestCode) {
                case CAPTURE_IMAGES_FROM_CAMERA:
                    exitingCamera();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Image count before the camera launch; it stays -1 until startCameraActivity runs, which the
     * constructor does.
     */
    private int mImagesCountBefore = -1;
    protected OnImagesProcessListener mOnImagesProcess;
    private Activity mActivity;

    /**
     * MultyPhotoShoot constructor
     *
     * @param activity              the implementing Activity
     * @param onImagesProcessListener Listener for image processing
     * @throws NullPointerException if activity or listener is null
     */
    public MultyPhotoShoot(Activity activity, OnImagesProcessListener onImagesProcessListener)
        throws NullPointerException {
        if (activity == null || onImagesProcessListener == null) {
            throw new NullPointerException();
        }

        mOnImagesProcess = onImagesProcessListener;
        mActivity = activity;

        // Construction launches the camera straight away; another capture needs a further call to
        // startCameraActivity.
        startCameraActivity();
    }

    public interface OnActivityResult {
        public void activityResult(int requestCode, int resultCode, Intent data);
    }

    public OnActivityResult getOnActivityResult() {
        return mOnActivityResult;
    }

    /**
     * Implement this interface to receive a list of Bitmaps after selection
     */
    public interface OnImagesProcessListener {
        void onPreExecute();
        void onPostExecute(ArrayList<Bitmap> images);
    }

    public void startCameraActivity() {
        Cursor imageCursor = loadCursor();
        mImagesCountBefore = imageCursor.getCount();
        imageCursor.close();
        Intent i = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        i = Intent.createChooser(i, "Select Camera");
        List<ResolveInfo> list = mActivity.getPackageManager().queryIntentActivities(i, 0);
        // The launch happens only when the package manager returns at least one activity for the
        // chooser intent; otherwise a toast is shown and no result arrives.
        if (list.size() > 0) {
            mActivity.startActivityForResult(i, CAPTURE_IMAGES_FROM_CAMERA);
        } else {
            Toast.makeText(mActivity, "No Camera application", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the cursor
     *
     * @return the loaded cursor
     */
    public Cursor loadCursor() {
        String[] imageColumns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        // Ascending DATE_ADDED order puts the newest images last, which lets getImagePaths take
        // the tail of the cursor as the new photos.
        String imageOrderBy = MediaStore.Images.Media.DATE_ADDED;

        return mActivity.getContentResolver().query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns,
            null, null, imageOrderBy);
    }

    private void exitingCamera() {
        Cursor imagecursor = loadCursor();
        String[] imagePaths = getImagePaths(imagecursor, mImagesCountBefore);
        imagecursor.close();
        new ImageLoadTask().execute(imagePaths);
    }

    public String[] getImagePaths(Cursor imagecursor, int imagesCountBefore) {
        // For example, 10 images before and 13 after give imgCount 3, and positions 10, 11 and 12
        // are read into result[0..2]; zero or fewer new rows, including rows deleted during
        // capture, give null.
        int imgCount = imagecursor.getCount() - imagesCountBefore;
        String[] result = null;
        if (imgCount <= 0) {
            result = null;
        } else {
            int col_data_index = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
            result = new String[imgCount];
            for (int i = imagesCountBefore; i < imagecursor.getCount(); i++) {
                imagecursor.moveToPosition(i);
                result[i - imagesCountBefore] = imagecursor.getString(col_data_index);
            }
        }
        return result;
    }


    private class ImageLoadTask extends AsyncTask<String, Void, ArrayList<Bitmap>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before decoding starts, so the listener can show progress.
            mOnImagesProcess.onPreExecute();
        }

        @Override
        protected ArrayList<Bitmap> doInBackground(String... strings) {
            // A null or empty path array yields null, so the listener must handle null, and also
            // null entries, because decodeFile returns null for files it cannot decode.
            ArrayList<Bitmap> resultArray = null;
            if (strings != null && strings.length > 0) {
                resultArray = new ArrayList<Bitmap>();
                for (String path : strings) {
                    // Parsing as a Uri and taking its path lets both plain file paths and file:
                    // URIs decode.
                    resultArray.add(BitmapFactory.decodeFile(Uri.parse(path).getPath()));
                }
            }
            return resultArray;
        }

        @Override
        protected void onPostExecute(ArrayList<Bitmap> bitmaps) {
            // Delivered on the main thread once all paths are decoded.
            mOnImagesProcess.onPostExecute(bitmaps);
        }
    }
}
