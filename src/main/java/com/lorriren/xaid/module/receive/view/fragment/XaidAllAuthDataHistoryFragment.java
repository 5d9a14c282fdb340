/*
 * Lists data-authorization history for one tab and pages in more entries on the "全部" tab. The "全部"
 * tab shows every entry; any other tab keeps only entries whose English type name equals enTitle.
 * The host activity delivers each page to onHistorySelected. Its flag decides whether the list is
 * cleared first (2) or a pending page request is finished (1); the initial arguments arrive with
 * flag 0. Scrolling to the bottom asks the host's filterHistory for the next page using the
 * maxHistoryId cursor, and the loading flag blocks a second request until flag 1 arrives.
 */
package com.lorriren.xaid.module.receive.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.mvp.BaseFragment;
import com.lorriren.xaid.common.widget.refreshlayout.XaidBGARefreshLayout;
import com.lorriren.xaid.module.receive.bean.BrideRaHistoryEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaHistoryEntity.HistoriesBean;
import com.lorriren.xaid.module.receive.view.activity.BrideRaDataAuthHistoryActivity;
import com.lorriren.xaid.module.receive.view.adapter.XaidDataAuthHistoryAdapter;

import java.util.ArrayList;
import java.util.List;

import app.logging.LogUtils2;
import app.logging.ToastUtils;
import app.shared.core.common.widget.refresh.RefreshViewHolder;
import identity.listener.HistoryListener;

public class XaidAllAuthDataHistoryFragment extends BaseFragment implements HistoryListener {
    public RecyclerView recyclerView;
    public List<HistoriesBean> histories = new ArrayList<>();
    public XaidDataAuthHistoryAdapter adapter;
    public XaidBGARefreshLayout refreshLayout;
    public RefreshViewHolder refreshViewHolder;

    public String enTitle;
    public int id;
    /**
     * This is the cursor from the latest response, sent back with the next page request.
     */
    public int maxHistoryId;
    /**
     * The server's total entry count; the list counts as complete once its size equals it.
     */
    public int historyCount;
    public BrideRaDataAuthHistoryActivity activity;
    public LinearLayout noDataView;
    public LinearLayoutManager layoutManager;
    /**
     * True from the moment a page is requested until a response arrives with flag 1.
     */
    public boolean loading = false;
    public boolean scrollingDown;
    public LinearLayout bottomRefreshView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The cast ties this fragment to BrideRaDataAuthHistoryActivity, whose
        // filterHistory loads more pages.
        activity = (BrideRaDataAuthHistoryActivity) getActivity();
        super.onActivityCreated(savedInstanceState);
    }

    @Override public int getLayoutId() { return R.layout.xaid_fragment_auth_data_history_layout; }
    @Override public void onViewCreated2(View view) {
        recyclerView = view.findViewById(R.id.xaid_rv);
        refreshLayout = view.findViewById(R.id.xaid_refresh_layout);
        bottomRefreshView = view.findViewById(R.id.xaid_bottom_refresh_view);
        noDataView = view.findViewById(R.id.xaid_auth_history_no_data);

    }

    @Override
    public void onCreate3(Bundle savedInstanceState) {
        adapter = new XaidDataAuthHistoryAdapter(activity, histories);

        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        enTitle = getArguments().getString("enTitle");
        id = getArguments().getInt("id");
        BrideRaHistoryEntity historyEntity = (BrideRaHistoryEntity) getArguments().getSerializable("historyEntity");
        // The refresh header holder is built once per fragment instance. Its second argument is
        // true only when enTitle is empty.
        if (refreshViewHolder == null) {
            if (TextUtils.isEmpty(enTitle)) {
                refreshViewHolder = new RefreshViewHolder(activity, true);
            } else {
                refreshViewHolder = new RefreshViewHolder(activity, false);
            }
            refreshLayout.setRefreshViewHolder(refreshViewHolder);
            refreshLayout.setCustomHeaderView(null, true);
        }
        // With flag 0, the first page is appended to the still-empty list and the loading state is
        // left alone.
        onHistorySelected(historyEntity, 0);
    }

    @Override
    public void bindListeners() {

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 当RecyclerView滚动完成且是向下滚动时，进行分页加载
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1 && scrollingDown && ("全部").equals(enTitle)) {
                    // This runs only when the scroll has settled at a fully visible last item
                    // after a downward move, on the "全部" tab. Filtered tabs never page.
                    if (!loading) {
                        LogUtils2.log("dataList.size() ==" + histories.size() + ",mHistoryCount==" + historyCount);
                        // Example: with historyCount 25 and pages of 10, requests go out at sizes
                        // 10 and 20. At 25 the footer is hidden and the done toast is shown
                        // instead.
                        if (histories.size() == historyCount) {
                            bottomRefreshView.setVisibility(View.GONE);
                            ToastUtils.showText("全部数据加载完成");
                            return;

                        }
                        bottomRefreshView.setVisibility(View.VISIBLE);

                        // The footer stays visible until a delivered page hides it through
                        // onCleared.
                        activity.filterHistory(id, enTitle, maxHistoryId);
                        loading = true;
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 判断是否向下滚动
                scrollingDown = dy > 0;
            }
        });
    }

    @Override
    public void onHistorySelected(BrideRaHistoryEntity historyEntity, int flag) {
        // Flag 2 replaces the list with a fresh load and flag 1 ends a pending page request; other
        // values only append.
        if (flag==2) {
            histories.clear();
        }
        if(flag==1){
            loading=false;
        }
        List<HistoriesBean> historiesAll = historyEntity.getHistories();
        int size = historiesAll.size();
        // An empty page adds nothing, but the cursor, the count and the empty view below are still
        // updated.
        if (size!=0) {
            if ("全部".equals(enTitle)) {
                List<HistoriesBean> historyList = historyEntity.getHistories();
                histories.addAll(historyList);
            } else {

                for (int i = 0; i < size; i++) {
                    HistoriesBean historiesBean = historyEntity.getHistories().get(i);
                    String termEnTypeName = historiesBean.getTermEnTypeName();
                    if (enTitle.equals(termEnTypeName)) {
                        histories.add(historiesBean);
                    }
                }
            }
        }

        if (histories.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
        // Every response overwrites the cursor, so the next request continues from the last page
        // received.
        maxHistoryId = historyEntity.getMaxHistoryId();
        historyCount = historyEntity.getHistoryCount();
        adapter.setHistories(histories);
        // Each delivered page hides the load-more footer.
        onCleared();
    }

    @Override
    public void onCleared() {
        if (bottomRefreshView!=null) {
            bottomRefreshView.setVisibility(View.GONE);
        }
    }
}
