/*
 * Lists the host activity's softCarrierList and keeps a footer tip either directly under the list
 * or pinned to the bottom, depending on whether the content overflows the scroll view. An unbind
 * click goes through onUnbind and startFaceVerification into a permission check. If a permission
 * request is needed, onGranted resumes the flow. requestCarrierProcess then queries the face
 * config for "carries-unbind" and passes the uid to the activity's onCarrierSelected. The activity
 * calls back through its change listener so the adapter redraws.
 */
package com.lorriren.xaid.module.receive.view.fragment;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.mvp.BaseMvpFragment;
import com.lorriren.xaid.common.widget.XaidScrollView;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveCarrierManageEntity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaCarrierManageActivity;
import com.lorriren.xaid.module.receive.view.adapter.XaidSoftCarrierManageAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import app.permission.PermissionHelper;
import app.permission.PermissionCallback;
import app.face.live.FaceVerifier;
import app.identity.auth.SignVerifier;
import app.logging.LogUtils2;
import app.ui.mvp.BasePresenter;

/**
 * Lists the software carriers held by BrideRaCarrierManageActivity. Unbinding requires
 * permissions, then a face-config query; the result is handed back to the activity.
 */
public class XaidSoftCarrierFragment extends BaseMvpFragment implements XaidSoftCarrierManageAdapter.CarrierUnbindListener, PermissionCallback {
    /**
     * Created only on API 23 and above; code that uses it is reached only after a runtime
     * permission request.
     */
    public PermissionHelper permissionHelper;
    public static final String[] requiredPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] permissionRationales = new String[]{"拍照权限，", "写入权限"};
    /**
     * Starts true. requestCameraPermission sets it to false when nothing is denied or when running
     * below API 23, and onDenied sets it back to true.
     */
    public boolean permissionReady = true;// 为 true 时表示权限尚未全部授予
    /**
     * Set by startFaceVerification so that onGranted knows to continue into requestCarrierProcess.
     */
    public String pendingAction;
    /**
     * The selection is saved here because the permission prompt and the face query both finish
     * asynchronously, after onUnbind has returned.
     */
    public int selectedPosition;
    public String processType;
    public BrideRaReceiveCarrierManageEntity selectedCarrier;
    public RecyclerView carrierList;// 介质列表
    public XaidSoftCarrierManageAdapter carrierAdapter;
     public XaidScrollView scrollView;
     public RelativeLayout belowContentTip;// 默认列表下面的提示
     public RelativeLayout bottomTip;// 默认列表底部的提示
    public BrideRaCarrierManageActivity carrierManageActivity;


    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_digital_identity_soft_carrier_manage;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void setListeners() {
        scrollView.setOnScrollChanged(new XaidScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                refreshBottomTip();
            }

            @Override
            public void onScrollStateChanged(boolean scrollable) {
                refreshBottomTip();
            }
        });
        carrierAdapter.setOnItemClickListener(this);
        // The adapter was built over the activity's softCarrierList, so a change notification from
        // the activity is enough to redraw it.
        carrierManageActivity.setOnSoftCarrierDataChangeListener(new BrideRaCarrierManageActivity.OnCarrierDataChangeListener() {
            @Override
            public void onCarrierDataChanged() {
                carrierAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        carrierManageActivity = (BrideRaCarrierManageActivity) getActivity();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initViews(View view) {
        carrierList = view.findViewById(R.id.xaid_soft_carrier_manage_recycler_view);
        scrollView = view.findViewById(R.id.xaid_soft_carrier_manage_scroll_view);
        belowContentTip = view.findViewById(R.id.xaid_bottom_tip_below_content);
        bottomTip = view.findViewById(R.id.xaid_bottom_tip_bottom);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new PermissionHelper();
        }
        if (carrierManageActivity.softCarrierList.size() > 0) {
            carrierList.setVisibility(View.VISIBLE);
        } else {
            carrierList.setVisibility(View.GONE);
        }
        // With eight or fewer carriers the tip is placed now; longer lists rely on the scroll
        // listener to place it.
        if (carrierManageActivity.softCarrierList.size() <= 8) {
            refreshBottomTip();
        }
        carrierAdapter = new XaidSoftCarrierManageAdapter(carrierManageActivity.softCarrierList);
        carrierList.setLayoutManager(new LinearLayoutManager(carrierManageActivity));
        carrierList.setAdapter(carrierAdapter);
    }

    /**
     * Scrollable means the first child is taller than the scroll view. For example, a 1200 px
     * child in an 800 px view gives true; no child gives false.
     */
    public final boolean isContentScrollable() {
        boolean scrollable = false;
        NestedScrollView nestedScrollView = scrollView;
        View child = nestedScrollView.getChildAt(0);
        if (child != null) {
            int contentHeight = child.getHeight();
            if (nestedScrollView.getHeight() < contentHeight) {
                scrollable = true;
            } 
        }
        return scrollable;
    }

    public final void refreshBottomTip() {// 内容可滚动时提示显示在列表下方，否则固定在底部
        boolean isOverBottom = isContentScrollable();
        if (isOverBottom) {
            bottomTip.setVisibility(View.GONE);
            belowContentTip.setVisibility(View.VISIBLE);
        } else {
            bottomTip.setVisibility(View.VISIBLE);
            belowContentTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUnbind(BrideRaReceiveCarrierManageEntity carrierManageEntity, int position, String operateType) {
        selectedCarrier = carrierManageEntity;
        selectedPosition = position;
        // Other operate types only record the selection and start nothing.
        if ("解绑".equals(operateType)) {
            processType = "carrierUnbind";
            startFaceVerification();
        }
    }

    
    /**
     * If a permission request is still pending, permissionReady stays true and this returns;
     * onGranted picks the flow up later. Otherwise the flow goes straight on to the config query.
     */
    public final void startFaceVerification() {
        pendingAction = "startMeldaVikFace";
        requestCameraPermission();
        if (permissionReady) {
            return;
        }
        requestCarrierProcess();
    }

    public void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // hasAnyDenied returning false means every permission is already granted, so no dialog
            // is shown.
            if (!permissionHelper.hasAnyDenied(requiredPermissions)) {
                permissionReady = false;
                return;
            }
            permissionHelper.requestPermissions(this,
                    124,
                    requiredPermissions,
                    permissionRationales);
        } else {
            permissionReady = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper reads the grant results and calls onGranted or onDenied on this fragment.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    
    @Override
    public void onGranted(int requestCode) {
        
        // The flag is cleared first, and the flow resumes only for the action that started the
        // request.
        permissionReady = false;
        if ("startMeldaVikFace".equals(pendingAction)) {
            requestCarrierProcess();
        }
    }

    @Override
    public void onDenied(int requestCode, String[] permissions, String[] deniedPermissions) {
        // The flag stays true, so the next unbind attempt checks permissions again and asks again.
        permissionHelper.showSettingsDialog(carrierManageActivity, requestCode, deniedPermissions);
        permissionReady = true;
        LogUtils2.log("权限", "showMissingPermissionDialog:" + requestCode);
    }

    public final void requestCarrierProcess() {
        try {
            JSONObject jsonData = new JSONObject();
            // Only carrierUnbind maps to a code ("carries-unbind"). Otherwise processCode stays
            // null, and org.json's put with a null value leaves the key out.
            String processCode = null;
            if ("carrierUnbind".equals(processType)) {
                processCode = "carries-unbind";
            }
            jsonData.put("processEn", processCode);
            FaceVerifier.getInstance().queryFaceConfig(carrierManageActivity, jsonData, new FaceVerifier.FaceResultCallback() {
                @Override
                public void onResult(boolean success, String uid, boolean needTimestampUpdate, String resultCode, String resultMsg) {
                    // On success, the timestamp flag and sourceType are stored on the activity
                    // before the handover. On failure, only the SignVerifier loading indicator is
                    // dismissed.
                    if (success) {
                        carrierManageActivity.needTimestampUpdate = needTimestampUpdate;
                        carrierManageActivity.sourceType = "fromSoftCarrier";
                        if ("carrierUnbind".equals(processType)) {
                            handleCarrierOperation(uid);
                        } 
                    } else {
                        SignVerifier.getInstance().dismissLoading();
                    }
                }
            }, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void handleCarrierOperation(String uid) {
        // Passes the saved carrier, its position, the process type and the face uid to the
        // activity, which carries out the operation.
        carrierManageActivity.onCarrierSelected(selectedCarrier, selectedPosition, processType, uid);
    }

    @Override
    public void onPerfectClick(View v, boolean fastClick) {
    }
}
