/*
 * Hosts a camera preview for live face detection, but opens the camera only after runtime
 * permissions, an SDK license check and a face config all pass. At construction, init starts the
 * SsDuck SDK, stores its authorize() status, creates a CameraManager and reads the license expiry
 * from an asset. The camera is opened by initCamera, reached from surfaceCreated or from onResume
 * once a surface exists; it opens the driver for the configured camera id, starts preview and, if
 * auto-detect is on, starts a CameraFaceHandler. setFaceConfig must be called before the surface
 * appears, and the host must forward onResume, onPause and onDestroy. License failures go to the
 * CameraFaceCallback as LiveCode errors.
 */
package com.meldavik.phoneface.ui.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import com.meldavik.phoneface.model.LiveCode;
import com.meldavik.phoneface.ui.camera.CameraManager;
import com.meldavik.phoneface.ui.config.CameraFaceCallback;
import com.meldavik.phoneface.ui.config.CameraFaceConfig;
import com.meldavik.phoneface.ui.config.CameraFaceHandler;
import com.meldavik.utils.CustomUtil;
import com.meldavik.utils.Logs;
import com.meltavik.face.SsDuck;

import java.io.IOException;
import java.io.InputStream;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback, ICameraView {

    public static final String TAG = CameraSurfaceView.class.getSimpleName();
    public CameraManager mCameraManager;
    public CameraFaceConfig mFaceConfig;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; onResume and onPause use it to choose
     * between opening the camera now and waiting for the holder callback.
     */
    public boolean hasSurface;
    public Context mContext;
    public SurfaceHolder mSurfaceHolder;
    public CameraFaceHandler mBaseCameraHandler;
    /**
     * Nominal preview size; onMeasure swaps it for landscape and uses its ratio (480/640 = 0.75 in
     * portrait) to size the view.
     */
    public static final int sHeight = 640;
    public static final int sWidth = 480;
    public boolean isPortrait = true;

    /**
     * Result of SsDuck authorize() at init; isLicOk treats any value of zero or more as licensed.
     */
    public int mLicStatus = 0;
    public boolean isShowToast = false;
    public String mLicenseTime = "";//授权有效期
    public boolean isPermanent = false;

    public CameraFaceCallback mFaceCallback;

    //是否自动开启活体检测
    public boolean isAutoDetect = true;

    /**
     * Because init sets isPortrait from the current configuration first, the argument assigned
     * afterwards is the value that takes effect.
     */
    public CameraSurfaceView(Context context, boolean isPortrait) {
        super(context);
        init(context);
        this.isPortrait = isPortrait;
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public CameraSurfaceView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {

        mContext = context;
        mSurfaceHolder = getHolder();
        mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceHolder.addCallback(this);
        // The SDK is initialized and authorized once per view instance, before any camera work, so
        // the license status is known by the time the surface is created.
        SsDuck.getInstance().init(getContext().getApplicationContext());
        mLicStatus = SsDuck.getInstance().authorize();
        mCameraManager = new CameraManager(getContext().getApplicationContext(), this);
        // This overrides the field default with the current configuration, so a value set by
        // setPortrait before init would be lost.
        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Runs last in init, so mLicenseTime and isPermanent are ready for the toast shown in
        // initCamera.
        readLicenseTime();
    }

    /**
     * Checks run in order (permissions, license, config, holder, already open), and each failure
     * returns without opening the camera. Only a null holder throws. hasSurface stays true after
     * an early return, so a later onResume calls this again.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    mContext.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Logs.e(TAG, "camera未授权...");
                return;
            }
        }
        // On failure, isLicOk has already shown a toast and notified the callback, so this only
        // stops.
        if (!isLicOk()) {
            return;
        }

        if (!isPermanent) {
            showToast("测试版，到期：" + mLicenseTime);
        }
        if (getFaceConfig() == null) {
            Logs.e(TAG, "CameraFaceConfig is null!");
            return;
        }
        if (surfaceHolder == null) {
            throw new IllegalStateException("SurfaceHolder is null");
        }
        // Guards against opening twice when both surfaceCreated and onResume reach here.
        if (getCameraManager().isOpen()) {
            Logs.w(TAG, "Camera is opened！");
            return;
        }
        try {
            // Preview must start before the handler is created, so detection begins on a running
            // camera.
            getCameraManager().openDriver(surfaceHolder, getFaceConfig().getCameraId());
            getCameraManager().startPreview();
            if(isAutoDetect){
                startLiveDetect();
            }
        } catch (IOException ioe) {
            Logs.e(TAG, ioe);
        } catch (RuntimeException e) {
            Logs.e(TAG, "摄像头初始化失败", e);
            Toast.makeText(mContext, "请检查Camera权限", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps the stored status to a toast and a LiveCode sent to the callback. -21 and -23 are both
     * reported as ERROR_LICENSE_TIMEOUT, and any other negative code as ERROR_LICENSE_NOT_EXIST.
     */
    private boolean isLicOk() {
        if (getLicStatus() == -18) {//授权文件不存在
            showToast("授权失败，授权文件不存在");
            livingError(LiveCode.ERROR_LICENSE_NOT_EXIST);
            return false;
        } else if (getLicStatus() == -20) {//过期
            showToast("授权失败，过期" + mLicenseTime);
            livingError(LiveCode.ERROR_LICENSE_TIMEOUT);
            return false;
        } else if (getLicStatus() == -21) {//回调
            showToast("授权失败，日期回调");
            livingError(LiveCode.ERROR_LICENSE_TIMEOUT);
            return false;
        } else if (getLicStatus() == -23) {//系统时间不正确
            showToast("授权失败，系统时间不正确");
            livingError(LiveCode.ERROR_LICENSE_TIMEOUT);
            return false;
        } else if (getLicStatus() == -7) {//包名不匹配
            showToast("授权失败，包名不匹配");
            livingError(LiveCode.ERROR_LICENSE_PACKAGE_NOT_MATCH);
            return false;
        } else if (getLicStatus() == -188) {//授权文件不匹配
            showToast("授权失败，授权文件不匹配");
            livingError(LiveCode.ERROR_LICENSE_NOT_MATCH);
            return false;
        } else if (getLicStatus() >= 0) {
            return true;
        } else {
            showToast("授权失败 " + mLicStatus);
            livingError(LiveCode.ERROR_LICENSE_NOT_EXIST);
            return false;
        }
    }

    /**
     * Does nothing when no callback is set, so license errors before setFaceCallback, or after
     * onDestroy, are silently dropped.
     */
    private void livingError(LiveCode liveCode){
        if(mFaceCallback!=null){
            mFaceCallback.onLivingError(liveCode);
        }
    }

    /**
     * Reads the "LicenseTime" entry of the bundled license asset. An IOException or a missing
     * value leaves mLicenseTime empty and isPermanent false, which makes initCamera show the trial
     * toast with an empty date.
     */
    private void readLicenseTime() {
        try {
            InputStream is = mContext.getAssets().open("MeldaVikLive.lic");
            String vl = CustomUtil.getLicenseTimeString(is, "LicenseTime");
            if(vl==null){
                return;
            }
            // The value must have at least two space-separated tokens; the second, trimmed,
            // becomes the expiry text. For example, "A B" gives "B".
            String[] vls = vl.split(" ");
            if(vls==null){
                return;
            }
            if(vls.length <2){
                return;
            }
            mLicenseTime = vls[1].trim();
            Logs.i(TAG, "licenseTime = " + mLicenseTime);
            // Only the exact token "Permanent" suppresses the trial-expiry toast in initCamera.
            if ("Permanent".equals(mLicenseTime)) {
                isPermanent = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * All toasts here are silent unless setShowToast(true) was called.
     */
    private void showToast(String msg) {
        if(isShowToast){
            Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            wm.getDefaultDisplay().getSize(point);
            // Places the toast a third of the way down from the top; on a 1920-pixel-tall display
            // the offset is 640.
            toast.setGravity(Gravity.TOP, 0, point.y / 3);
            toast.show();
        }
    }

    public boolean isPermanent() {
        return isPermanent;
    }

    public String getLicenseTime() {
        return mLicenseTime;
    }

    public int getLicStatus() {
        return mLicStatus;
    }

    public void setFaceConfig(CameraFaceConfig faceConfig) {
        mFaceConfig = faceConfig;
    }

    @Override
    public CameraFaceConfig getFaceConfig() {
        return mFaceConfig;
    }

    @Override
    public CameraFaceHandler getBaseCameraHandler() {
        return mBaseCameraHandler;
    }

    @Override
    public CameraManager getCameraManager() {
        return mCameraManager;
    }

    @Override
    public CameraFaceCallback getFaceCallback() {
        return mFaceCallback;
    }

    /**
     * A null argument is ignored, so this cannot clear a callback; only onDestroy does that.
     */
    public void setFaceCallback(CameraFaceCallback faceCallback) {
        if(faceCallback!=null){
            mFaceCallback = faceCallback;
        }
    }

    public void onResume() {
        Logs.i(TAG, "onResume..." + hasSurface);
        // Dropping the handler reference makes startLiveDetect create a fresh handler after
        // onPause quit the old one.
        mBaseCameraHandler = null;
        if (hasSurface) {
            initCamera(mSurfaceHolder);
        } else {
            // With no surface yet, opening the camera is left to surfaceCreated.
            mSurfaceHolder.addCallback(this);
            mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    /**
     * The detection handler is stopped before the preview and driver so it does not keep working
     * on a closed camera.
     */
    public void onPause() {
        if (mBaseCameraHandler != null) {
            mBaseCameraHandler.quit();
            mBaseCameraHandler = null;
        }
        if (mCameraManager != null) {
            mCameraManager.stopPreview();
            mCameraManager.closeDriver();
        }
        Logs.i(TAG, "onPause..." + hasSurface);
        if (!hasSurface) {
            mSurfaceHolder.removeCallback(this);
        }

    }

    /**
     * After this, the camera manager is gone and getOrientation returns 0; the view is not meant
     * to be resumed.
     */
    public void onDestroy() {
        mFaceCallback = null;
        if (mCameraManager != null) {
            mCameraManager.destroy();
            mCameraManager = null;
        }
    }

    /**
     * Creates at most one handler at a time; repeated calls while a handler exists do nothing.
     */
    public void startLiveDetect() {
        if (mBaseCameraHandler == null) {
            mBaseCameraHandler = new CameraFaceHandler(this);
            mBaseCameraHandler.start();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Logs.i(TAG, "获取显示区域参数");
        // Portrait gives 480x640 and landscape 640x480, so radio is width over height of the
        // preview.
        int vw = isPortrait ? sWidth : sHeight;
        int vh = isPortrait ? sHeight : sWidth;
        float radio = (float) vw / vh;
        Logs.d(TAG, "获取显示区域参数 radio:" + radio);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = vw;
        int height = vh;
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            width = widthSpecSize;
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSpecSize);
        }
        if (heightSpecMode == MeasureSpec.EXACTLY) {
            height = heightSpecSize;
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSpecSize);
        }
        Logs.i(TAG, "CSV选择宽度:" + width + "  设定高度:" + height);
        // Example in portrait with an exact 1080x1920 spec: specRadio is 0.5625, less than 0.75,
        // so width becomes 1920*0.75 = 1440. The measured view is then 1440x1920, wider than the
        // spec.
        float specRadio = (float) width / height;
        // Scale up the shorter side so the preview keeps its aspect ratio and fills the area
        if (specRadio > radio) {
            height = (int) (width / radio);
        } else {
            width = (int) (height * radio);
        }
        // With AT_MOST specs larger than the nominal size, the result stays 480x640 (or 640x480),
        // because the ratio already matches.
        setMeasuredDimension(width, height);
        Logs.i(TAG, "CSV设定宽度:" + widthSpecSize + "  设定高度:" + heightSpecSize);
        Logs.i(TAG, "CSV实际宽度:" + width + "  实际高度:" + height);
        Logs.i(TAG, "显示比例：" + (float) width / height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logs.i(TAG, "surfaceCreated..." + hasSurface);
        // The flag check keeps a repeated surfaceCreated from calling initCamera twice for the
        // same surface.
        if (!hasSurface && holder != null) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Only the driver is closed here; the detection handler keeps running until onPause quits it.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCameraManager != null) {
            mCameraManager.closeDriver();
        }
        hasSurface = false;
        Logs.i(TAG, "surfaceDestroyed..." + hasSurface);
    }

    public void setPortrait(boolean portrait) {
        isPortrait = portrait;
    }

    public void setShowToast(boolean showToast) {
        isShowToast = showToast;
    }

    @Override
    public int getOrientation() {
        // Returns 0 when onDestroy has already released the camera manager.
        return mCameraManager == null ? 0 : mCameraManager.getOrientation();
    }

    /**
     * 是否自动开启活体检测
     * @param flag true 自动开启
     */
    public void setAutoDetect(boolean flag){
        this.isAutoDetect = flag;
    }
}
