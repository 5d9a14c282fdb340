package com.lorriren.xaid.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lorriren.xaid.common.XaidApplication;
import com.lorriren.xaid.webview.jsbridge.BridgeWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import sdk.lib.core.web.bridge.JsMessageHandler;
import sdk.lib.core.web.bridge.JsResponseCallback;

/**
 * The page side of the bridge is driven as the page's JS would drive it: through the JS interface
 * the bridge registers, after the system web view reports the page finished.
 */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    @Test
    public void pageMessageReachesHandlerAndAnswerGoesBackToPage() throws Exception {
        XaidApplication.mLibApp = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final X5WebView webView = new X5WebView(activity, null);
        android.webkit.WebView page = (android.webkit.WebView) webView.getView();
        ShadowWebView shadowPage = shadowOf(page);
        final List<String> received = new ArrayList<>();
        webView.setDefaultHandler(new JsMessageHandler() {
            @Override
            public void onMessage(String data, JsResponseCallback function) {
                received.add(data);
                function.onCallBack("{\"ok\":true}");
                // the page asked for the user info: X5WebView answers with an event message
                webView.requestUserInfo();
            }
        });
        webView.loadUrl("file:///android_asset/pdf-website/index.html");
        assertEquals("file:///android_asset/pdf-website/index.html", shadowPage.getLastLoadedUrl());

        // a message sent before the page finished waits in the queue
        webView.sendAppAndSceneInfoJson("{\"name\":\"early\"}");
        assertEquals(null, shadowPage.getLastEvaluatedJavascript());
        shadowPage.getWebViewClient().onPageFinished(page, "file:///android_asset/pdf-website/index.html");
        assertTrue(webView.getX5WebViewClient().isPageFinished());
        assertEquals(BridgeWebView.BRIDGE_JS, shadowPage.getLastLoadedUrl());
        assertTrue(shadowPage.getLastEvaluatedJavascript().contains("early"));

        BridgeWebView.JsEntry pageSide = (BridgeWebView.JsEntry) shadowPage.getJavascriptInterface(BridgeWebView.INTERFACE_NAME);
        pageSide.send("{\"name\":\"getUserInfo\"}", "cb_1_1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertEquals("getUserInfo", new JSONObject(received.get(0)).getString("name"));

        // the last script handed to the page carries the event message built by X5WebView
        String script = shadowPage.getLastEvaluatedJavascript();
        String prefix = "window.WebViewJavascriptBridge._handleMessageFromNative(";
        assertTrue(script.startsWith(prefix));
        JSONObject toPage = new JSONObject(script.substring(prefix.length(), script.length() - 2));
        JSONObject event = new JSONObject(toPage.getString("data"));
        assertEquals("getUserInfo", event.getString("name"));
        assertEquals("V2.1.0", event.getString("version"));
    }

    @Test
    public void messageSentWhileTheNextPageLoadsWaitsForThatPage() throws Exception {
        XaidApplication.mLibApp = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        X5WebView webView = new X5WebView(activity, null);
        android.webkit.WebView page = (android.webkit.WebView) webView.getView();
        ShadowWebView shadowPage = shadowOf(page);
        webView.loadUrl("file:///android_asset/pdf-website/index.html");
        shadowPage.getWebViewClient().onPageFinished(page, "file:///android_asset/pdf-website/index.html");

        // the page moves on to the next page: a message sent before that page finished waits for its bridge
        webView.loadUrl("file:///android_asset/pdf-website/index.html?pdf=next");
        shadowPage.getWebViewClient().onPageStarted(page, "file:///android_asset/pdf-website/index.html?pdf=next", null);
        webView.sendAppAndSceneInfoJson("{\"name\":\"next\"}");
        assertEquals(null, shadowPage.getLastEvaluatedJavascript());
        shadowPage.getWebViewClient().onPageFinished(page, "file:///android_asset/pdf-website/index.html?pdf=next");
        assertTrue(shadowPage.getLastEvaluatedJavascript().contains("next"));
    }
}
