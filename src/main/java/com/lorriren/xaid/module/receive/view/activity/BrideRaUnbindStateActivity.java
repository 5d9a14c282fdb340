/*
 * Shows the outcome of an unbind. onCreate2 reads the "bindStatus" extra and shows a success or
 * failure image and text, showing "errorMsg" only on failure. Views are bound in initImmersiveBar,
 * and both the back area and the finish button just close the screen. It also writes the shared
 * AppConfig2.debugEnabled flag: true on success, false on error.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.mvp.BaseEwalletActivity;

import app.api.endpoints.AppConfig2;
import app.ui.mvp.BasePresenter;

//解绑状态展示页面
public class BrideRaUnbindStateActivity extends BaseEwalletActivity {

    //页面头-公共代码
    private FrameLayout titleBack;
    private TextView toolbarTitle;

    private ImageView statusImage;
    private TextView statusText;
    private TextView errorText;
    private TextView finishButton;

    @Override
    public void onPerfectClick(View v, boolean isFastClick) {
        int id = v.getId();
        if (isFastClick) return;
        if (id == R.id.fl_title_back) {
            finish();
        } else if (id == R.id.xaid_btn_finish) {
            finish();
        }
    }

    @Override
    public void bindListeners() {
        titleBack.setOnClickListener(this);
        finishButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_open_ewallet_state_layout;
    }

    @Override
    public BasePresenter providePresenter() {
        // No presenter is needed because the screen only renders the extras it was started with.
        return null;
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        String bindStatus = getIntent().getStringExtra("bindStatus");
        // The toolbar title is cleared so only the status block shows.
        toolbarTitle.setText("");
        // Any value other than "success" or "error", or a missing extra, leaves the layout
        // defaults and leaves debugEnabled unchanged.
        if ("success".equals(bindStatus)) {
            //设置为成功的样子
            statusImage.setImageResource(R.mipmap.xaid_qrcode_common_success);
            statusText.setText("解绑成功");
            errorText.setVisibility(View.GONE);
            AppConfig2.debugEnabled = true;
        } else if ("error".equals(bindStatus)) {
            String errorMsg = getIntent().getStringExtra("errorMsg");
            //错误信息
            statusImage.setImageResource(R.mipmap.xaid_qrcode_common_fail);
            statusText.setText("解绑失败");
            AppConfig2.debugEnabled = false;
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(errorMsg);
        }
    }

    //设置布局以通知栏之下展示-公共代码
    @Override
    public void initImmersiveBar() {
        super.setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaidColorTransparent);
        super.initImmersiveBar();
        titleBack = (FrameLayout) findViewById(R.id.fl_title_back);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        statusImage = (ImageView) findViewById(R.id.xaid_img_open_wallet_state);
        statusText = (TextView) findViewById(R.id.xaid_tv_open_wallet_state);
        errorText = (TextView) findViewById(R.id.xaid_tv_error_msg);
        finishButton = (TextView) findViewById(R.id.xaid_btn_finish);
    }


}
