/*
 * Fetches a batch of scene authorization records from sceneAuthQueryV2 through SignVerifier. It
 * turns the batchQueryResult array into a BrideRaSceneAuthEntity that holds one SceneAuthBean per
 * element. The parsed entity goes to an attached DigitalIdSceneAuthView, and request errors go to
 * the same view with their code and message.
 */
package app.bridera.wallet;

import android.content.Context;

import com.lorriren.xaid.module.receive.bean.BrideRaSceneAuthEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.endpoints.ApiEndpoints;
import app.identity.auth.SignVerifier;
import app.identity.callback.DigitalIdSceneAuthView;
import app.identity.callback.DigitalIdSceneCallbackView;
import app.ui.mvp.BasePresenter;

public class SceneAuthQueryBridge extends BasePresenter<DigitalIdSceneAuthView> implements DigitalIdSceneCallbackView {
    public void queryBatchSceneAuth(Context context, JSONObject payload) {
        SignVerifier.getInstance().requestSignAndDismiss(context, true, true, ApiEndpoints.sceneAuthQueryV2, payload, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject data, JSONObject body) {
                // optJSONArray returns null when the key is absent or holds something other than
                // an array.
                JSONArray array = data.optJSONArray("batchQueryResult");
                BrideRaSceneAuthEntity entity = new BrideRaSceneAuthEntity();
                ArrayList<BrideRaSceneAuthEntity.SceneAuthBean> list = new ArrayList<>();
                // A null array counts as zero elements, so the view still gets an entity whose
                // list is empty rather than null. For example, a response without batchQueryResult
                // yields count 0 and an empty list.
                int count = array != null ? array.length() : 0;
                for (int index = 0; index < count; index++) {
                    JSONObject jsonObject = array.optJSONObject(index);
                    BrideRaSceneAuthEntity.SceneAuthBean bean = new BrideRaSceneAuthEntity.SceneAuthBean();
                    // Every field, including isAuth, isShow and isNeedPrompt, is stored as a
                    // string, and a missing key becomes an empty string.
                    bean.isAuth = jsonObject.optString("isAuth");
                    bean.isShow = jsonObject.optString("isShow");
                    bean.showContent = jsonObject.optString("showContent");
                    bean.isNeedPrompt = jsonObject.optString("isNeedPrompt");
                    bean.appName = jsonObject.optString("appName");
                    bean.appIcon = jsonObject.optString("appIcon");
                    bean.termsInfo = jsonObject.optString("termsInfo");
                    bean.termsSourceInfo = jsonObject.optString("termsSourceInfo");
                    bean.scene = jsonObject.optString("scene");
                    list.add(bean);
                }
                // The list is attached only after the loop and keeps the array's element order.
                entity.batchQueryResult = list;
                if (getView() != null) {
                    getView().onSceneAuthLoaded(entity);
                }
            }

            @Override
            public void onError(String code, String message) {
                if (getView() != null) {
                    getView().onSceneAuthError(code, message);
                }
            }
        });
    }
}
