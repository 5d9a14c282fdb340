/*
 * Collects a payment amount and keeps the typed text in money form: at most one dot, at most two
 * decimals, and no digit after a leading zero. On finish it writes the amount and the current
 * user's openId into the cached pay info and opens BrideRaPayIndexActivity. Views are looked up in
 * setupImmersiveBar, wired in bindListeners, and given their start state from the intent in
 * onCreate2. The next screen is started with request code 19, and a RESULT_OK reply under that
 * code closes this screen too.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.XaidApplication;
import com.lorriren.xaid.common.mvp.BaseMvpActivity;
import com.lorriren.xaid.module.receive.bean.BrideRaPayInfoEntity;

import app.api.endpoints.AppConfig2;
import app.logging.ToastUtils;
import app.identity.callback.DigitalCallback;
import app.identity.auth.IdentityCache;
import app.bridera.wallet.PayInputAmountPresenter;

/**
 * Amount entry screen. The three auth flags and payFromType pass through unchanged to
 * BrideRaPayIndexActivity, and the amount goes into the cached pay info.
 */
public class BrideRaPayInputAmountActivity extends BaseMvpActivity<DigitalCallback, PayInputAmountPresenter> implements DigitalCallback {


    public EditText amountInput;
    public TextView finishButton;
    public TextView titleView;
    public TextView deleteView;
    public FrameLayout titleBackView;

    /**
     * Read from the launching intent in onCreate2; the booleans default to false and payFromType
     * is null when the extra is absent.
     */
    public boolean smallWalletAuth;
    public boolean payCardAuth;
    public boolean digitalRMBAuth;
    public String payFromType;


    @Override
    public PayInputAmountPresenter createPresenter() {
        // No presenter is built here, and no code in this class calls one.
        return null;
    }

    @Override
    public void setupImmersiveBar() {
        super.setupImmersiveBar();
        setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaid_color_blue_title);
        super.setupImmersiveBar();

        // The view fields stay null until these lookups run, and bindListeners and onCreate2
        // dereference them, so this must happen first.
        titleBackView = findViewById(R.id.fl_title_back);
        titleView = findViewById(R.id.toolbar_title);
        deleteView = findViewById(R.id.xaid_money_delete_tv);
        amountInput = findViewById(R.id.xaid_recharge_et);
        finishButton = findViewById(R.id.xaid_btn_finish);

    }

    @Override
    public void onPerfectClick(View v, boolean isFastDoubleClick) {
        int id = v.getId();
        // Clicks flagged as fast repeats are dropped before any branch, so a double tap flagged
        // this way cannot start the next screen twice.
        if (isFastDoubleClick) {
            return;
        }
        if (id == R.id.fl_title_back) {
            finish();
        } else if (id == R.id.xaid_money_delete_tv) {
            amountInput.setText("");
        } else if (id == R.id.xaid_btn_finish) {
            String amount = amountInput.getText().toString().trim();
            // Empty input and zero values such as "0", "0.", "0.0" or "0.00" are rejected.
            if (TextUtils.isEmpty(amount) || amount.matches("0*\\.?0*")) {
                ToastUtils.showText("请输入金额");
                return;
            }
            Intent intent = new Intent(this, BrideRaPayIndexActivity.class);
            intent.putExtra("smallWalletAuth", smallWalletAuth);
            intent.putExtra("payCardAuth", payCardAuth);
            intent.putExtra("digitalRMBAuth", digitalRMBAuth);
            intent.putExtra("payFromType", payFromType);

            // The cached pay info is read, given the user's openId and the typed amount, and saved
            // back before the next screen starts.
            BrideRaPayInfoEntity entity = IdentityCache.getInstance(XaidApplication.getContext()).getPayInfo();
            entity.setOpenId(AppConfig2.userInfo.getOpenId());
            entity.setAmount(amount);
            IdentityCache.getInstance(XaidApplication.getContext()).savePayInfo(entity);
            // Request code 19 must match the check in onActivityResult.
            startActivityForResult(intent, 19);

        }
    }

    @Override
    public void bindListeners() {
        titleBackView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        // Returning false leaves the keyboard's editor action to the default handling.
        amountInput.setOnEditorActionListener((v, actionId, event) -> false);
        //监听EditText文本变化
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //小数点只能保留2位
                if (s.toString().contains(".") && s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s = s.toString().substring(0, s.toString().indexOf(".") + 3);
                    amountInput.setText(s);
                    amountInput.setSelection(s.length());
                }
                //只能有一个小数点
                if (s.toString().contains(".") && s.toString().indexOf(".") != s.toString().lastIndexOf(".")) {
                    // Cuts at the first dot plus one digit, but never past the last dot. For example,
                    // "1.2." becomes "1.2" and "1.." becomes "1.".
                    s = s.toString().substring(0, Math.min(s.toString().indexOf(".") + 2, s.toString().lastIndexOf(".")));
                    amountInput.setText(s);
                    amountInput.setSelection(s.length());
                }
                //输入0，去除之后操作
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (s.toString().charAt(1) != '.') {//非小数，则不能输入.
                        amountInput.setText(s.subSequence(0, 1));
                        amountInput.setSelection(1);
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete icon and the finish button follow whether the field is empty, so the
                // button stays disabled until something is typed.
                if (!TextUtils.isEmpty(s.toString()) ) {
                    deleteView.setVisibility(View.VISIBLE);
                    finishButton.setEnabled(true);
                    finishButton.setBackgroundResource(R.drawable.xaid_bg_button_blue_radius_8_solid_blue);
                } else {
                    deleteView.setVisibility(View.GONE);
                    finishButton.setEnabled(false);
                    finishButton.setBackgroundResource(R.drawable.xaid_bg_button_light_blue_radius_8_solid_blue);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_pay_input_amount;
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        titleView.setText(getString(R.string.xaid_input_amount));
        finishButton.setEnabled(false);
        Intent intent = getIntent();
        smallWalletAuth = intent.getBooleanExtra("smallWalletAuth", false);
        payCardAuth = intent.getBooleanExtra("payCardAuth", false);
        digitalRMBAuth = intent.getBooleanExtra("digitalRMBAuth", false);
        payFromType = intent.getStringExtra("payFromType");

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the screen opened with code 19 returns RESULT_OK, this screen closes as well.
        if(requestCode == 19 && RESULT_OK == resultCode){
            //退出当前activity
            finish();
        }
    }
}
