/*
 * Confirms deregistration of the current identity. The confirm button sends the face image from
 * the launching intent to the face-verification presenter, and the outcome comes back through the
 * DigitalIdRefreshView callbacks. On success, refreshView clears the identity cache and closes
 * every matching activity while reporting to the calling app. On failure, onViewRefreshResult
 * shows the server message and closes only this page. Views are bound in setupImmersiveBar, and
 * initListeners and initViews use those fields, so binding has to happen before either runs.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.XaidApplication;
import com.lorriren.xaid.common.mvp.BaseMvpActivity;
import com.lorriren.xaid.common.utils.xaid.NetworkUtils;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;
import com.lorriren.xaid.module.receive.helper.BrideRaReceiveHelper;

import app.activity.ActivityStack;
import app.api.endpoints.AppConfig2;
import app.logging.ToastUtils;
import app.identity.callback.DigitalIdRefreshView;
import app.identity.auth.IdentityCache;
import app.bridera.wallet.FaceAuthBridge;

/**
 * 注销页面
 */
public class BrideRaLogoutActivity extends BaseMvpActivity<DigitalIdRefreshView, FaceAuthBridge> implements DigitalIdRefreshView {
    private FrameLayout titleBack;
    private TextView titleText,logoutName,logoutSure;
    private String userFaceImg;
    /**
     * Read from the "isBasfaceCallBackSuccess" extra, defaulting to false, and consumed once by
     * refreshView, which resets it.
     */
    private boolean basfaceCallBackSuccess;
    private BrideRaReceiveUserInfoEntity userInfo;

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_digital_identity_logout;
    }
    @Override
    public void onBackPressed() {
        finishWithResult(false);
        super.onBackPressed();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through finishWithResult(false), so the page closes without reporting
        // anything to the calling app.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finishWithResult(false);
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void initListeners() {
        logoutSure.setOnClickListener(this);
        titleBack.setOnClickListener(this);
    }

    @Override
    public void onPerfectClick(View v, boolean repeatFlag) {
        // Clicks flagged by repeatFlag are dropped before any check runs.
        if (repeatFlag){
            return;
        }

        int id = v.getId();
        if(R.id.xaid_tv_logout_sure == id){
            boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable();
            if(!isNetworkAvailable){
                ToastUtils.showText("网络异常，请稍后重试");
                return;
            }
            // Verification starts only when AppConfig2 held a user record; without one the button
            // does nothing. userFaceImg is null if the launching intent had no such extra.
            if(userInfo != null){
                // This view implements DigitalIdRefreshView, and its refreshView and
                // onViewRefreshResult methods below handle the outcome of this call.
                presenter.verifyFaceImage(this,true,true,"","",userFaceImg);
            }
        }else if(R.id.fl_title_back == id){
            finishWithResult(false);
        }
    }

    @Override
    public void onViewRefreshResult(String type, String serverResultMessage) {
        // This is the failure path: a blank server message falls back to a generic error toast,
        // and the page always closes with a false result.
        if(!TextUtils.isEmpty(serverResultMessage)){
            ToastUtils.showText(serverResultMessage);
        }else {
            ToastUtils.showText("服务器接口异常");
        }
        finishWithResult(false);
    }

    @Override
    public void setupImmersiveBar() {
        //设置状态栏参数
        setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaidWhite);
        super.setupImmersiveBar();
        titleBack = (FrameLayout) findViewById(R.id.fl_title_back);
        titleText = (TextView) findViewById(R.id.toolbar_title);
        logoutName = (TextView) findViewById(R.id.xaid_tv_logout_name);
        logoutSure = (TextView) findViewById(R.id.xaid_tv_logout_sure);
    }

    @Override
    public FaceAuthBridge createPresenter() {
        return new FaceAuthBridge();
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        initIntent();
        // userInfo has to be set before initViews, or the name label stays empty.
        userInfo = AppConfig2.userInfo;
        //ui
        initViews();
    }

    /**
     * 获取数据
     */
    private void initIntent() {
        Intent intent = getIntent();
        userFaceImg = intent.getStringExtra("userFaceImg");
        basfaceCallBackSuccess = intent.getBooleanExtra("isBasfaceCallBackSuccess", false);


    }

    private void initViews() {
        titleText.setText(getString(R.string.xaid_logout_title));
        if (userInfo != null) {
            logoutName.setText(userInfo.getEnUserName());
        }
    }
    /**
     * 网络请求成功
     */
    @Override
    public void refreshView() {
        // The flag is consumed once. The start time is stamped only when it was set and
        // verification mode is off.
        if (basfaceCallBackSuccess){
            basfaceCallBackSuccess = false;
            if (!AppConfig2.verifyEnabled) {
                AppConfig2.startTime = System.currentTimeMillis();
            }
        }
        // The cached identity is cleared before the success toast and the result are sent.
        IdentityCache.initialize(XaidApplication.getContext()).clear();
        ToastUtils.showText("注销成功");

        finishWithResult(true);
    }

    /**
     * true closes matching activities through ActivityStack and passes an empty string to
     * openIdCallBackResultToApp. false only finishes this page.
     */
    private void finishWithResult(boolean result) {
        if (result) {
            ActivityStack.getInstance().finishMatchingActivities();
            BrideRaReceiveHelper.getInstance().openIdCallBackResultToApp("");
        }else{
            finish();
        }
    }
}
