/*
 * Runs a full-screen camera screen: it shows a live preview on a SurfaceView, takes one photo,
 * saves it to storage and returns its path to the caller under result code 17. onCreate asks for
 * storage and camera permissions, and the views are bound only once they are granted. onCreate2
 * reads the screen size and starts the preview. The Activity and SurfaceHolder callbacks open and
 * release the shared camera field in step with the lifecycle. The confirm button's selected state
 * records that a shot has been taken, so the same buttons switch between capture, accept and
 * retake.
 */
package com.lorriren.xaid.camera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.mvp.BaseMvpActivity;

import java.io.IOException;

import camera.CameraHelper;
import app.ui.mvp.BasePresenter;
import app.permission.PermissionRequester;
import app.core.common.lib.utils.storage.StorageHelper;

public class CameraUserPhotoActivity extends BaseMvpActivity implements SurfaceHolder.Callback {

    /**
     * Makes sure that, within one permission-result callback, the toast appears at most once even
     * if several permissions are blocked.
     */
    public boolean showPermissionHint = true;

    public ImageView confirmButton;
    public ImageView flashButton;
    public ImageView switchButton;
    public ImageView closeButton;

    public SurfaceHolder surfaceHolder;
    public SurfaceView surfaceView;
    public Camera camera;
    /**
     * Index passed to Camera.open. It starts at 1, and flash cycling is ignored while it is 1.
     */
    public int cameraIndex = 1;
    /**
     * Flash state cycled by the flash button: 0 is off, 1 is torch and 2 is auto, matching the
     * parameter set in each case.
     */
    public int flashMode = 0;

    public CameraHelper cameraHelper;
    public int screenWidth;
    public int screenHeight;
    public boolean takingPicture;
    /**
     * Set by the picture callback and handed back in the result intent on the second confirm tap.
     */
    public String imagePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // Request code 18 goes to the system. Views are bound right away only when the requester
        // reports nothing is missing, otherwise onRequestPermissionsResult binds them later.
        if (PermissionRequester.requestMissingPermissions(this, 18, permissions))
            setupImmersiveBar();
    }

    @Override
    public void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStart may already have opened the camera, so a camera is opened here only if none is
        // held.
        if (camera == null) startPreview();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any single denied permission clears this flag, and the screen then closes instead of
        // binding its views.
        boolean flag = true;
        int len = permissions.length;
        for (int i = 0; i < len; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                // When no rationale may be shown, the user can only grant the permission by hand,
                // so a hint toast is shown.
                if(!ActivityCompat.shouldShowRequestPermissionRationale(this,permissions[i])){
                    if(showPermissionHint) {
                        Toast.makeText(this, "\u8bf7\u624b\u52a8\u6253\u5f00\u8be5\u5e94\u7528\u9700\u8981\u7684\u6743\u9650", Toast.LENGTH_SHORT).show();
                        showPermissionHint = false;
                    }
                }
                flag = false;
            }
        }
        // Resets the guard so that the next result callback can show the hint again.
        showPermissionHint = true;
        if (flag) setupImmersiveBar();
        else finish();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The camera is opened before the callback is registered, so surfaceCreated finds a camera
        // to bind.
        startPreview();
        if (surfaceHolder != null)
            surfaceHolder.addCallback(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (surfaceHolder != null)
            surfaceHolder.removeCallback(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null) return;
        // The preview is stopped before it is rebound, because configureCamera changes preview
        // parameters.
        camera.stopPreview();
        bindPreview(camera, holder);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        bindPreview(camera, holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is released together with the surface, so onResume or onStart must reopen it.
        holder.removeCallback(this);
        releaseCamera();
    }

    /**
     * Returns null when Camera.open throws, and bindPreview then does nothing for a null camera.
     */
    public final Camera openCamera(int cameraIndex) {
        Camera camera = null;
        try {
            camera = Camera.open(cameraIndex);
        } catch (Exception e) {
            String message = "getCamera: " + e;
            e.printStackTrace();
        }
        return camera;
    }

    @Override
    public void setupImmersiveBar() {
        // startPreview uses confirmButton, so these lookups must run before any preview starts.
        surfaceView = findViewById(R.id.mSurfaceView);
        surfaceHolder = surfaceView.getHolder();
        confirmButton = findViewById(R.id.mCameraConfim);
        flashButton = findViewById(R.id.mCameraFlash);
        switchButton = findViewById(R.id.mCameraSwitch);
        closeButton = findViewById(R.id.mCameraClose);
    }

    public final void startPreview() {
        // Clearing the selection puts the confirm button back into capture mode, which is how a
        // retake begins.
        confirmButton.setSelected(false);
        if (camera == null) {
            camera = openCamera(cameraIndex);
            if (surfaceHolder != null)
                bindPreview(camera, surfaceHolder);
        }
    }

    public final void releaseCamera() {
        if (camera != null) {
            // The preview callback is cleared and the preview stopped before release, and the
            // field is then nulled so startPreview will open a new camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public final void takePicture() {
        if (camera == null) return;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // The JPEG bytes are decoded, rotated for the active camera index and saved under
                // a fixed file name, so each shot overwrites the one before.
                takingPicture = false;
                //得到bitmap
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                //翻转因现在摄像机的不同导致的图片方向不同
                Bitmap result = cameraHelper.rotateBitmapForCamera(cameraIndex, bitmap); //按摄像头的旋转角度对图片旋转
                imagePath = StorageHelper.getInstance( CameraUserPhotoActivity.this).saveBitmap("idCardHeaderCrop.jpg", result);
                // Both bitmaps are checked before recycling, so if the helper returned the same
                // object it is not recycled twice.
                if (!bitmap.isRecycled()) bitmap.recycle();
                if (!result.isRecycled()) result.recycle();
            }
        });
    }

    public void switchCamera() {
        releaseCamera();
        // Wraps around the device camera count: with two cameras, index 1 becomes 0 and 0 becomes
        // 1.
        cameraIndex = (cameraIndex + 1) % Camera.getNumberOfCameras();
        camera = openCamera(cameraIndex);
        if (surfaceHolder != null)
            bindPreview(camera, surfaceHolder);
    }

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_camera_user_photo;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onPerfectClick(View v, boolean isFastDoubleClick) {
        int id = v.getId();
        // Taps flagged by isFastDoubleClick are ignored.
        if (isFastDoubleClick) return;
        // First tap: marks a shot as taken, applies the flash for the current flashMode and
        // captures. Second tap: returns imagePath and closes.
        if (id == R.id.mCameraConfim) {
            if (!confirmButton.isSelected()) {
                confirmButton.setSelected(true);
                switch (flashMode) {
                    case 0:
                        cameraHelper.enableTorchUnlessOff(camera);
                        break;
                    case 1:
                        cameraHelper.enableTorchUnlessOn(camera);
                        break;
                    case 2:
                        cameraHelper.enableTorchUnlessAuto(camera);
                        break;
                }
                takePicture();
            } else {
                Intent intent = new Intent();
                intent.putExtra("image_path", imagePath);
                setResult(17, intent);
                finish();
            }
        } else if (id == R.id.mCameraFlash) {
            if (cameraIndex == 1) return;
            Camera.Parameters parameters;
            parameters = camera.getParameters();
            // Each tap moves to the next mode (0 to 1 to 2 and back to 0) and pushes the matching
            // flash parameter to the camera at once.
            switch (flashMode) {
                case 0:
                    flashMode = 1;
                    flashButton.setImageResource(R.mipmap.camera_flash_on);
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(parameters);
                    break;
                case 1:
                    flashMode = 2;
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    camera.setParameters(parameters);
                    flashButton.setImageResource(R.mipmap.camera_flash_off);
                    break;
                case 2:
                    flashMode = 0;
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                    flashButton.setImageResource(R.mipmap.camera_flash_off);
                    break;
            }
        } else if (id == R.id.mCameraSwitch) {
            switchCamera();
        } else if (id == R.id.mCameraClose) {
            // After a shot, close means retake: the camera is reopened and startPreview clears the
            // selection. Before any shot, it closes the screen.
            if (confirmButton.isSelected()) {
                releaseCamera();
                startPreview();
            } else {
                finish();
            }
        }
    }

    @Override
    public void bindListeners() {
        confirmButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        cameraHelper = CameraHelper.getInstance();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // These screen dimensions set the size of the surface view and are passed to the size
        // helpers in configureCamera.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        startPreview();
    }

    public final void bindPreview(Camera camera, SurfaceHolder surfaceHolder) {
        if (camera == null) return;
        try {
            // Parameters are applied and the display and orientation are set before startPreview.
            // If setPreviewDisplay throws, the error is printed and no preview starts.
            configureCamera(camera);
            camera.setPreviewDisplay(surfaceHolder);
            cameraHelper.setCameraDisplayOrientation(this, cameraIndex, camera);
            camera.startPreview();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    public final void configureCamera(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        // Continuous picture focus is used only where the device lists it, so other devices keep
        // their default focus mode.
        if (parameters.getSupportedFocusModes().contains(
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        // Both size lookups are given the screen height first and the width second.
        Camera.Size previewSize = cameraHelper.getOptimalSize(parameters.getSupportedPreviewSizes(), screenHeight, screenWidth);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        Camera.Size pictureSize = cameraHelper.findExactSize(parameters.getSupportedPictureSizes(), screenHeight, screenWidth);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        camera.setParameters(parameters);
        int screenWidth = pictureSize.width;
        int screenHeight = pictureSize.height;
        // The this. qualifier picks the screen-size fields, not the picture-size locals declared
        // just above, so the surface fills the screen.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.screenWidth, this.screenHeight);
        surfaceView.setLayoutParams(params);
    }
}
