/*
 * Queries scene authorisation in one batch request and reports only the global switch entry to the
 * SceneAuthCallback view. loadSceneAuth sends the caller's body to ApiEndpoints.sceneAuthQueryV2
 * through the SignVerifier singleton. It then walks the batchQueryResult array and turns each
 * matching entry into a SceneAuthBean carrying isShow; failures go to onSceneAuthError.
 */
package app.bridera.wallet;

import android.content.Context;

import com.lorriren.xaid.module.receive.bean.BrideRaSceneAuthEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.endpoints.ApiEndpoints;
import app.identity.auth.SignVerifier;
import app.identity.callback.DigitalIdSpecialAuthCallback;
import app.identity.callback.SceneAuthCallback;
import app.ui.mvp.BasePresenter;

/**
 * 描述:场景授权
 */
public class BrideRaSceneAuthPresenter extends BasePresenter<SceneAuthCallback> implements DigitalIdSpecialAuthCallback {
        public void loadSceneAuth(Context context, JSONObject jsonObject){
                SignVerifier signUtils = SignVerifier.getInstance();
                signUtils.requestSignAndDismiss(context, true, true, ApiEndpoints.sceneAuthQueryV2, jsonObject, null, new SignVerifier.ObjectCallback() {

                        @Override
                        public void onSuccess(JSONObject jsonObject1, JSONObject jsonObject2) {
                                String isAuth;
                                String scene;
                                String isShow;
                                JSONArray jsonArray = jsonObject1.optJSONArray("batchQueryResult");
                                // A missing or non-array batchQueryResult gives length 0, so the
                                // loop is skipped and the view gets no onSceneAuth call at all.
                                int length = jsonArray != null ? jsonArray.length() : 0;
                                for(int i = 0; i < length ; i++){
                                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                                        isAuth = jsonObject.optString("isAuth");
                                        scene = jsonObject.optString("scene");
                                        isShow = jsonObject.optString("isShow");

                                        // Only entries whose scene equals globalSwitch reach the
                                        // view, with one call per match. For
                                        // [{scene:"pay"},{scene:"globalSwitch",isShow:"1"}], a
                                        // single bean with isShow "1" is delivered.
                                        if("globalSwitch".equals(scene)){
                                                BrideRaSceneAuthEntity.SceneAuthBean sceneAuthBean = new BrideRaSceneAuthEntity.SceneAuthBean();
                                                sceneAuthBean.isShow = isShow;

                                                if (null != getView()) getView().onSceneAuth(sceneAuthBean);
                                        }
                                }

                        }

                        @Override
                        public void onError(String code, String message) {
                                if (null != getView()) getView().onSceneAuthError(code,message);
                        }
                });
        }

}
