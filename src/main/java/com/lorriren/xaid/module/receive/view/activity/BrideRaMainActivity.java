/*
 * Runs the three-tab digital identity screen, switching between a service, a code and a mine
 * fragment and keeping the bottom bars and status bar in step with the selected position. Setup
 * reads the cached authority list, the shared user info in AppConfig2 and a "position" extra, then
 * turns each authority entry into public enabled flags and names. Taps go through onPerfectClick
 * to selectTab, then showTab, updateBottomBar and showTabFragment. When the bid status is "2", a
 * tap instead requests camera and storage permissions and runs a face check that opens
 * BrideRaDefrostActivity; that screen's result, under request code 4, sets the position and status
 * that onResume shows. Network changes, position changes and pay card query results go to single
 * registered listeners.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.XaidApplication;
import com.lorriren.xaid.common.mvp.BaseMvpActivity;
import com.lorriren.xaid.common.utils.xaid.NetworkUtils;
import com.lorriren.xaid.module.receive.bean.BrideRaAgreementEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaPayManageQueryEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveAuthorityQueryEntity;
import com.lorriren.xaid.module.receive.helper.BrideRaReceiveHelper;
import com.lorriren.xaid.module.receive.view.fragment.XaidMineFragment;
import com.lorriren.xaid.module.receive.view.fragment.XaidQrcodeFragment;
import com.lorriren.xaid.module.receive.view.fragment.XaidServerFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.activity.ActivityStack;
import app.api.endpoints.AppConfig2;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.logging.LogUtils2;
import app.logging.ToastUtils;
import com.gyf.immersionbar.ImmersionBar;
import app.face.live.FaceVerifier;
import app.identity.callback.DigitalIdPayQueryView;
import app.identity.auth.IdentityCache;
import app.identity.auth.SignVerifier;
import app.bridera.wallet.PayCardQueryBridge;

/**
 * 数字身份主页面
 */
public class BrideRaMainActivity extends BaseMvpActivity<DigitalIdPayQueryView, PayCardQueryBridge> implements DigitalIdPayQueryView, PermissionCallback {
    /**
     * 底部布局
     */
    public LinearLayout serviceLayout;
    public LinearLayout qrcodeLayout;
    public LinearLayout qrcodeNoServerLayout;//无服务-数字身份码
    public LinearLayout mineLayout;
    public TextView serverText;
    public TextView mineText;
    public TextView qrcodeText;
    public ImageView qrcodeImage;
    public ImageView qrcodeSelectImage;
    public ImageView serviceImage;
    public ImageView mineImage;

    public LinearLayout mineNoServerLayout;//无服务-我的界面
    public TextView mineNoServerText;
    public TextView qrcodeNoServerText;//无服务-数字身份码
    public ImageView qrcodeNoServerImage;//无服务-数字身份码
    public ImageView mineNoServerImage;//无服务-我的

    /**
     * One of three bottom bars. Each branch of updateBottomBar that changes visibility leaves
     * exactly one of bottomBar, qrcodeBottomBar and qrcodeNoServerBottomBar visible, and onResume
     * may then override that choice.
     */
    public RelativeLayout qrcodeBottomBar;//底部按钮-数字身份码

    public LinearLayout qrcodeNoServerBottomBar;//无服务-底部按钮-数字身份码


    /**
     * Hidden by every handled case of applyStatusBarStyle, so it must be bound before that method
     * first runs.
     */
    public View statusView;
    public LinearLayout bottomBar;
    public LinearLayout mineSelectQrcodeLayout;
    public LinearLayout serviceSelectQrcodeLayout;
    /**
     * fragment
     */
    public XaidServerFragment serverFragment;
    public XaidQrcodeFragment qrcodeFragment;
    public XaidMineFragment mineFragment;
    /**
     * 当前的Position
     */
    public int currentPosition = 0;

    public String openId;
    public String appId;
    /**
     * Holds the token from the last successful face check; it is written and read through the
     * static setAuthToken and getAuthToken.
     */
    public String authToken;
    public String enUserName, userName, otherPersonUserName;
    public String validDate;
    /**
     * Names the step to run once permissions are granted. onGranted compares it with fixed
     * strings, and selectTab sets it to "startMeldaVikFace".
     */
    public String pendingAction;
    /**
     * 功能权限
     */
    public boolean function0010Enabled;
    /**
     * Every enabled flag starts false and every name starts null. applyAuthorities sets a name
     * only when its entry is enabled, so a name can outlive a later disable.
     */
    public String function0010Name;
    public boolean function0030Enabled;
    public String function0030Name;
    public boolean function0040Enabled;

    public boolean function0080Enabled;
    public String function0040Name;
    public boolean function1000005Enabled;
    public String function1000005Name;
    public boolean function1000006Enabled;
    public boolean function0020Enabled;
    public String function0020Name;
    public String function1000006Name;
    public boolean function0004Enabled;
    public String function0004Name;
    public boolean function0005Enabled;
    public boolean function0050Enabled;
    public boolean function0050SubEnabled;
    public boolean function0050ExtraEnabled;
    /**
     * A value of "2" turns a tab tap into the face check in selectTab instead of a tab change. It
     * comes from user info, from a successful defrost result, or from a failed face check.
     */
    public String szsfBidStatus;
    public int szsfLevel;
    /**
     * Replaced in setupImmersiveBar by the cached list. If that has not run, the empty initial
     * list makes applyAuthorities set nothing.
     */
    public List<BrideRaReceiveAuthorityQueryEntity> authorityEntities = new ArrayList<>();
    public BrideRaAgreementEntity agreementEntity;
    /**
     * 网络状态
     */
    public boolean networkAvailable = true;
    /**
     * 权限处理业务
     */
    public PermissionHelper permissionHelper;
    /**
     * 必须动态申请的权限
     */
    public static final String[] requiredPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * 对应权限的说明信息
     */
    public static final String[] permissionRationales = new String[]{
            "拍照权限，",
            "写入权限"
    };
    /**
     * 是否处理权限后是否可以运行下一步
     */
    public boolean pendingActionReady = true;
    /**
     * 他人数据
     */
    public boolean otherPersonMode;
    /**
     * 他人的传参数据
     */
    public String otherPersonBidStatus;
    /**
     * These fields are filled by loadIntentData only when otherPersonMode is on; otherwise they
     * keep null and 0.
     */
    public String otherPersonOpenId;
    public String otherPersonEnUserName;
    public String otherPersonValidDate;
    public int otherPersonSzsfLevel;
    /**
     * 是否有服务界面首页
     */
    public boolean hasServiceTab = true;


    /**
     * 网络监听
     */
    public NetChangeListener netChangeListener;
    /**
     * 页面位置监听
     */
    public PositionChangeListener positionChangeListener;

    /**
     * 支付管理查询结果
     */
    public BrideRaPayManageQueryEntity payManageQueryEntity;
    /**
     * Only one listener is kept; a later setOnQueryPayManageListener call replaces it.
     */
    public PayManageQueryListener payManageQueryListener;

    @Override
    public PayCardQueryBridge createPresenter() {
        return new PayCardQueryBridge();
    }

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_digital_identity_main;
    }

    /**
     * Back is handled here with the same rule as onBackPressed. In other-person mode only this
     * activity finishes; otherwise ActivityStack's finishMatchingActivities runs. Returning true
     * consumes the key, so the superclass never sees it, and other keys pass through unchanged.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (otherPersonMode) {
                finish();
            } else {
                ActivityStack.getInstance().finishMatchingActivities();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置点击监听
     */
    @Override
    public void setListeners() {
        // The views must already be bound by setupImmersiveBar, or these calls throw. All eight
        // views pass this activity, and onPerfectClick checks exactly these eight ids.
        serviceLayout.setOnClickListener(this);
        qrcodeLayout.setOnClickListener(this);
        qrcodeNoServerLayout.setOnClickListener(this);

        mineLayout.setOnClickListener(this);
        mineNoServerLayout.setOnClickListener(this);

        mineSelectQrcodeLayout.setOnClickListener(this);
        serviceSelectQrcodeLayout.setOnClickListener(this);

        qrcodeSelectImage.setOnClickListener(this);
    }

    /**
     * 初始化状态栏及控件
     */
    @Override
    public void setupImmersiveBar() {
        // The cached authorities are stored here and read later by applyAuthorities in onCreate2,
        // so this method must have run for any flag to be set.
        authorityEntities = IdentityCache.initialize(XaidApplication.getContext()).getAuthorityQueries();
        agreementEntity = IdentityCache.initialize(XaidApplication.getContext()).getAgreement();

        // statusView is bound before applyStatusBarStyle because that method hides it.
        // loadIntentData runs first because it sets the currentPosition that picks the style.
        statusView = findViewById(R.id.xaid_status_view);
        loadIntentData();
        applyStatusBarStyle(R.id.xaid_status_view, R.color.xaidColorTransparent, R.color.xaid_color_f8f8f8, R.color.xaidWhite, currentPosition);

        // The superclass setup runs after the position-specific style. The bottom-bar views bound
        // below are needed by setListeners, updateBottomBar and onResume.
        super.setupImmersiveBar();

        serverText = (TextView) findViewById(R.id.xaid_bottom_bar_tv_server);
        serviceLayout = (LinearLayout) findViewById(R.id.xaid_bottom_bar_ll_service);
        qrcodeLayout = (LinearLayout) findViewById(R.id.xaid_bottom_bar_ll_qrcode);
        qrcodeNoServerLayout = (LinearLayout) findViewById(R.id.xaid_bottom_bar_ll_qrcode_no_server);//无服务-数字身份码
        mineLayout = (LinearLayout) findViewById(R.id.xaid_bottom_bar_ll_mine);
        mineNoServerLayout = (LinearLayout) findViewById(R.id.xaid_bottom_bar_ll_mine_no_server);
        mineText = (TextView) findViewById(R.id.xaid_bottom_bar_tv_mine);
        mineNoServerText = (TextView) findViewById(R.id.xaid_bottom_bar_tv_mine_no_server);
        qrcodeText = (TextView) findViewById(R.id.xaid_bottom_bar_tv_qrcode);
        qrcodeImage = (ImageView) findViewById(R.id.xaid_bottom_bar_img_qrcode);
        qrcodeNoServerText = (TextView) findViewById(R.id.xaid_bottom_bar_tv_qrcode_no_server);
        qrcodeSelectImage = (ImageView) findViewById(R.id.xaid_bottom_bar_img_qrcode_select);
        qrcodeNoServerImage = (ImageView) findViewById(R.id.xaid_bottom_bar_img_qrcode_no_server);
        serviceImage = (ImageView) findViewById(R.id.xaid_bottom_bar_img_service);
        mineImage = (ImageView) findViewById(R.id.xaid_bottom_bar_img_mine);
        qrcodeBottomBar = (RelativeLayout) findViewById(R.id.xaid_digital_identity_bottom_bar_qrcode);
        mineNoServerImage = (ImageView) findViewById(R.id.xaid_bottom_bar_img_mine_no_server);

        bottomBar = (LinearLayout) findViewById(R.id.xaid_digital_identity_bottom_bar);
        mineSelectQrcodeLayout = (LinearLayout) findViewById(R.id.xaid_bottom_bar_ll_mine_select_qrcode);
        serviceSelectQrcodeLayout = (LinearLayout) findViewById(R.id.xaid_bottom_bar_ll_service_select_qrcode);
        qrcodeNoServerBottomBar = (LinearLayout) findViewById(R.id.xaid_digital_identity_bottom_bar_no_server_qrcode);
    }

    /**
     * 初始化
     *
     * @param savedInstanceState bundle
     */
    @Override
    public void onCreate2(Bundle savedInstanceState) {
        // Below API 23 permissionHelper stays null. requestCameraAndStoragePermissions checks the
        // same version before using it.
        if (Build.VERSION.SDK_INT >= 23) {
            permissionHelper = new PermissionHelper();
        }
        //是否有数字身份主页
        updateServiceTabFlag();
        //加载服务权限
        applyAuthorities();
        // otherPersonMode was set by loadIntentData. If the chosen person's enUserName is empty,
        // checkOpenIDStatus is called and the success callback re-reads the name from
        // AppConfig2.userInfo. A failure is ignored and leaves the name empty.
        if (otherPersonMode) {
            //他人为空时，请求业务状态
            if (TextUtils.isEmpty(otherPersonEnUserName)) {
                BrideRaReceiveHelper.getInstance().checkOpenIDStatus(this, false, false, new BrideRaReceiveHelper.BidStatusCallBack() {
                    @Override
                    public void onBidStatusSuccess() {
                        otherPersonEnUserName = AppConfig2.userInfo.getOtherPersonEnUserName();
                    }

                    @Override
                    public void onBidStatusFail(String errorMsg, String errorCode) {
                    }
                });
            }
        } else {
            //本人为空时，请求业务状态
            if (TextUtils.isEmpty(enUserName)) {
                BrideRaReceiveHelper.getInstance().checkOpenIDStatus(this, false, false, new BrideRaReceiveHelper.BidStatusCallBack() {
                    @Override
                    public void onBidStatusSuccess() {
                        enUserName = AppConfig2.userInfo.getEnUserName();
                    }

                    @Override
                    public void onBidStatusFail(String errorMsg, String errorCode) {
                    }
                });
            }
        }
    }

    /**
     * 加载Intent的数据
     */
    public final void loadIntentData() {
        // otherPersonMode copies the global AppConfig2.verifyEnabled, not an intent extra. Only
        // "position" comes from the intent, and it defaults to 0, the service tab.
        Intent intent = getIntent();
        //是否是他人数据
        otherPersonMode = AppConfig2.verifyEnabled;
        //位置是否有变化，动态设置
        currentPosition = intent.getIntExtra("position", 0);
        //用户信息
        if (null != AppConfig2.userInfo) {

            // Only one set of fields is filled: the other person's when otherPersonMode is on, the
            // user's own otherwise. With no user info, both sets keep null and 0.
            if (otherPersonMode) {
                otherPersonBidStatus = AppConfig2.userInfo.getOtherPersonSzsfBidStatus();
                otherPersonOpenId = AppConfig2.userInfo.getOtherPersonOpenId();
                otherPersonUserName = AppConfig2.userInfo.getOtherPersonUserName();
                otherPersonEnUserName = AppConfig2.userInfo.getOtherPersonEnUserName();
                otherPersonValidDate = AppConfig2.userInfo.getOtherPersonValidDate();
                otherPersonSzsfLevel = AppConfig2.userInfo.getOtherPersonSzsfLevel();
            } else {
                szsfBidStatus = AppConfig2.userInfo.getSzsfBidStatus();
                openId = AppConfig2.userInfo.getOpenId();
                userName = AppConfig2.userInfo.getUserName();
                enUserName = AppConfig2.userInfo.getEnUserName();
                validDate = AppConfig2.userInfo.getValidDate();
                szsfLevel = AppConfig2.userInfo.getSzsfLevel();
            }

        }
        // appId is copied in every case, with or without user info.
        appId = XaidApplication.appId;
    }

    /**
     * 更新是否有数字身份主页
     */
    public final void updateServiceTabFlag() {
        // A null or empty serviceTab, or "1", keeps the service tab. Any other value, for example
        // "0", clears hasServiceTab, which moves navigation to the no-server bar in
        // updateBottomBar and onResume.
        if (!TextUtils.isEmpty(XaidApplication.serviceTab) && !"1".equals(XaidApplication.serviceTab)) {
            //没有服务首页
            hasServiceTab = false;
        } else {
            //是有服务首页
            hasServiceTab = true;
        }
    }

    /**
     * 加载功能权限
     */
    public final void applyAuthorities() {
        //判断是否有权限
        if (authorityEntities.size() > 0) {
            // Entries are applied in list order. "1" enables a code and stores its name, "0"
            // disables it, and any other enable value changes nothing. A later duplicate wins:
            // {"0030","1",X} followed by {"0030","0",Y} leaves function0030Enabled false but
            // function0030Name still X. Codes not listed are skipped.
            for (int i = 0, size = authorityEntities.size(); i < size; i++) {
                BrideRaReceiveAuthorityQueryEntity authorityQueryEntity = authorityEntities.get(i);
                String functionCode = authorityQueryEntity.getFunctionCode();
                String functionName = authorityQueryEntity.getFunctionName();
                String enable = authorityQueryEntity.getEnable();
                switch (functionCode) {
                    case "0010"://0禁用  1启用
                        if ("0".equals(enable)) {
                            function0010Enabled = false;
                        } else if ("1".equals(enable)) {
                            function0010Enabled = true;
                            function0010Name = functionName;
                        }
                        break;
                    //功能权限（0020）数字身份解冻
                    case "0020":
                        if ("0".equals(enable)) {
                            function0020Enabled = false;
                        } else if ("1".equals(enable)) {
                            function0020Enabled = true;
                            function0020Name = functionName;
                        }
                        break;
                    case "0030":
                        if ("0".equals(enable)) {
                            function0030Enabled = false;
                        } else if ("1".equals(enable)) {
                            function0030Enabled = true;
                            function0030Name = functionName;
                        }
                        break;
                    case "0040":
                        if ("0".equals(enable)) {
                            function0040Enabled = false;
                        } else if ("1".equals(enable)) {
                            function0040Enabled = true;
                            function0040Name = functionName;
                        }
                        break;
                    // Codes 0080 and 0005 have no name field, so only their flags are set.
                    case "0080":
                        if ("0".equals(enable)) {
                            function0080Enabled = false;
                        } else if ("1".equals(enable)) {
                            function0080Enabled = true;
                        }
                        break;
                    case "1000005":
                        if ("0".equals(enable)) {
                            function1000005Enabled = false;
                        } else if ("1".equals(enable)) {
                            function1000005Enabled = true;
                            function1000005Name = functionName;
                        }
                        break;
                    case "1000006":
                        if ("0".equals(enable)) {
                            function1000006Enabled = false;
                        } else if ("1".equals(enable)) {
                            function1000006Enabled = true;
                            function1000006Name = functionName;
                        }
                        break;
                    case "0004":
                        if ("0".equals(enable)) {
                            function0004Enabled = false;
                        } else if ("1".equals(enable)) {
                            function0004Enabled = true;
                            function0004Name = functionName;
                        }
                        break;

                    case "0005":
                        if ("0".equals(enable)) {
                            function0005Enabled = false;
                        } else if ("1".equals(enable)) {
                            function0005Enabled = true;
                        }
                        break;
                    // Code 0050 drives three flags together, and each branch sets all three to the
                    // same value.
                    case "0050":
                        if ("0".equals(enable)) {
                            function0050Enabled = false;
                            function0050SubEnabled = false;
                            function0050ExtraEnabled= false;
                        } else if ("1".equals(enable)) {
                            function0050Enabled = true;
                            function0050SubEnabled = true;
                            function0050ExtraEnabled= true;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * 单独处理下选择Tab，选择是他人的或者是本人的数据
     *
     * @param position
     */
    public final void selectTab(int position) {
        // Status "2" does not switch tabs: position is ignored and currentPosition stays as it is.
        // If function0020 is enabled, the face flow is recorded in pendingAction and permissions
        // are requested. Verification starts at once when pendingActionReady is false after the
        // request; otherwise onGranted starts it. With function0020 disabled, the tap does
        // nothing.
        if ("2".equals(szsfBidStatus)) {
            if (function0020Enabled) {
                pendingAction = "startMeldaVikFace";
                requestCameraAndStoragePermissions();

                if (!pendingActionReady) {
                    startMeldaVikFaceVerify();
                }
            }
        } else {
            //跳转之间是本人
            AppConfig2.verifyEnabled = false;
            // verifyEnabled was cleared just above, so a later loadIntentData reads the user's own
            // data. showTab sets currentPosition only for 0 to 2, while the assignment below
            // records any value. The listener receives the position together with the current
            // network flag.
            showTab(position);
            this.currentPosition = position;
            //回调页面位置及网络状态，让界面进行刷新
            if (null != positionChangeListener) {
                positionChangeListener.onPositionChanged(position, networkAvailable);
            }
        }
    }


    /**
     * 设置当前的Fragment
     *
     * @param position
     */
    public final void showTab(int position) {
        // The bar is updated first. Then one transaction hides every created fragment and shows or
        // adds the one for position, and showTabFragment commits it.
        updateBottomBar(position);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);
        showTabFragment(position, transaction);
    }

    /**
     * 随着Position的改变，底部条也要改变
     *
     * @param position
     */
    public final void updateBottomBar(int position) {
        // Position 0 colours the service item as selected and the others grey; without a service
        // tab, position 0 changes nothing. Position 1 with a service tab swaps the main bar for
        // qrcodeBottomBar without recolouring; without one, the no-server bar shows with the code
        // item selected. Position 2 selects the mine item on whichever bar applies, and other
        // positions change nothing.
        switch (position) {
            case 0:
                if (hasServiceTab) {
                    serverText.setTextColor(getResources().getColor(R.color.xaid_color_2372FF));
                    mineText.setTextColor(getResources().getColor(R.color.xaid_color_999999));
                    qrcodeText.setTextColor(getResources().getColor(R.color.xaid_color_999999));
                    serviceImage.setBackgroundResource(R.mipmap.xaid_select_service_bottom_bar);
                    mineImage.setBackgroundResource(R.mipmap.xaid_unselect_mine_bottom_bar);
                    qrcodeImage.setBackgroundResource(R.mipmap.xaid_unselect_qrcode_bottom_bar);
                    qrcodeBottomBar.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.VISIBLE);
                    qrcodeNoServerBottomBar.setVisibility(View.GONE);

                }
                break;
            case 1:
                if (hasServiceTab) {
                    qrcodeBottomBar.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.GONE);
                    qrcodeNoServerBottomBar.setVisibility(View.GONE);
                } else {
                    mineNoServerText.setTextColor(getResources().getColor(R.color.xaid_color_999999));
                    qrcodeNoServerText.setTextColor(getResources().getColor(R.color.xaid_color_2372FF));
                    mineNoServerImage.setBackgroundResource(R.mipmap.xaid_unselect_mine_bottom_bar);
                    qrcodeNoServerImage.setBackgroundResource(R.mipmap.xaid_select_qrcode_bottom_bar_no_server);
                    qrcodeNoServerBottomBar.setVisibility(View.VISIBLE);
                    qrcodeBottomBar.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                }
                break;
            case 2:
                if (hasServiceTab) {
                    serverText.setTextColor(getResources().getColor(R.color.xaid_color_999999));
                    serviceImage.setBackgroundResource(R.mipmap.xaid_unselect_service_bottom_bar);
                    qrcodeText.setTextColor(getResources().getColor(R.color.xaid_color_999999));
                    qrcodeImage.setBackgroundResource(R.mipmap.xaid_unselect_qrcode_bottom_bar);
                    mineImage.setBackgroundResource(R.mipmap.xaid_select_mine_bottom_bar);
                    mineText.setTextColor(getResources().getColor(R.color.xaid_color_2372FF));
                    qrcodeBottomBar.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.VISIBLE);
                    qrcodeNoServerBottomBar.setVisibility(View.GONE);
                } else {
                    mineNoServerText.setTextColor(getResources().getColor(R.color.xaid_color_2372FF));
                    qrcodeNoServerText.setTextColor(getResources().getColor(R.color.xaid_color_999999));
                    mineNoServerImage.setBackgroundResource(R.mipmap.xaid_select_mine_bottom_bar);
                    qrcodeNoServerImage.setBackgroundResource(R.mipmap.xaid_unselect_qrcode_bottom_bar);
                    qrcodeNoServerBottomBar.setVisibility(View.VISIBLE);
                    qrcodeBottomBar.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 不同页面的状态栏的变化
     *
     * @param position
     */
    public final void applyStatusBarStyle(int statusViewId, int statusBgColor,
                                          int navBarColor, int statusBarColor, int position) {
        // Positions 0 and 2 get the same style: the given navigation bar colour and dark status
        // text. Position 1 gets a transparent navigation bar and light text. statusBgColor goes
        // only to setImmersiveConfigFull, statusView is hidden in each handled case, and other
        // positions leave the bars untouched.
        switch (position) {
            case 0:
                setImmersiveConfigFull(true, statusViewId, statusBgColor, false, true);
                ImmersionBar.with(this).statusBarView(statusViewId)
                        .navigationBarColor(navBarColor).statusBarColor(statusBarColor)
                        .statusBarDarkFont(true).init();
                statusView.setVisibility(View.GONE);
                break;
            case 1:
                setImmersiveConfigFull(true, statusViewId, statusBgColor, false, true);
                ImmersionBar.with(this).statusBarView(statusViewId).
                        transparentNavigationBar().
                        statusBarColor(statusBarColor)
                        .statusBarDarkFont(false).init();
                statusView.setVisibility(View.GONE);
                break;
            case 2:
                setImmersiveConfigFull(true, statusViewId, statusBgColor, false, true);
                ImmersionBar.with(this).statusBarView(statusViewId)
                        .navigationBarColor(navBarColor).statusBarColor(statusBarColor)
                        .statusBarDarkFont(true).init();
                statusView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 显示当前的Fragment
     *
     * @param position
     * @param transaction
     */
    public final void showTabFragment(int position, FragmentTransaction transaction) {
        // The status bar style switches together with the fragment. A fragment is added to the
        // content container only on its first selection and only shown after that, so its instance
        // persists across tab changes. An unhandled position shows nothing but still commits the
        // hides made by hideAllFragments.
        applyStatusBarStyle(R.id.xaid_status_view, R.color.xaidColorTransparent, R.color.xaid_color_f8f8f8, R.color.xaidWhite, position);
        switch (position) {
            case 0:
                currentPosition = 0;
                if (null == serverFragment) {
                    serverFragment = new XaidServerFragment();
                    transaction.add(R.id.xaid_digital_identity_main_content, serverFragment);
                } else {
                    transaction.show(serverFragment);
                }
                break;
            case 1:
                currentPosition = 1;
                if (null == qrcodeFragment) {
                    qrcodeFragment = new XaidQrcodeFragment();
                    transaction.add(R.id.xaid_digital_identity_main_content, qrcodeFragment);
                } else {
                    transaction.show(qrcodeFragment);
                }
                break;
            case 2:
                currentPosition = 2;
                if (null == mineFragment) {
                    mineFragment = new XaidMineFragment();
                    transaction.add(R.id.xaid_digital_identity_main_content, mineFragment);
                } else {
                    transaction.show(mineFragment);
                }
                break;
            default:
                break;
        }
        // commitAllowingStateLoss does not throw when called after the state has been saved, where
        // commit would. A commit made at that point can be lost if the activity is later restored
        // from saved state.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 将所有的fragment 隐藏
     *
     * @param transaction
     */
    public final void hideAllFragments(FragmentTransaction transaction) {
        // Only fragments that were already created are hidden; those never selected are still null
        // and are skipped.
        if (null != serverFragment) {
            transaction.hide(serverFragment);
        }

        if (null != mineFragment) {
            transaction.hide(mineFragment);
        }
        if (null != qrcodeFragment) {
            transaction.hide(qrcodeFragment);
        }
    }

    /**
     * 申请相机与存储权限
     */
    public void requestCameraAndStoragePermissions() {
        // Below API 23 no request is made (permissionHelper stays null) and pendingActionReady is
        // cleared, as the permissions are granted at install. On 23+ request code 124 is used, with
        // rationales matched to permissions by array index.
        if (Build.VERSION.SDK_INT >= 23) {
            if (permissionHelper.hasAnyDenied(requiredPermissions)) {
                permissionHelper.requestPermissions(this, 124, requiredPermissions, permissionRationales);
            } else {
                pendingActionReady = false;
            }
        } else {
            pendingActionReady = false;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every fragment held by the support manager receives the result, whatever the request
        // code.
        super.onActivityResult(requestCode, resultCode, data);
        //将结果分发给所有子Fragment
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        // Request code 4 is the defrost screen launched by startDefrostActivity. On RESULT_OK its
        // "position" (default 0) and "bidStatus" extras replace the current values. onResume runs
        // after this when the activity returns, so it shows the new tab.
        if (4 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                currentPosition = data.getIntExtra("position", 0);
                szsfBidStatus = data.getStringExtra("bidStatus");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume re-shows currentPosition, which also reapplies the status bar style. The
        // checks below then override the visibility set by updateBottomBar; when both apply, the
        // later check wins and the no-server bar stays visible.
        showTab(currentPosition);
        if (otherPersonMode) {
            bottomBar.setVisibility(View.GONE);
            qrcodeBottomBar.setVisibility(View.GONE);
            qrcodeNoServerBottomBar.setVisibility(View.GONE);
        }
        //没有服务界面，关于数字身份不显示
        if (!hasServiceTab) {
            bottomBar.setVisibility(View.GONE);
            qrcodeBottomBar.setVisibility(View.GONE);
            qrcodeNoServerBottomBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onBackPressed() {
        // Same rule as the back key in onKeyDown: other-person mode finishes only this activity.
        if (otherPersonMode) {
            finish();
        } else {
            ActivityStack.getInstance().finishMatchingActivities();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The activity is passed as the PermissionCallback whose onGranted and onDenied are
        // implemented below.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onGranted(int requestCode) {
        // Marks the pending action as runnable, then dispatches on the pendingAction string. Only
        // "startMeldaVikFace" is set in this class. The fragment branches call into mineFragment or
        // qrcodeFragment directly, so that fragment must already have been created by
        // showTabFragment. An unknown or null action does nothing.
        pendingActionReady = false;
        if ("startMeldaVikFace".equals(pendingAction)) {
            startMeldaVikFaceVerify();
        } else if ("mineStartMeldaVikFace".equals(pendingAction)) {
            mineFragment.performPendingAction();
        } else if ("mineOldmanPersonData".equals(pendingAction)) {
            mineFragment.openPersonalData();

        } else if ("qrcodeStartMeldaVikFace".equals(pendingAction)) {
            qrcodeFragment.requestDefrostOrUpdate();
        } else if ("qrcodeSetSafePwd".equals(pendingAction)) {
            qrcodeFragment.showSetSafePwdDialog();
        }
    }

    @Override
    public void onDenied(int requestCode, String[] permissions, String[] deniedPermissions) {
        // The denied permissions go to the helper's settings dialog. pendingActionReady returns to
        // true, so a later selectTab waits for onGranted instead of starting the face flow at
        // once.
        permissionHelper.showSettingsDialog(this, requestCode, deniedPermissions);

        pendingActionReady = true;
        LogUtils2.log("权限", "showMissingPermissionDialog:" + requestCode);
    }

    /**
     * 人脸验证后启动解冻界面
     */
    public final void startMeldaVikFaceVerify() {
        // The flow is set with the defrost prompt texts and a "processEn" of "unfrozen", and the
        // loading indicator is dismissed on either result. On success the returned token is stored
        // in authToken and forwarded to BrideRaDefrostActivity. On failure no tab is shown, but
        // currentPosition becomes 1 and szsfBidStatus "2", so the next onResume shows the code
        // tab.
        try {
            // 使用解冻人脸验证
            FaceVerifier.getInstance().setFlow(true, "解冻操作前", "需要本人进行身份验证");
            //调用接口
            final JSONObject params = new JSONObject();
            params.put("processEn", "unfrozen");
            FaceVerifier.getInstance().queryFaceConfig(BrideRaMainActivity.this, params, new FaceVerifier.FaceResultCallback() {
                @Override
                public void onResult(final boolean isVerified, String authToken, boolean isBasfaceCallBackSuccess, String faceErrorMsg, String orderNum) {
                    SignVerifier.getInstance().dismissLoading();
                    if (isVerified) {
                        //如果通过人脸识别
                        setAuthToken(BrideRaMainActivity.this, authToken);
                        launchDefrostActivity(BrideRaMainActivity.this, getAuthToken(BrideRaMainActivity.this), isBasfaceCallBackSuccess);
                    } else {
                        //如果不通过，回到数字身份码页面
                        currentPosition = 1;
                        szsfBidStatus = "2";
                    }
                }
            }, true);
        } catch (JSONException e) {
            // The exception can only come from JSONObject.put. It is printed, and no verification
            // starts.
            e.printStackTrace();
        }
    }

    /**
     * 按openId查询支付管理信息
     */
    public void startMeldaVikFaceWithOpenId() {
        //调用接口
        try {
            // loadIntentData fills openId only outside other-person mode. The presenter receives
            // this activity, which implements the DigitalIdPayQueryView callbacks onPayManageQuery
            // and onPayManageError.
            final JSONObject params = new JSONObject();
            params.put("openId", openId);
            presenter.queryPayCards(this, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动解冻页面
     */
    public static void launchDefrostActivity(BrideRaMainActivity activity, String userFaceImg, boolean isBasfaceCallBackSuccess) {
        // Forwards the value it receives to startDefrostActivity. The parameter is named after the
        // extra key, while the caller passes the face check token.
        activity.startDefrostActivity(userFaceImg, isBasfaceCallBackSuccess);
    }


    /**
     * 保存认证结果
     */
    public static String setAuthToken(BrideRaMainActivity activity, String authToken) {
        // Stores the token on the given activity and returns it unchanged.
        activity.authToken = authToken;
        return authToken;
    }

    /**
     * 读取认证结果
     */
    public static String getAuthToken(BrideRaMainActivity activity) {
        return activity.authToken;
    }

    /**
     * 跳转到解冻页面
     */
    public final void startDefrostActivity(String authToken, boolean isBasfaceCallBackSuccess) {
        // The token travels in the "userFaceImg" extra. Request code 4 is the code
        // onActivityResult matches to read the returned position and status.
        Intent intent = new Intent(this, BrideRaDefrostActivity.class);
        intent.putExtra("userFaceImg", authToken);
        intent.putExtra("isBasfaceCallBackSuccess", isBasfaceCallBackSuccess);
        startActivityForResult(intent, 4);
    }


    @Override
    public void onPerfectClick(View v, boolean isFastDoubleClick) {
        // Fast double clicks are dropped. Every handled id leaves other-person mode and calls
        // selectTab only if the target differs from currentPosition or the status is "2". For
        // example, with currentPosition 1, tapping a code item does nothing under status "1" but
        // starts the face flow under "2". Service items map to 0, code items to 1 and mine items
        // to 2.
        int id = v.getId();
        if (isFastDoubleClick) {
            return;
        }
        if (id == R.id.xaid_bottom_bar_ll_service) {
            otherPersonMode = false;
            if (0 != currentPosition || "2".equals(szsfBidStatus)) {
                selectTab(0);
            }
        } else if (id == R.id.xaid_bottom_bar_ll_mine_select_qrcode) {
            otherPersonMode = false;
            if (2 != currentPosition || "2".equals(szsfBidStatus)) {
                selectTab(2);
            }
        } else if (id == R.id.xaid_bottom_bar_ll_qrcode) {
            otherPersonMode = false;
            if (1 != currentPosition || "2".equals(szsfBidStatus)) {
                selectTab(1);
            }
        } else if (id == R.id.xaid_bottom_bar_ll_qrcode_no_server) {
            otherPersonMode = false;
            if (1 != currentPosition || "2".equals(szsfBidStatus)) {
                selectTab(1);
            }
        } else if (id == R.id.xaid_bottom_bar_ll_service_select_qrcode) {
            otherPersonMode = false;
            if (0 != currentPosition || "2".equals(szsfBidStatus)) {
                selectTab(0);
            }
        } else if (id == R.id.xaid_bottom_bar_ll_mine) {
            otherPersonMode = false;
            if (2 != currentPosition || "2".equals(szsfBidStatus)) {
                selectTab(2);
            }
        } else if (id == R.id.xaid_bottom_bar_ll_mine_no_server) {
            otherPersonMode = false;
            if (2 != currentPosition || "2".equals(szsfBidStatus)) {
                selectTab(2);
            }
        } else if (id == R.id.xaid_bottom_bar_img_qrcode_select) {
            otherPersonMode = false;
            if (1 != currentPosition || "2".equals(szsfBidStatus)) {
                selectTab(1);
            }
        }
    }

    @Override
    public void onPayManageQuery(BrideRaPayManageQueryEntity entity) {
        // The result is kept and forwarded to the listener before the payment check. A hasPayment
        // of "0" shows the prompt only while AppConfig2.isRunning is true, and clears that flag,
        // so the toast appears once until the flag is set again.
        payManageQueryEntity = entity;
        if (null != payManageQueryListener) {
            payManageQueryListener.onPayManageQueried(entity);
        }
        if ("0".equals(entity.getHasPayment())) {
            if (AppConfig2.isRunning) {
                AppConfig2.isRunning = false;
                ToastUtils.showText("请开通身份码付款功能");
            }
        }
        // Both global flags are cleared whatever the result; onPayManageError clears them the same
        // way. AppConfig2.networkAvailable is separate from this activity's networkAvailable
        // field.
        AppConfig2.debugEnabled = false;
        AppConfig2.networkAvailable = false;
    }

    @Override
    public void onPayManageError(String code, String msg) {
        // The server message is shown when present; otherwise a fixed server-error text is shown.
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showText(msg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
        AppConfig2.debugEnabled = false;
        AppConfig2.networkAvailable = false;
    }


    @Override
    public void onNetworkLost() {
        super.onNetworkLost();
        // networkAvailable is the value selectTab and notifyPositionChanged pass to the position
        // listener.
        networkAvailable = false;
        if (null != netChangeListener) {
            netChangeListener.onNetChanged(false);
        }
    }

    @Override
    public void onNetworkChanged(NetworkUtils.NetworkType networkType) {
        super.onNetworkChanged(networkType);
        // Any reported network type counts as connected.
        networkAvailable = true;
        if (null != netChangeListener) {
            netChangeListener.onNetChanged(true);
        }
    }

    /**
     * 网络状态监听器
     */
    public interface NetChangeListener {
        /**
         * connected is false when called from onNetworkLost and true when called from
         * onNetworkChanged.
         */
        void onNetChanged(boolean connected);
    }

    /**
     * 设置网络监听
     *
     * @param listener
     */
    public void setOnNetChangeListener(NetChangeListener listener) {
        // Only one listener is kept. A new call replaces the old one, and null stops
        // notifications.
        this.netChangeListener = listener;

    }

    /**
     * 页面位置信息监听
     */
    public interface PositionChangeListener {
        /**
         * From a tab tap, position is 0, 1 or 2; from notifyPositionChanged, it is currentPosition
         * as stored.
         */
        void onPositionChanged(int position, boolean isNetWorkAvailable);
    }

    /**
     * 设置页面位置监听
     *
     * @param listener
     */
    public void setOnPositionChangeListener(PositionChangeListener listener) {
        this.positionChangeListener = listener;
    }


    /**
     * 通知页面位置发生改变
     */
    public void notifyPositionChanged() {
        // Lets a caller re-send the current position and network state without a tab change.
        if (null != positionChangeListener) {
            positionChangeListener.onPositionChanged(currentPosition, networkAvailable);
        }
    }

    /**
     * 支付管理查询结果监听
     */
    public interface PayManageQueryListener {
        /**
         * Receives each successful query result, which is the same entity stored in
         * payManageQueryEntity.
         */
        void onPayManageQueried(BrideRaPayManageQueryEntity entity);
    }

    /**
     * 设置支付管理查询监听
     *
     * @param listener
     */
    public void setOnQueryPayManageListener(PayManageQueryListener listener) {
        // Only one listener is kept; this replaces any earlier one.
        this.payManageQueryListener = listener;
    }

}
