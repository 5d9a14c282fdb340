package com.lorriren.xaid.module.receive;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManagerGlobal;

import org.json.JSONObject;

import java.util.UUID;
import java.util.concurrent.Callable;

import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.PathConfig;
import app.identity.auth.SignVerifier;
import app.logging.DeviceUtils;
import stubs.backend.BackendStandIn;
import stubs.backend.TestSdk;

/** Test setup for the identity screens: the SDK on the backend stand-in and identities made on it. */
final class StandIn {
    static final String KEY = "0123456789abcdefghijklmn";

    private StandIn() {
    }

    /** initSDK against the stand-in, on a new device (the stand-in keeps its identities per device). */
    static void init(Application app) throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-" + UUID.randomUUID());
        TestSdk.init(app, KEY);
    }

    static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no answer", done.call());
    }

    /** A signed request made directly, for the setup; returns the reply data. */
    static JSONObject call(Application app, String url, JSONObject data) throws Exception {
        final String[] error = new String[1];
        final JSONObject[] reply = new JSONObject[1];
        SignVerifier.getInstance().requestSignAndDismiss(app, false, true, url, data, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject d, JSONObject attach) {
                reply[0] = d;
            }

            @Override
            public void onError(String code, String message) {
                error[0] = code + " " + message;
                reply[0] = new JSONObject();
            }
        });
        idleUntil(() -> reply[0] != null);
        assertNull(error[0]);
        return reply[0];
    }

    static String newPhone() {
        return "138" + String.format("%08d", (int) (Math.random() * 1e8));
    }

    /** An identity claimed on this device with this phone; returns its openId. */
    static String identity(Application app, String phone, String name) throws Exception {
        String device = DeviceUtils.getDeviceId(app);
        call(app, PathConfig.tempPath + "api/basic/phone/code", new JSONObject().put("userPhone", phone));
        String bsn = call(app, PathConfig.tempPath + "api/basic/uniteapply", new JSONObject().put("bizType", "4001")
                .put("applyData", "ctid-data").put("deviceId", device)).getString("bsn");
        return call(app, ApiEndpoints.basicSign, new JSONObject().put("bsn", bsn).put("deviceId", device).put("deviceName", "test")
                .put("carrierTypeId", 1).put("userPhone", phone).put("userName", name)
                .put("smsCode", BackendStandIn.smsCode(phone))).getString("openId");
    }

    /** The last view with this id in the windows on screen (dialogs and popups). */
    static View shown(int id) {
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        String[] names = global.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View v = global.getRootView(names[i]).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        throw new AssertionError("not shown: " + id);
    }
}
