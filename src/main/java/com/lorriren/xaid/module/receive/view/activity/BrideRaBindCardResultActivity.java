/*
 * Shows the outcome of a card bind from the "retCode" extra, where "0" means success, and closes
 * with a result for the caller. The back key, the title back button and the finish button all go
 * through finishWithResult, which returns cardId and signNo only when payType is "qrcodePay".
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.mvp.BaseEwalletActivity;

import app.api.endpoints.AppConfig2;
import app.ui.mvp.BasePresenter;

/**
 * 绑定银行卡结果界面
 *
 */
public class BrideRaBindCardResultActivity extends BaseEwalletActivity {

    /**
     * All four are read from intent extras in onCreate2 and are null when the extra is absent.
     */
    public String retCode, payType,cardId,signNo;
    public FrameLayout titleBack;
    public TextView titleView;
    public ImageView resultImage;
    public TextView stateText;
    public TextView errorMsgView;
    public LinearLayout payStyleLayout;
    public TextView finishButton;
    public LinearLayout payAmountLayout;
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the back key calls finishWithResult before the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            finishWithResult();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPerfectClick(View v, boolean isDoubleClick) {
        int id = v.getId();
        if (isDoubleClick) {
            return;
        }
        // The title back button and the finish button end the same way, so the caller gets the
        // same result from either.
        if (id == R.id.fl_title_back) {
            finishWithResult();
        } else if (id == R.id.xaid_btn_finish) {
            finishWithResult();
        }
    }

    /**
     * No presenter is used; this screen only displays values from its intent.
     */
    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void setListeners() {
        titleBack.setOnClickListener(this);
        finishButton.setOnClickListener(this);
    }

    @Override
    public void initImmersiveBar() {
        setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaidColorTransparent);
        super.initImmersiveBar();
        titleBack = findViewById(R.id.fl_title_back);
        titleView = findViewById(R.id.toolbar_title);
        resultImage = findViewById(R.id.xaid_img_result_state);
        stateText = findViewById(R.id.xaid_tv_open_wallet_state);
        errorMsgView = findViewById(R.id.xaid_tv_error_msg);
        payStyleLayout = findViewById(R.id.xaid_ll_pay_style);
        finishButton = findViewById(R.id.xaid_btn_finish);
        payAmountLayout = findViewById(R.id.xaid_ll_pay_amount);
    }

    public final void finishWithResult() {
        // For "qrcodePay" the result is OK only when retCode is "0" and CANCELED otherwise, and
        // cardId and signNo are each added only when non-empty; any other payType returns
        // RESULT_OK with no data, even after a failed bind.
        if ("qrcodePay".equals(payType)){
            Intent cancel = new Intent();
            if (!TextUtils.isEmpty(cardId)){
                cancel.putExtra("cardId",cardId);
            }
            if (!TextUtils.isEmpty(signNo)) {
                cancel.putExtra("signNo", signNo);
            }
            if ("0".equals(retCode)) {
                setResult(Activity.RESULT_OK,cancel);
            }else {
                setResult(Activity.RESULT_CANCELED,cancel);
            }
        }else {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_pay_result_layout;
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        titleView.setText("");
        retCode = getIntent().getStringExtra("retCode");
        String errorMsg = getIntent().getStringExtra("errorMsg");
        payType = getIntent().getStringExtra("payType");
        cardId = getIntent().getStringExtra("cardId");
        signNo = getIntent().getStringExtra("signNo");
        // The amount row is hidden but keeps its space, while the pay-style row is removed from
        // the layout.
        payAmountLayout.setVisibility(View.INVISIBLE);
        errorMsgView.setVisibility(View.VISIBLE);
        payStyleLayout.setVisibility(View.GONE);
        // Example: retCode "0" shows the success image, hides the error line and sets the static
        // AppConfig2.networkAvailable to true; any other value, including null, sets it to false
        // and shows the failure image with errorMsg.
        if ("0".equals(retCode)) {
            AppConfig2.networkAvailable = true;
            resultImage.setImageResource(R.mipmap.xaid_qrcode_common_success);
            stateText.setText("绑定成功");
            errorMsgView.setVisibility(View.GONE);
        } else {
            AppConfig2.networkAvailable = false;
            resultImage.setImageResource(R.mipmap.xaid_qrcode_common_fail);
            stateText.setText("绑定失败");
            errorMsgView.setVisibility(View.VISIBLE);
            errorMsgView.setText(errorMsg);
        }
    }

}
