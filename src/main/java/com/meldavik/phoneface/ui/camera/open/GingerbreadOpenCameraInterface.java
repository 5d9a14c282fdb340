package com.meldavik.phoneface.ui.camera.open;

import android.hardware.Camera;

import com.meldavik.phoneface.ui.config.CameraFaceConfig;

public class GingerbreadOpenCameraInterface {
    /** Index of the camera last opened; 0 is taken as the back camera. */
    public static int sCameraId = 0;

    /**
     * Opens the camera facing the configured way (CAMERA_FRONT or CAMERA_BACK), or camera 0 when
     * there is none that way.
     */
    public static Camera open(int cfgCameraId) {
        int want = cfgCameraId == CameraFaceConfig.CAMERA_BACK
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        int index = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == want) {
                index = i;
                break;
            }
        }
        Camera camera = Camera.open(index);
        sCameraId = index;
        return camera;
    }
}
