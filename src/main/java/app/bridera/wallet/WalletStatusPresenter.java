/*
 * Groups the wallet requests used by the traffic view: whether a wallet is open, submitting the
 * open request, comparing a limit, checking the hasPubGoPay flag, and loading travel spending
 * records. Each method sends the caller's JSON through SignVerifier's shared instance and turns
 * the reply into either an entity or plain strings for one view callback, skipping the call when
 * no view is attached. The presenter adds no fields of its own, so the methods do not depend on
 * each other's order. Only queryTrafficRecords lets the caller control the request flags.
 */
package app.bridera.wallet;

import android.content.Context;

import com.lorriren.xaid.module.receive.bean.BrideRaTrafficRecordListEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaWalletStatusEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.PathConfig;
import app.identity.auth.SignVerifier;
import app.identity.callback.DigitalIdCheckCallback;
import app.identity.callback.DigitalIdTrafficView;
import app.ui.mvp.BasePresenter;

/**
 * 电子钱包状态协调器，包含钱包开通状态、限额比对以及出行记录查询。
 */
public class WalletStatusPresenter extends BasePresenter<DigitalIdTrafficView> implements DigitalIdCheckCallback {

    /**
     * 查询是否已开通电子钱包。
     */
    public void queryOpenWallet(Context context , JSONObject jsonObject){
        SignVerifier.getInstance().requestSignAndDismiss(context, true, true, PathConfig.tempPath + "api/payment/wallet/ewallet/account/isOpenWallet", jsonObject, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject response, JSONObject request) {
                // All four fields are copied as strings, empty when the key is absent, so the view
                // decides what each status value means.
                BrideRaWalletStatusEntity bean = new BrideRaWalletStatusEntity();
                bean.setStatus(response.optString("status"));
                bean.setCardNo(response.optString("cardNo"));
                bean.setSignStatus(response.optString("signStatus"));
                bean.setReservePhone(response.optString("reservePhone"));
                if(getView() != null) {
                    getView().onWalletStatusLoaded(bean);
                }
            }

            @Override
            public void onError(String code, String message) {
                if(getView() != null) {
                    // Every request in this presenter except the traffic record query reports
                    // errors through onTrafficActionFailed.
                    getView().onTrafficActionFailed(code, message);
                }
            }
        });
    }

    /**
     * 调用pubgoManagePay接口，成功后通知视图。
     */
    public void submitWalletOpen(Context context , JSONObject jsonObject){
        // This shares pubgoManagePay with WalletSetupPresenter, but here success only clears the
        // view's traffic list and the reply is ignored.
        SignVerifier.getInstance().requestSignAndDismiss(context, true, true, ApiEndpoints.pubgoManagePay, jsonObject, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject response, JSONObject request) {
                if(getView() != null) {
                    getView().clearTrafficList();
                }
            }

            @Override
            public void onError(String code, String message) {
                if(getView() != null) {
                    getView().onTrafficActionFailed(code, message);
                }
            }
        });
    }

    /**
     * 查询限额比对结果。
     */
    public void queryComparLimit(Context context , JSONObject jsonObject){
        SignVerifier.getInstance().requestSignAndDismiss(context, true, true, ApiEndpoints.trafficLimitCompare, jsonObject, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject response, JSONObject request) {
                if(getView() != null) {
                    // comparFlag and limit are passed as two separate strings in that order; a
                    // missing key sends an empty string rather than null.
                    getView().onTrafficUpdate(response.optString("comparFlag"), response.optString("limit"));
                }
            }

            @Override
            public void onError(String code, String message) {
                if(getView() != null) {
                    getView().onTrafficActionFailed(code, message);
                }
            }
        });
    }

    /**
     * 查询hasPubGoPay标志。
     */
    public void queryPubGoPay(Context context , JSONObject jsonObject){
        SignVerifier.getInstance().requestSignAndDismiss(context, true, true, ApiEndpoints.pubgoQueryPay, jsonObject, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject response, JSONObject request) {
                if(getView() != null) {
                    // Only hasPubGoPay is forwarded, as a string. A boolean true arrives as
                    // "true", and a missing key arrives as an empty string.
                    getView().showTrafficMessage(response.optString("hasPubGoPay"));
                }
            }

            @Override
            public void onError(String code, String message) {
                if(getView() != null) {
                    getView().onTrafficActionFailed(code, message);
                }
            }
        });
    }


    /**
     * 查询出行消费记录。
     */
    public void queryTrafficRecords(Context context , boolean isLoading , JSONObject jsonObject){
        // isLoading is passed for both flags, so a call with isLoading false also sets the second
        // flag to false.
        SignVerifier.getInstance().requestSignAndDismiss(context, isLoading, isLoading , ApiEndpoints.trafficRecordQuery, jsonObject, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject response, JSONObject request) {
                BrideRaTrafficRecordListEntity bean = new BrideRaTrafficRecordListEntity();
                // The records sit under strokeInfo; when that object is absent nothing reaches the
                // view, neither success nor error.
                JSONObject data = response.optJSONObject("strokeInfo");
                if(data != null){
                    JSONArray list = data.optJSONArray("list");
                    // total is read with optInt and becomes 0 when missing, independent of how
                    // many records the list holds.
                    bean.setTotal(data.optInt("total"));
                    List<BrideRaTrafficRecordListEntity.DigitalTrafficRecordBean> dataList = new ArrayList<>();
                    try {
                        // A missing list still delivers the entity with an empty list and the
                        // parsed total.
                        if (list != null) {
                            int len = list.length();
                            for (int i = 0; i < len; i++) {
                                // getJSONObject throws if an element is not an object. The catch
                                // then skips the view callback, so one bad element drops the whole
                                // result.
                                JSONObject jsonObject = list.getJSONObject(i);
                                BrideRaTrafficRecordListEntity.DigitalTrafficRecordBean b = new BrideRaTrafficRecordListEntity.DigitalTrafficRecordBean();
                                b.setGoodsName(jsonObject.optString("goodsName"));
                                b.setOrderId(jsonObject.optString("orderId"));
                                b.setPayTime(jsonObject.optString("payTime"));
                                b.setTraTime(jsonObject.optString("traTime"));
                                dataList.add(b);
                            }
                        }
                        bean.setList(dataList);
                        if(getView() != null) {
                            getView().onTrafficRecordsLoaded(bean);
                        }
                    } catch (JSONException e) { e.printStackTrace(); }
                }
            }

            @Override
            public void onError(String code, String message) {
                if(getView() != null) {
                    getView().onTrafficError(code, message);
                }
            }
        });
    }




}
