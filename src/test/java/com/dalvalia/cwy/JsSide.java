package com.dalvalia.cwy;

import android.app.Application;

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
}
