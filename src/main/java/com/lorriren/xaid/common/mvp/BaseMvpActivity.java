/*
 * Extends BaseActivity with a presenter of type P, created and attached to this view inside
 * runSetupHooks before the superclass hooks run, and detached in onDestroy after the superclass
 * teardown. onCreate checks connectivity once and calls onNetworkLost when offline. The other
 * methods are aliases: the immersive and status-bar ones route to BaseActivity's settings, and
 * three keyboard methods all end in hideKeyboard.
 */
package com.lorriren.xaid.common.mvp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lorriren.xaid.common.utils.xaid.NetworkUtils;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;

import app.api.endpoints.AppConfig2;
import app.ui.mvp.BasePresenter;
import app.ui.mvp.MvpView;

/**
 * Base for the identity screens: BaseActivity (portrait lock, immersive status bar, network
 * listener) plus a presenter attached before the setup hooks run, and a network-lost call at start.
 */
public abstract class BaseMvpActivity<V extends MvpView, P extends BasePresenter<V>> extends BaseActivity implements MvpView {

    /**
     * After runSetupHooks, presenter and mPresenter hold the same object; a subclass may set
     * presenter beforehand to skip createPresenter.
     */
    public P presenter;
    public P mPresenter;

    /**
     * Read from the static AppConfig2.userInfo once in runSetupHooks, so a later reassignment of
     * that static is not picked up here.
     */
    public BrideRaReceiveUserInfoEntity userInfo;

    /**
     * createPresenter 创建该View的Presenter; screens that name it makePresenter are asked too.
     */
    public P createPresenter() {
        return makePresenter();
    }

    /**
     * Default null: if neither createPresenter nor makePresenter is overridden, nothing is
     * attached and onDestroy skips detaching.
     */
    public P makePresenter() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!NetworkUtils.isConnected()) {
            onNetworkLost();
        }
    }

    /** Attaches the presenter after setContentView, before the hooks that use it. */
    @Override
    @SuppressWarnings("unchecked")
    public void runSetupHooks(Bundle savedInstanceState) {
        // Created only if not already set, so a repeated runSetupHooks reuses the same presenter.
        if (presenter == null) {
            presenter = createPresenter();
        }
        mPresenter = presenter;
        if (presenter != null) {
            // The cast to V is unchecked, so the subclass must really implement V.
            presenter.attachView(this, (V) this);
        }
        userInfo = AppConfig2.userInfo;
        // Runs after attaching so that hooks calling the presenter find it attached.
        super.runSetupHooks(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check is needed because createPresenter may return null.
        if (presenter != null) {
            presenter.detachView();
        }
    }

    /** The screens extend setupImmersiveBar; BaseActivity's initImmersiveBar does the work. */
    @Override
    public void initImmersiveBar() {
        setupImmersiveBar();
    }

    /**
     * The two methods lean on each other: a screen overriding setupImmersiveBar replaces the
     * BaseActivity bar setup unless it calls super.
     */
    @Override
    public void setupImmersiveBar() {
        super.initImmersiveBar();
    }

    /**
     * Sets the three base fields through the shorter overload, then the inherited darkFont and
     * viewVisible fields.
     */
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
     * 隐藏软键盘
     */
    public void hideKeyboard(Activity activity) {
        // Without a focused view there is no window token, so nothing is hidden.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void hideSoftKeyboard(Activity activity) {
        hideKeyboard(activity);
    }

    /**
     * Only hides the keyboard, the same as hideSoftKeyboard.
     */
    public void applyStatusBarFix(Activity activity) {
        hideKeyboard(activity);
    }
}
