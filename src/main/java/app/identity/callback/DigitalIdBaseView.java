package app.identity.callback;

import android.content.Context;

import org.json.JSONObject;

/**
 * 数字身份基础View回调
 */
public interface DigitalIdBaseView {

    void queryWhiteListStatus(Context context, JSONObject jsonObjectRequest, boolean showLoading);

    void queryWalletRegistration(Context context, JSONObject jsonObjectRequest);
}
