/*
 * Shows the list of apps the user has granted data access to, reloading it each time the screen
 * resumes. setupImmersiveBar looks up the views, and onCreate2 then uses them to build the
 * RecyclerView adapter, read the shared user info from AppConfig2 and register the item-click
 * handler. queryAuthList sends the user's openId to AuthAppPresenter with this activity as the
 * view. onAppListLoaded fills the adapter and keeps the same list in appList so a tap can read the
 * tapped app's id and name, while onAppListError shows a toast. Tapping an item opens
 * BrideRaDataAuthDescActivity, and the back button finishes with RESULT_OK.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.mvp.BaseMvpActivity;
import com.lorriren.xaid.module.receive.bean.BrideRaAuthAppEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;
import com.lorriren.xaid.module.receive.view.adapter.XaidDataAuthListAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.AppConfig2;
import app.logging.ToastUtils;
import app.identity.callback.DigitalIdAppListView;
import app.bridera.wallet.AuthAppPresenter;

/**
 *数据授权页面
 */
public class BrideRaDataAuthListActivity extends BaseMvpActivity<DigitalIdAppListView, AuthAppPresenter>
        implements DigitalIdAppListView {
    public FrameLayout titleBackView;
    public TextView toolbarTitle;
    public RecyclerView recyclerView;
    public RelativeLayout bottomTipView;

    public LinearLayoutManager layoutManager;
    public XaidDataAuthListAdapter adapter;

    /**
     * Set from AppConfig2.userInfo in onCreate2; queryAuthList dereferences it, so it must be
     * non-null by the first resume.
     */
    public BrideRaReceiveUserInfoEntity userInfo;
    /**
     * The last list given to onAppListLoaded; item clicks index it by adapter position, which
     * matches because the adapter was given the same list.
     */
    public List<BrideRaAuthAppEntity> appList;

    public LinearLayout noDataView;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the description screen reloads the list.
        queryAuthList();
    }

    @Override
    public void bindListeners() {
        // Only the back view is bound here; item taps go through the adapter's listener set in
        // onCreate2.
        titleBackView.setOnClickListener(this);
    }

    @Override
    public void onAppListLoaded(List<BrideRaAuthAppEntity> list) {
         // A null list would throw here. On an empty list, the adapter and appList are cleared
         // and the empty view is shown.
         if(list.size()>0){
             noDataView.setVisibility(View.GONE);
             adapter.setData(list);
             appList = list;
         } else {
             noDataView.setVisibility(View.VISIBLE);
             adapter.setData(list);
             appList = list;
         }
    }

    @Override
    public void setupImmersiveBar() {
        setImmersiveConfig(true,R.id.xaid_status_view, R.color.xaidColorTransparent);
        super.setupImmersiveBar();
        // The fields are assigned here because bindListeners and onCreate2 use them.
        titleBackView=findViewById(R.id.fl_title_back);
        toolbarTitle=findViewById(R.id.toolbar_title);
        recyclerView=findViewById(R.id.xaid_rv_data_auth);
        bottomTipView=findViewById(R.id.xaid_bottom_tip_bottom);
        noDataView=findViewById(R.id.xaid_auth_verify_no_data);
    }

    //查询授权应用列表
    public final void queryAuthList(){
        JSONObject propJsonObject=new JSONObject();
        // If put throws, the error is printed and the request is still sent without an openId.
        try {
            propJsonObject.put("openId",userInfo.getOpenId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        presenter.queryAuthAppList(BrideRaDataAuthListActivity.this,propJsonObject);
    }

    @Override
    public void onAppListError(String code, String message) {
        // A null or empty message falls back to a generic server-error text.
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showText(message);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }

    @Override
    public void onPerfectClick(View v, boolean isDoubleClick) {
        int id = v.getId();
        // The second tap of a double click is ignored.
        if (isDoubleClick) return;
        if (id == R.id.fl_title_back) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public AuthAppPresenter createPresenter() {
        return new AuthAppPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_data_auth_list_layout;
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        toolbarTitle.setText("数据授权");
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Starts with no data; onAppListLoaded supplies the list later.
        adapter = new XaidDataAuthListAdapter(this,null);
        recyclerView.setAdapter(adapter);
        userInfo= AppConfig2.userInfo;
        adapter.setOnItemClickListener(new XaidDataAuthListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent authDescIntent=new Intent(BrideRaDataAuthListActivity.this,BrideRaDataAuthDescActivity.class);
                // Both extras come from the same appList entry, for example position 0 passes the
                // first app's id and name.
                authDescIntent.putExtra("appId",appList.get(position).getAppId());
                authDescIntent.putExtra("title",appList.get(position).getAppName());
                startActivity(authDescIntent);
            }
        });
        // The bottom tip is shown whether or not the list is empty.
        bottomTipView.setVisibility(View.VISIBLE);
    }
}
