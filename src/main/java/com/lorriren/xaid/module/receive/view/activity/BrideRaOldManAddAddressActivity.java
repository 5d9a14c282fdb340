/*
 * Form for adding or editing one address of the current user. The launching intent supplies an
 * event type, an isChoose flag, an addressColumn and, when editing, an existing entry that
 * prefills the type, detail and area fields. A background task parses the bundled area-code.json
 * asset into the provinces list, and the area picker can open only once that list is filled.
 * Picking an area sets both the shown label and the comma-joined areaValue. Save checks the
 * fields, posts them with the user's openId to personAddressManage, and on success returns
 * RESULT_OK and closes.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.address.CityPickerDialog;
import com.lorriren.xaid.address.address.City;
import com.lorriren.xaid.address.address.County;
import com.lorriren.xaid.address.address.Province;
import com.lorriren.xaid.common.config.AppConfig;
import com.lorriren.xaid.common.mvp.BaseMvpActivity;
import com.lorriren.xaid.common.utils.xaid.NetworkUtils;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveOldmanLostAddressEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.AppConfig2;
import app.api.endpoints.ApiEndpoints;
import app.ui.mvp.BasePresenter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.logging.LogUtils2;
import app.logging.ToastUtils;
import app.identity.auth.SignVerifier;
import app.core.lib.task.callback.AsyncCallback;

public class BrideRaOldManAddAddressActivity extends BaseMvpActivity {
    private FrameLayout titleBack;
    private LinearLayout areaContent;
    private TextView titleText,areaText,typeText,saveText;
    private EditText detailEdit;
    /**
     * These intent strings go unchanged to saveAddress, except that addressColumn is replaced by
     * the prefilled entry's value when there is one.
     */
    private String eventType,isChoose,addressColumn;
    private String addressType;
    private BrideRaReceiveOldmanLostAddressEntity.OldmanLostAddressInfo addressInfo;
    private BrideRaReceiveUserInfoEntity userInfo;
    /**
     * Province, city and district joined by commas and sent as addressArea. It stays null until a
     * prefilled entry or a picker selection sets it.
     */
    private String areaValue;
    private CityPickerDialog cityPicker;
    /**
     * Stays empty until the asset load returns at least one province. showCityPicker does nothing
     * while there are fewer than three.
     */
    private List<Province> provinces = new ArrayList<Province>();
    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_oldman_lost_add_address;
    }

    @Override
    public void initListeners() {
        titleBack.setOnClickListener(this);
        areaContent.setOnClickListener(this);
        saveText.setOnClickListener(this);
    }

    @Override
    public void setupImmersiveBar() {
        //设置状态栏参数
        setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaidColorTransparent);
        super.setupImmersiveBar();
        titleBack = (FrameLayout)findViewById(R.id.fl_title_back);
        titleText = (TextView)findViewById(R.id.toolbar_title);
        areaContent = (LinearLayout)findViewById(R.id.xaid_oldman_address_area_content);
        detailEdit = (EditText)findViewById(R.id.xaid_oldman_address_area_detail_et);
        areaText = (TextView)findViewById(R.id.xaid_oldman_address_area_tv);
        typeText = (TextView)findViewById(R.id.xaid_oldman_address_type_tv);
        saveText = (TextView)findViewById(R.id.xaid_oldman_address_save_tv);
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        // This record supplies the openId used in saveAddress.
        userInfo = AppConfig2.userInfo;
        initIntent();
        titleText.setText(getString(R.string.xaid_oldman_add_address));
        // When eventType is "1", the area and type labels start in the dark text color instead of
        // the layout's color.
        if("1".equals(eventType)){
            areaText.setTextColor(Color.parseColor("#333333"));
            typeText.setTextColor(Color.parseColor("#333333"));
        }
        //页面初始化
        if(addressInfo != null){
            addressType = addressInfo.getAddressType();
            String address = addressInfo.getAddress();
            String addressArea = addressInfo.getAddressArea();
            //需要传给后台的
            addressColumn = addressInfo.getAddressColumn();
            // Any addressType other than "0" or "1" leaves the type label as laid out.
            if("0".equals(addressType)){
                typeText.setText("家庭地址");
            }else if("1".equals(addressType)){
                typeText.setText("单位地址");
            }
            if(!TextUtils.isEmpty(address)){
                detailEdit.setText(address);
            }
            if(!TextUtils.isEmpty(addressArea)){
                // The parts are joined without separators for display, while areaValue keeps the
                // commas. For example, "A,B,C" is shown as "ABC" and sent as "A,B,C".
                String[] split = addressArea.split(",");
                int length = split.length;
                String area = "";
                for (int i = 0; i < length; i++) {
                    area = area+split[i];
                }
                areaText.setText(area);
                //传给接口
                areaValue = addressArea;
            }
        }
        //请求省市区
        if(provinces.size()<=0){
            AppConfig.INSTANCE.getExecutor().execute(new Callable<ArrayList<Province>>() {
                @Override
                public ArrayList<Province> call() throws Exception {
                    ArrayList<Province> result = new ArrayList<>();
                    InputStream inputStream = null;
                    try {
                        // The buffer is sized from available() and filled by one read, then
                        // decoded as UTF-8 and parsed by Gson into a list of Province.
                        inputStream = getResources().getAssets().open("area-code.json");
                        int size = inputStream.available();
                        byte[] buffer = new byte[size];
                        inputStream.read(buffer);
                        String resultString = new String(buffer, "UTF-8");
                        Gson jsonMapper = new Gson();
                        result.addAll(jsonMapper.fromJson(resultString, new TypeToken<List<Province>>() {
                        }.getType()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {

                            }
                        }
                    }
                    return result;
                }
            }, new AsyncCallback<ArrayList<Province>>() {
                @Override
                public void onSuccess(ArrayList<Province> result) {
                    // An empty result does not replace provinces, so the picker stays closed after
                    // a failed load.
                    if(result.size()>0){
                        provinces = result;
                    }
                }

                @Override
                public void onError(Throwable t) {
                    LogUtils2.error(t.getMessage(),t);
                }
            });
        }
    }

    private void initIntent() {
        Intent intent = getIntent();
        eventType = intent.getStringExtra("addressEventType");
        isChoose = intent.getStringExtra("isChoose");
        addressColumn = intent.getStringExtra("addressColumn");
        addressInfo = (BrideRaReceiveOldmanLostAddressEntity.OldmanLostAddressInfo) intent.getSerializableExtra("oldmanLostAddressInfo");
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onPerfectClick(View v, boolean repeatFlag) {
        if(repeatFlag){
            return;
        }
        // The network check comes before every click except back, so back still closes the page offline.
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable();
        if(R.id.fl_title_back != v.getId() && !isNetworkAvailable){
            ToastUtils.showText("网络异常，请稍后重试");
            return;
        }
        int id = v.getId();
        if(R.id.fl_title_back == id){
            finish();
        }else if(R.id.xaid_oldman_address_area_content == id){
            applyStatusBarFix(this);
            showCityPicker();
        }else if(R.id.xaid_oldman_address_save_tv == id){
            String typeStr = typeText.getText().toString().trim();
            String areaStr = areaText.getText().toString().trim();
            String detailStr = detailEdit.getText().toString().trim();

            // 0：家庭地址，1：单位地址
            String addressType1 ;
            // Any label other than the two known texts falls back to "0", the same value as the
            // home address.
            if("家庭地址".equals(typeStr)){
                addressType1 = "0";
            }else if("单位地址".equals(typeStr)){
                addressType1 = "1";
            }else{
                addressType1 = "0";
            }

            // The check compares against the literal placeholder text, so only an area label that
            // was never set blocks the save.
            if("省、市、区".equals(areaStr)){
                ToastUtils.showText("请选择地区");
                return;
            }
            if(TextUtils.isEmpty(detailStr)){
                ToastUtils.showText("请输入详细地址");
                return;
            }
            //保存/编辑
            saveAddress(this,eventType,areaValue,detailStr,addressType1,isChoose,addressColumn,addressInfo != null ? addressInfo.getAddressAreaColumn() : null);
        }
    }

    private void showCityPicker() {
        // 设置默认显示的省市区数据
        int defaultProvinceIndex = 2;
        int defaultCityIndex = 0;
        int districtIndex = 0;
        if (provinces.size() <= defaultProvinceIndex) {
            return;
        }
        Province selectedProvince = provinces.get(defaultProvinceIndex);
        City selectedCity = selectedProvince.getChildren().get(defaultCityIndex);
        County selectedDistrict = selectedCity.getChildren().get(districtIndex);

        // The dialog is built once and reused, so its listener and preselection are fixed at the
        // first open.
        if (cityPicker == null) {
            cityPicker = new CityPickerDialog(this,
                    provinces,
                    selectedProvince,
                    selectedCity,
                    selectedDistrict,
                    new CityPickerDialog.OnAreaSelectedListener() {
                        @Override
                        public void onAreaSelected(Province province, City city, County district) {
                            // 处理选中的结果
                            StringBuilder sb = new StringBuilder();
                            StringBuilder sb2 = new StringBuilder();
                            // Province P, city C and district D give the label "PCD" and the
                            // areaValue "P,C,D". A null province or city leaves an empty slot, for
                            // example ",C,D".
                            sb.append(province != null ? province.getName() : "")
                                    .append(city != null ? city.getName() : "");
                            sb2.append(province != null ? (province.getName()+",") : ",")
                                    .append(city != null ? (city.getName()+",") : ",");
                            // A missing or nameless district leaves a trailing comma in areaValue,
                            // for example "P,C,".
                            if (district != null) {
                                String name = district.getName();
                                if(name != null){
                                    sb.append(name);
                                    sb2.append(name);
                                }
                            }
                            areaValue = sb2.toString();
                            areaText.setText(sb.toString());
                            areaText.setTextColor(Color.parseColor("#333333"));
                        }
                    });
        }
        cityPicker.show();
    }

    private void saveAddress(Context context,String type,String addressArea1,String address,String addressType,String isChoose,String addressColumn,String addressAreaColumn){
        try {
            JSONObject params = new JSONObject();
            // When verification mode is on, the request is made for the other person's openId
            // instead of the user's own.
            if(AppConfig2.verifyEnabled){
                params.put("openId",userInfo.getOtherPersonOpenId());
            }else{
                params.put("openId",userInfo.getOpenId());
            }
            params.put("type",type);
            params.put("addressType",addressType);
            params.put("address",address);
            params.put("addressArea",addressArea1);
            params.put("addressColumn",addressColumn);
            // When adding, this value is null, and org.json's put with a null value removes the
            // key. The same applies to addressColumn when the intent had none.
            params.put("addressAreaColumn",addressAreaColumn);
            params.put("isChoose",isChoose);
            SignVerifier.getInstance().requestSignAndDismiss(context, true, true, ApiEndpoints.personAddressManage, params, null, new SignVerifier.ObjectCallback() {
                @Override
                public void onSuccess(JSONObject data, JSONObject rawData) {
                    ToastUtils.showText("保存成功");
                    // RESULT_OK makes the list page reload its addresses.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onError(String error1, String error2) {
                    showErrorToast(error1,error2);
                }
            });
        } catch (JSONException e) {
            // A JSONException can come only from building params, and in that case no request is
            // sent.
            e.printStackTrace();
        }
    }
}
