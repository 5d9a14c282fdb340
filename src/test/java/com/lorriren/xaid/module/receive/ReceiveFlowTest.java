package com.lorriren.xaid.module.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.widget.wheelview.WheelView;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;
import com.lorriren.xaid.module.receive.helper.BrideRaReceiveHelper;
import com.lorriren.xaid.module.receive.view.activity.BrideRaReceiveActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaReceiveMsgCodeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.api.endpoints.AppConfig2;
import app.api.endpoints.PathConfig;
import app.identity.auth.SignVerifier;
import stubs.backend.BackendStandIn;

/** Claiming an identity on BrideRaReceiveActivity: the form, the face step, the CTID step and get/v1 on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveFlowTest {
    private static final String CERT_NO = "110101199003070011";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandIn.init(app);
        // Granting camera, storage and phone-state permissions up front lets the permission check
        // made by the form's first Next tap pass without a system prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // the host app asked the SDK to show its identity on a device that holds none: the SDK has its CTID settings
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BrideRaReceiveHelper.getInstance().applyOrShowQrcodeNative(host, new BrideRaReceiveUserInfoEntity(), openId -> { });
        // The SDK starts a screen from the host some time after the call. The test waits for that
        // start and then takes the intent off the host's queue; that screen is never built.
        StandIn.idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        shadowOf(host).getNextStartedActivityForResult();
        AppConfig2.verifyEnabled = false;
        AppConfig2.startTime = System.currentTimeMillis();   // a face check done a moment ago still counts
    }

    @After
    public void tearDown() {
        // Clears the process-wide default handler for uncaught exceptions, so none set while a
        // test ran carries into the next test.
        Thread.setDefaultUncaughtExceptionHandler(null);
        SignVerifier.getInstance().dismissLoading();
    }

    /** The claim form, once its certificate types are loaded, with the type popup open. */
    private BrideRaReceiveActivity typePopup() throws Exception {
        BrideRaReceiveActivity form = Robolectric.buildActivity(BrideRaReceiveActivity.class,
                new Intent(app, BrideRaReceiveActivity.class).putExtra("isFrom", "receiveEvent")).setup().get();
        // countryList is private, so it is read by reflection; the popup is opened only once the
        // list is non-empty, so it opens with rows in it.
        java.lang.reflect.Field types = BrideRaReceiveActivity.class.getDeclaredField("countryList");   // the certificate types
        types.setAccessible(true);
        StandIn.idleUntil(() -> !((java.util.List<?>) types.get(form)).isEmpty());
        form.findViewById(R.id.ll_receive_id_type).performClick();
        return form;
    }

    private BrideRaReceiveActivity fill(String name, String certNo) throws Exception {
        BrideRaReceiveActivity form = typePopup();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_popwindow_sure).performClick();   // the first type
        Thread.sleep(1100);
        ((EditText) form.findViewById(R.id.receive_et_username)).setText(name);
        ((EditText) form.findViewById(R.id.receive_et_id_num)).setText(certNo);
        form.findViewById(R.id.receive_tv_next).performClick();   // the first tap only checks the permissions
        Thread.sleep(1100);
        // The second Next, over a second after the first, submits the form; callers then wait for
        // the screen it starts or for a toast.
        form.findViewById(R.id.receive_tv_next).performClick();
        return form;
    }

    @Test
    public void theTypeWheelKeepsNoThreadOnceTheTypeIsChosen() throws Exception {
        typePopup();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        WheelView wheel = popup.findViewById(R.id.wv_popwindow_id_type);
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));   // a tap scrolls the row to the middle
        // A tap makes the wheel scroll on its executor, so one pool thread appears; choosing the
        // type must bring the pool back to zero threads, and that is the state the test waits for.
        StandIn.idleUntil(() -> wheel.executor.getPoolSize() == 1);
        popup.findViewById(R.id.tv_popwindow_sure).performClick();
        StandIn.idleUntil(() -> wheel.executor.getPoolSize() == 0);
    }

    @Test
    public void aNewHolderClaimsWithTheSmsCodeTheRightOneAfterAWrongOne() throws Exception {
        BrideRaReceiveActivity form = fill("王五", CERT_NO);
        // fill returns before the form has started its next screen, so the test waits until an
        // activity-for-result is queued.
        StandIn.idleUntil(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
        Intent msgCode = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(BrideRaReceiveMsgCodeActivity.class.getName(), msgCode.getComponent().getClassName());
        assertEquals(CERT_NO, msgCode.getStringExtra("userCertNo"));
        // The form passes on the certificate number unchanged, along with a 32-character bsn for
        // the SMS step.
        assertEquals(32, msgCode.getStringExtra("bsn").length());

        BrideRaReceiveMsgCodeActivity sms = Robolectric.buildActivity(BrideRaReceiveMsgCodeActivity.class, msgCode).setup().get();
        ((EditText) sms.findViewById(R.id.receive_et_phone)).setText("12812345678");
        sms.findViewById(R.id.receive_btn_msg_code).performClick();
        // The malformed number is rejected at once: the toast is read right after the click, with
        // no wait for the backend.
        assertEquals("手机号码错误", StandIn.toast());
        String phone = StandIn.newPhone();
        ((EditText) sms.findViewById(R.id.receive_et_phone)).setText(phone);
        StandIn.tap(sms, R.id.receive_btn_msg_code);
        StandIn.idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        EditText code = sms.findViewById(R.id.receive_et_code_num);
        // Picks a code that cannot match the one issued: if the backend sent 000000 the test types
        // 111111, otherwise it types 000000, so the first commit must fail with the wrong-code
        // toast.
        code.setText("000000".equals(BackendStandIn.smsCode(phone)) ? "111111" : "000000");
        StandIn.tap(sms, R.id.receive_tv_commit);
        StandIn.idleUntil(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        code.setText(BackendStandIn.smsCode(phone));
        StandIn.tap(sms, R.id.receive_tv_commit);
        // RESULT_OK on the SMS screen marks the claim as done; only then is the backend queried by
        // phone to confirm what it stored.
        StandIn.idleUntil(() -> shadowOf(sms).getResultCode() == Activity.RESULT_OK);
        // the identity holds the name and number the form gave
        JSONObject claimed = StandIn.call(PathConfig.tempPath + "api/basic/xcx/batch/userinfo", new JSONObject().put("userPhone", phone));
        assertEquals("王五", claimed.getString("userName"));
        assertEquals(CERT_NO, claimed.getString("userCertNo"));
    }

    @Test
    public void anIdNumberWithAWrongCheckCharacterStaysOnTheForm() throws Exception {
        BrideRaReceiveActivity form = fill("王五", "110101199003070012");
        // The number differs from CERT_NO only in its last character; the form shows the ID-number
        // toast and starts no screen.
        assertEquals("身份证号码错误", StandIn.toast());
        assertNull(shadowOf(form).peekNextStartedActivityForResult());
    }

    @Test
    public void anExistingHolderOnANewDeviceConfirmsThePhoneAndGetsTheIdentity() throws Exception {
        String certNo = "110101198505120037", phone = StandIn.newPhone();
        // Sets up an identity for the same person bound to device old: a phone code, then an
        // application of bizType 4001 that yields a bsn, then sign/v1 with the SMS code, which
        // returns the openId.
        StandIn.call("api/basic/phone/code", new JSONObject().put("userPhone", phone));
        String bsn = StandIn.call("api/basic/uniteapply", new JSONObject().put("bizType", "4001").put("applyData", "a").put("deviceId", "old")).getString("bsn");
        String openId = StandIn.call("api/basic/sign/v1", new JSONObject().put("bsn", bsn).put("deviceId", "old").put("userPhone", phone)
                .put("userName", "赵六").put("userCertNo", certNo).put("smsCode", BackendStandIn.smsCode(phone))).getString("openId");
        BrideRaReceiveActivity form = fill("赵六", certNo);
        StandIn.idleUntil(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
        Intent msgCode = shadowOf(form).getNextStartedActivityForResult().intent;
        // Because the number already has an identity, the form opens the SMS screen with
        // isInnerMsgCode set to true.
        assertEquals(true, msgCode.getBooleanExtra("isInnerMsgCode", false));
        BrideRaReceiveMsgCodeActivity sms = Robolectric.buildActivity(BrideRaReceiveMsgCodeActivity.class, msgCode).setup().get();
        ((EditText) sms.findViewById(R.id.receive_et_phone)).setText(phone);
        StandIn.tap(sms.findViewById(R.id.receive_btn_msg_code));
        // The code is read from the backend only after it holds one for this phone, since sending
        // it does not finish within the tap.
        StandIn.idleUntil(() -> BackendStandIn.smsCode(phone) != null);
        ((EditText) sms.findViewById(R.id.receive_et_code_num)).setText(BackendStandIn.smsCode(phone));
        StandIn.tap(sms.findViewById(R.id.receive_tv_commit));
        StandIn.idleUntil(() -> shadowOf(sms).getResultCode() == Activity.RESULT_OK);
        // The device now holds the existing identity: the openId in AppConfig2.userInfo is the one
        // sign/v1 returned for the old device.
        assertEquals(openId, AppConfig2.userInfo.getOpenId());
    }
}
