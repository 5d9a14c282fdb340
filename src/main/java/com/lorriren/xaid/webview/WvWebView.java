package com.lorriren.xaid.webview;

/**
 * Holder of the callback type that app.util.WebViewBridge implements (the web view itself is X5WebView).
 */
public class WvWebView {

    public interface Callback {
    }
}
