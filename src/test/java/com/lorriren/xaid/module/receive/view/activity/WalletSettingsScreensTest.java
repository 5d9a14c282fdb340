/*
 * Tests the digital RMB wallet screens (adding a wallet with its SMS code, unbinding it behind the
 * security password, applying for the white list) and the bus service's switch and agreement under
 * Robolectric. setUp signs in, opens a wallet and saves name and certificate number, which the
 * white-list screen shows. BrideRaWhiteListActivity serves two modes, selected by its pageName
 * extra through whiteList. Each test acts on views, waits with StandIn.idleUntil for asynchronous
 * results, and then confirms them through backend queries made with StandIn.call.
 */
package com.lorriren.xaid.module.receive.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lorriren.xaid.R;
import com.lorriren.xaid.module.receive.StandIn;
import com.lorriren.xaid.module.receive.bean.BrideRaCurrencyWhiteListStatusEntity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.PathConfig;
import stubs.backend.BackendStandIn;

/** The digital RMB wallet (white list, add, unbind) and the bus service (agreement, switch). */
@RunWith(RobolectricTestRunner.class)
public class WalletSettingsScreensTest {

    /**
     * Returned by StandIn.signedIn; every backend query below is made for this user.
     */
    private String openId;

    @Before
    public void setUp() throws Exception {
        openId = StandIn.signedIn(RuntimeEnvironment.getApplication());
        StandIn.openWallet();
        // Saves the personal data the white-list screen reads, which is why its certificate field
        // fills in.
        StandIn.call(ApiEndpoints.personBaseMsgSave, new JSONObject().put("openId", openId).put("userName", "张三").put("userCertNo", "110101199001011234"));
    }

    @After
    public void tearDown() {
        StandIn.tearDown();
    }

    /**
     * Builds the white-list screen's intent; pageName chooses its mode, and the tests use
     * addDigitalWalletPage and applyOpenWhiteListPage.
     */
    private static Intent whiteList(String page) {
        return new Intent(RuntimeEnvironment.getApplication(), BrideRaWhiteListActivity.class).putExtra("pageName", page);
    }

    @Test
    public void aDigitalRmbWalletIsAddedWithItsSmsCodeAndUnboundBehindThePassword() throws Exception {
        BrideRaWhiteListActivity wrong = Robolectric.buildActivity(BrideRaWhiteListActivity.class, whiteList("addDigitalWalletPage")).setup().get();
        // The phone field reaching 11 characters marks that the screen has loaded the user's data.
        StandIn.idleUntil(() -> wrong.phoneText.getText().length() == 11);
        assertEquals("110101199001011234", wrong.certNoText.getText().toString());
        wrong.verifyCodeButton.performClick();
        // orderId is set once the SMS code has been requested; committing before that would have
        // no request to match.
        StandIn.idleUntil(() -> wrong.orderId != null);
        wrong.verifyCodeEdit.setText("000000");
        // A wrong code finishes the screen with an error toast instead of leaving it open for
        // another try.
        wrong.commitButton.performClick();
        StandIn.idleUntil(wrong::isFinishing);
        assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());

        BrideRaWhiteListActivity add = Robolectric.buildActivity(BrideRaWhiteListActivity.class, whiteList("addDigitalWalletPage")).setup().get();
        StandIn.idleUntil(() -> add.phoneText.getText().length() == 11);
        add.verifyCodeButton.performClick();
        StandIn.idleUntil(() -> add.orderId != null);
        // BackendStandIn hands back the code sent to StandIn.phone, so this commit succeeds.
        add.verifyCodeEdit.setText(BackendStandIn.smsCode(StandIn.phone));
        add.commitButton.performClick();
        Intent result = StandIn.nextForResult(add);
        assertEquals(BrideRaPayResultStateActivity.class.getName(), result.getComponent().getClassName());
        // The add succeeds with retCode "0" on the result screen it starts for a result.
        assertEquals("0", result.getStringExtra("retCode"));

        // the wallet screen as the e-wallet index opens it, then unbinding behind the security password
        StandIn.securityPassword(openId, "135790");
        // The current digi status is copied field by field into the entity the e-wallet index
        // would pass, so the currency screen opens in its registered state.
        JSONObject status = StandIn.call(ApiEndpoints.digiPhoneNoCheck, new JSONObject().put("openId", openId));
        BrideRaCurrencyWhiteListStatusEntity entity = new BrideRaCurrencyWhiteListStatusEntity();
        entity.isWhiteUser = status.getString("isWhiteUser");
        entity.isRegister = status.getString("isRegister");
        entity.maskedWalletId = status.getString("maskedWalletId");
        entity.decpWalletId = status.getString("decpWalletId");
        BrideRaCurrencyActivity currency = Robolectric.buildActivity(BrideRaCurrencyActivity.class, new Intent(RuntimeEnvironment.getApplication(), BrideRaCurrencyActivity.class)
                .putExtra("webUrl", "").putExtra("errorCode", "0").putExtra("applyLinkIsShow", 1).putExtra("noteContentIsShow", 0)
                .putExtra("whiteListStatusEntity", entity)).setup().get();
        // The screen shows the masked wallet id it was given.
        assertEquals(entity.maskedWalletId, currency.bankCardNoText.getText().toString());
        currency.unbindText.performClick();
        // Unbinding first asks for confirmation, then for the security password set above.
        StandIn.confirmPopup("是否解绑数字人民币");
        StandIn.typePassword("135790");
        // After a successful unbind the screen shows its add-wallet layout again, and the backend
        // reports isRegister "0".
        StandIn.idleUntil(() -> currency.addCurrencyLayout.getVisibility() == View.VISIBLE);
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0", StandIn.call(ApiEndpoints.digiPhoneNoCheck, new JSONObject().put("openId", openId)).getString("isRegister"));
    }

    @Test
    public void theWhiteListApplicationIsSent() throws Exception {
        BrideRaWhiteListActivity apply = Robolectric.buildActivity(BrideRaWhiteListActivity.class, whiteList("applyOpenWhiteListPage")).setup().get();
        // commitEnabled turns true once the screen has loaded what it needs; clicking before that
        // would not send the application.
        StandIn.idleUntil(() -> apply.commitEnabled);
        apply.commitButton.performClick();
        StandIn.idleUntil(apply::isFinishing);
        // Sending finishes the screen and starts the result screen, and the backend now reports
        // isWhiteUser "1".
        assertEquals(BrideRaWhiteListResultActivity.class.getName(), shadowOf(apply).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", StandIn.call(ApiEndpoints.digiPhoneNoCheck, new JSONObject().put("openId", openId)).getString("isWhiteUser"));
        BrideRaWhiteListResultActivity done = Robolectric.buildActivity(BrideRaWhiteListResultActivity.class).setup().get();
        // The result screen's button finishes it.
        done.commitButton.performClick();
        assertTrue(done.isFinishing());
    }

    @Test
    public void theBusServiceAsksForMoneyThenOpensThroughItsAgreement() throws Exception {
        BrideRaTrafficBusActivity poor = Robolectric.buildActivity(BrideRaTrafficBusActivity.class).setup().get();
        // Waits until the minimum-balance text has loaded, so the switch tap is judged against a
        // known balance.
        StandIn.idleUntil(() -> ((android.widget.TextView) poor.findViewById(R.id.xaid_zero_wallet_minimum_tv)).getText().length() > 0);
        poor.findViewById(R.id.xaid_iv_traffic_bus_switch).performClick();
        // With no money in the wallet the switch shows a popup asking for a recharge and opens
        // nothing.
        assertEquals("当前零钱包余额不足，请充值", StandIn.popupText());

        // A 5.00 recharge is enough for the next screen; the switch then starts the agreement
        // screen for a result.
        StandIn.call(PathConfig.tempPath + "api/payment/wallet/ewallet/recharge", new JSONObject().put("openId", openId)
                .put("bindMedium", "6217001234567890123").put("amount", "5.00"));
        BrideRaTrafficBusActivity bus = Robolectric.buildActivity(BrideRaTrafficBusActivity.class).setup().get();
        StandIn.idleUntil(() -> ((android.widget.TextView) bus.findViewById(R.id.xaid_zero_wallet_minimum_tv)).getText().length() > 0);
        bus.findViewById(R.id.xaid_iv_traffic_bus_switch).performClick();
        Intent agreementIntent = StandIn.nextForResult(bus);
        BrideRaTrafficAgreementActivity agreement = Robolectric.buildActivity(BrideRaTrafficAgreementActivity.class, agreementIntent).setup().get();
        agreement.openTrafficButton.performClick();
        // Without the agreement box ticked, the open button leaves the agreement screen open.
        assertTrue(!agreement.isFinishing());
        agreement.trafficCheckBox.performClick();
        agreement.openTrafficButton.performClick();
        StandIn.idleUntil(agreement::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(agreement).getResultCode());
        // The agreement's RESULT_OK is handed back to the bus screen, which then opens the
        // service; the backend reports hasPubGoPay "1".
        shadowOf(bus).receiveResult(agreementIntent, Activity.RESULT_OK, shadowOf(agreement).getResultIntent());
        assertEquals("1", StandIn.call(ApiEndpoints.pubgoQueryPay, new JSONObject().put("openId", openId)).getString("hasPubGoPay"));
    }
}
