/*
 * Shows the travel scene service agreement in a WebView. When the activity is launched with
 * "showButton" true, the default, it also lets the user tick a checkbox and open the service.
 * Opening sends the user's openId with hasPubGoPay "1" through the presenter's submitWalletSetup.
 * Success arrives in submitForm, which returns RESULT_OK with openStatus "1" to the caller and
 * closes the page. onSubmitResult only shows the error.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.mvp.BaseMvpActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.AppConfig2;
import app.api.endpoints.ApiEndpoints;
import app.bridera.wallet.WalletSetupPresenter;
import app.identity.callback.DigitalIdSubmitView;
import app.logging.ToastUtils;

/**
 * 功能描述:开通出行数字身份场景服务页面
 */
public class BrideRaTrafficAgreementActivity extends BaseMvpActivity<DigitalIdSubmitView, WalletSetupPresenter> implements
        DigitalIdSubmitView {

    //控件
    public FrameLayout backButtonLayout;
    public TextView titleView;
    public WebView webView;
    public TextView openTrafficButton;
    public LinearLayout agreementCheckLayout;
    public CheckBox trafficCheckBox;

    @Override
    public WalletSetupPresenter createPresenter() {
        return new WalletSetupPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_tranffic_agreement_layout;
    }

    /**
     * Empty override; pointer capture changes are not handled.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void setupImmersiveBar() {
        // The immersive status-bar settings are applied before the base implementation runs, which
        // presumably reads them.
        setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaidColorTransparent);
        super.setupImmersiveBar();
        backButtonLayout = findViewById(R.id.fl_title_back);
        titleView = findViewById(R.id.toolbar_title);
        trafficCheckBox = findViewById(R.id.xaid_traffic_checkbox);
        openTrafficButton = findViewById(R.id.xaid_btn_open_traffic);
        agreementCheckLayout = findViewById(R.id.xaid_ll_agreement_check);
        webView = findViewById(R.id.xaid_digital_identity_webview);
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        titleView.setText("数字身份场景服务协议");
        webView.loadUrl(ApiEndpoints.trafficProtocolH5);
        // The extra defaults to true when absent; false hides both the button and the checkbox
        // row, leaving a read-only agreement page.
        boolean showButton = getIntent().getBooleanExtra("showButton", true);
        if(showButton){
            openTrafficButton.setVisibility(View.VISIBLE);
            agreementCheckLayout.setVisibility(View.VISIBLE);
        }else{
            openTrafficButton.setVisibility(View.GONE);
            agreementCheckLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindListeners() {
        backButtonLayout.setOnClickListener(this);
        trafficCheckBox.setOnClickListener(this);
        openTrafficButton.setOnClickListener(this);
    }

    @Override
    public void onPerfectClick(View base, boolean isRepeat) {
        int resId = base.getId();
        if (isRepeat) return;
        if (resId == R.id.fl_title_back) {
            finish();
        } else if (resId == R.id.xaid_traffic_checkbox) {
            // The background only signals state: the button stays clickable while unchecked, and
            // the tap is ignored by the check on openTraffic below.
            if (trafficCheckBox.isChecked()) {
                openTrafficButton.setBackgroundResource(R.drawable.xaid_bg_button_blue_radius_8_solid_blue);
            } else {
                openTrafficButton.setBackgroundResource(R.drawable.xaid_bg_button_light_blue_radius_8_solid_blue);
            }
        } else if (resId == R.id.xaid_btn_open_traffic) {
            if (trafficCheckBox.isChecked()) {
                openTraffic();
            }
        }
    }

    public final void openTraffic() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("openId", AppConfig2.userInfo.getOpenId());
            jsonObject.put("hasPubGoPay", "1");
            // The submit call sits inside the try, so if building the body throws, no request is
            // sent.
            presenter.submitWalletSetup(this,jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void submitForm() {
        ToastUtils.showText("开通交通出行成功");
        Intent view2Intent = new Intent();
        // The caller can read openStatus "1" from the result to learn that the service was opened.
        view2Intent.putExtra("openStatus","1");
        setResult(RESULT_OK,view2Intent);
        finish();
    }

    @Override
    public void onSubmitResult(String code, String message) {
        // Falls back to a generic server-error message when the message is empty; the page stays
        // open so the user can retry.
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showText(message);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }


}
