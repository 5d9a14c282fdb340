/*
 * Web view that carries both directions of the bridge as JSON messages. Native sends go through
 * dispatch, which moves to the main thread and then, depending on bridgeLoaded, either queues the
 * message in startupMessages or evaluates it into the page. The client's onPageStarted clears that
 * flag, and onPageLoaded sets it, injects BRIDGE_JS and drains the queue. Page calls arrive on
 * JsEntry, are posted to the main thread and handed to defaultHandler. The handler's reply returns
 * through dispatch, tagged with the page's callback id.
 */
package com.lorriren.xaid.webview.jsbridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import sdk.lib.core.web.X5WebChromeClient;
import sdk.lib.core.web.X5WebViewClient;
import sdk.lib.core.web.bridge.JsMessageHandler;
import sdk.lib.core.web.bridge.JsResponseCallback;

/**
 * 页面与原生之间的 JS 桥。
 * 页面 → 原生：页面调用 WebViewJavascriptBridge.send(data, responseCallback)，经 JS 接口
 * {@value #INTERFACE_NAME}.send(data, callbackId) 到达默认处理器；处理器的应答带着 callbackId 回到页面。
 * 原生 → 页面：{@link #sendAppAndSceneInfoJson(String)} 把消息交给页面 init 时登记的处理函数；
 * 页面加载完成、桥装好之前发出的消息先排队。
 */
public class BridgeWebView extends WebView {

    /**
     * Used in both addJavascriptInterface and inside BRIDGE_JS, so the page script and the native
     * object agree on the name.
     */
    public static final String INTERFACE_NAME = "XaidJsBridge";

    /** 页面侧的桥：页面加载完成后注入。 */
    public static final String BRIDGE_JS = "javascript:(function(){if(window.WebViewJavascriptBridge){return;}"
            + "var handler=null,callbacks={},seq=0,queue=[];"
            + "window.WebViewJavascriptBridge={"
            + "init:function(h){handler=h;var q=queue;queue=null;for(var i=0;i<q.length;i++){h(q[i],function(){});}},"
            + "send:function(data,cb){var id='';if(cb){id='cb_'+(++seq)+'_'+new Date().getTime();callbacks[id]=cb;}"
            + "window." + INTERFACE_NAME + ".send(typeof data==='string'?data:JSON.stringify(data),id);},"
            + "_handleMessageFromNative:function(m){if(m.responseId){var cb=callbacks[m.responseId];"
            + "if(cb){delete callbacks[m.responseId];cb(m.responseData);}return;}"
            + "if(handler){handler(m.data,function(){});}else{queue.push(m.data);}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);})();";

    /**
     * While this is null, messages from the page are dropped.
     */
    public JsMessageHandler defaultHandler;
    public X5WebChromeClient chromeClient;
    public X5WebViewClient webViewClient;
    public boolean bridgeLoaded;
    /**
     * Holds messages dispatched while bridgeLoaded is false. dispatch reaches this list only on
     * the main thread.
     */
    public final List<JSONObject> startupMessages = new ArrayList<>();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        this(context, null);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // JavaScript must be enabled for both the injected script and the interface object to
        // work.
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsEntry(), INTERFACE_NAME);
        setWebViewClient(createWebViewClient());
        setWebChromeClient(createChromeClient());
    }

    /**
     * Creates one client lazily and returns the same instance on later calls, so the constructor
     * and any other caller share it.
     */
    public X5WebChromeClient createChromeClient() {
        if (chromeClient == null) {
            chromeClient = new X5WebChromeClient(this);
        }
        return chromeClient;
    }

    public X5WebViewClient createWebViewClient() {
        if (webViewClient == null) {
            webViewClient = new X5WebViewClient(this) {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // A new page has no page-side bridge yet, so messages queue until onPageLoaded
                    // runs for it.
                    bridgeLoaded = false;
                    super.onPageStarted(view, url, favicon);
                }
            };
        }
        return webViewClient;
    }

    public void setDefaultHandler(JsMessageHandler handler) {
        defaultHandler = handler;
    }

    /** 把一条消息（JSON 文本）交给页面。 */
    public void sendAppAndSceneInfoJson(String json) {
        // The text is wrapped as the data field, so the page's handler receives it as a string
        // rather than a parsed object.
        JSONObject message = new JSONObject();
        try {
            message.put("data", json);
        } catch (JSONException ignored) {
        }
        dispatch(message);
    }

    /** 由 X5WebViewClient 在页面加载完成时调用：注入页面侧的桥并送出排队的消息。 */
    public void onPageLoaded() {
        // The script returns early if the page already has a bridge. On the page side, messages
        // wait in the script's own queue until init registers a handler.
        loadUrl(BRIDGE_JS);
        // The flag is set before draining so that each queued message goes straight to the page
        // instead of back into the queue.
        bridgeLoaded = true;
        // Copying and then clearing leaves the list empty before any message is dispatched again.
        List<JSONObject> pending = new ArrayList<>(startupMessages);
        startupMessages.clear();
        for (JSONObject message : pending) {
            dispatch(message);
        }
    }

    public void dispatch(final JSONObject message) {
        // Off the main thread, the call reposts itself there and returns, so the flag and queue
        // checks below run on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(message);
                }
            });
            return;
        }
        if (!bridgeLoaded) {
            startupMessages.add(message);
            return;
        }
        // JSONObject.toString yields a JSON literal pasted in as the argument object, for example
        // {"data":"..."}. The evaluation result is ignored.
        evaluateJavascript("window.WebViewJavascriptBridge._handleMessageFromNative(" + message + ");", null);
    }

    /** 页面调用的原生入口。 */
    public class JsEntry {

        @JavascriptInterface
        public void send(final String data, final String callbackId) {
            // The WebView calls interface methods on its own background thread, so the work is
            // posted to the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (defaultHandler == null) {
                        return;
                    }
                    defaultHandler.onMessage(data, new JsResponseCallback() {
                        @Override
                        public void onCallBack(String responseData) {
                            // An empty id means the page passed no callback, so no reply is sent.
                            if (callbackId == null || callbackId.isEmpty()) {
                                return;
                            }
                            JSONObject response = new JSONObject();
                            try {
                                // responseId lets the page script find its stored callback, call
                                // it once and delete it.
                                response.put("responseId", callbackId);
                                response.put("responseData", responseData);
                            } catch (JSONException ignored) {
                            }
                            dispatch(response);
                        }
                    });
                }
            });
        }
    }
}
