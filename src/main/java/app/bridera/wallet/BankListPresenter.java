/*
 * Loads the user's wallet bank cards and passes them to the bank list view. queryBankCards sends
 * the caller's JSON to the bankcard query path under PathConfig.tempPath via SignVerifier. On
 * success, the reply's exist flag and list array become one BrideRaBankListEntity handed to
 * onBankListReceived. On failure, the code and message go to onBankListError.
 */
package app.bridera.wallet;

import android.content.Context;

import com.lorriren.xaid.module.receive.bean.BrideRaBankListEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.endpoints.PathConfig;
import app.identity.auth.SignVerifier;
import app.identity.callback.DigitalIdBankListView;
import app.identity.callback.DigitalIdStatusCallback;
import app.ui.mvp.BasePresenter;

/**
 * 电子钱包银行管理协调器。
 */
public class BankListPresenter extends BasePresenter<DigitalIdBankListView> implements DigitalIdStatusCallback {

    /**
     * 请求服务端查询银行卡列表。
     */
    public void queryBankCards(Context context , JSONObject jsonObject){
        SignVerifier.getInstance().requestSignAndDismiss(context, true, true, PathConfig.tempPath + "api/payment/wallet/bankcard/query", jsonObject, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject response, JSONObject request) {
                BrideRaBankListEntity bankListEntity = new BrideRaBankListEntity();
                // exist is kept as a raw string, empty when absent, and is delivered even when the
                // list array is missing.
                bankListEntity.setExist(response.optString("exist"));
                JSONArray list = response.optJSONArray("list");

                ArrayList<BrideRaBankListEntity.BankInfo> bankInfos = new ArrayList<>();
                // Without a list array the loop runs zero times and the entity carries an empty
                // list, not null.
                int len = list == null ? 0 : list.length();
                for (int i = 0; i < len; i++) {
                    BrideRaBankListEntity.BankInfo bankInfo = new BrideRaBankListEntity.BankInfo();
                    // Each element is read as an object and its eleven string fields are copied
                    // one to one; any absent key becomes an empty string.
                    JSONObject optJson = list.optJSONObject(i);
                    bankInfo.setBankCard(optJson.optString("bankCard"));
                    bankInfo.setBankName(optJson.optString("bankName"));
                    bankInfo.setBankNo(optJson.optString("bankNo"));
                    bankInfo.setCardId(optJson.optString("cardId"));
                    bankInfo.setCardType(optJson.optString("cardType"));
                    bankInfo.setIsAble(optJson.optString("isAble"));
                    bankInfo.setBankCardTail(optJson.optString("bankCardTail"));
                    bankInfo.setBankIconUn(optJson.optString("bankIconUn"));
                    bankInfo.setBankIcon(optJson.optString("bankIcon"));
                    bankInfo.setEnBankCard(optJson.optString("enBankCard"));
                    bankInfo.setSerialNo(optJson.optString("serialNo"));
                    bankInfos.add(bankInfo);
                }
                bankListEntity.setList(bankInfos);

                // If no view is attached when the reply arrives, the parsed entity is discarded.
                if(getView() != null) {
                    getView().onBankListReceived(bankListEntity);
                }
            }

            @Override
            public void onError(String code, String message) {
                if(getView() != null) {
                    getView().onBankListError(code, message);
                }
            }
        });
    }
}
