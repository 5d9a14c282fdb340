/*
 * Queries the wallet's lock and payment status and reports it to the lock view. queryLockStatus
 * forwards the caller's two flags to requestSignAndDismiss on the status query path under
 * PathConfig.tempPath. A reply is turned into a BrideRaScLockStatusEntity for onScLockStatus, and
 * a failure goes to onScLockResult.
 */
package app.bridera.wallet;

import android.content.Context;

import com.lorriren.xaid.module.receive.bean.BrideRaScLockStatusEntity;

import org.json.JSONObject;

import app.api.endpoints.PathConfig;
import app.identity.callback.DigitalIdCardListCallback;
import app.identity.callback.DigitalIdScLockView;
import app.identity.auth.SignVerifier;
import app.ui.mvp.BasePresenter;

/**
 * 电子钱包锁定状态协调器。
 */
public class LockStatusPresenter extends BasePresenter<DigitalIdScLockView> implements DigitalIdCardListCallback {

    /**
     * 查询电子钱包锁定状态。
     */
    public void queryLockStatus(Context context , boolean isLoading , boolean isEncrypt ,JSONObject jsonObject) {
        SignVerifier.getInstance().requestSignAndDismiss(context, isLoading, isEncrypt, PathConfig.tempPath + "api/payment/wallet/status/query", jsonObject, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject response, JSONObject request) {
                BrideRaScLockStatusEntity bean = new BrideRaScLockStatusEntity();
                // 空响应时两个状态都按"2"处理
                if(response.length() == 0){
                    bean.setLockStatus("2");
                    bean.setPayStatus("2");
                    if(getView() != null) {
                        getView().onScLockStatus(bean);
                    }
                    // Returning here keeps the parsing below from overwriting the defaults with
                    // empty strings.
                    return;
                }
                try {
                    // With a non-empty reply, a missing lockStatus or payStatus becomes an empty
                    // string, not "2".
                    bean.setLockStatus(response.optString("lockStatus"));
                    bean.setPayStatus(response.optString("payStatus"));
                    if(getView() != null) {
                        getView().onScLockStatus(bean);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String code, String message) {
                if(getView() != null) {
                    getView().onScLockResult(code, message);
                }
            }
        });
    }

}
