/*
 * Shows the result of claiming a lost elderly person. The JSON text in the intent extra
 * "oldmanVerifyResult" is parsed once from onCreate2, and its fields are written into the views
 * looked up in setupImmersiveBar. When the extra is missing or empty, only the no-data layout is
 * shown. Otherwise the details scroll view is shown, and coded gender and contact-relation values
 * are mapped to display words. No presenter is used, and the title-bar back is the only bound
 * click target.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.mvp.BaseMvpActivity;
import com.lorriren.xaid.common.widget.circleimg.XaidCircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.AppConfig2;
import app.ui.mvp.BasePresenter;
import ewallet.sdk.common.ui.image.BitmapUtils;

/**
 * 老人丢失认领成功界面
 */
public class BrideRaOldManLostIdentifyResultActivity extends BaseMvpActivity {

    ////////////////////////页面视图控件定义////////////////////////
    public FrameLayout backLayout;          //返回
    public TextView toolbarTitle;           //标题
    public TextView usernameText;           //老人姓名
    public XaidCircleImageView photoImage;  //老人照片
    public ScrollView basicInfoScroll;      //基本信息布局
    public TextView genderText;             //老人性别
    public TextView permanentAddressText;   //老人常住地址
    public TextView urgentNameText;         //老人紧急联系人姓名
    public TextView urgentPhoneText;        //老人紧急联系人电话
    public TextView urgentAddressText;      //老人紧急联系人联系地址
    public TextView urgentRelationText;     //老人紧急人联系人关系
    public LinearLayout noDataLayout;       //无数据布局
    ////////////////////////页面数据变量参数定义////////////////////////
    public JSONObject verifyResult = null;
    //////////////////////////////////////////////////////////////////

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_oldman_lost_identity_result;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void setupImmersiveBar() {
        setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaidColorTransparent);
        super.setupImmersiveBar();
        //实例化说明
        //页面标题栏
        backLayout = (FrameLayout)findViewById(R.id.fl_title_back);
        toolbarTitle = (TextView)findViewById(R.id.toolbar_title);
        //获取名称视图布局
        usernameText = (TextView)findViewById(R.id.xaid_oldman_verify_username_tv);
        //头像视图布局
        photoImage = (XaidCircleImageView)findViewById(R.id.xaid_oldman_verify_photo_iv);
        basicInfoScroll = (ScrollView)findViewById(R.id.xaid_oldman_verify_basic_info_sv);
        genderText = (TextView)findViewById(R.id.xaid_oldman_verify_gender_tv);
        permanentAddressText = (TextView)findViewById(R.id.xaid_oldman_verify_permanent_address_tv);
        urgentNameText = (TextView)findViewById(R.id.xaid_oldman_verify_urgent_username_tv);
        urgentPhoneText = (TextView)findViewById(R.id.xaid_oldman_verify_urgent_phone_tv);
        urgentRelationText = (TextView)findViewById(R.id.xaid_oldman_verify_urgent_relation_tv);
        urgentAddressText = (TextView)findViewById(R.id.xaid_oldman_verify_urgent_address_tv);
        noDataLayout = (LinearLayout)findViewById(R.id.xaid_oldman_verify_no_data);
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        //加载认领返回数据,并显示
        showVerifyResult();
        toolbarTitle.setText(getString(R.string.xaid_oldman_identify_result));
    }

    /**
     * 显示认领返回数据
     */
    public final void showVerifyResult(){
        String strVerifyResult = getIntent().getStringExtra("oldmanVerifyResult");
        // Both a missing extra (null) and an empty one count as no data, so the page shows the
        // empty layout rather than blank fields.
        if (TextUtils.isEmpty(strVerifyResult)){
            noDataLayout.setVisibility(View.VISIBLE);
            basicInfoScroll.setVisibility(View.GONE);
        }else{
            // Visibility is switched before parsing, so malformed JSON still leaves the details
            // scroll visible with whatever text the views already held.
            noDataLayout.setVisibility(View.GONE);
            basicInfoScroll.setVisibility(View.VISIBLE);
            try {
                verifyResult = new JSONObject(strVerifyResult);
                // optString returns an empty string for a missing key instead of throwing, so an
                // absent field just renders as blank text.
                String userName = verifyResult.optString("userName");
                String gender = verifyResult.optString("gender");
                String permanentAddress = verifyResult.optString("permanentAddress");
                String urgentName = verifyResult.optString("urgentName");
                String urgentPhone = verifyResult.optString("urgentPhone");
                String urgentRelation = verifyResult.optString("urgentRelation");
                String urgentArea = verifyResult.optString("urgentArea");
                String urgentDetailAddress = verifyResult.optString("urgentDetailAddress");

                usernameText.setText(userName);
                // Gender is coded as "0" or "1"; any other value leaves the gender view's text as
                // it was.
                if ("0".equals(gender)) {
                    genderText.setText("男");
                } else if ("1".equals(gender)) {
                    genderText.setText("女");
                }
                permanentAddressText.setText(permanentAddress);
                urgentNameText.setText(urgentName);
                urgentPhoneText.setText(urgentPhone);
                // The area is stored as comma-separated parts, which are joined without separators
                // ahead of the detail address. For example, "A,B,C" with detail "D" becomes
                // "ABCD". When the area is empty the address view is not set at all, even if a
                // detail address exists.
                if (!TextUtils.isEmpty(urgentArea)){
                    String[] split = urgentArea.split(",");
                    String s = "";
                    for (String value : split){
                        s = s + value;
                    }
                    urgentAddressText.setText(s + urgentDetailAddress);
                }
                // Relation codes "0" to "3" map to parent, child, sibling and other; an unknown
                // code leaves the view unchanged.
                if ("0".equals(urgentRelation)) {
                    urgentRelationText.setText("父母");
                } else if ("1".equals(urgentRelation)) {
                    urgentRelationText.setText("子女");
                } else if ("2".equals(urgentRelation)) {
                    urgentRelationText.setText("兄弟姐妹");
                } else if ("3".equals(urgentRelation)) {
                    urgentRelationText.setText("其他");
                }
                if (!TextUtils.isEmpty(AppConfig2.userToken)) {
                    //对数据经过BASE64处理
                    Bitmap bitmap = BitmapUtils.fromBase64(AppConfig2.userToken);
                    BitmapUtils.logBitmapInfo(this, bitmap);
                    photoImage.setImageBitmap(bitmap);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPerfectClick(View view, boolean isFast) {
        switch (view.getId()){
            case R.id.fl_title_back:        //标题返回
                // When isFast is set the tap is dropped, so a quick double tap cannot call finish
                // twice.
                if (isFast){
                    return;
                }
                finish();
                break;
        }
    }

    @Override
    public void bindListeners() {
        //标题栏返回
        backLayout.setOnClickListener(this);
    }
}
