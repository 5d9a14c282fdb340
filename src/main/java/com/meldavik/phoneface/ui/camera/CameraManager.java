/*
 * Wraps one android.hardware.Camera. The private open configures the camera only when none is open
 * yet, and both openDriver overloads then bind a surface to it. The texture overload starts
 * preview itself, while the holder overload leaves startPreview to the caller. requestPreviewFrame
 * arms a one-shot handler that onPreviewFrame takes and clears, so each request yields at most one
 * Message. stopPreview and closeDriver also disarm the request. The camera, the previewing flag
 * and the handler are guarded by this object's lock.
 */
package com.meldavik.phoneface.ui.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.meldavik.phoneface.ui.camera.open.GingerbreadOpenCameraInterface;
import com.meldavik.phoneface.ui.view.ICameraView;

import java.io.IOException;

/**
 * Opens the camera with a 640x480 NV21 preview and hands one frame at a time to whoever asked
 * with requestPreviewFrame.
 */
public class CameraManager implements Camera.PreviewCallback {
    public static final int PREVIEW_WIDTH = 640;
    public static final int PREVIEW_HEIGHT = 480;

    private final Context context;
    private final ICameraView view;
    private Camera camera;
    /**
     * Set by startPreview and cleared by stopPreview or closeDriver, so repeated start or stop
     * calls reach the camera only once.
     */
    private boolean previewing;
    /**
     * One-shot target for the next frame; while it is null, incoming frames are dropped.
     */
    private Handler frameHandler;
    private int frameWhat;

    public CameraManager(Context context, ICameraView view) {
        this.context = context;
        this.view = view;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public Camera getCamera() {
        return camera;
    }

    public synchronized void openDriver(SurfaceHolder holder, int cfgCameraId) throws IOException {
        open(cfgCameraId);
        camera.setPreviewDisplay(holder);
    }

    public synchronized void openDriver(SurfaceTexture texture, int cfgCameraId) throws IOException {
        open(cfgCameraId);
        camera.setPreviewTexture(texture);
        startPreview();
    }

    private void open(int cfgCameraId) {
        // Only the first call configures the camera; a later openDriver reuses the open camera and
        // only rebinds the surface.
        if (camera == null) {
            camera = GingerbreadOpenCameraInterface.open(cfgCameraId);
            Camera.Parameters p = camera.getParameters();
            p.setPreviewSize(PREVIEW_WIDTH, PREVIEW_HEIGHT);
            p.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(p);
            // orientation(true) mirrors the front-camera turn for the on-screen preview; callback
            // frame data is not rotated by this, which is why getOrientation reports the
            // unmirrored turn.
            camera.setDisplayOrientation(orientation(true));
            camera.setPreviewCallback(this);
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
        // Dropping the request here means a frame arriving after stop is not sent to a stale
        // handler.
        frameHandler = null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            // The callback is detached before release so no frame reaches this object once the
            // camera is gone.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
            previewing = false;
        }
        frameHandler = null;
    }

    public void destroy() {
        closeDriver();
    }

    /** Degrees the camera image must turn to stand upright on the display. */
    public int getOrientation() {
        return orientation(false);
    }

    /** As getOrientation; for the preview display a front camera's turn is mirrored. */
    private int orientation(boolean display) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // With no camera there is no info to read, so no turn is applied.
        if (Camera.getNumberOfCameras() == 0) {
            return 0;
        }
        // Uses the index recorded by the opener, so this describes the camera in use only after
        // openDriver has run.
        Camera.getCameraInfo(GingerbreadOpenCameraInterface.sCameraId, info);
        int degrees = displayRotation();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front sensor at 270 on a display rotated 90 gives (270+90)%360 = 0, and
            // the mirrored value (360-0)%360 is also 0; at rotation 0 the turn is 270 and the
            // display value is 90.
            int turn = (info.orientation + degrees) % 360;
            return display ? (360 - turn) % 360 : turn;
        }
        // Back camera example: sensor 90 at rotation 90 gives (90-90+360)%360 = 0; the added 360
        // keeps the result non-negative.
        return (info.orientation - degrees + 360) % 360;
    }

    private int displayRotation() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
            default: return 0;
        }
    }

    /** The next preview frame goes to handler as Message(what, width, height, nv21). */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        frameHandler = handler;
        frameWhat = what;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        Handler h;
        // The handler is taken and cleared under the lock, so a frame is delivered at most once
        // per request even while another thread calls requestPreviewFrame.
        synchronized (this) {
            h = frameHandler;
            frameHandler = null;
        }
        if (h != null) {
            // Width and height are the fixed preview size set in open, and the frame buffer itself
            // travels as the message object.
            h.obtainMessage(frameWhat, PREVIEW_WIDTH, PREVIEW_HEIGHT, data).sendToTarget();
        }
    }
}
