/*
 * Exercises the wallet screens end to end under Robolectric: the e-CNY row and its notice, opening
 * a wallet, showing the balance, recharging, withdrawing, and reading an ID card from a gallery
 * photo and a camera shot. Each test taps a view, reads the intent the screen started, and builds
 * the next activity from that intent by hand. Backend data is seeded through StandIn.call,
 * StandIn.wallet and BackendStandIn. StandIn's statics (openId, phone, PASSWORD, CARD) and its
 * helpers are imported wholesale, so unqualified names like tap, next and toast are theirs.
 * openForm, photo, photoSource and the CardCamera shadow are shared by several tests.
 */
package com.lorriren.xaid.module.receive.view.activity;

import static com.lorriren.xaid.module.receive.StandIn.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.camera.CameraUserPhotoActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import stubs.backend.BackendStandIn;

/** Open a wallet, see the balance, recharge and withdraw, through the screens, on the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletScreensTest {

    @Before
    public void user() throws Exception {
        // The returned openId is not kept here; the tests use StandIn's static openId and phone
        // instead.
        signedIn(RuntimeEnvironment.getApplication());
    }

    @After
    public void noCrashHandler() {
        // Clears StandIn's state after each test so the next starts fresh.
        tearDown();
    }

    @Test
    public void theEcnyRowOpensTheEcnyScreenWithTheNoticeAndTheWhiteListStatus() throws Exception {
        // Puts the user's phone on the white list, so the status the row passes on reports
        // isWhiteUser "1".
        call("api/payment/wallet/digi/whiteList/save", new JSONObject().put("userPhone", phone));
        BrideRaEWalletIndexActivity screen = Robolectric.buildActivity(BrideRaEWalletIndexActivity.class, new Intent()).setup().get();
        tap(screen, R.id.xaid_ll_ecny);
        // next(screen) is the intent the index screen started; it carries the link flag and the
        // white-list status the e-CNY screen needs.
        Intent ecny = next(screen);
        assertEquals(BrideRaCurrencyActivity.class.getName(), ecny.getComponent().getClassName());
        assertEquals(1, ecny.getIntExtra("applyLinkIsShow", 0));
        assertEquals("1", ((com.lorriren.xaid.module.receive.bean.BrideRaCurrencyWhiteListStatusEntity)
                ecny.getSerializableExtra("whiteListStatusEntity")).isWhiteUser);
        // the org has no notice: the screen's web view stays hidden
        BrideRaCurrencyActivity plain = Robolectric.buildActivity(BrideRaCurrencyActivity.class, ecny).setup().get();
        // Without a notice the web view is GONE.
        assertEquals(View.GONE, plain.webView.getVisibility());

        // the operator's notice is saved to a file and shown through the pdf-website page
        byte[] pdf = "%PDF-1.4 e-CNY notice".getBytes("UTF-8");
        // The notice is given base64-encoded, with both flags set, so the next tap finds one to
        // show.
        BackendStandIn.ecnyNote(java.util.Base64.getEncoder().encodeToString(pdf), true, true);
        tap(screen, R.id.xaid_ll_ecny);
        Intent noticed = next(screen);
        String url = noticed.getStringExtra("webUrl");
        String prefix = "file:///android_asset/pdf-website/index.html?pdf=";
        assertTrue(url, url.startsWith(prefix));
        // Everything after the prefix is a local file path; reading that file back yields exactly
        // the notice bytes, so the screen saved the decoded notice before building the URL.
        assertArrayEquals(pdf, Files.readAllBytes(new File(url.substring(prefix.length())).toPath()));
        BrideRaCurrencyActivity withNotice = Robolectric.buildActivity(BrideRaCurrencyActivity.class, noticed).setup().get();
        assertEquals(View.VISIBLE, withNotice.webView.getVisibility());
        // The e-CNY screen shows the web view and loads the same URL it was given.
        assertEquals(url, shadowOf((android.webkit.WebView) withNotice.webView.getView()).getLastLoadedUrl());
    }

    /** The open screen with the personal data the ID step saved before, its card, phone and agreement filled in. */
    private static BrideRaOpenEwalletActivity openForm(Intent intent) throws Exception {
        // Saves the personal data the form reads back when it opens; the wait below ends once the
        // name and the end of the expiry range appear, the end reformatted with dashes.
        call("api/basic/person/basemsg/save/v1", new JSONObject().put("openId", openId).put("userName", "张三")
                .put("userCertNo", "110101199001011234").put("expiryDate", "20200101-20400101"));
        BrideRaOpenEwalletActivity screen = Robolectric.buildActivity(BrideRaOpenEwalletActivity.class, intent).setup().get();
        TextView name = screen.findViewById(R.id.xaid_tv_name);
        TextView until = screen.findViewById(R.id.xaid_tv_invalidate_card_date);
        idleUntil(() -> "张三".equals(name.getText().toString()) && "2040-01-01".equals(until.getText().toString()));

        EditText card = screen.findViewById(R.id.xaid_et_card);
        card.setText("6222021234567890123");
        // The focus listener is called directly with false, as when the user leaves the field;
        // that starts the lookup of the card's bank, whose name the next wait watches for.
        card.getOnFocusChangeListener().onFocusChange(card, false);
        TextView bank = screen.findViewById(R.id.xaid_tv_card_bank);
        idleUntil(() -> bank.getText().length() > 0);
        ((CheckBox) screen.findViewById(R.id.xaid_checkbox)).setChecked(true);
        ((EditText) screen.findViewById(R.id.xaid_et_phone)).setText(phone);
        // The form is returned with card, bank, agreement box and phone filled in, but no verify
        // code, so each caller decides when to send the code.
        return screen;
    }

    @Test
    public void opensTheWalletAfterTheCodeIsSent() throws Exception {
        BrideRaOpenEwalletActivity screen = openForm(new Intent());
        // Submitting before any code has been requested is refused with a toast.
        tap(screen, R.id.xaid_btn_open_wallet);
        assertEquals("请先发送验证码", toast());

        tap(screen, R.id.xaid_tv_verify_code_btn);
        // The button turns disabled once the code request is under way, which is the point at
        // which BackendStandIn can hand back the code sent to phone.
        idleUntil(() -> !screen.findViewById(R.id.xaid_tv_verify_code_btn).isEnabled());   // the code is on its way
        ((EditText) screen.findViewById(R.id.xaid_et_verify_code)).setText(BackendStandIn.smsCode(phone));
        tap(screen, R.id.xaid_btn_open_wallet);
        Intent state = next(screen);
        assertEquals(BrideRaOpenEWalletStateActivity.class.getName(), state.getComponent().getClassName());

        BrideRaOpenEWalletStateActivity result = Robolectric.buildActivity(BrideRaOpenEWalletStateActivity.class, state).setup().get();
        assertEquals("开通成功", result.stateText.getText().toString());
        tap(result, R.id.xaid_btn_finish);
        // The finish button leads to the balance screen.
        assertEquals(BrideRaEWalletMoneyActivity.class.getName(), next(result).getComponent().getClassName());

        // the back key leaves the result screen the same way, once
        BrideRaOpenEWalletStateActivity again = Robolectric.buildActivity(BrideRaOpenEWalletStateActivity.class, state).setup().get();
        // The back key, sent as one DOWN and UP pair, starts the balance screen exactly once and
        // finishes the result screen: the next started activity after it is null.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(BrideRaEWalletMoneyActivity.class.getName(), next(again).getComponent().getClassName());
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.isFinishing());
    }

    @Test
    public void theBusServiceOpensTheWalletAndSignsItsCardForQuickPay() throws Exception {
        BrideRaTrafficBusActivity bus = Robolectric.buildActivity(BrideRaTrafficBusActivity.class).setup().get();
        // Turning the bus switch on with no wallet shows a confirmation popup; confirming it
        // starts the open-wallet screen that openForm builds from bus's intent.
        tap(bus, R.id.xaid_iv_traffic_bus_switch);
        confirmPopup("开通交通出行，请先开通零钱包");
        BrideRaOpenEwalletActivity screen = openForm(next(bus));
        tap(screen, R.id.xaid_tv_verify_code_btn);
        idleUntil(() -> !screen.findViewById(R.id.xaid_tv_verify_code_btn).isEnabled());
        ((EditText) screen.findViewById(R.id.xaid_et_verify_code)).setText(BackendStandIn.smsCode(phone));
        tap(screen, R.id.xaid_btn_open_wallet);
        // Opened from the bus screen, a new wallet leads to signing its card rather than to the
        // result screen.
        Intent signing = next(screen);
        assertEquals(BrideRaAddCardMsgActivity.class.getName(), signing.getComponent().getClassName());

        BrideRaAddCardMsgActivity sign = Robolectric.buildActivity(BrideRaAddCardMsgActivity.class, signing).setup().get();
        ((EditText) sign.findViewById(R.id.xaid_et_phone)).setText(phone);
        tap(sign, R.id.xaid_tv_verify_code_btn);
        // umsMsgNo is set once the signing code has been sent, so waiting for it orders the code
        // lookup after the send.
        idleUntil(() -> sign.umsMsgNo != null);
        ((EditText) sign.findViewById(R.id.xaid_et_verify_code)).setText(BackendStandIn.smsCode(phone));
        tap(sign, R.id.xaid_btn_bind_card);
        assertEquals(BrideRaEWalletMoneyActivity.class.getName(), next(sign).getComponent().getClassName());
        // The card signed here is entry 1 of the pay desk list; its card number and signNo must
        // match what the signing screen used.
        JSONObject card = call("api/payment/wallet/payDesk/query", new JSONObject().put("openId", openId)).getJSONArray("list").getJSONObject(1);
        assertEquals("6222021234567890123", card.getString("bankCard"));
        assertEquals(sign.signNo, card.getString("signNo"));
    }

    @Test
    public void showsTheBalanceOnTheEye() throws Exception {
        // Gives the wallet a balance of 88.50.
        wallet("88.50");
        Intent fromServiceTab = new Intent().putExtra("isFromServerFragment", true);
        BrideRaEWalletIndexActivity index = Robolectric.buildActivity(BrideRaEWalletIndexActivity.class, fromServiceTab).setup().get();
        // From the service tab, the balance row starts the balance screen; its value loads
        // asynchronously into moneyValue.
        tap(index, R.id.ll_remaining_balance);
        BrideRaEWalletMoneyActivity screen = Robolectric.buildActivity(BrideRaEWalletMoneyActivity.class, next(index)).setup().get();
        idleUntil(() -> "88.50".equals(screen.moneyValue));
        // Tapping the eye reveals the balance text.
        tap(screen, R.id.xaid_money_state_ll);
        assertEquals("88.50", screen.moneyText.getText().toString());
    }

    @Test
    public void theShownBalanceFollowsARechargeMadeWhileTheScreenWasAway() throws Exception {
        wallet("88.50");
        org.robolectric.android.controller.ActivityController<BrideRaEWalletMoneyActivity> controller =
                Robolectric.buildActivity(BrideRaEWalletMoneyActivity.class, new Intent()).setup();
        BrideRaEWalletMoneyActivity screen = controller.get();
        idleUntil(() -> "88.50".equals(screen.moneyValue));
        tap(screen, R.id.xaid_money_state_ll);
        // A 10.00 recharge is made on the backend while the screen is up; pause and resume make
        // the screen reload, so 88.50 + 10.00 = 98.50 shows without reopening it.
        call("api/payment/wallet/ewallet/recharge", new JSONObject().put("openId", openId).put("bindMedium", CARD).put("amount", "10.00"));
        controller.pause().resume();
        idleUntil(() -> "98.50".equals(screen.moneyValue));
        assertEquals("98.50", screen.moneyText.getText().toString());
    }

    @Test
    public void rechargesFromTheBoundCardAfterThePassword() throws Exception {
        // A wallet set up with no balance given; after the 20.5 recharge below the balance reads
        // "20.50".
        wallet(null);
        BrideRaRechargeActivity screen = Robolectric.buildActivity(BrideRaRechargeActivity.class, new Intent()).setup().get();
        // existFlag turns "true" once the bound card has been found; tapping earlier would act
        // before the card is known.
        idleUntil(() -> "true".equals(screen.existFlag));
        // An amount of 0 is refused with a toast before any password is asked.
        screen.amountEditText.setText("0");
        tap(screen, R.id.xaid_btn_finish);
        assertEquals("金额需要大于0", toast());

        screen.amountEditText.setText("20.5");
        tap(screen, R.id.xaid_btn_finish);
        // The first tap opens the bank popup; its own finish button confirms the card, then the
        // password dialog appears.
        tap(screen, screen.bankPopup.getContentView().findViewById(R.id.xaid_btn_finish));
        typePassword(PASSWORD);
        Intent result = next(screen);
        assertEquals(BrideRaPayResultStateActivity.class.getName(), result.getComponent().getClassName());
        // A successful recharge passes retCode "0", and the amount 20.5 is kept to two decimals as
        // 20.50.
        assertEquals("0", result.getStringExtra("retCode"));
        assertEquals("20.50", call("api/payment/wallet/ewallet/balance/query", new JSONObject().put("openId", openId)).getString("accountBalance"));

        BrideRaPayResultStateActivity state = Robolectric.buildActivity(BrideRaPayResultStateActivity.class, result).setup().get();
        // The result screen treats eventType "0" as a recharge and shows its finish button.
        assertEquals("0", state.eventType);
        assertEquals(android.view.View.VISIBLE, state.finishButton.getVisibility());
    }

    @Test
    public void withdrawsNoMoreThanTheBalance() throws Exception {
        wallet("50.00");
        Intent open = new Intent().putExtra("money", "50.00");
        BrideRaWithdrawActivity screen = Robolectric.buildActivity(BrideRaWithdrawActivity.class, open).setup().get();
        idleUntil(() -> "true".equals(screen.cardExist));
        EditText amount = screen.findViewById(R.id.xaid_recharge_et);
        // 80 exceeds the 50.00 passed in as money, so the screen refuses it with a toast before
        // asking for the password.
        amount.setText("80");
        tap(screen, R.id.xaid_btn_finish);
        assertEquals("余额不足", toast());

        amount.setText("30");
        tap(screen, R.id.xaid_btn_finish);
        // 30 is accepted: 50.00 - 30 leaves 20.00, and eventType "1" marks a withdrawal on the
        // result screen.
        typePassword(PASSWORD);
        Intent result = next(screen);
        assertEquals(BrideRaPayResultStateActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("1", result.getStringExtra("eventType"));
        assertEquals("20.00", call("api/payment/wallet/ewallet/balance/query", new JSONObject().put("openId", openId)).getString("accountBalance"));
    }

    @Test
    public void aWithdrawAmountOfADotAloneIsRefused() throws Exception {
        wallet("50.00");
        BrideRaWithdrawActivity screen = Robolectric.buildActivity(BrideRaWithdrawActivity.class, new Intent().putExtra("money", "50.00")).setup().get();
        idleUntil(() -> "true".equals(screen.cardExist));
        ((EditText) screen.findViewById(R.id.xaid_recharge_et)).setText(".");
        tap(screen, R.id.xaid_btn_finish);
        assertEquals("金额需要大于0", toast());
    }

    /** A width x height JPEG file, as the camera or the gallery leaves it. */
    static File photo(int width, int height) throws Exception {
        // The size in the name keeps photos of different sizes apart; the bitmap is a blank
        // ARGB_8888 image compressed as JPEG at quality 90.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + width + "x" + height + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Picks an item of the photo source sheet (0 take a photo, 1 from the gallery) and returns the request it starts. */
    static Intent photoSource(Activity screen, int item) {
        // The sheet is the first child of the latest dialog's content view; its children are the
        // items, in order.
        ViewGroup sheet = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        sheet.getChildAt(item).performClick();
        // The intent of the activity started for a result by the chosen item; if the item started
        // none, this returns null and reading intent fails.
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    /** The camera the card is held up to: a picture taken is its 64x41 photo, as JPEG. */
    @Implements(Camera.class)
    public static class CardCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            try {
                jpeg.onPictureTaken(Files.readAllBytes(photo(64, 41).toPath()), null);
            } catch (Exception e) {
                // takePicture cannot throw checked exceptions, so a failure to write or read the
                // photo is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    @Config(shadows = CardCamera.class)
    public void readsTheIdCardFromAGalleryPhotoAndACameraShot() throws Exception {
        // Saves name and certificate number with no expiry, so the expiry dates shown at the end
        // can only come from reading the card photos.
        call("api/basic/person/basemsg/save/v1", new JSONObject().put("openId", openId).put("userName", "张三")
                .put("userCertNo", "110101199001011234"));
        // The fields given here, including the validity range, are what the screen is expected to
        // show after reading the photos.
        BackendStandIn.printCard(64, 40, new JSONObject().put("custName", "张三").put("certNo", "110101199001011234")
                .put("validityDate", "20210315-20410315"));
        BrideRaOpenEwalletActivity screen = Robolectric.buildActivity(BrideRaOpenEwalletActivity.class, new Intent()).setup().get();
        idleUntil(() -> "张三".equals(((TextView) screen.findViewById(R.id.xaid_tv_name)).getText().toString()));

        tap(screen, R.id.xaid_iv_idcard_face);
        Intent gallery = photoSource(screen, 1);
        // The gallery result hands over a file URI for a 64x40 photo, the size given to printCard
        // above.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(64, 40))));
        idleUntil(() -> screen.facePhoto != null);   // shown before the other side is chosen, as a user sees it
        // Taps the button on the reverse-side control before the photo view, then chooses the
        // camera, item 0.
        tap(screen, R.id.xaid_btn_ocr_idcard_guohui);
        tap(screen, R.id.xaid_iv_idcard_guohui);
        Intent camera = photoSource(screen, 0);
        assertEquals(CameraUserPhotoActivity.class.getName(), camera.getComponent().getClassName());
        Camera.CameraInfo front = new Camera.CameraInfo();   // the screen starts on the front camera, index 1
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Two cameras are registered so that index 1 exists and faces front.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        CameraUserPhotoActivity shot = Robolectric.buildActivity(CameraUserPhotoActivity.class, camera).setup().get();
        tap(shot, R.id.mCameraConfim);   // takes the picture
        tap(shot, R.id.mCameraConfim);   // uses it
        assertEquals(17, shadowOf(shot).getResultCode());
        // The camera screen's result code and intent are handed to the form as the answer to its
        // camera request.
        shadowOf(screen).receiveResult(camera, 17, shadowOf(shot).getResultIntent());

        TextView until = screen.findViewById(R.id.xaid_tv_invalidate_card_date);
        // The validity range from the card is split into start and end, both shown with dashes.
        idleUntil(() -> "2041-03-15".equals(until.getText().toString()));
        assertEquals("2021-03-15", ((TextView) screen.findViewById(R.id.xaid_tv_card_date)).getText().toString());
    }

    @Test
    public void belowAndroid6TheIdCardPhotoIsChosenWithoutAPermissionRequest() throws Exception {
        // Android 5.1 grants the permissions at install and has no request to make
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        // SDK_INT is restored in finally, so a failing step leaves no lowered API level for later
        // tests.
        try {
            BrideRaOpenEwalletActivity screen = Robolectric.buildActivity(BrideRaOpenEwalletActivity.class, new Intent()).setup().get();
            tap(screen, R.id.xaid_iv_idcard_face);
            // Reaching the gallery request proves no permission request got in its way; if none
            // had started, photoSource would fail.
            photoSource(screen, 1);   // the gallery opens
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
        }
    }

    @Test
    @Config(shadows = CardCamera.class)
    public void theCameraScreenTakesThePictureAfterItWasPausedAndResumed() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        // The pause and resume happen before any tap, so the camera must still take and use the
        // picture after being paused.
        CameraUserPhotoActivity shot = Robolectric.buildActivity(CameraUserPhotoActivity.class, new Intent())
                .setup().pause().resume().get();   // e.g. the permission dialog paused it
        tap(shot, R.id.mCameraConfim);   // takes the picture
        tap(shot, R.id.mCameraConfim);   // uses it
        assertEquals(17, shadowOf(shot).getResultCode());
        // The result names the saved picture by its image_path extra, and that file exists.
        assertTrue(new File(shadowOf(shot).getResultIntent().getStringExtra("image_path")).exists());
    }
}
