/*
 * Exercises the SDK helpers' remaining Native entry points and the branches of
 * BrideRaReceiveActivity under Robolectric against BackendStandIn, in native graphics mode for the
 * bitmaps and JPEGs the tests build. Each test signs in or creates identities through StandIn. It
 * then calls a helper with a callback that writes what it reports into result and plays the user's
 * side: the BAS face capture through basFace, popups, passwords and started screens. submit takes
 * BrideRaReceiveActivity from the CTID lookup to a filled and submitted form. after resets StandIn
 * and turns the bank face SDK off so these settings do not carry into the next test.
 */
package com.lorriren.xaid.module.receive;

import static com.lorriren.xaid.module.receive.StandIn.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.provider.Settings;
import android.util.Base64;
import android.widget.EditText;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.callback.BrideRaDataByFaceCallBack;
import com.lorriren.xaid.common.callback.BrideRaPayCallBack;
import com.lorriren.xaid.common.callback.BrideRaVerifyCallBack;
import com.lorriren.xaid.module.basface.BASMainActivity;
import com.lorriren.xaid.module.receive.bean.BrideRaPayInfoEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;
import com.lorriren.xaid.module.receive.helper.BrideRaPayIndexHelper;
import com.lorriren.xaid.module.receive.helper.BrideRaReceiveHelper;
import com.lorriren.xaid.module.receive.view.activity.BrideRaMainActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaPayIndexActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaPayResultStateActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaQuickShowQrcodeMsgCodeActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaReceiveActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaReceiveMsgCodeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import app.api.endpoints.AppConfig2;
import app.api.endpoints.PathConfig;
import app.logging.DeviceUtils;
import stubs.backend.BackendStandIn;

/** The SDK's remaining Native calls and BrideRaReceiveActivity's other paths, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeCallsTest {
    /**
     * The certificate number submit types by default.
     */
    private static final String CERT_NO = "110101199003070054";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Slots the callbacks write into. Index 0 mostly takes success values and index 1 failures or
     * a second outcome. Tests wait until one of them is non-null.
     */
    private final Object[] result = new Object[2];
    /**
     * A per-test copy, so a test can switch to another number before calling submit.
     */
    private String certNo = CERT_NO;

    @After
    public void after() {
        StandIn.tearDown();
        // Turns off the bank face SDK that several tests switch on.
        BackendStandIn.bankFaceSdk(false);
    }

    private static BrideRaReceiveUserInfoEntity user(String openId) {
        // An entity carrying only the openId, as the helpers receive it from the host.
        BrideRaReceiveUserInfoEntity entity = new BrideRaReceiveUserInfoEntity();
        entity.setOpenId(openId);
        return entity;
    }

    private static File jpeg(int width, int height) throws Exception {
        // The file name includes the size, so JPEGs of different sizes do not overwrite each
        // other.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face" + width + "x" + height + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank ARGB bitmap of the given size, compressed at quality 90.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** An identity with this certificate number claimed on this device (for another person of mainOpenId's, when given). */
    private String holder(String certNo, String mainOpenId) throws Exception {
        String phone = newPhone();
        // The apply data is Base64 of a small JSON object, with no line breaks.
        String applyData = Base64.encodeToString("{\"kind\":\"apply\"}".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // Requests an SMS code first, so smsCode(phone) below has one to return.
        call("api/basic/phone/code", new JSONObject().put("userPhone", phone));
        // Applies with bizType 4001 under this device's id; the returned bsn links the apply to
        // the sign call.
        String bsn = call("api/basic/uniteapply", new JSONObject().put("bizType", "4001").put("applyData", applyData)
                .put("deviceId", DeviceUtils.getDeviceId(app))).getString("bsn");
        JSONObject sign = new JSONObject().put("bsn", bsn).put("deviceId", DeviceUtils.getDeviceId(app)).put("userPhone", phone)
                .put("userName", "王五").put("userCertNo", certNo).put("smsCode", BackendStandIn.smsCode(phone));
        // With a main openId, openIdMain is added and the claim goes to other/sign as another
        // person of that user; without one it goes to sign/v1.
        return call(mainOpenId == null ? "api/basic/sign/v1" : "api/basic/other/sign",
                mainOpenId == null ? sign : sign.put("openIdMain", mainOpenId)).getString("openId");
    }

    /** The user passes the BAS face capture the screen started. */
    private static void basFace(Activity screen) throws Exception {
        // The screen started BAS for a result, and BAS is built from that intent.
        BASMainActivity bas = Robolectric.buildActivity(BASMainActivity.class, nextForResult(screen)).setup().get();
        shadowOf(screen).getNextStartedActivity();   // the same start, off the list of started screens
        // A 64x48 preview keeps the frame small. Preview frames take 1.5 bytes per pixel, so the
        // callback gets 64*48*3/2 = 4608 bytes.
        Camera.Parameters p = bas.camera.getParameters();
        p.setPreviewSize(64, 48);
        bas.camera.setParameters(p);
        shadowOf(bas.camera).invokePreviewCallback(new byte[64 * 48 * 3 / 2]);
    }

    /** BrideRaReceiveActivity opened as the helper opens it, its form filled with a resident ID card and submitted. */
    private BrideRaReceiveActivity submit(String isFrom, boolean pickType) throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        boolean[] ctid = new boolean[1];   // the SDK has its CTID settings, as after any public call
        // Runs the CTID lookup from a throwaway activity; a failure never sets the flag, so the
        // test does not go on without it.
        BrideRaReceiveHelper.getInstance().getCtidInfoAndAuthorityQuery(Robolectric.setupActivity(Activity.class), "", false, true,
                new BrideRaReceiveHelper.OnGetCtidInfoResultListener() {
                    @Override
                    public void onCtidInfoSuccess() {
                        ctid[0] = true;
                    }

                    @Override
                    public void onCtidInfoFail(String msg, String errCode) {
                    }
                });
        idleUntil(() -> ctid[0]);
        // isFrom selects the form's flow; the tests pass receiveEvent or levelUpdateEvent.
        BrideRaReceiveActivity form = Robolectric.buildActivity(BrideRaReceiveActivity.class,
                new Intent(app, BrideRaReceiveActivity.class).putExtra("isFrom", isFrom)).setup().get();
        if (pickType) {
            // countryList is private, so it is read by reflection; the type row is clicked only
            // once the list is filled.
            java.lang.reflect.Field types = BrideRaReceiveActivity.class.getDeclaredField("countryList");
            types.setAccessible(true);
            idleUntil(() -> !((java.util.List<?>) types.get(form)).isEmpty());
            form.findViewById(R.id.ll_receive_id_type).performClick();
            // Confirms the picker popup that the row opened, without changing its selection.
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_popwindow_sure).performClick();
        }
        ((EditText) form.findViewById(R.id.receive_et_username)).setText("王五");
        ((EditText) form.findViewById(R.id.receive_et_id_num)).setText(certNo);
        tap(form, R.id.receive_tv_next);   // the first tap only checks the permissions
        // The second tap submits the form.
        tap(form, R.id.receive_tv_next);
        return form;
    }

    @Test
    public void verifyByXidNativeChecksTheFaceAndSucceeds() throws Exception {
        signedIn(app);
        // Turned off again in after().
        BackendStandIn.bankFaceSdk(true);
        Activity screen = Robolectric.setupActivity(Activity.class);
        // Success is stored as a word and failure as code plus message, so a failing assert shows
        // why.
        BrideRaReceiveHelper.getInstance().verifyByXIDNative(screen, 0, user(openId), new BrideRaVerifyCallBack() {
            @Override
            public void verifyOnCallBackSuccess() {
                result[0] = "success";
            }

            @Override
            public void verifyOnCallBackFail(String code, String msg) {
                result[0] = code + " " + msg;
            }
        });
        basFace(screen);
        idleUntil(() -> result[0] != null);
        assertEquals("success", result[0]);
    }

    @Test
    public void quickLoginNativeWithOneIdentityChecksTheFaceAndGivesItsOpenId() throws Exception {
        // A user not yet signed in, with one identity on this device.
        init(app);
        grantPermissions(app);
        String own = identity(app, newPhone(), "张三");
        BackendStandIn.bankFaceSdk(true);
        Activity screen = Robolectric.setupActivity(Activity.class);
        BrideRaReceiveHelper.getInstance().doBrideRaQuickLoginNative(screen, 0, id -> result[0] = id);
        // The same capture as basFace, except that the started intent is left on the host's list,
        // since nothing below reads it.
        BASMainActivity bas = Robolectric.buildActivity(BASMainActivity.class, nextForResult(screen)).setup().get();
        Camera.Parameters p = bas.camera.getParameters();
        p.setPreviewSize(64, 48);
        bas.camera.setParameters(p);
        shadowOf(bas.camera).invokePreviewCallback(new byte[64 * 48 * 3 / 2]);
        idleUntil(() -> result[0] != null);
        assertEquals(own, result[0]);
        // The user info now holds the masked name, with every character but the last starred.
        assertEquals("**三", AppConfig2.userInfo.getEnUserName());
    }

    @Test
    public void dataByFaceNativeFindsTheLostPersonsContact() throws Exception {
        signedIn(app);
        // Saves an urgent contact for this openId, which the face lookup is expected to return.
        call("api/basic/person/linkmsg/save", new JSONObject().put("openId", openId).put("urgentName", "李四").put("urgentPhone", "13900000000"));
        ByteArrayOutputStream face = new ByteArrayOutputStream();
        // A blank 53x71 JPEG registered as the user's face, the same size and content as the shot
        // jpeg writes below.
        Bitmap.createBitmap(53, 71, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, face);
        call("api/basic/realperson/onelevel/v1", new JSONObject().put("openId", openId),
                new JSONObject().put("userFaceImg", Base64.encodeToString(face.toByteArray(), Base64.NO_WRAP)));

        Activity screen = Robolectric.setupActivity(Activity.class);
        BrideRaReceiveHelper.getInstance().getDataByFaceNative(screen, new BrideRaDataByFaceCallBack() {
            @Override
            public void dataByFaceOnCallBackSuccess(JSONObject data) {
                result[0] = data;
            }

            @Override
            public void dataByFaceOnCallBackFail(String code, String msg) {
                result[1] = code + " " + msg;
            }
        });
        // the camera shot the found person's face
        shadowOf(screen).receiveResult(nextForResult(screen), 17, new Intent().putExtra("image_path", jpeg(53, 71).getPath()));
        idleUntil(() -> result[0] != null || result[1] != null);
        // If the success object is missing, the assert message shows the failure text instead.
        assertEquals(String.valueOf(result[1]), "13900000000", ((JSONObject) result[0]).optString("urgentPhone"));
    }

    @Test
    public void applyOrShowQrcodeNativeRoutesAGoneAndAnUnboundIdentity() throws Exception {
        init(app);
        Activity screen = Robolectric.setupActivity(Activity.class);
        String gone = identity(app, newPhone(), "张三");
        // Destroys the identity, so the helper sends this user to the quick SMS screen instead of
        // the code.
        call("api/basic/destroy/v1", new JSONObject().put("openId", gone));
        BrideRaReceiveHelper.getInstance().applyOrShowQrcodeNative(screen, user(gone), id -> { });
        assertEquals(BrideRaQuickShowQrcodeMsgCodeActivity.class.getName(), next(screen).getComponent().getClassName());

        String elsewhere = identity(app, newPhone(), "李四");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-other");   // this app on another device
        BrideRaReceiveHelper.getInstance().applyOrShowQrcodeNative(screen, user(elsewhere), id -> { });
        // The helper does not start a screen here; it asks about the unbound state in a popup.
        assertEquals("当前应用为解绑状态，是否重", popupText());
    }

    @Test
    public void aFrozenIdentityIsUnfrozenOnThisDeviceByQuickLoginAndByShowingItsCode() throws Exception {
        init(app);
        grantPermissions(app);
        BackendStandIn.bankFaceSdk(true);
        String frozen = identity(app, newPhone(), "张三");
        // The same body is used for freezing and for reading the status.
        JSONObject status = new JSONObject().put("openId", frozen).put("deviceId", DeviceUtils.getDeviceId(app));
        call("api/basic/frozen/v1", status);
        Activity screen = Robolectric.setupActivity(Activity.class);
        BrideRaReceiveHelper.getInstance().doBrideRaQuickLoginNative(screen, 0, id -> result[0] = id);
        basFace(screen);
        // Confirming the unfreeze popup unfreezes the identity on this device.
        confirmPopup("当前身份已冻结！是否解冻？");
        idleUntil(() -> result[0] != null);
        assertEquals(frozen, result[0]);
        // The backend reports status 1 for the identity after the unfreeze.
        assertEquals("1", call("api/basic/bid/status/v1", status).getString("szsfStatus"));

        // frozen again; the host shows the code with no identity named: the device's one, after a face check
        call("api/basic/frozen/v1", status);
        BrideRaReceiveHelper.getInstance().applyOrShowQrcodeNative(screen, new BrideRaReceiveUserInfoEntity(), id -> result[1] = id);
        basFace(screen);
        confirmPopup("当前身份已冻结！是否解冻？");
        assertEquals(BrideRaMainActivity.class.getName(), next(screen).getComponent().getClassName());
        assertEquals(frozen, result[1]);
        assertEquals("1", call("api/basic/bid/status/v1", status).getString("szsfStatus"));

        // frozen again; the host names it: after the face check quick/get answers 1301 and the SDK unfreezes it here
        call("api/basic/frozen/v1", status);
        // Cleared so the wait below sees only this run's id.
        result[0] = null;
        BrideRaReceiveUserInfoEntity named = new BrideRaReceiveUserInfoEntity();
        named.setOpenId(frozen);
        BrideRaReceiveHelper.getInstance().applyOrShowQrcodeNative(screen, named, id -> result[0] = id);
        // Here the popup comes before the face check, the opposite order from the two runs above.
        confirmPopup("当前身份已冻结！是否解冻？");
        basFace(screen);
        idleUntil(() -> result[0] != null);
        assertEquals(frozen, result[0]);
        assertEquals("1", call("api/basic/bid/status/v1", status).getString("szsfStatus"));
    }

    @Test
    public void doPayNativeOpensTheDeskAndReportsThePaidOrder() throws Exception {
        signedIn(app);
        // Gives the user a funded wallet that the order is paid from.
        wallet("50.00");
        BrideRaPayInfoEntity order = new BrideRaPayInfoEntity();
        order.setOpenId(openId);
        order.setAccessType("1");
        order.setBizType("1");
        order.setGoodsName("咖啡");
        order.setGoodsDesc("一杯咖啡");
        order.setPartnerOrderId("po-7");
        Activity host = Robolectric.setupActivity(Activity.class);
        BrideRaPayCallBack callBack = new BrideRaPayCallBack() {
            @Override
            public void payOnCallBackSuccess(String orderId, String partnerOrderId) {
                result[0] = partnerOrderId;
            }

            @Override
            public void payOnCallBackFail(String code, String msg) {
                result[1] = code;
            }
        };
        BrideRaPayIndexHelper.getInstance().doPayNative(host, order, callBack);
        // The first call has no amount, so the helper stops with a toast and starts nothing.
        assertEquals("支付订单信息必填项不能为空", toast());   // no amount

        order.setAmount("8.00");
        BrideRaPayIndexHelper.getInstance().doPayNative(host, order, callBack);
        Intent started = next(host);
        assertEquals(BrideRaPayIndexActivity.class.getName(), started.getComponent().getClassName());
        BrideRaPayIndexActivity desk = Robolectric.buildActivity(BrideRaPayIndexActivity.class, started).setup().get();
        // The desk lists two ways to pay; waiting for both avoids paying before the list is
        // loaded.
        idleUntil(() -> desk.availableCards.size() == 2);
        tap(desk, R.id.xaid_btn_do_pay);
        // Commits in the desk dialog, then the password is typed.
        tap(desk, desk.payDeskDialog.getContentView().findViewById(R.id.xaid_tv_pay_commit));
        typePassword(PASSWORD);
        BrideRaPayResultStateActivity state = Robolectric.buildActivity(BrideRaPayResultStateActivity.class, next(desk)).setup().get();
        // The callback is awaited only after the result screen is closed with its finish button.
        tap(state, R.id.xaid_btn_finish);
        idleUntil(() -> result[0] != null || result[1] != null);
        // The host gets back its own partnerOrderId.
        assertEquals("po-7", result[0]);
    }

    @Test
    public void anotherPersonsIdentityClaimedBeforeOpensTheMainScreen() throws Exception {
        signedIn(app);
        // Claims CERT_NO as another person of this user, so the form submitted with it finds the
        // claim already made.
        holder(CERT_NO, openId);
        AppConfig2.verifyEnabled = true;   // as showOtherPersonXIDWithPattern sets it: the type is the resident ID card
        BrideRaReceiveActivity form = submit("receiveEvent", false);
        Intent main = next(form);
        assertEquals(BrideRaMainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen opens on position 1, the code tab.
        assertEquals(1, main.getIntExtra("position", 0));
    }

    @Test
    public void aLevelTwoIdentityUpgradesWithItsResidentIdCard() throws Exception {
        signedIn(app);
        // Applies with bizType 6001 and signs without a certificate number.
        String applyData = Base64.encodeToString("{}".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        call("api/basic/phone/code", new JSONObject().put("userPhone", phone));
        String bsn = call("api/basic/uniteapply", new JSONObject().put("bizType", "6001").put("applyData", applyData)
                .put("deviceId", DeviceUtils.getDeviceId(app))).getString("bsn");
        openId = call("api/basic/sign/v1", new JSONObject().put("bsn", bsn).put("deviceId", DeviceUtils.getDeviceId(app))
                .put("userPhone", phone).put("userName", "王五").put("smsCode", BackendStandIn.smsCode(phone))).getString("openId");
        // Switches the SDK's current user to this identity and marks it level 2.
        AppConfig2.userInfo.setOpenId(openId);
        AppConfig2.userInfo.setSzsfLevel(2);

        BrideRaReceiveActivity form = submit("levelUpdateEvent", false);
        Intent msgCode = nextForResult(form);
        assertEquals(BrideRaReceiveMsgCodeActivity.class.getName(), msgCode.getComponent().getClassName());
        // The SMS step is for the identity's own phone.
        assertEquals(phone, msgCode.getStringExtra("updatePhoneNum"));
        // Once the form is submitted, the backend lists the identity at level 1.
        assertEquals(1, call(PathConfig.tempPath + "api/basic/bid/status/v1", new JSONObject().put("openId", openId)).getInt("szsfLevel"));
    }

    @Test
    public void anExistingHolderIsFoundAndGoesOnToTheSmsStep() throws Exception {
        init(app);
        grantPermissions(app);
        // Resets shared AppConfig2 state that other tests may have set: an empty user,
        // verification off and a face check that counts as just done.
        AppConfig2.userInfo = new BrideRaReceiveUserInfoEntity();
        AppConfig2.verifyEnabled = false;
        AppConfig2.startTime = System.currentTimeMillis();
        certNo = "110101199003070038";   // one own identity a certificate: not the upgraded one's
        String existing = holder(certNo, null);
        // With verifyEnabled off, the ID type is picked on the form.
        BrideRaReceiveActivity form = submit("receiveEvent", true);
        Intent msgCode = nextForResult(form);
        assertEquals(BrideRaReceiveMsgCodeActivity.class.getName(), msgCode.getComponent().getClassName());
        assertEquals(true, msgCode.getBooleanExtra("isInnerMsgCode", false));
        // The holder that was found becomes the SDK's current user.
        assertEquals(existing, AppConfig2.userInfo.getOpenId());
    }
}
