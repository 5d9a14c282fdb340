/*
 * Forwards each scroll offset change to one listener. After every layout it recomputes whether the
 * first child is taller than the space inside the vertical padding, and notifies the listener only
 * when that answer flips.
 */
package com.lorriren.xaid.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import androidx.core.widget.NestedScrollView;

/**
 * NestedScrollView that reports scroll offsets and whether its content is taller than the viewport.
 */
public class XaidScrollView extends NestedScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY);

        /** Called when the content starts or stops being taller than the view. */
        void onScrollStateChanged(boolean scrollable);
    }

    public OnScrollChangedListener listener;
    /**
     * The last reported answer. It starts false, so the first layout reports only if the content
     * already overflows.
     */
    public boolean scrollable;

    public XaidScrollView(Context context) {
        super(context);
    }

    public XaidScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChanged(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Example: a 600 px view with 20 px top and bottom padding leaves 560, so a child of 561
        // or more is scrollable; with no child, the view is not scrollable.
        boolean now = getChildCount() > 0 && getChildAt(0).getHeight() > getHeight() - getPaddingTop() - getPaddingBottom();
        if (now != scrollable) {
            scrollable = now;
            if (listener != null) {
                listener.onScrollStateChanged(now);
            }
        }
    }
}
