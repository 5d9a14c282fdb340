/*
 * Drives the security-password screens under Robolectric: setting a password on
 * BrideRaSetModifySafePasswordActivity, turning on the safe lock from
 * BrideRaSafeLockSettingActivity, checking and locking the pay password through
 * PayPasswordManager's dialog, and resetting a forgotten password after BASMainActivity's face
 * check. Every test starts signed in with a wallet opened by setUp. Digits go in through
 * StandIn.typePassword, which returns the LicenseLoginDialog then showing. Because results arrive
 * asynchronously, each step waits with StandIn.idleUntil before asserting on toasts, preferences,
 * dialog text or backend replies. tearDown clears StandIn's state and the static face-SDK flag
 * that one test sets.
 */
package com.lorriren.xaid.module.receive.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.View;

import com.lorriren.xaid.common.XaidApplication;
import com.lorriren.xaid.module.basface.BASMainActivity;
import com.lorriren.xaid.module.receive.StandIn;
import com.lorriren.xaid.module.receive.view.dialog.password.LicenseLoginDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.api.endpoints.AppConfig2;
import app.api.endpoints.PathConfig;
import app.identity.auth.PayPasswordManager;
import app.logging.PreferenceHelper;

/** Setting, checking and using the security password: the settings screen, the safe lock, the pay password. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SafePasswordScreensTest {

    /**
     * The openId returned by StandIn.signedIn; the tests pass it to StandIn.securityPassword and
     * to the backend queries that check the results.
     */
    private String openId;

    @Before
    public void setUp() throws Exception {
        // Signing in comes first so the openId exists before the wallet is opened and before any
        // test uses it.
        openId = StandIn.signedIn(RuntimeEnvironment.getApplication());
        StandIn.openWallet();
    }

    @After
    public void tearDown() {
        StandIn.tearDown();
        // aForgottenPasswordIsResetAfterAFaceCheck sets this static to "1"; clearing it keeps that
        // setting from reaching the next test.
        XaidApplication.isBankFaceSDK = null;
    }

    @Test
    public void settingThePasswordRefusesAMismatchedRepeatThenTheManagerVerifiesIt() throws Exception {
        BrideRaSetModifySafePasswordActivity screen = Robolectric.buildActivity(BrideRaSetModifySafePasswordActivity.class).setup().get();
        // Waits until the screen has loaded and shows its lock status, so the click below acts on
        // a screen that has finished starting.
        StandIn.idleUntil(() -> "已关闭".contentEquals(screen.lockStatusText.getText()));

        // The first entry sets the new password and the second must repeat it; the mismatched
        // repeat below leaves the dialog open with its error showing.
        screen.modifyPasswordLayout.performClick();
        StandIn.typePassword("123456");
        LicenseLoginDialog dialog = StandIn.typePassword("654321");
        assertEquals("两次密码输入不一样，请重新输入", dialog.errorView.getText().toString());
        assertEquals(View.VISIBLE, dialog.errorView.getVisibility());
        // One entry that matches the first is enough after the mismatch: the dialog closes without
        // asking for the first entry again.
        StandIn.typePassword("123456");
        StandIn.idleUntil(() -> !dialog.isShowing());
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
        // The screen records that a password is set in the safePwdStatus preference, which
        // defaults to false here.
        assertTrue(PreferenceHelper.getInstance().getBoolean("safePwdStatus", false));

        // the pay password: a wrong one is refused with the tries left, the right one passes
        final String[] passed = new String[1];
        // A correct password ends in onDialogCancelled with this listener, so "verified" is
        // recorded there; a null host argument is accepted.
        PayPasswordManager.getInstance().showLoginDialog(screen, null, new PayPasswordManager.DialogListener() {
            public void onDialogShown() { }
            public void onPasswordSubmitted() { }
            public void onDialogCancelled() { passed[0] = "verified"; }
            public void onForgotPassword() { }
        });
        LicenseLoginDialog verify = StandIn.typePassword("000000");
        // Checking happens asynchronously, so the test waits for any error text before reading it.
        StandIn.idleUntil(() -> verify.errorView.getText().length() > 0);
        assertEquals("安全密码不正确", verify.errorView.getText().toString());
        assertEquals(View.VISIBLE, verify.errorView.getVisibility());
        StandIn.typePassword("123456");
        // Only the right password reaches onDialogCancelled; the dialog has closed by then.
        StandIn.idleUntil(() -> passed[0] != null);
        assertTrue(!verify.isShowing());
    }

    @Test
    public void theSafeLockTurnsOnBehindThePassword() throws Exception {
        // Gives the backend this password for openId, so the lock screen has a password to check
        // against.
        StandIn.securityPassword(openId, "246810");
        BrideRaSafeLockSettingActivity screen = Robolectric.buildActivity(BrideRaSafeLockSettingActivity.class).setup().get();
        screen.openLockLayout.performClick();
        StandIn.typePassword("246810");
        StandIn.idleUntil(() -> "安全锁开启成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(PreferenceHelper.getInstance().getBoolean("isSetSafeLock", false));
        // The backend's wallet status now reports lockStatus "1", confirming that the lock was
        // saved on the server as well as in the isSetSafeLock preference.
        assertEquals("1", StandIn.call(PathConfig.tempPath + "api/payment/wallet/status/query", new JSONObject().put("openId", openId)).getString("lockStatus"));

        // Leaving by the title back button reports RESULT_OK with isSetLockSafe true, so the
        // calling screen learns that the lock is on.
        screen.titleBackLayout.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("isSetLockSafe", false));
    }

    @Test
    public void fiveWrongPayPasswordsLockItAndTheLockHolds() throws Exception {
        StandIn.securityPassword(openId, "123456");
        // This screen serves only as the host activity for the pay-password dialog.
        Activity screen = Robolectric.buildActivity(BrideRaSafeLockSettingActivity.class).setup().get();
        final String[] outcome = new String[1];
        PayPasswordManager.DialogListener listener = new PayPasswordManager.DialogListener() {
            public void onDialogShown() { }
            public void onPasswordSubmitted() { outcome[0] = "locked"; }
            public void onDialogCancelled() { outcome[0] = "verified"; }
            public void onForgotPassword() { }
        };
        PayPasswordManager.getInstance().showLoginDialog(screen, null, listener);
        // Four wrong tries; each waits until the input field is empty again, the sign that the
        // dialog has handled the try, before the next is typed. With five tries allowed, 4 wrong
        // leaves 1, which the message below reports.
        for (int i = 0; i < 4; i++) {
            LicenseLoginDialog dialog = StandIn.typePassword("000000");
            StandIn.idleUntil(() -> dialog.passwordInput.inputView.getText().length() == 0);
        }
        assertEquals("安全密码不正确，你还可以输入1次", StandIn.passwordDialog().errorView.getText().toString());
        // The fifth wrong try ends in onPasswordSubmitted, which this listener records as
        // "locked".
        StandIn.typePassword("000000");
        StandIn.idleUntil(() -> outcome[0] != null);
        assertEquals("locked", outcome[0]);

        // locked: the right password is refused too
        outcome[0] = null;
        // A new dialog for the same user still reports locked, even for the correct password, so
        // the lock is held beyond the dialog that made it.
        PayPasswordManager.getInstance().showLoginDialog(screen, null, listener);
        StandIn.typePassword("123456");
        StandIn.idleUntil(() -> outcome[0] != null);
        assertEquals("locked", outcome[0]);
    }

    @Test
    public void aForgottenPasswordIsResetAfterAFaceCheck() throws Exception {
        StandIn.securityPassword(openId, "246810");
        // With isBankFaceSDK "1" and no face check yet, the forgot link leads to BASMainActivity,
        // which the next lines build from the intent the lock screen started.
        AppConfig2.startTime = 0; // no face check yet
        XaidApplication.isBankFaceSDK = "1";
        BrideRaSafeLockSettingActivity screen = Robolectric.buildActivity(BrideRaSafeLockSettingActivity.class).setup().get();
        screen.openLockLayout.performClick();
        StandIn.idleUntil(() -> StandIn.passwordDialog() != null);
        StandIn.passwordDialog().forgotView.performClick();

        // StandIn.nextForResult gives the intent the lock screen started for a result, so
        // BASMainActivity opens as it would from that screen.
        BASMainActivity bas = Robolectric.buildActivity(BASMainActivity.class, StandIn.nextForResult(screen)).setup().get();
        // The preview is shrunk to 64x48 and one frame of matching length is delivered: 64*48*3/2
        // = 4608 bytes, the 12 bits per pixel of the camera's default preview format. That frame
        // completes the face check, after which the dialog asks for the new password twice.
        Camera.Parameters p = bas.camera.getParameters();
        p.setPreviewSize(64, 48);
        bas.camera.setParameters(p);
        shadowOf(bas.camera).invokePreviewCallback(new byte[64 * 48 * 3 / 2]);

        StandIn.typePassword("112233");
        StandIn.typePassword("112233");
        StandIn.idleUntil(() -> "密码设置成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The backend accepts the new code for this user, its count field reading "0".
        assertEquals("0", StandIn.call(PathConfig.tempPath + "api/payment/wallet/security/verifySecurityCode",
                new JSONObject().put("openId", openId).put("securityCode", "112233")).getString("count"));
    }
}
