/*
 * Tracks whether the current page has finished loading. onPageStarted clears pageFinished.
 * onPageFinished sets it, then calls bridge.onPageLoaded, and only after that notifies the
 * callback.
 */
package sdk.lib.core.web;

import android.graphics.Bitmap;

import com.lorriren.xaid.webview.jsbridge.BridgeWebView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import app.util.LoadCallback;

/**
 * 页面加载状态：加载完成时把 JS 桥装进页面并通知 LoadCallback.onFinish。
 */
public class X5WebViewClient extends WebViewClient {

    public final BridgeWebView bridge;
    public LoadCallback webCallback;
    public boolean pageFinished;

    public X5WebViewClient(BridgeWebView bridge) {
        this.bridge = bridge;
    }

    public void setWebCallback(LoadCallback callback) {
        webCallback = callback;
    }

    public boolean isPageFinished() {
        return pageFinished;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        pageFinished = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        pageFinished = true;
        // Runs on every finished load, reloads included, because onPageStarted resets the flag
        // each time.
        bridge.onPageLoaded();
        if (webCallback != null) {
            webCallback.onFinish();
        }
    }
}
