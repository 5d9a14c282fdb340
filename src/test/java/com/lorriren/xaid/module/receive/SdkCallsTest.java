package com.lorriren.xaid.module.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;

import com.dalvalia.cwy.JsSide;
import com.dalvalia.cwy.oauth.xaid.RCTOAuthXAIDModule;
import com.facebook.react.bridge.JavaOnlyMap;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.lorriren.xaid.R;
import com.lorriren.xaid.common.XaidApplication;
import com.lorriren.xaid.common.callback.BrideRaDataByAuthCallBack;
import com.lorriren.xaid.common.callback.BrideRaQrcodeCallBack;
import com.lorriren.xaid.common.callback.BrideRaThirdAppScanCallBack;
import com.lorriren.xaid.module.receive.bean.BrideRaGetAuthEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;
import com.lorriren.xaid.module.receive.helper.BrideRaReceiveHelper;
import com.lorriren.xaid.module.receive.view.activity.BrideRaGetAuthActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaMainActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaQuickShowQrcodeIndexActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaQuickShowQrcodeMsgCodeActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaWebviewActivity;
import com.lorriren.xaid.scankit.XaidHwScanActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.AppConfig2;
import app.logging.DeviceUtils;
import stubs.backend.BackendStandIn;

/** The SDK's public calls (BrideRaReceiveHelper) and the XAIDOAuth module that JS calls them through. */
@RunWith(RobolectricTestRunner.class)
public class SdkCallsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Slots written by the callbacks: 0 holds the scan type, 1 the success value, 2 the failure
     * code. JUnit makes a new instance per test, so each test starts with all three null.
     */
    private final Object[] result = new Object[3];

    @After
    public void tearDown() {
        StandIn.tearDown();
    }

    private Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Checks that the intent opens BrideRaWebviewActivity and returns its webviewThirdFlag, which
     * names the H5 flow the call asked for.
     */
    private static String flagOf(Intent started) {
        assertEquals(BrideRaWebviewActivity.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra("webviewThirdFlag");
    }

    private BrideRaReceiveUserInfoEntity user(String openId) {
        BrideRaReceiveUserInfoEntity entity = new BrideRaReceiveUserInfoEntity();
        entity.setOpenId(openId);
        return entity;
    }

    /**
     * Shared by the scanning tests: success stores the type and text, failure stores the type and
     * code, so a failed scan leaves result[1] null and shows its code in assertion messages.
     */
    private final BrideRaThirdAppScanCallBack scanCallBack = new BrideRaThirdAppScanCallBack() {
        @Override
        public void thirdAppScanOnCallBackSuccess(int type, String text) {
            result[0] = type;
            result[1] = text;
        }

        @Override
        public void thirdAppScanOnCallBackFail(int type, String code, String msg) {
            result[0] = type;
            result[2] = code;
        }
    };

    @Test
    public void jsCallsRejectBeforeInitSdkAndThenOpenTheirH5Flows() throws Exception {
        JsSide js = new JsSide(app);
        RCTOAuthXAIDModule xaid = js.module("XAIDOAuth");
        JsSide.Answer a = new JsSide.Answer();
        xaid.doBrideRaQuickLogin(a.promise);
        assertEquals("reject", a.method);
        // Before initSDK the module answers through the promise's reject, with code 40100 as its
        // first argument.
        assertEquals("40100", a.args[0]);

        Activity screen = host();
        // Resuming the React context with screen makes it the current activity, so the screens the
        // module opens are queued on screen's shadow.
        js.context.onHostResume(screen);
        String base = BackendStandIn.start(StandIn.KEY);
        // The gateway address goes in as a system property, while the sign and verify servers go
        // in the initSDK map; all of them point at the same backend.
        System.setProperty("xaid.gateway", base + "gw/");
        xaid.initSDK(JavaOnlyMap.of("appId", "app-js", "orgId", "org-js", "des3Key", StandIn.KEY,
                "signServerUrl", base + "sign", "verifyServerUrl", base + "verify"));
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(base + "sign", XaidApplication.signServerUrl);

        xaid.doBrideRaQuickLogin(new JsSide.Answer().promise);
        // getNextStartedActivity removes the intent it returns, so each of the three calls is
        // checked, in call order, against the screen that call alone started.
        assertEquals("doQuickLogin", flagOf(shadowOf(screen).getNextStartedActivity()));
        xaid.getDataByAuth("open-1", new JsSide.Answer().promise);
        assertEquals("getDataByAuth", flagOf(shadowOf(screen).getNextStartedActivity()));
        xaid.openBrideRaScanPreview("open-1", new JsSide.Answer().promise);
        assertEquals("openBrideRaScanPreview", flagOf(shadowOf(screen).getNextStartedActivity()));
    }

    @Test
    public void quickLoginNativeOpensTheScreenForTheDevicesIdentities() throws Exception {
        StandIn.init(app);
        Activity screen = host();
        BrideRaReceiveHelper.getInstance().doBrideRaQuickLoginNative(screen, 0, openId -> { });
        // With no identity on the device, quick login opens the SMS-code screen; after two
        // identities are added it opens the index screen with both in quickBidListInfoList.
        assertEquals(BrideRaQuickShowQrcodeMsgCodeActivity.class.getName(), StandIn.next(screen).getComponent().getClassName());

        StandIn.identity(app, StandIn.newPhone(), "张三");
        StandIn.identity(app, StandIn.newPhone(), "李四");
        BrideRaReceiveHelper.getInstance().doBrideRaQuickLoginNative(screen, 0, openId -> { });
        Intent started = StandIn.next(screen);
        assertEquals(BrideRaQuickShowQrcodeIndexActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, ((java.util.List<?>) started.getSerializableExtra("quickBidListInfoList")).size());
    }

    @Test
    public void dataByAuthNativeAsksFirstAndThenGivesTheRememberedData() throws Exception {
        StandIn.init(app);
        String phone = StandIn.newPhone();
        String openId = StandIn.identity(app, phone, "张三");
        Activity screen = host();
        BrideRaDataByAuthCallBack callBack = new BrideRaDataByAuthCallBack() {
            @Override
            public void dataByAuthOnCallBackSuccess(BrideRaGetAuthEntity entity) {
                // Reads the phone out of the returned data under its full key, so result[1] can be
                // compared with the phone the identity was made with.
                result[1] = entity.getData.optString("shuzishenfenlingqu@999999999.SZSF-phone.phone.bid");
            }

            @Override
            public void dataByAuthOnCallBackFail(String code, String message) {
                result[2] = code;
            }
        };
        BrideRaReceiveHelper.getInstance().getDataByAuthNative(screen, user(openId), callBack);
        // Without a recorded agreement, the call opens the consent screen instead of answering the
        // callback.
        assertEquals(BrideRaGetAuthActivity.class.getName(), StandIn.next(screen).getComponent().getClassName());

        // Agreeing with rememberMe set lets the next call answer through
        // dataByAuthOnCallBackSuccess without showing a screen.
        StandIn.call(app, ApiEndpoints.appCheckAgree, new JSONObject().put("openId", openId).put("isAgree", "1").put("rememberMe", "1"));
        BrideRaReceiveHelper.getInstance().getDataByAuthNative(screen, user(openId), callBack);
        StandIn.idleUntil(() -> result[1] != null);
        assertEquals(phone, result[1]);

        BrideRaReceiveHelper.getInstance().getDataByAuthNative(screen, user(""), callBack);
        // An empty openId fails with 8001, and the check runs with no wait, so the failure is
        // reported before the call returns.
        assertEquals("8001", result[2]);
    }

    @Test
    public void qrCodeDataNativeGivesTheCodeImage() throws Exception {
        StandIn.init(app);
        String openId = StandIn.identity(app, StandIn.newPhone(), "张三");
        BrideRaReceiveHelper.getInstance().getQrCodeDataNative(host(), user(openId), new BrideRaQrcodeCallBack() {
            @Override
            public void qrcodeOnCallBackSuccess(String image) {
                result[1] = image;
            }

            @Override
            public void qrcodeOnCallBackFail(String code, String message) {
                result[2] = code + message;
            }
        });
        // Waits for either outcome; on failure the assertion message carries the code and message
        // joined in result[2].
        StandIn.idleUntil(() -> result[1] != null || result[2] != null);
        assertTrue(String.valueOf(result[2]), ((String) result[1]).length() > 100);
    }

    @Test
    public void qrCodeDataNativeOfAnIdentityPastItsValidityUpdatesItFirst() throws Exception {
        StandIn.init(app);
        String phone = StandIn.newPhone(), device = DeviceUtils.getDeviceId(app);
        // applyData is the Base64 of a JSON whose validDate range ended in 2020, so the identity
        // signed from it is already past its validity.
        String ended = java.util.Base64.getEncoder().encodeToString("{\"validDate\":\"20100101-20200101\"}".getBytes(StandardCharsets.UTF_8));
        StandIn.call("api/basic/phone/code", new JSONObject().put("userPhone", phone));
        String bsn = StandIn.call("api/basic/uniteapply", new JSONObject().put("bizType", "4001").put("applyData", ended).put("deviceId", device)).getString("bsn");
        String openId = StandIn.call("api/basic/sign/v1", new JSONObject().put("bsn", bsn).put("deviceId", device).put("userPhone", phone)
                .put("userName", "张三").put("smsCode", BackendStandIn.smsCode(phone))).getString("openId");
        Activity host = host();
        // Asking for the code of the expired identity opens BrideRaMainActivity; no callback is
        // passed.
        BrideRaReceiveHelper.getInstance().getQrCodeDataNative(host, user(openId), null);
        AppConfig2.startTime = System.currentTimeMillis();   // a face check done a moment ago still counts
        assertEquals(BrideRaMainActivity.class.getName(), StandIn.next(host).getComponent().getClassName());
        // Ends by sending the 2001 application for the same openId and device, with no assertion
        // after it.
        StandIn.call("api/basic/uniteapply", new JSONObject().put("bizType", "2001").put("openId", openId).put("applyData", "a").put("deviceId", device));
    }

    @Test
    public void scanPreviewNativeOpensTheScannerAndGivesTheScannedText() throws Exception {
        StandIn.init(app);
        String openId = StandIn.identity(app, StandIn.newPhone(), "张三");
        Activity screen = host();
        BrideRaReceiveHelper.getInstance().openBrideRaScanPreviewNative(screen, user(openId), scanCallBack);
        Intent scanner = StandIn.nextForResult(screen);
        assertEquals(XaidHwScanActivity.class.getName(), scanner.getComponent().getClassName());

        // The camera's preview shows a QR code.
        StandIn.grantPermissions(app);
        XaidHwScanActivity scan = Robolectric.buildActivity(XaidHwScanActivity.class, scanner).setup().get();
        // The code is drawn as a square whose side is the preview height, so it fits inside every
        // frame row.
        Camera.Size size = scan.remoteView.camera.getParameters().getPreviewSize();
        Bitmap code = ScanUtil.buildBitmap("https://shop.example/item/7", HmsScan.QRCODE_SCAN_TYPE, size.height, size.height, null);
        // A preview frame of width w and height h holds w*h luma bytes, then half as many chroma
        // bytes; for 640 by 480 that is 460800 bytes. Filling it with 255 makes the picture white.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.height; x++) {
                // Copies the low byte of each bitmap pixel into the luma plane at row y, column x;
                // in a 640-wide frame, pixel (3, 2) lands at 2*640+3 = 1283.
                frame[y * size.width + x] = (byte) (code.getPixel(x, y) & 0xff);
            }
        }
        // A single frame fed to the preview decodes the code: the callback gets type 0 and the
        // URL, and the scanner closes itself.
        scan.remoteView.onPreviewFrame(frame, scan.remoteView.camera);
        assertEquals(0, result[0]);
        assertEquals(String.valueOf(result[2]), "https://shop.example/item/7", result[1]);
        assertTrue(scan.isFinishing());
    }

    @Test
    public void scanningInformationNativeAnswersAPcLogin() throws Exception {
        StandIn.init(app);
        String openId = StandIn.identity(app, StandIn.newPhone(), "张三");
        String qrCode = BackendStandIn.pcQrcode("pclogin", "政务网");
        BrideRaReceiveUserInfoEntity entity = user(openId);
        // The PC login code made by the backend is passed in as the encrypted string; the confirm
        // dialog's OK button then sends the answer.
        entity.setEncryptedStr(qrCode);
        BrideRaReceiveHelper.getInstance().obtainQrCodeScanningInformationNative(host(), entity, scanCallBack);
        StandIn.press(R.id.dialog_btn_sure);
        StandIn.idleUntil(() -> result[1] != null);
        // The PC login is reported with type 5, and the backend records the answer 1 for that
        // code.
        assertEquals(5, result[0]);
        assertEquals("1", BackendStandIn.pcAnswer(qrCode));
    }
}
