package app.identity.callback;

import android.content.Context;

import org.json.JSONObject;

/**
 * 数字身份设置回调
 */
public interface DigitalIdSettingCallback {

    void querySecurityState(Context context, JSONObject jsonObjectRequest);

    void unbindBankCard(Context context, JSONObject jsonObjectRequest);
}
