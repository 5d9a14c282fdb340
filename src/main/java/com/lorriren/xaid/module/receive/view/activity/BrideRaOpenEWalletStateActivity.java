/*
 * Shows the outcome of opening the change wallet from the "openWalletStatus" extra: "1" means in
 * progress, "2" means success, and any other value, including a missing extra, is shown as
 * failure. Every exit (title back, the finish button, the back key and the system back) goes
 * through finishPage. finishPage opens BrideRaEWalletMoneyActivity only on success when the page
 * was not launched from the pay desk, and then closes this page.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.mvp.BaseEwalletActivity;

import app.ui.mvp.BasePresenter;

/**
 * 开通零钱开通状态页面
 */
public class BrideRaOpenEWalletStateActivity extends BaseEwalletActivity {
    public FrameLayout backLayout;
    public TextView toolbarTitle;
    public TextView finishButton;
    public TextView stateText;
    public ImageView stateImage; //状态图片
    public String openWalletStatus; //开通状态
    /**
     * Read from the "isFromPayDesk" extra with a default of false, so a caller that sets nothing
     * gets the redirect to the wallet screen on success.
     */
    public boolean isFromPayDesk; //是否由支付台入口拉起


    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_open_ewallet_state_layout;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void initImmersiveBar() {
        setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaidColorTransparent);
        super.initImmersiveBar();
        backLayout = (FrameLayout)findViewById(R.id.fl_title_back);
        toolbarTitle = (TextView)findViewById(R.id.toolbar_title);
        stateImage = (ImageView)findViewById(R.id.xaid_img_open_wallet_state);
        stateText = (TextView)findViewById(R.id.xaid_tv_open_wallet_state);
        finishButton = (TextView)findViewById(R.id.xaid_btn_finish);
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        toolbarTitle.setText(getString(R.string.xaid_zero_wallet));
        openWalletStatus = getIntent().getStringExtra("openWalletStatus");
        isFromPayDesk = getIntent().getBooleanExtra("isFromPayDesk", false);
        // Putting the literal first makes a null status fall through to the failure branch instead
        // of throwing.
        if ("1".equals(openWalletStatus)){
            //受理中
            stateImage.setImageResource(R.mipmap.xaid_qrcode_common_doing);
            stateText.setText("信息已提交，受理中…");

        }else if ("2".equals(openWalletStatus)){
            //开通成功
            stateImage.setImageResource(R.mipmap.xaid_qrcode_common_success);
            stateText.setText("开通成功");
        }else{
            //其余状态均视为开通失败
            stateImage.setImageResource(R.mipmap.xaid_qrcode_common_fail);
            stateText.setText("开通失败");
        }
    }

    @Override
    public void onPerfectClick(View view, boolean isFast) {
        switch (view.getId()){
            case R.id.fl_title_back:        //标题返回
                if (isFast){
                    return;
                }
                finishPage();
                break;
            case R.id.xaid_btn_finish:          //完成
                if (isFast){
                    return;
                }
                finishPage();
                break;
        }
    }

    @Override
    public void bindListeners() {
        backLayout.setOnClickListener(this);
        finishButton.setOnClickListener(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consuming the back key release here sends it through finishPage, so the success redirect
        // also applies to the hardware back key; any other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //返回键
            finishPage();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //系统返回按钮
        finishPage();
    }

    public final void finishPage(){
        //如果是开通成功，则跳转到电子钱包界面，其余受理中或者开通失败直接关闭这个页面
        if ("2".equals(openWalletStatus)){
            //开通状态为成功
            if (!isFromPayDesk){
                //如果不是由支付台跳转进的页面，则关闭界面后直接跳转到电子钱包界面
                startActivity(new Intent(this, BrideRaEWalletMoneyActivity.class));
            }
        }
        //关闭页面
        finish();
    }
}
