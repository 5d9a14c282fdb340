/*
 * Base activity that inflates the layout from getLayoutId, locks portrait orientation, runs the
 * setup hooks, listens for network changes between onResume and onStop, and can apply an immersive
 * status bar. On Android 8.0 a translucent or floating activity cannot fix its orientation. For
 * that case onCreate clears the orientation by reflection first, and setRequestedOrientation
 * ignores requests. isTranslucentActivity, itself reflective, detects that case. Click filtering
 * comes from PerfectClickActivityListener.
 */
package com.lorriren.xaid.common.mvp;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.listener.PerfectClickActivityListener;
import com.lorriren.xaid.common.utils.xaid.NetworkUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.ui.mvp.Lifecycle;
import app.ui.mvp.NetworkListener;
import com.gyf.immersionbar.ImmersionBar;

public abstract class BaseActivity extends PerfectClickActivityListener implements NetworkListener, Lifecycle {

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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate, because the platform checks the orientation held in the
        // activity info during that call and rejects a fixed orientation for translucent
        // activities on 8.0.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentActivity()){
            boolean isFixed = fixOrientation();
            String message = "onCreate fixOrientation when Oreo, result = " + isFixed;
        }
        super.onCreate(savedInstanceState);
        // Skipped when getLayoutId returns 0, which leaves setting the content view to the
        // subclass.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        //设置竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        runSetupHooks(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here and removal in onStop both depend on needsNetworkListener, so an
        // override must return the same value at both points or the listener stays registered.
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
        // Defaults to true, so every subclass is registered unless it overrides this.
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
            // Dropping the request avoids the platform exception for fixed orientations on 8.0
            // translucent activities; the portrait lock in onCreate is skipped in that case.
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
    public void initImmersiveBar() {
        // statusBarViewId must name a view in the layout, because the view is used without a null
        // check. darkFont false requests dark status bar icons, darkFont true leaves the default,
        // and a colour of 0 sets no status bar colour. Every branch sets R.color.xaidWhite on the
        // navigation bar.
        if(immersiveEnabled){
            View statusBarView = findViewById(statusBarViewId);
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
            // Reads Activity's private mActivityInfo and sets screenOrientation to -1, the
            // unspecified value, so no fixed orientation remains; any reflection failure is
            // printed and gives false.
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

    public boolean isTranslucentActivity() {
        boolean result = false;
        TypedArray typedArray = null;
        try {
            // Fetches the internal Window styleable array, resolves it against this activity's
            // theme and calls the static isTranslucentOrFloating on it. Any failure yields false,
            // and finally recycles the typed array either way.
            int[] styleableRId = (int[]) Class.forName("com.android.internal.R$styleable")
                    .getField("Window")
                    .get(null);
            typedArray = obtainStyledAttributes(styleableRId);
            Method method = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            method.setAccessible(true);
            result = (boolean) method.invoke(null, typedArray);
            method.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
        return result;
    }

}
