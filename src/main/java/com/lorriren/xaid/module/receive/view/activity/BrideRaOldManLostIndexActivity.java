/*
 * Lists the categories of an elderly person's data (basic info, emergency contact, address,
 * personal data, medical records, personal authorization) and opens a separate screen for each. On
 * creation it reads the name extra and uses it in the title when AppConfig2.verifyEnabled is set.
 * It then asks BrideRaSceneAuthPresenter for scene authorization, and the presenter answers
 * through this activity's SceneAuthCallback methods, where the isShow flag toggles the
 * personal-data row. Every click goes through onPerfectClick, which drops fast repeats and, for
 * any target except back, requires a network connection.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.XaidApplication;
import com.lorriren.xaid.common.mvp.BaseMvpActivity;
import com.lorriren.xaid.common.utils.xaid.NetworkUtils;
import com.lorriren.xaid.module.receive.bean.BrideRaSceneAuthEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.AppConfig2;
import app.logging.ToastUtils;
import app.bridera.wallet.BrideRaSceneAuthPresenter;
import app.identity.callback.SceneAuthCallback;

/**
 * 老人丢失个人数据界面
 */
public class BrideRaOldManLostIndexActivity
        extends BaseMvpActivity<SceneAuthCallback, BrideRaSceneAuthPresenter>
            implements SceneAuthCallback{

    ////////////////////////页面视图控件定义////////////////////////
    public FrameLayout backLayout;                 //返回
    public TextView toolbarTitle;                  //标题
    public TextView authText;                      //个人授权
    public RelativeLayout basicInfoLayout;         //基本信息
    public RelativeLayout emergencyContactLayout;  //紧急联系人
    public RelativeLayout addressLayout;           //地址
    public RelativeLayout personalDataLayout;      //个人资料
    public RelativeLayout medicalDataLayout;       //病历资料
    ////////////////////////页面数据变量参数定义////////////////////////
    public String userName;                //认领老人姓名
    //////////////////////////////////////////////////////////////////

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_oldman_lost_index;
    }

    @Override
    public BrideRaSceneAuthPresenter createPresenter() {
        return new BrideRaSceneAuthPresenter();
    }

    @Override
    public void setupImmersiveBar() {
        setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaidColorTransparent);
        super.setupImmersiveBar();
        //实例化说明
        //页面标题栏
        backLayout = (FrameLayout)findViewById(R.id.fl_title_back);
        toolbarTitle = (TextView)findViewById(R.id.toolbar_title);
        //基本信息
        basicInfoLayout = (RelativeLayout)findViewById(R.id.xaid_basic_info_rl);
        //紧急联系人
        emergencyContactLayout = (RelativeLayout)findViewById(R.id.xaid_emergency_contact_rl);
        //个人资料
        personalDataLayout = (RelativeLayout)findViewById(R.id.xaid_personal_data_title_rl);
        //地址
        addressLayout = (RelativeLayout)findViewById(R.id.xaid_address_rl);
        //个人授权
        authText = (TextView)findViewById(R.id.xaid_auth_tv);
        //病例数据
        medicalDataLayout = (RelativeLayout)findViewById(R.id.xaid_medical_data_rl);
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        // The name must be loaded before the title is built from it below.
        initUserName();
        if (AppConfig2.verifyEnabled){
            toolbarTitle.setText(userName + "的个人数据列表");
        }else{
            toolbarTitle.setText(getString(R.string.xaid_oldman_index));
        }
        // Sent on every creation; the reply arrives later through onSceneAuth or onSceneAuthError,
        // not as a return value.
        requestSceneAuth();
    }

    @Override
    public void onPerfectClick(View view, boolean isFast) {
        // Fast repeats are dropped before the network check, so a double tap neither opens two
        // screens nor shows the offline toast twice.
        if (isFast){
            return;
        }
        // This check runs before the switch and applies to every target except back. While
        // offline, the title-bar back still closes the page.
        if (view.getId() != R.id.fl_title_back && !NetworkUtils.isNetworkAvailable()){
            ToastUtils.showText("网络异常，请稍后重试");
            return;
        }
        switch (view.getId()){
            case R.id.fl_title_back:        //标题返回
                finish();
                break;
            case R.id.xaid_basic_info_rl:   //基本信息
                //老人丢失基本信息
                startActivity(new Intent(this, BrideRaOldManBasicInfoActivity.class));
                break;
            case R.id.xaid_emergency_contact_rl:    //紧急联系人
                //老人丢失紧急联系人信息
                startActivity(new Intent(this, BrideRaOldManEmergencyContactActivity.class));
                break;
            case R.id.xaid_address_rl:      //地址

                //老人丢失地址信息
                Intent addressIntent = new Intent(this, BrideRaWebviewActivity.class);
                addressIntent.putExtra("isShowTopBar",false);
                addressIntent.putExtra("webviewTitle","地址");
                addressIntent.putExtra("webviewUrl", ApiEndpoints.addressListH5);
                addressIntent.putExtra("webviewFlag","");
                addressIntent.putExtra("isShowLoadingProgress",true);
                startActivity(addressIntent);

                break;
            case R.id.xaid_auth_tv:     //个人授权
                startActivity(new Intent(this, BrideRaPersonalAuthActivity.class));
                break;
            case R.id.xaid_medical_data_rl:
                //跳转到打开病历资料界面
                openMedicalData();
                break;
        }
    }

    @Override
    public void bindListeners() {
        //标题栏返回
        backLayout.setOnClickListener(this);
        basicInfoLayout.setOnClickListener(this);
        emergencyContactLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        authText.setOnClickListener(this);
        medicalDataLayout.setOnClickListener(this);      //跳转病历资料
    }

    //接口数据回调
    @Override
    public void onSceneAuthError(String errorCode, String errorMsg) {
        showErrorToast(errorCode, errorMsg);
    }

    @Override
    public void onSceneAuth(BrideRaSceneAuthEntity.SceneAuthBean sceneAuthBean) {
        // isShow is compared as a string; values other than "0" and "1" leave the personal-data
        // row as it is.
        if ("0".equals(sceneAuthBean.isShow)){
            //隐藏个人资料
            personalDataLayout.setVisibility(View.GONE);
        }else if ("1".equals(sceneAuthBean.isShow)){
            //展示个人资料
            personalDataLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 请求场景授权信息
     */
    public final void requestSceneAuth(){
        // Builds a body of the form {"openId": ..., "scenes":
        // ["common_segment","health_code","prevent_loss"], "authAppId": ...} and hands it to the
        // presenter together with this activity as the callback.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // The same verifyEnabled flag that picks the title decides whose openId is queried:
            // the other person's when set, otherwise the user's own.
            if (AppConfig2.verifyEnabled){
                jsonObject.put("openId",AppConfig2.userInfo.getOtherPersonOpenId());
            }else{
                jsonObject.put("openId",AppConfig2.userInfo.getOpenId());
            }
            JSONArray array = new JSONArray();
            array.put("common_segment");
            array.put("health_code");
            array.put("prevent_loss");
            jsonObject.put("scenes",array);
            jsonObject.put("authAppId",XaidApplication.appId);
            presenter.loadSceneAuth(this,jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 初始化认领老人姓名
     */
    public final void initUserName(){
        userName = getIntent().getStringExtra("userName");
    }
    /**
     * 打开病历资料
     */
    public final void openMedicalData(){
        AppConfig2.isFinished = false;
        Intent intent = new Intent(this, BrideRaWebviewActivity.class);
        intent.putExtra("webviewUrl", ApiEndpoints.healthDataListH5);
        intent.putExtra("isShowTopBar",false);
        // The medical records H5 page starts for a result with request code 51, after the global
        // AppConfig2.isFinished flag has been cleared just above.
        startActivityForResult(intent, 51);
    }

}
