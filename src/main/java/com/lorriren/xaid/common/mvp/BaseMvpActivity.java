package com.lorriren.xaid.common.mvp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.listener.PerfectClickActivityListener;
import com.lorriren.xaid.common.utils.xaid.NetworkUtils;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.api.endpoints.AppConfig2;
import app.logging.LogUtils2;
import app.logging.ToastUtils;
import app.ui.mvp.BasePresenter;
import app.ui.mvp.Lifecycle;
import app.ui.mvp.MvpView;
import app.ui.mvp.NetworkListener;
import com.gyf.immersionbar.ImmersionBar;

/**
 * Base for the identity screens: attaches a presenter, locks portrait, applies the immersive
 * status bar and runs the setup hooks once, and tells the screen about network changes while it
 * is shown. Like BaseEwalletActivity, without the safe lock.
 */
public abstract class BaseMvpActivity<V extends MvpView, P extends BasePresenter<V>> extends PerfectClickActivityListener implements MvpView, Lifecycle, NetworkListener {

    public P presenter;
    public P mPresenter;

    /**
     * 沉浸式状态是否开启
     */
    public boolean immersiveEnabled;
    public int statusBarViewId;
    public int statusBarColor;
    public boolean darkFont;
    /**
     * 状态栏是否可见
     */
    public boolean viewVisible = true;
    //状态栏视图
    public View statusBarView;

    public BrideRaReceiveUserInfoEntity userInfo;

    /**
     * createPresenter 创建该View的Presenter; screens that name it makePresenter are asked too.
     */
    public P createPresenter() {
        return makePresenter();
    }

    public P makePresenter() {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        // On 8.0, a translucent activity has its orientation cleared before super.onCreate.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentActivity()) {
            boolean isFixed = fixOrientation();
            LogUtils2.d("onCreate fixOrientation when Oreo, result = " + isFixed);
        }
        super.onCreate(savedInstanceState);
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        //设置竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (presenter == null) {
            presenter = createPresenter();
        }
        mPresenter = presenter;
        if (presenter != null) {
            presenter.attachView(this, (V) this);
        }
        userInfo = AppConfig2.userInfo;

        runSetupHooks(savedInstanceState);

        if (!NetworkUtils.isConnected()) {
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
    public void onResume() {
        super.onResume();
        if (needsNetworkListener()) {
            NetStateChangeReceiver.addListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (needsNetworkListener()) {
            NetStateChangeReceiver.removeListener(this);
        }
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
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * 设置沉浸式状态栏的属性, applied by setupImmersiveBar.
     */
    public void setImmersiveConfig(boolean immersiveEnabled, int statusBarViewId, int statusBarColor) {
        this.immersiveEnabled = immersiveEnabled;
        this.statusBarViewId = statusBarViewId;
        this.statusBarColor = statusBarColor;
    }

    public void setImmersiveConfig(boolean immersiveEnabled, int statusBarViewId, int statusBarColor, boolean darkFont, boolean viewVisible) {
        setImmersiveConfig(immersiveEnabled, statusBarViewId, statusBarColor);
        this.darkFont = darkFont;
        this.viewVisible = viewVisible;
    }

    public void setImmersiveConfigFull(boolean immersiveEnabled, int statusBarViewId, int statusBarColor, boolean darkFont, boolean viewVisible) {
        setImmersiveConfig(immersiveEnabled, statusBarViewId, statusBarColor, darkFont, viewVisible);
    }

    public void initStatusBar(boolean immersiveEnabled, int statusBarViewId, int statusBarColor) {
        setImmersiveConfig(immersiveEnabled, statusBarViewId, statusBarColor);
    }

    /**
     * 初始化沉浸式状态栏
     */
    @Override
    public void setupImmersiveBar() {
        if (immersiveEnabled) {
            statusBarView = findViewById(statusBarViewId);
            if (!viewVisible) {
                statusBarView.setVisibility(View.GONE);
            }
            if (statusBarColor != 0) {
                if (!darkFont) {
                    ImmersionBar.with(this)
                            .titleBar(statusBarView)
                            .statusBarColor(statusBarColor)
                            .navigationBarColor(R.color.xaidWhite)
                            .statusBarDarkFont(true)
                            .init();
                } else {
                    ImmersionBar.with(this)
                            .titleBar(statusBarView)
                            .statusBarColor(statusBarColor)
                            .navigationBarColor(R.color.xaidWhite)
                            .init();
                }
            } else {
                ImmersionBar.with(this)
                        .titleBar(statusBarView)
                        .navigationBarColor(R.color.xaidWhite)
                        .init();
            }
        }
    }

    /**
     * Screens pass (code, msg) or (msg, code): the one that is not a number is shown.
     */
    public void showErrorToast(String code, String msg) {
        String text = TextUtils.isEmpty(msg) || TextUtils.isDigitsOnly(msg) ? code : msg;
        if (TextUtils.isEmpty(text) || TextUtils.isDigitsOnly(text)) {
            text = "服务器接口异常";
        }
        ToastUtils.showText(text);
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void hideSoftKeyboard(Activity activity) {
        hideKeyboard(activity);
    }

    public void applyStatusBarFix(Activity activity) {
        hideKeyboard(activity);
    }

    /**
     * Sets the private mActivityInfo orientation to -1 (unspecified) through reflection.
     */
    public boolean fixOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(this);
            o.screenOrientation = -1;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Calls the hidden isTranslucentOrFloating check through reflection; on any failure the
     * activity is treated as opaque.
     */
    public boolean isTranslucentActivity() {
        boolean result = false;
        try {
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
}
