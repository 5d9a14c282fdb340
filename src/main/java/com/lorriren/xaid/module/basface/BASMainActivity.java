/*
 * Shows a camera preview on a full-screen SurfaceView, turns the first complete NV21 preview frame
 * into a JPEG in the external cache, and reports its path, or a negative error code, to
 * BASFaceHelper before finishing. The camera is opened from onResume or, after a first-time grant,
 * from onRequestPermissionsResult. openCamera starts the preview itself when the surface already
 * exists; otherwise surfaceCreated starts it. onPause releases the camera, and the done flag stops
 * later frames and reopening once a result has been sent.
 */
package com.lorriren.xaid.module.basface;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.icbc.bas.face.base.Result;
import com.icbc.bas.face.utils.BASFaceHelper;
import com.meldavik.phoneface.ui.camera.open.GingerbreadOpenCameraInterface;
import com.meldavik.phoneface.ui.config.CameraFaceConfig;
import com.meldavik.utils.FileUtils;
import com.meldavik.yuvtorgb.ImageNdk;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Host screen of the BAS face capture: shows the camera chosen by the config's cameraFacing
 * (1 front), takes the first preview frame as the face image, writes it as a JPEG and returns its
 * path through BASFaceHelper.
 */
public class BASMainActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    public static final String RESULT_IMAGE_PATH = "imagePath";
    public Camera camera;
    public SurfaceView preview;
    /**
     * Set by the first result, success or failure; openCamera and onPreviewFrame check it, so
     * after a result no camera is reopened and no further frame is saved.
     */
    public boolean done;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        setContentView(preview);
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as when the permission request is interrupted, is handled as a
        // denial with code -1.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            fail(-1, "没有相机权限");
        } else {
            openCamera();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    private void openCamera() {
        // Guards against opening a second camera, since onResume and the permission callback can
        // both call this, and against reopening after a result.
        if (camera != null || done) {
            return;
        }
        int facing = 1;
        try {
            facing = new JSONObject(getIntent().getStringExtra(BASFaceHelper.EXTRA_CONFIG)).optInt("cameraFacing", 1);
        } catch (Exception e) {
            // no config: the front camera
        }
        try {
            // Any config value other than 1 selects the back camera; open failures arrive as
            // RuntimeException and end the capture with code -2.
            camera = GingerbreadOpenCameraInterface.open(facing == 1 ? CameraFaceConfig.CAMERA_FRONT : CameraFaceConfig.CAMERA_BACK);
            camera.setPreviewCallback(this);
            // If the surface was created before the camera existed, surfaceCreated already ran
            // with a null camera, so the preview is started here instead.
            if (preview.getHolder().getSurface() != null && preview.getHolder().getSurface().isValid()) {
                surfaceCreated(preview.getHolder());
            }
        } catch (RuntimeException e) {
            fail(-2, "相机打开失败");
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (done || data == null) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        int[] wh = {size.width, size.height};
        // NV21 needs width*height*3/2 bytes, e.g. 640x480 gives 460800; shorter buffers are
        // skipped and the next frame is tried.
        if (data.length < wh[0] * wh[1] * 3 / 2) {
            return;
        }
        byte[] bgr = new byte[wh[0] * wh[1] * 3];
        ImageNdk.nativeNV21ToBGR24(data, bgr, wh, 0);
        int[] pixels = new int[wh[0] * wh[1]];
        for (int i = 0; i < pixels.length; i++) {
            // Each pixel's three bytes come in B, G, R order, so byte i*3+2 becomes red, i*3+1
            // green and i*3 blue, with alpha forced to 0xff.
            pixels[i] = 0xff000000 | (bgr[i * 3 + 2] & 0xff) << 16 | (bgr[i * 3 + 1] & 0xff) << 8 | (bgr[i * 3] & 0xff);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, wh[0], wh[1], Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        String path = getExternalCacheDir() + File.separator + "bas_face" + File.separator + "face_" + System.currentTimeMillis() + ".jpg";
        // A failed write ends the capture with code -3 rather than waiting for another frame.
        if (!FileUtils.writeFile(path, out.toByteArray())) {
            fail(-3, "图片保存失败");
            return;
        }
        // The path goes back both as the activity result extra and through onCaptureResult with
        // code 0.
        done = true;
        setResult(RESULT_OK, new Intent().putExtra(RESULT_IMAGE_PATH, path));
        BASFaceHelper.getInstance().onCaptureResult(this, new Result(0, path, ""));
        finish();
    }

    private void fail(int code, String msg) {
        done = true;
        setResult(RESULT_CANCELED);
        BASFaceHelper.getInstance().onCaptureResult(this, new Result(code, "", msg));
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                fail(-2, "相机打开失败");
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
