/*
 * Drives the face check down both of its paths and checks each outcome. With
 * XaidApplication.isBankFaceSDK set to "1", FaceVerifier.startProcess starts BASMainActivity, and
 * a single camera preview frame leads to the success callback. With it set to "0", the other
 * FaceVerifier's queryFaceConfig starts MeldaVikLiveActivity, which finishes with the
 * licence-missing result and reports code 1006 to the callback. Both tests start from a signed-in
 * user and a bare host activity, store the callback's text in a one-element array and wait on it.
 * tearDown resets the static flag so a later test does not run on this test's path.
 */
package com.lorriren.xaid.module.receive.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.lorriren.xaid.common.XaidApplication;
import com.lorriren.xaid.module.basface.BASMainActivity;
import com.lorriren.xaid.module.receive.StandIn;
import com.meldavik.live.BaseLiveActivity;
import com.meldavik.live.MeldaVikLiveActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import app.api.endpoints.AppConfig2;
import app.identity.auth.FaceVerifier;

/** A face check: the BAS capture uploads its image and reports success; the Meldavik one ends in its licence result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceCheckTest {

    private Activity screen;

    @Before
    public void setUp() throws Exception {
        StandIn.signedIn(RuntimeEnvironment.getApplication());
        AppConfig2.startTime = 0; // no face check yet: the process asks for one
        // A plain Activity is the screen the verifiers start from, so the intent each one launches
        // can be read back from it with StandIn.nextForResult.
        screen = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        StandIn.tearDown();
        // isBankFaceSDK is a static string, so it outlives the test; it is put back to "0" so that
        // a "1" set here does not choose the path of the next test.
        XaidApplication.isBankFaceSDK = "0";
    }

    @Test
    public void theBasCaptureIsUploadedAndTheProcessSucceeds() throws Exception {
        XaidApplication.isBankFaceSDK = "1";
        // A one-element array lets the anonymous callback write a result. It stays null until
        // onSuccess or onFailure runs, and idleUntil waits on exactly that.
        final String[] outcome = new String[1];
        FaceVerifier.getInstance().startProcess(screen, 21, new FaceVerifier.FaceVerifyCallback() {
            public void onSuccess() { outcome[0] = "success"; }
            public void onFailure(String msg, String code) { outcome[0] = code + " " + msg; }
        }, false, "", "", true, true);
        // Robolectric does not launch started activities by itself, so the capture screen is built
        // from the intent the verifier started from screen.
        BASMainActivity bas = Robolectric.buildActivity(BASMainActivity.class, StandIn.nextForResult(screen)).setup().get();
        Camera.Parameters p = bas.camera.getParameters();
        // The preview size is set to 64 × 48 so that the frame fed below has the length the camera
        // expects for that size.
        p.setPreviewSize(64, 48);
        bas.camera.setParameters(p);
        // The frame is sized for the camera's default NV21 preview format: width × height × 3 / 2,
        // here 64 × 48 × 3 / 2 = 4608 bytes (a full luma plane plus quarter-size chroma planes).
        shadowOf(bas.camera).invokePreviewCallback(new byte[64 * 48 * 3 / 2]);
        StandIn.idleUntil(() -> outcome[0] != null);
        assertEquals("success", outcome[0]);
    }

    @Test
    public void theMeldavikCaptureEndsInItsLicenceResult() throws Exception {
        XaidApplication.isBankFaceSDK = "0";
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers a front-facing camera at index 0 in the shadow camera list so the live screen
        // has one to find.
        ShadowCamera.addCameraInfo(0, front);
        final String[] outcome = new String[1];
        app.face.live.FaceVerifier.getInstance().queryFaceConfig(screen, new JSONObject().put("processEn", "data-auth"),
                (ok, image, secure, code, msg) -> outcome[0] = ok + " " + code + " " + msg, true);
        MeldaVikLiveActivity live = Robolectric.buildActivity(MeldaVikLiveActivity.class, StandIn.nextForResult(screen)).setup().get();
        SurfaceHolder holder = live.mCameraView.getHolder();
        // Robolectric creates no real surface, so each callback registered on the fake holder is
        // told by hand that the surface now exists; the live screen does not move on without this.
        for (SurfaceHolder.Callback cb : shadowOf(live.mCameraView).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        StandIn.idleUntil(() -> outcome[0] != null);
        // The callback joins ok, code and msg with spaces: false, code 1006, and the message
        // saying the authorisation file does not exist.
        assertEquals("false 1006 授权文件不存在", outcome[0]);
        assertTrue(live.isFinishing());
        assertEquals(BaseLiveActivity.RESULT_CODE_LICENSE_NOT_EXIST, shadowOf(live).getResultCode());
    }
}
