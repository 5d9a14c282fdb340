package com.lorriren.xaid.module.basface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;


import com.icbc.bas.face.main.BASFaceConfig;
import com.icbc.bas.face.utils.BASFaceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BASMainActivityTest {

    @Test
    public void basScreenReturnsTheCapturedFace() throws Exception {
        shadowOf((android.app.Application) org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA);
        Activity caller = Robolectric.setupActivity(Activity.class);
        final String[] got = new String[2];
        // FaceVerifier.startBasLiveCheck's call, with its config for a one-motion check
        BASFaceHelper.getInstance().startLiveCheckService(caller, BASMainActivity.class,
                new BASFaceConfig("{\"motionCount\":1,\"cameraFacing\":1}"), 52, (ctx, result) -> {
                    got[0] = result.getImagePath();
                    got[1] = result.getErrorCode() == 0 ? null : String.valueOf(result.getErrorCode());
                    return false;
                });
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(BASMainActivity.class.getName(), started.getComponent().getClassName());
        BASMainActivity screen = Robolectric.buildActivity(BASMainActivity.class, started).setup().get();
        Camera.Parameters p = screen.camera.getParameters();
        p.setPreviewSize(64, 48);
        screen.camera.setParameters(p);
        shadowOf(screen.camera).invokePreviewCallback(new byte[64 * 48 * 3 / 2]);

        assertEquals(null, got[1]);
        byte[] jpg = Files.readAllBytes(new File(got[0]).toPath());
        assertTrue(jpg.length > 2 && (jpg[0] & 0xff) == 0xFF && (jpg[1] & 0xff) == 0xD8);
        assertTrue(screen.isFinishing());
    }
}
