/*
 * Typed order fields reach one of two checkout paths through a single click handler, and the
 * payment result comes back into the screen. onCreate binds every field and sets this activity as
 * the listener for both buttons. onClick then routes by view id to payNative or payH5. Each of
 * those rebuilds the BrideRaPayInfoEntity from the current field contents through buildPayInfo, so
 * nothing typed is cached between taps. Both payment callbacks reach the result field through
 * getResultView. The pay methods therefore depend on onCreate having run first.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.callback.BrideRaPayCallBack;
import com.lorriren.xaid.module.receive.bean.BrideRaPayInfoEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;
import com.lorriren.xaid.module.receive.helper.BrideRaPayIndexHelper;

import app.logging.ToastUtils;

/**
 * Order entry screen: the typed fields become a BrideRaPayInfoEntity, then either the
 * native or the H5 checkout starts, and its result is written into tvResult.
 */
public class XaidOrderActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * All of these are assigned only in onCreate, and buildPayInfo reads each one on every tap, so
     * they are null before onCreate and the pay methods cannot run earlier.
     */
    public EditText etAmount, etMerId, etDecpMerId, etGoodsId, etGoodsName, etGoodsNum, etMerName,
            etBizType, etGoodsDesc, etAccessType, etPartnerOrderId;
    /**
     * Although it is an EditText, this field is used only as an output area: only the payment
     * callbacks write to it, through getResultView.
     */
    public EditText tvResult;
    public Button btnDoPay,btnH5DoPay;
    public BrideRaReceiveUserInfoEntity userInfo;

    /**
     * The anonymous callbacks in payH5 and payNative use this accessor to read the field of the
     * given instance when the result arrives, not when the callback is created.
     */
    public static EditText getResultView(XaidOrderActivity activity) {
        return activity.tvResult;
    }

    @Override
    public void onClick(View view) {
        // Only the two pay button ids are handled; a click from any other view falls through both
        // branches and does nothing.
        int id = view.getId();
        if (id == R.id.btn_do_pay) {
            payNative();
        } else if (id == R.id.btn_h5_do_pay) {
            payH5();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xaid_activity_order);
        // The screen must be started with the "brideRaUserInfo" extra, because
        // buildPayInfo reads the open id from it on every pay tap.
        userInfo = (BrideRaReceiveUserInfoEntity) getIntent().getSerializableExtra("brideRaUserInfo");
        etAmount = findViewById(R.id.xaid_et_amount);
        etGoodsName = findViewById(R.id.xaid_et_good_name);
        etGoodsNum = findViewById(R.id.xaid_et_good_num);
        etGoodsId = findViewById(R.id.xaid_et_good_id);
        etMerId = findViewById(R.id.xaid_et_merid);
        etDecpMerId = findViewById(R.id.xaid_et_decp_merid);
        etPartnerOrderId = findViewById(R.id.xaid_et_partner_order_id);
        tvResult = findViewById(R.id.xaid_tv_result);
        etMerName = findViewById(R.id.xaid_et_merName);
        etBizType = findViewById(R.id.xaid_et_biz_type);
        etGoodsDesc = findViewById(R.id.xaid_et_goods_desc);
        etAccessType = findViewById(R.id.xaid_et_access_type);
        btnDoPay = findViewById(R.id.btn_do_pay);
        btnH5DoPay = findViewById(R.id.btn_h5_do_pay);
        // Both buttons share this activity as their listener, so onClick is the single entry point
        // into both payment paths.
        btnDoPay.setOnClickListener(this);
        btnH5DoPay.setOnClickListener(this);
    }

    /**
     * Every field is read and trimmed at call time, so an untouched field yields an empty string
     * rather than null; for example, "  100 " in the amount field becomes "100".
     */
    public final BrideRaPayInfoEntity buildPayInfo() {
        BrideRaPayInfoEntity payInfo = new BrideRaPayInfoEntity();
        payInfo.setOpenId(userInfo.getOpenId());
        payInfo.setAmount(etAmount.getText().toString().trim());
        payInfo.setMerName(etMerName.getText().toString().trim());
        payInfo.setGoodsId(etGoodsId.getText().toString().trim());
        payInfo.setGoodsName(etGoodsName.getText().toString().trim());
        payInfo.setGoodsNum(etGoodsNum.getText().toString().trim());
        payInfo.setMerId(etMerId.getText().toString().trim());
        payInfo.setBizType(etBizType.getText().toString().trim());
        payInfo.setGoodsDesc(etGoodsDesc.getText().toString().trim());
        payInfo.setAccessType(etAccessType.getText().toString().trim());
        payInfo.setPartnerOrderId(etPartnerOrderId.getText().toString().trim());
        payInfo.setDecpMerId(etDecpMerId.getText().toString().trim());

        // The routing type depends on which of the two merchant ids is filled after trimming. A
        // value of "1" means only merId is filled, "2" means only decpMerId is filled, and "3"
        // means both or neither are filled. For example, merId "M01" with an empty decpMerId gives
        // "1", and two empty fields give "3".
        String controType;
        if (!TextUtils.isEmpty(etMerId.getText().toString().trim())
                && TextUtils.isEmpty(etDecpMerId.getText().toString().trim())) {
            controType = "1";
        } else if (TextUtils.isEmpty(etMerId.getText().toString().trim())
                && !TextUtils.isEmpty(etDecpMerId.getText().toString().trim())) {
            controType = "2";
        } else {
            controType = "3";
        }
        payInfo.setControType(controType);
        return payInfo;
    }

    /**
     * 非原生收银台
     */
    public final void payH5() {
        // A fresh entity is built on every tap, so edits made after a failed attempt are picked up
        // by the next try.
        BrideRaPayInfoEntity payInfo = buildPayInfo();
        BrideRaPayIndexHelper.getInstance().doPay(this, payInfo, new BrideRaPayCallBack() {
            @Override
            public void payOnCallBackFail(String errorCode, String errorMsg) {
                String msg = "errorCode==" + errorCode + ",errorMsg==" + errorMsg;
                // Code and message are joined without a separator; for example, code "E1" with
                // message "timeout" is shown as "支付失败--errorCode:E1errorMsg:timeout".
                getResultView(XaidOrderActivity.this).setText("支付失败--errorCode:" + errorCode + "errorMsg:" + errorMsg);
            }

            @Override
            public void payOnCallBackSuccess(String orderId, String amount) {
                // On success a toast appears and the result field shows only the returned order
                // id.
                ToastUtils.showText("来自支付结果回调：支付成功");
                String msg = "orderId==" + orderId;
                getResultView(XaidOrderActivity.this).setText("支付成功:" + orderId);
            }
        });
    }

    /**
     * 原生收银台
     */
    public final void payNative() {
        // This path differs from payH5 only in calling doPayNative; the entity building and both
        // callback bodies are the same.
        BrideRaPayInfoEntity payInfo = buildPayInfo();
        BrideRaPayIndexHelper.getInstance().doPayNative(this, payInfo, new BrideRaPayCallBack() {
            @Override
            public void payOnCallBackFail(String errorCode, String errorMsg) {
                String msg = "errorCode==" + errorCode + ",errorMsg==" + errorMsg;
                getResultView(XaidOrderActivity.this).setText("支付失败--errorCode:" + errorCode + "errorMsg:" + errorMsg);

            }

            @Override
            public void payOnCallBackSuccess(String orderId, String amount) {
                ToastUtils.showText("来自支付结果回调：支付成功");
                String msg = "orderId==" + orderId;
                getResultView(XaidOrderActivity.this).setText("支付成功:" + orderId);
            }
        });
    }


}
