/*
 * Shows the result of a failed recharge, withdrawal or payment, driven by three string extras.
 * eventType picks the status title, errMsg is shown as the reason, and errCode sets a first icon
 * that eventType may replace. Views are bound in initImmersiveBar, wired in bindListeners and
 * filled in onCreate2. The back key, the title back view and the finish button each set RESULT_OK
 * before finishing.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.mvp.BaseEwalletActivity;

import app.ui.mvp.BasePresenter;

public class BrideRaPayResultActivity extends BaseEwalletActivity {


    public FrameLayout titleBackView;
    public TextView titleView;
    public ImageView statusImage;
    public TextView statusTextView;
    public TextView errorMsgView;
    public LinearLayout payStyleLayout;
    public TextView finishButton;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the back key's ACTION_UP finishes the screen, and the event is still passed to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPerfectClick(View v, boolean isFastDoubleClick) {
        int id = v.getId();
        if (isFastDoubleClick) {
            return;
        }
        if (id == R.id.fl_title_back) {
            // Both click exits set RESULT_OK before finishing, the same as onKeyUp.
            setResult(Activity.RESULT_OK);
            finish();
        } else if (id == R.id.xaid_btn_finish) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void bindListeners() {
        titleBackView.setOnClickListener(this);
        finishButton.setOnClickListener(this);
    }

    @Override
    public void initImmersiveBar() {
        setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaidColorTransparent);
        super.initImmersiveBar();
        titleBackView = findViewById(R.id.fl_title_back);
        titleView = findViewById(R.id.toolbar_title);
        statusImage = findViewById(R.id.xaid_img_result_state);
        statusTextView = findViewById(R.id.xaid_tv_open_wallet_state);
        errorMsgView = findViewById(R.id.xaid_tv_error_msg);
        payStyleLayout = findViewById(R.id.xaid_ll_pay_style);
        finishButton = findViewById(R.id.xaid_btn_finish);
    }

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_pay_result_layout;
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        titleView.setText("");
        String eventType = getIntent().getStringExtra("eventType");
        String errMsg = getIntent().getStringExtra("errMsg");
        String errCode = getIntent().getStringExtra("errCode");
        errorMsgView.setVisibility(View.VISIBLE);
        // INVISIBLE hides the pay style row but keeps its space in the layout, unlike GONE.
        payStyleLayout.setVisibility(View.INVISIBLE);

        // The errCode icon is only a default, because an eventType of "0", "1" or "2" sets the
        // fail icon afterwards. For example, errCode "1" with eventType "2" ends on the fail icon,
        // so the processing icon stays only for other eventType values.
        if ("1".equals(errCode)) {
            statusImage.setImageResource(R.mipmap.xaid_qrcode_common_doing);
        } else if ("2".equals(errCode)) {
            statusImage.setImageResource(R.mipmap.xaid_qrcode_common_fail);
        }

        if ("0".equals(eventType)) {
            statusImage.setImageResource(R.mipmap.xaid_qrcode_common_fail);
            statusTextView.setText("充值失败");
            errorMsgView.setText(errMsg);
        } else if ("1".equals(eventType)) {
            statusImage.setImageResource(R.mipmap.xaid_qrcode_common_fail);
            statusTextView.setText("提现失败");
            errorMsgView.setText(errMsg);
        } else if ("2".equals(eventType)) {
            statusImage.setImageResource(R.mipmap.xaid_qrcode_common_fail);
            statusTextView.setText("付款失败");
            errorMsgView.setText(errMsg);
        }
    }

    @Override
    public BasePresenter createPresenter() {
        // No presenter is created; this screen only reads its intent.
        return null;
    }
}
