/*
 * Shows the outcome of a QR code payment order and, while it is still processing, polls for the
 * final result. updateUi renders one of three views from retCode: "1602" shows the order details,
 * "1600" shows the processing view and sends the first query, and any other code shows a failure.
 * Queries send openId and roundId through the presenter with this activity as the callback.
 * onPayOrder and onPayFailed either send another query while isPolling is true, or store the new
 * code and render again. A 30-second countdown clears isPolling when it finishes, and onDestroy
 * clears it and cancels the countdown, so no reply after that leads to another query.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.content.Context;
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
import com.lorriren.xaid.module.receive.bean.BrideRaPayQrcodeOrderResultEntity;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.impl.Log2;
import app.logging.LogUtils2;
import app.logging.ToastUtils;
import util.timer.PausableCountDownTimer;
import util.timer.CountDownListener;
import app.identity.callback.ReceiveQrCallback;
import app.identity.auth.SignVerifier;
import app.bridera.wallet.QrcodeOrderResultPresenter;

public class BrideRaPayQrcodeOrderResultActivity extends BaseEwalletActivity<ReceiveQrCallback, QrcodeOrderResultPresenter> implements ReceiveQrCallback {


    public TextView titleView;
    public FrameLayout titleBackView;
    /**
     * 支付结果 1600 | 1601 | 1602
     */
    public String retCode;
    /**
     * 支付结果信息
     */
    public String retMsg;
    /**
     * 订单会话ID
     */
    public String roundId;
    /**
     * 用户的openid
     */
    public String openId;
    /**
     * 订单结果
     */
    public BrideRaPayQrcodeOrderResultEntity orderEntity;
    /**
     * 成功区
     */
    public LinearLayout successLayout;
    /**
     * 支付成功-付款金额
     */
    public TextView totalAmountView;
    /**
     * 支付成功-付款事由
     */
    public TextView goodsNameView;
    /**
     * 支付成功-支付时间
     */
    public TextView successTimeView;
    /**
     * 支付成功-订单号
     */
    public TextView orderIdView;
    /**
     * 支付成功-收款方
     */
    public TextView merNameView;
    /**
     * 支付失败或处理中
     */
    public LinearLayout failLayout;
    /**
     * 支付失败或处理中-状态图标
     */
    public ImageView statusImage;
    /**
     * 支付失败或处理中-状态文字
     */
    public TextView statusTextView;
    /**
     * 支付失败或处理中-描述
     */
    public TextView reasonTextView;
    /**
     * 完成按钮
     */
    public TextView finishButton;

    /**
     * Created in onCreate2 with a 30 000 ms total and 1 000 ms ticks if not already set. Its
     * finish ends polling, and onDestroy cancels it.
     */
    public PausableCountDownTimer countDownHelper;

    /**
     * Gates follow-up queries, because both callbacks re-query only while it is true. It is
     * cleared by each final state in updateUi, by the timer's onFinish and by onDestroy, and set
     * again by the "1600" state.
     */
    public boolean isPolling = true;

    @Override
    public QrcodeOrderResultPresenter createPresenter() {
        return new QrcodeOrderResultPresenter();
    }

    @Override
    public void onPerfectClick(View v, boolean isFastDoubleClick) {
        int id = v.getId();
        if (isFastDoubleClick) {
            return;
        }
        if (id == R.id.fl_title_back) {
            finish();
        } else if (id == R.id.xaid_pay_qrcode_order_result_finish_tv) {
            finish();
        }
    }

    @Override
    public void bindListeners() {
        titleBackView.setOnClickListener(this);
        finishButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag here means a reply that arrives after destruction sends no further
        // query.
        isPolling = false;
        if (countDownHelper != null) {
            countDownHelper.cancel();
        }
    }

    @Override
    public void initImmersiveBar() {
        setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaidColorTransparent);
        super.initImmersiveBar();
        titleBackView = findViewById(R.id.fl_title_back);
        titleView = findViewById(R.id.toolbar_title);
        successLayout = findViewById(R.id.xaid_pay_qrcode_order_result_success_ll);
        totalAmountView = findViewById(R.id.xaid_pay_qrcode_order_result_total_amt_tv);
        goodsNameView = findViewById(R.id.xaid_pay_qrcode_order_result_goods_name_tv);
        successTimeView = findViewById(R.id.xaid_pay_qrcode_order_result_success_time_tv);
        orderIdView = findViewById(R.id.xaid_pay_qrcode_order_result_order_tv);
        merNameView = findViewById(R.id.xaid_pay_qrcode_order_result_mername_tv);
        failLayout = findViewById(R.id.xaid_pay_qrcode_order_result_fail_or_being_processed_ll);
        statusImage = findViewById(R.id.xaid_pay_qrcode_order_result_fail_or_being_processed_iv);
        statusTextView = findViewById(R.id.xaid_pay_qrcode_order_result_fail_or_being_processed_status_tv);
        reasonTextView = findViewById(R.id.xaid_pay_qrcode_order_result_fail_or_being_processed_reason_tv);
        finishButton = findViewById(R.id.xaid_pay_qrcode_order_result_finish_tv);
    }

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_digital_identity_pay_qrcode_order_result;
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        // Order matters: readIntent must fill retCode, openId and roundId before updateUi renders
        // and, for "1600", sends the first query with them.
        readIntent();
        initTitle();
        updateUi();
        if (countDownHelper == null) {
            countDownHelper = new PausableCountDownTimer(30 * 1000, 1000);
        }
        countDownHelper.setOnCountDownTimerListener(new CountDownListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                // Only logs the time left, e.g. 29000 ms gives "29s"; nothing on screen changes.
                String content = millisUntilFinished / 1000 + "s";
                Log2.info("orderResult", "mCountDownTimer onTick " + content);
            }

            @Override
            public void onCancel() {
                Log2.info("orderResult", "mCountDownTimer onCancel ");
            }

            // After this, a "1600" reply no longer re-queries and the screen stays on the
            // processing view, and an error reply is shown instead of retried.
            @Override
            public void onFinish() {
                //轮询停止
                isPolling = false;
                Log2.info("orderResult", "mCountDownTimer onFinish ");
            }
        });
        // Started after updateUi, so for "1600" the first query has already been sent when the
        // 30-second window begins.
        countDownHelper.start();
    }

    public final void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            retCode = intent.getStringExtra("retCode");
            retMsg = intent.getStringExtra("retMsg");
            // The entity is read with getSerializableExtra under the same key that start() uses.
            // It may be null, which the "1602" branch checks.
            orderEntity = (BrideRaPayQrcodeOrderResultEntity) intent.getSerializableExtra("entity");
            roundId = intent.getStringExtra("roundId");
            openId = intent.getStringExtra("openId");
        }
    }

    public final void initTitle() {
        titleView.setText(getString(R.string.xaid_pay_result_title));
    }


    public final void updateUi() {
        // retCode must be non-null here, because a switch on a null String throws
        // NullPointerException.
        switch (retCode) {
            case "1600":
                //支付结果  1600（支付处理中）
                isPolling = true;
                statusImage.setBackgroundResource(R.mipmap.xaid_qrcode_common_doing);
                statusTextView.setText("交易处理中");
                reasonTextView.setText("已提交申请，等待支付结果……");
                successLayout.setVisibility(View.GONE);
                finishButton.setVisibility(View.GONE);
                failLayout.setVisibility(View.VISIBLE);
                // The first query passes isQuery true and showLoading false. Follow-up queries
                // from the callbacks pass false for both.
                queryOrder(true,false);
                break;
            case "1601":
                //支付结果  1601（支付失败）
                isPolling = false;
                // Each final state calls dismissLoading on the SignVerifier singleton; the
                // processing state does not.
                SignVerifier.getInstance().dismissLoading();
                statusImage.setBackgroundResource(R.mipmap.xaid_qrcode_common_fail);
                statusTextView.setText("交易失败");
                reasonTextView.setText(retMsg);
                successLayout.setVisibility(View.GONE);
                failLayout.setVisibility(View.VISIBLE);
                finishButton.setVisibility(View.VISIBLE);
                break;
            case "1602":
                //支付结果  1602（成功）
                isPolling = false;
                SignVerifier.getInstance().dismissLoading();
                statusImage.setBackgroundResource(R.mipmap.xaid_qrcode_common_success);
                if (null != orderEntity) {
                    // The amount is shown as a debit with a leading minus, e.g. a total of "12.50"
                    // reads "-12.50".
                    totalAmountView.setText("-" + orderEntity.getTotalAmt());
                    goodsNameView.setText(orderEntity.getGoodsName());
                    successTimeView.setText(orderEntity.getSuccessTime());
                    orderIdView.setText(orderEntity.getOrderId());
                    merNameView.setText(orderEntity.getMerName());
                }
                successLayout.setVisibility(View.VISIBLE);
                failLayout.setVisibility(View.GONE);
                finishButton.setVisibility(View.VISIBLE);
                break;
            default: {
                //支付结果  其他
                isPolling = false;
                SignVerifier.getInstance().dismissLoading();
                statusImage.setBackgroundResource(R.mipmap.xaid_qrcode_common_fail);
                statusTextView.setText("交易失败");
                reasonTextView.setText(retMsg);
                successLayout.setVisibility(View.GONE);
                failLayout.setVisibility(View.VISIBLE);
                finishButton.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Launches this screen with the extras that readIntent reads back under the same keys.
     */
    public static void start(Context context, String retCode, String retMsg, BrideRaPayQrcodeOrderResultEntity orderEntity, String roundId, String openId) {
        Intent starter = new Intent(context, BrideRaPayQrcodeOrderResultActivity.class);
        starter.putExtra("retCode", retCode);
        starter.putExtra("retMsg", retMsg);
        starter.putExtra("entity", orderEntity);
        starter.putExtra("roundId", roundId);
        starter.putExtra("openId", openId);
        context.startActivity(starter);
    }

    public final void queryOrder(boolean isQuery,boolean showLoading) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("openId", openId);
            jsonObject.put("roundId", roundId);
            // The reply arrives through onPayOrder or onPayFailed on this activity.
            presenter.queryPayQrcodeOrderResult(this,isQuery,showLoading, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPayOrder(String errorCode, String retMsg, BrideRaPayQrcodeOrderResultEntity orderEntity) {
        LogUtils2.log("orderResult", "queryPayQrcodeOrderResultSuccess errorCode=" + errorCode + ",retMsg=" + retMsg);
        // errorCode must be non-null for this switch. A "1600" reply renders nothing and
        // re-queries at once, with no delay, while isPolling is true.
        switch (errorCode) {
            case "1601":// 失败
            case "1602":// 成功
                this.retCode = errorCode;
                this.orderEntity = orderEntity;
                this.retMsg = retMsg;
                updateUi();
                break;
            case "1600":// 处理中
                if (isPolling) {
                    queryOrder(false,false);
                }
                break;
            // Any other code is rendered as a failure through updateUi's default branch, and the
            // previous orderEntity is kept.
            default:
                this.retCode = errorCode;
                this.retMsg = retMsg;
                updateUi();
                break;
        }
    }

    @Override
    public void onPayFailed(String errorCode, String errorMsg) {
        LogUtils2.log("orderResult","queryPayQrcodeOrderResultError errorCode="+errorCode+",errorMsg="+errorMsg);
        // While polling, a failed request is simply sent again. After polling ends, errorMsg is
        // toasted, with a fixed fallback text when it is empty, and the error is rendered through
        // updateUi.
        if (isPolling) {
            queryOrder(false,false);
        }else {
            if (!TextUtils.isEmpty(errorMsg)) {
                ToastUtils.showText(errorMsg);
            } else {
                ToastUtils.showText("服务器接口异常");
            }
            this.retMsg = errorMsg;
            this.retCode = errorCode;
            updateUi();
        }
    }
}
