/*
 * Robolectric tests for the face liveness screen. setUp grants the camera and storage permissions
 * and registers one front camera, turned 270 degrees, with ShadowCamera. open() starts the screen
 * through MeldavikHelper as a calling app would, keeps the callback's decision code in the shared
 * decision array, and then builds the activity from the intent that was started. One test checks
 * that back press cancels the screen. The other test drives camera preview frames by hand and
 * counts how many reach DuckEngine.
 */
package com.meldavik.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;


import com.meldavik.phoneface.ui.config.CameraFaceConfig;
import com.meldavik.phoneface.ui.view.CameraSurfaceView;
import com.meltavik.face.DuckEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class MeldaVikLiveActivityTest {

    /**
     * A one-slot array, so the lambda in open() can write to it. JUnit makes a new test instance
     * for each test, so the slot starts at 0 every time.
     */
    private final int[] decision = {0};

    @Before
    public void setUp() {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // Without this entry ShadowCamera reports no cameras, so the camera view would have
        // nothing to open.
        ShadowCamera.addCameraInfo(0, front);
    }

    private MeldaVikLiveActivity open() {
        Activity caller = Robolectric.setupActivity(Activity.class);
        // The callback's third argument is the decision code. It is stored so that backGivesCancel
        // can check which code was delivered.
        MeldavikHelper.getInstance().startMeldaVikFace(caller, (ctx, path, d) -> {
            decision[0] = d;
            return false;
        });
        // This reads the next activity started for a result. If the helper used a plain start,
        // this would be null and the .intent access would throw NullPointerException.
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(MeldaVikLiveActivity.class.getName(), started.getComponent().getClassName());
        // The screen is built from the exact intent the helper started, so the extras the helper
        // set reach it.
        return Robolectric.buildActivity(MeldaVikLiveActivity.class, started).setup().get();
    }

    @Test
    public void backGivesCancel() {
        MeldaVikLiveActivity a = open();
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(BaseLiveActivity.RESULT_CODE_CANCEL, shadowOf(a).getResultCode());
        // Back press must report decision code 1009 to the callback, in addition to the cancel
        // result code.
        assertEquals(1009, decision[0]);
    }

    /** The camera pipeline on its own (the screen opens the camera only with a licence). */
    @Test
    public void previewFramesReachTheDetector() throws Exception {
        // The field is read directly, which works because the test shares the activity's package.
        CameraSurfaceView view = open().mCameraView;
        view.getCameraManager().openDriver(view.getHolder(), CameraFaceConfig.CAMERA_FRONT);
        view.getCameraManager().startPreview();
        view.startLiveDetect();
        int before = DuckEngine.framesSeen;
        // 640 * 480 * 3 / 2 = 460800 bytes, the size of one 640x480 NV21 frame: 307200 luma bytes
        // plus 153600 interleaved chroma bytes.
        shadowOf(view.getCameraManager().getCamera()).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        // The frame is processed off the test thread, so the test polls framesSeen every 20 ms for
        // up to 5 seconds instead of assuming it is done at once.
        long end = System.currentTimeMillis() + 5000;
        while (DuckEngine.framesSeen == before && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(before + 1, DuckEngine.framesSeen);
        // No face: the detector answers "next frame", and the handler asks the camera for one.
        Thread.sleep(100);
        // The sleep before this line gives the detector time to post its answer. Idling the main
        // looper then runs that answer, so the camera is ready for the second frame before it is
        // invoked.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(view.getCameraManager().getCamera()).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        end = System.currentTimeMillis() + 5000;
        while (DuckEngine.framesSeen == before + 1 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(before + 2, DuckEngine.framesSeen);
        view.onPause();
    }
}
