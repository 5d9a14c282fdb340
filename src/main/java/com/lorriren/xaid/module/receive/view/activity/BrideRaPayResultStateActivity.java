/*
 * Shows the outcome of a wallet top-up, withdrawal, payment or card add, then reports that outcome
 * back to the caller when the screen is left. onCreate2 reads the intent extras and formats the
 * amount, then picks the success, processing or failure view from retCode. A "4068" code starts
 * polling: reportOperation asks the presenter for the transfer status, and onFaceResult either
 * shows a final state or schedules another query through the WeakHandler, until a 30-second
 * message clears the polling flag. Every way out (title back, finish button, back key) goes
 * through finishWithResult, which fires the third-party callbacks before setting the activity
 * result.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.mvp.BaseEwalletActivity;
import com.lorriren.xaid.module.receive.bean.BrideRaPayInfoEntity;
import com.lorriren.xaid.module.receive.helper.BrideRaPayIndexHelper;
import com.lorriren.xaid.module.receive.helper.BrideRaReceiveHelper;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

import app.logging.ToastUtils;
import app.core.common.lib.utils.handler.WeakHandler;
import app.identity.callback.DigitalIdFaceView;
import app.bridera.wallet.EwalletTransferPresenter;

/**
 * The activity passes itself to queryTransferStatus as the DigitalIdFaceView, so status replies
 * arrive in onFaceResult and onFaceError; it is also the WeakHandler listener, so delayed messages
 * arrive in onMessage.
 */
public class BrideRaPayResultStateActivity extends BaseEwalletActivity<DigitalIdFaceView, EwalletTransferPresenter> implements DigitalIdFaceView, WeakHandler.MessageListener {
    public FrameLayout titleBackLayout;
    public TextView toolbarTitle;
    public ImageView resultStateImage;
    public TextView stateText;
    public TextView errorText;
    public LinearLayout payStyleLayout;
    public LinearLayout payInfoLayout;
    public TextView payInfoMsgText;
    public TextView payCardMsgText;
    public TextView finishButton;
    public TextView payTypeText;
    public LinearLayout amountLayout;
    public TextView amountText;
    public TextView merchantText;

    /**
     * The state methods handle "0" top-up, "1" withdrawal, "2" payment, "4" card added and "5"
     * (treated like payment); any other value only changes the image, button and error text.
     */
    public String eventType;
    /**
     * Only the value from the intent is kept; onFaceResult never updates it, so finishWithResult
     * and the failure callback still see the original code after polling finds a final state.
     */
    public String retCode;
    public String errorMsg;
    /**
     * Read from the "corpSerno" extra and sent back under the same key in every status query.
     */
    public String corpSerialNo;
    // 是否支付成功
    public boolean paySuccess;
    // 银行卡信息
    public String bankName;
    /**
     * Only its last four characters are ever displayed, by refreshCardInfo.
     */
    public String cardNo;
    /**
     * refreshCardInfo also knows "3"; any other value leaves the card line empty.
     */
    public String cardType;
    /**
     * Matched against "scanpay", "payDesk", "pcpay" and "trafficPay" for the payee label, the
     * activity result and the callback pay-way number.
     */
    public String payType;
    /**
     * Returned to the caller with signNo, and only when the original retCode is "0" and the value
     * is non-empty.
     */
    public String cardId;
    public String signNo;

    /**
     * Message what 1 triggers another status query and what 2 ends polling; both are removed in
     * onDestroy.
     */
    public WeakHandler handler;

    // 是否轮询
    public boolean polling = true;
    // 支付信息
    public BrideRaPayInfoEntity payInfo;

    @Override
    public EwalletTransferPresenter createPresenter() {
        return new EwalletTransferPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_pay_result_state_layout;
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        // Must exist before the "4068" branch below posts the timeout message.
        handler = new WeakHandler(this);
        toolbarTitle.setText("");

        //从前置页传过来的状态 0:充值  1:提现  2:付款
        eventType = getIntent().getStringExtra("eventType");
        //状态码
        retCode = getIntent().getStringExtra("retCode");
        corpSerialNo = getIntent().getStringExtra("corpSerno");
        // 错误信息
        errorMsg = getIntent().getStringExtra("errorMsg");
        //最后选择的银行卡信息
        bankName = getIntent().getStringExtra("bankName");
        cardNo = getIntent().getStringExtra("cardNo");
        // 0:钱包余额   1:储蓄卡   2:信用卡
        cardType = getIntent().getStringExtra("cardType");
        // 支付类型
        payType = getIntent().getStringExtra("payType");
        cardId = getIntent().getStringExtra("cardId");
        signNo = getIntent().getStringExtra("signNo");
        // 订单信息
        payInfo = (BrideRaPayInfoEntity) getIntent().getSerializableExtra("payInfo");
        // Defaults before a state method runs; showSuccessState makes payStyleLayout visible again
        // at its end.
        errorText.setVisibility(View.VISIBLE);
        payStyleLayout.setVisibility(View.GONE);
        // 格式转化
        if (payInfo != null) {
            // Rewrites the amount with two decimals, e.g. "12.5" becomes "12.50" and ".5" becomes
            // "0.50"; a non-numeric string makes Double.valueOf throw NumberFormatException.
            String amount = payInfo.getAmount();
            if (!TextUtils.isEmpty(amount)) {
                double amountValue = Double.valueOf(amount);
                DecimalFormat decimalFormat = new DecimalFormat("##0.00");
                String futureValue = decimalFormat.format(amountValue);
                payInfo.setAmount(futureValue);
            }
        }

        // For these four pay types the merchant row is labelled as the payee.
        if (TextUtils.equals("scanpay", payType)
                || TextUtils.equals("payDesk", payType)
                || TextUtils.equals("pcpay", payType)
                || TextUtils.equals("trafficPay", payType)) {
            merchantText.setText("收款方");
        }

        // Only "0" counts as success and only "4068" as pending; null or any other code shows
        // failure.
        if (TextUtils.equals(retCode, "0")) {
            showSuccessState();
        } else if (TextUtils.equals("4068", retCode)) { // 交易处理中，查询交易状态
            showProcessingState();

            // 30秒后停止轮询
            Message msg = new Message();
            msg.what = 2;
            // After 30 seconds what 2 clears polling; a query already scheduled still runs, but
            // its reply cannot schedule another, and reportOperation then sends the first query at
            // once.
            handler.sendMessageDelayed(msg, 1000 * 30);
            // 刷新状态
            reportOperation();
        } else {
            showFailState();
        }
    }

    @Override
    public void bindListeners() {
        // Both views are routed by onPerfectClick to finishWithResult.
        titleBackLayout.setOnClickListener(this);
        finishButton.setOnClickListener(this);
    }

    @Override
    public void initImmersiveBar() {
        setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaidColorTransparent);
        super.initImmersiveBar();
        // The view fields are bound here, so onCreate2, which writes to them straight away, relies
        // on this having run first.
        titleBackLayout = (FrameLayout) findViewById(R.id.fl_title_back);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        resultStateImage = (ImageView) findViewById(R.id.xaid_img_result_state);
        stateText = (TextView) findViewById(R.id.xaid_tv_open_wallet_state);
        errorText = (TextView) findViewById(R.id.xaid_error_msg);
        payStyleLayout = (LinearLayout) findViewById(R.id.xaid_ll_pay_style);
        payInfoLayout = (LinearLayout) findViewById(R.id.xaid_ll_pay_info);
        payInfoMsgText = (TextView) findViewById(R.id.xaid_pay_info_msg_tv);
        payCardMsgText = (TextView) findViewById(R.id.xaid_pay_card_msg_tv);
        finishButton = (TextView) findViewById(R.id.xaid_btn_finish);
        payTypeText = (TextView) findViewById(R.id.xaid_tv_pay_type);
        amountLayout = (LinearLayout) findViewById(R.id.xaid_paydesk_amount_content);
        amountText = (TextView) findViewById(R.id.xaid_paydesk_amount);
        merchantText = (TextView) findViewById(R.id.xaid_tv_merchant);
    }

    @Override
    public void onPerfectClick(View v, boolean isFastDoubleClick) {
        int viewId = v.getId();
        // When isFastDoubleClick is true the click is ignored.
        if (isFastDoubleClick) {
            return;
        }
        // The title back button and the finish button both leave through finishWithResult, so the
        // caller is notified either way.
        if (viewId == R.id.fl_title_back) {
            finishWithResult();
        } else if (viewId == R.id.xaid_btn_finish) {
            finishWithResult();
        }
    }
    @Override
    public void onFaceError(String retCode, String errorMsg) {
        // A failed query only shows a toast and schedules nothing, so polling stops and the screen
        // stays in the processing state.
        ToastUtils.showText(errorMsg);
    }

    @Override
    public void onFaceResult(String retCode, String errorMsg) {
        // Codes other than those below are ignored, which also ends polling with the current view
        // left unchanged.
        if ("0".equals(retCode)) {
            // 交易成功
            showSuccessState();
        } else if ("4064".equals(retCode) ||
                "4065".equals(retCode)) {
            // 交易失败
            this.errorMsg = errorMsg;
            // The failure text now comes from the query reply instead of the intent extra.
            showFailState();
        } else if ("4068".equals(retCode)) {
            // 交易处理中
            if (polling) {
                Message msg = new Message();
                msg.what = 1;
                // With only "4068" replies, a 3-second delay against the 30-second cutoff allows
                // roughly ten more queries.
                handler.sendMessageDelayed(msg, 1000 * 3);
            }
        } else if ("4073".equals(retCode)) {
            if (polling) {
                Message msg = new Message();
                msg.what = 1;
                // "4073" asks again at once, with no delay.
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Any other message code is ignored.
        switch (msg.what) {
            case 1:
                reportOperation();
                break;
            case 2:
                polling = false;
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Drops pending queries and the timeout so neither fires after the activity is gone.
        handler.removeMessages(1);
        handler.removeMessages(2);
        super.onDestroy();
    }

    /**
     * 向钱包服务查询交易状态
     */
    public final void reportOperation() {
        JSONObject paramObject = new JSONObject();
        try {
            // operType is 1 for top-up and 2 for withdrawal; for payment and other events only
            // corpSerno is sent.
            if (TextUtils.equals("0", eventType)) {
                paramObject.put("operType", 1);
            } else if (TextUtils.equals("1", eventType)) {
                paramObject.put("operType", 2);
            }
            paramObject.put("corpSerno", corpSerialNo);
            presenter.queryTransferStatus(this, paramObject);
        } catch (JSONException e) {
            // If building the parameters throws, no query is sent and, when polling, none is
            // rescheduled.
            e.printStackTrace();
        }
    }

    /**
     * 交易处理中
     */
    public final void showProcessingState() {
        // For eventType "2" payInfo must be non-null, since its merchant name and amount are read
        // without a check.
        resultStateImage.setImageResource(R.mipmap.xaid_qrcode_common_doing);
        if (TextUtils.equals("0", eventType)) {
            stateText.setText("充值受理中");
            payStyleLayout.setVisibility(View.GONE);
            payInfoLayout.setVisibility(View.GONE);
            amountLayout.setVisibility(View.GONE);
        } else if (TextUtils.equals("1", eventType)) {
            stateText.setText("提现受理中");
            payStyleLayout.setVisibility(View.GONE);
            payInfoLayout.setVisibility(View.GONE);
            amountLayout.setVisibility(View.GONE);
        } else if (TextUtils.equals("2", eventType)) {
            stateText.setText("付款受理中");
            payStyleLayout.setVisibility(View.VISIBLE);
            payInfoLayout.setVisibility(View.VISIBLE);
            amountLayout.setVisibility(View.VISIBLE);
            payInfoMsgText.setText(payInfo.getMerName());
            amountText.setText(payInfo.getAmount());
        }
        errorText.setVisibility(View.GONE);
    }

    /**
     * 交易成功
     */
    public final void showSuccessState() {
        // Sets paySuccess, which notifyPayCallBack later reads to choose the success or failure
        // callback.
        finishButton.setText("完成");
        paySuccess = true; // 交易成功
        resultStateImage.setImageResource(R.mipmap.xaid_qrcode_common_success);
        if (TextUtils.equals("0", eventType)) {
            stateText.setText("充值成功");
            payTypeText.setText("付款方式");
            payInfoLayout.setVisibility(View.GONE);
            amountLayout.setVisibility(View.GONE);
        } else if (TextUtils.equals("1", eventType)) {
            stateText.setText("提现成功");
            payTypeText.setText("提现银行卡");
            payStyleLayout.setVisibility(View.GONE);
            payInfoLayout.setVisibility(View.GONE);
            amountLayout.setVisibility(View.GONE);
        } else if (TextUtils.equals("2", eventType) ||
                TextUtils.equals("5", eventType)) {
            stateText.setText("付款成功");
            payTypeText.setText("付款方式");
            payInfoLayout.setVisibility(View.VISIBLE);
            amountLayout.setVisibility(View.VISIBLE);
            payInfoMsgText.setText(payInfo.getMerName());
            amountText.setText(payInfo.getAmount());
        } else if (TextUtils.equals("4", eventType)) {
            stateText.setText("添加成功");
            payStyleLayout.setVisibility(View.GONE);
            payInfoLayout.setVisibility(View.GONE);
            amountLayout.setVisibility(View.GONE);
            payTypeText.setVisibility(View.GONE);
        }
        errorText.setVisibility(View.GONE);
        // Applied after every branch, so the payment method row is shown even for withdrawal and
        // card add, which hid it above.
        payStyleLayout.setVisibility(View.VISIBLE);
        refreshCardInfo();
    }

    /**
     * 交易失败
     */
    public final void showFailState() {
        // The button reads as a return rather than a completion, and paySuccess is cleared even if
        // an earlier state had set it.
        finishButton.setText("返回");
        paySuccess = false; // 交易失败
        resultStateImage.setImageResource(R.mipmap.xaid_qrcode_common_fail);
        if (TextUtils.equals("0", eventType)) {
            stateText.setText("充值失败");
            payTypeText.setText("付款方式");
            payStyleLayout.setVisibility(View.GONE);
            payInfoLayout.setVisibility(View.GONE);
            amountLayout.setVisibility(View.GONE);
        } else if (TextUtils.equals("1", eventType)) {
            stateText.setText("提现失败");
            payTypeText.setText("提现银行卡");
            payStyleLayout.setVisibility(View.GONE);
            payInfoLayout.setVisibility(View.GONE);
            amountLayout.setVisibility(View.GONE);
        } else if (TextUtils.equals("2", eventType)) {
            stateText.setText("付款失败");
            payTypeText.setText("付款方式");
            payStyleLayout.setVisibility(View.VISIBLE);
            payInfoLayout.setVisibility(View.VISIBLE);
            amountLayout.setVisibility(View.VISIBLE);
            payInfoMsgText.setText(payInfo.getMerName());
            amountText.setText(payInfo.getAmount());
        } else if (TextUtils.equals("4", eventType)) {
            stateText.setText("添加失败");
            payStyleLayout.setVisibility(View.GONE);
            payInfoLayout.setVisibility(View.GONE);
            amountLayout.setVisibility(View.GONE);
            payTypeText.setVisibility(View.GONE);
        } else if (TextUtils.equals("5", eventType)) {
            stateText.setText("付款失败");
            payTypeText.setText("付款方式");
            payInfoLayout.setVisibility(View.VISIBLE);
            payStyleLayout.setVisibility(View.VISIBLE);
            amountLayout.setVisibility(View.VISIBLE);
            payInfoMsgText.setText(payInfo.getMerName());
            amountText.setText(payInfo.getAmount());
        }
        errorText.setVisibility(View.VISIBLE);
        // A null errorMsg leaves the error line visible but empty.
        errorText.setText(errorMsg);
        refreshCardInfo();
    }

    /**
     * Builds the "paid with" line from cardType, bankName and cardNo, and is called at the end of
     * both the success and failure states.
     */
    public final void refreshCardInfo() {
        String payCardInfoMsg = "";
        // 截取卡号后四位
        String displayCardNo = "";
        if (!TextUtils.isEmpty(cardNo)) {
            int cardNoLength = cardNo.length();
            // Keeps the last four characters, e.g. "6222021234567890" gives "7890"; a non-empty
            // card number shorter than four characters makes substring throw.
            displayCardNo = cardNo.substring(cardNoLength - 4, cardNoLength);
        }
        if (TextUtils.isEmpty(bankName)) {
            // The fallback name is written into the field itself, so it also applies on any later
            // call.
            bankName = "其他银行";
        }
        if (TextUtils.equals("0", cardType)) {
            payCardInfoMsg = "零钱包余额";
        } else if (TextUtils.equals("1", cardType)) {
            payCardInfoMsg = bankName + "储蓄卡（" + displayCardNo + "）";
        } else if (TextUtils.equals("2", cardType)) {
            payCardInfoMsg = bankName + "信用卡（" + displayCardNo + "）";
        } else if (TextUtils.equals("3", cardType)) {
            payCardInfoMsg = "数字人民币";
        }
        payCardMsgText.setText(payCardInfoMsg);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key leaves through the same path as the buttons; the event is still passed to
        // super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 跳转回调
     */
    public final void finishWithResult() {
        // Runs before the result is set and before finish, so third-party callers hear the outcome
        // first.
        notifyPayCallBack();
        if (TextUtils.equals("scanpay", payType)
                || TextUtils.equals("pcpay", payType)
                || TextUtils.equals("payDesk", payType)) {
            // For these pay types the caller gets RESULT_OK whatever the outcome; the success
            // branch below replaces it with a result that carries card data.
            setResult(RESULT_OK);
        }
        // Uses the original retCode, so a payment that only succeeded during polling does not
        // return cardId or signNo.
        if (TextUtils.equals(retCode, "0")) {
            Intent intent = new Intent();
            if (!TextUtils.isEmpty(cardId)) {
                intent.putExtra("cardId", cardId);
            }
            if (!TextUtils.isEmpty(signNo)) {
                intent.putExtra("signNo", signNo);
            }
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * 点击状态返回，通过 callback 告诉接入方结果
     */
    public final void notifyPayCallBack() {
        // Only payment events ("2" and "5") report to third parties.
        if (TextUtils.equals("2", eventType) || TextUtils.equals("5", eventType)) {
            // 第三方应用扫码进来的
            if (TextUtils.equals(BrideRaReceiveHelper.mFlag, "thirdApplicationScanUserXaid") ||
                    TextUtils.equals(BrideRaReceiveHelper.mFlag, "thirdApplicationScanUserOwner")) {
                // paySuccess reflects whichever state was shown last, including one reached
                // through polling.
                if (paySuccess) {
                    if (BrideRaReceiveHelper.getInstance().mThirdApplicationScanCallBack != null) {
                        int payWayType;
                        // The pay-way number is 4 for "scanpay", 3 for "pcpay" and 0 for any other
                        // type.
                        if (TextUtils.equals("scanpay", payType)) {
                            payWayType = 4;
                        } else if (TextUtils.equals("pcpay", payType)) {
                            payWayType = 3;
                        } else {
                            payWayType = 0;
                        }
                        BrideRaReceiveHelper.getInstance().mThirdApplicationScanCallBack.thirdAppScanOnCallBackSuccess(payWayType, "付款成功");
                    }
                } else {
                    if (BrideRaReceiveHelper.getInstance().mThirdApplicationScanCallBack != null) {
                        int payWayType;
                        if (TextUtils.equals("scanpay", payType)) {
                            payWayType = 4;
                        } else if (TextUtils.equals("pcpay", payType)) {
                            payWayType = 3;
                        } else {
                            payWayType = 0;
                        }
                        // Failure is always reported to the scan callback with code "-3", not the
                        // server code.
                        BrideRaReceiveHelper.getInstance().mThirdApplicationScanCallBack.thirdAppScanOnCallBackFail(payWayType, "-3", "付款失败");
                    }
                }
            } else { // 第三方应用传参进来的信息
                // Any other mFlag value counts as a call with passed-in parameters, reported
                // through the pay-index callback if one is registered.
                if (BrideRaPayIndexHelper.getInstance().mPayResultCallBack != null) {
                    if (paySuccess) {
                        // Success is reported only when payInfo is present, with its order id and
                        // partner order id.
                        if (payInfo != null) {
                            BrideRaPayIndexHelper.getInstance().mPayResultCallBack.payOnCallBackSuccess(payInfo.getOrderId(), payInfo.getPartnerOrderId());
                        }
                    } else {
                        // 支付失败时
                        ToastUtils.showText(errorMsg);
                        // Passes the original retCode together with errorMsg, which may have been
                        // replaced by a failed query reply.
                        BrideRaPayIndexHelper.getInstance().mPayResultCallBack.payOnCallBackFail(retCode, errorMsg);
                    }
                }
            }
        }
    }
}
