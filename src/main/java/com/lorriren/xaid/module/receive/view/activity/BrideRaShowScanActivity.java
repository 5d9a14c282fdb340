/*
 * Displays the text passed in the "result" extra under an empty toolbar title, with a back button
 * that closes the screen.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.mvp.BaseMvpActivity;

import app.ui.mvp.BasePresenter;

/**
 * 扫码结果显示界面
 */
public class BrideRaShowScanActivity extends BaseMvpActivity {

    public FrameLayout titleBackLayout;

    @Override
    public void onPerfectClick(View v, boolean isFastDoubleClick) {
        int i = v.getId();
        if (isFastDoubleClick) {
            return;
        }
        if (i == R.id.fl_title_back) {
            finish();
        }
    }

    @Override
    public void setListeners() {
        titleBackLayout.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_show_scan_layout;
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        // Here the immersive bar and view lookups are done in onCreate2 itself, before the title
        // view is used.
        setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaidColorTransparent);
        super.setupImmersiveBar();
        titleBackLayout = (FrameLayout) findViewById(R.id.fl_title_back);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        TextView scanResult = (TextView) findViewById(R.id.xaid_tv_scan_result);
        Intent intent = getIntent();
        // A missing "result" extra yields null, which the TextView shows as empty.
        scanResult.setText(intent.getStringExtra("result"));
        toolbarTitle.setText("");
    }

    @Override
    public BasePresenter createPresenter() {
        // No presenter is created; this screen makes no requests.
        return null;
    }
}
