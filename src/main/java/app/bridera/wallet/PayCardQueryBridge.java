/*
 * Queries the payManageQuery endpoint through SignVerifier and copies six string fields of the
 * response data into a BrideRaPayManageQueryEntity. The entity goes to an attached
 * DigitalIdPayQueryView, and any error code and message go to the same view.
 */
package app.bridera.wallet;

import android.content.Context;

import com.lorriren.xaid.module.receive.bean.BrideRaPayManageQueryEntity;

import org.json.JSONObject;

import app.api.endpoints.ApiEndpoints;
import app.identity.auth.SignVerifier;
import app.identity.callback.DigitalIdPayQueryView;
import app.identity.callback.DigitalIdWalletCallback;
import app.ui.mvp.BasePresenter;

public class PayCardQueryBridge extends BasePresenter<DigitalIdPayQueryView> implements DigitalIdWalletCallback {
    public void queryPayCards(Context context, JSONObject payload) {
        // The only request in these bridges that passes false for both flags.
        SignVerifier.getInstance().requestSignAndDismiss(context, false, false, ApiEndpoints.payManageQuery, payload, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject data, JSONObject body) {
                // The entity is filled before the view check, so it is built even when no view is
                // attached. Each missing key becomes an empty string, and hasPayment and isEwallet
                // stay strings rather than booleans.
                BrideRaPayManageQueryEntity entity = new BrideRaPayManageQueryEntity();
                entity.setBankCardTail(data.optString("bankCardTail"));
                entity.setBankIcon(data.optString("bankIcon"));
                entity.setBankName(data.optString("bankName"));
                entity.setCardType(data.optString("cardType"));
                entity.setHasPayment(data.optString("hasPayment"));
                entity.setIsEwallet(data.optString("isEwallet"));
                if (getView() != null) {
                    getView().onPayManageQuery(entity);
                }
            }

            @Override
            public void onError(String code, String message) {
                if (getView() != null) {
                    getView().onPayManageError(code, message);
                }
            }
        });
    }
}
