package com.lorriren.xaid.module.receive.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lorriren.xaid.module.receive.view.dialog.password.LicenseLoginDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.api.endpoints.PathConfig;
import app.identity.auth.PayPasswordManager;
import app.logging.PreferenceHelper;

/** Setting, checking and using the security password: the settings screen, the safe lock, the pay password. */
@RunWith(RobolectricTestRunner.class)
public class SafePasswordScreensTest {

    private String openId;

    @Before
    public void setUp() throws Exception {
        openId = Screens.signedIn(true);
    }

    @After
    public void tearDown() {
        Screens.tearDown();
    }

    @Test
    public void settingThePasswordRefusesAMismatchedRepeatThenTheManagerVerifiesIt() throws Exception {
        BrideRaSetModifySafePasswordActivity screen = Robolectric.buildActivity(BrideRaSetModifySafePasswordActivity.class).setup().get();
        Screens.idleUntil(() -> "已关闭".contentEquals(screen.lockStatusText.getText()));

        screen.modifyPasswordLayout.performClick();
        Screens.typePassword("123456");
        LicenseLoginDialog dialog = Screens.typePassword("654321");
        assertEquals("两次密码输入不一样，请重新输入", dialog.errorView.getText().toString());
        Screens.typePassword("123456");
        Screens.idleUntil(() -> !dialog.isShowing());
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceHelper.getInstance().getBoolean("safePwdStatus", false));

        // the pay password: a wrong one is refused with the tries left, the right one passes
        final String[] passed = new String[1];
        PayPasswordManager.getInstance().showLoginDialog(screen, null, new PayPasswordManager.DialogListener() {
            public void onDialogShown() { }
            public void onPasswordSubmitted() { }
            public void onDialogCancelled() { passed[0] = "verified"; }
            public void onForgotPassword() { }
        });
        LicenseLoginDialog verify = Screens.typePassword("000000");
        Screens.idleUntil(() -> verify.errorView.getText().length() > 0);
        assertEquals("安全密码不正确", verify.errorView.getText().toString());
        Screens.typePassword("123456");
        Screens.idleUntil(() -> passed[0] != null);
        assertTrue(!verify.isShowing());
    }

    @Test
    public void theSafeLockTurnsOnBehindThePassword() throws Exception {
        Screens.securityPassword(openId, "246810");
        BrideRaSafeLockSettingActivity screen = Robolectric.buildActivity(BrideRaSafeLockSettingActivity.class).setup().get();
        screen.openLockLayout.performClick();
        Screens.typePassword("246810");
        Screens.idleUntil(() -> "安全锁开启成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(PreferenceHelper.getInstance().getBoolean("isSetSafeLock", false));
        assertEquals("1", Screens.call(PathConfig.tempPath + "api/payment/wallet/status/query", new JSONObject().put("openId", openId)).getString("lockStatus"));

        screen.titleBackLayout.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("isSetLockSafe", false));
    }
}
