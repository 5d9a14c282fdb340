/*
 * Shows the identities handed in through the launching Intent as a list, and lets the user remove
 * one or tap one to run permission checks, face verification and an openid request. Views are
 * bound in initImmersiveBar and listeners are set in setListeners. The list is rebuilt in every
 * onResume. A tap copies the entry's bid, status, level and user name into fields that the later
 * callbacks read. A long-press removal stores the row index in position, which deleteBid's success
 * callback uses, and the face result branches on BrideRaReceiveHelper.mFlag and on server codes
 * 1500, 1301 and 1025.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldavik.live.MeldavikHelper;
import com.lorriren.xaid.R;
import com.lorriren.xaid.common.mvp.BaseActivity;
import com.lorriren.xaid.common.utils.xaid.NetworkUtils;
import com.lorriren.xaid.common.widget.XaidScrollView;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveQuickBidListEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveResultEntity;
import com.lorriren.xaid.module.receive.helper.BrideRaReceiveHelper;
import com.lorriren.xaid.module.receive.view.adapter.XaidQuickShowQrcodeIndexAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.activity.ActivityStack;
import app.api.endpoints.AppConfig2;
import app.api.endpoints.PathConfig;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.logging.DeviceUtils;
import app.logging.LogUtils2;
import app.logging.ToastUtils;
import dialog.AlertDialogs;
import ewallet.sdk.common.ui.image.BitmapCompressor;
import ewallet.sdk.common.ui.image.BitmapUtils;
import app.lib.core.common.popup.LongPressPopup;
import image.compress2.CompressListener;
import image.compress2.CompressPredicate;
import image.compress2.ImageCompressor2;
import app.logging.DimensionUtil;
import app.face.live.FaceVerifier;
import app.identity.auth.SignVerifier;

/**
 * 快捷展码首页
 */
public class BrideRaQuickShowQrcodeIndexActivity extends BaseActivity implements PermissionCallback {

    //标题
    private FrameLayout flTitleBack;
    private TextView toolbarTitle;
    private LinearLayout addBrideRaLayout;
    private RecyclerView contentRecyclerView;
    /**
     * Replaced by a new instance on every setupRecyclerView call, so notifyDataSetChanged in
     * deleteBid refreshes whichever adapter was bound last.
     */
    private XaidQuickShowQrcodeIndexAdapter adapter;
    private XaidScrollView scrollView;
    /**
     * These two views hold the same bottom tip in two places; updateBottomTipVisibility keeps
     * exactly one of them visible.
     */
    private RelativeLayout bottomTipBelowContent;
    private RelativeLayout bottomTipBottom;
    /**
     * 用户保存的列表数据
     */
    private List<BrideRaReceiveQuickBidListEntity.QuickBidListInfo> quickBidListInfoList;
    //待移除的position
    private int position;
    //照片bsN
    private String userFaceImg;
    /**
     * Filled with a single entry in setListeners and passed to the long-press popup as its menu.
     */
    private List<String> menuItems = new ArrayList<>();
    //当前有效bid
    private String szsfBid;
    //当前有效bid的状态,用于判断是否冻结状态
    private String szsfBidStatus;
    //当前有效bid的等级,用于判断是否冻结状态
    private int szsfLevel;
    /**
     * Set when an entry is tapped; after a successful unfreeze or openid it is saved in masked and
     * full form, e.g. "abc" becomes "**c".
     */
    private String userName;

    /**
     * Request code 19 is used both by the add-confirm dialog and the 1500 branch when opening
     * BrideRaQuickShowQrcodeMsgCodeActivity, so an OK result from that page closes this one as
     * well; request code 2 from jumpToMsgCode only reaches super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (19 == requestCode && RESULT_OK == resultCode) {
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_digital_identity_quick_show_qrcode_index;
    }

    /**
     * permissionHelper is created only on API 23 and above, which matches checkPermissions
     * touching it only on those versions; initTitle writes to toolbarTitle, which initImmersiveBar
     * binds.
     */
    @Override
    public void onCreate2(Bundle savedInstanceState) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 初始化权限处理工具
            permissionHelper = new PermissionHelper();
        }

        //从传入值里面获取数据
        readQuickBidListFromIntent();

        initTitle();
    }

    /**
     * Finishes the page through closeActivity and then still lets the framework's default back
     * handling run.
     */
    @Override
    public void onBackPressed() {
        closeActivity();
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the Back key is handled: it finishes the page and defers to super. Every other key
        // returns false.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                closeActivity();
                return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes this activity as the PermissionCallback, whose onGranted and onDenied decide
        // whether the pending face flow starts.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the adapter and both item listeners from quickBidListInfoList each time the
        // page comes back to the foreground.
        setupRecyclerView(quickBidListInfoList);
        // Tip placement is recomputed here only for five or fewer entries; for longer lists it is
        // left to the scroll listener set in setListeners.
        if (quickBidListInfoList.size() <= 5) {
            updateBottomTipVisibility();
        }
    }

    /**
     * 设置底部提示文本的可见性
     */
    private void updateBottomTipVisibility() {

        // If the content is taller than the viewport, the tip follows the content; otherwise it is
        // pinned to the bottom. Called from onResume and from both scroll listener callbacks.
        if (isContentScrollable()) {
            // 切换显示/隐藏 bottomTipBottom 和 bottomTipBelowContent
            bottomTipBottom.setVisibility(View.GONE);
            bottomTipBelowContent.setVisibility(View.VISIBLE);

        } else {
            bottomTipBottom.setVisibility(View.VISIBLE);
            bottomTipBelowContent.setVisibility(View.GONE);
        }

    }

    /**
     * 判断内容是否可滚动
     */
    private boolean isContentScrollable() {
        // Compares the height of the scroll view's first child with the scroll view's own height.
        // For example, a child of 1800 px in a 1600 px view returns true. Before layout both
        // heights are 0, which returns false.
        View child = scrollView.getChildAt(0);
        if (child != null) {
            int childHeight = child.getHeight();
            int scrollViewHeight = scrollView.getHeight();
            // 如果内容高度大于 NestedScrollView 的高度，则可滚动
            return scrollViewHeight < childHeight;
        }
        return false; // 没有内容，直接显示 bottomTipBottom
    }

    /**
     * 把数据绑定到列表
     */
    private void setupRecyclerView(List<BrideRaReceiveQuickBidListEntity.QuickBidListInfo> quickBidListInfoList) {
        adapter = new XaidQuickShowQrcodeIndexAdapter(this, quickBidListInfoList);
        contentRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        contentRecyclerView.setAdapter(adapter);
        //长按删除事件
        adapter.setOnItemLongClickListener(new XaidQuickShowQrcodeIndexAdapter.QuickItemLongClickListener() {
            @Override
            public void onItemLongClick(View itemView, BrideRaReceiveQuickBidListEntity.QuickBidListInfo quickBidListInfo, int position) {
                // Screen position of the pressed item. The popup is placed at its horizontal
                // centre plus 74 dp and 100 dp below its top; e.g. x 0, width 1080 px and density
                // 3 give 540 + 222 = 762 px.
                int[] location = new int[2];
                itemView.getLocationOnScreen(location);
                new LongPressPopup(itemView.getContext())
                        .show(itemView, position,
                                location[0] + itemView.getWidth() / 2 + DimensionUtil.dpToPx(BrideRaQuickShowQrcodeIndexActivity.this, 74),
                                location[1] + DimensionUtil.dpToPx(BrideRaQuickShowQrcodeIndexActivity.this, 100), menuItems, new LongPressPopup.OnMenuClickListener() {
                                    @Override
                                    public void onMenuItemClick(View view, final int position, int id) {
                                        // The popup's index is kept in the field so that
                                        // deleteBid's success callback removes the same row after
                                        // the server answers.
                                        BrideRaQuickShowQrcodeIndexActivity.this.position = position;
                                        showDeleteConfirmDialog(position);
                                    }

                                    @Override
                                    public boolean onMenuItemLongClick(View view, View anchorView, int position) {
                                        // Returning true consumes long presses on the popup's menu
                                        // items.
                                        return true;
                                    }
                                });
            }
        });
        //点击获取身份 解冻
        adapter.setOnItemClickListener(new XaidQuickShowQrcodeIndexAdapter.QuickItemClickListener() {
            @Override
            public void onItemClick(BrideRaReceiveQuickBidListEntity.QuickBidListInfo quickBidListInfo, int position) {
                // Copies the tapped entry's status, level and name into fields that requestOpenId
                // and its callbacks read later.
                szsfBidStatus = quickBidListInfo.getSzsfBidStatus();
                szsfLevel = quickBidListInfo.getSzsfLevel();
                userName = quickBidListInfo.getUserName();
                // Status "2" with level 3 is stopped here with a toast, before the bid is set or
                // the face check starts. Status "2" with level 1 or 2 goes on and can reach the
                // unfreeze dialog in the 1301 branch.
                if ("2".equals(szsfBidStatus) && szsfLevel == 3) {
                    ToastUtils.showText("数字身份已冻结，请前往原设备进行解冻");
                    return;
                }
                // Assigned only after the frozen check, so a blocked tap leaves the previously
                // selected bid in the field.
                szsfBid = quickBidListInfo.getSzsfBid();
                startFaceRecognition();
            }
        });
    }

    /**
     * 关闭页面
     */
    private void closeActivity(){
        finish();
    }

    /**
     * 展示删除确认弹窗
     */
    private void showDeleteConfirmDialog(final int position) {
        // The network is checked before the confirm dialog, so no dialog appears while offline.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showText("网络异常，请稍后重试");
            return;
        }

        AlertDialogs.showConfirmDialog(BrideRaQuickShowQrcodeIndexActivity.this, "是否确定移除此身份", true, new AlertDialogs.ConfirmCancelListener() {
            @Override
            public void onConfirm() {
                // The entry is looked up by index when the user confirms, and its bid is what the
                // server is asked to delete.
                BrideRaReceiveQuickBidListEntity.QuickBidListInfo quickBidListInfo = quickBidListInfoList.get(position);

                String szsfBid = quickBidListInfo.getSzsfBid();

                //请求服务端删除
                deleteBid(BrideRaQuickShowQrcodeIndexActivity.this, szsfBid);
            }

            @Override
            public void onCancel() {

            }
        });

    }

    /**
     * 展示领取确认弹窗，确认后跳转到短信验证码页面
     */
    private void showReceiveConfirmDialog() {
        // Confirming opens the message-code page with request code 19, so an OK result from it
        // closes this page in onActivityResult.
        AlertDialogs.showTwoButtonDialog(this, "您正在领取雄安数字身份", "是否继续?", "", true, new AlertDialogs.ConfirmCancelListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(BrideRaQuickShowQrcodeIndexActivity.this, BrideRaQuickShowQrcodeMsgCodeActivity.class);
                startActivityForResult(intent, 19);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 从传入值错获取数据
     */
    private void readQuickBidListFromIntent() {
        // If the extra is absent the field stays null; the add button's null check then skips the
        // receive dialog.
        quickBidListInfoList = (ArrayList<BrideRaReceiveQuickBidListEntity.QuickBidListInfo>) getIntent().getSerializableExtra("quickBidListInfoList");
    }

    /**
     * 初始化标题
     **/
    private void initTitle() {
        toolbarTitle.setText(getString(R.string.xaid_quick_show_qrcode_title));
    }

    @Override
    public void initImmersiveBar() {
        setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaid_color_f8f8f8);
        super.initImmersiveBar();

        // Every view field used in onCreate2, onResume and setListeners is bound here, so those
        // methods depend on this lookup having run.
        flTitleBack = findViewById(R.id.fl_title_back);
        toolbarTitle = findViewById(R.id.toolbar_title);
        addBrideRaLayout = findViewById(R.id.xaid_other_person_add_digital_identity_ll);
        contentRecyclerView = findViewById(R.id.xaid_card_rv_content);
        scrollView = findViewById(R.id.xaid_other_person_add_digital_identity_scroll_view);
        bottomTipBelowContent = findViewById(R.id.xaid_bottom_tip_below_content);
        bottomTipBottom = findViewById(R.id.xaid_bottom_tip_bottom);
    }

    @Override
    public void setListeners() {
        // Both clickable views route to onViewClick through this activity as their listener.
        addBrideRaLayout.setOnClickListener(this);
        flTitleBack.setOnClickListener(this);
        // 添加滚动监听器
        scrollView.setOnScrollChanged(new XaidScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                updateBottomTipVisibility();
            }

            @Override
            public void onScrollStateChanged(boolean scrollable) {
                updateBottomTipVisibility();
            }
        });
        menuItems.add("移除");
    }

    @Override
    public void onViewClick(View view, boolean isFastClick) {
        // isFastClick comes from the base class; repeated quick taps are dropped before any branch
        // runs.
        int id = view.getId();
        // 连续点击时不处理
        if (isFastClick) {
            return;
        }
        if (id == R.id.xaid_other_person_add_digital_identity_ll) {
            if (!NetworkUtils.isNetworkConnected()) {
                ToastUtils.showText("网络异常，请稍后重试");
                return;
            }
            List<BrideRaReceiveQuickBidListEntity.QuickBidListInfo> list = quickBidListInfoList;
            if (list != null) {
                // A new identity can be added while there are fewer than 10 entries: 9 entries
                // open the dialog, 10 or more show the limit toast.
                if (list.size() < 10) {
                    showReceiveConfirmDialog();
                } else {
                    ToastUtils.showText("为本人领取超过上限，不可领取");
                }
            }
        } else if (id == R.id.fl_title_back) {
            closeActivity();
        }
    }

 /***********************身份领取操作*************************************/

    /**
     * 开始人脸识别
     * */
    private void startFaceRecognition() {
        // Marks the face flow as waiting, so onGranted can start it once the permission request
        // succeeds.
        pendingAction = "startMeldaVikFace";
        // 检查权限，缺少时请求权限
        checkPermissions();
        // If every permission is already held, checkPermissions has cleared the flag and face auth
        // starts now; otherwise it waits for onGranted.
        if (!needsPermission) {
            startFaceAuth();
        }
    }

    /**
     * 开始发起人脸请求
     * */
    private void startFaceAuth() {

        try {
            // The params object is filled and sent only in the non-quickLogin branch.
            JSONObject params = new JSONObject();
            // quickLogin runs the MeldaVik face flow here and builds the image itself. Every other
            // flag lets FaceVerifier.queryFaceConfig run the face check and return the face image.
            if ("quickLogin".equals(BrideRaReceiveHelper.mFlag)) {
                FaceVerifier.getInstance().startMeldavikFace(BrideRaQuickShowQrcodeIndexActivity.this, AppConfig2.resultCode, new MeldavikHelper.IBASFaceCallback() {
                    @Override
                    public void onBASFaceCallbackFail(Activity activity, String resultCode, String message) {
                        // 刷脸失败
                        SignVerifier.getInstance().dismissLoading();
                        ToastUtils.showText(message);
                    }

                    @Override
                    public void onBASFaceCallbackSuccess(Activity activity, String imagePath) {
                        // 刷脸成功
                        SignVerifier.getInstance().dismissLoading();
                        ImageCompressor2.with(BrideRaQuickShowQrcodeIndexActivity.this)
                                .load(imagePath)
                                .setQuality(100)
                                .filter(new CompressPredicate() {
                                    @Override
                                    public boolean accept(String path) {
                                        // Skips empty paths and GIF files by extension, in any
                                        // letter case, e.g. "FACE.GIF".
                                        return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                                    }
                                })
                                .setListener(new CompressListener() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onSuccess(File file) {

                                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                        // The image is compressed first at quality 100 and then
                                        // recompressed at 80. The Base64 of this second bitmap is
                                        // what gets sent as the face image.
                                        Bitmap bitmapCompress = BitmapCompressor.compress(bitmap, 80, true);
                                        String base64Str = BitmapUtils.toBase64(bitmapCompress);

                                        //刷完脸拿到bsn，去获取openid
                                        requestOpenId(base64Str,true);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // A null throwable or a null message falls back to the
                                        // generic text in showErrorMessage.
                                        showErrorMessage("", e != null ? e.getMessage() : null);
                                    }
                                })
                                .launch();
                    }
                }, true);
            } else {

                // 发起人脸请求
                String flag = "showXIDWithPattern".equals(BrideRaReceiveHelper.mFlag) ? "third-deviceid-bid" : null;
                params.put("processEn", flag);
                FaceVerifier.getInstance().queryFaceConfig(BrideRaQuickShowQrcodeIndexActivity.this, params, new FaceVerifier.FaceResultCallback() {
                    @Override
                    public void onResult(boolean result, String facePic, boolean faceTriggered, String errorCode, String errorMessage) {
                        // On success the face image and the triggered flag go to requestOpenId; on
                        // failure only the loading indicator is dismissed.
                        if (result){
                            //刷脸成功，调用获取openid接口
                            requestOpenId(facePic,faceTriggered);
                        }else {
                            SignVerifier.getInstance().dismissLoading();
                        }
                    }
                }, true);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the face image along with the bid, level and status copied from the tapped entry. The
     * reply either yields an openid or a code that picks the follow-up page or dialog.
     */
    private void requestOpenId(String faceImg,boolean isFaceTriggered) {

        // The face image is kept in a field so the 1025 branch can forward it to the message-code page.
        userFaceImg = faceImg;

        //刷完脸拿到bsn，去获取openid
        BrideRaReceiveHelper.getInstance().basicGetOpenId(BrideRaQuickShowQrcodeIndexActivity.this, isFaceTriggered,false, userFaceImg,szsfBid,szsfLevel,szsfBidStatus, new BrideRaReceiveHelper.BasicGetOpenIdCallBack() {
            @Override
            public void onGetOpenIdFail(String message, String code, String userBsn,String userCtid) {
                // 1500 means no identity has been claimed yet. Confirming clears the stored openId
                // and opens the message-code page with request code 19.
                if ("1500".equals(code)) {
                    //没有申领数字身份，则跳转服务端绑定/创建流程
                    AlertDialogs.showConfirmDialog(BrideRaQuickShowQrcodeIndexActivity.this, "是否申领数字身份", true, new AlertDialogs.ConfirmCancelListener() {
                        @Override
                        public void onConfirm() {
                            AppConfig2.userInfo.setOpenId("");
                            Intent intent = new Intent(BrideRaQuickShowQrcodeIndexActivity.this, BrideRaQuickShowQrcodeMsgCodeActivity.class);
                            startActivityForResult(intent, 19);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }else if ("1301".equals(code)){
                    // 1301 means frozen. Only levels 1 and 2 get the unfreeze dialog; any other
                    // level, e.g. 3, only shows the toast.
                    if (!(szsfLevel==1||szsfLevel==2)){
                        ToastUtils.showText("数字身份已冻结，请前往原设备进行解冻");
                    }else {
                    //显示解冻引导弹窗
                    AlertDialogs.createPopupDialog(BrideRaQuickShowQrcodeIndexActivity.this, "当前身份已冻结！是否解冻？", true, "解冻","不解冻",true, new AlertDialogs.ConfirmCancelListener() {
                        @Override
                        public void onConfirm() {
                            //解冻
                            try {
                                // The unfreeze request carries the bsn from the failure callback,
                                // carrier type 1 and this device's id and name.
                                JSONObject deviceInfo = new JSONObject();
                                deviceInfo.put("bsn", userBsn);
                                deviceInfo.put("carrierTypeId", 1);
                                deviceInfo.put("deviceId", DeviceUtils.getDeviceId(BrideRaQuickShowQrcodeIndexActivity.this));
                                deviceInfo.put("deviceName", DeviceUtils.getDeviceName());

                                BrideRaReceiveHelper.getInstance().xidUnfreeze(BrideRaQuickShowQrcodeIndexActivity.this, true, true, deviceInfo, null, new BrideRaReceiveHelper.XidUnfreezeCallBack() {
                                    @Override
                                    public void onXidUnfreezeSuccess(BrideRaReceiveResultEntity brideRaReceiveResultEntity) {
                                        String openId = brideRaReceiveResultEntity.getOpenId();
                                        // This local shadows the field; the level returned by the
                                        // server is what is saved to userInfo.
                                        int szsfLevel = brideRaReceiveResultEntity.getSzsfLevel();

                                        //保存openId
                                        AppConfig2.userInfo.setOpenId(openId);
                                        //身份信息改变为已领取
                                        AppConfig2.userInfo.setSzsfStatus("1");
                                        //身份bid状态改为 1 解冻
                                        AppConfig2.userInfo.setSzsfBidStatus("1");
                                        //身份等级改变为返回的等级
                                        AppConfig2.userInfo.setSzsfLevel(szsfLevel);
                                        if (null != userName && userName.length() > 0) {
                                            // Masks all but the last character, e.g. "abc" becomes
                                            // "**c". An empty or null name clears both stored
                                            // names.
                                            String userNameEn = "**" + userName.charAt(userName.length() - 1);
                                            AppConfig2.userInfo.setEnUserName(userNameEn);
                                            AppConfig2.userInfo.setUserName(userName);
                                        } else {
                                            AppConfig2.userInfo.setUserName("");
                                            AppConfig2.userInfo.setEnUserName("");
                                        }

                                        // quickLogin finishes the matching activities and reports
                                        // the openid. showXIDWithPattern opens the main page and
                                        // then reports it. Any other flag only updates userInfo.
                                        if ("quickLogin".equals(BrideRaReceiveHelper.mFlag)) {
                                            //销毁匹配的页面
                                            ActivityStack.getInstance().finishMatchingActivities();
                                            //回传CallBack回调
                                            BrideRaReceiveHelper.getInstance().openIdCallBackResultToApp(openId);
                                        } else if ("showXIDWithPattern".equals(BrideRaReceiveHelper.mFlag)) {
                                            //解冻成功 跳转到首页显示XID
                                            navigateToMainActivity(BrideRaQuickShowQrcodeIndexActivity.this);
                                            //回传CallBack回调
                                            BrideRaReceiveHelper.getInstance().openIdCallBackResultToApp(openId);
                                        }
                                    }

                                    @Override
                                    public void onXidUnfreezeFail(String errorMsg, String errorCode) {
                                        // The error code is passed along, but showErrorMessage
                                        // only shows the message.
                                        showErrorMessage(errorCode, errorMsg);
                                    }
                                });

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    }
                } else if ("1025".equals(code)){
                    //跳转手机验证码页面
                    jumpToMsgCode(userName, userBsn, userCtid, userFaceImg);
                }
                else {
                    // Any other code shows the server message, or the generic text if the message
                    // is empty.
                    showErrorMessage(code, message);
                }

            }

            @Override
            public void onGetOpenIdSuccess(String openId,int szsfLevel,String szsfBidStatus) {

                // The start time is recorded only when a face check actually ran and verifyEnabled
                // is false.
                if (isFaceTriggered&&(!AppConfig2.verifyEnabled)){
                    AppConfig2.startTime = System.currentTimeMillis();
                }
                // An empty openid leaves the page as it is, with no navigation or callback.
                if (!TextUtils.isEmpty(openId)) {
                    // The quickLogin branch only finishes pages and reports the openid; userInfo
                    // is written only in the showXIDWithPattern branch.
                    if ("quickLogin".equals(BrideRaReceiveHelper.mFlag)) {
                        //销毁匹配的页面
                        ActivityStack.getInstance().finishMatchingActivities();
                        //回传CallBack回调
                        BrideRaReceiveHelper.getInstance().openIdCallBackResultToApp(openId);
                    }else if ("showXIDWithPattern".equals(BrideRaReceiveHelper.mFlag)) {
                        //保存openId
                        AppConfig2.userInfo.setOpenId(openId);
                        //身份bid状态
                        AppConfig2.userInfo.setSzsfBidStatus(szsfBidStatus);
                        //身份信息改变为已领取
                        AppConfig2.userInfo.setSzsfStatus("1");
                        //身份等级改变为 szsfLevel
                        AppConfig2.userInfo.setSzsfLevel(szsfLevel);
                        // Same masking rule as after unfreeze: "abc" becomes "**c", and an empty
                        // name clears both stored names.
                        if (null != userName && userName.length() > 0) {
                            String userNameEn = "**" + userName.charAt(userName.length() - 1);
                            AppConfig2.userInfo.setEnUserName(userNameEn);
                            AppConfig2.userInfo.setUserName(userName);
                        } else {
                            AppConfig2.userInfo.setUserName("");
                            AppConfig2.userInfo.setEnUserName("");
                        }
                        //跳转到首页
                        navigateToMainActivity(BrideRaQuickShowQrcodeIndexActivity.this);
                        //回传CallBack回调
                        BrideRaReceiveHelper.getInstance().openIdCallBackResultToApp(openId);
                    }
                }
            }
        });
    }

    /**
     * 删除身份
     * */
    public void deleteBid(Context context,String szsfBid) {
        // Builds a signed request to the bidlist/deleteone path under PathConfig.tempPath, with
        // the bid, carrier type 1 and this device's id.
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("szsfBid", szsfBid);
            deviceInfo.put("carrierTypeId", 1);
            deviceInfo.put("deviceId", DeviceUtils.getDeviceId(context));
            SignVerifier.getInstance().requestSignAndDismiss(context, true, true, PathConfig.tempPath + "api/basic/device/bidlist/deleteone", deviceInfo, null, new SignVerifier.ObjectCallback() {
                @Override
                public void onSuccess(JSONObject data, JSONObject rawData) {
                    // Removes by the index stored from the long-press menu, not by bid, then
                    // refreshes the whole list.
                    quickBidListInfoList.remove(position);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    showErrorMessage(errorCode,errorMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到首页，显示XID页面
     */
    public void navigateToMainActivity(Context context) {
        // Dismisses the loading indicator before opening the main page with a position extra of 1.
        SignVerifier.getInstance().dismissLoading();
        Intent deIntent = new Intent(context, BrideRaMainActivity.class);
        deIntent.putExtra("position", 1);
        context.startActivity(deIntent);
        // Matching activities are finished only when verifyEnabled is false.
        if (!AppConfig2.verifyEnabled)
            ActivityStack.getInstance().finishMatchingActivities();
    }

    /**
     * 跳转到短信验证码页面
     */
    private void jumpToMsgCode(String name, String bsn, String ctid, String userFaceImg) {
        // Started with request code 2; the jumpType extra lets later pages tell this receive flow
        // apart from a login flow.
        Intent intent = new Intent(this, BrideRaReceiveMsgCodeActivity.class);
        intent.putExtra("userName", name);
        intent.putExtra("bsn", bsn);
        intent.putExtra("ctid", ctid);
        intent.putExtra("userFaceImg", userFaceImg);
        intent.putExtra("isInnerMsgCode", false);
        //用于判断是领取还是登录，再从短信完成页面进入登录给前端回调XID
        intent.putExtra("jumpType", "receiveEvent");
        startActivityForResult(intent, 2);
    }
    /**
     * 显示错误信息
     */
    private void showErrorMessage(String errorCode, String errorMsg) {
        // errorCode is not used; an empty or null message falls back to a generic server-error
        // text.
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.showText(errorMsg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }



/**************************************权限相关*********************************************************/
    private PermissionHelper permissionHelper;
    /**
     * Camera and storage write are requested together with request code 124;
     * permissionDescriptions lines up with this array by index.
     */
    private static final String[] requiredPermissions = new String[]{
            "android.permission.CAMERA",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    private static final String[] permissionDescriptions = new String[]{
            "拍照权限，",
            "写入权限"
    };
    /**
     * It starts as true and only becomes false once every required permission is
     * known to be held. Face authentication starts only while it is false.
     */
    private boolean needsPermission = true;// 记录权限授予状态
    private String pendingAction; // 记录需要在权限授予后执行的操作

    /**
     * Clears the flag and resumes face auth only if the face flow was the pending action.
     */
    @Override
    public void onGranted(int requestCode) {
        needsPermission = false;
        if ("startMeldaVikFace".equals(pendingAction)) {
            startFaceAuth();
        }
    }

    /**
     * Offers the settings dialog for the normally denied permissions and keeps the flag set, so
     * face auth does not start.
     */
    @Override
    public void onDenied(int requestCode, String[] deniedPermissions, String[] normalDeniedPermissions) {
        // 询问用户是否需要开通权限
        permissionHelper.showSettingsDialog(this, requestCode, normalDeniedPermissions);

        needsPermission = true;
        LogUtils2.log("权限", "showMissingPermissionDialog:" + requestCode);
    }


    /**
     * 检查必要权限
     * */
    public void checkPermissions() {
        // Below API 23 permissions are held from install, so the flag is simply cleared.
        // permissionHelper is only created on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If any of the two permissions is missing, both are requested; otherwise the flag is
            // cleared straight away.
            if (permissionHelper.hasAnyDenied(requiredPermissions)) {
                permissionHelper.requestPermissions(this, 124,
                        requiredPermissions,
                        permissionDescriptions);
            } else {
                needsPermission = false;
            }
        } else {
            needsPermission = false;
        }
    }
}
