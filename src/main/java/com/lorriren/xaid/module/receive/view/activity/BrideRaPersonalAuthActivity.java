/*
 * Shows a settings screen with three on/off authorization switches for one person: a common data
 * segment, a health code and prevent-loss findability. Their state is loaded from the server and
 * changed through SignVerifier requests. On create, queryAuthScenes asks the presenter for all
 * three scenes in one batch, and onSceneAuthLoaded sets each row's visibility and switch image and
 * caches the returned auth strings. Clicks arrive in onPerfectClick, which reads those cached
 * values to choose between revoking at once and first showing a grant dialog; it then calls
 * updateSceneAuth or requestFindable. Their success callbacks overwrite the cached value and
 * image, so the next tap goes the opposite way.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.XaidApplication;
import com.lorriren.xaid.common.mvp.BaseMvpActivity;
import com.lorriren.xaid.common.utils.xaid.NetworkUtils;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaSceneAuthEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.AppConfig2;
import dialog.AlertDialogs;
import app.logging.ToastUtils;
import app.identity.auth.SignVerifier;
import app.bridera.wallet.SceneAuthQueryBridge;
import app.identity.callback.DigitalIdSceneAuthView;

/**
 * Implements DigitalIdSceneAuthView so the SceneAuthQueryBridge presenter can report the batch
 * query result back through onSceneAuthLoaded or onSceneAuthError.
 */
public class BrideRaPersonalAuthActivity extends BaseMvpActivity<DigitalIdSceneAuthView, SceneAuthQueryBridge> implements DigitalIdSceneAuthView {

    public FrameLayout titleBackLayout;
    public TextView titleView;//标题

    public ImageView lostLockSwitch;
    public RelativeLayout preventLossLayout;
    public String preventLossAuth;//1:授权；0：取消授权
    public String findableState;//1:授权；0：取消授权
    /**
     * Boolean copy of the prevent-loss state; the click handler reads this rather than
     * preventLossAuth or findableState to decide between revoking and showing the grant dialog.
     */
    public boolean lostLockEnabled;

    public RelativeLayout healthCodeLayout;
    public ImageView healthCodeSwitch;
    /**
     * "0" or "1" from the server, null until the batch query returns; a click takes the
     * grant-dialog path only on "0", so any other value, null included, sends a revoke.
     */
    public String healthCodeAuth;

    public RelativeLayout commonSegmentLayout;
    public TextView permissionsText;
    public ImageView commonSwitch;
    /**
     * Server-provided text, shown in permissionsText and reused as the body of the grant dialog
     * for common_segment.
     */
    public String commonContent;
    /**
     * Checked against "1" on click, so null or any other value opens the grant dialog, the reverse
     * of the health code check.
     */
    public String commonAuth;

    /**
     * Source of the openId in every request, so it must be assigned in onCreate2 before any
     * request is built.
     */
    public BrideRaReceiveUserInfoEntity userInfo;

    @Override
    public void setupImmersiveBar() {
        // Configures the status bar before the base class applies it, so the order of these two
        // calls matters.
        setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaidColorTransparent);
        super.setupImmersiveBar();
        // onCreate2, bindListeners and the result callbacks all use these views without null checks.
        titleBackLayout = findViewById(R.id.fl_title_back);
        titleView = findViewById(R.id.toolbar_title);
        lostLockSwitch = findViewById(R.id.xaid_oldman_lost_lock_setting_iv);
        commonSegmentLayout = findViewById(R.id.xaid_rl_szsf_permissions_common);
        preventLossLayout = findViewById(R.id.xaid_rl_szsf_permissions_prevent_loss);
        permissionsText = findViewById(R.id.xaid_tv_permissions);
        commonSwitch = findViewById(R.id.xaid_szsf_common_permissions_setting_iv);
        healthCodeSwitch = findViewById(R.id.xaid_health_code_setting_iv);
        healthCodeLayout = findViewById(R.id.xaid_rl_health_code);
    }

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_oldman_lost_auth;

    }


    @Override
    public void bindListeners() {
        // The activity itself is the click listener for the back area and all three switches;
        // onPerfectClick tells them apart by view id.
        titleBackLayout.setOnClickListener(this);
        lostLockSwitch.setOnClickListener(this);
        commonSwitch.setOnClickListener(this);
        healthCodeSwitch.setOnClickListener(this);
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        // Must precede queryAuthScenes, which dereferences userInfo without a null check.
        userInfo = AppConfig2.userInfo;
        titleView.setText(getString(R.string.xaid_oldman_auth));
        queryAuthScenes();
    }

    /**
     * Sends {"openId", "scenes": ["common_segment","health_code","prevent_loss"], "authAppId"} to
     * the presenter; the result arrives later in onSceneAuthLoaded or onSceneAuthError.
     */
    public final void queryAuthScenes() {
        try {
            JSONObject jsonNormalParam = new JSONObject();
            // When verifyEnabled is set, the other person's openId is used instead of the user's
            // own; updateSceneAuth and requestFindable repeat this choice so every request targets
            // the same person.
            if (AppConfig2.verifyEnabled) {
                jsonNormalParam.put("openId", userInfo.getOtherPersonOpenId());
            } else {
                jsonNormalParam.put("openId", userInfo.getOpenId());
            }
            final JSONArray scenes = new JSONArray();
            scenes.put("common_segment");
            scenes.put("health_code");
            scenes.put("prevent_loss");
            jsonNormalParam.put("scenes", scenes);
            jsonNormalParam.put("authAppId", XaidApplication.appId);
            presenter.queryBatchSceneAuth(this, jsonNormalParam);
        } catch (JSONException e) {
            // On a JSON failure nothing is sent, and the switches keep whatever the layout shows.
            e.printStackTrace();
        }

    }

    @Override
    public SceneAuthQueryBridge createPresenter() {
        return new SceneAuthQueryBridge();
    }

    @Override
    public void onSceneAuthLoaded(BrideRaSceneAuthEntity entity) {
        // Each entry is matched by scene name in any order; unknown names are skipped, and a scene
        // missing from the list leaves its row and cached field untouched. Example:
        // {scene:"health_code", isShow:"0", isAuth:"1"} hides the row but still sets
        // healthCodeAuth to "1" and the switch image to on.
        for (int i = 0; i < entity.batchQueryResult.size(); i++) {
            BrideRaSceneAuthEntity.SceneAuthBean sceneBean = entity.batchQueryResult.get(i);
            if ("common_segment".equals(sceneBean.scene)) {
                commonAuth = sceneBean.isAuth;
                commonContent = sceneBean.showContent;
                // isShow and isAuth values other than "0" and "1" leave the current visibility and
                // image as they are.
                if ("0".equals(sceneBean.isShow)) {
                    commonSegmentLayout.setVisibility(View.GONE);
                } else if ("1".equals(sceneBean.isShow)) {
                    commonSegmentLayout.setVisibility(View.VISIBLE);
                }
                if ("0".equals(commonAuth)) {
                    commonSwitch.setImageResource(R.mipmap.xaid_switch_off);
                } else if ("1".equals(commonAuth)) {
                    commonSwitch.setImageResource(R.mipmap.xaid_switch_on);
                }
                // The permission text is set whether or not the row is shown.
                permissionsText.setText(commonContent);
            } else if ("health_code".equals(sceneBean.scene)) {
                healthCodeAuth = sceneBean.isAuth;
                if ("0".equals(sceneBean.isShow)) {
                    healthCodeLayout.setVisibility(View.GONE);
                } else if ("1".equals(sceneBean.isShow)) {
                    healthCodeLayout.setVisibility(View.VISIBLE);
                }
                if ("0".equals(healthCodeAuth)) {
                    healthCodeSwitch.setImageResource(R.mipmap.xaid_switch_off);
                } else if ("1".equals(healthCodeAuth)) {
                    healthCodeSwitch.setImageResource(R.mipmap.xaid_switch_on);
                }
            } else if ("prevent_loss".equals(sceneBean.scene)) {
                preventLossAuth = sceneBean.isAuth;
                if ("0".equals(sceneBean.isShow)) {
                    preventLossLayout.setVisibility(View.GONE);
                } else if ("1".equals(sceneBean.isShow)) {
                    preventLossLayout.setVisibility(View.VISIBLE);
                }
                if ("0".equals(preventLossAuth)) {
                    // Only this scene also updates a boolean, because the prevent-loss click path
                    // reads lostLockEnabled rather than the string.
                    lostLockEnabled = false;
                    lostLockSwitch.setImageResource(R.mipmap.xaid_switch_off);
                } else if ("1".equals(preventLossAuth)) {
                    lostLockEnabled = true;
                    lostLockSwitch.setImageResource(R.mipmap.xaid_switch_on);
                }
            }
        }
    }

    @Override
    public void onSceneAuthError(String resultCode, String resultMsg) {
        showErrorToast(resultCode,resultMsg);
    }

    @Override
    public void onPerfectClick(View view, boolean fastClick) {
        int i = view.getId();
        // A tap flagged as a fast repeat is dropped with no feedback.
        if (fastClick) {
            return;
        } else if (i != R.id.fl_title_back && !NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showText("网络异常，请稍后重试");
        } else if (i == R.id.fl_title_back) {
            finish();
        } else if (i == R.id.xaid_oldman_lost_lock_setting_iv) {
            //显示 老年人防走失授权对话框
            if (lostLockEnabled) {
                requestFindable("0");
            } else {
                AlertDialogs.showOldmanLostDialog(BrideRaPersonalAuthActivity.this, "授权", "取消", new AlertDialogs.ConfirmCancelListener() {
                    @Override
                    public void onConfirm() {
                        requestFindable("1");
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        } else if (i == R.id.xaid_szsf_common_permissions_setting_iv) {
            // Only "1" counts as granted here; confirming in the dialog grants with the server's
            // own description text as the dialog body.
            if ("1".equals(commonAuth)) {
                updateSceneAuth("common_segment", false);
            } else {
                AlertDialogs.showSpecialAuthDialog(BrideRaPersonalAuthActivity.this, "雄安数字身份", commonContent, "《用户个人数据信息授权协议》", "授权", "取消", new AlertDialogs.ConfirmCancelListener() {
                    @Override
                    public void onConfirm() {
                        updateSceneAuth("common_segment", true);
                    }

                    @Override
                    public void onCancel() {

                    }
                }, new AlertDialogs.AgreementClickListener() {
                    @Override
                    public void onAgreementClick() {

                    }
                });
            }
        } else if (i == R.id.xaid_health_code_setting_iv) {
            // Only "0" counts as not granted here, so the grant dialog, with a fixed body text,
            // appears just for that value.
            if ("0".equals(healthCodeAuth)) {
                AlertDialogs.showSpecialAuthDialog(BrideRaPersonalAuthActivity.this, "雄安数字身份", "需获取您的防疫相关数据", "《用户个人数据信息授权协议》", "授权", "取消", new AlertDialogs.ConfirmCancelListener() {
                    @Override
                    public void onConfirm() {
                        updateSceneAuth("health_code", true);
                    }

                    @Override
                    public void onCancel() {

                    }
                }, new AlertDialogs.AgreementClickListener() {
                    @Override
                    public void onAgreementClick() {

                    }
                });
            } else {
                updateSceneAuth("health_code", false);
            }
        }

    }

    /**
     * Used only with "common_segment" or "health_code"; onSuccess updates the UI for just those
     * two names, so any other scene would be sent but leave the screen unchanged.
     */
    public final void updateSceneAuth(final String scene, final boolean enable) {
        try {
            JSONObject jsonParam = new JSONObject();
            if (AppConfig2.verifyEnabled) {
                jsonParam.put("openId", userInfo.getOtherPersonOpenId());
            } else {
                jsonParam.put("openId", userInfo.getOpenId());
            }
            jsonParam.put("authAppId", XaidApplication.appId);
            // The server receives the flag as a string; for example, enable=true sends "1".
            jsonParam.put("isEnable", enable ? "1" : "0");
            jsonParam.put("scene", scene);
            // The request is sent to ApiEndpoints.sceneAuthManage, and the cached state and image
            // change only in onSuccess, so a failed call leaves the previous state shown.
            SignVerifier.getInstance().requestSignAndDismiss(BrideRaPersonalAuthActivity.this, true, true, ApiEndpoints.sceneAuthManage, jsonParam, null, new SignVerifier.ObjectCallback() {
                @Override
                public void onSuccess(JSONObject jsonData, JSONObject jsonBody) {
                    if ("common_segment".equals(scene)) {
                        // Derived from the requested flag, not read from the response; for
                        // example, enable=false gives "0", the off image and the revoke toast.
                        commonAuth = !enable ? "0" : "1";
                        if ("0".equals(commonAuth)) {
                            commonSwitch.setImageResource(R.mipmap.xaid_switch_off);
                            ToastUtils.showText("取消授权成功");
                        } else {
                            commonSwitch.setImageResource(R.mipmap.xaid_switch_on);
                            ToastUtils.showText("授权成功");
                        }
                    } else if ("health_code".equals(scene)) {
                        healthCodeAuth = !enable ? "0" : "1";
                        if ("0".equals(healthCodeAuth)) {
                            healthCodeSwitch.setImageResource(R.mipmap.xaid_switch_off);
                            ToastUtils.showText("取消授权成功");
                        } else {
                            healthCodeSwitch.setImageResource(R.mipmap.xaid_switch_on);
                            ToastUtils.showText("授权成功");
                        }
                    }
                }

                @Override
                public void onError(String resultCode, String resultMsg) {
                    // The switch image and cached value are left unchanged, so the user can tap
                    // again.
                    showErrorToast(resultCode, resultMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes "0" or "1" and sends it to ApiEndpoints.personFindManage; unlike updateSceneAuth, the
     * body has no authAppId.
     */
    public final void requestFindable(final String findable) {
        try {
            JSONObject jsonNormalParam = new JSONObject();
            if (AppConfig2.verifyEnabled) {
                jsonNormalParam.put("openId", userInfo.getOtherPersonOpenId());
            } else {
                jsonNormalParam.put("openId", userInfo.getOpenId());
            }
            jsonNormalParam.put("findable", findable);
            SignVerifier.getInstance().requestSignAndDismiss(BrideRaPersonalAuthActivity.this, true, true, ApiEndpoints.personFindManage, jsonNormalParam, null, new SignVerifier.ObjectCallback() {
                @Override
                public void onSuccess(JSONObject jsonData, JSONObject jsonBody) {
                    // Only "0" or "1" are copied into findableState; any other value keeps the
                    // previous state, so from null the switch would not change.
                    if ("0".equals(findable)) {
                        findableState = "0";
                    } else if ("1".equals(findable)) {
                        findableState = "1";
                    }
                    if ("0".equals(findableState)) {
                        lostLockSwitch.setImageResource(R.mipmap.xaid_switch_off);
                        ToastUtils.showText("取消授权成功");
                        // Updating the boolean here makes the next tap take the opposite branch in
                        // onPerfectClick.
                        lostLockEnabled = false;
                    } else if ("1".equals(findableState)) {
                        ToastUtils.showText("授权成功");
                        lostLockSwitch.setImageResource(R.mipmap.xaid_switch_on);
                        lostLockEnabled = true;
                    }
                }

                @Override
                public void onError(String resultCode, String resultMsg) {
                    showErrorToast(resultCode, resultMsg);
                }
            });
        } catch (JSONException e) {
            // On a JSON failure no request is sent, and the switch stays as it was.
            e.printStackTrace();
        }
    }

}
