package app.shared.core.common.widget.refresh;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Header (pull to refresh) view of XaidBGARefreshLayout and whether it loads more.
 */
public class RefreshViewHolder {

    public final Context context;
    public final boolean loadMoreEnabled;
    public TextView headerView;

    public RefreshViewHolder(Context context, boolean loadMoreEnabled) {
        this.context = context;
        this.loadMoreEnabled = loadMoreEnabled;
    }

    public boolean isLoadingMoreEnabled() {
        return loadMoreEnabled;
    }

    public View getRefreshHeaderView() {
        if (headerView == null) {
            headerView = label("下拉刷新");
        }
        return headerView;
    }

    /** Header text for the pull distance: below the threshold, past it, refreshing. */
    public void changeToState(int state) {
        getRefreshHeaderView();
        headerView.setText(state == 0 ? "下拉刷新" : state == 1 ? "释放刷新" : "正在刷新...");
    }

    private TextView label(String text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 30, 0, 30);
        view.setText(text);
        return view;
    }
}
