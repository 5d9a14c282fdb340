/*
 * Lists the user's bound bank cards and opens card management or card binding from the list. The
 * list is requested again in every onResume, so it refreshes after returning from binding or
 * management, and onBankListReceived gives the new list to the adapter and keeps it for click
 * lookups. Whether the add-card row shows depends on cached authority entries, checked once in
 * onCreate2.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.XaidApplication;
import com.lorriren.xaid.common.mvp.BaseEwalletActivity;
import com.lorriren.xaid.module.receive.bean.BrideRaBankListEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveAuthorityQueryEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;
import com.lorriren.xaid.module.receive.view.adapter.XaidBankCardListAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.AppConfig2;
import app.logging.ToastUtils;
import app.identity.callback.DigitalIdBankListView;
import app.identity.auth.IdentityCache;
import app.bridera.wallet.BankListPresenter;

/**
 * 银行卡列表
 *
 */
public class BrideRaCardListActivity extends BaseEwalletActivity <DigitalIdBankListView,BankListPresenter>implements DigitalIdBankListView{

    public RecyclerView cardListView;
    public XaidBankCardListAdapter adapter;
    /**
     * Null until the first onBankListReceived, and the adapter is built with that null value; the
     * click handler indexes into this field, so it must hold the list last given to the adapter.
     */
    public List<BrideRaBankListEntity.BankInfo> bankCards;
    public LinearLayout addCardLayout;
    public FrameLayout titleBack;
    public TextView titleView;


    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate2 and on every return to the screen, so the list is fetched again
        // each time.
        queryBankCards();
    }

    @Override
    public void setListeners() {
        titleBack.setOnClickListener(this);
        addCardLayout.setOnClickListener(this);
    }

    @Override
    public void initImmersiveBar() {
        setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaidColorTransparent);
        super.initImmersiveBar();
        titleBack = findViewById(R.id.fl_title_back);
        titleView = findViewById(R.id.toolbar_title);
        addCardLayout = findViewById(R.id.xaid_ll_add_card);
        cardListView = findViewById(R.id.xaid_card_list_rv);
    }

    /**
     * 查询用户所有的支付权限，并检查是否支持添加银行卡
     */
    public final void checkAddCardVisibility() {
        // Scans the cached authority entries for function code "0050" and stops at the first
        // match: enable "0" hides the add-card row and "1" shows it, while any other value, or no
        // matching entry, leaves the layout's default visibility.
        List<BrideRaReceiveAuthorityQueryEntity> authorityQueries = IdentityCache.getInstance(XaidApplication.getContext()).getAuthorityQueries();
        int size = authorityQueries.size();
        for (int i =0;i<size;i++){
            BrideRaReceiveAuthorityQueryEntity authorityQueryEntity = authorityQueries.get(i);
            if ("0050".equals(authorityQueryEntity.getFunctionCode())){
                if ("0".equals(authorityQueryEntity.getEnable())){
                    addCardLayout.setVisibility(View.GONE);
                }else if ("1".equals(authorityQueryEntity.getEnable())){
                    addCardLayout.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }

    public final void queryBankCards() {
        JSONObject jsonObject = new JSONObject();
        // Sends operType "1" with the openId from the static AppConfig2.userInfo, which must
        // already be set when this screen resumes.
        BrideRaReceiveUserInfoEntity userInfo = AppConfig2.userInfo;
        try {
            jsonObject.put("operType", "1");
            jsonObject.put("openId", userInfo.getOpenId());
            presenter.queryBankCards(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPerfectClick(View v, boolean isDoubleClick) {
        int id = v.getId();
        if (isDoubleClick) {
            return;
        }
        if (id == R.id.fl_title_back) {
            finish();
        } else if (id == R.id.xaid_ll_add_card) {
            // Binding from here passes payType "bind", allows any card type, and sets isNeedNs
            // with nsOperType "1"; it is started without asking for a result, and onResume reloads
            // the list on return.
            Intent intent = new Intent(this, BrideRaBindCardActivity.class);
            intent.putExtra("payType", "bind");
            intent.putExtra("isOnlyCashCard", false);
            intent.putExtra("isNeedNs", true);
            intent.putExtra("nsOperType", "1");
            startActivity(intent);
        }
    }

    @Override
    public BankListPresenter createPresenter() {
        return new BankListPresenter();
    }

    @Override
    public void onBankListError(String retCode, String errorMsg) {
        ToastUtils.showText(errorMsg);
    }

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_bank_card_list_layout;
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        titleView.setText(getString(R.string.xaid_bank_card));
        cardListView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new XaidBankCardListAdapter(this, bankCards);
        cardListView.setAdapter(adapter);
        adapter.setListener(new XaidBankCardListAdapter.OnCardClickListener() {
            @Override
            public void onCardClick(View view, int pos) {
                // pos indexes bankCards, the same list last given to the adapter.
                BrideRaBankListEntity.BankInfo bankInfo = bankCards.get(pos);
                Intent intent = new Intent(BrideRaCardListActivity.this, BrideRaCardManagerActivity.class);
                intent.putExtra("cardInfo",bankInfo);
                startActivity(intent);
            }
        });
        checkAddCardVisibility();
    }

    @Override
    public void onBankListReceived(BrideRaBankListEntity bankListEntity) {
            // The list is kept in this field and passed to the adapter, so click positions match
            // the rows shown.
            bankCards = bankListEntity.getList();
            adapter.setBankList(bankCards);
    }


}
