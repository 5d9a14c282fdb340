/*
 * Runs the identity SDK's screens against a backend through the StandIn helper. Each test begins
 * from a BrideRaReceiveHelper call on a plain host Activity, or from an intent built the way the
 * caller builds it, opens each screen with Robolectric, fills and taps its views, and then checks
 * the next intent, a toast, the host callback or the backend's records. StandIn.next(...) returns
 * the intent a screen has just started, and that intent is then opened as the following screen.
 * AppConfig2.startTime and AppConfig2.userInfo are static, so screens opened within one test share
 * them, and setUp and tearDown reset StandIn around every test.
 */
package com.lorriren.xaid.module.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.XaidApplication;
import com.lorriren.xaid.common.callback.BrideRaDataByAuthCallBack;
import com.lorriren.xaid.module.receive.bean.BrideRaGetAuthEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;
import com.lorriren.xaid.module.receive.helper.BrideRaReceiveHelper;
import com.lorriren.xaid.module.receive.view.activity.BrideRaGetAuthActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaMainActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaQuickShowQrcodeIndexActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaQuickShowQrcodeMsgCodeActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaReceiveActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaReceiveMsgCodeActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaShowScanActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.api.endpoints.AppConfig2;
import app.api.endpoints.PathConfig;
import app.logging.DeviceUtils;
import stubs.backend.BackendStandIn;

/** The identity screens: each opens from the intent its caller builds and does its job on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IdentityScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callback outputs: [0] holds the openId or returned data, [1] holds a failure code.
     */
    private final Object[] result = new Object[2];
    private Activity host;

    @Before
    public void setUp() throws Exception {
        StandIn.init(app);
        StandIn.grantPermissions(app);
        // A bare activity is the host the helper calls start from, as a host app would.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A face check done a moment ago is still valid: the job goes on without another one. */
    private static void facedJustNow() {
        AppConfig2.startTime = System.currentTimeMillis();
    }

    @After
    public void tearDown() {
        StandIn.tearDown();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The SDK as a host app left it after showXIDWithPattern: flag and callback set, no identity known. */
    private void showPattern() throws Exception {
        BrideRaReceiveUserInfoEntity none = new BrideRaReceiveUserInfoEntity();
        BrideRaReceiveHelper.getInstance().applyOrShowQrcodeNative(host, none, openId -> result[0] = openId);
        // The helper's started intent is taken but not opened; the test opens the screen it needs
        // itself.
        StandIn.next(host);
    }

    @Test
    public void showScanShowsTheScannedText() {
        // The screen shows the text from the "result" extra unchanged, and back finishes it.
        BrideRaShowScanActivity screen = open(BrideRaShowScanActivity.class, new Intent(app, BrideRaShowScanActivity.class).putExtra("result", "WIFI:S:office;;"));
        assertEquals("WIFI:S:office;;", ((TextView) screen.findViewById(R.id.xaid_tv_scan_result)).getText().toString());
        screen.findViewById(R.id.fl_title_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void quickShowByPhoneAsksForThePhoneAndOpensTheCodeOfItsIdentity() throws Exception {
        String phone = StandIn.newPhone();
        String openId = StandIn.identity(app, phone, "张三");
        StandIn.init(app);   // a new device: the identity is not on it yet
        showPattern();
        facedJustNow();
        BrideRaQuickShowQrcodeMsgCodeActivity screen = open(BrideRaQuickShowQrcodeMsgCodeActivity.class,
                new Intent(app, BrideRaQuickShowQrcodeMsgCodeActivity.class));
        screen.findViewById(R.id.receive_tv_commit).performClick();
        // With the phone field empty, commit shows this toast and does not move on.
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.receive_et_phone)).setText(phone);
        StandIn.tap(screen.findViewById(R.id.receive_tv_commit));
        // With the phone filled in, the screen finds the identity registered for it and opens the
        // main screen at position 1, passing that openId to the host callback.
        Intent main = StandIn.next(screen);
        assertEquals(BrideRaMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("position", 0));
        assertEquals(openId, result[0]);
        // The name is kept in AppConfig2.userInfo in its masked form.
        assertEquals("**三", AppConfig2.userInfo.getEnUserName());
    }

    @Test
    public void quickShowIndexListsTheDevicesIdentitiesAndOpensThePickedOne() throws Exception {
        StandIn.identity(app, StandIn.newPhone(), "张三");
        String second = StandIn.identity(app, StandIn.newPhone(), "李四");
        // Because the user entity has no openId and this device holds two identities, the helper
        // opens the index list.
        BrideRaReceiveHelper.getInstance().applyOrShowQrcodeNative(host, new BrideRaReceiveUserInfoEntity(), openId -> result[0] = openId);
        Intent list = StandIn.next(host);
        assertEquals(BrideRaQuickShowQrcodeIndexActivity.class.getName(), list.getComponent().getClassName());

        BrideRaQuickShowQrcodeIndexActivity screen = open(BrideRaQuickShowQrcodeIndexActivity.class, list);
        facedJustNow();
        RecyclerView rows = screen.findViewById(R.id.xaid_card_rv_content);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Row 1 is the second identity registered, so the callback must receive its openId.
        StandIn.row(rows, 1).findViewById(R.id.xaid_card_other_person_content_layout).performClick();
        Intent main = StandIn.next(screen);
        assertEquals(BrideRaMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(second, result[0]);
    }

    @Test
    public void quickShowByPhoneWithNoIdentityOpensTheClaimFormWithWhatIsOnRecord() throws Exception {
        // someone claimed an identity for this phone's holder: the phone has none of its own
        String phone = StandIn.newPhone();
        // The claim is set up directly on the backend: an SMS code for the phone, an application
        // that returns a bsn, then a sign-up for the phone's holder under another identity's
        // openIdMain.
        StandIn.call("api/basic/phone/code", new JSONObject().put("userPhone", phone));
        String bsn = StandIn.call("api/basic/uniteapply", new JSONObject().put("bizType", "4001").put("applyData", "a").put("deviceId", "d")).getString("bsn");
        StandIn.call("api/basic/other/sign", new JSONObject().put("bsn", bsn).put("deviceId", "d").put("userPhone", phone).put("userName", "李四")
                .put("userCertNo", "110101199001011234").put("smsCode", BackendStandIn.smsCode(phone))
                .put("openIdMain", StandIn.identity(app, StandIn.newPhone(), "张三")).put("relation", "3"));
        showPattern();
        BrideRaQuickShowQrcodeMsgCodeActivity screen = open(BrideRaQuickShowQrcodeMsgCodeActivity.class,
                new Intent(app, BrideRaQuickShowQrcodeMsgCodeActivity.class));
        ((EditText) screen.findViewById(R.id.receive_et_phone)).setText(phone);
        StandIn.tap(screen.findViewById(R.id.receive_tv_commit));
        Intent form = StandIn.next(screen);
        // When no identity is held for the phone, the claim form opens in "receive_echo" mode,
        // prefilled from the record, and the callback receives an empty openId.
        assertEquals(BrideRaReceiveActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("receive_echo", form.getStringExtra("receiveTag"));
        assertEquals("**四", AppConfig2.userInfo.getEnUserName());
        assertEquals("110101199001011234", AppConfig2.userInfo.getCertNo());
        assertEquals("", result[0]);
    }

    @Test
    public void quickShowIndexRemovesAnIdentityFromTheDevice() throws Exception {
        StandIn.identity(app, StandIn.newPhone(), "张三");
        StandIn.identity(app, StandIn.newPhone(), "李四");
        BrideRaReceiveHelper.getInstance().applyOrShowQrcodeNative(host, new BrideRaReceiveUserInfoEntity(), openId -> result[0] = openId);
        BrideRaQuickShowQrcodeIndexActivity screen = open(BrideRaQuickShowQrcodeIndexActivity.class, StandIn.next(host));
        RecyclerView rows = screen.findViewById(R.id.xaid_card_rv_content);
        // A long press opens a popup in its own window, so the option is searched for in the
        // newest root view that WindowManagerGlobal knows of.
        StandIn.row(rows, 0).findViewById(R.id.xaid_card_other_person_content_layout).performLongClick();
        ArrayList<View> remove = new ArrayList<>();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        windows.getRootView(windows.getViewRootNames()[windows.getViewRootNames().length - 1]).findViewsWithText(remove, "移除", View.FIND_VIEWS_WITH_TEXT);
        StandIn.tap(remove.get(0));
        StandIn.confirmPopup("是否确定移除此身份");
        // The removal finishes asynchronously; once the list shows one row, the backend's list for
        // this device must hold only the identity that was not removed.
        StandIn.idleUntil(() -> rows.getAdapter().getItemCount() == 1);
        JSONArray left = StandIn.call("api/basic/device/bidlist/v1", new JSONObject()
                .put("deviceId", DeviceUtils.getDeviceId(app))).getJSONArray("bidlist");
        assertEquals(1, left.length());
        assertEquals("李四", left.getJSONObject(0).getString("userName"));
    }

    @Test
    public void anIdentityHeldOnAnotherDeviceIsBoundHereAfterTheFaceCheckAndTheSmsCode() throws Exception {
        String phone = StandIn.newPhone();
        String openId = StandIn.identity(app, phone, "张三");
        StandIn.init(app);   // a new device: the host app knows the openId, the device does not hold it
        BrideRaReceiveUserInfoEntity user = new BrideRaReceiveUserInfoEntity();
        user.setOpenId(openId);
        BrideRaReceiveHelper.getInstance().applyOrShowQrcodeNative(host, user, id -> result[0] = id);
        facedJustNow();
        // The device does not hold this openId, so the helper asks first; confirming starts the
        // SMS step for the identity's owner.
        StandIn.press(R.id.dialog_btn_sure);   // bind again?
        Intent sms = StandIn.next(host);
        assertEquals(BrideRaReceiveMsgCodeActivity.class.getName(), sms.getComponent().getClassName());
        assertEquals("张三", sms.getStringExtra("userName"));
        BrideRaReceiveMsgCodeActivity screen = open(BrideRaReceiveMsgCodeActivity.class, sms);
        ((EditText) screen.findViewById(R.id.receive_et_phone)).setText(phone);
        StandIn.tap(screen.findViewById(R.id.receive_btn_msg_code));
        // Requesting the code is asynchronous; the wait ends once the backend has issued a code
        // for the phone.
        StandIn.idleUntil(() -> BackendStandIn.smsCode(phone) != null);
        ((EditText) screen.findViewById(R.id.receive_et_code_num)).setText(BackendStandIn.smsCode(phone));
        StandIn.tap(screen.findViewById(R.id.receive_tv_commit));
        // After commit binds the identity, the callback gets the same openId, and the backend's
        // status for this openId and device is then "1".
        StandIn.idleUntil(() -> openId.equals(result[0]));
        JSONObject status = StandIn.call(PathConfig.tempPath + "api/basic/bid/status/v1", new JSONObject()
                .put("openId", openId).put("deviceId", DeviceUtils.getDeviceId(app)));
        assertEquals("1", status.getString("szsfStatus"));
    }

    @Test
    public void msgCodeStepAsksForThePhoneAndClaimsTheIdentity() throws Exception {
        // Starting quick login gives the SDK its callback; the intent it starts is discarded.
        BrideRaReceiveHelper.getInstance().doBrideRaQuickLoginNative(host, 0, openId -> result[0] = openId);
        StandIn.next(host);
        String bsn = StandIn.call(app, PathConfig.tempPath + "api/basic/uniteapply", new JSONObject().put("bizType", "4001")
                .put("applyData", "ctid-data").put("deviceId", "d")).getString("bsn");
        // as BrideRaReceiveActivity opens it after the ID check
        Intent intent = new Intent(app, BrideRaReceiveMsgCodeActivity.class).putExtra("userName", "王五").putExtra("bsn", bsn)
                .putExtra("ctid", "ctid-1").putExtra("userFaceImg", "").putExtra("isInnerMsgCode", false)
                .putExtra("jumpType", "receiveEvent").putExtra("idcardAuthData", "id-data").putExtra("userCertType", "1")
                .putExtra("userCertNo", "110101199001011234");
        BrideRaReceiveMsgCodeActivity screen = open(BrideRaReceiveMsgCodeActivity.class, intent);
        screen.findViewById(R.id.receive_btn_msg_code).performClick();
        // Asking for a code with no phone entered shows this toast instead of calling the backend.
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());

        String phone = StandIn.newPhone();
        ((EditText) screen.findViewById(R.id.receive_et_phone)).setText(phone);
        StandIn.tap(screen.findViewById(R.id.receive_btn_msg_code));
        StandIn.idleUntil(() -> BackendStandIn.smsCode(phone) != null);
        ((EditText) screen.findViewById(R.id.receive_et_code_num)).setText(BackendStandIn.smsCode(phone));
        screen.findViewById(R.id.receive_tv_commit).performClick();
        StandIn.idleUntil(() -> result[0] != null);
        // The claimed identity's openId goes both to the callback and to AppConfig2.userInfo, and
        // the screen finishes with RESULT_OK.
        assertEquals(result[0], AppConfig2.userInfo.getOpenId());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void receiveFormChecksTheName() throws Exception {
        BrideRaReceiveActivity screen = open(BrideRaReceiveActivity.class, new Intent(app, BrideRaReceiveActivity.class).putExtra("isFrom", "receiveEvent"));
        screen.findViewById(R.id.receive_tv_next).performClick();   // the first tap only checks the permissions
        StandIn.tap(screen.findViewById(R.id.receive_tv_next));
        // With the name field empty, the second tap stops at this toast.
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getAuthShowsTheAppAndItsTermsAndGivesTheDataOnConfirm() throws Exception {
        String phone = StandIn.newPhone();
        String openId = StandIn.identity(app, phone, "张三");
        BrideRaReceiveUserInfoEntity user = new BrideRaReceiveUserInfoEntity();
        user.setOpenId(openId);
        // With this rule id, the screen lists exactly one item and returns the phone under the key
        // read below.
        user.setRuleIds("10242");
        BrideRaReceiveHelper.getInstance().getDataByAuthNative(host, user, new BrideRaDataByAuthCallBack() {
            @Override
            public void dataByAuthOnCallBackSuccess(BrideRaGetAuthEntity entity) {
                // optString returns "" for a missing key, so a missing phone ends the wait below
                // and then fails the equality check.
                result[0] = entity.getData.optString("shuzishenfenlingqu@999999999.SZSF-phone.phone.bid");
            }

            @Override
            public void dataByAuthOnCallBackFail(String code, String message) {
                result[1] = code;
            }
        });
        BrideRaGetAuthActivity screen = open(BrideRaGetAuthActivity.class, StandIn.next(host));
        // The item list loads asynchronously, so the checks wait until it has text.
        StandIn.idleUntil(() -> ((TextView) screen.findViewById(R.id.xaid_tv_auth_items)).length() > 0);
        assertEquals("应用" + XaidApplication.appId, ((TextView) screen.findViewById(R.id.xaid_tv_third_app_name)).getText().toString());
        assertEquals("手机号", ((TextView) screen.findViewById(R.id.xaid_tv_auth_items)).getText().toString());

        facedJustNow();
        screen.findViewById(R.id.xaid_btn_sure).performClick();
        StandIn.idleUntil(() -> result[0] != null);
        assertEquals(phone, result[0]);
    }

    @Test
    public void mainOpensOnTheCodeTabAndSwitchesToServicesAndMine() throws Exception {
        String openId = StandIn.identity(app, StandIn.newPhone(), "张三");
        BrideRaReceiveUserInfoEntity user = new BrideRaReceiveUserInfoEntity();
        user.setOpenId(openId);
        // This device holds the identity, so the helper goes straight to the main screen without
        // asking first.
        BrideRaReceiveHelper.getInstance().applyOrShowQrcodeNative(host, user, id -> result[0] = id);
        Intent intent = StandIn.next(host);
        assertEquals(BrideRaMainActivity.class.getName(), intent.getComponent().getClassName());
        BrideRaMainActivity screen = open(BrideRaMainActivity.class, intent);
        // The main screen first shows its code tab, and each tap below must make the matching
        // fragment visible.
        StandIn.idleUntil(() -> screen.qrcodeFragment != null && screen.qrcodeFragment.isVisible());

        screen.findViewById(R.id.xaid_bottom_bar_ll_service_select_qrcode).performClick();
        StandIn.idleUntil(() -> screen.serverFragment != null && screen.serverFragment.isVisible());
        screen.findViewById(R.id.xaid_bottom_bar_ll_mine).performClick();
        StandIn.idleUntil(() -> screen.mineFragment != null && screen.mineFragment.isVisible());
        // The mine tab shows the name in full, not masked.
        assertEquals("张三", ((TextView) screen.findViewById(R.id.xaid_card_tv_name)).getText().toString());
    }
}
