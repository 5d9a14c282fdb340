/*
 * Drives the SDK's main screen under Robolectric against BackendStandIn, one test per path through
 * the services, code and mine tabs. setUp creates a new phone number and identity for each test. A
 * test may seed backend state through StandIn.call, such as a wallet, a security code or free pay.
 * It then opens the main screen through openMain. openMain lets applyOrShowQrcodeNative start it
 * from a bare host activity and rebuilds the captured intent on the chosen tab. Screens the tabs
 * start are read back through next, and taps go through tap, which waits out the double-tap
 * window. tearDown puts shared singletons and the org config back so one test's state does not
 * carry into the next.
 */
package com.lorriren.xaid.module.receive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;
import com.lorriren.xaid.module.receive.helper.BrideRaReceiveHelper;
import com.lorriren.xaid.module.receive.view.activity.BrideRaCarrierManageActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaDataAuthListActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaEWalletIndexActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaFrozenActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaLogoutActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaMainActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaOtherPersonActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaReceiveMsgCodeActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaSpecialAuthActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaTrafficBusActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaWebviewActivity;

import com.lorriren.xaid.module.receive.view.activity.BrideRaPayQrcodeOrderResultActivity;
import com.lorriren.xaid.module.receive.view.fragment.XaidQrcodeFragment;

import com.lorriren.xaid.module.receive.view.dialog.password.LicenseLoginDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.api.endpoints.AppConfig2;
import app.logging.PreferenceHelper;
import app.api.endpoints.PathConfig;
import stubs.backend.BackendStandIn;
import app.identity.auth.SignVerifier;

/** The main screen's three tabs (services, identity code, mine) and their jobs on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    /**
     * Robolectric's application, used by StandIn's setup, the permission grants and the wallet
     * calls.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openMain so tearDown can stop the code tab of the last main screen opened; stays null
     * in a test that never opens one.
     */
    private BrideRaMainActivity main;
    /**
     * The identity's phone number and openId, created afresh in setUp and reused by the wallet
     * helpers and backend calls.
     */
    private String phone;
    private String openId;

    @Before
    public void setUp() throws Exception {
        StandIn.init(app);
        // Camera and storage are granted before any screen is built, so the screens' permission
        // checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        phone = StandIn.newPhone();
        // Registers an identity for that phone and keeps its openId, the one every test acts on.
        openId = StandIn.identity(app, phone, "张三");
    }

    @After
    public void tearDown() {
        // Resets the default uncaught-exception handler to null so none set during the test
        // outlives it.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // SignVerifier is a process-wide instance, so a loading indicator left open here would
        // still be there in the next test.
        SignVerifier.getInstance().dismissLoading();
        // The code tab's countdown and polling are stopped so they do not run on into later tests;
        // guarded because openMain may not have run or the tab may not exist.
        if (main != null && main.qrcodeFragment != null) {
            main.qrcodeFragment.stopTimerAndCancel();
        }
        // Restores the full function set, since mineRowsOpenTheirScreens switches the org config
        // to smaller ones.
        BackendStandIn.orgConfig("1", BackendStandIn.SDK_FUNCTIONS);
    }

    /** The main screen of a new identity, opened as the SDK opens it, on the given tab. */
    private BrideRaMainActivity openMain(int tab) throws Exception {
        // A bare Activity plays the calling app, whose next started intent is what the SDK chose
        // to open.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BrideRaReceiveUserInfoEntity user = new BrideRaReceiveUserInfoEntity();
        user.setOpenId(openId);
        // The SDK picks the screen to start for this openId from the backend; the callback is
        // ignored because only the started intent matters here.
        BrideRaReceiveHelper.getInstance().applyOrShowQrcodeNative(host, user, id -> { });
        // The choice involves backend calls, so the test waits until a start has been recorded on
        // the host.
        StandIn.idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        // Takes that intent and sets position so the main screen opens on the wanted tab: the
        // tests use 0 for services, 1 for the code and 2 for mine.
        Intent intent = shadowOf(host).getNextStartedActivity().putExtra("position", tab);
        // Robolectric only records starts, so the main screen is built and set up here from the
        // captured intent.
        main = Robolectric.buildActivity(BrideRaMainActivity.class, intent).setup().get();
        return main;
    }

    private Intent next() throws Exception {
        // Waits for the next screen main starts, then consumes it; two calls in a row see two
        // different starts.
        StandIn.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Used wherever a tap must count as a single tap; each call costs over a second of real time.
     */
    private void tap(View v) throws Exception {
        Thread.sleep(1100);   // a second tap within a second is a double tap, which is dropped
        v.performClick();
    }

    private static String screen(Intent intent) {
        // The target class name of an explicit intent; an intent without a component would throw
        // here.
        return intent.getComponent().getClassName();
    }

    /** Opens a wallet for the user with a debit card and puts money in. */
    private void walletWithMoney(String openId, String phone, String amount) throws Exception {
        // A fixed debit card number that the wallet is bound to and recharged from.
        String card = "6217001234567890123";
        // Asks for the wallet-opening SMS; the returned corpSerno ties the open request below to
        // it.
        JSONObject sent = StandIn.call(app, PathConfig.tempPath + "api/payment/wallet/ewallet/account/openVerifyCode", new JSONObject()
                .put("openId", openId).put("custName", "张三").put("mobileNo", phone).put("bindMediumId", card));
        // Opens the wallet with the SMS code BackendStandIn generated for this phone.
        StandIn.call(app, PathConfig.tempPath + "api/payment/wallet/ewallet/account/open", new JSONObject().put("corpSerno", sent.getString("corpSerno"))
                .put("smsScode", BackendStandIn.smsCode(phone)).put("openId", openId).put("bindMediumId", card));
        // Recharges the given amount from the bound card, so later payments have a balance to draw
        // on.
        StandIn.call(app, PathConfig.tempPath + "api/payment/wallet/ewallet/recharge", new JSONObject().put("openId", openId)
                .put("bindMedium", card).put("amount", amount));
    }

    /** The merchant scans the code on screen and takes the amount (an e-CNY merchant asks for it); returns its retCode. */
    private static String merchantCollects(String roundId, String amount, String decpMerId) throws Exception {
        // Posts straight to BackendStandIn's merchant/collect endpoint at the URL start returns,
        // as the merchant's side would, without going through the app.
        HttpURLConnection c = (HttpURLConnection) new URL(BackendStandIn.start(StandIn.KEY) + "merchant/collect").openConnection();
        c.setDoOutput(true);
        // With a null decpMerId the key is left out, since org.json's put removes a key given a
        // null value.
        try (OutputStream os = c.getOutputStream()) {
            os.write(new JSONObject().put("roundId", roundId).put("amount", amount).put("goodsName", "面包").put("merName", "小店")
                    .put("decpMerId", decpMerId).toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // Reads the whole reply and returns only its retCode; the tests expect "0" from a
            // collect that goes through.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("retCode");
        }
    }

    @Test
    public void codeTabShowsTheCodeRefreshesItAndOpensThePaidOrder() throws Exception {
        openMain(1);
        XaidQrcodeFragment tab = main.qrcodeFragment;
        StandIn.settledCode(tab, openId);
        // a new user is asked once for the app's own data scene, and agrees after the face check
        Intent ask = next();
        assertEquals(BrideRaSpecialAuthActivity.class.getName(), screen(ask));
        // Setting the start time to now makes the agreement below count as coming right after a
        // face check.
        AppConfig2.startTime = System.currentTimeMillis();
        BrideRaSpecialAuthActivity auth = Robolectric.buildActivity(BrideRaSpecialAuthActivity.class, ask).setup().get();
        // Agreeing finishes the auth screen; its result is handed to main by hand below.
        auth.sureButton.performClick();
        StandIn.idleUntil(auth::isFinishing);
        // Robolectric does not pass results between screens, so the OK result is delivered to main
        // explicitly.
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
        // The code on screen now, kept to check that refreshing replaces it.
        String first = tab.roundId;
        tap(tab.refreshImage);
        // The refresh is done once the tab holds a new roundId and that roundId is the code
        // BackendStandIn reports as polled for this openId.
        StandIn.idleUntil(() -> !first.equals(tab.roundId) && tab.roundId.equals(BackendStandIn.polledCode(openId)));
        for (int i = 0; i < 300; i++) {   // the tab polls the order every two seconds
            // Each pass runs the main looper's pending tasks; 300 passes with 10 ms sleeps take
            // about three seconds, so at least one two-second poll happens.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("no result page (nor another question) before the merchant scans", null, shadowOf(main).peekNextStartedActivity());
        // The wallet is funded only now, after the polling above found no order.
        walletWithMoney(openId, phone, "10.00");
        // The merchant takes 3.50 of the 10.00 balance against the roundId on screen, with no
        // e-CNY merchant id.
        assertEquals("0", merchantCollects(tab.roundId, "3.50", null));
        Intent result = next();
        assertEquals(BrideRaPayQrcodeOrderResultActivity.class.getName(), screen(result));
        // The result screen is opened for the same roundId the merchant scanned.
        assertEquals(tab.roundId, result.getStringExtra("roundId"));
        BrideRaPayQrcodeOrderResultActivity order = Robolectric.buildActivity(BrideRaPayQrcodeOrderResultActivity.class, result).setup().get();
        // This result screen loads the order itself and ends up holding retCode 1602.
        StandIn.idleUntil(() -> "1602".equals(order.retCode));
    }

    @Test
    public void codeTabCountsDownToNoSecondsLeftAtExpiry() throws Exception {
        openMain(1);
        XaidQrcodeFragment tab = main.qrcodeFragment;
        StandIn.settledCode(tab, openId);
        // The running count is stopped and its timer field cleared before the count restarts with
        // the shorter length below.
        tab.stopTimerAndCancel();
        tab.countDownTimer = null;
        tab.countDownMillis = 2000;   // a code that lasts two seconds
        tab.startCountDown();
        StandIn.idleUntil(() -> tab.expireState == 1);   // run out: the tab asks for a new code
        // At expiry the label reads exactly 0s, not a negative or stale number of seconds.
        assertEquals("0s", tab.timeText.getText().toString());
    }

    @Test
    public void codeTabPaysTheOrderOfAnEcnyMerchantAfterThePassword() throws Exception {
        walletWithMoney(openId, phone, "10.00");
        // Gives the user the security code that is later typed into the password dialog.
        StandIn.call(app, PathConfig.tempPath + "api/payment/wallet/security/setSecurityCode",
                new JSONObject().put("openId", openId).put("securityCode", "135790").put("operType", "1"));
        // Free pay is signed in two steps: signRequest returns the orderId, walletToken and
        // maskedWalletId that sign then needs, together with the SMS code.
        JSONObject sign = StandIn.call(PathConfig.tempPath + "api/payment/digitalwallet/freepay/signRequest", new JSONObject().put("openId", openId).put("mobileNo", phone));
        StandIn.call(PathConfig.tempPath + "api/payment/digitalwallet/freepay/sign", new JSONObject().put("orderId", sign.getString("orderId"))
                .put("authCode", BackendStandIn.smsCode(phone)).put("walletToken", sign.getString("walletToken")).put("maskedWalletId", sign.getString("maskedWalletId")));
        // Marks the user's scene question as answered, so the data scene screen a new user gets
        // does not come first.
        StandIn.sceneAnswered(openId);
        openMain(1);
        XaidQrcodeFragment tab = main.qrcodeFragment;
        StandIn.settledCode(tab, openId);
        // Because decp-1 is set, this 6.00 collect waits for the user's password on the code tab.
        assertEquals("0", merchantCollects(tab.roundId, "6.00", "decp-1"));
        // The password dialog appears on the code tab once the order reaches it.
        StandIn.idleUntil(() -> passwordDialog() != null);
        ((EditText) passwordDialog().passwordInput.getChildAt(0)).setText("135790");
        // Filling in all six digits submits the password; the next screen started is the order
        // result.
        Intent result = next();
        assertEquals(BrideRaPayQrcodeOrderResultActivity.class.getName(), screen(result));
        // Here retCode 1602 arrives as an intent extra, whereas in the first test the result
        // screen loads it.
        assertEquals("1602", result.getStringExtra("retCode"));
    }

    @Test
    public void codeTabUpdatesAnIdentityUpdatedOnAnotherDeviceAndShowsItsCode() throws Exception {
        // An apply with bizType 4002 and a carrier update, both sent with the other-device id; the
        // bsn from the apply links the two calls.
        String bsn = StandIn.call(PathConfig.tempPath + "api/basic/uniteapply", new JSONObject().put("bizType", "4002").put("openId", openId)
                .put("applyData", "a").put("deviceId", "other-device")).getString("bsn");
        StandIn.call(PathConfig.tempPath + "api/basic/carrier/update", new JSONObject().put("openId", openId).put("bsn", bsn)
                .put("deviceId", "other-device").put("idcardAuthData", "id-data"));
        StandIn.sceneAnswered(openId);
        openMain(1);
        AppConfig2.startTime = System.currentTimeMillis();   // a face check done a moment ago still counts
        // The tab brings this device's copy up to date and shows the success toast before the code
        // settles.
        StandIn.idleUntil(() -> "更新成功".equals(StandIn.toast()));
        StandIn.settledCode(main.qrcodeFragment, openId);
    }

    @Test
    public void codeTabReadsTheUsersScenesWithoutAnError() throws Exception {
        openMain(1);
        StandIn.settledCode(main.qrcodeFragment, openId);
        // About one second of looper passes, enough for the scene requests to come back.
        for (int i = 0; i < 100; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // No toast at all means no error reached the user; the message shows the last toast if
        // there was one.
        assertEquals("toast: " + StandIn.toast(), 0, org.robolectric.shadows.ShadowToast.shownToastCount());
    }

    @Test
    public void paySwitchTurnsOnCodePaymentFromTheWallet() throws Exception {
        walletWithMoney(openId, phone, "10.00");
        StandIn.call(app, PathConfig.tempPath + "api/payment/wallet/security/setSecurityCode",
                new JSONObject().put("openId", openId).put("securityCode", "135790").put("operType", "1"));
        PreferenceHelper.getInstance().putBoolean("safePwdStatus", true);   // set on this device before
        openMain(1);
        XaidQrcodeFragment tab = main.qrcodeFragment;
        // Waits for the switch row to show and for the list of cards the user can pay from, both
        // filled from the backend.
        StandIn.idleUntil(() -> tab.paySwitchLayout.getVisibility() == View.VISIBLE && !tab.availableCards.isEmpty());
        tap(tab.switchImage);
        StandIn.idleUntil(() -> passwordDialog() != null);
        ((EditText) passwordDialog().passwordInput.getChildAt(0)).setText("135790");
        // After the right password, the card picker pops up.
        StandIn.idleUntil(() -> tab.bankCardPopup != null && tab.bankCardPopup.isShowing());
        RecyclerView cards = tab.bankCardPopup.getContentView().findViewById(R.id.xaid_can_select_card_list_rv);
        // Measuring and laying out the list by hand makes its rows exist as child views, so
        // getChildAt(0) is not null.
        cards.measure(0, 0);
        cards.layout(0, 0, 1000, 1000);
        cards.getChildAt(0).performClick();   // the wallet
        // on, and the tab reads back the wallet as the way to pay
        StandIn.idleUntil(() -> main.payManageQueryEntity != null && "1".equals(main.payManageQueryEntity.getIsEwallet()));
        // hasPayment 1 together with isEwallet 1 means code payment is on and uses the wallet.
        assertEquals("1", main.payManageQueryEntity.getHasPayment());
        assertEquals(true, tab.isPaySwitchOn);
        // The tab's pay-type label shows the wallet's name.
        assertEquals("零钱包", tab.payTypeText.getText().toString());
    }

    @Test
    public void cancellingTheLockedPasswordLeavesCodePaymentOff() throws Exception {
        walletWithMoney(openId, phone, "10.00");
        // Sets the security code that the wrong tries below are checked against.
        StandIn.securityPassword(openId, "135790");
        for (int i = 0; i < 5; i++) {   // five wrong tries elsewhere lock it
            try {
                // StandIn.call fails an assertion when a call is refused, so each wrong try is
                // caught and the loop goes on to the fifth.
                StandIn.call(PathConfig.tempPath + "api/payment/wallet/security/verifySecurityCode",
                        new JSONObject().put("openId", openId).put("securityCode", "000000"));
            } catch (AssertionError refused) {
                // a wrong password
            }
        }
        // The same device flag as in the previous test.
        PreferenceHelper.getInstance().putBoolean("safePwdStatus", true);
        openMain(1);
        XaidQrcodeFragment tab = main.qrcodeFragment;
        StandIn.idleUntil(() -> tab.paySwitchLayout.getVisibility() == View.VISIBLE && !tab.availableCards.isEmpty());
        tap(tab.switchImage);
        // The correct password this time, which the lock still refuses.
        StandIn.typePassword("135790");
        // The popup says the password is locked for three hours.
        assertEquals("安全密码已锁定，请3小时后再试", StandIn.popupText());
        // Cancelling the lock popup must leave the card picker closed and the switch off.
        StandIn.press(R.id.dialog_btn_cancel);
        assertEquals(false, tab.bankCardPopup != null && tab.bankCardPopup.isShowing());
        assertEquals(false, tab.isPaySwitchOn);
    }

    private static LicenseLoginDialog passwordDialog() {
        // Searches every dialog Robolectric has seen shown and skips closed ones; returns null
        // until one is up, which is what the waits above poll for.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof LicenseLoginDialog && d.isShowing()) {
                return (LicenseLoginDialog) d;
            }
        }
        return null;
    }

    @Test
    public void servicesGridOpensTrafficAndTheWalletEntryOpensTheWallet() throws Exception {
        openMain(0);
        // The services grid fills from the backend; waiting on its item count avoids clicking an
        // empty list.
        StandIn.idleUntil(() -> main.serverFragment != null && main.serverFragment.serverAdapter.getItemCount() > 0);
        RecyclerView grid = main.serverFragment.serviceList;
        // Laid out by hand so the first cell exists as a child view.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        grid.getChildAt(0).performClick();
        assertEquals(BrideRaTrafficBusActivity.class.getName(), screen(next()));

        // tap waits more than a second after the grid click, so this counts as a single tap.
        tap(main.findViewById(R.id.xaid_tv_ewallet));
        Intent wallet = next();
        assertEquals(BrideRaEWalletIndexActivity.class.getName(), screen(wallet));
        // The wallet screen is told it was opened from the services tab.
        assertEquals(true, wallet.getBooleanExtra("isFromServerFragment", false));
    }

    @Test
    public void mineChangesThePhoneNumberAfterTheFaceCheckAndTheNewNumbersCode() throws Exception {
        openMain(2);
        // The mine tab must be visible before its rows can be found and tapped.
        StandIn.idleUntil(() -> main.mineFragment != null && main.mineFragment.isVisible());
        AppConfig2.startTime = System.currentTimeMillis();   // a face check done a moment ago still counts
        tap(main.findViewById(R.id.xaid_mine_rl_identity_change_phone));
        // The change-phone row opens the SMS screen, built here from the intent main started.
        BrideRaReceiveMsgCodeActivity sms = Robolectric.buildActivity(BrideRaReceiveMsgCodeActivity.class, next()).setup().get();
        String newPhone = StandIn.newPhone();
        ((EditText) sms.findViewById(R.id.receive_et_phone)).setText(newPhone);
        // Asks for an SMS code for the new number; the wait below ends once BackendStandIn holds
        // one for it.
        StandIn.tap(sms.findViewById(R.id.receive_btn_msg_code));
        StandIn.idleUntil(() -> BackendStandIn.smsCode(newPhone) != null);
        ((EditText) sms.findViewById(R.id.receive_et_code_num)).setText(BackendStandIn.smsCode(newPhone));
        // Committing finishes the SMS screen once the backend accepts the change.
        StandIn.tap(sms.findViewById(R.id.receive_tv_commit));
        StandIn.idleUntil(sms::isFinishing);
        assertEquals("修改手机号成功", StandIn.toast());
        // The backend now returns the new number for this openId.
        assertEquals(newPhone, StandIn.call(PathConfig.tempPath + "api/basic/get/byUserPhon", new JSONObject().put("openId", openId)).getString("userPhone"));
    }

    @Test
    public void mineRowsOpenTheirScreens() throws Exception {
        openMain(2);
        StandIn.idleUntil(() -> main.mineFragment != null && main.mineFragment.isVisible());
        // the org has every function the SDK shows: personal data (0004), other persons (0010), data authorisations (1000005)
        for (int row : new int[] {R.id.xaid_personal_data_rl, R.id.xaid_other_person_rl, R.id.xaid_data_auth_rl}) {
            assertEquals(View.VISIBLE, main.findViewById(row).getVisibility());
        }
        AppConfig2.startTime = System.currentTimeMillis();   // a face check done a moment ago still counts
        // rows and screens are parallel arrays: the row at each index must open the screen at the
        // same index.
        int[] rows = {R.id.xaid_other_person_rl, R.id.xaid_mine_rl_identity_carrier_manage, R.id.xaid_data_auth_rl,
                R.id.xaid_mine_rl_identity_help, R.id.xaid_mine_rl_identity_frozen, R.id.xaid_mine_rl_identity_logout};
        Class<?>[] screens = {BrideRaOtherPersonActivity.class, BrideRaCarrierManageActivity.class, BrideRaDataAuthListActivity.class,
                BrideRaWebviewActivity.class, BrideRaFrozenActivity.class, BrideRaLogoutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // tap spaces the taps more than a second apart, so no row in this loop is dropped as a
            // double tap.
            tap(main.findViewById(rows[i]));
            assertEquals(screens[i].getName(), screen(next()));
        }

        // the operator turns the services tab and all but code payment off for the org
        BackendStandIn.orgConfig("0", "0080");
        // The main screen is opened afresh so it reads the changed config.
        openMain(2);
        StandIn.idleUntil(() -> main.mineFragment != null && main.mineFragment.isVisible());
        assertEquals(false, main.hasServiceTab);
        // Other persons (0010) is not among the functions, so its row is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.xaid_other_person_rl).getVisibility());

        // unfreezing (0020) on and data authorisations off: each row follows its own function
        BackendStandIn.orgConfig("1", "0020");
        // A third opening under the next config; each row's visibility is checked against its own
        // function code.
        openMain(2);
        StandIn.idleUntil(() -> main.mineFragment != null && main.mineFragment.isVisible());
        assertEquals(View.VISIBLE, main.findViewById(R.id.xaid_mine_rl_identity_frozen).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.xaid_data_auth_rl).getVisibility());
    }
}
