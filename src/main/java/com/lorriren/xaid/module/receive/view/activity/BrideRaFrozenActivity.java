/*
 * Freezes the user's digital identity after the user confirms on a screen showing their name.
 * onCreate2 reads the face image and a face-callback flag from the intent, copies the shared user
 * info from AppConfig2 and fills the name view. The confirm button checks the network and calls
 * DeviceFaceAuthBridge.verifyFace with that face image. onFrozen marks the shared status "2" and
 * returns position 1 with bidStatus "2". A failure, back or the title back view goes through
 * backToMain, which returns position 2 with bidStatus "1", the same status the unfreeze screen
 * reports on success.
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
import com.lorriren.xaid.common.mvp.BaseMvpActivity;
import com.lorriren.xaid.common.utils.xaid.NetworkUtils;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;

import app.api.endpoints.AppConfig2;
import app.logging.ToastUtils;
import app.identity.callback.ContinueCallback;
import app.bridera.wallet.DeviceFaceAuthBridge;

/**
 * 冻结主体页
 */
public class BrideRaFrozenActivity extends BaseMvpActivity<ContinueCallback, DeviceFaceAuthBridge>
        implements ContinueCallback {
    public String userFaceImg;
    /**
     * Read from the intent in initIntentData and cleared in onFrozen once used.
     */
    public boolean faceCallbackSuccess;

    public FrameLayout titleBackView;
    public TextView toolbarTitle;
    public TextView frozenNameView;
    public TextView sureButton;

    public BrideRaReceiveUserInfoEntity userInfo;

    @Override
    public void onBackPressed() {
        // Sets the result and finishes before the default back handling.
        backToMain();
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToMain();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPerfectClick(View v, boolean isDoubleClick) {
        if (isDoubleClick) return;
        int id = v.getId();
        if (id == R.id.xaid_tv_frozen_sure) {
            // Offline taps only show a toast and send no request.
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showText("网络异常，请稍后重试");
                return;
            }
            // With no user info the tap does nothing.
            if (userInfo != null) {
                presenter.verifyFace(BrideRaFrozenActivity.this,true,true,"","",userFaceImg);
            }
        } else if (id == R.id.fl_title_back) {
            backToMain();
        }
    }

    @Override
    public void bindListeners() {
        sureButton.setOnClickListener(this);
        titleBackView.setOnClickListener(this);
    }

    @Override
    public void onFrozen() {
        // The flag is cleared so this block runs at most once per intent; startTime is reset only
        // when verifyEnabled is false.
        if (faceCallbackSuccess) {
            faceCallbackSuccess = false;
            if (!AppConfig2.verifyEnabled) {
                AppConfig2.startTime = System.currentTimeMillis();
            }
        }

        ToastUtils.showText("冻结成功");
        // The freeze succeeded: this updates the shared status to "2"
        // and returns "2".
        AppConfig2.userInfo.setSzsfBidStatus("2");
        // Uses position 1, while backToMain uses position 2.
        Intent intent = new Intent(BrideRaFrozenActivity.this, BrideRaMainActivity.class);
        intent.putExtra("position", 1);
        intent.putExtra("bidStatus", "2");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void setupImmersiveBar() {
        setImmersiveConfig(true,R.id.xaid_status_view, R.color.xaidWhite);
        super.setupImmersiveBar();
        titleBackView = (FrameLayout)findViewById(R.id.fl_title_back);
        toolbarTitle = (TextView)findViewById(R.id.toolbar_title);
        frozenNameView = (TextView)findViewById(R.id.xaid_tv_frozen_name);
        sureButton = (TextView)findViewById(R.id.xaid_tv_frozen_sure);
    }

    public final void initIntentData(){
        userFaceImg = getIntent().getStringExtra("userFaceImg");
        // The flag defaults to false when the extra is absent.
        faceCallbackSuccess = getIntent().getBooleanExtra("isBasfaceCallBackSuccess",false);
    }
    public final void initUserView(){
        toolbarTitle.setText(getString(R.string.xaid_forzen_title));
        frozenNameView.setText(userInfo.getEnUserName());
    }

    /**
     * 返回主页
     */
    public final void backToMain() {
        // Position 2 with bidStatus "1" is returned for cancel and for failure alike.
        Intent intent = new Intent(BrideRaFrozenActivity.this, BrideRaMainActivity.class);
        intent.putExtra("position", 2);
        intent.putExtra("bidStatus", "1");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onFreezeFailed(String code, String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showText(message);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
        // Every failure code returns through backToMain; no code is special-cased, unlike 1307 on
        // the unfreeze screen.
        backToMain();
    }

    @Override
    public DeviceFaceAuthBridge createPresenter() {
        return new DeviceFaceAuthBridge();
    }

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_digital_identity_frozen;
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        initIntentData();
        // Must run before initUserView, which reads userInfo.getEnUserName() without a null check.
        userInfo= AppConfig2.userInfo;
        initUserView();
    }
}
