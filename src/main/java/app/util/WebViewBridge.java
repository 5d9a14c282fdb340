/*
 * Implements WvWebView.Callback without declaring any members of its own.
 */
package app.util;

import com.lorriren.xaid.webview.WvWebView;

public class WebViewBridge implements WvWebView.Callback {
}
