/*
 * MVP view callbacks for scene authorization: the auth bean on success, or a tag and message on
 * error.
 */
package app.identity.callback;

import app.ui.mvp.MvpView;

import com.lorriren.xaid.module.receive.bean.BrideRaSceneAuthEntity;

/**
 * 授权回调
 */
public interface SceneAuthCallback extends MvpView {

    void onSceneAuth(BrideRaSceneAuthEntity.SceneAuthBean auth);


    void onSceneAuthError(String tag, String msg);


}
