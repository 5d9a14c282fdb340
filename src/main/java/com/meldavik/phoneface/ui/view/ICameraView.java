/*
 * Exposes the camera view's context, camera, detection and configuration objects through getters,
 * so helpers such as CameraFaceHandler, which is built from the view itself, can reach that state.
 */
package com.meldavik.phoneface.ui.view;

import android.content.Context;

import com.meldavik.phoneface.ui.camera.CameraManager;
import com.meldavik.phoneface.ui.config.CameraFaceCallback;
import com.meldavik.phoneface.ui.config.CameraFaceConfig;
import com.meldavik.phoneface.ui.config.CameraFaceHandler;

public interface ICameraView {
    Context getContext();

    CameraManager getCameraManager();

    CameraFaceHandler getBaseCameraHandler();

    CameraFaceConfig getFaceConfig();

    CameraFaceCallback getFaceCallback();

    int getOrientation();
}
