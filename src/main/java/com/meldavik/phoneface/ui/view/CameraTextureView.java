/*
 * A TextureView that shows a camera preview and only opens the camera after four checks pass:
 * runtime permissions, the algorithm SDK license, a supplied CameraFaceConfig and a non-null
 * surface. Construction initialises the SDK, stores its authorize() status and reads the license
 * expiry from an asset. The camera then opens from onSurfaceTextureAvailable, or from onResume
 * when a surface is already cached. Once the driver is open, startLiveDetect creates and starts a
 * CameraFaceHandler, either right away or later when auto-detect is off. onPause quits that
 * handler before closing the driver, and other components read this state through the ICameraView
 * getters.
 */
package com.meldavik.phoneface.ui.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;
import android.view.TextureView;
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

/**
 * Camera 视图
 */
public class CameraTextureView extends TextureView implements TextureView.SurfaceTextureListener, ICameraView {
    public static final String TAG = "CameraTextureView";
    /**
     * 默认分辨率
     */
    public static final int sWidth = 480;
    /**
     * Together with sWidth this gives the 480x640 default that onMeasure uses both for the aspect
     * ratio and as the fallback size when a spec is AT_MOST or UNSPECIFIED.
     */
    public static final int sHeight = 640;
    public Context mContext;
    // 是否设置竖屏
    public boolean isPortrait = true;
    // SurfaceTexture是否已缓存
    public boolean hasSurface;
    /**
     * Cached so onResume can reopen the camera on the same surface; it is not cleared when the
     * surface is destroyed, so hasSurface is the field to test.
     */
    public SurfaceTexture mSurfaceTexture;
    // 相机配置
    public CameraFaceConfig mFaceConfig;
    // 相机管理类
    public CameraManager mCameraManager;
    // 相机处理Handler，用于启动控制相机识别
    public CameraFaceHandler mBaseCameraHandler;
    // 相机会话回调
    public CameraFaceCallback mFaceCallback;

    // 算法授权相关
    // 授权状态码
    public int mLicStatus = 0;
    // toast消息默认不显示
    public boolean isShowToast = false;
    // 授权时间
    public String mLicenseTime = "";
    // 是否永久使用
    public boolean isPermanent = false;
    /**
     * Read only in onMeasure, so a change takes effect at the next measure pass.
     */
    public boolean isMirror;

    /**
     * 是否自动检测，默认为true，打开相机后自动调用startLiveDetect开始检测；调用setAutoDetect(false)，
     * 则需要主动调用startLiveDetect开始检测
     */
    public boolean isAutoDetect = true;

    public CameraTextureView(Context context) {
        super(context);
        init(context);
    }

    public CameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor runs this; the license status is read once here, so each later isLicOk
     * check sees this value rather than a fresh authorize() result.
     */
    private void init(Context context) {
        this.mContext = context;
        // The manager gets the application context and this view.
        mCameraManager = new CameraManager(getContext().getApplicationContext(), this);
        // The initial value follows the current screen orientation; setPortrait can override it
        // before the view is measured.
        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        setSurfaceTextureListener(this);
        // 初始化算法SDK
        SsDuck.getInstance().init(getContext());
        // 获取授权状态码
        mLicStatus = SsDuck.getInstance().authorize();
        // 获取授权时间
        readLicenseTime();
    }

    /**
     * 打开Camera设备
     * @param surfaceTexture 预览用的SurfaceTexture
     */
    private void initCamera(SurfaceTexture surfaceTexture) {
        // The checks run in a fixed order: permissions, license, config, surface, already-open.
        // Every failure except the null surface only logs or reports and returns, leaving the
        // camera closed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above both storage-write and camera permission are required; below
            // that, permissions are granted at install time, so the check is skipped.
            if(mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED || mContext.checkSelfPermission(Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
                Logs.e(TAG, "camera未授权...");
                return;
            }
        }

        // 判断上面创建算法SDK是否授权成功
        if(!isLicOk()) {
            // isLicOk has already shown its toast and called onLivingError, so nothing more is
            // reported here.
            return;
        }
        // 同时判断授权时间
        if(!isPermanent) {
            // This runs on every successful license check, before the config is tested;
            // mLicenseTime stays empty if the asset lacked the field.
            showToast("测试版，到期："+mLicenseTime);
        }

        if(mFaceConfig == null){
            Logs.e(TAG, "CameraFaceConfig is null!");
            return;
        }

        // Unlike the earlier checks, this one throws instead of returning quietly.
        if (surfaceTexture == null) {
            throw new IllegalStateException("surfaceTexture is null");
        }
        // Prevents a second open when onResume and onSurfaceTextureAvailable both call initCamera
        // for the same surface.
        if (mCameraManager.isOpen()) {
            Logs.w(TAG, "Camera is opened！");
            return;
        }
        Logs.i(TAG, "initCamera...");
        try {
            mCameraManager.openDriver(surfaceTexture, mFaceConfig.getCameraId());
            // With auto-detect off, the preview runs but no CameraFaceHandler exists until
            // startLiveDetect is called.
            if(isAutoDetect) {
                startLiveDetect();
            }
        } catch (IOException ioe) {
            Logs.e(TAG, ioe);
        } catch (RuntimeException e) {
            // A RuntimeException from openDriver is logged, and this toast appears even when
            // isShowToast is false.
            Logs.e(TAG, "摄像头初始化失败", e);
            Toast.makeText(getContext().getApplicationContext(), "请检查Camera权限", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 判断算法SDK的授权状态
     * @return 授权是否有效
     */
    private boolean isLicOk(){
        // Maps the stored status to a message and a LiveCode, and any non-negative status passes.
        // Three statuses (-20, -21, -23) share ERROR_LICENSE_TIMEOUT, and any other negative value
        // falls back to ERROR_LICENSE_NOT_EXIST. For example, status -5 shows the raw code in the
        // toast and reports NOT_EXIST.
        boolean ret = true;

        LiveCode eCode = null;
        // 授权文件不存在
        if(getLicStatus() == -18) {
            showToast("授权失败，授权文件不存在");
            ret = false;
            eCode = LiveCode.ERROR_LICENSE_NOT_EXIST;
        }
        // 授权过期
        else if(getLicStatus() == -20) {
            showToast("授权失败，过期"+mLicenseTime);
            ret = false;
            eCode = LiveCode.ERROR_LICENSE_TIMEOUT;
        }
        // 日期回调
        else if(getLicStatus() == -21) {
            showToast("授权失败，日期回调");
            ret = false;
            eCode = LiveCode.ERROR_LICENSE_TIMEOUT;
        }
        // 系统时间不正确
        else if(getLicStatus() == -23) {
            showToast("授权失败，系统时间不正确");
            ret = false;
            eCode = LiveCode.ERROR_LICENSE_TIMEOUT;
        }
        // 包名不匹配
        else if(getLicStatus() == -7) {
            showToast("授权失败，包名不匹配");
            ret = false;
            eCode = LiveCode.ERROR_LICENSE_PACKAGE_NOT_MATCH;
        }
        // 授权文件不匹配
        else if(getLicStatus() == -188) {
            showToast("授权失败，授权文件不匹配");
            ret = false;
            eCode = LiveCode.ERROR_LICENSE_NOT_MATCH;
        }
        else if(getLicStatus() < 0) {
            showToast("授权失败 "+ mLicStatus);
            ret = false;
            eCode = LiveCode.ERROR_LICENSE_NOT_EXIST;
        }
        // Only failures reach the callback; success is silent.
        if(!ret){
            livingError(eCode);
        }
        return ret;
    }

    /**
     * The error is dropped when no callback is set, for example after onDestroy or before
     * setFaceCallback.
     */
    private void livingError(LiveCode eCode){
        if(mFaceCallback != null){
            mFaceCallback.onLivingError(eCode);
        }
    }

    /**
     * 解析授权时间
     */
    private void readLicenseTime(){
        try {
            // The LicenseTime value must split on spaces into at least two tokens, and the second
            // token becomes mLicenseTime. A second token of Permanent marks the license as never
            // expiring; any other token is kept as the expiry text shown in toasts.
            InputStream is0 = mContext.getAssets().open("MeldaVikLive.lic");
            String strLicenseTime = CustomUtil.getLicenseTimeString(is0, "LicenseTime");
            if(strLicenseTime == null) return;
            String[] as = strLicenseTime.split(" ");
            if(as == null) return;
            if(as.length < 2) return;
            mLicenseTime = as[1];
            Logs.i(TAG, "licenseTime = "+mLicenseTime);
            if("Permanent".equals(mLicenseTime)){
                isPermanent = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * All license messages pass through this gate; the camera-failure toast in initCamera does
     * not.
     */
    private void showToast(String message){
        if(isShowToast){
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
    }

    public int getLicStatus(){
        return mLicStatus;
    }

    public String getLicenseTime(){
        return mLicenseTime;
    }

    /**
     * 是否竖屏拍照
     * @param isPortrait 默认根据屏幕方向决定，可配置竖屏拍照
     */
    public void setPortrait(boolean isPortrait) {
        this.isPortrait = isPortrait;
    }

    public void setMirror(boolean isMirror){
        this.isMirror = isMirror;
    }

    /**
     * 设置Camera相机配置
     * @param faceConfig CameraFaceConfig
     */
    public void setFaceConfig(CameraFaceConfig faceConfig){
        this.mFaceConfig = faceConfig;
    }

    /**
     * 设置相机采集回调，传入null时忽略
     * @param faceCallback 回调
     */
    public void setFaceCallback(CameraFaceCallback faceCallback){
        // A null argument keeps the previous callback, so only onDestroy clears it.
        if(faceCallback != null){
            this.mFaceCallback = faceCallback;
        }
    }

    /**
     * 设置是否弹出toast，默认不显示
     * @param showToast 是否显示
     */
    public void setShowToast(boolean showToast){
        isShowToast = showToast;
    }

    /**
     * This must be set before the camera opens, because it is read only inside initCamera.
     */
    public void setAutoDetect(boolean autoDetect){
        isAutoDetect = autoDetect;
    }

    @Override
    public CameraManager getCameraManager() {
        return mCameraManager;
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    @Override
    public CameraFaceHandler getBaseCameraHandler() {
        return mBaseCameraHandler;
    }

    @Override
    public CameraFaceConfig getFaceConfig() {
        return mFaceConfig;
    }

    @Override
    public CameraFaceCallback getFaceCallback() {
        return mFaceCallback;
    }

    /**
     * Returns 0 once onDestroy has nulled the manager.
     */
    @Override
    public int getOrientation() {
        return mCameraManager == null ? 0 : mCameraManager.getOrientation();
    }

    /**
     * Sizes the view to the preview aspect ratio by growing one side, never shrinking it. Each
     * side starts as the spec size for EXACTLY, the smaller of the default image size and the spec
     * for AT_MOST, or the default image size otherwise; the shorter side is then enlarged.
     * Example: portrait with EXACTLY 1080x1080 gives ratio 0.75, and since 1.0 > 0.75 the height
     * becomes 1080/0.75 = 1440, so the view measures 1080x1440, taller than its parent.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Logs.i(TAG, "获取显示区域参数");
        float radio;
        if (isPortrait) {
            radio = (float) sWidth / sHeight;
        } else {
            radio = (float) sHeight / sWidth;
        }
        Logs.d(TAG, "获取显示区域参数 radio:" + radio);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int imgWidth = isPortrait ? 480 : 640;
        int imgHeight = isPortrait ? 640 : 480;
        int surfaceWidth = imgWidth;
        int surfaceHeight = imgHeight;
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                // layout_width  设置为精确值或match_parent时进入;
                surfaceWidth = widthSize;
                break;
            case MeasureSpec.AT_MOST:
                surfaceWidth = Math.min(imgWidth, widthSize);
                break;
        }
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                surfaceHeight = heightSize;
                break;
            case MeasureSpec.AT_MOST:
                surfaceHeight = Math.min(imgHeight, heightSize);
                break;
        }
        Logs.i(TAG, "CSV选择宽度:" + surfaceWidth + "  设定高度:" +surfaceHeight);

        // 按预览比例扩展宽或高
        if ((float) surfaceWidth / surfaceHeight > radio) {
            surfaceHeight = (int) (surfaceWidth / radio);
        } else {
            surfaceWidth = (int) (surfaceHeight * radio);
        }
        setMeasuredDimension(surfaceWidth, surfaceHeight);
        Logs.i(TAG, "CSV设定宽度:" + widthSize + "  设定高度:" +heightSize);
        Logs.i(TAG, "CSV实际宽度:" + surfaceWidth + "  实际高度:" +surfaceHeight);
        Logs.i(TAG, "显示比例："+ (float)surfaceWidth/surfaceHeight);
        if(isMirror){
            Matrix matrix = new Matrix();
            // Flips horizontally about the centre of the measured width; with integer division, an
            // odd width pivots half a pixel to the left.
            matrix.setScale(-1, 1, surfaceWidth / 2, 0);
            setTransform(matrix);
        }
    }

    /**
     * The handler is quit and nulled before the driver closes, and nulling it lets a later
     * startLiveDetect create a new one.
     */
    public void onPause() {
        // 先释放识别CameraFaceHandler资源
        if (mBaseCameraHandler != null) {
            mBaseCameraHandler.quit();
            mBaseCameraHandler = null;
        }
        if (mCameraManager != null) {
            mCameraManager.closeDriver();
        }
        Logs.i(TAG, "onPause..." + hasSurface);
    }

    /**
     * Without a cached surface, nothing happens here; onSurfaceTextureAvailable opens the camera
     * when the surface arrives.
     */
    public void onResume() {
        Logs.i(TAG, "onResume..." + hasSurface);
        // 已有Surface时重新打开相机
        if(hasSurface){
            initCamera(mSurfaceTexture);
        }
    }

    /**
     * 释放相机数据回调及相机资源
     */
    public void onDestroy() {
        // The callback is cleared first so no further errors are delivered; once the manager is
        // nulled, getOrientation returns 0.
        mFaceCallback = null;
        if (mCameraManager != null) {
            mCameraManager.destroy();
            mCameraManager = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Caches the surface and sets the flag for onResume, then tries to open the camera right
        // away.
        mSurfaceTexture = surface;
        hasSurface = true;
        initCamera(mSurfaceTexture);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself; the cached
        // reference remains, but hasSurface now stops onResume from using it.
        hasSurface = false;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * 构建相机识别线程Handler
     */
    public void startLiveDetect() {
        // Does nothing while a handler exists; onPause clears it, so the next open starts a new
        // one.
        if (mBaseCameraHandler == null) {
            mBaseCameraHandler = new CameraFaceHandler(this);
            mBaseCameraHandler.start();
        }
    }
}
