package app.identity.callback;

import android.content.Context;

import org.json.JSONObject;

/**
 * 支付页面回调
 */
public interface DigitalIdPayCallback {

    void queryBindStatus(Context context, JSONObject jsonObjectRequest);

    void querySecurityCodeState(Context context, JSONObject jsonObjectRequest);

    void queryBankList(Context context, JSONObject jsonObjectRequest);

    void withdraw(Context context, JSONObject jsonObjectRequest);
}
