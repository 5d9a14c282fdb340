// Stand-in for Huawei ScanKit's RemoteView (com.huawei.hms:scan, served by no registry here): a
// camera view that reads QR codes from its preview frames with ZXing and reports the first one.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.huawei.hms.ml.scan.HmsScan;

import java.io.IOException;
import java.util.List;

public class RemoteView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private final SurfaceView surface;
    public Camera camera;
    private boolean lightOn;
    private boolean done;
    private OnResultCallback resultCallback;
    private OnLightVisibleCallBack lightCallback;

    RemoteView(Activity activity) {
        super(activity);
        surface = new SurfaceView(activity);
        addView(surface);
        surface.getHolder().addCallback(this);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
        if (camera != null || getContext().checkSelfPermission(android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            camera = Camera.open(0);
        } catch (RuntimeException e) {
            return;
        }
        camera.setPreviewCallback(this);
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        if (lightCallback != null) {
            lightCallback.onVisibleChanged(modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH));
        }
        if (surface.getHolder().getSurface() != null && surface.getHolder().getSurface().isValid()) {
            surfaceCreated(surface.getHolder());
        }
    }

    public void onPause() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            lightOn = false;
        }
    }

    public void onStop() {
    }

    public void onDestroy() {
        onPause();
    }

    public boolean getLightStatus() {
        return lightOn;
    }

    public void switchLight() {
        if (camera == null) {
            return;
        }
        Camera.Parameters p = camera.getParameters();
        p.setFlashMode(lightOn ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(p);
        lightOn = !lightOn;
    }

    public void setOnLightVisibleCallback(OnLightVisibleCallBack callback) {
        lightCallback = callback;
    }

    public void setOnResultCallback(OnResultCallback callback) {
        resultCallback = callback;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (done || data == null || cam == null) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        if (size == null || data.length < size.width * size.height) {
            return;
        }
        HmsScan scan = ScanUtil.decode(new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false));
        if (scan != null && resultCallback != null) {
            done = true;
            resultCallback.onResult(new HmsScan[]{scan});
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                onPause();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public static class Builder {
        private Activity activity;

        public Builder setContext(Activity activity) {
            this.activity = activity;
            return this;
        }

        /**
         * In this stub the rectangle is ignored and the whole preview frame is decoded, whereas
         * ScanKit's Builder limits scanning to the given bounding box.
         */
        public Builder setBoundingBox(Rect rect) {
            return this;
        }

        /**
         * In this stub the formats are ignored and each frame is decoded with ScanUtil.decode,
         * whereas ScanKit's Builder limits scanning to the given barcode formats.
         */
        public Builder setFormat(int format, int... formats) {
            return this;
        }

        public Builder setIsCustomView(boolean custom) {
            return this;
        }

        public RemoteView build() {
            return new RemoteView(activity);
        }
    }
}
