/*
 * Base activity for a camera liveness check: it keeps the screen on at full brightness, reads a
 * parameter string from the launch intent into a CameraFaceConfig, measures the screen, and lets
 * the subclass build its layout before permissions are checked and the view is set up. Permission
 * requests are routed through onRequestPermissionsResult to a stored PermissionCallback; a denial
 * ends the activity with RESULT_CODE_NO_PERMISSION. The mSuccess field, shared by the permission
 * callback and onResume, decides whether a resume starts the camera view or ends the activity as
 * cancelled. Every finishing path goes through setResultCode, which sets the result code and calls
 * finish.
 */
package com.meldavik.live;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import com.meldavik.Constants;
import com.meldavik.callback.IMeldaVikFaceCallback;
import com.meldavik.phoneface.ui.config.CameraFaceCallback;
import com.meldavik.phoneface.ui.config.CameraFaceConfig;
import com.meldavik.phoneface.ui.view.CameraSurfaceView;
import com.meldavik.util.MediaUtil;
import com.meldavik.utils.CommonUtil;
import com.meldavik.utils.Logs;

import java.io.File;

/**
 * 活体检测基类。
 * 1.在这里封装活体检测权限管理以及相关的基础操作，达到Activity的解耦。
 *
 */
public abstract class BaseLiveActivity extends Activity implements CameraFaceCallback
{
    public static final String TAG = "BaseLiveActivity";

    /**
     * Keys are built from the simple class name, so EXTRA_PARAM is "BaseLiveActivity.param".
     */
    public static final String EXTRA_PARAM = BaseLiveActivity.class.getSimpleName() + ".param";
    public static final String RESULT_PATH = BaseLiveActivity.class.getSimpleName() + ".result_path";
    public static final String RESULT_LIVE_IMAGE_PATH = BaseLiveActivity.class.getSimpleName() + ".result_live_image_path";

    /**
     * These codes go to setResult through setResultCode and are read by whatever started this
     * activity.
     */
    public static final int RESULT_CODE_TIMEOUT_NO_FACE      = 1001;
    public static final int RESULT_CODE_TIMEOUT_NO_ACTION    = 1002;
    public static final int RESULT_CODE_OVER_MOTION          = 1003;
    public static final int RESULT_CODE_HACK                 = 1004;
    public static final int RESULT_CODE_LICENSE_TIMEOUT      = 1005;
    public static final int RESULT_CODE_LICENSE_NOT_EXIST    = 1006;
    public static final int RESULT_CODE_LICENSE_PACKAGE_NOT_MATCH = 1007;
    public static final int RESULT_CODE_LICENSE_NOT_MATCH = 1008;
    public static final int RESULT_CODE_CANCEL               = 1009;
    public static final int RESULT_CODE_NO_PERMISSION        = 1010;

    public CameraFaceConfig mFaceConfig;
    public String mParams;
    /**
     * This default path under external storage is replaced in initParameters by a path under the
     * app cache directory.
     */
    public String MeldaVikLivePath=  Environment.getExternalStorageDirectory().getPath() + File.separator + "MeldaVik_Face_Live" + File.separator;
    public String MeldaVikLiveImgPath= MeldaVikLivePath + "face_imgs" + File.separator;

    public int   mScreenWidth    = 0;
    public int   mScreenHeight   = 0;

    /**
     * Filled by calculateScreenSize and always portrait-shaped, with width no greater than height.
     */
    public int   mPreviewWidth = 0;
    public int   mPreviewHeight = 0;

    public CameraSurfaceView mCameraView;

    public boolean isVoiceOn     = true;

    public interface PermissionCallback
    {
        //-----------------------------------------------------------------------------------------
        // 封装一个权限请求回调接口，用于在OnRequestPermissionsResult中调用
        //-----------------------------------------------------------------------------------------
        void onCall(boolean isGranted);
    }

    /**
     * 设置界面布局。
     * 交给子类完成界面层次的确定。
     */
    public abstract void setRootLayout();

    /**
     * 计算屏幕宽高。
     */
    public void calculateScreenSize()
    {
        DisplayMetrics metrics = new DisplayMetrics();

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        wm.getDefaultDisplay().getMetrics(metrics);

        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        int rotation = getScreenRotation();
        // Rotations 0 and 180 are portrait and 90 and 270 are landscape. For example, metrics of
        // 1080x2340 at ROTATION_90 give mScreenWidth 2340 and mScreenHeight 1080. Any other value
        // leaves both fields unchanged.
        switch (rotation)
        {
            case Surface.ROTATION_0:
            {   // 0
                mScreenWidth = Math.min(screenWidth, screenHeight);
                mScreenHeight = Math.max(screenWidth, screenHeight);
            }break;

            case Surface.ROTATION_90:
            {   // 90
                mScreenWidth = Math.max(screenWidth, screenHeight);
                mScreenHeight = Math.min(screenWidth, screenHeight);
            }break;

            case Surface.ROTATION_180:
            {   // 180
                mScreenWidth = Math.min(screenWidth, screenHeight);
                mScreenHeight = Math.max(screenWidth, screenHeight);
            }break;

            case Surface.ROTATION_270:
            {   // 270
                mScreenWidth = Math.max(screenWidth, screenHeight);
                mScreenHeight = Math.min(screenWidth, screenHeight);
            }break;
        }

        // A landscape screen is swapped into a portrait preview, so 2340x1080 becomes a 1080x2340
        // preview.
        if (mScreenWidth > mScreenHeight)
        {
            int srcWidth = mScreenWidth;
            int srcHeight = mScreenHeight;
            mPreviewWidth = srcHeight;
            mPreviewHeight = srcWidth;
        }
        else
        {
            mPreviewWidth = mScreenWidth;
            mPreviewHeight = mScreenHeight;
        }
    }

    /**
     * 计算出Preview的宽高。
     */
    public void calculatePreviewSize()
    {
    }

    /**
     * 获取屏幕旋转角度
     * @return 屏幕旋转角度
     */
    public int getScreenRotation()
    {
        // Returns one of the Surface.ROTATION_* constants that the switch in calculateScreenSize
        // handles.
        return getWindowManager().getDefaultDisplay().getRotation();
    }

    /**
     * 权限请求回调
     */
    public PermissionCallback mPermissionCallback;

    /**
     * The three permissions are requested together, and the check passes only when all of them are
     * granted.
     */
    public final String PERMISSIONS[] =
            {
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };

    /**
     * onRequestPermissionsResult compares against this code so that results from other requests
     * are ignored.
     */
    public final int PERMISSION_REQUEST_CODE = 136;

    /**
     * Moves 0 -> 1 on the first onResume and 1 -> 2 on a later one. A granted permission sets it
     * back to 0.
     */
    public int mSuccess = 0;     // 0: 待启动相机, 1: 相机已启动, 2: 已结束

    public Integer[] getSequences()
    {
        // A missing config gives an empty array instead of a NullPointerException.
        if (null == mFaceConfig) return new Integer[0];
        return mFaceConfig.getCheckActionList().toArray(new Integer[mFaceConfig.getCheckActionList().size()]);
    }

    public int getActionIndex(int action)
    {
        // Unlike getSequences, this needs mFaceConfig to be set first. It returns the first
        // matching position, so with a duplicated action the earlier index wins, and -1 means the
        // action is absent.
        for (int idx = 0; idx < mFaceConfig.getCheckActionList().size(); idx++)
        {
            if (mFaceConfig.getCheckActionList().get(idx).intValue() == action) return idx;
        }

        return -1;
    }

    /**
     * 检测权限请求。
     */
    public void checkPermissions()
    {
        privateCheckPermissions(new PermissionCallback() {
            @Override
            public void onCall(boolean isGranted) {
                // A denial calls setResultCode, which finishes the activity.
                if (!isGranted)
                {       // 用户未授权，则返回
                    Logs.i(TAG, "用户未授权...");
                    setResultCode(RESULT_CODE_NO_PERMISSION);
                }
                else
                {
                    Logs.d(TAG, "用户授予了权限...");

                    // Going back to state 0 makes the next onResume start the camera view instead
                    // of treating that resume as a cancel.
                    mSuccess = 0;
                }
            }
        });
    }

    /**
     * 初始化参数。
     */
    public void initParameters()
    {
        // The extra is passed to parseParamsXml as its path argument; if the extra is missing,
        // this value is null.
        mParams = getIntent().getStringExtra(EXTRA_PARAM);
        // 取用户方的缓存目录
        File cacheDir = getExternalCacheDir();
        // getExternalCacheDir can return null when external storage is unavailable, so the
        // internal cache directory is used instead.
        if (null == cacheDir) cacheDir = getCacheDir();
        MeldaVikLivePath= cacheDir.getAbsolutePath() + File.separator + "MeldaVik_Face_Live" + File.separator;
        MeldaVikLiveImgPath= MeldaVikLivePath + "face_imgs" + File.separator;

        String xmlpath = mParams;
        CameraFaceConfig config = new CameraFaceConfig();
        boolean parseSuccess = CommonUtil.parseParamsXml(xmlpath, config);

        // A parse failure is only logged; the freshly constructed config is still used below.
        if (!parseSuccess)
        {
            Logs.e(TAG, "msg:" + CommonUtil.sMessage);

            Logs.w(TAG, "启用默认参数...");
        }

        mFaceConfig = config;

        // 设置超时时间
        Constants.TIME_OUT_DELAY_MS = (long) mFaceConfig.getTimeoutS() *1000;

        isVoiceOn = mFaceConfig.isAudio();

        // Hack detection is forced on regardless of the parsed parameters.
        mFaceConfig.setHackDetect(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: the config and screen sizes are ready before the subclass lays out
        // its views, and the permission check runs before initializeView.
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); /*保持屏幕常亮*/

        setLight(this, 255); /*设置最大亮度*/

        // *传入相关的参数*
        initParameters();

        // 计算出屏幕实际的宽高
        calculateScreenSize();

        //设置Layout
        setRootLayout();

        calculatePreviewSize();

        // 检查权限，如果未授权，请系统弹出框授权
        checkPermissions();

        //初始化View
        initializeView();
    }

    /**
     * 子类实现，用来初始化一些UI界面。
     */
    public void initializeView()
    {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mCameraView stays null unless a subclass assigns it, so every lifecycle call checks it
        // first.
        if (mCameraView != null) {
            mCameraView.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCameraView != null) {
            mCameraView.onPause();
        }
        // The media player is released on every pause, not only when the activity is destroyed.
        releaseResource();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logs.i(TAG, "onRequestPermissionsResult...");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //---------------------------------------------------------------------------
        // 在此处统一处理权限回调,然后通过接口回调处理后面的过程
        //---------------------------------------------------------------------------
        if (requestCode == PERMISSION_REQUEST_CODE)
        {
            boolean isAgreed = grantResults.length > 0;
            // All requested permissions must be granted. If the arrays come back empty, the loop
            // does not run and the callback gets false.
            for (int idx = 0; idx < permissions.length; idx++)
            {
                boolean isGranted = grantResults[idx] == PackageManager.PERMISSION_GRANTED;
                Logs.d(TAG, String.format("%s获得<%s>权限.", isGranted? "已" : "未", permissions[idx]));

                isAgreed = isAgreed && isGranted;
            }

            // The callback is stored only when privateCheckPermissions actually sent a request.
            if (null != mPermissionCallback)
            {
                mPermissionCallback.onCall(isAgreed);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Logs.i(TAG, "onResume...");

        // The first resume starts the camera view. A resume while still in state 1 means the user
        // left and came back, so the check ends as cancelled.
        if (mSuccess == 0)
        {
            if (mCameraView != null)
            {
                mCameraView.onResume();
            }

            mSuccess = 1;
        }
        else if (mSuccess == 1)
        {
            mSuccess = 2;

            // 设置结果
            Logs.d("onResume => finish.");

            setResultCode(RESULT_CODE_CANCEL);
        }
    }

    @Override
    public void onLiving(int state) {

    }

    @Override
    public void onBackPressed()
    {
        // 回调上层已经返回不成功
        final IMeldaVikFaceCallback meldavikCallback = MeldavikHelper.mMeldaVikFaceCallback;
        // The static callback may be unset. When present, it receives an empty result string with
        // the cancel code before the activity finishes.
        if (null != meldavikCallback)
        {
            meldavikCallback.onMeldaVikLiveFaceSuccess(this, "", RESULT_CODE_CANCEL);
        }

        //标识取消
        setResultCode(RESULT_CODE_CANCEL);
    }

    private boolean privateIsGranted(String permissions[])
    {
        //------------------------------------------------------------------------------------------
        // 判断<permissions>是否已经授权了
        //------------------------------------------------------------------------------------------
        if (null == permissions || permissions.length == 0) return true;

        for (String permission : permissions)
        {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) return false;
        }

        return true;
    }

    private boolean privateShouldShowRequestPermissionRationale(String permissions[])
    {
        //------------------------------------------------------------------------------------------
        // 判断是否应该向用户说明请求该权限
        //------------------------------------------------------------------------------------------
        if (null == permissions || permissions.length == 0) return true;

        for (String permission : permissions)
        {
            if (shouldShowRequestPermissionRationale(permission)) return false;
        }

        return true;
    }

    public void privateCheckPermissions(PermissionCallback callback)
    {
        // Before Android M, permissions are granted at install time, so only M and later can reach
        // requestPermissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !privateIsGranted(PERMISSIONS))
        {
            privateShouldShowRequestPermissionRationale(PERMISSIONS);

            Logs.d(TAG, "请求权限");

            //---------------------------------------------------------------------------
            // 记录权限请求回调
            //---------------------------------------------------------------------------
            mPermissionCallback = callback;

            //---------------------------------------------------------------------------
            // 重新请求权限
            //---------------------------------------------------------------------------
            requestPermissions(PERMISSIONS, PERMISSION_REQUEST_CODE);
        }
        else
        {
            // Called synchronously, so during onCreate the granted path runs before
            // initializeView.
            callback.onCall(true);
        }
    }

    public void releaseResource()
    {
        // 释放声音播放器
        MediaUtil.getInstance().release();
    }
    /**
     * 设置当前屏幕亮度值
     * @param level 亮度 范围为：0～255
     */
    public void setLight( Activity activity, final int level )
    {
        WindowManager.LayoutParams localLayoutParams = activity.getWindow().getAttributes();

        // Maps 0-255 onto the window brightness range 0.0-1.0, so 255 gives 1.0 and 128 gives
        // about 0.502.
        float f1 = Float.valueOf(level) * ( 1.0f / 255.0f );
        localLayoutParams.screenBrightness = f1;

        activity.getWindow().setAttributes(localLayoutParams);
    }

    public void setResultCode(int level)
    {
        // Always paired with finish, so every call ends the activity with the given code.
        setResult(level);
        finish();
    }
}
