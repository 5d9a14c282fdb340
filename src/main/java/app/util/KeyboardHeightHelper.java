/*
 * Resizes an Activity's content view so it stays above the soft keyboard. The constructor reads
 * the status bar height and adds a global layout listener to the content's first child. The first
 * layout pass records the original height. Every pass calls refreshLayout, which compares the
 * visible window frame with the root view height and sets the height in the layout params.
 */
package app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 键盘显示时调整content的高度
 */
public class KeyboardHeightHelper {

    public View contentView;//activity的内容视图
    public int previousHeight;//activity内容部分布局的可见高度,前一次的值
    public int statusBarHeight;//状态栏的高度
    public int originalHeight;//原始高度：布局未改变之前的值
    public FrameLayout.LayoutParams contentParams;//activity内容部分的布局参数
    public boolean needsLayout = true;//首次布局时记录原始高度

    public KeyboardHeightHelper(Activity activity) {
        int statusBarHeightId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = activity.getResources().getDimensionPixelSize(statusBarHeightId);
        FrameLayout content = activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (needsLayout) {
                    originalHeight = contentView.getHeight();
                    needsLayout = false;
                }
                refreshLayout();
            }
        });
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    /**
     * 计算内容大小，使其可以在键盘显示时正常显示
     */
    public final void refreshLayout() {
        int visibleHeight = getVisibleHeight();
        // Skips the work when the visible height is unchanged, so the requestLayout below does not
        // keep retriggering itself through the layout listener.
        if (visibleHeight != previousHeight) {
            int rootHeight = contentView.getRootView().getHeight();
            int keyboardHeight = rootHeight - visibleHeight;
            // A gap larger than a quarter of the root height counts as a keyboard. For example,
            // root 2000 and visible 1200 leave a gap of 800, which is more than 500. The height
            // then becomes 1200 plus the status bar on KitKat and later, or 1200 on earlier
            // versions.
            if (keyboardHeight > (rootHeight / 4)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    contentParams.height = rootHeight - keyboardHeight + statusBarHeight;//重新计算高度，调整到键盘上方
                } else {
                    contentParams.height = rootHeight - keyboardHeight;//重新计算高度，调整到键盘上方
                }
            } else {
                // The keyboard is treated as hidden, so the height recorded on the first layout
                // pass is restored.
                contentParams.height = originalHeight;
            }
            contentView.requestLayout();
            previousHeight = visibleHeight;
        }
    }

    /**
     * 获取activity处于可见状态下布局的大小
     *
     * @return activity可见状态的布局大小
     */
    public final int getVisibleHeight() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        return rect.bottom - rect.top;
    }

    public static void attach(Activity activity) {
        // The layout listener keeps a reference to the instance, so the caller does not need to
        // hold one.
        new KeyboardHeightHelper(activity);
    }

}
