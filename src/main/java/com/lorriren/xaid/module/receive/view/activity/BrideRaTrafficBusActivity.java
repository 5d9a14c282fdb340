/*
 * Runs the traffic (bus ride) screen. It shows an on/off switch for the feature, a notice about
 * the minimum wallet balance, and a paged history of trip records. onCreate2 sets up the list and
 * the refresh layout and decides whether the agreement link is visible. It then asks for
 * permissions and issues the record, agreement and status queries. The presenter answers through
 * the DigitalIdTrafficView callbacks, which update the switch, the notice and the list. Paging
 * state (pageNum, totalCount, hasMore, loadingMore and records) is shared by the scroll listeners,
 * requestNextPage, onTrafficRecordsLoaded and onTrafficError. The switch state is kept in
 * trafficOpen.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.XaidApplication;
import com.lorriren.xaid.common.mvp.BaseMvpActivity;
import com.lorriren.xaid.common.widget.refreshlayout.XaidBGARefreshLayout;
import com.lorriren.xaid.module.receive.bean.BrideRaAgreementEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaBankCardEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaTrafficRecordListEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaWalletStatusEntity;
import com.lorriren.xaid.module.receive.view.adapter.XaidTrafficHistoryAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.AppConfig2;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import dialog.AlertDialogs;
import app.logging.LogUtils2;
import app.logging.ToastUtils;
import app.shared.core.common.widget.refresh.RefreshViewHolder;
import app.identity.auth.IdentityCache;
import app.identity.auth.PayPasswordManager;
import app.bridera.wallet.WalletStatusPresenter;
import app.identity.callback.DigitalIdTrafficView;

/**
 * 描述：数字身份交通出行页面
 */

public class BrideRaTrafficBusActivity extends BaseMvpActivity<DigitalIdTrafficView, WalletStatusPresenter> implements DigitalIdTrafficView, PermissionCallback, XaidBGARefreshLayout.Delegate {


    /**
     * Looked up by id in setupImmersiveBar and never created in this class.
     */
    private FrameLayout titleBack;
    private TextView toolbarTitle;
    private TextView zeroWalletMinimumText;
    private ImageView trafficSwitch;
    private TextView agreementText;
    private RecyclerView historyRecyclerView;
    private XaidBGARefreshLayout refreshLayout;
    private LinearLayout bottomRefreshView;

    private XaidTrafficHistoryAdapter historyAdapter;

    /**
     * Tracks the switch image. showTrafficMessage sets it true only for "1" and false for "0", and
     * clearTrafficList sets it false. onPerfectClick reads it to choose between confirming a close
     * and starting to open.
     */
    private boolean trafficOpen = false;//默认交通出行关闭
    private LinearLayoutManager layoutManager;

    /**
     * Created in onCreate2 only on API 23 (M) and above. requestPermissions checks the same
     * version before it uses the helper.
     */
    private PermissionHelper permissionHelper;
    /**
     * Set to "event_open_ewallet" by the open-wallet dialog. onGranted then knows to continue with
     * startOpenEwallet once the permissions arrive.
     */
    private String pendingEvent;
    /**
     * Becomes false when every entry of PERMISSIONS is already held, when running below API 23, or
     * after onGranted. Becomes true again in onDenied. The open-wallet dialog reads false as "go
     * ahead now".
     */
    private boolean canRequestPermission = true;
    //运行时权限
    public static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,

    };

    /**
     * Passed with PERMISSIONS to the helper; entry n explains permission n.
     */
    public static final String[] PERMISSION_RATIONALES = {
            "拍照权限，",
            "写入权限",
    };

    /**
     * 刷新效果的类
     */
    private RefreshViewHolder refreshViewHolder;
    /**
     * Holds the last status given by onTrafficUpdate. showRechargeDialog reopens the agreement
     * screen for "2" and offers a recharge for "1"; any other value does nothing.
     */
    private String trafficStatus = "0";
    //记录加载多少页数据
    private int pageNum = 1;
    /**
     * Set true by the first scroll listener when scrolling goes idle and cleared when it settles.
     * The record and error callbacks hide the bottom loader only while it is true, and clear it.
     */
    private boolean loadingMore;
    //报文的总条数
    private int totalCount = 0;
    private LinearLayout noDataView;
    /**
     * Holds whether the last onScrolled step moved down (dy > 0), not whether the server has more
     * records. Whether more records exist is decided by totalCount in requestNextPage.
     */
    private boolean hasMore;
    /**
     * Passed to the record query and cleared once the first request is handed over, so later page
     * loads pass false.
     */
    private boolean firstLoad = true;
    /**
     * A page-1 response replaces this list, and later pages append to it. Appending therefore
     * relies on a page-1 response having set it first.
     */
    private List<BrideRaTrafficRecordListEntity.DigitalTrafficRecordBean> records;

    @Override
    public void setupImmersiveBar() {
        super.setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaidColorTransparent);
        super.setupImmersiveBar();
        // These views stay null until this method runs. onCreate2 and bindListeners use them.
        titleBack = (FrameLayout) findViewById(R.id.fl_title_back);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        zeroWalletMinimumText = (TextView) findViewById(R.id.xaid_zero_wallet_minimum_tv);
        trafficSwitch = (ImageView) findViewById(R.id.xaid_iv_traffic_bus_switch);
        agreementText = (TextView) findViewById(R.id.xaid_agreement_traffic_tv);
        historyRecyclerView = (RecyclerView) findViewById(R.id.xaid_traffic_history_rv);
        refreshLayout = (XaidBGARefreshLayout) findViewById(R.id.xaid_refresh_layout);
        bottomRefreshView = (LinearLayout) findViewById(R.id.xaid_bottom_refresh_view);
        noDataView = (LinearLayout) findViewById(R.id.ll_no_data);
    }

    /**
     * Handles the three clicks registered in bindListeners and drops fast repeat clicks. The
     * switch acts on the current trafficOpen: when on it asks to confirm closing, when off it
     * calls openTraffic.
     */
    @Override
    public void onPerfectClick(View v, boolean isFastClick) {
        int id = v.getId();
        if (isFastClick) return;
        if (id == R.id.fl_title_back) {
            finish();
        } else if (id == R.id.xaid_iv_traffic_bus_switch) {
            if (trafficOpen) {
                showCloseConfirmDialog();
            } else {
                // 开通交通出行
                openTraffic();
            }
        } else if (id == R.id.xaid_agreement_traffic_tv) {
            Intent intent = new Intent(this, BrideRaTrafficAgreementActivity.class);
            intent.putExtra("showButton", false);//进入公交出行不需要显示协议的按钮
            // Request code 1001 is shared by every agreement launch. onActivityResult takes
            // "openStatus" from any OK result and applies it to the switch.
            startActivityForResult(intent, 1001);
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_tranffic_bus_layout;
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        toolbarTitle.setText(getString(R.string.xaid_traffic));
        layoutManager = new LinearLayoutManager(this);
        historyRecyclerView.setLayoutManager(layoutManager);
        // The adapter starts empty; onTrafficRecordsLoaded later hands it the list through
        // setRecords.
        historyAdapter = new XaidTrafficHistoryAdapter(this, null);
        historyRecyclerView.setAdapter(historyAdapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new PermissionHelper();
        }
        // The null check means the refresh header is created and attached only once per instance.
        if (refreshViewHolder == null) {
            refreshViewHolder = new RefreshViewHolder(this, true);
            refreshLayout.setRefreshViewHolder(refreshViewHolder);
            refreshLayout.setCustomHeaderView(null, true);
        }

        refreshLayout.setDelegate(this);
        // Uses the cached agreement flags: only a cached traffic value of "0" hides the link. Any
        // other value, or no cached entity, leaves it visible.
        BrideRaAgreementEntity agreementEntity = IdentityCache.initialize(XaidApplication.getContext()).getAgreement();
        if (agreementEntity != null) {
            if ("0".equals(agreementEntity.getTraffic())) {
                //交通出行协议未开启不显示
                agreementText.setVisibility(View.GONE);
            } else {
                //交通出行协议开启显示
                agreementText.setVisibility(View.VISIBLE);
            }
        } else {
            agreementText.setVisibility(View.VISIBLE);
        }
        // Asks for permissions first, then issues three queries in order. The records query goes
        // out with pageNum still 1, so the first response replaces the list.
        requestPermissions();
        loadTrafficRecords();
        queryTrafficAgreement();
        queryTrafficStatus();//获取交通出行的状态
    }


    @Override
    public void bindListeners() {
        titleBack.setOnClickListener(this);
        trafficSwitch.setOnClickListener(this);
        agreementText.setOnClickListener(this);

        // Manages loadingMore only. Idle sets it, settling clears it, and dragging or other states
        // leave it unchanged.
        historyRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // newState 0  idle 1 dragging  2 settling
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        loadingMore = true;
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:

                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        if (loadingMore) {
                            loadingMore = false;
                        }
                        break;
                    default:

                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Loads the next page only when scrolling has stopped, the last item is fully visible and
        // the last scroll step was downward.
        historyRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 停止滚动且最后一项完全可见时加载下一页
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1
                        && hasMore) {
                    requestNextPage();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                hasMore = dy > 0; //dy > 0 true dy < 0 false
            }
        });
    }

    /**
     * 开通通行
     */
    private void openTraffic() {
        // Sends only the openId to the wallet query. If building the JSON throws, the trace is
        // printed and no request is sent.
        JSONObject bodyjson = new JSONObject();
        try {
            bodyjson.put("openId", AppConfig2.userInfo.getOpenId());
            presenter.queryOpenWallet(this, bodyjson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭通行
     */
    private void closeTraffic() {
        // Sends the openId with hasPubGoPay "0" through submitWalletOpen. It is reached only from
        // the confirm button of the close dialog.
        JSONObject bodyjson = new JSONObject();
        try {
            bodyjson.put("openId", AppConfig2.userInfo.getOpenId());
            bodyjson.put("hasPubGoPay", "0");
            presenter.submitWalletOpen(this, bodyjson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭交通出行是的对话框提示
     */
    private void showCloseConfirmDialog() {
        // Confirm runs closeTraffic; cancel only dismisses the dialog.
        AlertDialogs.createPopupDialog(this
                , "关闭交通出行功能后，您将无法享受数字身份码乘公交服务，是否确认关闭！"
                , true
                , "确定"
                , "取消"
                , true
                , new AlertDialogs.ConfirmCancelListener() {
                    @Override
                    public void onConfirm() {
                        closeTraffic();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    public void onTrafficUpdate(String status, String minimumAmount) {
        // Example: minimumAmount "10" yields "请确保零钱包余额大于10"; a null amount is formatted as "null".
        String text = String.format("请确保零钱包余额大于%s", minimumAmount);
        zeroWalletMinimumText.setText(text);
        // Checks the status delivered by this update, which is then stored below. The
        // agreement screen opens whenever this call delivers "-1", including the first call.
        if ("-1".equals(status)) {
            Intent intent = new Intent(this, BrideRaTrafficAgreementActivity.class);
            startActivityForResult(intent, 1001);
        }
        trafficStatus = status; //更新交通出行状态
    }

    /**
     * 加载公交出行信息记录
     */
    private void loadTrafficRecords() {
        JSONObject jsonBody = new JSONObject();
        try {
            // The page size of 10 must match the pageNum * 10 test in requestNextPage.
            jsonBody.put("operType", "1");
            jsonBody.put("pageNum", pageNum);
            jsonBody.put("pageSize", 10);
            jsonBody.put("openId", AppConfig2.userInfo.getOpenId());
            // firstLoad is cleared only after the presenter call returns, so a JSON failure keeps
            // it true for the next attempt.
            presenter.queryTrafficRecords(this, firstLoad, jsonBody);
            firstLoad = false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启钱包
     */
    private void startOpenEwallet() {
        // Starts pay-password verification with step code 32. Only onStepChanged acts: at step 32
        // it opens the wallet-opening screen, flagged as coming from traffic and needing a charge.
        // Success and failure are ignored here.
        PayPasswordManager.getInstance().startVerification(this, 32, new PayPasswordManager.ResultCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(String code, String message) {

            }

            @Override
            public void onStepChanged(int currentStep) {
                if (32 == currentStep) {
                    Intent intent = new Intent(BrideRaTrafficBusActivity.this, BrideRaOpenEwalletActivity.class);
                    intent.putExtra("isFromTraffic", true);
                    intent.putExtra("isNeedCharge", true);
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result for 1001 must carry an Intent, because data is read directly. Its
        // "openStatus" goes to showTrafficMessage.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            String openStatus = data.getStringExtra("openStatus");
            showTrafficMessage(openStatus);
        }
    }


    /**
     * 展示信息
     */
    @Override
    public void showTrafficMessage(String openStatus) {
        // Only "1" and "0" change the switch. Any other value, null included, leaves both the
        // image and trafficOpen as they were.
        if ("1".equals(openStatus)) {
            trafficSwitch.setImageResource(R.mipmap.xaid_switch_on);
            trafficOpen = true;
        } else if ("0".equals(openStatus)) {
            trafficSwitch.setImageResource(R.mipmap.xaid_switch_off);
            trafficOpen = false;
        }
    }

    /**
     * 显示钱包的状态，让用户处理
     */
    private void showRechargeDialog() {
        // Status "2" sends the user back to the agreement screen, reusing request code 1001 so the
        // result updates the switch.
        if ("2".equals(trafficStatus)) {
            Intent intent = new Intent(this, BrideRaTrafficAgreementActivity.class);
            startActivityForResult(intent, 1001);
        } else if ("1".equals(trafficStatus)) {
            AlertDialogs.createPopupDialog(this
                    , "当前零钱包余额不足，请充值"
                    , true
                    , "充值"
                    , "稍后开通"
                    , true
                    , new AlertDialogs.ConfirmCancelListener() {
                        @Override
                        public void onConfirm() {
                            // Opens the wallet money screen with the same traffic and charge flags
                            // as startOpenEwallet.
                            Intent intent = new Intent(BrideRaTrafficBusActivity.this, BrideRaEWalletMoneyActivity.class);
                            intent.putExtra("isFromTraffic", true);
                            intent.putExtra("isNeedCharge", true);
                            startActivity(intent);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }
    }


    /**
     * 请求下页数据
     */
    private void requestNextPage() {
        //根据得到的报文总条数判断是否需要调用下一页
        if (totalCount > pageNum * 10) {
            // Example: totalCount 25 at pageNum 2 gives 25 > 20, so page 3 is loaded. At pageNum
            // 3, 25 > 30 fails and loadingMore is cleared instead.
            pageNum++;
            // 展示底部加载中的view
            bottomRefreshView.setVisibility(View.VISIBLE);
            loadTrafficRecords();
        } else {
            loadingMore = false;
        }
    }

    @Override
    public WalletStatusPresenter createPresenter() {
        return new WalletStatusPresenter();
    }

    @Override
    public void clearTrafficList() {
        // Reports a successful close by turning the switch off and showing a toast. The record
        // list and adapter are not touched.
        trafficSwitch.setImageResource(R.mipmap.xaid_switch_off);
        trafficOpen = false;
        ToastUtils.showText("关闭交通出行成功");
    }

    @Override
    public void onTrafficRecordsLoaded(BrideRaTrafficRecordListEntity recordListBean) {
        //关闭刷新的布局
        if (loadingMore) {
            loadingMore = false;
            bottomRefreshView.setVisibility(View.GONE);
            refreshLayout.endLoadingMore();
        }
        // pageNum is already advanced by requestNextPage when a later page arrives, so only page 1
        // replaces the list.
        if (pageNum == 1) {
            records = recordListBean.getList();
        } else {  //需要刷新更新视图，展示更新的数据
            records.addAll(recordListBean.getList());
        }
        totalCount = recordListBean.getTotal();
        // A total of 0 swaps the refresh layout, and the list inside it, for the empty view.
        if (totalCount == 0) {
            noDataView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
        //记录当前的最大条数,并插入数据
        historyAdapter.setRecords(records, totalCount);

    }

    @Override
    public void onWalletStatusLoaded(BrideRaWalletStatusEntity statusEntity) {
        //处理钱包的开启状态
        handleWalletStatus(statusEntity);
    }

    /**
     * 处理状态
     *
     * @param statusEntity
     */
    private void handleWalletStatus(BrideRaWalletStatusEntity statusEntity) {
        // Routing: status "0" with signStatus "0" goes to showRechargeDialog. Status "0" with any
        // other signStatus goes to card binding. Status "1" offers to open the wallet, and any
        // other status only shows a toast.
        String status = statusEntity.getStatus();
        //根据钱包的状态来触发不同的后续状态
        if ("0".equals(status)) {
            if ("0".equals(statusEntity.getSignStatus())) {
                showRechargeDialog();
            } else {
                //更新银行卡绑定
                Intent intent = new Intent(this, BrideRaAddCardMsgActivity.class);
                // Pre-fills the card screen with the returned card number and card type "1", along
                // with the reserve phone and the flags for the traffic payment flow.
                BrideRaBankCardEntity cardEntity = new BrideRaBankCardEntity();
                cardEntity.setCardNo(statusEntity.getCardNo());
                cardEntity.setCardType("1");
                intent.putExtra("cardEntity", cardEntity);
                intent.putExtra("payType", "trafficPay");
                intent.putExtra("reversePhone", statusEntity.getReservePhone());
                intent.putExtra("isNeedNs", true);
                intent.putExtra("nsOperType", "3");
                intent.putExtra("isNeedCharge", true);
                startActivity(intent);
            }

        } else if ("1".equals(status)) {
            AlertDialogs.createPopupDialog(this
                    , "开通交通出行，请先开通零钱包"
                    , true
                    , "开通"
                    , "稍后开通"
                    , true
                    , new AlertDialogs.ConfirmCancelListener() {
                        @Override
                        public void onConfirm() {
                            //申请权限后开通钱包
                            pendingEvent = "event_open_ewallet";
                            requestPermissions();
                            if (!canRequestPermission) {
                                startOpenEwallet();
                            }

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        } else {
            ToastUtils.showText("零钱包开通受理中，请开通后再开通公交出行功能");
        }

    }

    @Override
    public void onTrafficError(String errorCode, String errorMsg) {
        // Shows the server message, or a fallback text when it is empty. It also ends a pending
        // load-more, so a failed page request does not leave the loader showing.
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.showText(errorMsg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
        if (loadingMore) {
            loadingMore = false;
            bottomRefreshView.setVisibility(View.GONE);
            refreshLayout.endLoadingMore();
        }
    }

    @Override
    public void onTrafficActionFailed(String errorCode, String errorMsg) {
        // Only shows a toast; unlike onTrafficError it leaves the loader and paging state alone.
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.showText(errorMsg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }

    /**
     * 权限请求
     */
    public void requestPermissions() {
        // The helper exists only on API 23+; below that the permissions are granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 124 is the one the helper later reports to onGranted or onDenied.
            if (permissionHelper.hasAnyDenied(PERMISSIONS)) {
                permissionHelper.requestPermissions(this, 124, PERMISSIONS, PERMISSION_RATIONALES); //要求权限
            } else {// 所有权限开通
                canRequestPermission = false;
            }
        } else {
            canRequestPermission = false;
        }
    }

    @Override
    public void onGranted(int requestCode) {
        // Continues wallet opening only when the grant follows the open-wallet dialog, which set
        // pendingEvent.
        canRequestPermission = false;
        if ("event_open_ewallet".equals(pendingEvent)) {
            startOpenEwallet();
        }
    }

    @Override
    public void onDenied(int requestCode, String[] permission, String[] moreHints) {
        // Points the user to the settings dialog and marks permissions as still needed, so the
        // open-wallet dialog will not start directly.
        permissionHelper.showSettingsDialog(this, requestCode, moreHints); //显示缺少权限的对话框
        canRequestPermission = true;
        LogUtils2.log("权限", "showMissingPermissionDialog:" + requestCode);
    }

    @Override
    public boolean onLoadMore(XaidBGARefreshLayout refreshLayout) {
        // Returns false for the layout's own load-more; next pages come from the second scroll
        // listener instead.
        return false;
    }

    @Override
    public void onRefresh(XaidBGARefreshLayout refreshLayout) {
        // Pull-to-refresh reloads nothing. It only ends the refreshing animation after 500 ms,
        // using the layout passed in rather than the field.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.endRefreshing();
            }
        }, 500L);
    }

    /**
     * 接口获得交通出行信息
     */
    private void queryTrafficAgreement() {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("openId", AppConfig2.userInfo.getOpenId());
            // Sends the openId to queryPubGoPay; a JSON failure prints the trace and skips the
            // call.
            presenter.queryPubGoPay(this, jsonBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 接口获得交通当前状态
     */
    private void queryTrafficStatus() {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("openId", AppConfig2.userInfo.getOpenId());
            // Sends the openId to queryComparLimit; a JSON failure prints the trace and skips the
            // call.
            presenter.queryComparLimit(this, jsonBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the system result to the helper, which calls back onGranted or onDenied on this
        // activity.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
