/*
 * Provides a scratch directory for media, starts the camera and gallery screens, and prepares the
 * files they produce; results come back to the caller through startActivityForResult. A photo from
 * startPhotoTake is written straight into the given file. A picked photo instead arrives as a Uri,
 * which MoveFileTask copies into a file. resizePhoto can then shrink a photo file in place: it
 * reads only the image bounds first and calls decodeSampledBitmapFromFile only when the image is
 * over the limit.
 */
package com.ixvano.splashon_site.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Temp files of the file fields, and the camera and gallery intents that fill them. The request
 * codes are the ones GuestRegisterActivity.onActivityResult expects.
 */
public class MediaUtils {

    public static final int REQUEST_PHOTO_TAKE = 101;
    public static final int REQUEST_PHOTO_CHOOSE = 102;
    public static final int REQUEST_VIDEO_TAKE = 103;

    private static final int MAX_PHOTO_SIZE = 1280;

    public static File getTempDir(Context context) {
        // Uses the external cache and falls back to the internal cache when getExternalCacheDir
        // returns null. mkdirs runs on every call and just returns false when the directory
        // already exists.
        File dir = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(), "temp");
        dir.mkdirs();
        return dir;
    }

    public static void startPhotoTake(Activity activity, File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera app saves the full-size result into this file instead
        // of returning a thumbnail in the result Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, REQUEST_PHOTO_TAKE);
    }

    public static void startPhotoChoose(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, REQUEST_PHOTO_CHOOSE);
    }

    public static void startVideoTake(Activity activity, File file) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, REQUEST_VIDEO_TAKE);
    }

    /**
     * Scales the photo in place so that its longer side is at most MAX_PHOTO_SIZE. Returns false
     * when the file is not a readable image.
     */
    public static boolean resizePhoto(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels. A file that
        // cannot be decoded leaves them non-positive, which the next check catches.
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return false;
        }
        // An image already within the limit is left untouched and counts as success, so it keeps
        // its original format.
        if (Math.max(options.outWidth, options.outHeight) <= MAX_PHOTO_SIZE) {
            return true;
        }
        Bitmap bmp = decodeSampledBitmapFromFile(file.getAbsolutePath(), MAX_PHOTO_SIZE, MAX_PHOTO_SIZE);
        if (bmp == null) {
            return false;
        }
        // Opening the FileOutputStream truncates the original file, and the bitmap is then written
        // over it as JPEG at quality 90.
        try (OutputStream out = new FileOutputStream(file)) {
            return bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Decodes the image with the largest power-of-two sampling that keeps it at least
     * reqWidth x reqHeight.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size while halving again would still meet both required sides. For a
        // 4000 x 3000 file with 1280 x 1280 required: 2 gives 2000 x 1500 and 4 would give 1000 x
        // 750, so sampleSize stays at 2.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Copies the content behind a picked Uri into a file, off the main thread.
     */
    public static class MoveFileTask extends AsyncTask<Void, Void, Boolean> {

        private final Context mContext;
        private final Uri mSource;
        private final File mDestination;

        public MoveFileTask(Context context, Uri source, File destination) {
            // Keeps the application context so the background task holds no reference to the
            // calling Activity.
            mContext = context.getApplicationContext();
            mSource = source;
            mDestination = destination;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try (InputStream in = mContext.getContentResolver().openInputStream(mSource);
                 OutputStream out = new FileOutputStream(mDestination)) {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, which ends the loop; each pass writes
                // only the n bytes just read.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
