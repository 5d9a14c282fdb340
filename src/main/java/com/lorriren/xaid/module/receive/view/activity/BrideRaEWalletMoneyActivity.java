/*
 * Shows the wallet balance behind a tap-to-reveal mask and links to the recharge and withdraw
 * screens. Each resume sends the user's openId to WalletBalancePresenter. onMessage stores the
 * returned amount, and onStatus shows a toast and sets the amount to "0.00". The visibility toggle
 * flips isAmountHide after each redraw, so true means the amount is currently on screen. When
 * opened with isFromTraffic, recharge is started for result with request code 19, and a RESULT_OK
 * from it closes this screen too.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.mvp.BaseEwalletActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.AppConfig2;
import app.logging.ToastUtils;
import app.identity.callback.ResultCallback;
import app.bridera.wallet.WalletBalancePresenter;

/**
 * 钱包金额页
 */
public class BrideRaEWalletMoneyActivity extends BaseEwalletActivity<ResultCallback, WalletBalancePresenter>
        implements ResultCallback {
    public FrameLayout titleBackView;
    public TextView toolbarTitle;
    public LinearLayout moneyStateLayout;
    public ImageView moneyStateIcon;
    public TextView moneyText;
    public TextView rechargeButton,withdrawButton;
    /**
     * "****" is both the starting value and the marker the withdraw click checks to tell that no
     * balance has arrived yet.
     */
    public String moneyValue = "****";
    /**
     * true means the real amount is shown; moneyAmountChange inverts it after updating the views.
     */
    public boolean isAmountHide = false;
    public boolean isFromTraffic = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes only when all three hold: opened from traffic, request code 19 and RESULT_OK.
        if(resultCode==RESULT_OK && isFromTraffic && requestCode==19){
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume. The result updates moneyValue, and moneyText when visible.
        queryBalance();
    }

    @Override
    public void onPerfectClick(View v, boolean isDoubleClick) {
        int id = v.getId();
        if (isDoubleClick) return;
        if (id == R.id.fl_title_back) {
            finish();
        } else if(id == R.id.xaid_money_state_ll) {
            moneyAmountChange();
        } else if(id == R.id.xaid_btn_recharge_tv){
            Intent rechargeIntent = new Intent(BrideRaEWalletMoneyActivity.this,BrideRaRechargeActivity.class);
            //隐藏余额
            isAmountHide = true;
            // With isAmountHide forced to true, this masks the amount and leaves isAmountHide
            // false, so the balance is hidden on return.
            moneyAmountChange();
            if(isFromTraffic){
                rechargeIntent.putExtra("isFromTraffic",true);
                startActivityForResult(rechargeIntent,19);
            }else{
                startActivity(rechargeIntent);
            }
        }else if(id == R.id.xaid_btn_without_tv){
            Intent withdrawIntent = new Intent(BrideRaEWalletMoneyActivity.this, BrideRaWithdrawActivity.class);
            // Before any balance arrives, the withdraw screen receives "0.00" instead of the mask.
            if(moneyValue.equals("****")){
                withdrawIntent.putExtra("money","0.00");
            }else{
                withdrawIntent.putExtra("money",moneyValue);
            }
            //隐藏余额
            isAmountHide = true;
            moneyAmountChange();
            startActivity(withdrawIntent);
        }
    }

    @Override
    public void bindListeners() {
        titleBackView.setOnClickListener(this);
        moneyStateLayout.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
    }

    @Override
    public void onMessage(String amount) {
        // Stores the amount, and shows it now if the balance is currently visible.
        moneyValue = amount;
        // For example, "8.00" arriving while masked is only stored and appears on the next reveal
        // tap.
        if (isAmountHide) {
            moneyText.setText(moneyValue);
        }
    }

    @Override
    public void setupImmersiveBar() {
        setImmersiveConfig(true,R.id.xaid_status_view, R.color.xaid_color_blue_title);
        super.setupImmersiveBar();
        titleBackView=(FrameLayout) findViewById(R.id.fl_title_back);
        toolbarTitle=(TextView) findViewById(R.id.toolbar_title);
        moneyStateLayout = (LinearLayout) findViewById(R.id.xaid_money_state_ll);
        moneyStateIcon = (ImageView) findViewById(R.id.xaid_money_state_iv);
        moneyText = (TextView) findViewById(R.id.xaid_money_tv);
        rechargeButton = (TextView) findViewById(R.id.xaid_btn_recharge_tv);
        withdrawButton = (TextView) findViewById(R.id.xaid_btn_without_tv);
    }

    public final void queryBalance() {
        JSONObject propJsonObject=new JSONObject();
        try {
            // The presenter call is inside the try, so a JSONException here means no request is
            // sent.
            propJsonObject.put("openId", AppConfig2.userInfo.getOpenId());
            presenter.queryBalance(BrideRaEWalletMoneyActivity.this, propJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Trace: with isAmountHide false and moneyValue "12.50", this shows the visible icon and
     * "12.50" and sets isAmountHide true; the next call shows "****" and sets it false.
     */
    public final void moneyAmountChange() {
        if(isAmountHide){
            moneyStateIcon.setImageResource(R.mipmap.xaid_img_money_gone);
            moneyText.setText("****");
        }else{
            moneyStateIcon.setImageResource(R.mipmap.xaid_img_money_visible);
            moneyText.setText(moneyValue);
        }
        isAmountHide = !isAmountHide;
    }

    @Override
    public WalletBalancePresenter createPresenter() {
        return new WalletBalancePresenter();
    }

    @Override
    public void onStatus(String code, String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showText(message);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
        // Only the stored value changes; the text view keeps what it showed until the next toggle.
        moneyValue = "0.00";
    }

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_wallet_amount_layout;
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        toolbarTitle.setText(getString(R.string.xaid_zero_wallet));
        // Read here and used later by the recharge click and onActivityResult.
        isFromTraffic = getIntent().getBooleanExtra("isFromTraffic",false);
    }
}
