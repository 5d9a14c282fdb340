/*
 * Forwards X5 chrome events and holds the full-screen video state. onShowCustomView sets
 * customView and customViewCallback together, and onHideCustomView clears them; exitFullScreen and
 * release both go through onHideCustomView. isFullScreen reads the same state. After release,
 * progress and titles are no longer forwarded.
 */
package sdk.lib.core.web;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import app.util.LoadCallback;

/**
 * 进度与标题交给 LoadCallback（onState / onMessage）；允许时把页面视频的全屏视图盖在窗口上。
 */
public class X5WebChromeClient extends WebChromeClient {

    public final WebView webView;
    public LoadCallback webCallback;
    public boolean customVideoEnabled = true;
    public View customView;
    public IX5WebChromeClient.CustomViewCallback customViewCallback;

    public X5WebChromeClient(WebView webView) {
        this.webView = webView;
    }

    public void setWebCallback(LoadCallback callback) {
        webCallback = callback;
    }

    public void setCustomVideoEnabled(boolean enabled) {
        customVideoEnabled = enabled;
    }

    public boolean isFullScreen() {
        return customView != null;
    }

    public void exitFullScreen() {
        onHideCustomView();
    }

    /**
     * Leaves full screen before dropping the callback, so a video view added to the window is
     * removed and its callback is told.
     */
    public void release() {
        exitFullScreen();
        webCallback = null;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
        if (webCallback != null) {
            webCallback.onState(progress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (webCallback != null) {
            // A null title is passed on as an empty string, so onMessage never receives null.
            webCallback.onMessage(title == null ? "" : title);
        }
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        Activity activity = findActivity(webView.getContext());
        // Refuses when video is disabled, when no Activity is found in the WebView's context
        // chain, or when a view is already shown. The refusal goes back at once through
        // onCustomViewHidden.
        if (!customVideoEnabled || activity == null || customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHideCustomView() {
        // Returns early when nothing is shown, so repeated exitFullScreen or release calls do
        // nothing.
        if (customView == null) {
            return;
        }
        if (customView.getParent() instanceof ViewGroup) {
            ((ViewGroup) customView.getParent()).removeView(customView);
        }
        // The field is cleared before the callback runs, so a nested onHideCustomView triggered by
        // it returns early.
        customView = null;
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }

    /**
     * Unwraps ContextWrapper layers through getBaseContext until an Activity turns up. Reaching a
     * context that is not a wrapper yields null.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
