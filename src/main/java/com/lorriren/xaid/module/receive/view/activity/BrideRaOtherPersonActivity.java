/*
 * Screen that lists the identities a user has claimed on behalf of other people and lets them add,
 * open, remove or inspect those entries. The list is requested from the presenter in every
 * onStart, and the presenter answers through the view callbacks that fill the adapter or report
 * errors. Tapping an entry or the add row writes the other person's details into the shared
 * AppConfig2.userInfo before BrideRaReceiveHelper displays the identity. Viewing personal data
 * first checks camera and storage permissions and then runs face verification. Removal remembers
 * the row in selectedPosition until the presenter answers.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.callback.BrideRaOpenIdCallBack;
import com.lorriren.xaid.common.mvp.BaseMvpActivity;
import com.lorriren.xaid.common.utils.xaid.NetworkUtils;
import com.lorriren.xaid.common.widget.XaidScrollView;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveOtherPersonAddEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;
import com.lorriren.xaid.module.receive.helper.BrideRaReceiveHelper;
import com.lorriren.xaid.module.receive.view.adapter.XaidOtherPersonAddAdapter;

import java.util.ArrayList;
import java.util.List;

import app.api.endpoints.AppConfig2;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.lib.core.common.popup.LongPressPopup;
import dialog.AlertDialogs;
import app.logging.LogUtils2;
import app.logging.ToastUtils;
import app.bridera.wallet.ReceiveOtherPersonPresenter;
import app.identity.auth.FaceVerifier;
import app.identity.callback.DigitalIdOtherPersonView;
import app.logging.DimensionUtil;

/**
 * 数字身份管理（other）
 */
public class BrideRaOtherPersonActivity extends BaseMvpActivity<DigitalIdOtherPersonView, ReceiveOtherPersonPresenter> implements DigitalIdOtherPersonView,
        PermissionCallback {
    /**
     * Tip pinned to the bottom of the screen; it is shown only while the list content fits within
     * the scroll view (see updateBottomTip).
     */
    public RelativeLayout bottomTip;
    /**
     * Becomes true after the presenter delivers a list or an error; until then onKeyDown does not
     * finish the screen on back. setupImmersiveBar resets it to false.
     */
    public boolean responseReceived;

    public LinearLayout addLayout;
    public FrameLayout backLayout;
    public TextView toolbarTitle;
    public XaidScrollView scrollView;//数字身份list
    /**
     * Tip placed after the list content; it is shown instead of bottomTip once the content is
     * taller than the scroll view.
     */
    public RelativeLayout belowContentTip;
    /**
     * Long-press menu entries; initListeners adds the single "移除" item, and its index is passed
     * back as the clicked item.
     */
    public List<String> menuItems = new ArrayList<>();
    public RecyclerView recyclerView;
    public XaidOtherPersonAddAdapter adapter;
    public List<BrideRaReceiveOtherPersonAddEntity> otherPersons = new ArrayList<>();
    /**
     * Row chosen from the long-press menu; the removal callbacks later drop this index from
     * otherPersons.
     */
    public int selectedPosition;
    /**
     * Entry whose personal data is being opened; verifyAndOpenOldManLost reads its name and
     * openId, possibly after the permission round trip.
     */
    public BrideRaReceiveOtherPersonAddEntity selectedPerson;

    public PermissionHelper permissionHelper;
    /**
     * Starts true and becomes false only when the permissions are held or granted; onDenied sets
     * it back to true.
     */
    public boolean permissionDenied = true;
    /**
     * Remembers which action asked for permissions so onGranted can resume it;
     * "otherPersonOldmanPersonData" is the only value set here.
     */
    public String pendingAction;
    /**
     * Requested together with request code 124; PERMISSION_RATIONALES lists the text for each
     * permission in the same order.
     */
    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    public static final String[] PERMISSION_RATIONALES = new String[]{
            "拍照权限，",
            "写入权限"
    };

    /**
     *   为他人领取数字身份前先弹出提醒，确认后进入
     * */
    public final void confirmOtherPersonAuth() {
        // Only the confirm button goes on. It starts a new claim with an empty name and openId, so
        // the helper works from blank other-person fields.
        AlertDialogs.showTwoButtonDialog(this,
                "您正在为他人领取雄安数字身份",
                "是否继续？","",
                true, new AlertDialogs.ConfirmCancelListener() {
                    @Override
                    public void onConfirm() {
                        showOtherPersonQrcode("","");
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    public void initListeners() {
        addLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        // Both scroll movement and scroll-state changes recheck which tip to show, because content
        // height relative to the viewport can change as rows load.
        scrollView.setOnScrollChanged(new XaidScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                updateBottomTip();
            }

            @Override
            public void onScrollStateChanged(boolean scrollState) {
                updateBottomTip();
            }
        });
        menuItems.add("移除");
        // The adapter starts with null data; onOtherPersonsLoaded supplies the real list through
        // updateAdapter.
        adapter = new XaidOtherPersonAddAdapter(this,null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        adapter.setOnItemLongClickListener(new XaidOtherPersonAddAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, BrideRaReceiveOtherPersonAddEntity entity, int position) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                LongPressPopup popup = new LongPressPopup(view.getContext());
                // The popup is placed 74dp right of the row's horizontal centre and 100dp below
                // its top edge. For example, a 1080px-wide row at screen (0, 300) on a 3x-density
                // screen gives x = 0 + 540 + 222 = 762 and y = 300 + 300 = 600.
                popup.show(view, position, location[0] + view.getWidth()/2 + DimensionUtil.dip2px(BrideRaOtherPersonActivity.this, 74), location[1] + DimensionUtil.dip2px(BrideRaOtherPersonActivity.this, 100), menuItems, new LongPressPopup.OnMenuClickListener() {
                    @Override
                    public void onMenuItemClick(View view, int position, int item) {
                         // Stores the row index from the popup so the removal callbacks know which
                         // list element to drop.
                         selectedPosition = position;
                        showRemoveConfirm(position);
                    }

                    @Override
                    public boolean onMenuItemLongClick(View itemView, View menuView, int menuPosition) {
                        return true;
                    }
                });
            }
        });
        adapter.setOnItemClickListener(new XaidOtherPersonAddAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BrideRaReceiveOtherPersonAddEntity entity, int position) {
                //szsfBidStatus: 0 注销, 2 冻结
                if ("0".equals(entity.getSzsfBidStatus())) {
                    // A cancelled entry ("0") is re-added only after confirmation. It passes the
                    // user name with an empty openId, unlike the normal branch, which passes the
                    // stored openId.
                    AlertDialogs.showConfirmDialog(BrideRaOtherPersonActivity.this, "当前身份已注销，是否重新添加？", true, new AlertDialogs.ConfirmCancelListener() {
                        @Override
                        public void onConfirm() {
                            showOtherPersonQrcode(entity.getUserName(),"");
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else if ("2".equals(entity.getSzsfBidStatus())) {
                    ToastUtils.showText("当前身份已冻结");
                } else {
                    showOtherPersonQrcode(entity.getUserName(),entity.getOpenId() );
                }
            }
        });
        adapter.setOnItemPersonDataClickListener(new XaidOtherPersonAddAdapter.OnItemPersonDataClickListener() {
            @Override
            public void onItemPersonDataClick(BrideRaReceiveOtherPersonAddEntity entity, int position) {
                // The entity and pending action are stored before the permission check, because an
                // asynchronous grant resumes the flow through onGranted and not from this
                // listener.
                selectedPerson = entity;
                pendingAction = "otherPersonOldmanPersonData";
                // If the permissions are already held, this call sets permissionDenied to false
                // synchronously, so the check below opens verification at once. Otherwise the
                // request dialog appears and onGranted continues later.
                requestCameraAndStoragePermissions();
                if (!permissionDenied) {
                    verifyAndOpenOldManLost();
                }
            }
        });
    }

    public final void verifyAndOpenOldManLost() {
        // Sets the prompt text shown during verification, naming the person whose data is about to
        // be viewed.
        app.face.live.FaceVerifier.getInstance().setFlow(true, "查看个人数据操作前", "需要"+selectedPerson.getUserName()+"进行身份验证");
        FaceVerifier.getInstance().startProcess(BrideRaOtherPersonActivity.this,49,
                new FaceVerifier.FaceVerifyCallback(){
                    @Override
                    public void onSuccess() {
                        // On success, verifyEnabled is set true and the selected person's name and
                        // openId are copied into the shared user info before the data screen
                        // opens. onResume later resets verifyEnabled to false when this screen
                        // returns to the foreground.
                        AppConfig2.verifyEnabled = true;
                        AppConfig2.userInfo.setOtherPersonUserName(selectedPerson.getUserName());
                        AppConfig2.userInfo.setOtherPersonOpenId(selectedPerson.getOpenId());
                        AppConfig2.userInfo.setOtherPersonCertNo("");
                        AppConfig2.userInfo.setOtherPersonPhoneNo("");
                        Intent intent1 = new Intent(BrideRaOtherPersonActivity.this, BrideRaOldManLostIndexActivity.class);
                        intent1.putExtra("userName",selectedPerson.getUserName());
                        startActivity(intent1);
                    }

                    @Override
                    public void onFailure(String code, String message) {

                    }
                },  true, selectedPerson.getOpenId(), "", true, true);
    }

    @Override
    public void clearOtherPersons() {
        // Drops the row remembered in selectedPosition from the same list object the adapter was
        // given, then redraws everything.
        otherPersons.remove(selectedPosition);
        adapter.notifyDataSetChanged();
    }

    public final void showRemoveConfirm(final int position) {
        // Without a network connection no confirmation is shown and nothing is sent.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showText("网络异常，请稍后重试");
            return;
        }
        AlertDialogs.showConfirmDialog(BrideRaOtherPersonActivity.this, "是否确定移除此身份", true, new AlertDialogs.ConfirmCancelListener() {
            @Override
            public void onConfirm() {
                // The openId is read when the user confirms, by the position captured when the
                // dialog was opened.
                String openId = otherPersons.get(position).getOpenId();
                presenter.deleteOtherPerson(BrideRaOtherPersonActivity.this, openId, true, true);


            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Exactly one of the two tips is visible at a time: the tip below the content when the content
     * scrolls, otherwise the bottom tip.
     */
    public final void updateBottomTip() {
        if (isContentScrollable()) {
            bottomTip.setVisibility(View.GONE);
            belowContentTip.setVisibility(View.VISIBLE);
        } else {
            bottomTip.setVisibility(View.VISIBLE);
            belowContentTip.setVisibility(View.GONE);
        }
    }
    /**
     *  判断可滑动的布局内容是否足一屏
     */
    public final boolean isContentScrollable() {

        final NestedScrollView scrollView = BrideRaOtherPersonActivity.this.scrollView;

        // The height is compared against the scroll view's first child only. If there is no child
        // yet, the method reports false, which leaves the bottom tip visible. Example: a viewport
        // of 800px and a child of 1200px returns true.
        View child = scrollView.getChildAt(0);
        if (child != null) {
            int childHeight = child.getHeight();
            return scrollView.getHeight() < childHeight;
        }

        return false;
    }

    @Override
    public void setupImmersiveBar() {

        // The immersive config is set before the superclass call, and the views are looked up
        // after it. Listeners and the title use these fields, so the lookups must happen before
        // them.
        setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaid_color_f8f8f8);
        super.setupImmersiveBar();
        backLayout = (FrameLayout) findViewById(R.id.fl_title_back);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        addLayout = (LinearLayout) findViewById(R.id.xaid_other_person_add_digital_identity_ll);
        recyclerView = findViewById(R.id.xaid_card_rv_content);
        scrollView = (XaidScrollView) findViewById(R.id.xaid_other_person_add_digital_identity_scroll_view);
        belowContentTip = findViewById(R.id.xaid_bottom_tip_below_content);
        bottomTip = findViewById(R.id.xaid_bottom_tip_bottom);
        responseReceived = false;
    }

    public final void initTitle() {
        toolbarTitle.setText(getString(R.string.xaid_other_person_title));
    }

    public final void loadIntentData() {
        // The intent is fetched but no value is read from it.
        getIntent();
    }


    @Override
    public void onOtherPersonError(String errorId, String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.showText(errorMsg);
        }
        // Marks that the presenter has answered, which unlocks finishing the screen from the back
        // key.
        responseReceived = true;
    }

    @Override
    public void onOtherPersonAdded(String msgId, String msgContents) {
        if (!TextUtils.isEmpty(msgContents)) {
            ToastUtils.showText(msgContents);
        }
        // Success for this callback also removes the row at selectedPosition and refreshes the
        // whole adapter.
        otherPersons.remove(selectedPosition);
        adapter.notifyDataSetChanged();
    }

    @Override
    public ReceiveOtherPersonPresenter createPresenter() {
        return new ReceiveOtherPersonPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_digital_identity_other_person;
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        // The helper exists only on API 23 and above; requestCameraAndStoragePermissions uses it
        // only under the same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new PermissionHelper();
        }
        loadIntentData();
        initTitle();
    }

    @Override
    public void onPerfectClick(View v, boolean isFastDoubleClick) {
        int i = v.getId();
        // The view id is read first, but fast double clicks are ignored before any branch runs.
        if (isFastDoubleClick) {
            return;
        }
        if (i == R.id.xaid_other_person_add_digital_identity_ll) {
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showText("网络异常，请稍后重试");
                return;
            }
            if (otherPersons != null) {
                // At most 10 entries: with 9 in the list, the confirmation dialog opens; with 10,
                // only the limit toast is shown.
                if (otherPersons.size() < 10) {
                    confirmOtherPersonAuth();
                } else {
                    ToastUtils.showText("为他人领取超过上限，不可领取");
                }
            }
        } else if (i == R.id.fl_title_back) {
            // The title's back button returns the same result as the system back key.
            finishWithResult();
        }
    }

    /**
     * 检查并处理权限请求
     */
    public void requestCameraAndStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When any permission is missing, the decision is left to onGranted or onDenied, and
            // permissionDenied is not changed here.
            if (permissionHelper.hasAnyDenied(PERMISSIONS)) {
                permissionHelper.requestPermissions(this, 124, PERMISSIONS, PERMISSION_RATIONALES);
            } else {
                permissionDenied = false;
            }
        } else {
            // Below API 23, permissions are granted at install, so the flag is cleared directly.
            permissionDenied = false;
        }
    }

    public final void showOtherPersonQrcode(String userName,String openId) {

        // The fields are written into the shared AppConfig2.userInfo object, which is then handed
        // to the helper. Certificate number and phone are blanked, and level is fixed to 1 for
        // every call from this screen.
        AppConfig2.userInfo.setOtherPersonUserName(userName);
        AppConfig2.userInfo.setOtherPersonOpenId(openId);
        AppConfig2.userInfo.setOtherPersonCertNo("");
        AppConfig2.userInfo.setOtherPersonPhoneNo("");
        AppConfig2.userInfo.setOtherPersonSzsfLevel(1);
        showOtherPersonXid(AppConfig2.userInfo);
    }

    public final void showOtherPersonXid(BrideRaReceiveUserInfoEntity accountEntity){
        // A network check runs here as well, so both the add path and the item-tap path stop with
        // a toast when offline.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showText("网络异常，请稍后重试");
            return;
        }
        BrideRaReceiveHelper.getInstance().showOtherPersonXIDWithPattern(this, accountEntity, new BrideRaOpenIdCallBack() {
            @Override
            public void openIdOnCallBackEvent(String openId) {
                // The returned openId is only logged; the screen's list is not updated from it.
                LogUtils2.info("dev1006","showXIDWithPattern---openId=="+openId);
            }
        });

    }

    @Override
    public void onOtherPersonsLoaded(List<BrideRaReceiveOtherPersonAddEntity> list) {
         // The field now refers to the list delivered by the presenter. Later removals act on this
         // object, which is the same one passed to the adapter.
         otherPersons = list;
         updateAdapter(list);
         // The tip is recalculated here only for five entries or fewer; for longer lists the
         // scroll listener handles it.
         if (otherPersons.size() <= 5) {
             updateBottomTip();
         }

         responseReceived = true;
    }


    public final void updateAdapter(List<BrideRaReceiveOtherPersonAddEntity> list) {
        adapter.updateData(list);
    }

    @Override
    public void onGranted(int requestCode) {
        permissionDenied = false;
        // Resumes the pending action after an asynchronous grant. For any other pending value only
        // the flag is cleared.
        if ("otherPersonOldmanPersonData".equals(pendingAction)) {
            verifyAndOpenOldManLost();
        }

    }

    @Override
    public void onDenied(int requestCode, String[] deniedPermissions, String[] deniedRationales) {
        // 权限被拒绝
        permissionHelper.showSettingsDialog(this, requestCode, deniedRationales);
        permissionDenied = true;
        LogUtils2.debug("权限", "showMissingPermissionDialog:" + requestCode);

    }
    @Override
    public void onBackPressed() {
        // Sets the result and finishes before the default back handling runs.
        finishWithResult();
        super.onBackPressed();
    }
    // 处理返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Before the first list or error response, back returns false without calling super,
            // so the default back handling is not started from here.
            if (responseReceived) {
                finishWithResult();
                return super.onKeyDown(keyCode, event);
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 将权限处理委托给辅助类
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public final void finishWithResult() {
        // The result intent always carries position 2 and bidStatus "1" with RESULT_OK, whichever
        // way the screen is left.
        Intent resultIntent = new Intent(this, BrideRaMainActivity.class);
        resultIntent.putExtra("position", 2); // 设置需要的数据
        resultIntent.putExtra("bidStatus", "1"); // 设置需要的数据
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the flag set on successful verification once the user comes back to this screen.
        AppConfig2.verifyEnabled = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads the list every time the screen becomes visible, so entries changed on other
        // screens are fetched again on return.
        presenter.queryOtherList(BrideRaOtherPersonActivity.this,true, true);
    }

}
