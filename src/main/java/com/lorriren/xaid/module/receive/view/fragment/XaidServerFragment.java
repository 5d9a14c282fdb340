/*
 * Shows the service grid and the e-wallet entry inside BrideRaMainActivity, and routes each tap to
 * the right screen. initData builds serverList, adding the traffic entry when function0050Enabled
 * is set. refreshContent then sets the wallet row's visibility and, when function0005Enabled is
 * set, waits for a whitelist query that may append the 爱心防走失 entry before refreshServerList gives
 * the list to the adapter. Taps on services and on the wallet are first checked against
 * mainActivity.szsfLevel, which may open the upgrade dialog instead. A wallet tap runs two chained
 * signed requests (account check, then lock-status query), and the second one stores the lock
 * flags before the wallet index opens.
 */
package com.lorriren.xaid.module.receive.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.callback.BrideRaDataByFaceCallBack;
import com.lorriren.xaid.common.mvp.BaseMvpFragment;
import com.lorriren.xaid.common.utils.xaid.NetworkUtils;
import com.lorriren.xaid.module.receive.bean.BrideRaScLockStatusEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaServerEntity;
import com.lorriren.xaid.module.receive.helper.BrideRaReceiveHelper;
import com.lorriren.xaid.module.receive.view.activity.BrideRaEWalletIndexActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaMainActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaOldManLostIdentifyResultActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaTrafficBusActivity;
import com.lorriren.xaid.module.receive.view.adapter.XaidServerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.AppConfig2;
import app.api.endpoints.PathConfig;
import app.api.endpoints.ApiEndpoints;
import app.logging.PreferenceHelper;
import app.logging.ToastUtils;
import app.logging.DimensionUtil;
import app.identity.auth.SignVerifier;
import app.ui.mvp.BasePresenter;
import dialog.AlertDialogs;

public class XaidServerFragment extends BaseMvpFragment {
    /**
     * The host activity, cast in onActivityCreated; this fragment reads openId, szsfLevel and the
     * functionXXXXEnabled flags from it.
     */
    public BrideRaMainActivity mainActivity;

    public View topView;
    public RecyclerView serviceList;
    public XaidServerAdapter serverAdapter;
    /**
     * Entries are added in order: the traffic entry in initData, then the whitelist entry when its
     * reply arrives. The adapter gets this list through setServers, and item positions index into
     * it.
     */
    public List<BrideRaServerEntity> serverList = new ArrayList<>();
    public TextView ewalletText;
    public TextView toolbarTitle;
    public LinearLayout ewalletLayout;
    public LinearLayout hotServerLayout;
    public FrameLayout titleBackLayout;

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_digital_identity_receive_service;
    }

    @Override
    public BasePresenter createPresenter() {
        // There is no presenter; every request goes straight through SignVerifier.
        return null;
    }

    @Override
    public void setListeners() {
        // serverAdapter must already exist when this runs, because it is created in initData.
        // Clicks are matched on the entry's display name, and a name matching none of the three
        // branches does nothing.
        serverAdapter.setListener(new XaidServerAdapter.ServerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if ("交通出行".equals(serverList.get(position).getServerName())) {
                    // A level of 3 or 2 gets the upgrade dialog instead of the bus screen; any
                    // other level opens it.
                    if (mainActivity.szsfLevel == 3 || mainActivity.szsfLevel == 2) {
                        showUpgradeDialog();
                    } else {
                        Intent intent = new Intent(getActivity(), BrideRaTrafficBusActivity.class);
                        startActivity(intent);
                    }
                } else if ("雄安居住证".equals(serverList.get(position).getServerName())) {
                    if (mainActivity.szsfLevel == 3 || mainActivity.szsfLevel == 2) {
                        showUpgradeDialog();
                    } else {
                        // No entry with this name is added in this class, so this branch needs an
                        // entry added elsewhere; for other levels it only shows a "coming soon"
                        // toast.
                        ToastUtils.showText("敬请期待");
                    }
                } else if ("爱心防走失".equals(serverList.get(position).getServerName())) {
                    // Unlike the other services, only level 3 is blocked here; level 2 goes on to
                    // the face lookup.
                    if (mainActivity.szsfLevel == 3) {
                        showUpgradeDialog();
                    } else {
                        // On failure, only code "1052" opens the result page, with an empty
                        // result; other codes do nothing here. On success, the JSON is passed as a
                        // string, or "" when it is null, so the extra is always present.
                        BrideRaDataByFaceCallBack callback = new BrideRaDataByFaceCallBack() {
                            @Override
                            public void dataByFaceOnCallBackFail(String code, String result) {
                                if ("1052".equals(code)) {
                                    Intent intent = new Intent(mainActivity, BrideRaOldManLostIdentifyResultActivity.class);
                                    intent.putExtra("oldmanVerifyResult", "");
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void dataByFaceOnCallBackSuccess(JSONObject oldDataObj) {
                                Intent intent = new Intent(mainActivity, BrideRaOldManLostIdentifyResultActivity.class);
                                if (oldDataObj != null) {
                                    intent.putExtra("oldmanVerifyResult", oldDataObj.toString());
                                } else {
                                    intent.putExtra("oldmanVerifyResult", "");
                                }
                                startActivity(intent);
                            }
                        };
                        // The helper runs the face lookup and reports back through the callback
                        // above.
                        BrideRaReceiveHelper.getInstance().getDataByFaceForServerFragment(mainActivity, callback);
                    }
                }
            }
        });
        // The wallet text goes through the fragment's own click handling, so taps arrive in
        // onPerfectClick with the fast-click flag.
        ewalletText.setOnClickListener(this);
    }

    @Override
    public void onPerfectClick(View v, boolean fastClick) {
        int id = v.getId();
        // A tap flagged as a fast repeat is dropped before any check runs.
        if (fastClick) return;
        if (id == R.id.xaid_tv_ewallet) {
            // The network check comes before the level check, so an offline user gets the network
            // toast even at level 2 or 3.
            boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable();
            if (!isNetworkAvailable) {
                ToastUtils.showText("网络异常，请稍后重试");
                return;
            }
            if (mainActivity.szsfLevel == 3 || mainActivity.szsfLevel == 2) {
                showUpgradeDialog();
            } else {
                checkWalletAccount();
            }
        }
    }

    public final void showUpgradeDialog() {
        AlertDialogs.ConfirmCancelListener listener = new AlertDialogs.ConfirmCancelListener() {
            @Override
            public void onConfirm() {
                // Confirming hands over to the helper's level-upgrade flow; cancelling just closes
                // the dialog.
                BrideRaReceiveHelper.getInstance().jumpUpdateSzsfLevel(mainActivity);
            }

            @Override
            public void onCancel() {
            }
        };
        AlertDialogs.showConfirmDialog(mainActivity, "升级数字身份，享受更多功能权限！", true, listener);
    }

    /**
     * Posts openId to the account-check endpoint under PathConfig.tempPath. Only a successful
     * reply goes on to queryWalletStatus. An error shows the server message, or a generic text
     * when the message is empty.
     */
    public final void checkWalletAccount() {
        try {
            JSONObject json = new JSONObject();
            json.put("openId", mainActivity.openId);
            SignVerifier.getInstance().requestSignAndDismiss(mainActivity, true, false,
                    PathConfig.tempPath + "api/payment/wallet/account/check", json, null, new SignVerifier.ObjectCallback() {
                        @Override
                        public void onSuccess(JSONObject data, JSONObject unionData) {
                            queryWalletStatus();
                        }

                        @Override
                        public void onError(String resultCode, String msg) {
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.showText(msg);
                            } else {
                                ToastUtils.showText("服务器接口异常");
                            }
                        }
                    });
        } catch (JSONException e) {
            // Only json.put can throw here; in that case no request is sent and nothing is shown.
            e.printStackTrace();
        }
    }

    public void queryWalletStatus() {
        //建立钱包账户安全锁状态查询
        JSONObject json = new JSONObject();
        try {
            json.put("openId", mainActivity.openId);
            SignVerifier.getInstance().requestSignAndDismiss(mainActivity, false, true,
                    PathConfig.tempPath + "api/payment/wallet/status/query", json, null, new SignVerifier.ObjectCallback() {
                        @Override
                        public void onSuccess(JSONObject data, JSONObject unionData) {
                            // An empty status object turns both AppConfig2 flags off and stores
                            // isSetSafeLock=false, but the wallet index still opens.
                            if (data.length() == 0) {//安全锁状态为空
                                AppConfig2.uploadEnabled = false;
                                PreferenceHelper.getInstance().putBoolean("isSetSafeLock", false);
                                AppConfig2.logEnabled = false;
                                Intent intent = new Intent(mainActivity, BrideRaEWalletIndexActivity.class);
                                intent.putExtra("isFromServerFragment", true);
                                startActivity(intent);
                            } else {
                                BrideRaScLockStatusEntity scLockStatusEntity = new BrideRaScLockStatusEntity();
                                try {
                                    //安全锁状态 1：已设置 2：未设置
                                    scLockStatusEntity.setLockStatus(data.optString("lockStatus"));
                                    scLockStatusEntity.setPayStatus(data.optString("payStatus"));
                                    String lockStatus = scLockStatusEntity.getLockStatus();
                                    if ("1".equals(lockStatus)) {
                                        AppConfig2.uploadEnabled = true;
                                        PreferenceHelper.getInstance().putBoolean("isSetSafeLock", true);
                                    } else if ("2".equals(lockStatus)) {
                                        AppConfig2.uploadEnabled = false;
                                        PreferenceHelper.getInstance().putBoolean("isSetSafeLock", false);
                                    }
                                    AppConfig2.logEnabled = true;
                                    Intent intent = new Intent(mainActivity, BrideRaEWalletIndexActivity.class);
                                    intent.putExtra("isFromServerFragment", true);
                                    startActivity(intent);
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(String resultCode, String msg) {
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.showText(msg);
                            } else {
                                ToastUtils.showText("服务器接口异常");
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // mainActivity is assigned before the super call, so it is already set for anything the
        // base class runs from there. The cast throws ClassCastException if the host is not
        // BrideRaMainActivity.
        mainActivity = (BrideRaMainActivity) getActivity();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initViews(View view) {
        topView = view.findViewById(R.id.xaid_main_index_top_view);
        serviceList = view.findViewById(R.id.service_list);
        ewalletText = view.findViewById(R.id.xaid_tv_ewallet);
        toolbarTitle = view.findViewById(R.id.toolbar_title);
        ewalletLayout = view.findViewById(R.id.xaid_ll_ewallet);
        hotServerLayout = view.findViewById(R.id.xaid_ll_hot_server);
        titleBackLayout = view.findViewById(R.id.fl_title_back);
        // The shared title bar's back button is hidden on this screen.
        titleBackLayout.setVisibility(View.GONE);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        DimensionUtil.apply(topView, DimensionUtil.getStatusBarHeight(mainActivity), DimensionUtil.getNavigationBarHeight((Context) mainActivity));
        toolbarTitle.setText("服务");
        // Four columns, so two entries fill half of one row.
        serviceList.setLayoutManager(new GridLayoutManager(mainActivity, 4));
        // The adapter starts with no data; it is filled by setServers in refreshServerList.
        serverAdapter = new XaidServerAdapter(mainActivity, null);
        serviceList.setAdapter(serverAdapter);
        // The traffic entry is added synchronously, before the asynchronous whitelist reply, so it
        // always comes before the 爱心防走失 entry.
        if (mainActivity.function0050Enabled) {
            BrideRaServerEntity trafficEntity = new BrideRaServerEntity();
            trafficEntity.setServerName("交通出行");
            trafficEntity.setServerIcon(R.mipmap.xaid_traffic);
            serverList.add(trafficEntity);
        }

        refreshContent();
    }

    /**
     * The wallet row follows function0080Enabled. The list is published either at once, or after
     * the whitelist reply when function0005Enabled is set.
     */
    public final void refreshContent() {
        if (mainActivity.function0080Enabled) {
            ewalletLayout.setVisibility(View.VISIBLE);
        } else {
            ewalletLayout.setVisibility(View.GONE);
        }
        // 服务跳转判断爱心防走失
        if (mainActivity.function0005Enabled) {
            loadOldmanLostServer(mainActivity);
        } else {
            refreshServerList();
        }
    }

    /**
     * Asks whether the user's openId is whitelisted. Only isWhitelist "1" appends the entry; a
     * missing key or any other value appends nothing. Both success and error end in
     * refreshServerList, so the hot-service area is updated either way.
     */
    public final void loadOldmanLostServer(Context context) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("openId", mainActivity.openId);

            SignVerifier.getInstance().requestSignAndDismiss(context, true, true, ApiEndpoints.personWhitelistQuery,
                    jsonObj, null, new SignVerifier.ObjectCallback() {
                        @Override
                        public void onSuccess(JSONObject data, JSONObject unionData) {
                            if ("1".equals(data.optString("isWhitelist"))) {
                                BrideRaServerEntity oldmanLostEntity = new BrideRaServerEntity();
                                oldmanLostEntity.setServerName("爱心防走失");
                                oldmanLostEntity.setServerIcon(R.mipmap.xaid_oldman_lost);
                                serverList.add(oldmanLostEntity);
                            }
                            refreshServerList();
                        }

                        @Override
                        public void onError(String resultCode, String msg) {
                            showErrorToast(resultCode, msg);
                            // After the error is shown, the list is still published with whatever
                            // entries already exist, such as the traffic entry.
                            refreshServerList();
                        }
                    });
        } catch (JSONException e) {
            // If building the JSON fails, no request is sent and refreshServerList is not called
            // on this path.
            e.printStackTrace();
        }
    }

    /**
     * The hot-service section is hidden only when the list is empty. For example, with
     * function0050Enabled off and no whitelist match, the size is 0 and the section is GONE.
     */
    public final void refreshServerList() {
        if (serverList.size() <= 0) {
            hotServerLayout.setVisibility(View.GONE);
        } else {
            hotServerLayout.setVisibility(View.VISIBLE);
        }
        serverAdapter.setServers(serverList);
    }
}
