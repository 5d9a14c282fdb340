/*
 * Covers the payment screens for a signed-in user whose wallet holds 100.00. The tests enter an
 * amount for a scanned merchant order and pay it at the desk from the wallet or from another card
 * in its list. They also pay a PC pay code from the e-CNY wallet, follow a QR code payment until
 * the merchant takes it, and show the pending-bind result page. Screens are chained by building
 * each next activity from the intent the previous one started, read with next(...). balance()
 * reads the server's balance to check how much money moved.
 */
package com.lorriren.xaid.module.receive.view.activity;

import static com.lorriren.xaid.module.receive.StandIn.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.XaidApplication;
import com.lorriren.xaid.module.receive.bean.BrideRaPayInfoEntity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.lorriren.xaid.module.receive.helper.BrideRaReceiveHelper;

import app.api.endpoints.AppConfig2;
import app.identity.auth.IdentityCache;
import pay.popup.BankListPopup;
import stubs.backend.BackendStandIn;

/** Pay an order from the pay desk, and follow a QR code payment to its result, on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayScreensTest {

    @Before
    public void userWithWallet() throws Exception {
        signedIn(RuntimeEnvironment.getApplication());
        // Seeds a balance of 100.00, which later checks expect to fall to 87.50 and to 95.00.
        wallet("100.00");
    }

    @After
    public void noCrashHandler() {
        tearDown();
    }

    private static String balance() throws Exception {
        // Returns accountBalance as the server formats it, with two decimals.
        return call("api/payment/wallet/ewallet/balance/query", new JSONObject().put("openId", openId)).getString("accountBalance");
    }

    /** The amount screen for the order the scanned merchant code carried. */
    private static BrideRaPayInputAmountActivity amountScreen() {
        BrideRaPayInfoEntity order = new BrideRaPayInfoEntity();
        order.setMerId("mer-1");
        order.setMerName("街角咖啡");
        order.setGoodsName("咖啡");
        order.setPartnerOrderId("po-1");
        // The order goes into IdentityCache before the screen is built; the intent carries only
        // the payment source and the flags for each means of payment.
        IdentityCache.getInstance(XaidApplication.getContext()).savePayInfo(order);
        Intent scan = new Intent().putExtra("payFromType", "scanpay").putExtra("smallWalletAuth", true)
                .putExtra("payCardAuth", false).putExtra("digitalRMBAuth", false);
        return Robolectric.buildActivity(BrideRaPayInputAmountActivity.class, scan).setup().get();
    }

    @Test
    public void paysTheScannedOrderFromTheWalletAtTheDesk() throws Exception {
        BrideRaPayInputAmountActivity input = amountScreen();
        // An amount of 0 is refused with 请输入金额, and no desk opens.
        input.amountInput.setText("0");
        tap(input, R.id.xaid_btn_finish);
        assertEquals("请输入金额", toast());
        // 12.5 reaches the desk as typed; only the result page pads it to 12.50.
        input.amountInput.setText("12.5");
        tap(input, R.id.xaid_btn_finish);

        BrideRaPayIndexActivity desk = Robolectric.buildActivity(BrideRaPayIndexActivity.class, next(input)).setup().get();
        assertEquals("12.5", desk.amountView.getText().toString());
        idleUntil(() -> desk.availableCards.size() == 2);   // the wallet and its card
        tap(desk, R.id.xaid_btn_do_pay);
        tap(desk, desk.payDeskDialog.getContentView().findViewById(R.id.xaid_tv_pay_commit));
        // The password is typed into the desk's dialog, after which the pay result screen is the
        // next one started.
        typePassword(PASSWORD);
        Intent result = next(desk);
        assertEquals(BrideRaPayResultStateActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("0", result.getStringExtra("retCode"));
        // 100.00 − 12.5 = 87.50.
        assertEquals("87.50", balance());

        BrideRaPayResultStateActivity state = Robolectric.buildActivity(BrideRaPayResultStateActivity.class, result).setup().get();
        assertEquals("12.50", state.payInfo.getAmount());
    }

    @Test
    public void aSecondDotTypedIntoTheAmountIsDropped() {
        BrideRaPayInputAmountActivity input = amountScreen();
        input.amountInput.setText("1.");
        // Appending a second "." to "1." leaves the text unchanged, so the field holds at most one
        // dot.
        input.amountInput.append(".");
        assertEquals("1.", input.amountInput.getText().toString());
    }

    @Test
    public void theDeskTakesAnotherCardFromItsListAndTheListsBackKeyReturnsToTheDesk() throws Exception {
        BrideRaPayInputAmountActivity input = amountScreen();
        input.amountInput.setText("12.5");
        tap(input, R.id.xaid_btn_finish);
        BrideRaPayIndexActivity desk = Robolectric.buildActivity(BrideRaPayIndexActivity.class, next(input)).setup().get();
        idleUntil(() -> desk.availableCards.size() == 2);
        tap(desk, R.id.xaid_btn_do_pay);
        // The desk dialog's card line opens the card list; row 1 is the debit card (储蓄卡), and
        // choosing it sets selectedIndex to 1.
        tap(desk, desk.payDeskDialog.bankCardLayout);
        tap(desk, row(desk.bankCardDialog.selectableList, 1));
        assertEquals(1, desk.selectedIndex);
        assertTrue(desk.payDeskDialog.bankCardMsgView.getText().toString().contains("储蓄卡"));

        tap(desk, desk.payDeskDialog.bankCardLayout);
        // Held in a final local so the anonymous View below can dismiss it.
        final BankListPopup list = desk.bankCardDialog;
        // a device's popup window dismisses it from dispatchKeyEvent; Robolectric renames framework
        // methods, so a view's method of that name stands in for the window
        new View(desk) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                list.dismiss();
                return true;
            }
        }.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Idles the main looper so the dismissal is processed before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(list.isShowing());
        // Closing the card list returns to the desk dialog, which stays open.
        assertTrue(desk.payDeskDialog.isShowing());
    }

    @Test
    public void paysTheOrderOfAPcPayCodeFromTheEcnyWallet() throws Exception {
        // The e-CNY free-pay signing is completed with the SMS code before the pay code is
        // scanned.
        JSONObject sign = call("api/payment/digitalwallet/freepay/signRequest", new JSONObject().put("openId", openId).put("mobileNo", phone));
        call("api/payment/digitalwallet/freepay/sign", new JSONObject().put("orderId", sign.getString("orderId")).put("authCode", BackendStandIn.smsCode(phone))
                .put("walletToken", sign.getString("walletToken")).put("maskedWalletId", sign.getString("maskedWalletId")));
        String qrCode = BackendStandIn.pcQrcode("pcpay", "政务网", new JSONObject().put("merName", "政务大厅").put("decpMerId", "decp-1")
                .put("goodsName", "证照费").put("goodsId", "g-1").put("goodsNum", "1").put("amount", "8.00"));
        AppConfig2.userInfo.setEncryptedStr(qrCode);
        Activity host = Robolectric.setupActivity(Activity.class);
        // The helper is called with userInfo holding the pay code as its encrypted string, and
        // with the bare host activity; the desk it starts is read from that host.
        BrideRaReceiveHelper.getInstance().obtainQrCodeScanningInformationNative(host, AppConfig2.userInfo, null);
        BrideRaPayIndexActivity desk = Robolectric.buildActivity(BrideRaPayIndexActivity.class, next(host)).setup().get();
        idleUntil(() -> desk.availableCards.size() == 1);   // the e-CNY wallet
        tap(desk, R.id.xaid_btn_do_pay);
        tap(desk, desk.payDeskDialog.getContentView().findViewById(R.id.xaid_tv_pay_commit));
        typePassword(PASSWORD);
        Intent result = next(desk);
        assertEquals("0", result.getStringExtra("retCode"));
        // The payInfo serialised into the result carries the merchant name given in the pay code.
        assertEquals("政务大厅", ((BrideRaPayInfoEntity) result.getSerializableExtra("payInfo")).getMerName());
    }

    @Test
    public void followsAQrCodePaymentUntilTheMerchantTookIt() throws Exception {
        // The generated roundId links the scan, the result screen and the merchant's collection.
        String roundId = call("api/basic/qrcode/generate/v1", new JSONObject().put("openId", openId)).getString("roundId");
        BackendStandIn.scan(roundId);   // the merchant's scanner read the code: the payment is processing
        Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
        // start only launches the intent from tab; the screen is then built from that intent, and
        // it shows 交易处理中 (processing) after the scan.
        BrideRaPayQrcodeOrderResultActivity.start(tab, "1600", "等待支付", null, roundId, openId);
        BrideRaPayQrcodeOrderResultActivity screen = Robolectric.buildActivity(BrideRaPayQrcodeOrderResultActivity.class,
                shadowOf(tab).getNextStartedActivity()).setup().get();
        assertEquals("交易处理中", screen.statusTextView.getText().toString());

        merchantCollects(roundId, "5.00");
        // Waits until the screen's retCode becomes 1602 after the merchant collects.
        idleUntil(() -> "1602".equals(screen.retCode));
        // Shown as a debit of -5.00, and the balance becomes 100.00 − 5.00 = 95.00.
        assertEquals("-5.00", screen.totalAmountView.getText().toString());
        assertEquals(View.VISIBLE, screen.successLayout.getVisibility());
        assertEquals("95.00", balance());
    }

    @Test
    public void aPendingBindShowsTheResultPage() {
        // eventType "0" with errCode "1" and a pending message: the page shows the message, and
        // the finish button ends it with RESULT_OK.
        Intent pending = new Intent().putExtra("eventType", "0").putExtra("errMsg", "绑卡受理中...").putExtra("errCode", "1");
        BrideRaPayResultActivity page = Robolectric.buildActivity(BrideRaPayResultActivity.class, pending).setup().get();
        assertEquals("绑卡受理中...", page.errorMsgView.getText().toString());
        tap(page, R.id.xaid_btn_finish);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }
}
