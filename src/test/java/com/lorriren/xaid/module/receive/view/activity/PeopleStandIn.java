package com.lorriren.xaid.module.receive.view.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import com.lorriren.xaid.common.listener.PerfectClickActivityListener;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import app.api.endpoints.AppConfig2;
import app.api.endpoints.PathConfig;
import app.core.common.lib.utils.click.ClickThrottle;
import app.identity.auth.SignVerifier;
import stubs.backend.BackendStandIn;
import stubs.backend.TestSdk;

/** The identity screens' tests: users on the backend stand-in, the first set as the SDK's current user. */
final class PeopleStandIn {
    static String openId;

    private PeopleStandIn() {
    }

    /** A signed-up user (on device "dev-1"), set as the current user. */
    static void init(Application app) throws Exception {
        TestSdk.init(app, "0123456789abcdefghijklmn");
        AppConfig2.verifyEnabled = false;
        openId = signUp("api/basic/sign/v1", "本人", null);
        BrideRaReceiveUserInfoEntity user = new BrideRaReceiveUserInfoEntity();
        user.openId = openId;
        AppConfig2.userInfo = user;
    }

    /** Signs up a user, as the CTID control's apply data with a validity would; another person when mainOpenId is given. */
    static String signUp(String path, String name, String mainOpenId) throws Exception {
        String phone = "139" + String.format("%08d", (int) (Math.random() * 1e8));
        String applyData = Base64.encodeToString("{\"kind\":\"apply\",\"validDate\":\"20200101-20400101\"}".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        call("api/basic/phone/code", new JSONObject().put("userPhone", phone));
        String bsn = call("api/basic/uniteapply", new JSONObject().put("bizType", "4001").put("applyData", applyData).put("deviceId", "dev-1")).getString("bsn");
        return call(path, new JSONObject().put("bsn", bsn).put("deviceId", "dev-1").put("deviceName", "test").put("carrierTypeId", 1)
                .put("userPhone", phone).put("smsCode", BackendStandIn.smsCode(phone)).put("userName", name)
                .put("openIdMain", mainOpenId).put("relation", "3")).getString("openId");
    }

    static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("not reached", done.call());
    }

    /** A signed request for the setup or a check; returns the reply data. */
    static JSONObject call(String path, JSONObject data) throws Exception {
        return call(path, data, null);
    }

    /** The same with files (e.g. ID card photos) beside the data. */
    static JSONObject call(String path, JSONObject data, JSONObject files) throws Exception {
        final JSONObject[] reply = new JSONObject[1];
        final String[] error = new String[1];
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SignVerifier.getInstance().requestSignAndDismiss(host, false, true, PathConfig.tempPath + path, data, files, new SignVerifier.ObjectCallback() {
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
        assertTrue(String.valueOf(error[0]), error[0] == null);
        return reply[0];
    }

    /** Taps a view as a user would (the screens and adapters drop a repeat within a second). */
    static void tap(View v) {
        assertNotNull(v);
        ClickThrottle.lastClickTime = 0;
        if (v.getContext() instanceof PerfectClickActivityListener) {
            ((PerfectClickActivityListener) v.getContext()).lastClickedId = -1;
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(Activity screen, int id) {
        tap(screen.findViewById(id));
    }

    static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the screen to start the next one and returns its intent. */
    static Intent next(Activity screen) throws Exception {
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }
}
