/*
 * Base activity for presenter-driven wallet screens that adds a safe-password lock on top of the
 * layout, orientation, network and immersive-bar handling also found in BaseActivity. onCreate
 * creates and attaches the presenter and takes the user info from AppConfig2. When the AppConfig2
 * flags allow, onStart shows the unlock dialog once the time since AppConfig2.lastUpdateTime
 * reaches timeoutMillis. The unlock dialog, the locked notice and the set-password dialog lead
 * into one another, and a forgotten password goes through camera permission and face verification
 * back to setting a password. A successful unlock enables camera use in AppConfig2, while
 * cancelling or failing verification disables it and opens BrideRaMainActivity.
 */
package com.lorriren.xaid.common.mvp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.listener.PerfectClickActivityListener;
import app.core.base.common.util.tools.ActivityLifecycleMonitor;
import com.lorriren.xaid.common.utils.xaid.NetworkUtils;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaMainActivity;
import com.lorriren.xaid.module.receive.view.dialog.password.LicenseLoginDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.api.endpoints.AppConfig2;
import app.ui.mvp.BasePresenter;
import app.ui.mvp.Lifecycle;
import app.ui.mvp.MvpView;
import app.ui.mvp.NetworkListener;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.logging.LogUtils2;
import app.logging.PreferenceHelper;
import app.logging.ToastUtils;
import dialog.AlertDialogs;
import app.identity.auth.FaceVerifier;
import com.gyf.immersionbar.ImmersionBar;

/**
 * V is the view type the presenter expects; the activity casts itself to V when attaching, so a
 * concrete subclass must implement V.
 */
public abstract class BaseEwalletActivity<V extends MvpView,P extends BasePresenter<V>> extends PerfectClickActivityListener implements MvpView, Lifecycle, NetworkListener, PermissionCallback {

    /**
     * 等待事件
     */
    public String pendingAction;
    /**
     * Request code handed to FaceVerifier; it stays 0 until a forgot-password path sets it to 21.
     */
    public int pendingRequestCode;

    /**
     * 必须权限（Android 6.0+）
     */
    public final static String[] permissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Read in step with permissions: entry i describes permission i when both arrays are passed to
     * requestPermissions.
     */
    public final static String[] permissionMessages = {
            "拍照权限，",
            "写入权限",
    };

    //权限帮助类（Android 6.0+）
    public PermissionHelper permissionHelper;
    /**
     * A subclass may assign this before super.onCreate, in which case createPresenter is not
     * called.
     */
    public P presenter;

    /**
     * 沉浸式状态是否开启
     */
    public boolean immersiveEnabled;
    public int statusBarViewId;
    public int statusBarColor;
    public boolean darkFont;

    //状态栏视图
    public View statusBarView;
    /**
     * 状态栏是否可见
     */
    public boolean viewVisible = true;

    /**
     * Holds the reference taken from AppConfig2.userInfo in onCreate; reassigning
     * AppConfig2.userInfo afterwards does not update it.
     */
    public BrideRaReceiveUserInfoEntity userInfo;
    /**
     * Set to true after a denial and false once all permissions are held; startMeldaVikFace
     * proceeds only when it is false.
     */
    public boolean permissionsGranted = true;

    /**
     * Both dialogs are built on their first show and reused afterwards, so their callbacks are
     * fixed at creation.
     */
    public LicenseLoginDialog passwordDialog;
    public LicenseLoginDialog safeLockDialog;



    /**
     * createPresenter 创建该View的Presenter
     *
     * @return 该View的Presenter
     */
    public P createPresenter() {
        // providePresenter returns null unless overridden, and a null presenter is never attached
        // or detached.
        return providePresenter();
    }

    public P providePresenter() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        //保证页面安全退出
        finish();
        super.onBackPressed();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        // As in BaseActivity, the orientation is cleared before super.onCreate on 8.0 translucent
        // activities, here with the result logged.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentActivity()){
            boolean isFixed = fixOrientation();
            LogUtils2.d("onCreate fixOrientation when Oreo, result = " + isFixed);
        }
        super.onCreate(savedInstanceState);
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        //设置竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if(presenter == null){
            presenter = createPresenter();
        }
        if (presenter != null) {
            // Unchecked cast that assumes the concrete activity implements V.
            presenter.attachView(this, (V) this);
        }

        userInfo = AppConfig2.userInfo;

        //适配android6.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //权限帮助类
            permissionHelper = new PermissionHelper();
        }

        // Hooks run after the presenter, user info and permission helper exist, so they can use
        // all three.
        runSetupHooks(savedInstanceState);

        // The network listener is only registered in onResume, so a connection already missing at
        // creation is reported here once through onNetworkLost.
        if(!NetworkUtils.isConnected()){
            onNetworkLost();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes the activity and still passes the key on to the default handling.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // permissionHelper exists only on 6.0 and later, where runtime permission results arrive;
        // it gets this activity as the callback for onGranted and onDenied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //处理返回结果
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults,this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsNetworkListener()) {
            NetStateChangeReceiver.addListener(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The lock check runs only when logEnabled is true and neither cacheEnabled nor autoFinish
        // is set; otherwise this returns early and also skips the lifecycle monitor.
        if(!AppConfig2.logEnabled || AppConfig2.cacheEnabled || AppConfig2.autoFinish){
            return;
        }
        if(AppConfig2.retryEnabled){
            // Worked case: with timeoutMillis at 300000 and the last update 400000 ms ago, the
            // lock is due. At 200000 ms ago it is not, and the timestamp is refreshed so the idle
            // time restarts from now.
            if(System.currentTimeMillis() - AppConfig2.lastUpdateTime >= AppConfig2.timeoutMillis){
                // The dialog appears only if the isSetSafeLock preference says a safe lock was
                // set; that result is also kept in AppConfig2.uploadEnabled.
                AppConfig2.uploadEnabled = PreferenceHelper.getInstance().getBoolean("isSetSafeLock",false);
                if(AppConfig2.uploadEnabled){
                    showUnlockDialog();
                }
            }else {
                AppConfig2.lastUpdateTime = System.currentTimeMillis();
            }
        }
        // Reached whenever the early return is not taken, whether or not the unlock dialog was
        // shown.
        ActivityLifecycleMonitor.getInstance().onActivityStarted(this);
    }

    @Override
    public void onStop() {
        // The monitor's stop call mirrors onActivityStarted in onStart, which likewise requires
        // logEnabled.
        if(AppConfig2.logEnabled){
            if (needsNetworkListener()) {
                NetStateChangeReceiver.removeListener(this);
            }
            ActivityLifecycleMonitor.getInstance().onActivityStopped(this);
        }
        super.onStop();
    }

    /**
     * 是否需要监听网络变化事件。（如果需要则重写该方法返回true）
     */
    public boolean needsNetworkListener() {
        return true;
    }

    @Override
    public void onNetworkChanged(NetworkUtils.NetworkType type) {

    }

    @Override
    public void onNetworkLost() {
        //行为作为监听 覆写
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        //  安卓8系统，透明主题的Activity不能固定方向
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentActivity()) {
            LogUtils2.d("avoid calling setRequestedOrientation when Oreo.");
            return;
        }

        //防报错
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * 设置沉浸式状态栏的属性
     */
    public void setImmersiveConfig(boolean immersiveEnabled,int statusBarViewId,int statusBarColor){
        this.immersiveEnabled = immersiveEnabled;
        this.statusBarViewId = statusBarViewId;
        this.statusBarColor = statusBarColor;
    }

    /**
     * 初始化沉浸式状态栏
     */
    @Override
    public void setupImmersiveBar() {
        // Same branches as in BaseActivity, except the found view is kept in the statusBarView
        // field.
        if(immersiveEnabled){
            statusBarView = findViewById(statusBarViewId);
            if(!viewVisible){
                statusBarView.setVisibility(View.GONE);
            }
            if(statusBarColor != 0){
                if(!darkFont){
                    ImmersionBar.with(this)
                            .titleBar(statusBarView)
                            .statusBarColor(statusBarColor)
                            .navigationBarColor(R.color.xaidWhite)
                            .statusBarDarkFont(true)
                            .init();
                }else{
                    ImmersionBar.with(this)
                            .titleBar(statusBarView)
                            .statusBarColor(statusBarColor)
                            .navigationBarColor(R.color.xaidWhite)
                            .init();
                }
            }else{
                ImmersionBar.with(this)
                        .titleBar(statusBarView)
                        .navigationBarColor(R.color.xaidWhite)
                        .init();
            }

        }
    }


    public boolean fixOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(this);
            // Sets the private ActivityInfo's orientation to -1, the unspecified value, and
            // returns false if the reflection fails.
            o.screenOrientation = -1;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isTranslucentActivity() {
        boolean result = false;
        try {
            // Resolves the internal Window attributes against this theme and calls the static
            // isTranslucentOrFloating; any failure gives false.
            int[] styleableRId = (int[]) Class.forName("com.android.internal.R$styleable")
                    .getField("Window")
                    .get(null);
            TypedArray typedArray = obtainStyledAttributes(styleableRId);
            Method method = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            method.setAccessible(true);
            result = (boolean) method.invoke(null, typedArray);
            method.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onGranted(int requestCode) {
        // The grant arrives after startMeldaVikFace has already returned, so the pending face
        // action is resumed here.
        this.permissionsGranted = false;
        // pendingAction marks that this grant came from startMeldaVikFace.
        if("startEyeCoolFace4BaseEwallet".equals(pendingAction)){
            //启动人脸
            startUnlockFaceVerification();
        }
    }

    @Override
    public void onDenied(int requestCode, String[] deniedPermissions, String[] deniedMessages) {
        //提示缺少的权限
        permissionHelper.showSettingsDialog(this, requestCode, deniedMessages);
        // Leaving the flag true means a later startMeldaVikFace asks again and waits for a new
        // grant instead of starting verification at once.
        this.permissionsGranted = true;
        LogUtils2.e("权限", "showMissingPermissionDialog:" + requestCode);
    }

    /**
     * 请求拍照+写入存储权限
     */
    public void requestCameraPermissions() {
        // Below 6.0 permissions come with installation, so the flag is cleared at once;
        // permissionHelper is null there and must not be reached.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            this.permissionsGranted = false;
            return; //Android 6.0以下无需动态申请
        }
        //检查是否有权限没有被授予
        if (permissionHelper.hasAnyDenied(permissions)) {
            // The answer to request code 124 comes back through onRequestPermissionsResult, and
            // the flag is left unchanged until onGranted or onDenied runs.
            permissionHelper.requestPermissions(this, 124,permissions, permissionMessages);
        }else {
            this.permissionsGranted = false;
        }
    }

    /********************************基础人脸识别功能 START************************************/

    /**
     * 开启SDK人脸识别功能
     */
    public final void startMeldaVikFace(){
        // pendingAction is set first so that a grant arriving later in onGranted knows to resume
        // face verification.
        this.pendingAction = "startEyeCoolFace4BaseEwallet";
        //获取权限
        requestCameraPermissions();
        // True here means a request is pending or was denied; false means permissions were already
        // held, so verification starts now, while onGranted covers the later grant.
        if(!permissionsGranted){
            //启动人脸
            startUnlockFaceVerification();
        }
    }

    //通过SDK调用人脸方法
    public final void startUnlockFaceVerification() {
        // Passes pendingRequestCode, which is 21 when reached from a forgot-password path, and
        // leads a successful verification into the set-password dialog.
        FaceVerifier.getInstance().startProcess(this, pendingRequestCode, new FaceVerifier.FaceVerifyCallback() {

            @Override
            public void onSuccess() {
                //人脸识别成功 弹出安全密码设置框
                showSetPasswordDialog();
            }

            @Override
            public void onFailure(String errorCode,String errorMessage) {

                //人脸识别不成功 关闭拍照权限
                AppConfig2.cameraEnabled = false;
                // On failure, camera use is locked and BrideRaMainActivity is opened; this
                // activity is not finished.
                startActivity(new Intent(BaseEwalletActivity.this,BrideRaMainActivity.class));

            }
        },false,"","",true,true);

    }

    /*************************************基础人脸识别功能 END*********************************************/

    /*************************************安全密码 START***************************************************/

    /**
     * 显示安全密码设置窗口
     */
    public final void showSetPasswordDialog() {
        // Created on the first call only; later calls show the same dialog again.
        if(passwordDialog == null){
            passwordDialog = new LicenseLoginDialog(this, false, new LicenseLoginDialog.DialogCallback() {


                @Override
                public void onSetSuccess() {
                    //设置成功 弹出安全密码校验框
                    ToastUtils.showText("安全密码设置成功");
                    // A newly set password is checked straight away through the unlock dialog.
                    showUnlockDialog();
                }

                @Override
                public void onCancel() {
                    //取消 跳转安全登录页面

                    AppConfig2.cameraEnabled = false;
                    // Cancelling setup disables camera use and leaves this screen for
                    // BrideRaMainActivity.
                    startActivity(new Intent(BaseEwalletActivity.this,BrideRaMainActivity.class));
                    finish();

                }

                @Override
                public void onForgotPassword() {

                }

                @Override
                public void onVerifySuccess() {

                }

                @Override
                public void onError(String errorMessage) {

                }


            },true);
        }
        passwordDialog.show();

    }

    /**
     * 显示密码锁定提示
     */
    public final void showUnlockLockedDialog() {

        // Shown from the unlock dialog's onError. Confirm runs the forgot-password path with
        // request code 21, and cancel disables the camera and leaves for BrideRaMainActivity.
        AlertDialogs.createPopupDialog(this,"安全密码已锁定，请3小时后再试",true,"忘记密码","取消",
                false, new AlertDialogs.ConfirmCancelListener() {
                    @Override
                    public void onConfirm() {
                        //忘记密码 启动人脸识别
                        pendingRequestCode = 21;
                        startMeldaVikFace();

                    }

                    @Override
                    public void onCancel() {

                        //取消 跳转安全登录页面

                        AppConfig2.cameraEnabled = false;
                        startActivity(new Intent(BaseEwalletActivity.this,BrideRaMainActivity.class));
                        finish();

                    }

                });

    }

    /**
     * 显示密码解锁界面
     */
    public final void showUnlockDialog() {

        // Created once and reused, so onStart reopens the same dialog each time the lock timeout
        // passes.
        if(safeLockDialog == null) {
            safeLockDialog = new LicenseLoginDialog(this, true, new LicenseLoginDialog.DialogCallback() {

                @Override
                public void onSetSuccess() {

                }

                @Override
                public void onForgotPassword() {
                    //启动人脸识别
                    pendingRequestCode = 21;
                    // A forgotten password goes through permissions and face verification, which
                    // on success leads to setting a new password.
                    startMeldaVikFace();
                }

                @Override
                public void onVerifySuccess() {
                    //验证成功
                    AppConfig2.retryEnabled = false;
                    //重设定时器
                    AppConfig2.lastUpdateTime = System.currentTimeMillis();

                    // A successful check restarts the idle timer read by onStart and clears
                    // retryEnabled so onStart stops checking. It also enables the camera and
                    // clears cacheEnabled.
                    AppConfig2.cameraEnabled = true;
                    if(AppConfig2.cacheEnabled){
                        AppConfig2.cacheEnabled = false;
                    }
                    ToastUtils.showText("安全密码校验成功");
                }

                @Override
                public void onCancel() {
                    //锁定拍照
                    AppConfig2.cameraEnabled = false;
                    //点返回键时 回到安全登录
                    startActivity(new Intent(BaseEwalletActivity.this,BrideRaMainActivity.class));
                    // Cancelling disables the camera and closes this screen after opening
                    // BrideRaMainActivity.
                    finish();
                }

                @Override
                public void onError(String errorMessage) {
                    //显示密码锁定提示
                    showUnlockLockedDialog();
                }

            },true);
        }

        safeLockDialog.show();
    }

    /*************************************安全密码 END*****************************************************/

}
