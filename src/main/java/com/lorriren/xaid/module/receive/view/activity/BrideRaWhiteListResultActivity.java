/*
 * Shows a static confirmation screen titled for the white-list application. The back area and the
 * commit button both just finish it, and it returns no result to the screen that opened it.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.mvp.BaseEwalletActivity;

import app.ui.mvp.BasePresenter;

/**
 * Confirmation page opened by BrideRaWhiteListActivity.dismissScene. It has no presenter,
 * so nothing here may use one.
 */
public class BrideRaWhiteListResultActivity extends BaseEwalletActivity {
    public TextView titleText;
    public FrameLayout backLayout;
    public TextView commitButton;

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_apply_white_list_result_layout;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void initImmersiveBar() {
        setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaidColorTransparent);
        super.initImmersiveBar();
        // The views are looked up after the immersive setup, so onCreate2 and registerListeners
        // can use them.
        this.backLayout = findViewById(R.id.fl_title_back);
        this.titleText = findViewById(R.id.toolbar_title);
        this.commitButton = findViewById(R.id.xaid_btn_commit);
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        titleText.setText("数字人民币白名单申请");
    }

    @Override
    public void registerListeners() {
        backLayout.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    /**
     * Fast repeated clicks are ignored; either listened view simply closes the page.
     */
    @Override
    public void onPerfectClick(View view, boolean isFastClick) {
        int id = view.getId();

        if (isFastClick) {
            return;
        }

        if (id == R.id.fl_title_back) {
            finish();
        } else if (id == R.id.xaid_btn_commit) {
            finish();
        }
    }
}
