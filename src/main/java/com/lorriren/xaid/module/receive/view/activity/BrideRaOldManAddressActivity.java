/*
 * Lists the current user's addresses from personAddress and opens the add/edit form for a tapped
 * entry. loadAddresses rebuilds addressList from the response's addresslist array and hands it to
 * the adapter. It runs at creation, when the form returns RESULT_OK for request 35, and when the
 * adapter's refresh listener fires. Tapping an entry forwards it with event type "1" and an
 * isChoose value that depends on whether any entry is already chosen.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.mvp.BaseMvpActivity;
import com.lorriren.xaid.common.utils.xaid.NetworkUtils;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveOldmanLostAddressEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;
import com.lorriren.xaid.module.receive.view.adapter.XaidOldmanLostAddressAddAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.AppConfig2;
import app.api.endpoints.ApiEndpoints;
import app.ui.mvp.BasePresenter;
import app.logging.ToastUtils;
import app.identity.auth.SignVerifier;

public class BrideRaOldManAddressActivity extends BaseMvpActivity {
    private FrameLayout titleBack;
    private RecyclerView addressRecycler;
    private TextView titleText;
    private BrideRaReceiveUserInfoEntity userInfo;
    private XaidOldmanLostAddressAddAdapter adapter;
    private List<String> menuItems = new ArrayList<>();
    /**
     * The same list object is passed to the adapter, and loadAddresses clears and refills it in
     * place.
     */
    private List<BrideRaReceiveOldmanLostAddressEntity.OldmanLostAddressInfo> addressList = new ArrayList<>();
    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_oldman_lost_address;
    }
    @Override
    public void initListeners() {
        titleBack.setOnClickListener(this);
        menuItems.add("移除");
    }
    @Override
    public BasePresenter createPresenter() {
        return null;
    }
    @Override
    public void setupImmersiveBar() {
        //设置状态栏参数
        setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaidColorTransparent);
        super.setupImmersiveBar();
        titleBack = (FrameLayout)findViewById(R.id.fl_title_back);
        titleText = (TextView)findViewById(R.id.toolbar_title);
        addressRecycler = (RecyclerView)findViewById(R.id.xaid_oldman_add_address_rv);
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        //获取用户信息
        userInfo = AppConfig2.userInfo;
        // titleText must already be bound by setupImmersiveBar when this runs.
        titleText.setText(getString(R.string.xaid_oldman_address));
        //适配器
        initAdapter();
        //数据请求
        loadAddresses(this);
    }
    /**
     * 添加或编辑结束
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 35 is the request code used when the form is started below. A cancelled or failed edit
        // leaves the list as it is.
        if(35 == requestCode){
            if (RESULT_OK == resultCode){
                //重新刷新数据
                loadAddresses(this);
            }
        }
    }

    private void initAdapter() {
        adapter = new XaidOldmanLostAddressAddAdapter(this,addressList);
        addressRecycler.setLayoutManager(new LinearLayoutManager(this));
        addressRecycler.setAdapter(adapter);

        adapter.setOnItemClickListener(new XaidOldmanLostAddressAddAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BrideRaReceiveOldmanLostAddressEntity.OldmanLostAddressInfo info, int pos) {
                // If no entry has isChoose "1", the tapped entry is sent with "1"; otherwise it
                // keeps its own flag. For example, flags "0","0" send "1", while flags "1","0"
                // with the second tapped send "0".
                boolean exited = false;
                for (int i = 0; i < addressList.size(); i++) {
                    boolean choose = "1".equals(addressList.get(i).getIsChoose());
                    if(choose){
                        exited = true;
                        break;
                    }
                }
                Intent intent = new Intent(BrideRaOldManAddressActivity.this, BrideRaOldManAddAddressActivity.class);
                intent.putExtra("addressEventType","1");
                if(!exited){
                    intent.putExtra("isChoose","1");
                }else{
                    intent.putExtra("isChoose",info.getIsChoose());
                }
                // The entry goes as a Serializable extra, which the form reads back with
                // getSerializableExtra.
                intent.putExtra("oldmanLostAddressInfo",info);
                startActivityForResult(intent, 35);
            }
        });
        adapter.setOnRefreshAddressEventListener(new XaidOldmanLostAddressAddAdapter.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAddresses(BrideRaOldManAddressActivity.this);
            }
        });

    }

    /**
     * 调用接口
     * @param context
     */
    private void loadAddresses(Context context) {
        try {
            JSONObject params = new JSONObject();
            // The openId rule matches the one used when saving: the other person's id in
            // verification mode, otherwise the user's own.
            if(AppConfig2.verifyEnabled){
                params.put("openId",userInfo.getOtherPersonOpenId());
            }else{
                params.put("openId",userInfo.getOpenId());
            }
            SignVerifier.getInstance().requestSignAndDismiss(context, true, true, ApiEndpoints.personAddress, params, null, new SignVerifier.ObjectCallback() {
                @Override
                public void onSuccess(JSONObject data, JSONObject rawData) {
                    // The list is cleared before refilling, so it holds only the latest server
                    // response.
                    addressList.clear();
                    JSONArray addresslist = data.optJSONArray("addresslist");
                    int length = addresslist.length();
                    for (int i = 0; i < length; i++) {
                        BrideRaReceiveOldmanLostAddressEntity.OldmanLostAddressInfo oldmanLostAddressInfo
                                = new BrideRaReceiveOldmanLostAddressEntity.OldmanLostAddressInfo();
                        JSONObject jsonObject = addresslist.optJSONObject(i);
                        // optString returns an empty string for a missing key, so none of these
                        // fields is null.
                        String addressType = jsonObject.optString("addressType");
                        String address = jsonObject.optString("address");
                        String addressColumn = jsonObject.optString("addressColumn");
                        String addressArea = jsonObject.optString("addressArea");
                        String addressAreaColumn = jsonObject.optString("addressAreaColumn");
                        String isChoose = jsonObject.optString("isChoose");
                        oldmanLostAddressInfo.setAddress(address);
                        oldmanLostAddressInfo.setAddressType(addressType);
                        oldmanLostAddressInfo.setAddressArea(addressArea);
                        oldmanLostAddressInfo.setIsChoose(isChoose);
                        oldmanLostAddressInfo.setAddressColumn(addressColumn);
                        oldmanLostAddressInfo.setAddressAreaColumn(addressAreaColumn);
                        addressList.add(oldmanLostAddressInfo);
                    }
                    // The adapter receives the same list object it was constructed with.
                    adapter.updateList(addressList);
                }

                @Override
                public void onError(String error1, String error2) {
                    showErrorToast(error1,error2);
                }
            });
        }catch (JSONException e){
            e.printStackTrace();
        }
    }





    @Override
    public void onPerfectClick(View v, boolean repeatFlag) {
        if(repeatFlag){
            return;
        }
        // Offline, every click except back is ignored until the network returns.
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable();
        if(R.id.fl_title_back != v.getId() && !isNetworkAvailable){
            ToastUtils.showText("网络异常，请稍后重试");
            return;
        }
        int id = v.getId();
        // Back is the only click handled here.
        if(R.id.fl_title_back == id){
            finish();
        }
    }
}
