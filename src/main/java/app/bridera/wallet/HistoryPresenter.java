/*
 * Fetches the digital identity history and hands it to the history view. queryHistories forwards
 * the caller's isLoading and isEncrypt flags unchanged to requestSignAndDismiss and targets
 * ApiEndpoints.appHistory. The reply's summary fields and histories array are assembled into one
 * BrideRaHistoryEntity for onHistoryLoaded, while failures go to onHistoryError.
 */
package app.bridera.wallet;

import android.content.Context;

import com.lorriren.xaid.module.receive.bean.BrideRaHistoryEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.endpoints.ApiEndpoints;
import app.identity.auth.SignVerifier;
import app.identity.callback.DigitalIdHistoryView;
import app.identity.callback.DigitalIdSyncCallback;
import app.ui.mvp.BasePresenter;

/**
 * 数字身份历史记录查询协调器。
 */
public class HistoryPresenter extends BasePresenter<DigitalIdHistoryView> implements DigitalIdSyncCallback {

    /**
     * 调用接口获取历史数据。
     */
    public void queryHistories(Context context , boolean isLoading , boolean isEncrypt ,JSONObject jsonObject){
        SignVerifier.getInstance().requestSignAndDismiss(context , isLoading , isEncrypt , ApiEndpoints.appHistory , jsonObject, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject response, JSONObject request) {
                BrideRaHistoryEntity bean = new BrideRaHistoryEntity();
                bean.setTermTypes(response.optString("termTypes"));
                // maxHistoryId and historyCount are read with optInt, so a missing or non-numeric
                // value becomes 0, while a numeric string such as "12" is coerced to 12.
                bean.setMaxHistoryId(response.optInt("maxHistoryId"));
                bean.setHistoryCount(response.optInt("historyCount"));
                List<BrideRaHistoryEntity.HistoriesBean> list = new ArrayList<>();
                JSONArray histories = response.optJSONArray("histories");
                // A missing histories array leaves the list empty, but termTypes and the two
                // counters are still delivered.
                int len = histories == null ? 0 : histories.length();
                for (int i = 0; i < len; i++) {
                    JSONObject history = histories.optJSONObject(i);
                    BrideRaHistoryEntity.HistoriesBean beans = new BrideRaHistoryEntity.HistoriesBean();
                    beans.setTermZhName(history.optString("termZhName"));
                    beans.setLogDate(history.optString("logDate"));
                    beans.setTermEnName(history.optString("termEnName"));
                    // Each record's id is also read as an int defaulting to 0, while the Chinese
                    // and English term names, type names, log date and auth type stay strings.
                    beans.setId(history.optInt("id"));
                    beans.setTermZhTypeName(history.optString("termZhTypeName"));
                    beans.setAuthType(history.optString("authType"));
                    beans.setTermEnTypeName(history.optString("termEnTypeName"));
                    list.add(beans);
                }

                bean.setHistories(list);
                if(getView() != null) {
                    getView().onHistoryLoaded(bean);
                }
            }

            @Override
            public void onError(String code, String message) {
                if(getView() != null) {
                    getView().onHistoryError(code, message);
                }
            }
        });
    }

}
