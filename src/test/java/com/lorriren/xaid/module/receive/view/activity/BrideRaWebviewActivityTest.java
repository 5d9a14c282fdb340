/*
 * Builds the web view screen on a bundled asset page and drives its JavaScript bridge by hand in
 * both directions. Robolectric's WebView runs no JavaScript, so the page's load is finished
 * through the shadow's client, a message is sent as the page would send it through the registered
 * interface, and the script the native side evaluates back is parsed to check that the same
 * message name returns.
 */
package com.lorriren.xaid.module.receive.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.XaidApplication;
import com.lorriren.xaid.webview.X5WebView;
import com.lorriren.xaid.webview.jsbridge.BridgeWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BrideRaWebviewActivityTest {

    @Test
    public void localPageMessageReachesHandlerAndAnswerGoesBack() throws Exception {
        XaidApplication.mLibApp = RuntimeEnvironment.getApplication();
        String url = "file:///android_asset/pdf-website/index.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrideRaWebviewActivity.class)
                .putExtra("webviewUrl", url).putExtra("webviewTitle", "协议").putExtra("isShowTopBar", true);
        BrideRaWebviewActivity activity = Robolectric.buildActivity(BrideRaWebviewActivity.class, intent).setup().get();
        X5WebView webView = activity.findViewById(R.id.xaid_digital_identity_webview);
        android.webkit.WebView page = (android.webkit.WebView) webView.getView();
        ShadowWebView shadowPage = shadowOf(page);
        // The loaded URL is the given one with a query string appended, so only the part up to "?"
        // is compared.
        assertTrue(shadowPage.getLastLoadedUrl().startsWith(url + "?"));

        // The shadow never finishes a page load by itself, so the client's onPageFinished is
        // called directly, as a real load would call it.
        shadowPage.getWebViewClient().onPageFinished(page, url);
        // The object registered under INTERFACE_NAME is the native end of the bridge; calling its
        // send stands in for the page's script calling into native code.
        BridgeWebView.JsEntry pageSide = (BridgeWebView.JsEntry) shadowPage.getJavascriptInterface(BridgeWebView.INTERFACE_NAME);
        pageSide.send("{\"name\":\"getUserInfo\"}", "");
        // Idling the main looper runs the posted handler work, so the answer has been evaluated
        // before the script is read.
        shadowOf(Looper.getMainLooper()).idle();

        String script = shadowPage.getLastEvaluatedJavascript();
        String prefix = "window.WebViewJavascriptBridge._handleMessageFromNative(";
        // The call prefix and the two trailing characters are cut away, leaving the JSON argument;
        // its data field is itself a JSON string, parsed again below.
        JSONObject toPage = new JSONObject(script.substring(prefix.length(), script.length() - 2));
        assertEquals("getUserInfo", new JSONObject(toPage.getString("data")).getString("name"));
    }
}
