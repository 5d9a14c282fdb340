package com.lorriren.xaid.module.receive.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.lorriren.xaid.R;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;
import com.lorriren.xaid.module.receive.view.dialog.password.LicenseLoginDialog;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.AppConfig2;
import app.api.endpoints.PathConfig;
import app.identity.auth.SignVerifier;
import stubs.backend.BackendStandIn;
import stubs.backend.TestSdk;

/** The SDK on the backend stand-in with a signed-in user, as the screens of these tests find it. */
final class Screens {
    private Screens() {
    }

    static String phone;

    /** Starts the SDK, makes a user (with an opened wallet if asked), signs them in; returns the openId. */
    static String signedIn(boolean wallet) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSdk.init(app, "0123456789abcdefghijklmn");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        phone = "139" + String.format("%08d", (int) (Math.random() * 1e8));
        call(PathConfig.tempPath + "api/basic/phone/code", new JSONObject().put("userPhone", phone));
        String bsn = call(PathConfig.tempPath + "api/basic/uniteapply", new JSONObject().put("bizType", "4001").put("applyData", "ctid").put("deviceId", "dev-1")).getString("bsn");
        String openId = call(ApiEndpoints.basicSign, new JSONObject().put("bsn", bsn).put("deviceId", "dev-1").put("userName", "张三")
                .put("carrierTypeId", 1).put("userPhone", phone).put("smsCode", BackendStandIn.smsCode(phone))).getString("openId");
        if (wallet) {
            JSONObject sent = call(PathConfig.tempPath + "api/payment/wallet/ewallet/account/openVerifyCode", new JSONObject()
                    .put("openId", openId).put("custName", "张三").put("mobileNo", phone).put("bindMediumId", "6217001234567890123"));
            call(PathConfig.tempPath + "api/payment/wallet/ewallet/account/open", new JSONObject().put("corpSerno", sent.getString("corpSerno"))
                    .put("smsScode", BackendStandIn.smsCode(phone)).put("openId", openId).put("bindMediumId", "6217001234567890123"));
        }
        BrideRaReceiveUserInfoEntity user = new BrideRaReceiveUserInfoEntity();
        user.setOpenId(openId);
        user.setEnUserName("张*");
        user.setSzsfLevel(1);
        user.setSzsfBidStatus("1");
        AppConfig2.userInfo = user;
        AppConfig2.verifyEnabled = false;
        // a face check done a moment ago is still valid: the jobs go on without another one
        AppConfig2.startTime = System.currentTimeMillis();
        return openId;
    }

    /** After a test: no crash handler, and no loading spinner left on the singleton for the next test. */
    static void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        SignVerifier.getInstance().dismissLoading();
        AppConfig2.cacheEnabled = true;
    }

    static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("not reached", done.call());
    }

    /** A signed request made directly (the setup); returns the reply data. */
    static JSONObject call(String url, JSONObject data) throws Exception {
        final Object[] reply = new Object[1];
        SignVerifier.getInstance().requestSignAndDismiss(RuntimeEnvironment.getApplication(), false, true, url, data, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject d, JSONObject attach) {
                reply[0] = d;
            }

            @Override
            public void onError(String code, String message) {
                reply[0] = code + " " + message;
            }
        });
        idleUntil(() -> reply[0] != null);
        assertTrue(String.valueOf(reply[0]), reply[0] instanceof JSONObject);
        return (JSONObject) reply[0];
    }

    /** Sets the user's security password on the stand-in. */
    static void securityPassword(String openId, String password) throws Exception {
        call(PathConfig.tempPath + "api/payment/wallet/security/setSecurityCode", new JSONObject().put("openId", openId).put("securityCode", password).put("operType", "1"));
    }

    /** Waits for the security password dialog and types the six digits into it. */
    static LicenseLoginDialog typePassword(String digits) throws Exception {
        idleUntil(() -> passwordDialog() != null);
        LicenseLoginDialog dialog = passwordDialog();
        ((EditText) dialog.passwordInput.getChildAt(0)).setText(digits);
        return dialog;
    }

    static LicenseLoginDialog passwordDialog() {
        LicenseLoginDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof LicenseLoginDialog && d.isShowing()) {
                found = (LicenseLoginDialog) d;
            }
        }
        return found;
    }

    /** Presses the confirm button of the latest AlertDialogs popup. */
    static void confirmPopup(String text) throws Exception {
        idleUntil(() -> latestPopup() != null && latestPopup().isShowing());
        PopupWindow popup = latestPopup();
        android.widget.TextView tip = popup.getContentView().findViewById(R.id.dialog_tv_tip);
        if (text != null) {
            assertEquals(text, tip.getText().toString());
        }
        popup.getContentView().findViewById(R.id.dialog_btn_sure).performClick();
    }

    /** The row view at this adapter position, after a layout pass. */
    static android.view.View row(androidx.recyclerview.widget.RecyclerView list, int position) {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Presses a view of the latest popup (AlertDialogs' own layouts). */
    static void pressInPopup(int id) throws Exception {
        idleUntil(() -> latestPopup() != null && latestPopup().isShowing() && latestPopup().getContentView().findViewById(id) != null);
        latestPopup().getContentView().findViewById(id).performClick();
    }

    /** Waits for the latest AlertDialogs popup and checks its text. */
    static void confirmPopupText(String text) throws Exception {
        idleUntil(() -> latestPopup() != null && latestPopup().isShowing());
        android.widget.TextView tip = latestPopup().getContentView().findViewById(R.id.dialog_tv_tip);
        assertEquals(text, tip.getText().toString());
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
