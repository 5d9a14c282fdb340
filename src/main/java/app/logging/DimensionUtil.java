/*
 * Converts dp to pixels using the display density, reads the screen width, and gets the system bar
 * heights from ImmersionBar. dip2px and getTopViewWidth forward to dpToPx and getScreenWidth. The
 * three spacer setters size the view at full width and set its height from the status bar height
 * alone.
 */
package app.logging;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.gyf.immersionbar.ImmersionBar;

/**
 * Sizes in pixels: dp conversion, screen width, status and navigation bar heights, and the
 * status-bar spacer views.
 */
public class DimensionUtil {

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: at density 2.75, 3 dp is 8.25 and gives 8 px, while 10 dp
        // is 27.5 and gives 28 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dip2px(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        // This is widthPixels from the resources' display metrics, which follows the current
        // orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getTopViewWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getStatusBarHeight(Context context) {
        return ImmersionBar.getStatusBarHeight(context);
    }

    public static int getNavigationBarHeight(Context context) {
        return ImmersionBar.getNavigationBarHeight(context);
    }

    /**
     * Sizes a status-bar spacer: full width, the given height.
     */
    private static void setSpacerHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view with no parent yet has no layout params, so new ones are created; existing params
        // are edited in place so that their subclass type, such as one with margins, is kept.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = height;
        // setLayoutParams is needed even when the existing object was edited, so that the view
        // requests a new layout.
        view.setLayoutParams(lp);
    }

    public static void setViewSize(View view, int width, int statusBarHeight) {
        setSpacerHeight(view, statusBarHeight);
    }

    public static void setTopViewSize(View view, int statusBarHeight, int width) {
        setSpacerHeight(view, statusBarHeight);
    }

    public static void apply(View view, int statusBarHeight, int navigationBarHeight) {
        setSpacerHeight(view, statusBarHeight);
    }
}
