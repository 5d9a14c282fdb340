package com.dalvalia.cwy;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lorriren.xaid.R;
import com.lorriren.xaid.module.receive.StandIn;
import com.lorriren.xaid.module.receive.view.activity.BrideRaWebviewActivity;
import com.lorriren.xaid.webview.X5WebView;
import com.lorriren.xaid.webview.jsbridge.BridgeWebView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays JS's part under Robolectric: the app's ReactApplicationContext with the native modules of
 * MainApplication's packages, a bridge stand-in (JS engine and its native libraries are missing on
 * a JVM) that records the events sent to JS, and Promise/Callback objects that record the answers.
 */
public class JsSide {
    /** Events sent through RCTDeviceEventEmitter, as {name, data}. */
    public final List<Object[]> events = new ArrayList<>();
    public final ReactApplicationContext context;
    public final Map<String, NativeModule> modules = new LinkedHashMap<>();
    private final ReactInstanceManager manager;

    public JsSide(Application app) {
        manager = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager();
        context = new ReactApplicationContext(app);
        context.initializeWithInstance(proxy(CatalystInstance.class, (p, m, a) -> {
            if (m.getName().equals("getJSModule")) {
                return proxy(DeviceEventManagerModule.RCTDeviceEventEmitter.class, (p2, m2, a2) -> events.add(a2));
            }
            if (m.getName().equals("getNativeModule") && a[0] == DeviceEventManagerModule.class) {
                // the core module that forwards new intents to JS (Linking's "url" event)
                return new DeviceEventManagerModule(context, null);
            }
            if (m.getReturnType() == boolean.class) {
                return false; // e.g. isDestroyed()
            }
            return m.getName().equals("getReactQueueConfiguration")
                    ? proxy(ReactQueueConfiguration.class, (p2, m2, a2) -> null) : null;
        }));
        for (ReactPackage reactPackage : manager.getPackages()) {
            // React Native's own core modules (TurboReactPackage) are made lazily by the real bridge.
            if (!(reactPackage instanceof TurboReactPackage)) {
                for (NativeModule module : reactPackage.createNativeModules(context)) {
                    modules.put(module.getName(), module);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T module(String jsName) {
        return (T) modules.get(jsName);
    }

    /** Makes this context the running React context of the app, as after the JS bundle loaded. */
    public void makeCurrent() throws ReflectiveOperationException {
        Field field = ReactInstanceManager.class.getDeclaredField("mCurrentReactContext");
        field.setAccessible(true);
        field.set(manager, context);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    /** A Promise or Callback as JS passes it; records the method ("resolve", "reject", "invoke") and arguments. */
    public static class Answer {
        public String method;
        public Object[] args;
        private final InvocationHandler recorder = (p, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("toString") ? toString() : m.getName().equals("hashCode") ? 0 : p == a[0];
            }
            method = m.getName();
            args = a;
            return null;
        };
        public final Promise promise = proxy(Promise.class, recorder);
        public final Callback callback = proxy(Callback.class, recorder);

        /** The first argument, e.g. the JSON string a module answered with. */
        public Object value() {
            return args == null ? null : args[0] instanceof Object[] ? ((Object[]) args[0])[0] : args[0];
        }

        @Override
        public String toString() {
            return method + " " + (args == null ? "" : Arrays.deepToString(args));
        }
    }

    /**
     * Plays the xaid SDK's H5 page (backend web content, which can't run on a JVM) in the
     * BrideRaWebviewActivity an SDK call opened: it reads the messages the SDK hands to the page and
     * sends the page's own through the SDK's JS bridge (the XaidJsBridge interface), as the page's JS does.
     */
    public static class H5Page {
        public final BrideRaWebviewActivity screen;
        /** The SDK's getAppAndSceneInfo message: the call (thirdInfo), baseUrl, deviceId. */
        public final JSONObject scene;
        private final ShadowWebView web;
        /** What the page sent, in order: message names, with the path of each request. */
        private final List<String> sent = new ArrayList<>();
        private String seen;

        public H5Page(Intent opened) throws Exception {
            screen = Robolectric.buildActivity(BrideRaWebviewActivity.class, opened).setup().get();
            WebView view = (WebView) ((X5WebView) screen.findViewById(R.id.xaid_digital_identity_webview)).getView();
            web = Shadows.shadowOf(view);
            web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
            scene = received("getAppAndSceneInfo");
        }

        /** Waits for the next message with this name the SDK hands to the page and returns it. */
        public JSONObject received(String name) throws Exception {
            JSONObject[] found = new JSONObject[1];
            StandIn.idleUntil(() -> {
                String script = web.getLastEvaluatedJavascript();   // _handleMessageFromNative({data: ...});
                if (script != null && !script.equals(seen)) {
                    seen = script;
                    JSONObject message = new JSONObject(new JSONObject(script.substring(script.indexOf('(') + 1, script.length() - 2)).getString("data"));
                    found[0] = message.getString("name").equals(name) ? message : null;
                }
                return found[0] != null;
            });
            return found[0];
        }

        /** WebViewJavascriptBridge.send(message). */
        public void send(JSONObject message) throws Exception {
            sent.add(message.getString("name"));
            ((BridgeWebView.JsEntry) web.getJavascriptInterface(BridgeWebView.INTERFACE_NAME)).send(message.toString(), "");
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }

        /** A backend request the page has the SDK sign and send (doNetworkRequest); returns the reply data. */
        public JSONObject request(String path, JSONObject data) throws Exception {
            String eventId = "req-" + sent.size();
            send(new JSONObject().put("name", "doNetworkRequest").put("params", new JSONObject().put("networkRequestInfo", new JSONObject()
                    .put("eventId", eventId).put("url", scene.getString("baseUrl") + path).put("isDoVerifyRequest", false).put("data", data.toString()))));
            sent.set(sent.size() - 1, path);
            JSONObject reply = received("doNetworkRequest").getJSONObject("params").getJSONObject("networkRequestResultInfo");
            if (!"0".equals(reply.getString("retCode"))) {
                throw new IllegalStateException(path + ": " + reply);
            }
            return new JSONObject(reply.getString("data"));
        }

        /** The page's end of the call: getAppAndSceneInfoCallback with the result for the SDK's thirdInfo. */
        public void answer(JSONObject thirdInfo) throws Exception {
            thirdInfo.put("thirdName", scene.getJSONObject("params").getJSONObject("thirdInfo").getString("thirdName"));
            send(new JSONObject().put("name", "getAppAndSceneInfoCallback").put("params", new JSONObject().put("thirdInfo", thirdInfo)));
        }

        /** The screen and the SDK call it opened, and what the page sent. */
        @Override
        public String toString() {
            return "\n    opens " + screen.getClass().getSimpleName() + " for " + screen.getIntent().getStringExtra("webviewThirdFlag")
                    + "; the page sends: " + String.join(", ", sent);
        }
    }
}
