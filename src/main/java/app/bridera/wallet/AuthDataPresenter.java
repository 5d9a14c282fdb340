/*
 * Sends signed requests for one app's authorisation data through the SignVerifier singleton and
 * turns the JSON replies into entities for the attached DigitalIdSpecialAuthView. querySpecialAuth
 * scans a batch result for one scene, queryAuthData builds the list of authorised terms, and
 * updateSpecialAuth reports the requested switch state once the server accepts it. Every callback
 * checks getView() first, because the view may have been detached while the request was in flight.
 * The two queries report errors through the same onSpecialAuthError method, while the switch
 * update has its own failure method.
 */
package app.bridera.wallet;

import android.content.Context;

import com.lorriren.xaid.module.receive.bean.BrideRaAuthAppItemEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaSpecialAuthEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.api.endpoints.ApiEndpoints;
import app.identity.auth.SignVerifier;
import app.identity.callback.DigitalIdSpecialAuthView;
import app.ui.mvp.BasePresenter;

/**
 * Data authorised to one app: its data items, and the special authorisation of the
 * "custom_segment" scene (query and switch).
 */
public class AuthDataPresenter extends BasePresenter<DigitalIdSpecialAuthView> {

    /**
     * showLoading and dismissOnFinish are passed unchanged to SignVerifier together with the
     * sceneAuthQueryV1 endpoint.
     */
    public void querySpecialAuth(Context context, boolean showLoading, boolean dismissOnFinish, JSONObject jsonObject) {
        SignVerifier.getInstance().requestSignAndDismiss(context, showLoading, dismissOnFinish, ApiEndpoints.sceneAuthQueryV1, jsonObject, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject data, JSONObject file) {
                // A missing batchQueryResult counts as length 0, so the view gets neither a result
                // nor an error.
                JSONArray jsonArray = data.optJSONArray("batchQueryResult");
                int length = jsonArray != null ? jsonArray.length() : 0;
                for (int i = 0; i < length; i++) {
                    JSONObject item = jsonArray.optJSONObject(i);
                    // Each entry whose scene is custom_segment builds its own entity and calls the
                    // view, so duplicates notify the view more than once; entries for other scenes
                    // are skipped.
                    if ("custom_segment".equals(item.optString("scene"))) {
                        BrideRaSpecialAuthEntity entity = new BrideRaSpecialAuthEntity();
                        // The flags stay as the server's strings, with "" for an absent key, and
                        // are not parsed into booleans.
                        entity.setIsSpecialAuth(item.optString("isAuth"));
                        entity.setIsSpecialShow(item.optString("isShow"));
                        entity.setShowSpecialContent(item.optString("showContent"));
                        if (getView() != null) {
                            getView().onSpecialAuth(entity);
                        }
                    }
                }
            }

            @Override
            public void onError(String code, String message) {
                if (getView() != null) {
                    getView().onSpecialAuthError(code, message);
                }
            }
        });
    }

    /**
     * The view always receives one entity holding termTypes and the term list, even when the list
     * is empty.
     */
    public void queryAuthData(Context context, boolean showLoading, boolean dismissOnFinish, JSONObject jsonObject) {
        SignVerifier.getInstance().requestSignAndDismiss(context, showLoading, dismissOnFinish, ApiEndpoints.appTermList, jsonObject, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject data, JSONObject file) {
                BrideRaAuthAppItemEntity entity = new BrideRaAuthAppItemEntity();
                entity.setTermTypes(data.optString("termTypes"));
                List<BrideRaAuthAppItemEntity.AuthAppItemInfo> termList = new ArrayList<>();
                JSONArray jsonArray = data.optJSONArray("termList");
                // A missing termList gives an empty list rather than null, so the view can iterate
                // it without a null check.
                int length = jsonArray != null ? jsonArray.length() : 0;
                for (int i = 0; i < length; i++) {
                    JSONObject item = jsonArray.optJSONObject(i);
                    BrideRaAuthAppItemEntity.AuthAppItemInfo info = new BrideRaAuthAppItemEntity.AuthAppItemInfo();
                    // Each term copies four string fields; absent keys become "".
                    info.setTermId(item.optString("termId"));
                    info.setTermZhName(item.optString("termZhName"));
                    info.setTermEnTypeName(item.optString("termEnTypeName"));
                    info.setAuthType(item.optString("authType"));
                    termList.add(info);
                }
                entity.setTermList(termList);
                if (getView() != null) {
                    getView().onAuthAppItem(entity);
                }
            }

            @Override
            public void onError(String code, String message) {
                // This reuses onSpecialAuthError, so from the callback alone the view cannot tell
                // which of the two queries failed.
                if (getView() != null) {
                    getView().onSpecialAuthError(code, message);
                }
            }
        });
    }

    /**
     * requredAuth is the switch state asked for; it goes back to the view on success.
     */
    public void updateSpecialAuth(Context context, boolean showLoading, boolean dismissOnFinish, final boolean requredAuth, JSONObject jsonObject) {
        // The reply body is not read here; only success or failure matters.
        SignVerifier.getInstance().requestSignAndDismiss(context, showLoading, dismissOnFinish, ApiEndpoints.sceneAuthManage, jsonObject, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject data, JSONObject file) {
                if (getView() != null) {
                    getView().setSpecialAuthLoading(requredAuth);
                }
            }

            @Override
            public void onError(String code, String message) {
                if (getView() != null) {
                    getView().onSpecialAuthUpdateFailed(code, message);
                }
            }
        });
    }
}
