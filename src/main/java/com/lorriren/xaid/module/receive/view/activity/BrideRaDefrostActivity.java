/*
 * Unfreezes the user's digital identity after the user confirms on a screen showing their name.
 * onCreate2 reads the face image and a face-callback flag from the intent, copies the shared user
 * info from AppConfig2 and fills the name view. The confirm button checks the network and then
 * calls DeviceBindPresenter.bindCarrierDevice with that face image. On success refreshLockState
 * marks the shared user status "1" and returns bidStatus "1"; on failure onLockStatusChanged shows
 * a toast and returns "1" only for code 1307, otherwise "2". Back, the back key and the title back
 * view all go through backToMain(false), which finishes with RESULT_OK, position 1 and bidStatus
 * "2".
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
import app.identity.callback.DigitalIdLockView;
import app.bridera.wallet.DeviceBindPresenter;

/**
 * 解冻主体页
 */
public class BrideRaDefrostActivity extends BaseMvpActivity<DigitalIdLockView, DeviceBindPresenter>
        implements DigitalIdLockView {
    public String userFaceImg;//用户头像
    public boolean faceCallbackSuccess;//人脸回调是否成功

    public FrameLayout titleBackView;
    public TextView toolbarTitle;
    public TextView defrostNameView;
    public TextView sureButton;


    public BrideRaReceiveUserInfoEntity userInfo;

    @Override
    public void onBackPressed() {
        // Sets the "2" result and finishes before the default back handling runs.
        backToMain(false);
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToMain(false);
        }
        // The super result is still returned, so default key handling continues after the result
        // is set.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPerfectClick(View v, boolean isDoubleClick) {
        if (isDoubleClick) return;
        int viewId = v.getId();
        if (viewId == R.id.xaid_tv_defrost_sure) {
            // Offline taps only show a toast and send no request.
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showText("网络异常，请稍后重试");
                return;
            }
            // With no user info the tap does nothing.
            if (userInfo != null) {
                presenter.bindCarrierDevice(BrideRaDefrostActivity.this,true,true,"","",userFaceImg);
            }
        } else if (viewId == R.id.fl_title_back) {
            backToMain(false);
        }
    }

    @Override
    public void onLockStatusChanged(String code, String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showText(message);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
        // Only the exact string "1307" counts as unfrozen; a null code goes to the else branch
        // because equals is called on the literal.
        if ("1307".equals(code)) {
            // 业务码 1307 按已解冻状态返回
            backToMain(true);
        } else {
            backToMain(false);
        }
    }

    @Override
    public void bindListeners() {
        sureButton.setOnClickListener(this);
        titleBackView.setOnClickListener(this);
    }

    /**
     * true puts bidStatus "1" and false puts "2"; position is always 1, and the result is set
     * before finish so the caller receives it.
     */
    public final void backToMain(boolean isBidSuccess) {
        Intent intent = new Intent(BrideRaDefrostActivity.this, BrideRaMainActivity.class);
        intent.putExtra("position", 1);
        if (isBidSuccess){
            intent.putExtra("bidStatus", "1");
        }else{
            intent.putExtra("bidStatus", "2");
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void setupImmersiveBar() {
        setImmersiveConfig(true,R.id.xaid_status_view, R.color.xaidWhite);
        super.setupImmersiveBar();
        titleBackView = (FrameLayout)findViewById(R.id.fl_title_back);
        toolbarTitle = (TextView)findViewById(R.id.toolbar_title);
        defrostNameView = (TextView)findViewById(R.id.xaid_tv_defrost_name);
        sureButton = (TextView)findViewById(R.id.xaid_tv_defrost_sure);
    }

    public final void initIntentData(){
        userFaceImg = getIntent().getStringExtra("userFaceImg");
        // The flag defaults to false when the extra is absent.
        faceCallbackSuccess = getIntent().getBooleanExtra("isBasfaceCallBackSuccess",false);
    }
    public final void initUserView(){
        toolbarTitle.setText(getString(R.string.xaid_defrost_title));
        defrostNameView.setText(userInfo.getEnUserName());
    }

    @Override
    public void refreshLockState() {
        // The flag is cleared so this block runs at most once per intent; AppConfig2.startTime is
        // reset to now only when AppConfig2.verifyEnabled is false.
        if (faceCallbackSuccess) {
            faceCallbackSuccess = false;
            if (!AppConfig2.verifyEnabled) {
                AppConfig2.startTime = System.currentTimeMillis();
            }
        }
        ToastUtils.showText("解冻成功");
        // Updates the shared user object so later readers of AppConfig2.userInfo see status "1".
        AppConfig2.userInfo.setSzsfBidStatus("1");
        // Builds the same result as backToMain(true).
        Intent intent = new Intent(BrideRaDefrostActivity.this, BrideRaMainActivity.class);
        intent.putExtra("position", 1);
        intent.putExtra("bidStatus", "1");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public DeviceBindPresenter createPresenter() {
        return new DeviceBindPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_digital_identity_defrost;
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        initIntentData();
        // Must run before initUserView, which reads userInfo.getEnUserName() without a null check.
        userInfo= AppConfig2.userInfo;
        initUserView();
    }
}
