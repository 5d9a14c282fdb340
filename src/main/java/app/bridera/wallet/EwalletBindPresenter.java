/*
 * Handles the wallet's bank card, security code and recharge requests for a DigitalIdBankCardView.
 * Each method takes the SignVerifier singleton and sends the caller's JSON body to a URL built
 * from PathConfig.tempPath or ApiEndpoints.bankcardQueryV1. It then hands selected reply fields to
 * the view, and no state is kept beyond the view from BasePresenter. Recharge uses
 * requestSignWithJsonCallback, which also yields a return code and tactics type, while the other
 * three methods use requestSignAndDismiss and see only the reply objects. Bind-status and
 * bank-list failures both go to onBankCardError.
 */
package app.bridera.wallet;

import android.content.Context;

import com.lorriren.xaid.module.receive.bean.BrideRaBankListEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.PathConfig;
import app.identity.auth.SignVerifier;
import app.identity.callback.DigitalIdBankCardView;
import app.identity.callback.DigitalIdCardCallback;
import app.ui.mvp.BasePresenter;

/**
 * 描述:银行卡管理
 */
public class EwalletBindPresenter extends BasePresenter<DigitalIdBankCardView> implements DigitalIdCardCallback {
        public void loadBindStatus(final Context context, JSONObject jsonObject){
                SignVerifier signUtils = SignVerifier.getInstance();
                String url = PathConfig.tempPath + "api/payment/wallet/ewallet/bind/query";
                signUtils.requestSignAndDismiss(context, true, true, url, jsonObject, null, new SignVerifier.ObjectCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject1, JSONObject jsonObject2) {
                                try {
                                        // Only ewalletBindStatus is passed on, as an empty string
                                        // if absent. An IllegalStateException raised by the view
                                        // is printed and swallowed.
                                        if (null != getView()) getView().showBankCardMessage(jsonObject1.optString("ewalletBindStatus"));
                                } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                }
                        }

                        @Override
                        public void onError(String code, String message) {
                                if (null != getView()) getView().onBankCardError(code,message);
                        }

                });
        }

        public void recharge(final Context context, JSONObject jsonObject){
                SignVerifier signUtils = SignVerifier.getInstance();
                String url = PathConfig.tempPath + "api/payment/wallet/ewallet/recharge";
                // The JsonCallback form supplies the return code and tactics type alongside the
                // response, and the branch below needs the return code.
                signUtils.requestSignWithJsonCallback(context, true, true, url, jsonObject, null, new SignVerifier.JsonCallback() {
                        @Override
                        public void onSuccess(String mReturnCode, String mTacticsType, JSONObject mResponse, JSONObject mOriginal) {
                                // corpSerno is read only when the return code is 4068. For any
                                // other code, such as "0000", the view receives an empty string
                                // even if the response holds a corpSerno.
                                String corpSerno = "4068".equals(mReturnCode) ? mResponse.optString("corpSerno") : "";

                                if (null != getView()) getView().onBankCardDetail(mReturnCode,mTacticsType,corpSerno);
                        }

                        @Override
                        public void onError(String code, String message) {
                                // Recharge failures have their own view method, separate from the
                                // bank card errors.
                                if (null != getView()) getView().onRechargeFailed(code,message);
                        }
                });
        }

        public void querySecurityCodeState(final Context context, JSONObject jsonObject){
                SignVerifier signUtils = SignVerifier.getInstance();
                String url = PathConfig.tempPath + "api/payment/wallet/security/securityCodeState/query";
                signUtils.requestSignAndDismiss(context, true, true, url, jsonObject, null, new SignVerifier.ObjectCallback() {

                        @Override
                        public void onSuccess(JSONObject jsonObject1, JSONObject jsonObject2) {
                                // optBoolean yields false when enablestates is missing or not a
                                // boolean, so an absent flag reaches the view as false.
                                if (null != getView()) getView().onSecurityCodeChecked(jsonObject1.optBoolean("enablestates"));
                        }

                        @Override
                        public void onError(String code, String message) {
                                if (null != getView()) getView().onSecurityCodeStateFailed(code,message);
                        }
                });
        }

        public void queryBankList(Context context, JSONObject jsonObject){
                SignVerifier signUtils = SignVerifier.getInstance();
                signUtils.requestSignAndDismiss(context, true, true, ApiEndpoints.bankcardQueryV1, jsonObject, null, new SignVerifier.ObjectCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject1, JSONObject jsonObject2) {
                                BrideRaBankListEntity brideRaBankListEntity = new BrideRaBankListEntity();
                                // exist is copied as the string received, without conversion.
                                brideRaBankListEntity.setExist(jsonObject1.optString("exist"));
                                JSONArray jsonArray = jsonObject1.optJSONArray("list");
                                ArrayList<BrideRaBankListEntity.BankInfo> bankInfoList = new ArrayList<>();
                                // A missing or non-array list gives length 0, so the entity still
                                // receives an empty ArrayList rather than null.
                                int length = jsonArray == null ? 0 : jsonArray.length();
                                for(int i = 0; i < length; i++){
                                        BrideRaBankListEntity.BankInfo bankInfo = new BrideRaBankListEntity.BankInfo();
                                        // Each element's twelve fields are copied, and the cards
                                        // are added in array order; optString turns any absent
                                        // field into an empty string.
                                        JSONObject jsonObjectA = jsonArray.optJSONObject(i);
                                        bankInfo.setBankCard(jsonObjectA.optString("bankCard"));
                                        bankInfo.setBankName(jsonObjectA.optString("bankName"));
                                        bankInfo.setBankNo(jsonObjectA.optString("bankNo"));
                                        bankInfo.setCardId(jsonObjectA.optString("cardId"));
                                        bankInfo.setCardType(jsonObjectA.optString("cardType"));
                                        bankInfo.setIsAble(jsonObjectA.optString("isAble"));
                                        bankInfo.setBankCardTail(jsonObjectA.optString("bankCardTail"));
                                        bankInfo.setBankIconUn(jsonObjectA.optString("bankIconUn"));
                                        bankInfo.setBankIcon(jsonObjectA.optString("bankIcon"));
                                        bankInfo.setEnBankCard(jsonObjectA.optString("enBankCard"));
                                        bankInfo.setSerialNo(jsonObjectA.optString("serialNo"));
                                        bankInfo.setBindStatus(jsonObjectA.optString("bindStatus"));
                                        bankInfoList.add(bankInfo);
                                }
                                brideRaBankListEntity.setList(bankInfoList);
                                if (null != getView()) getView().onBankCardsLoaded(brideRaBankListEntity);
                        }

                        @Override
                        public void onError(String code, String message) {
                                if (null != getView()) getView().onBankCardError(code,message);
                        }

                });
        }

}
