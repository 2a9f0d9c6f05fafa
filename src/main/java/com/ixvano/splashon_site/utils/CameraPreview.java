package com.ixvano.splashon_site.utils;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * Camera preview surface. A camera passed to the constructor is used as given; if it is null, one
 * is opened when the surface is created, and released again when the surface is destroyed.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder mHolder;
    private Camera mCamera;
    private int mHeight = 0;
    private int mWidth = 0;
    private Camera.PreviewCallback previewCallback;
    private boolean mOwnsCamera = false;

    @SuppressWarnings("deprecation")
    public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCb, int height, int width) {
        super(context);
        mHeight = height;
        mWidth = width;
        mCamera = camera;
        previewCallback = previewCb;

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = getHolder();
        mHolder.addCallback(this);

        // deprecated setting, only applied on older Android versions
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    /**
     * With no camera yet, setupCamera opens one and starts the preview. With an existing camera,
     * only the display is attached here; the preview starts in surfaceChanged.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera == null) {
            setupCamera(mHolder);
        } else {
            try {
                mCamera.setPreviewDisplay(mHolder);
            } catch (IOException e) {
                Log.d("DBG", "Error setting camera preview: " + e.getMessage());
            }
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only a camera this view opened itself is released here; its owner releases any other.
        if (mOwnsCamera && mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (mHolder.getSurface() == null) {
            return;
        }
        // The preview is stopped before it is set up again, and any exception here is ignored so
        // that setupCamera still runs.
        try {
            mCamera.stopPreview();
        } catch (Exception e) {
        }

        setupCamera(mHolder);
    }

    private void setupCamera(SurfaceHolder holder) {
        try {

            if (mCamera == null) {
                mCamera = getCameraInstance(mHeight, mWidth);
                mOwnsCamera = true;
            }

            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(previewCallback);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.d("DBG", "Error starting camera preview: " + e.getMessage());
        }
    }

    /**
     * Returns null only when the camera cannot be opened. If setting the parameters fails, the
     * opened camera is still returned with its defaults.
     */
    public static Camera getCameraInstance(int height, int width) {
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
            e.printStackTrace();
            return null;
        }
        try {
            Camera.Parameters params = c.getParameters();

            // Picks the first supported picture size, in list order, that is wider than width, and
            // falls back to the first entry. For example, widths 640, 1280 and 1920 with width
            // 1000 give 1280.
            List<Camera.Size> cameraSizes = params.getSupportedPictureSizes();
            Camera.Size cameraSize = cameraSizes.get(0);
            for (int i = 0; i < cameraSizes.size(); i++) {
                if (cameraSizes.get(i).width > width)
                {
                    cameraSize = cameraSizes.get(i);
                    break;
                }
            }
            params.setPictureSize(cameraSize.width, cameraSize.height);
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

            c.setParameters(params);

            // Rotates the preview by 90 degrees for portrait display.
            c.setDisplayOrientation(90);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }
}
