package com.lorriren.xaid.module.receive.view.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;
import com.lorriren.xaid.module.receive.view.dialog.password.LicenseLoginDialog;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

import app.api.endpoints.AppConfig2;
import app.api.endpoints.PathConfig;
import app.identity.auth.SignVerifier;
import stubs.backend.BackendStandIn;
import stubs.backend.TestSdk;

/** The wallet screens' tests: a user on the backend stand-in, set as the SDK's current user. */
final class WalletStandIn {
    static final String PASSWORD = "135790";
    static String base;
    static String openId;
    static String phone;

    private WalletStandIn() {
    }

    static void init(Application app) throws Exception {
        base = TestSdk.init(app, "0123456789abcdefghijklmn");
        // the user allowed the camera and the storage when asked
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        phone = "139" + String.format("%08d", (int) (Math.random() * 1e8));
        call("api/basic/phone/code", new JSONObject().put("userPhone", phone));
        String bsn = call("api/basic/uniteapply", new JSONObject().put("bizType", "4001").put("applyData", "ctid").put("deviceId", "dev-1")).getString("bsn");
        openId = call("api/basic/sign/v1", new JSONObject().put("bsn", bsn).put("deviceId", "dev-1").put("deviceName", "test")
                .put("carrierTypeId", 1).put("userPhone", phone).put("smsCode", BackendStandIn.smsCode(phone))).getString("openId");
        BrideRaReceiveUserInfoEntity user = new BrideRaReceiveUserInfoEntity();
        user.openId = openId;
        AppConfig2.userInfo = user;
    }

    /** Opens the wallet with a debit card, sets the security password and puts money in. */
    static void wallet(String money) throws Exception {
        String card = "6217001234567890123";
        JSONObject sent = call("api/payment/wallet/ewallet/account/openVerifyCode", new JSONObject()
                .put("openId", openId).put("custName", "张三").put("mobileNo", phone).put("bindMediumId", card));
        call("api/payment/wallet/ewallet/account/open", new JSONObject().put("corpSerno", sent.getString("corpSerno"))
                .put("smsScode", BackendStandIn.smsCode(phone)).put("openId", openId).put("bindMediumId", card));
        call("api/payment/wallet/security/setSecurityCode", new JSONObject().put("openId", openId).put("securityCode", PASSWORD));
        if (money != null) {
            call("api/payment/wallet/ewallet/recharge", new JSONObject().put("openId", openId).put("bindMedium", card).put("amount", money));
        }
    }

    static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("not reached; last toast: " + ShadowToast.getTextOfLatestToast(), done.call());
    }

    /** A signed request for the setup; returns the reply data. */
    static JSONObject call(String path, JSONObject data) throws Exception {
        final JSONObject[] reply = new JSONObject[1];
        final String[] error = new String[1];
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SignVerifier.getInstance().requestSignAndDismiss(host, false, true, PathConfig.tempPath + path, data, null, new SignVerifier.ObjectCallback() {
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

    /** The merchant side of a QR payment (plain HTTP to the stand-in). */
    static void merchantCollects(String roundId, String amount) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + "merchant/collect").openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(new JSONObject().put("roundId", roundId).put("amount", amount).put("goodsName", "咖啡").put("merName", "街角咖啡")
                    .toString().getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(c.getResponseCode() == 200);
    }

    /** Taps a view as a user would, one tap at a time (the screens drop a repeat within a second). */
    static void tap(Activity screen, int id) {
        tap(screen, screen.findViewById(id));
    }

    static void tap(Activity screen, View v) {
        ((com.lorriren.xaid.common.listener.PerfectClickActivityListener) screen).lastClickedId = -1;
        assertNotNull(v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the safe password dialog and types the password into it. */
    static void typePassword() throws Exception {
        final LicenseLoginDialog[] dialog = new LicenseLoginDialog[1];
        idleUntil(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0 && dialog[0] == null; i--) {
                if (shown.get(i) instanceof LicenseLoginDialog && shown.get(i).isShowing()) {
                    dialog[0] = (LicenseLoginDialog) shown.get(i);
                }
            }
            return dialog[0] != null;
        });
        dialog[0].passwordInput.inputView.setText(PASSWORD);
    }

    static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the screen to start the next one and returns its intent. */
    static Intent next(Activity screen) throws Exception {
        final Intent[] next = new Intent[1];
        long end = System.currentTimeMillis() + 10000;
        while (((next[0] = shadowOf(screen).getNextStartedActivity()) == null || next[0].getComponent() == null)
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("nothing started; last toast: " + ShadowToast.getTextOfLatestToast(), next[0] != null && next[0].getComponent() != null);
        return next[0];
    }
}
