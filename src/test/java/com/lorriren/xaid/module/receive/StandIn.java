package com.lorriren.xaid.module.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.listener.PerfectClickActivityListener;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;
import com.lorriren.xaid.module.receive.view.dialog.password.LicenseLoginDialog;
import com.lorriren.xaid.module.receive.view.fragment.XaidQrcodeFragment;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.AppConfig2;
import app.api.endpoints.PathConfig;
import app.core.common.lib.utils.click.ClickThrottle;
import app.identity.auth.SignVerifier;
import app.logging.DeviceUtils;
import stubs.backend.BackendStandIn;
import stubs.backend.TestSdk;

/** Test setup shared by the screen tests: the SDK on the backend stand-in, users made on it, and waiting on the screens. */
public final class StandIn {
    public static final String KEY = "0123456789abcdefghijklmn";
    public static final String PASSWORD = "135790";
    public static final String CARD = "6217001234567890123";
    /** The stand-in's base URL and the current user (set by signedIn). */
    public static String base;
    public static String openId;
    public static String phone;

    private StandIn() {
    }

    /** initSDK against the stand-in, on a new device (the stand-in keeps its identities per device); returns the base URL. */
    public static String init(Application app) throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-" + UUID.randomUUID());
        base = TestSdk.init(app, KEY);
        return base;
    }

    /** The user allowed the camera, the storage and the phone state when asked. */
    public static void grantPermissions(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** initSDK with a new identity signed in as the SDK's current user, its face check done a moment ago; returns its openId. */
    public static String signedIn(Application app) throws Exception {
        init(app);
        grantPermissions(app);
        phone = newPhone();
        openId = identity(app, phone, "张三");
        BrideRaReceiveUserInfoEntity user = new BrideRaReceiveUserInfoEntity();
        user.setOpenId(openId);
        user.setEnUserName("张*");
        user.setSzsfLevel(1);
        user.setSzsfBidStatus("1");
        AppConfig2.userInfo = user;
        AppConfig2.verifyEnabled = false;
        AppConfig2.startTime = System.currentTimeMillis();
        return openId;
    }

    /** After a test: no crash handler, and no loading spinner left on the singleton for the next test. */
    public static void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        SignVerifier.getInstance().dismissLoading();
        AppConfig2.cacheEnabled = true;
    }

    /** Opens the current user's wallet with a debit card (no security password yet). */
    public static void openWallet() throws Exception {
        JSONObject sent = call("api/payment/wallet/ewallet/account/openVerifyCode", new JSONObject()
                .put("openId", openId).put("custName", "张三").put("mobileNo", phone).put("bindMediumId", CARD));
        call("api/payment/wallet/ewallet/account/open", new JSONObject().put("corpSerno", sent.getString("corpSerno"))
                .put("smsScode", BackendStandIn.smsCode(phone)).put("openId", openId).put("bindMediumId", CARD));
    }

    /** Opens the wallet, sets the security password PASSWORD and puts money in (when given). */
    public static void wallet(String money) throws Exception {
        openWallet();
        securityPassword(openId, PASSWORD);
        if (money != null) {
            call("api/payment/wallet/ewallet/recharge", new JSONObject().put("openId", openId).put("bindMedium", CARD).put("amount", money));
        }
    }

    /** Sets the user's security password on the stand-in. */
    public static void securityPassword(String openId, String password) throws Exception {
        call("api/payment/wallet/security/setSecurityCode", new JSONObject().put("openId", openId).put("securityCode", password).put("operType", "1"));
    }

    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("not reached; last toast: " + ShadowToast.getTextOfLatestToast(), done.call());
    }

    /**
     * Waits until the code tab shows the code that it ends on (it asks for a second one once the
     * scene query answers): the code whose pay status the tab has polled twice since the newest was issued.
     */
    public static void settledCode(XaidQrcodeFragment tab, String openId) throws Exception {
        idleUntil(() -> tab.roundId != null && tab.roundId.equals(BackendStandIn.polledCode(openId)));
    }

    /** A signed request made directly, for the setup or a check; returns the reply data. */
    public static JSONObject call(Application app, String url, JSONObject data) throws Exception {
        return call(url, data, null);
    }

    /** The user has answered the app's own data scene once, so the code tab shows the code without asking first. */
    public static void sceneAnswered(String openId) throws Exception {
        call("api/data/scene/auth/manage", new JSONObject().put("openId", openId).put("scene", "custom_segment")
                .put("authAppId", com.lorriren.xaid.common.XaidApplication.appId).put("isEnable", "1"));
    }

    /** The same; a path without host is on the gateway. */
    public static JSONObject call(String url, JSONObject data) throws Exception {
        return call(url, data, null);
    }

    /** The same with files (e.g. ID card photos) beside the data. */
    public static JSONObject call(String url, JSONObject data, JSONObject files) throws Exception {
        final String[] error = new String[1];
        final JSONObject[] reply = new JSONObject[1];
        SignVerifier.getInstance().requestSignAndDismiss(RuntimeEnvironment.getApplication(), false, true,
                url.startsWith("http") ? url : PathConfig.tempPath + url, data, files, new SignVerifier.ObjectCallback() {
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

    public static String newPhone() {
        return "138" + String.format("%08d", (int) (Math.random() * 1e8));
    }

    /** An identity claimed on this device with this phone; returns its openId. */
    public static String identity(Application app, String phone, String name) throws Exception {
        return identity(app, phone, name, null);
    }

    /** The same for another person of mainOpenId's (when given); the apply data carries a validity, as the CTID control's does. */
    public static String identity(Application app, String phone, String name, String mainOpenId) throws Exception {
        String device = DeviceUtils.getDeviceId(app);
        String applyData = Base64.encodeToString("{\"kind\":\"apply\",\"validDate\":\"20200101-20400101\"}".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        call("api/basic/phone/code", new JSONObject().put("userPhone", phone));
        String bsn = call("api/basic/uniteapply", new JSONObject().put("bizType", "4001")
                .put("applyData", applyData).put("deviceId", device)).getString("bsn");
        JSONObject sign = new JSONObject().put("bsn", bsn).put("deviceId", device).put("deviceName", "test")
                .put("carrierTypeId", 1).put("userPhone", phone).put("userName", name)
                .put("smsCode", BackendStandIn.smsCode(phone));
        if (mainOpenId == null) {
            return call(ApiEndpoints.basicSign, sign).getString("openId");
        }
        return call("api/basic/other/sign", sign.put("openIdMain", mainOpenId).put("relation", "3")).getString("openId");
    }

    /** The last shown view with this id in the windows on screen (dialogs and popups), or null. */
    private static View find(int id) {
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        String[] names = global.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View v = global.getRootView(names[i]).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    /** The last view with this id in the windows on screen (dialogs and popups). */
    public static View shown(int id) {
        View v = find(id);
        if (v == null) {
            throw new AssertionError("not shown: " + id);
        }
        return v;
    }

    /** Waits for a view with this id in a dialog or popup and taps it. */
    public static void press(int id) throws Exception {
        idleUntil(() -> find(id) != null);
        tap(find(id));
    }

    /** Waits for an AlertDialogs popup and returns its text. */
    public static String popupText() throws Exception {
        idleUntil(() -> find(R.id.dialog_tv_tip) != null);
        return ((TextView) find(R.id.dialog_tv_tip)).getText().toString();
    }

    /** Checks the AlertDialogs popup's text and confirms it. */
    public static void confirmPopup(String text) throws Exception {
        assertEquals(text, popupText());
        press(R.id.dialog_btn_sure);
    }

    public static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps a view as a user would, one tap at a time (the screens and adapters drop a repeat within a second). */
    public static void tap(Activity screen, View v) {
        assertNotNull(v);
        ClickThrottle.lastClickTime = 0;
        for (Context c : new Context[] {screen, v.getContext()}) {
            if (c instanceof PerfectClickActivityListener) {
                ((PerfectClickActivityListener) c).lastClickedId = -1;
            }
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(View v) {
        tap(null, v);
    }

    public static void tap(Activity screen, int id) {
        tap(screen, screen.findViewById(id));
    }

    /** Waits for the screen to start the next one (skipping intents for no screen) and returns its intent. */
    public static Intent next(Activity screen) throws Exception {
        ShadowActivity s = shadowOf(screen);
        idleUntil(() -> {
            while (s.peekNextStartedActivity() != null && s.peekNextStartedActivity().getComponent() == null) {
                s.getNextStartedActivity();
            }
            return s.peekNextStartedActivity() != null;
        });
        return s.getNextStartedActivity();
    }

    /** Waits for the screen to start one for a result and returns its intent. */
    public static Intent nextForResult(Activity screen) throws Exception {
        idleUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    /** The security password dialog on screen, or null. */
    public static LicenseLoginDialog passwordDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof LicenseLoginDialog && shown.get(i).isShowing()) {
                return (LicenseLoginDialog) shown.get(i);
            }
        }
        return null;
    }

    /** Waits for the security password dialog and types the six digits into it. */
    public static LicenseLoginDialog typePassword(String digits) throws Exception {
        idleUntil(() -> passwordDialog() != null);
        LicenseLoginDialog dialog = passwordDialog();
        dialog.passwordInput.inputView.setText(digits);
        return dialog;
    }

    /** The row view at this adapter position, after a layout pass. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The merchant side of a QR payment (plain HTTP to the stand-in). */
    public static void merchantCollects(String roundId, String amount) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + "merchant/collect").openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(new JSONObject().put("roundId", roundId).put("amount", amount).put("goodsName", "咖啡").put("merName", "街角咖啡")
                    .toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }
}
