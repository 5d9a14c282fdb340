/*
 * Shows the host activity's hardware-carrier list and handles the unbind, report-loss and
 * cancel-report clicks. Before acting on a click it makes sure camera and storage permissions are
 * granted. The adapter reads the activity's hardCarrierList directly, and the activity's
 * data-change listener only triggers a redraw. startCarrierAction records lastAction and runs
 * checkPermissions; onFaceCheckReady follows at once when needsPermission is false, or later from
 * onGranted. A bottom tip floats at the screen bottom or sits below the content, depending on
 * whether the scroll view's content is taller than the view.
 */
package com.lorriren.xaid.module.receive.view.fragment;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.mvp.BaseMvpFragment;
import com.lorriren.xaid.common.widget.XaidScrollView;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveCarrierManageEntity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaCarrierManageActivity;
import com.lorriren.xaid.module.receive.view.adapter.XaidHardCarrierManageAdapter;

import app.ui.mvp.BasePresenter;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.logging.LogUtils2;

public class XaidHardCarrierFragment extends BaseMvpFragment implements XaidHardCarrierManageAdapter.CarrierItemClickListener, PermissionCallback {

    /**
     * These are requested together under request code 124. PERMISSION_NAMES matches this array by
     * index and goes to the helper with it.
     */
    public static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static final String[] PERMISSION_NAMES = {
            "拍照权限，",
            "写入权限"
    };

    public RecyclerView recyclerView;
    public BrideRaCarrierManageActivity activity;
    public XaidHardCarrierManageAdapter adapter;

    public XaidScrollView scrollView;
    public RelativeLayout bottomTipBelowContent;
    public RelativeLayout bottomTipLayout;
    /**
     * Starts true. It is cleared when the check finds nothing to request or a request is granted,
     * and set again on denial.
     */
    public boolean needsPermission=true;
    public PermissionHelper permissionHelper;
    /**
     * onGranted checks this tag, so only a grant that follows startCarrierAction continues to
     * onFaceCheckReady.
     */
    public String lastAction;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        activity = (BrideRaCarrierManageActivity) getActivity();
        super.onActivityCreated(savedInstanceState);
    }

    @Override public int getLayoutId() { return R.layout.xaid_activity_digital_identity_hard_carrier_manage; }
    @Override public void onViewCreated2(View view) {
        recyclerView = view.findViewById(R.id.xaid_soft_carrier_manage_recycler_view);
        scrollView = view.findViewById(R.id.xaid_soft_carrier_manage_scroll_view);
        bottomTipBelowContent = view.findViewById(R.id.xaid_bottom_tip_below_content);
        bottomTipLayout = view.findViewById(R.id.xaid_bottom_tip_bottom);
    }
    @Override public BasePresenter createPresenter() { return null; }

    @Override
    public void onCreate3(Bundle savedInstanceState) {
        // The helper exists only on API 23 and above, the same versions on which checkPermissions
        // uses it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new PermissionHelper();
        }
        // The list is shown or hidden once here, based on whether the host has any carriers.
        if(activity.hardCarrierList.size()>0){
            recyclerView.setVisibility(View.VISIBLE);
        }else{
            recyclerView.setVisibility(View.GONE);
        }

        // With 8 or fewer carriers the tip is placed now; with more, placement waits for the first
        // scroll callback.
        if (activity.hardCarrierList.size()<=8) {

            updateBottomTip();
        }

        // The adapter shares the activity's list, so edits the host makes to it show up after
        // notifyDataSetChanged below.
        adapter = new XaidHardCarrierManageAdapter(activity.hardCarrierList);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        // Every scroll movement and every scroll-state change recomputes where the bottom tip
        // goes.
        scrollView.setOnScrollChanged(new XaidScrollView.OnScrollChangedListener() {

            @Override
            public void onScrollChanged(int scrollX, int scrollY, int oldX, int oldY) {
                updateBottomTip();
            }

            @Override
            public void onScrollStateChanged(boolean canScroll) {
                updateBottomTip();
            }
        });
        adapter.setOnItemClickListener(this);
        activity.setOnHardCarrierDataChangeListener(new BrideRaCarrierManageActivity.OnCarrierDataChangeListener() {
            @Override
            public void onCarrierDataChanged() {
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void bindListeners() {

    }

    @Override
    public void onItemClick(BrideRaReceiveCarrierManageEntity entity, int position,  String currentType) {
        // All three action labels lead to the same permission path; any other label is ignored.
        if ("解绑".equals(currentType)) {
            startCarrierAction();
        } else if ("挂失".equals(currentType)) {
            startCarrierAction();
        }else if ("解挂".equals(currentType)) {
            startCarrierAction();
        }
    }
    public final void startCarrierAction() {
        lastAction = "startMeldaVikFace";
        checkPermissions();
        // Below API 23 no runtime check is needed, so checkPermissions clears the flag and
        // onFaceCheckReady is called from here.
        if (!needsPermission) {
            onFaceCheckReady();
        }
    }
    public void checkPermissions() {
        // Android 6.0+ 需要动态权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When any permission is missing, a request goes out and its outcome comes back
            // through onGranted or onDenied.
            if (permissionHelper.hasAnyDenied(REQUIRED_PERMISSIONS)) {
                permissionHelper.requestPermissions(this, 124, REQUIRED_PERMISSIONS, PERMISSION_NAMES);
            } else {
                needsPermission=false;

            }
        } else {
            needsPermission=false;
        }
    }

    public final void onFaceCheckReady() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes this fragment as the callback so the helper's result reaches onGranted or
        // onDenied.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
    public final boolean isContentOverflowing() {
        View child = scrollView.getChildAt(0);
        if (child != null) {
            int contentHeight = child.getHeight();
            int scrollViewHeight = scrollView.getHeight();
            // Content overflows when the first child is taller than the viewport. Example: 1400 px
            // of content in a 1200 px view gives true and the tip below the content. Before layout
            // both heights are 0, which gives false and the floating tip, as does an empty scroll
            // view.
            return scrollViewHeight < contentHeight;
        }
        return false;
    }

    /**
     * 更新底部提示显示状态
     */
    public final void updateBottomTip() {
        if (isContentOverflowing()) {
            // 内容溢出，显示下推的tip
            bottomTipLayout.setVisibility(View.GONE);
            bottomTipBelowContent.setVisibility(View.VISIBLE);
        } else {
            // 内容未溢出，显示悬浮在底部的tip
            bottomTipLayout.setVisibility(View.VISIBLE);
            bottomTipBelowContent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDenied(int requestCode, String[] permanentlyDeniedPermissions, String[] allDeniedPermissions) {
        // Shows the settings prompt for every denied permission and sets the flag again, so the
        // next action checks once more.
        permissionHelper.showSettingsDialog(activity, requestCode, allDeniedPermissions);
        needsPermission=true;

        LogUtils2.log("权限", "showMissingPermissionDialog:"+requestCode);
    }
    @Override
    public void onGranted(int requestCode) {
        needsPermission=false;

        if("startMeldaVikFace".equals(lastAction)){
            onFaceCheckReady();
        }
    }

    @Override
    public void onViewStateChanged(View view, boolean isFastDoubleClick) {
    }
}
