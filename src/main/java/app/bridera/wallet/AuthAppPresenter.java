/*
 * Fetches the list of apps authorized for the current identity and hands it to the attached list
 * view. queryAuthAppList sends the caller's JSON through SignVerifier's shared instance to
 * ApiEndpoints.appListByOpenId. The anonymous callback then either turns the reply's list array
 * into entities for onAppListLoaded, or forwards the error code and message to onAppListError.
 */
package app.bridera.wallet;

import android.content.Context;

import com.lorriren.xaid.module.receive.bean.BrideRaAuthAppEntity;

import java.util.ArrayList;
import java.util.List;

import app.api.endpoints.ApiEndpoints;
import app.identity.auth.SignVerifier;
import app.identity.callback.DigitalIdAppListView;
import app.identity.callback.DigitalIdQueryCallback;
import app.ui.mvp.BasePresenter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 授权应用查询协调器，负责调用接口并通过MVP视图回调返回。
 */
public class AuthAppPresenter extends BasePresenter<DigitalIdAppListView> implements DigitalIdQueryCallback {

    /**
     * 拉取已授权应用列表。
     */
    public void queryAuthAppList(Context context , JSONObject jsonObject) {
        SignVerifier.getInstance().requestSignAndDismiss(context, true, true , ApiEndpoints.appListByOpenId, jsonObject, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject response, JSONObject request) {
                JSONArray list = response.optJSONArray("list");
                List<BrideRaAuthAppEntity> authAppList = new ArrayList<>();
                // A missing list key gives a length of zero, so the view still receives an empty
                // list rather than null.
                int len = list == null ? 0 : list.length();
                for (int i = 0; i < len; i++) {
                    BrideRaAuthAppEntity appList = new BrideRaAuthAppEntity();
                    try {
                        JSONObject jsonObject1 = list.getJSONObject(i);
                        appList.setAppId(jsonObject1.optString("appId"));
                        appList.setAppName(jsonObject1.optString("appName"));
                        appList.setAppIcon(jsonObject1.optString("appIcon"));
                    } catch (JSONException e) { e.printStackTrace(); }
                    // The entity is added even when the element is not an object, so the result
                    // has one entry per array element, in the same order.
                    authAppList.add(appList);
                }
                // getView() may return null once no view is attached, and in that case the parsed
                // list is dropped.
                if(getView() != null) {
                    getView().onAppListLoaded(authAppList);
                }
            }

            @Override
            public void onError(String code, String message) {
                if(getView() != null) {
                    getView().onAppListError(code, message);
                }
            }
        });
    }


}
