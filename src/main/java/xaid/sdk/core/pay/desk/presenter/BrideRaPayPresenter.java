/*
 * Sends the pay desk's three requests through SignVerifier and relays each outcome to the attached
 * view; when getView() is null, nothing is shown. The card query maps each entry of data's list
 * array into a PayDeskCardInfo. Card payment splits success and failure across two view methods.
 * Wallet payment sends both its success and error paths to one view method.
 */
package xaid.sdk.core.pay.desk.presenter;

import android.content.Context;

import com.lorriren.xaid.module.receive.bean.BrideRaPayDeskCardListEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.api.endpoints.ApiEndpoints;
import app.identity.auth.SignVerifier;
import app.identity.callback.DigitalIdDeskCardView;
import app.ui.mvp.BasePresenter;

/**
 * Pay desk: the cards offered for an order, and paying it by bank card or by digital wallet.
 */
public class BrideRaPayPresenter extends BasePresenter<DigitalIdDeskCardView> {

    public void queryDeskCardList(Context context, JSONObject jsonObject) {
        SignVerifier.getInstance().requestSignAndDismiss(context, true, true, ApiEndpoints.payDeskQuery, jsonObject, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject data, JSONObject body) {
                BrideRaPayDeskCardListEntity entity = new BrideRaPayDeskCardListEntity();
                List<BrideRaPayDeskCardListEntity.PayDeskCardInfo> cardList = new ArrayList<>();
                JSONArray jsonArray = data.optJSONArray("list");
                // A missing list gives length 0, so the view still gets an entity, with an empty
                // list.
                int length = jsonArray == null ? 0 : jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject card = jsonArray.optJSONObject(i);
                    BrideRaPayDeskCardListEntity.PayDeskCardInfo info = new BrideRaPayDeskCardListEntity.PayDeskCardInfo();
                    // optString turns a missing key into an empty string, so each PayDeskCardInfo
                    // field set here is non-null.
                    info.setIsEwallet(card.optString("isEwallet"));
                    info.setOpenStatus(card.optString("openStatus"));
                    info.setIsPay(card.optString("isPay"));
                    info.setBalance(card.optString("balance"));
                    info.setBankCard(card.optString("bankCard"));
                    info.setBankName(card.optString("bankName"));
                    info.setCardId(card.optString("cardId"));
                    info.setCardType(card.optString("cardType"));
                    info.setBankCardTail(card.optString("bankCardTail"));
                    info.setBankIcon(card.optString("bankIcon"));
                    info.setEnBankCard(card.optString("enBankCard"));
                    info.setSignNo(card.optString("signNo"));
                    info.setBindStatus(card.optString("bindStatus"));
                    info.setIsDecpOpen(card.optString("isDecpOpen"));
                    cardList.add(info);
                }
                entity.setList(cardList);
                // The view is looked up when the reply arrives, and nothing is shown if getView()
                // returns null by then.
                if (getView() != null) {
                    getView().showDigitalPayDeskCardsResult(entity);
                }
            }

            @Override
            public void onError(String code, String message) {
                if (getView() != null) {
                    // Query failures go to the view's general onRequestFailed, not to the
                    // card-payment failure method.
                    getView().onRequestFailed(code, message);
                }
            }
        });
    }

    public void payByBankCard(Context context, JSONObject jsonObject) {
        SignVerifier.getInstance().requestSignAndDismiss(context, true, false, ApiEndpoints.payDeskPay, jsonObject, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject data, JSONObject body) {
                // The whole data object goes to the view unparsed.
                if (getView() != null) {
                    getView().onCardPaySuccess(data);
                }
            }

            @Override
            public void onError(String code, String message) {
                if (getView() != null) {
                    getView().onCardPayFailed(code, message);
                }
            }
        });
    }

    /**
     * The business code comes back as it is; the view decides what it means.
     */
    public void payByDigitalWallet(Context context, JSONObject jsonObject) {
        SignVerifier.getInstance().requestSignWithJsonCallback(context, true, false, ApiEndpoints.digiTokenPay, jsonObject, null, new SignVerifier.JsonCallback() {
            @Override
            public void onSuccess(String code, String msg, JSONObject data, JSONObject body) {
                if (getView() != null) {
                    getView().onWalletPayResult(code, msg, data);
                }
            }

            @Override
            public void onError(String code, String message) {
                if (getView() != null) {
                    // Transport or sign errors reuse onWalletPayResult with an empty JSONObject.
                    // On this path the view gets a non-null, empty data object and must tell the
                    // failure apart by its code.
                    getView().onWalletPayResult(code, message, new JSONObject());
                }
            }
        });
    }
}
