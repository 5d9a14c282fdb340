/*
 * Shows the authorization terms of one app and lets the user delete a term. The tab shows every
 * term when its title is "全部", and otherwise only the terms whose English type name matches the
 * title. onCreate3 builds the adapter and then passes the "authAppItem" argument to
 * onAuthAppSelected, which the host can also call later with new data. A confirmed delete sends a
 * signed request built from the user's openId, authAppId and the term id, then asks the host
 * activity's reloadAuthData to refetch.
 */
package com.lorriren.xaid.module.receive.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.mvp.BaseFragment;
import com.lorriren.xaid.module.receive.bean.BrideRaAuthAppItemEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaAuthAppItemEntity.AuthAppItemInfo;
import com.lorriren.xaid.module.receive.view.activity.BrideRaDataAuthDescActivity;
import com.lorriren.xaid.module.receive.view.adapter.XaidDataAuthManageAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.AppConfig2;
import dialog.AlertDialogs;
import app.logging.ToastUtils;
import app.identity.auth.SignVerifier;
import identity.listener.AuthAppListener;

public class XaidAllAuthDataDescFragment extends BaseFragment implements AuthAppListener {
    public RecyclerView recyclerView;
    public String title;
    /**
     * Starts as the list object given to the adapter's constructor. onAuthAppSelected either
     * refills it in place or, on the "全部" tab, points it at the entity's own term list.
     */
    public List<AuthAppItemInfo> authAppItems = new ArrayList<>();
    public String authAppId;
    public XaidDataAuthManageAdapter adapter;
    public RelativeLayout bottomTipLayout;
    public LinearLayout noDataLayout;
    public BrideRaDataAuthDescActivity activity;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The cast ties this fragment to BrideRaDataAuthDescActivity, whose reloadAuthData
        // runs after a successful delete. Any other host throws ClassCastException here.
        activity = (BrideRaDataAuthDescActivity) getActivity();
        super.onActivityCreated(savedInstanceState);
    }

    @Override public int getLayoutId() { return R.layout.xaid_fragment_data_auth_manage_layout; }
    @Override public void onViewCreated2(View view) {
        recyclerView = view.findViewById(R.id.xaid_data_auth_desc_rv);
        bottomTipLayout = view.findViewById(R.id.xaid_bottom_tip_bottom);
        noDataLayout = view.findViewById(R.id.xaid_auth_desc_no_data);
    }

    @Override
    public void onCreate3(Bundle savedInstanceState) {
        // The adapter is created before the arguments are read, so the first onAuthAppSelected
        // call below already has an adapter to fill.
        adapter = new XaidDataAuthManageAdapter(getContext(), authAppItems);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The arguments carry the entity, the tab title used for filtering and the authAppId
            // that deleteAuthTerm sends. Without a bundle the list stays empty and all three stay
            // null.
            BrideRaAuthAppItemEntity authAppItem = (BrideRaAuthAppItemEntity) bundle.get("authAppItem");
            title = getArguments().getString("title");
            authAppId = getArguments().getString("authAppId");
            if (authAppItem != null) {
                onAuthAppSelected(authAppItem);
            }
        }
    }

    @Override
    public void bindListeners() {
        adapter.setOnItemClickListener(new XaidDataAuthManageAdapter.AuthManageItemClickListener() {

            @Override
            public void onItemClick(View view, int position, String termId) {
                // Deletion runs only from the dialog's confirm button; cancel leaves everything as
                // it was.
                AlertDialogs.createPopupDialog(getActivity(),
                        "是否确认删除此项授权数据？",
                        true,
                        "确定",
                        "取消",
                        false, new AlertDialogs.ConfirmCancelListener() {

                        @Override
                        public void onConfirm() {
                            deleteAuthTerm(position, termId);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });

            }
        });
    }

    public final void deleteAuthTerm(int position, String termId) {
        // The request body names the user (openId from the app-wide user info), the app and the
        // term. If put throws a JSONException, the exception is only printed and no request is
        // sent.
        JSONObject jo = new JSONObject();
        try {
            jo.put("openId", AppConfig2.userInfo.getOpenId());
            jo.put("authAppId", authAppId);
            jo.put("termId", termId);
            SignVerifier.getInstance().requestSignAndDismiss(getContext(), true, false, ApiEndpoints.appTermDelete, jo, null, new SignVerifier.ObjectCallback() {
                @Override
                public void onSuccess(JSONObject data, JSONObject rawBody) {
                    ToastUtils.showText("删除成功");
                    // The local list is left untouched; the host's reloadAuthData is what
                    // refreshes the shown data.
                    activity.reloadAuthData();
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    // A server message is shown as it is; an empty or null one falls back to a
                    // generic server-error text.
                    if (!TextUtils.isEmpty(errorMsg)) {
                        ToastUtils.showText(errorMsg);
                    } else {
                        ToastUtils.showText("服务器接口异常");
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAuthAppSelected(BrideRaAuthAppItemEntity authAppItem) {
        List<AuthAppItemInfo> termList = authAppItem.getTermList();
        if ("全部".equals(title)) {
            // The field now refers to the entity's own list rather than the one the adapter was
            // built with, so setData below is what hands that list to the adapter.
            authAppItems = termList;

        } else {
            // The list is cleared and refilled in place, so old terms never mix with new ones.
            // Example: terms typed A, B, A with the title "A" leave two items.
            authAppItems.clear();

            int size = termList.size();
            for (int i = 0; i < size; i++) {
                AuthAppItemInfo authAppItem1 = termList.get(i);
                String termEnTypeName = authAppItem1.getTermEnTypeName();
                if (termEnTypeName.equals(title)) {
                    authAppItems.add(authAppItem1);
                }
            }

        }
        // An empty result hides the list and the bottom tip and shows the no-data layout; any
        // items switch that back.
        if (authAppItems.size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            bottomTipLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            bottomTipLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);

        }

        // The check covers a call that arrives before onCreate3 has built the adapter.
        if (adapter != null) {
            adapter.setData(authAppItems);
        }
    }
}
