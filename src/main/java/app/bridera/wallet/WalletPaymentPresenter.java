/*
 * Sends four signed wallet and bank-card requests and maps their replies onto a DigitalIdBankView.
 * Each method forwards the caller's JSON unchanged, passes true for both SignVerifier loading
 * flags, and reads only the reply fields it needs. Bind status, security-code state and the bank
 * list use the ObjectCallback form. withdraw uses the JsonCallback form, which also delivers a
 * return code and message on success. Three URLs are built from PathConfig.tempPath plus a fixed
 * path, while the bank list uses ApiEndpoints.bankcardQueryV1.
 */
package app.bridera.wallet;

import android.content.Context;

import com.lorriren.xaid.module.receive.bean.BrideRaBankListEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaWalletSendCodeEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.PathConfig;
import app.identity.auth.SignVerifier;
import app.identity.callback.DigitalIdBankView;
import app.identity.callback.DigitalIdPayCallback;
import app.ui.mvp.BasePresenter;

/**
 * Wallet payment requests for a DigitalIdBankView. Each callback checks getView() before use,
 * and the result is dropped when it returns null.
 */
public class WalletPaymentPresenter extends BasePresenter<DigitalIdBankView> implements DigitalIdPayCallback {

    /**
     * Passes the ewalletBindStatus string to showBankMessage; a missing field arrives as an empty
     * string.
     */
    @Override
    public void queryBindStatus(Context context, JSONObject jsonObjectRequest) {

        String url = PathConfig.tempPath+"api/payment/wallet/ewallet/bind/query";
        SignVerifier.getInstance().requestSignAndDismiss(context, true,true, url, jsonObjectRequest, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject jsonSubData, JSONObject jsonOriginalRes) {
                BrideRaWalletSendCodeEntity brideRaWallet = new BrideRaWalletSendCodeEntity();
                // Only an IllegalStateException is caught here; it is printed instead of reaching
                // the caller.
                try {
                    if (getView() != null) {
                        getView().showBankMessage(jsonSubData.optString("ewalletBindStatus"));
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorCode, String poMsg) {
                if (getView() != null) {
                    getView().onBankError(errorCode, poMsg);
                }
            }
        });
    }

    /**
     * enablestates is read with optBoolean, so a missing value reaches setBankLoading as false.
     */
    @Override
    public void querySecurityCodeState(Context context, JSONObject jsonObjectRequest) {
        String url = PathConfig.tempPath+"api/payment/wallet/security/securityCodeState/query";
        SignVerifier.getInstance().requestSignAndDismiss(context, true,true, url, jsonObjectRequest, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject jsonSubData, JSONObject jsonOriginalRes) {
                if (getView() != null) {
                    getView().setBankLoading(jsonSubData.optBoolean("enablestates"));
                }
            }

            @Override
            public void onError(String errorCode, String poMsg) {
                if (getView() != null) {
                    // Errors here go to onSecurityCodeStateFailed, not to onBankError as in the other
                    // bank queries.
                    getView().onSecurityCodeStateFailed(errorCode, poMsg);
                }
            }
        });
    }


    /**
     * Builds a BrideRaBankListEntity. exist is copied as a string, and each element of list
     * becomes a BankInfo with twelve string fields, kept in the reply's order.
     */
    @Override
    public void queryBankList(Context context, JSONObject jsonObjectRequest) {
        String url = ApiEndpoints.bankcardQueryV1;
        SignVerifier.getInstance().requestSignAndDismiss(context, true,true, url, jsonObjectRequest, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject jsonSubData, JSONObject jsonOriginalRes) {
                BrideRaBankListEntity brideRaBankList = new BrideRaBankListEntity();
                brideRaBankList.setExist(jsonSubData.optString("exist"));
                JSONArray sourceList = jsonSubData.optJSONArray("list");
                List<BrideRaBankListEntity.BankInfo> targetList = new ArrayList<>();
                BrideRaBankListEntity.BankInfo brideRaDetail;
                JSONObject sourceListbank;
                // A missing list counts as length 0, so the view still receives an entity with an
                // empty list. With three cards the loop runs for i = 0, 1 and 2.
                int numberSize = sourceList == null ? 0 : sourceList.length();
                for (int i = 0; i < numberSize; i++) {
                    brideRaDetail = new BrideRaBankListEntity.BankInfo();
                    sourceListbank = sourceList.optJSONObject(i);
                    brideRaDetail.setBankCard(sourceListbank.optString("bankCard"));
                    brideRaDetail.setBankName(sourceListbank.optString("bankName"));
                    brideRaDetail.setBankNo(sourceListbank.optString("bankNo"));
                    brideRaDetail.setCardId(sourceListbank.optString("cardId"));
                    brideRaDetail.setCardType(sourceListbank.optString("cardType"));
                    brideRaDetail.setIsAble(sourceListbank.optString("isAble"));
                    brideRaDetail.setBankCardTail(sourceListbank.optString("bankCardTail"));
                    brideRaDetail.setBankIconUn(sourceListbank.optString("bankIconUn"));
                    brideRaDetail.setBankIcon(sourceListbank.optString("bankIcon"));
                    brideRaDetail.setEnBankCard(sourceListbank.optString("enBankCard"));
                    brideRaDetail.setSerialNo(sourceListbank.optString("serialNo"));
                    brideRaDetail.setBindStatus(sourceListbank.optString("bindStatus"));
                    targetList.add(brideRaDetail);
                }
                brideRaBankList.setList(targetList);
                if (getView() != null) {
                    getView().onBankListLoaded(brideRaBankList);
                }
            }

            @Override
            public void onError(String errorCode, String poMsg) {
                if (getView() != null) {
                    getView().onBankError(errorCode, poMsg);
                }
            }
        });
    }

    /**
     * requestSignWithJsonCallback gives the success path retCode and infoMsg, and the view
     * receives both together with corpSerno.
     */
    @Override
    public void withdraw(Context context, JSONObject jsonObjectRequest) {
        String url = PathConfig.tempPath+"api/payment/wallet/ewallet/withdraw";
        SignVerifier.getInstance().requestSignWithJsonCallback(context, true, true,url, jsonObjectRequest, null, new SignVerifier.JsonCallback() {
            @Override
            public void onSuccess(String retCode, String infoMsg, JSONObject firstJson, JSONObject secondJson) {
                // corpSerno is taken from firstJson only when retCode equals "4068". For any other
                // code the view receives an empty string, even if firstJson holds a corpSerno.
                String corpSerno = "4068".equals(retCode) ? firstJson.optString("corpSerno") : "";
                if (getView() != null) {
                    getView().onBankDetail(retCode, infoMsg, corpSerno);
                }
            }

            @Override
            public void onError(String errorCode, String poMsg) {
                if (getView() != null) {
                    // Withdraw failures go to onWithdrawFailed, while successes go to onBankDetail.
                    getView().onWithdrawFailed(errorCode, poMsg);
                }
            }
        });
    }
}
