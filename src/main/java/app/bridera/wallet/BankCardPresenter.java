/*
 * Wraps two wallet bank-card requests, each sent through SignVerifier's shared instance with both
 * flags set to true and reported back to the attached card view. recognizeBankCard posts to the
 * OCRinfo path under PathConfig.tempPath, also passing the caller's extra object, and maps the
 * reply into one BrideRaBankCardEntity for onBankCardLoaded. queryCardTypes posts to the cardType
 * query path and reports through onBankCardSaved. Failures go to onBankCardFailure and
 * onBankCardNotice respectively.
 */
package app.bridera.wallet;

import android.content.Context;

import com.lorriren.xaid.module.receive.bean.BrideRaBankCardEntity;

import org.json.JSONObject;

import app.api.endpoints.PathConfig;
import app.identity.auth.SignVerifier;
import app.identity.callback.DigitalIdCardView;
import app.identity.callback.DigitalIdLoadCallback;
import app.ui.mvp.BasePresenter;

/**
 * 处理电子钱包银行卡的业务协调器。
 * <p>
 * 作用：封装银行卡识别与卡类型查询接口调用，并将结果回写到视图。
 */
public class BankCardPresenter extends BasePresenter<DigitalIdCardView> implements DigitalIdLoadCallback {

    /**
     * 识别银行卡信息，jsonObject与extra一并提交给请求。
     */
    public void recognizeBankCard(Context context , JSONObject jsonObject , JSONObject extra){
        SignVerifier.getInstance().requestSignAndDismiss(context, true, true,PathConfig.tempPath + "api/payment/wallet/account/OCRinfo", jsonObject, extra, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject response, JSONObject request) {
                // Each of the five fields falls back to an empty string when its key is absent, so
                // the view gets an object even for a sparse reply.
                BrideRaBankCardEntity bean = new BrideRaBankCardEntity();
                try {
                    bean.setBankName(response.optString("bankName"));
                    bean.setBankNo(response.optString("bankNo"));
                    bean.setCardName(response.optString("cardName"));
                    bean.setCardType(response.optString("cardType"));
                    bean.setCardNo(response.optString("cardNo"));
                    if(getView() != null) {
                        getView().onBankCardLoaded(bean);
                    }
                } catch (IllegalStateException e) { e.printStackTrace(); }
            }

            @Override
            public void onError(String code, String message) {
                if(getView() != null) {
                    getView().onBankCardFailure(code, message);
                }
            }
        });
    }

    /**
     * 查询银行卡类型。
     *
     * @param context  当前页面上下文，用于发起网络请求
     * @param jsonObject 请求体参数，调用方负责组装
     */
    public void queryCardTypes(Context context , JSONObject jsonObject){
        SignVerifier.getInstance().requestSignAndDismiss(context, true, true, PathConfig.tempPath + "api/payment/wallet/cardType/query", jsonObject, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject response, JSONObject request) {
                // A null response yields a null entity rather than an empty one. For example, a
                // null reply calls onBankCardSaved("0", "", null), so the view must handle null.
                BrideRaBankCardEntity bankCardEntity = null;
                if(response!=null) {
                    bankCardEntity = new BrideRaBankCardEntity();
                    bankCardEntity.setBankName(response.optString("bankName"));
                    bankCardEntity.setBankNo(response.optString("bankNo"));
                    bankCardEntity.setCardType(response.optString("cardType"));
                    // isEwalletCard is read as a boolean and defaults to false when the key is
                    // missing or cannot be read as a boolean.
                    bankCardEntity.setEwalletCard(response.optBoolean("isEwalletCard"));
                }

                if(getView() != null) {
                    // Success always reports code "0" with an empty message; server error codes
                    // only reach the view through onBankCardNotice.
                    getView().onBankCardSaved("0","",bankCardEntity);
                }
            }

            @Override
            public void onError(String code, String message) {
                if(getView() != null) {
                    getView().onBankCardNotice(code, message);
                }
            }
        });
    }



}
