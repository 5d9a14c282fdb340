/*
 * Adds the holder's header as the first child of a vertical LinearLayout and hides it with a
 * negative top padding equal to its measured height. onInterceptTouchEvent grabs a downward drag
 * of more than 10 px when the content is at its top. onTouchEvent then turns half the finger
 * travel into header padding and, on release, either refreshes or collapses. The refreshing and
 * loadingMore flags block repeated calls and each other, and are cleared only by endRefreshing and
 * endLoadingMore.
 */
package com.lorriren.xaid.common.widget.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.shared.core.common.widget.refresh.RefreshViewHolder;

/**
 * Vertical layout with pull-down-to-refresh: the header from RefreshViewHolder is pulled into view
 * above the content; released past its height it refreshes (Delegate.onRefresh) until
 * endRefreshing(). Reaching the end of the content asks Delegate.onLoadMore.
 */
public class XaidBGARefreshLayout extends LinearLayout {

    public interface Delegate {
        void onRefresh(XaidBGARefreshLayout refreshLayout);

        boolean onLoadMore(XaidBGARefreshLayout refreshLayout);
    }

    public RefreshViewHolder refreshViewHolder;
    public View headerView;
    public View customHeaderView;
    public Delegate delegate;
    /**
     * Set by beginRefreshing and cleared only by endRefreshing; while true, pulls are ignored and
     * load-more is blocked.
     */
    public boolean refreshing;
    /**
     * Holds the Delegate.onLoadMore result, so a false return lets the next upward drag try again.
     */
    public boolean loadingMore;
    /**
     * Stays -1 until onInterceptTouchEvent sees an ACTION_DOWN; onTouchEvent measures the pull
     * from it.
     */
    public float downY = -1;

    public XaidBGARefreshLayout(Context context) {
        this(context, null);
    }

    public XaidBGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setRefreshViewHolder(RefreshViewHolder holder) {
        refreshViewHolder = holder;
        if (headerView != null) {
            removeView(headerView);
        }
        // The old header is removed first so that only one header sits at index 0.
        headerView = holder.getRefreshHeaderView();
        addView(headerView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // measure(0, 0) is an UNSPECIFIED measure. It gives the header's natural height before
        // layout, so the negative padding hides it exactly.
        headerView.measure(0, 0);
        setHeaderPadding(-headerView.getMeasuredHeight());
    }

    /** Extra view shown under the refresh header (none when null); scrollable says it scrolls with the content. */
    public void setCustomHeaderView(View view, boolean scrollable) {
        if (customHeaderView != null) {
            removeView(customHeaderView);
        }
        customHeaderView = view;
        if (view != null) {
            // Placed right after the refresh header when there is one, so content() skips both.
            addView(view, headerView == null ? 0 : 1);
        }
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void beginRefreshing() {
        // Calls made while a refresh is running do nothing, so onRefresh fires once per refresh.
        if (refreshing) {
            return;
        }
        refreshing = true;
        if (headerView != null) {
            setHeaderPadding(0);
            // State 2 is sent only here, on entering a refresh; 1 and 0 come from onTouchEvent and
            // endRefreshing.
            refreshViewHolder.changeToState(2);
        }
        if (delegate != null) {
            delegate.onRefresh(this);
        }
    }

    public void endRefreshing() {
        refreshing = false;
        if (headerView != null) {
            refreshViewHolder.changeToState(0);
            setHeaderPadding(-headerView.getMeasuredHeight());
        }
    }

    public void beginLoadingMore() {
        // Skipped while already loading, during a refresh, or when there is no delegate.
        if (loadingMore || refreshing || delegate == null) {
            return;
        }
        // The delegate's return decides whether a load is in progress; false leaves the layout
        // idle.
        loadingMore = delegate.onLoadMore(this);
    }

    public void endLoadingMore() {
        loadingMore = false;
    }

    private void setHeaderPadding(int top) {
        // Expects a non-null headerView; every caller checks for that first.
        headerView.setPadding(0, top, 0, 0);
    }

    private View content() {
        // Returns the first child that is neither header, which is the content; null if there is
        // none.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != customHeaderView) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Marks where the gesture starts; both branches below and onTouchEvent measure from
            // it.
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && headerView != null && !refreshing
                && ev.getY() - downY > 10 && (content == null || !content.canScrollVertically(-1))) {
            // Taken over on a pull down of more than 10 px, with no refresh running and the
            // content at its top or absent, so onTouchEvent drives the header from here.
            return true;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && ev.getY() < downY
                && content != null && !content.canScrollVertically(1) && refreshViewHolder != null
                && refreshViewHolder.isLoadingMoreEnabled()) {
            // An upward move while the content cannot scroll further down asks for more, if the
            // holder allows it; this branch does not intercept the gesture.
            beginLoadingMore();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no header, or with a refresh running, touches get plain LinearLayout handling.
        if (headerView == null || refreshing) {
            return super.onTouchEvent(event);
        }
        int headerHeight = headerView.getMeasuredHeight();
        // Half the finger travel, for resistance. Example: a 120 px header and a 300 px pull give
        // pulled 150, padding 30 and state 1, and releasing there refreshes.
        float pulled = (event.getY() - downY) / 2;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Clamped at -headerHeight, so dragging back up never hides the header by more
                // than its own height.
                setHeaderPadding((int) Math.max(-headerHeight, pulled - headerHeight));
                refreshViewHolder.changeToState(pulled > headerHeight ? 1 : 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release at or below the header height collapses through endRefreshing, which
                // also resets the state to 0.
                if (pulled > headerHeight) {
                    beginRefreshing();
                } else {
                    endRefreshing();
                }
                return true;
            default:
                // Other actions are consumed so the gesture stays with this view.
                return true;
        }
    }
}
