/*
 * Builds a profile screen inside a BrideRaMainActivity host, reading its state from public fields
 * of that host and writing some of it back. onViewCreated2 binds the views, then onCreate3 shows
 * or hides each menu entry from the host's feature flags and level. onResume and onHiddenChanged
 * repaint the card's name, validity date, level icon and frozen look. onClick drops fast clicks
 * and checks the network, then prompts an upgrade, opens a screen, or starts face verification
 * through startFaceVerification and handleIdentityAction. Screens opened with request codes 3, 5
 * and 7 return a position and status that update the host.
 */
package com.lorriren.xaid.module.receive.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.mvp.BaseMvpFragment;
import com.lorriren.xaid.common.utils.xaid.NetworkUtils;
import com.lorriren.xaid.module.receive.helper.BrideRaReceiveHelper;
import com.lorriren.xaid.module.receive.view.activity.BrideRaCarrierManageActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaDataAuthListActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaFrozenActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaLogoutActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaMainActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaOldManLostIndexActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaOtherPersonActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaReceiveActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaReceiveMsgCodeActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaWebviewActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.AppConfig2;
import app.api.endpoints.ApiEndpoints;
import app.ui.mvp.BasePresenter;
import dialog.AlertDialogs;
import app.logging.DimensionUtil;
import app.logging.ToastUtils;
import app.identity.auth.SignVerifier;
import app.face.live.FaceVerifier;

/**
 * Extends BaseMvpFragment but supplies no presenter, and overrides the base hooks onViewCreated2,
 * onCreate3 and bindListeners. The level, status, names and feature flags it works from live on
 * the host activity, not in this class.
 */
public class XaidMineFragment extends BaseMvpFragment {

    public RelativeLayout rlIdentityFrozen;
    public RelativeLayout rlOtherPerson;
    public RelativeLayout cardContentLayout;

    public RelativeLayout rlIdentityLogout;
    public RelativeLayout rlCarrierManage;
    public RelativeLayout rlChangePhone;
    public RelativeLayout rlHelp;
    public RelativeLayout rlUserAgreement;
    public RelativeLayout rlDataAuth;
    public RelativeLayout rlPersonalData;

    public TextView tvValidDate;
    public TextView tvName;
    public View lineOne;
    public View lineZero;
    public RelativeLayout rlFrozenAndLogout;
    public RelativeLayout rlOldmanAndAuth;
    public LinearLayout llValidDate;

    public LinearLayout llLevel;
    public TextView tvUpgradeLevel;
    public ImageView ivLevel;
    public View lineTwo;
    public ImageView ivFrozen;

    /**
     * Set only by a successful verification callback in handleIdentityAction, from its code
     * argument. It is forwarded as the userFaceImg extra to the frozen and logout screens.
     */
    public String userFaceImg;
    /**
     * Holds the isFace result of the last successful verification. handleIdentityAction forwards
     * it to the next screen, while openPersonalData resets it to false right after reading it.
     */
    public boolean basfaceCallBackSuccess;

    public View topView;
    public FrameLayout flTitleBack;
    public TextView tvToolbarTitle;
    public ImageView ivBlueLogo;
    /**
     * Names the identity action to run after verification: "frozen", "logout" or "modifyPhone".
     * onClick sets it and performPendingAction reads it. It is separate from
     * activity.pendingAction, which holds the host's own marker string.
     */
    public String pendingAction;
    /**
     * These four flags pair up entries that share a container: frozen with logout in
     * rlFrozenAndLogout, and personal data with data auth in rlOldmanAndAuth. Each starts false
     * and is assigned in onCreate3.
     */
    public boolean isFrozenHidden;
    public boolean isLogoutHidden;
    public boolean isPersonalDataHidden;
    public boolean isOldManHidden;
    /**
     * Cast once in onActivityCreated, then read everywhere for level, bid status, names, feature
     * flags and permission state.
     */
    public BrideRaMainActivity activity;
    public TextView tvOtherIdentity;
    public TextView tvFrozenIdentity;
    public TextView tvUnregisterIdentity;
    public TextView tvCarrierManager;
    public TextView tvPersonalData;
    public TextView tvDataAuth;
    public TextView tvChangeBindPhone;

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_digital_identity_receive_mine;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Set before the super call; the lifecycle hooks and every click path dereference activity
        // without a null check. The cast fails if the host is not a BrideRaMainActivity.
        activity = (BrideRaMainActivity) getActivity();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated2(View view) {
        // Each view is looked up once here, and onCreate3, the click paths and the repaint methods
        // all use these fields. They must therefore run after this method.
        topView = view.findViewById(R.id.xaid_main_index_top_view);
        flTitleBack = (FrameLayout) view.findViewById(R.id.fl_title_back);
        flTitleBack.setVisibility(View.GONE);
        tvToolbarTitle = (TextView) view.findViewById(R.id.toolbar_title);

        rlIdentityFrozen = (RelativeLayout) view.findViewById(R.id.xaid_mine_rl_identity_frozen);
        rlOtherPerson = (RelativeLayout) view.findViewById(R.id.xaid_other_person_rl);
        cardContentLayout = (RelativeLayout) view.findViewById(R.id.xaid_card_mine_content_layout);
        ivFrozen = (ImageView) view.findViewById(R.id.xaid_card_iv_frozen);

        rlIdentityLogout = (RelativeLayout) view.findViewById(R.id.xaid_mine_rl_identity_logout);
        rlDataAuth = (RelativeLayout) view.findViewById(R.id.xaid_data_auth_rl);
        rlPersonalData = (RelativeLayout) view.findViewById(R.id.xaid_personal_data_rl);

        rlCarrierManage = (RelativeLayout) view.findViewById(R.id.xaid_mine_rl_identity_carrier_manage);
        rlChangePhone = (RelativeLayout) view.findViewById(R.id.xaid_mine_rl_identity_change_phone);
        rlHelp = (RelativeLayout) view.findViewById(R.id.xaid_mine_rl_identity_help);
        rlUserAgreement = (RelativeLayout) view.findViewById(R.id.xaid_mine_rl_identity_user_server_agreement);
        tvValidDate = (TextView) view.findViewById(R.id.xaid_card_tv_yxqz);
        tvName = (TextView) view.findViewById(R.id.xaid_card_tv_name);
        ivBlueLogo = (ImageView) view.findViewById(R.id.xaid_blue_background_logo);
        tvOtherIdentity = (TextView) view.findViewById(R.id.xaid_tv_other_identity);
        tvFrozenIdentity = (TextView) view.findViewById(R.id.xaid_tv_frozen_identity);
        tvUnregisterIdentity = (TextView) view.findViewById(R.id.xaid_tv_unregister_identity);
        tvCarrierManager = (TextView) view.findViewById(R.id.xaid_tv_carrier_manager);
        tvPersonalData = (TextView) view.findViewById(R.id.xaid_tv_personal_data);
        tvDataAuth = (TextView) view.findViewById(R.id.xaid_tv_data_auth);
        tvChangeBindPhone = (TextView) view.findViewById(R.id.xaid_tv_change_bind_phone_num);
        lineOne = view.findViewById(R.id.xaid_mine_line_1);
        lineZero = view.findViewById(R.id.xaid_mine_line_0);
        rlFrozenAndLogout = (RelativeLayout) view.findViewById(R.id.xaid_mine_rl_identity_frozen_and_logout);
        rlOldmanAndAuth = (RelativeLayout) view.findViewById(R.id.xaid_mine_rl_identity_oldman_and_auth);
        llValidDate = (LinearLayout) view.findViewById(R.id.ll_yxqz);
        llLevel = (LinearLayout) view.findViewById(R.id.xaid_level_ll);
        tvUpgradeLevel = (TextView) view.findViewById(R.id.xaid_upgrade_level_tv);
        ivLevel = (ImageView) view.findViewById(R.id.xaid_level_img);
        lineTwo = view.findViewById(R.id.xaid_mine_line_2);

    }

    @Override
    public void onCreate3(Bundle savedInstanceState) {
        setTitle();
        // Gives the top spacer the full screen width and the status-bar height, so the content
        // starts below the system bar.
        DimensionUtil.setViewSize(topView, DimensionUtil.getScreenWidth(activity), DimensionUtil.getStatusBarHeight((Context) activity));

        // Agreement rows: a value of exactly "0" hides the row together with the shared divider
        // lineTwo. Any other value, null included, shows the row. With no agreement entity both
        // rows show. lineTwo is only ever hidden here, so hiding either row removes it.
        if (activity.agreementEntity != null) {

            String user = activity.agreementEntity.getUser();
            String help = activity.agreementEntity.getHelp();
            if ("0".equals(user)) {
                rlUserAgreement.setVisibility(View.GONE);
                lineTwo.setVisibility(View.GONE);
            } else {
                rlUserAgreement.setVisibility(View.VISIBLE);
            }
            if ("0".equals(help)) {
                rlHelp.setVisibility(View.GONE);
                lineTwo.setVisibility(View.GONE);
            } else {
                rlHelp.setVisibility(View.VISIBLE);
            }
        } else {
            rlUserAgreement.setVisibility(View.VISIBLE);
            rlHelp.setVisibility(View.VISIBLE);
        }

        // The upgrade text is enabled only at levels 2 and 3. Any other level, for example 1,
        // disables and hides it. onClick still applies its own level checks to each entry.
        llLevel.setVisibility(View.VISIBLE);
        int szsfLevel = activity.szsfLevel;
        if (szsfLevel == 3 || szsfLevel == 2) {
            tvUpgradeLevel.setEnabled(true);
            tvUpgradeLevel.setClickable(true);
        } else {
            tvUpgradeLevel.setEnabled(false);
            tvUpgradeLevel.setClickable(false);
            tvUpgradeLevel.setVisibility(View.GONE);
        }
        if (activity.function0010Enabled) {
            tvOtherIdentity.setText(activity.function0010Name);
            rlOtherPerson.setVisibility(View.VISIBLE);
        } else {
            rlOtherPerson.setVisibility(View.GONE);
        }
        // the shared container is hidden only when both of its entries are hidden
        if (activity.function0020Enabled) {
            isFrozenHidden = false;
            tvFrozenIdentity.setText(activity.function0020Name);

            rlIdentityFrozen.setVisibility(View.VISIBLE);

        } else {
            isFrozenHidden = true;
            // isLogoutHidden has not been assigned yet in this pass, so on the first call it is
            // false and the container is shown. The logout branch below then corrects it. Example:
            // with both disabled this sets VISIBLE, then isLogoutHidden becomes true,
            // isFrozenHidden is already true, and the container ends GONE.
            if (isLogoutHidden) {
                rlFrozenAndLogout.setVisibility(View.GONE);
            } else {
                rlFrozenAndLogout.setVisibility(View.VISIBLE);
            }
            rlIdentityFrozen.setVisibility(View.GONE);
            // lineOne is hidden whenever either the frozen or the logout entry is disabled, and no
            // branch here shows it again.
            lineOne.setVisibility(View.GONE);
        }
        if (activity.function0030Enabled) {
            isLogoutHidden = false;
            tvUnregisterIdentity.setText(activity.function0030Name);

            rlIdentityLogout.setVisibility(View.VISIBLE);
        } else {
            isLogoutHidden = true;
            if (isFrozenHidden) {
                rlFrozenAndLogout.setVisibility(View.GONE);
            } else {
                rlFrozenAndLogout.setVisibility(View.VISIBLE);
            }
            rlIdentityLogout.setVisibility(View.GONE);
            lineOne.setVisibility(View.GONE);
        }
        if (activity.function0040Enabled) {
            tvCarrierManager.setText(activity.function0040Name);

            rlCarrierManage.setVisibility(View.VISIBLE);
        } else {
            rlCarrierManage.setVisibility(View.GONE);
        }
        if (activity.function0004Enabled) {
            isPersonalDataHidden = false;
            tvPersonalData.setText(activity.function0004Name);

            rlPersonalData.setVisibility(View.VISIBLE);
        } else {
            isPersonalDataHidden = true;
            // Same ordering as the frozen/logout pair. isOldManHidden still holds its earlier
            // value here, and the data-auth branch below settles the container's final visibility.
            if (isOldManHidden) {
                rlOldmanAndAuth.setVisibility(View.GONE);
            } else {
                rlOldmanAndAuth.setVisibility(View.VISIBLE);
            }
            // lineZero follows the same rule as lineOne. It is hidden if either personal data or
            // data auth is disabled.
            lineZero.setVisibility(View.GONE);
            rlPersonalData.setVisibility(View.GONE);
        }
        if (activity.function1000005Enabled) {
            isOldManHidden = false;
            tvDataAuth.setText(activity.function1000005Name);
            rlDataAuth.setVisibility(View.VISIBLE);
        } else {
            isOldManHidden = true;
            if (isPersonalDataHidden) {
                rlOldmanAndAuth.setVisibility(View.GONE);
            } else {
                rlOldmanAndAuth.setVisibility(View.VISIBLE);
            }
            lineZero.setVisibility(View.GONE);
            rlDataAuth.setVisibility(View.GONE);
        }
        if (activity.function1000006Enabled) {
            tvChangeBindPhone.setText(activity.function1000006Name);

            rlChangePhone.setVisibility(View.VISIBLE);
        } else {
            rlChangePhone.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindListeners() {
        // The fragment itself listens to every entry, and each view's id selects its branch in
        // onClick.
        flTitleBack.setOnClickListener(this);
        rlOtherPerson.setOnClickListener(this);
        rlIdentityFrozen.setOnClickListener(this);
        rlIdentityLogout.setOnClickListener(this);
        rlCarrierManage.setOnClickListener(this);
        rlChangePhone.setOnClickListener(this);
        rlHelp.setOnClickListener(this);
        rlUserAgreement.setOnClickListener(this);
        rlDataAuth.setOnClickListener(this);
        rlPersonalData.setOnClickListener(this);
        tvUpgradeLevel.setOnClickListener(this);
    }


    @Override
    public void onClick(View v, boolean isFastClick) {
        int id = v.getId();
        // Fast repeat clicks are dropped first. Every branch after that needs a network
        // connection. Without one, a network-error toast appears and nothing opens, not even the
        // help and agreement pages.
        if (isFastClick) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showText("网络异常，请稍后重试");
            return;
        }
        if (id == R.id.xaid_mine_rl_identity_frozen) {
            // Level 3 may not freeze. A confirm dialog offers the upgrade and the tap ends there.
            // The same guard covers logout, carrier, phone, data auth and personal data. The
            // other-person entry also blocks level 2.
            if (activity.szsfLevel == 3) {
                AlertDialogs.showConfirmDialog(activity, "升级数字身份，享受更多功能权限！", true, new AlertDialogs.ConfirmCancelListener() {
                    @Override
                    public void onConfirm() {
                        BrideRaReceiveHelper.getInstance().jumpUpdateSzsfLevel(activity);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                return;
            }
            // The action is stored before verification starts, so performPendingAction can run the
            // frozen flow whether startFaceVerification calls it directly or it is called later.
            pendingAction = "frozen";
            startFaceVerification();

        } else if (id == R.id.xaid_other_person_rl) {
            if (activity.szsfLevel == 3 || activity.szsfLevel == 2) {
                AlertDialogs.showConfirmDialog(activity, "升级数字身份，享受更多功能权限！", true, new AlertDialogs.ConfirmCancelListener() {
                    @Override
                    public void onConfirm() {
                        BrideRaReceiveHelper.getInstance().jumpUpdateSzsfLevel(activity);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                return;
            }
            Intent intent2 = new Intent(activity, BrideRaOtherPersonActivity.class);
            // Request code 5. onActivityResult reads the position and status this screen returns.
            startActivityForResult(intent2, 5);

        } else if (id == R.id.xaid_mine_rl_identity_logout) {
            if (activity.szsfLevel == 3) {
                AlertDialogs.showConfirmDialog(activity, "升级数字身份，享受更多功能权限！", true, new AlertDialogs.ConfirmCancelListener() {
                    @Override
                    public void onConfirm() {
                        BrideRaReceiveHelper.getInstance().jumpUpdateSzsfLevel(activity);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                return;
            }
            pendingAction = "logout";
            startFaceVerification();

        } else if (id == R.id.xaid_mine_rl_identity_carrier_manage) {
            if (activity.szsfLevel == 3) {
                AlertDialogs.showConfirmDialog(activity, "升级数字身份，享受更多功能权限！", true, new AlertDialogs.ConfirmCancelListener() {
                    @Override
                    public void onConfirm() {
                        BrideRaReceiveHelper.getInstance().jumpUpdateSzsfLevel(activity);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                return;
            }
            Intent intent1 = new Intent(activity, BrideRaCarrierManageActivity.class);
            // Request code 7, handled by the same onActivityResult branch as codes 3 and 5.
            startActivityForResult(intent1, 7);


        } else if (id == R.id.xaid_mine_rl_identity_change_phone) {
            if (activity.szsfLevel == 3) {
                AlertDialogs.showConfirmDialog(activity, "升级数字身份，享受更多功能权限！", true, new AlertDialogs.ConfirmCancelListener() {
                    @Override
                    public void onConfirm() {
                        BrideRaReceiveHelper.getInstance().jumpUpdateSzsfLevel(activity);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                return;
            }
            // Phone change goes through the separate verifier in handleIdentityAction. On success
            // it opens the message-code screen.
            pendingAction = "modifyPhone";

            startFaceVerification();


        } else if (id == R.id.xaid_mine_rl_identity_help) {

            // The help and agreement pages have no level check. They pass a title, the top-bar
            // flag and the URL to the web view screen as extras.
            Intent intent = new Intent(activity, BrideRaWebviewActivity.class);
            intent.putExtra("webviewTitle", "帮助协议");
            intent.putExtra("isShowTopBar", true);
            intent.putExtra("webviewUrl", ApiEndpoints.helpProtocolH5);
            startActivity(intent);
        } else if (id == R.id.xaid_mine_rl_identity_user_server_agreement) {
            Intent intent = new Intent(activity, BrideRaWebviewActivity.class);
            intent.putExtra("webviewTitle", "用户服务协议");
            intent.putExtra("isShowTopBar", true);
            intent.putExtra("webviewUrl", ApiEndpoints.userProtocolH5);
            startActivity(intent);
        } else if (id == R.id.xaid_data_auth_rl) {
            if (activity.szsfLevel == 3) {
                AlertDialogs.showConfirmDialog(activity, "升级数字身份，享受更多功能权限！", true, new AlertDialogs.ConfirmCancelListener() {
                    @Override
                    public void onConfirm() {
                        BrideRaReceiveHelper.getInstance().jumpUpdateSzsfLevel(activity);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                return;
            }
            Intent intent = new Intent(activity, BrideRaDataAuthListActivity.class);
            startActivity(intent);
        } else if (id == R.id.xaid_personal_data_rl) {
            if (activity.szsfLevel == 3) {
                AlertDialogs.showConfirmDialog(activity, "升级数字身份，享受更多功能权限！", true, new AlertDialogs.ConfirmCancelListener() {
                    @Override
                    public void onConfirm() {
                        BrideRaReceiveHelper.getInstance().jumpUpdateSzsfLevel(activity);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                return;
            }
            // Unlike the identity actions, this branch writes the host's marker directly. If the
            // host's pendingActionReady flag is false after the permission request, it calls
            // openPersonalData rather than performPendingAction.
            activity.pendingAction = "mineOldmanPersonData";
            activity.requestCameraAndStoragePermissions();
            if (!activity.pendingActionReady) {
                openPersonalData();
            }
        } else if (id == R.id.xaid_upgrade_level_tv) {
            // Opens the receive screen tagged as a level update. Per onCreate3, this text is
            // clickable only at levels 2 and 3.
            Intent intent = new Intent(activity, BrideRaReceiveActivity.class);
            intent.putExtra("isFrom", "levelUpdateEvent");
            startActivity(intent);
        }
    }


    /**
     * Forwards the face data stored by the verification callback. The screen starts without a
     * request code, so onActivityResult gets nothing back from it.
     */
    public final void openLogoutActivity() {
        Intent intent = new Intent(activity, BrideRaLogoutActivity.class);
        intent.putExtra("userFaceImg", userFaceImg);
        intent.putExtra("isBasfaceCallBackSuccess", basfaceCallBackSuccess);
        startActivity(intent);
    }

    public final void setTitle() {
        tvToolbarTitle.setText(getString(R.string.xaid_mine_title));
    }

    /**
     * Runs whichever action onClick stored. A null or unknown value passes through
     * handleIdentityAction without opening any screen.
     */
    public void performPendingAction() {
        handleIdentityAction(pendingAction);
    }

    /**
     * Two verifiers are used. Frozen and logout configure the app.face.live verifier and then
     * query its face config. modifyPhone hands off entirely to the app.identity.auth verifier with
     * process code 48 and returns early. The processEn sent for logout is "cancel", not "logout".
     */
    public final void handleIdentityAction(String action) {
        try {
            JSONObject processParam = new JSONObject();
            // Stays null for an unrecognised action. Android's org.json put with a null value
            // stores no key, and the success callback then opens nothing.
            String processEn = null;
            if ("frozen".equals(action)) {
                FaceVerifier.getInstance().setFlow(true, "冻结操作前", "需要本人进行身份验证");
                processEn = "frozen";
            } else if ("logout".equals(action)) {
                FaceVerifier.getInstance().setFlow(true, "注销操作前", "需要本人进行身份验证");
                processEn = "cancel";
            } else if ("modifyPhone".equals(action)) {
                app.identity.auth.FaceVerifier.getInstance().startProcess(activity, 48, new app.identity.auth.FaceVerifier.FaceVerifyCallback() {
                    @Override
                    public void onSuccess() {
                        openModifyPhoneActivity();
                    }

                    @Override
                    public void onFailure(String username, String message) {
                        // On failure no screen opens. The host gets position 2 and status "1", the
                        // same values as the failure branch of the config query below.
                        activity.currentPosition = 2;
                        activity.szsfBidStatus = "1";
                    }
                }, false, "", "", true, true);
                return;
            }
            processParam.put("processEn", processEn);
            FaceVerifier.getInstance().queryFaceConfig(activity, processParam, new FaceVerifier.FaceResultCallback() {

                @Override
                public void onResult(boolean success, String code, boolean isFace, String userName, String userImg) {
                    // Loading is dismissed before the success check, so it clears on both
                    // outcomes.
                    SignVerifier.getInstance().dismissLoading();
                    if (success) {
                        // The second callback argument, named code, is kept as the face image for
                        // the next screen. userName and userImg are not used.
                        userFaceImg = code;
                        basfaceCallBackSuccess = isFace;
                        if ("frozen".equals(action)) {
                            openFrozenActivity();
                        } else if ("logout".equals(action)) {
                            openLogoutActivity();
                        }
                    } else {
                        activity.currentPosition = 2;
                        activity.szsfBidStatus = "1";
                    }
                }
            }, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses getActivity() instead of the cached host. It sends the name currently shown in tvName,
     * which is whatever refreshName or refreshNameAndDate last wrote.
     */
    public final void openModifyPhoneActivity() {
        Intent intent = new Intent(getActivity(), BrideRaReceiveMsgCodeActivity.class);
        intent.putExtra("jumpType", "modifyPhone");
        intent.putExtra("userName", tvName.getText().toString());
        startActivity(intent);
    }

    /**
     * Request code 3 lets onActivityResult apply the position and status the frozen screen
     * returns.
     */
    public final void openFrozenActivity() {
        Intent intent1 = new Intent(activity, BrideRaFrozenActivity.class);
        intent1.putExtra("userFaceImg", userFaceImg);
        intent1.putExtra("isBasfaceCallBackSuccess", basfaceCallBackSuccess);
        startActivityForResult(intent1, 3);
    }

    /**
     * Runs verification for the personal-data entry under process "me-personal-data". A failure
     * changes nothing here, unlike handleIdentityAction, which writes host state on failure.
     */
    public void openPersonalData() {
        try {
            JSONObject processParam = new JSONObject();
            processParam.put("processEn", "me-personal-data");
            FaceVerifier.getInstance().setFlow(true, "查看个人数据操作前", "需要本人进行身份验证");
            FaceVerifier.getInstance().queryFaceConfig(activity, processParam, new FaceVerifier.FaceResultCallback() {

                @Override
                public void onResult(boolean success, String code, boolean isFace, String userName, String userImg) {
                    SignVerifier.getInstance().dismissLoading();

                    if (success) {
                        basfaceCallBackSuccess = isFace;

                        // A face result is consumed at once: the flag is cleared, and if
                        // AppConfig2.verifyEnabled is false the current time goes into
                        // AppConfig2.startTime. The data screen opens on any success, with or
                        // without a face result.
                        if (basfaceCallBackSuccess) {
                            basfaceCallBackSuccess = false;

                            if (!AppConfig2.verifyEnabled) {
                                AppConfig2.startTime = System.currentTimeMillis();
                            }
                        }

                        Intent intent = new Intent(activity, BrideRaOldManLostIndexActivity.class);
                        startActivity(intent);


                    }
                }
            }, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * In other-person mode the host's other-person values are used, otherwise the user's own. Each
     * field falls back to AppConfig2.userInfo when the host value is null or empty. For example,
     * an empty validDate shows userInfo.getValidDate().
     */
    public final void refreshNameAndDate() {
        if (activity.otherPersonMode) {
            if (!TextUtils.isEmpty(activity.otherPersonEnUserName)) {
                tvName.setText(activity.otherPersonEnUserName);
            } else {
                tvName.setText(AppConfig2.userInfo.getOtherPersonEnUserName());
            }
            if (!TextUtils.isEmpty(activity.otherPersonValidDate)) {
                tvValidDate.setText(activity.otherPersonValidDate);
            } else {
                tvValidDate.setText(AppConfig2.userInfo.getOtherPersonValidDate());
            }
        } else {
            if (!TextUtils.isEmpty(activity.enUserName)) {
                tvName.setText(activity.enUserName);
            } else {
                tvName.setText(AppConfig2.userInfo.getEnUserName());
            }
            if (!TextUtils.isEmpty(activity.validDate)) {
                tvValidDate.setText(activity.validDate);
            } else {
                tvValidDate.setText(AppConfig2.userInfo.getValidDate());
            }

        }
    }

    /**
     * Name-only variant of refreshNameAndDate, with the same mode choice and the same fallback to
     * AppConfig2.userInfo.
     */
    public final void refreshName() {
        if (activity.otherPersonMode) {
            if (!TextUtils.isEmpty(activity.otherPersonEnUserName)) {
                tvName.setText(activity.otherPersonEnUserName);
            } else {
                tvName.setText(AppConfig2.userInfo.getOtherPersonEnUserName());
            }
        } else {
            if (!TextUtils.isEmpty(activity.enUserName)) {
                tvName.setText(activity.enUserName);
            } else {
                tvName.setText(AppConfig2.userInfo.getEnUserName());
            }
        }
    }

    /**
     * Sets the host's marker and asks the host for camera and storage permissions. If
     * pendingActionReady is still false afterwards, the stored action runs immediately. Otherwise
     * nothing runs here, and pendingAction stays set for a later performPendingAction call.
     */
    public final void startFaceVerification() {
        activity.pendingAction = "mineStartMeldaVikFace";
        activity.requestCameraAndStoragePermissions();
        if (!activity.pendingActionReady) {
            performPendingAction();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the frozen (3), other-person (5) and carrier (7) screens report back. -1 is
        // Activity.RESULT_OK. The position defaults to 0 when absent, and notifyPositionChanged
        // tells the host to apply it.
        if (requestCode == 3 || requestCode == 5 || requestCode == 7) {
            if (-1 == resultCode) {
                activity.currentPosition = data.getIntExtra("position", 0);
                activity.szsfBidStatus = data.getStringExtra("bidStatus");
                activity.notifyPositionChanged();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Repaints when the fragment is shown again, mirroring onResume, because a show/hide
        // switch between fragments does not pass through onResume.
        if (!hidden) {
            // Status "2" selects the frozen card background, logo and badge. Any other value, null
            // included, gives the normal look.
            if ("2".equals(activity.szsfBidStatus)) {
                cardContentLayout.setBackgroundResource(R.mipmap.xaid_frozen_card_background);
                ivBlueLogo.setImageResource(R.mipmap.xaid_diaital_identity_app_logo_frozen);
                ivFrozen.setVisibility(View.VISIBLE);
            } else {
                cardContentLayout.setBackgroundResource(R.mipmap.xaid_mine_card_background);
                ivBlueLogo.setImageResource(R.mipmap.xaid_diaital_identity_app_logo_unfrozen);
                ivFrozen.setVisibility(View.GONE);
            }
            refreshName();
            // Only level 1 shows the validity date, after refreshName has already set the name.
            // For other levels the row is hidden, and llValidDate is only ever hidden in this
            // class.
            if (activity.szsfLevel == 1) {
                refreshNameAndDate();
            } else {
                llValidDate.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        int szsfLevel = activity.szsfLevel;
        // Levels outside 1 to 3 leave the level icon unchanged.
        if (szsfLevel == 1) {
            ivLevel.setImageResource(R.mipmap.xaid_szsf_level1);
        } else if (szsfLevel == 2) {
            ivLevel.setImageResource(R.mipmap.xaid_szsf_level2);
        } else if (szsfLevel == 3) {
            ivLevel.setImageResource(R.mipmap.xaid_szsf_level3);
        }

        // Same card repaint as onHiddenChanged, so resuming and re-showing both reflect the host's
        // current status, name and level.
        if ("2".equals(activity.szsfBidStatus)) {
            cardContentLayout.setBackgroundResource(R.mipmap.xaid_frozen_card_background);
            ivBlueLogo.setImageResource(R.mipmap.xaid_diaital_identity_app_logo_frozen);
            ivFrozen.setVisibility(View.VISIBLE);
        } else {
            cardContentLayout.setBackgroundResource(R.mipmap.xaid_mine_card_background);
            ivBlueLogo.setImageResource(R.mipmap.xaid_diaital_identity_app_logo_unfrozen);
            ivFrozen.setVisibility(View.GONE);
        }
        refreshName();
        if (activity.szsfLevel == 1) {
            refreshNameAndDate();
        } else {
            llValidDate.setVisibility(View.GONE);
        }
    }
}
