/*
 * Shows a Camera's preview on this SurfaceView's surface. The preview starts from whichever comes
 * second, setCamera or surfaceCreated, and stops when the surface is destroyed. mIsPreviewing
 * records the last successful start or the last stop.
 */
package com.ixvano.splashon_site.view.custom;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows a camera's preview. The preview runs once both the surface and the camera are there,
 * and can be stopped and started again by the screen that owns the camera.
 */
public class NewCameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera mCamera;
    private boolean mIsPreviewing = false;

    public NewCameraPreview(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public void setCamera(Camera camera) {
        mCamera = camera;
        // Starting before the surface is valid would leave the camera nothing to draw on, so in
        // that case surfaceCreated starts the preview later.
        if (mCamera != null && getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
            startPreview();
        }
    }

    public boolean isPreviewing() {
        return mIsPreviewing;
    }

    public void startPreview() {
        if (mCamera == null) return;
        try {
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
            mIsPreviewing = true;
        } catch (IOException e) {
            // On failure mIsPreviewing keeps whatever value it had before.
            Log.d("DBG", "Error starting camera preview: " + e.getMessage());
        }
    }

    public void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
        // The flag is cleared whether or not a camera was set, so isPreviewing reads false after
        // any stopPreview.
        mIsPreviewing = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopPreview();
    }
}
