package app.identity.callback;

import android.content.Context;

import org.json.JSONObject;

/**
 * 数字身份钱包View
 */
public interface DigitalIdWalletView {

    void queryOpenWallet(Context context, JSONObject jsonObjectRequest);

    void queryEncyNote(Context context, JSONObject jsonObjectRequest);

    void queryWhiteListStatusWithRefresh(Context context, JSONObject jsonObjectRequest, boolean loadingReason);
}
