/*
 * Polls the order result with requestSignWithJsonCallback, whose success callback carries the
 * business code and message along with the data. Every successful reply goes to the view's
 * onPayOrder together with its code, and an entity is built only for the paid code. Request errors
 * go to onPayFailed instead.
 */
package app.bridera.wallet;

import android.content.Context;

import com.lorriren.xaid.module.receive.bean.BrideRaPayQrcodeOrderResultEntity;

import org.json.JSONObject;

import app.api.endpoints.ApiEndpoints;
import app.identity.auth.SignVerifier;
import app.identity.callback.ReceiveQrCallback;
import app.ui.mvp.BasePresenter;

/**
 * Polls the result of an order paid with the own payment code. The result travels in the
 * business code: 1600 processing, 1601 failed, 1602 paid (with the order details).
 */
public class QrcodeOrderResultPresenter extends BasePresenter<ReceiveQrCallback> {

    public void queryPayQrcodeOrderResult(Context context, boolean isQuery, boolean showLoading, JSONObject jsonObject) {
        SignVerifier.getInstance().requestSignWithJsonCallback(context, showLoading, isQuery, ApiEndpoints.selfQrcodeDealResult, jsonObject, null, new SignVerifier.JsonCallback() {
            @Override
            public void onSuccess(String code, String msg, JSONObject data, JSONObject body) {
                // The entity stays null for 1600, 1601 or any other code. For example, a reply
                // with code "1600" calls onPayOrder("1600", msg, null), so the view must decide by
                // the code and null-check the entity.
                BrideRaPayQrcodeOrderResultEntity entity = null;
                if ("1602".equals(code)) {
                    entity = new BrideRaPayQrcodeOrderResultEntity();
                    // All fields are copied as strings; totalAmt is not parsed as a number, and
                    // absent keys become "".
                    entity.setGoodsName(data.optString("goodsName"));
                    entity.setMerName(data.optString("merName"));
                    entity.setSuccessTime(data.optString("successTime"));
                    entity.setTotalAmt(data.optString("totalAmt"));
                    entity.setOrderId(data.optString("orderId"));
                }
                if (getView() != null) {
                    getView().onPayOrder(code, msg, entity);
                }
            }

            @Override
            public void onError(String code, String message) {
                if (getView() != null) {
                    getView().onPayFailed(code, message);
                }
            }
        });
    }
}
