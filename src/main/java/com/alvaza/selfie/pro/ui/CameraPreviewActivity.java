/*
 * Opens a camera on resume, turns its preview upright for a portrait screen and streams it into a
 * full-screen SurfaceView. Whichever comes second of onResume and surfaceCreated starts the
 * preview, because startPreview waits until both the camera and the surface holder exist.
 */
package com.alvaza.selfie.pro.ui;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the front camera's preview; the camera is released when the screen pauses.
 */
public class CameraPreviewActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    private Camera camera;
    private SurfaceHolder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(this);
        setContentView(surfaceView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        int id = frontCameraId();
        // The id comes from frontCameraId, so a device with no front camera opens camera 0.
        camera = Camera.open(id);
        // As Camera.setDisplayOrientation's documentation gives it, for the portrait screen's
        // rotation of 0: a front camera's preview is mirrored.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        // A front sensor at 270 gives (360 - 270) % 360 = 90, and one at 0 gives 0 rather than
        // 360; a back sensor at 90 keeps 90.
        camera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - info.orientation) % 360 : info.orientation);
        // Does nothing yet if the surface is not created; surfaceCreated starts the preview then.
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Cleared so that a later surfaceCreated does not reach a released camera through
            // startPreview.
            camera = null;
        }
    }

    private static int frontCameraId() {
        // One CameraInfo is reused and overwritten on each pass.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return id;
            }
        }
        // Reached when no camera faces the front, including when there are no cameras at all.
        return 0;
    }

    private void startPreview() {
        if (camera == null || holder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            // The failure is only logged, and the camera stays open until onPause.
            Log.e("CameraPreviewActivity", "preview failed", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The camera is not stopped here; a resume before a new surface exists waits for
        // surfaceCreated.
        holder = null;
    }
}
