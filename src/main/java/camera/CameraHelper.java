/*
 * Works out camera preview rotation, rotates captured bitmaps upright, switches flash modes and
 * picks preview or picture sizes for the legacy android.hardware.Camera API, all through one
 * shared instance. The orientation code reads the sensor angle and facing from Camera.CameraInfo
 * and the screen rotation from the activity's display. Size selection works only on the list of
 * supported sizes the caller passes in.
 */
package camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

/**
 * android.hardware.Camera helpers of the custom photo screen: orientation, flash and sizes.
 */
public class CameraHelper {

    /**
     * The class keeps no state, so one eagerly created instance serves every caller.
     */
    private static final CameraHelper INSTANCE = new CameraHelper();

    public static CameraHelper getInstance() {
        return INSTANCE;
    }

    /** Degrees the display is turned for this camera (front cameras mirrored). */
    public int getDisplayOrientation(Activity activity, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera: the preview is mirrored, so the sum is taken away from 360. For
            // example, sensor 270 with the screen at rotation 0 gives 360 - 270 = 90, and sensor
            // 270 with rotation 90 gives (360 - 0) % 360 = 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back camera: sensor 90 with rotation 90 gives (90 - 90 + 360) % 360 = 0. Adding 360
        // keeps the result from going negative.
        return (info.orientation - degrees + 360) % 360;
    }

    public void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        camera.setDisplayOrientation(getDisplayOrientation(activity, cameraId));
    }

    /** Turns a captured picture upright: sensor orientation, mirrored for the front camera. */
    public Bitmap rotateBitmapForCamera(int cameraId, Bitmap bitmap) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        Matrix matrix = new Matrix();
        // Rotates by the sensor angle alone, without the current screen rotation. The front
        // camera's horizontal flip is applied after the rotation.
        matrix.postRotate(info.orientation);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            matrix.postScale(-1, 1);
        }
        // Filtering set to true smooths the pixels of the rotated result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Passes FLASH_MODE_OFF to setFlashMode, so on a device that lists no flash modes the call
     * changes nothing.
     */
    public void enableTorchUnlessOff(Camera camera) {
        setFlashMode(camera, Camera.Parameters.FLASH_MODE_OFF);
    }

    public void enableTorchUnlessOn(Camera camera) {
        setFlashMode(camera, Camera.Parameters.FLASH_MODE_ON);
    }

    public void enableTorchUnlessAuto(Camera camera) {
        setFlashMode(camera, Camera.Parameters.FLASH_MODE_AUTO);
    }

    private void setFlashMode(Camera camera, String mode) {
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        // setParameters runs only when the device lists the mode and the mode differs from the
        // current one. A null list (no flash) or an unsupported mode leaves the camera untouched.
        if (modes != null && modes.contains(mode) && !mode.equals(parameters.getFlashMode())) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /** Size whose aspect ratio is closest to width:height, the larger on a tie. */
    public Camera.Size getOptimalSize(List<Camera.Size> sizes, int width, int height) {
        double target = (double) width / height;
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            double diff = Math.abs((double) size.width / size.height - target);
            // A size replaces the best one only when its ratio is closer to the target by more
            // than 1e-6, or when it ties within 1e-6 and is wider. For example, with target 16:9,
            // both 1280x720 and 1920x1080 match exactly, so 1920x1080 wins.
            if (best == null || diff < Math.abs((double) best.width / best.height - target) - 1e-6
                    || (Math.abs(diff - Math.abs((double) best.width / best.height - target)) <= 1e-6 && size.width > best.width)) {
                best = size;
            }
        }
        // Returns null when sizes is empty.
        return best;
    }

    /** The size of exactly width x height, else the optimal one. */
    public Camera.Size findExactSize(List<Camera.Size> sizes, int width, int height) {
        // The first exact match in list order is returned, before any ratio comparison.
        for (Camera.Size size : sizes) {
            if (size.width == width && size.height == height) {
                return size;
            }
        }
        return getOptimalSize(sizes, width, height);
    }
}
