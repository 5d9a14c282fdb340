/*
 * Shows whether the user has a digital RMB wallet bound, and lets them add one, unbind it, or
 * apply to the whitelist. The view lookups in initImmersiveBar feed initData, which reads intent
 * extras and the serialized status entity and then calls renderWhiteListStatus to toggle the card,
 * add, apply and web sections. Click handling opens BrideRaWhiteListActivity or runs the unbind
 * flow: a confirm popup, a security-code state query, then either password entry or a
 * camera-permission gate before the set-password prompt. Presenter results arrive through
 * onWhiteListStatus, onWhiteListFailed and refreshWhiteList.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.mvp.BaseEwalletActivity;
import com.lorriren.xaid.module.receive.bean.BrideRaCurrencyWhiteListStatusEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;
import com.lorriren.xaid.webview.X5WebView;

import org.json.JSONException;
import org.json.JSONObject;

import app.identity.auth.PayPasswordManager;
import app.bridera.wallet.CurrencyWhiteListPresenter;
import app.identity.callback.DigitalIdWhiteListView;
import app.api.endpoints.AppConfig2;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import dialog.AlertDialogs;
import app.logging.ToastUtils;

/**
 * Acts as its own presenter view and permission callback, so presenter responses and permission
 * grants come back into the methods below.
 */
public class BrideRaCurrencyActivity extends BaseEwalletActivity<DigitalIdWhiteListView,CurrencyWhiteListPresenter> implements DigitalIdWhiteListView , PermissionCallback {

    public FrameLayout  titleBackLayout ;
    public TextView  titleText;
    public LinearLayout addCurrencyLayout;
    public CardView currencyCard ;
    public PopupWindow  unbindPopup ;
    public TextView unbindText;
    public LinearLayout applyLayout;
    public TextView bankCardNoText;
    /**
     * Set only by renderWhiteListStatus and cleared by refreshWhiteList; it decides whether the
     * apply section may be shown.
     */
    public boolean hasWallet;
    public X5WebView   webView ;
    public LinearLayout  applyPartLayout ;
    /**
     * Both flags keep their default of 0 unless the intent's errorCode is "0"; a value of 0 hides
     * the related section.
     */
    public int  applyLinkIsShow ;
    public  int   noteContentIsShow ;
    /**
     * When non-empty, this overrides noteContentIsShow: renderWhiteListStatus makes the web view
     * visible and loads this URL.
     */
    public  String  webUrl  = null ;
    public PermissionHelper permissionHelper;
    /**
     * Parallel to permissionDescriptions: each index pairs a permission with the text passed to
     * the request.
     */
    public static final String[] cameraPermissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] permissionDescriptions = {"拍照权限，", "写入权限"};
    /**
     * Starts true and is only ever set to false, either when nothing is denied, when running below
     * API 23, or after a grant.
     */
    public boolean needPermission = true;
    /**
     * onGranted acts only when this holds "setSafePwd", which authenticate sets before asking for
     * permissions.
     */
    public String pendingAction;
    public  BrideRaCurrencyWhiteListStatusEntity   whiteListStatus ;
    /**
     * Read once from AppConfig2 in initData, so later changes to that static value are not seen
     * here; both request builders dereference it.
     */
    public BrideRaReceiveUserInfoEntity userInfo;
    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_digital_currency_layout;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The URL and the display flags are taken only when the caller passed errorCode "0";
        // otherwise the sections fall back to hidden and no URL is loaded.
        if("0".equals(getIntent().getStringExtra("errorCode"))){
           webUrl  =  getIntent().getStringExtra("webUrl") ;
           applyLinkIsShow =  getIntent().getIntExtra("applyLinkIsShow", 0) ;
           noteContentIsShow = getIntent().getIntExtra("noteContentIsShow",0) ;
        }
        // Below API 23 the helper stays null, so requestCameraPermissions checks the SDK level
        // before using it.
        if (Build.VERSION.SDK_INT >= 23) {
            permissionHelper = new PermissionHelper();
        }
        // renderWhiteListStatus reads maskedWalletId directly, so this extra must be present or
        // rendering throws.
        whiteListStatus    =  (BrideRaCurrencyWhiteListStatusEntity)getIntent().getSerializableExtra("whiteListStatusEntity");
        titleText.setText("数字人民币");
        userInfo  =  AppConfig2.userInfo ;
        renderWhiteListStatus(whiteListStatus);
    }

    @Override
    public void initImmersiveBar() {
        setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaidColorTransparent);
        super.initImmersiveBar();
        // initData writes to titleText and renderWhiteListStatus uses the other views, so these
        // lookups must be done before initData runs.
        titleBackLayout =  findViewById(R.id.fl_title_back) ;
        titleText  =  findViewById(R.id.toolbar_title) ;
        addCurrencyLayout  = findViewById(R.id.xaid_ll_add_digital_currency) ;
        currencyCard = findViewById(R.id.xaid_cv_digital_currency) ;
        unbindText = findViewById(R.id.xaid_tv_unbind_digital_currency) ;
        applyLayout  = findViewById(R.id.ll_apply_digital_currency) ;
        bankCardNoText =  findViewById(R.id.xaid_tv_bank_card_no) ;
        webView  = findViewById(R.id.xaid_digital_identity_webview) ;
        applyPartLayout = findViewById(R.id.ll_apply_digital_currency_part) ;
    }




    @Override
    public void addListeners() {
        titleBackLayout.setOnClickListener(this);
        addCurrencyLayout.setOnClickListener(this);
        unbindText.setOnClickListener(this);
        applyLayout.setOnClickListener(this);
    }

    /**
     * Sends only the openId to presenter.queryWalletRegistration; it is called when the password
     * dialog is cancelled.
     */
    public final    void  loadWhiteListStatus(){
        JSONObject   resultObject = new JSONObject() ;
        try {
            // Android's JSONObject.put removes the key for a null value, so a missing openId sends
            // an empty object rather than throwing.
            resultObject.put("openId" , userInfo.getOpenId()) ;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        presenter.queryWalletRegistration(this, resultObject);
    }
    /**
     * Despite its name, this sends the openId to presenter.queryWhiteListStatus, passing
     * showLoading through; it is called after a child screen returns RESULT_OK.
     */
    public final    void    bindWallet(boolean showLoading){
        JSONObject   resultObject = new JSONObject() ;
        try {
            resultObject.put("openId" , userInfo.getOpenId()) ;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        presenter.queryWhiteListStatus(this,resultObject,showLoading);
    }
    /**
     * 打开数字人民币白名单
     */
    public final   void  openApplyWhiteList(){
        Intent    intent = new Intent(this, BrideRaWhiteListActivity.class) ;
        intent.putExtra("pageName", "applyOpenWhiteListPage") ;
        startActivity(intent);
    }
    @Override
    public CurrencyWhiteListPresenter createPresenter() {
        return new CurrencyWhiteListPresenter();
    }

    @Override
    public void onPerfectClick(final View v, boolean isFastClick) {
        final int id = v.getId();
        // Rapid repeat taps are dropped before any branch runs.
        if(isFastClick) return ;
        /*标题栏返回*/
        if (id == R.id.fl_title_back) {
            // RESULT_OK is returned on back so the caller can react to a possible binding change.
            setResult(RESULT_OK);
            finish();
        }else if(id == R.id.xaid_ll_add_digital_currency){
            Intent    intent = new Intent(this, BrideRaWhiteListActivity.class) ;
            intent.putExtra("pageName", "addDigitalWalletPage") ;
            // Request code 41; onActivityResult does not check the code, and any RESULT_OK from a
            // child triggers bindWallet(true).
            startActivityForResult(intent,41);

        }else if(id == R.id.xaid_tv_unbind_digital_currency){
            // The popup is built on the first click and cached; later clicks show the cached
            // instance centred on its own content view.
            if(unbindPopup ==  null){
                unbindPopup   =  AlertDialogs.createPopupDialog(this, "是否解绑数字人民币" , true, "确定", "取消", true, new AlertDialogs.ConfirmCancelListener() {
                    @Override
                    public void onConfirm() {

                                // Confirming first asks whether a security password exists; the
                                // boolean decides in authenticate between password entry and the
                                // set-password path.
                                PayPasswordManager.getInstance().querySecurityCodeState(BrideRaCurrencyActivity.this, true, true, new PayPasswordManager.QueryCallback() {

                                    @Override
                                    public void onQueryResult(boolean hasSafePassword) {
                                        authenticate(hasSafePassword);
                                    }
                                    @Override
                                    public void onQueryFailed(String errorMessage, String errorDetail) {
                                        if (!TextUtils.isEmpty(errorMessage)) {
                                            ToastUtils.showText(errorMessage);
                                        } else {
                                            ToastUtils.showText("服务器接口异常");
                                        }
                                    }
                                });


                    }

                    @Override
                    public void onCancel() {

                    }
                });
             }else{
                unbindPopup.showAtLocation(unbindPopup.getContentView(), Gravity.CENTER,0,0);
             }
        }else if(id == R.id.ll_apply_digital_currency){
            openApplyWhiteList() ;
        }
    }

    /**
     * With a password, it shows the login dialog, and cancelling that dialog reloads the
     * registration state. Without one, it routes through the camera permission gate to
     * showSetSafePwdDialog.
     */
    public final void authenticate(boolean hasSafePassword) {
        if(hasSafePassword){
            PayPasswordManager.getInstance().showLoginDialog(this, new PayPasswordManager.ResultCallback() {
                @Override
                public void onStepChanged(int step) {
                    // Any step change opens a confirm dialog whose callbacks do nothing.
                    PayPasswordManager.getInstance().showConfirmDialog(BrideRaCurrencyActivity.this, new PayPasswordManager.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                        }
                        @Override
                        public void onCancel() {
                        }
                    });
                }
                @Override
                public void onSuccess() {

                }
                @Override
                public void onFailure(String errorMessage, String errorDetail) {
                    if(!TextUtils.isEmpty(errorMessage)){
                        ToastUtils.showText(errorMessage);

                    }else{
                        ToastUtils.showText("服务器接口异常");
                    }
                }
            }, new PayPasswordManager.DialogListener() {
                @Override
                public void onDialogShown() {

                }

                @Override
                public void onDialogCancelled() {
                  loadWhiteListStatus();
                }

                @Override
                public void onPasswordSubmitted() {

                }

                @Override
                public void onForgotPassword() {

                }
            });
        }else {

            pendingAction = "setSafePwd";
            requestCameraPermissions();
            // If permissions were already held, or the device is below API 23,
            // requestCameraPermissions cleared needPermission, so the dialog shows right away.
            // Otherwise onGranted shows it later.
            if (!needPermission) {
                showSetSafePwdDialog();
            }

        }

    }

    /**
     * "去设置" starts verification with code 22, and only step 22 opens the follow-up confirm dialog.
     * "放弃", success and failure all take no action here.
     */
    public final void showSetSafePwdDialog() {
        AlertDialogs.createPopupDialog(this, "您未设置安全密码，请先设置安全密码", true, "去设置", "放弃", true, new AlertDialogs.ConfirmCancelListener() {

            @Override
            public void onConfirm() {
                PayPasswordManager.getInstance().startVerification(BrideRaCurrencyActivity.this, 22, new PayPasswordManager.ResultCallback() {
                    @Override
                    public void onStepChanged(int step) {
                        if(22 == step){
                            PayPasswordManager.getInstance().showConfirmDialog(BrideRaCurrencyActivity.this, new PayPasswordManager.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                }
                                @Override
                                public void onCancel() {
                                }
                            });
                        }
                    }
                    @Override
                    public void onSuccess() {

                    }
                    @Override
                    public void onFailure(String errorMessage, String errorDetail) {
                    }
                });
            }
            @Override
            public void onCancel() {

            }
        });
    }
    //获取权限
    public void requestCameraPermissions() {
        // Requests both permissions at once if any is denied, with request code 124. The result
        // reaches onGranted through permissionHelper.
        if (Build.VERSION.SDK_INT >= 23) {
            if (permissionHelper.hasAnyDenied(cameraPermissions)) {
                permissionHelper.requestPermissions(this, 124, cameraPermissions, permissionDescriptions);
            } else {
                needPermission = false;
            }
        } else {
            needPermission = false;
        }
    }

    @Override
    public void onGranted(int requestCode) {
        // The grant is ignored unless the set-password flow asked for it, so a grant from any
        // other source does not open the dialog.
        if ("setSafePwd".equals(pendingAction)){
            needPermission = false;
            showSetSafePwdDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions, int[] grantResults) {
        // The system callback goes straight to the helper, which reports back through this
        // activity's PermissionCallback methods.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions,
                grantResults, this);
    }
    /**
     * The parameter shadows the field of the same name, so results from the presenter are rendered
     * but not stored in the field.
     */
    public final  void renderWhiteListStatus(BrideRaCurrencyWhiteListStatusEntity whiteListStatus ){
        // 是否已绑定钱包
        if(!TextUtils.isEmpty(whiteListStatus.maskedWalletId)){
            hasWallet = true ;
            currencyCard.setVisibility(View.VISIBLE);
            addCurrencyLayout.setVisibility(View.GONE);
            bankCardNoText.setText(whiteListStatus.maskedWalletId);
        }else{
            hasWallet = false ;

            currencyCard.setVisibility(View.GONE);
            addCurrencyLayout.setVisibility(View.VISIBLE);
        }
        //显示申请部分
        if(applyLinkIsShow == 0 || hasWallet){
            applyPartLayout.setVisibility(View.GONE);
        }else{
            applyPartLayout.setVisibility(View.VISIBLE);
        }
        //显示底部展示内容
        if(noteContentIsShow == 0){
            webView.setVisibility(View.GONE);
        }else{
            webView.setVisibility(View.VISIBLE);
        }
        // A non-empty URL forces the web view visible even when noteContentIsShow is 0 hid it just
        // above. For example, noteContentIsShow=0 with a URL still displays and loads the page.
        if(!TextUtils.isEmpty(webUrl)){
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(webUrl);
        }


    }

    @Override
    public void onWhiteListFailed(String errorCode, String errorMsg) {
        if(!TextUtils.isEmpty(errorMsg)){
            ToastUtils.showText(errorMsg);
        }else{
            ToastUtils.showText("服务器接口异常");
        }
    }

    @Override
    public void onWhiteListStatus(BrideRaCurrencyWhiteListStatusEntity whiteListStatus) {
        renderWhiteListStatus(whiteListStatus);
    }

    @Override
    public void refreshWhiteList() {
        // Resets the screen to the unbound state locally without a new query; the visibility of
        // the apply section is left as it was.
        ToastUtils.showText("解绑成功");
        currencyCard.setVisibility(View.GONE);
        addCurrencyLayout.setVisibility(View.VISIBLE);
        hasWallet = false ;
        currencyCard.setVisibility(View.GONE);
        addCurrencyLayout.setVisibility(View.VISIBLE);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code and data are ignored; any successful return re-queries the whitelist
        // status with the loading indicator shown.
        if(resultCode  ==  RESULT_OK){
             bindWallet(true);
        }
    }
}
