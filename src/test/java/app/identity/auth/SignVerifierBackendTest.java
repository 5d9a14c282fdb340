package app.identity.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lorriren.xaid.common.XaidApplication;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.PathConfig;
import stubs.backend.BackendStandIn;
import stubs.backend.TestSdk;

/**
 * SignVerifier's sign → business → verify calls against the backend stand-in on 127.0.0.1, with
 * the SDK pointed at it by initSDK and the xaid.gateway setting.
 */
@RunWith(RobolectricTestRunner.class)
public class SignVerifierBackendTest {

    private static final String KEY = "0123456789abcdefghijklmn";
    private final Application app = RuntimeEnvironment.getApplication();
    private String base;

    /** What a callback received. */
    static final class Result {
        String code;
        String message;
        JSONObject data;
    }

    @Before
    public void initSdk() throws Exception {
        base = TestSdk.init(app, KEY);
    }


    private Result await(Result r) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (r.code == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no callback", r.code != null);
        return r;
    }

    /** requestSignAndDismiss (ObjectCallback); success gives code "0". */
    private Result call(String url, JSONObject data) throws InterruptedException {
        final Result r = new Result();
        SignVerifier.getInstance().requestSignAndDismiss(app, false, true, url, data, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject d, JSONObject attach) {
                r.data = d;
                r.code = "0";
            }

            @Override
            public void onError(String code, String message) {
                r.message = message;
                r.code = code;
            }
        });
        return await(r);
    }

    /** requestSignWithJsonCallback: the business code travels in the success callback. */
    private Result callJson(String url, JSONObject data) throws InterruptedException {
        final Result r = new Result();
        SignVerifier.getInstance().requestSignWithJsonCallback(app, false, true, url, data, null, new SignVerifier.JsonCallback() {
            @Override
            public void onSuccess(String code, String message, JSONObject d, JSONObject attach) {
                r.data = d;
                r.message = message;
                r.code = code;
            }

            @Override
            public void onError(String code, String message) {
                r.message = "error:" + message;
                r.code = code;
            }
        });
        return await(r);
    }

    private JSONObject ok(Result r) {
        assertEquals(r.message, "0", r.code);
        return r.data;
    }

    /** A user who signed up with an SMS code: returns the openId. */
    private String signUp(String phone) throws Exception {
        ok(call(PathConfig.tempPath + "api/basic/phone/code", new JSONObject().put("userPhone", phone)));
        String bsn = ok(call(PathConfig.tempPath + "api/basic/uniteapply", new JSONObject().put("bizType", "4001").put("applyData", "ctid-data").put("deviceId", "dev-1"))).getString("bsn");
        return ok(call(ApiEndpoints.basicSign, new JSONObject().put("bsn", bsn).put("deviceId", "dev-1").put("deviceName", "test")
                .put("carrierTypeId", 1).put("userPhone", phone).put("smsCode", BackendStandIn.smsCode(phone)))).getString("openId");
    }

    private String phone() {
        return "138" + String.format("%08d", (int) (Math.random() * 1e8));
    }

    @Test
    public void signedRequestIsDecodedByTheServerAndTheReplyInTheCallback() throws Exception {
        assertTrue(ApiEndpoints.dictQuery.startsWith("http://127.0.0.1:"));
        JSONObject data = ok(call(ApiEndpoints.dictQuery, new JSONObject().put("dictType", "country")));
        assertEquals("CHN", data.getJSONArray("dictList").getJSONObject(0).getString("dictValue"));

        String phone = phone();
        String openId = signUp(phone);
        JSONObject status = ok(call(ApiEndpoints.bidStatus, new JSONObject().put("openId", openId).put("deviceId", "dev-1")));
        assertEquals("1", status.getString("szsfBidStatus"));
        assertEquals("1", status.getString("szsfStatus"));
    }

    @Test
    public void serverErrorAndRefusedConnectionReachTheErrorCallbacks() throws Exception {
        Result notFound = call(PathConfig.tempPath + "api/no/such/endpoint", new JSONObject());
        assertEquals("-1000", notFound.code);
        assertFalse(notFound.message.isEmpty());

        Result business = call(PathConfig.tempPath + "api/payment/wallet/ewallet/balance/query", new JSONObject().put("openId", "nobody"));
        assertEquals("1025", business.code);

        int closedPort;
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = s.getLocalPort();
        }
        XaidApplication.signServerUrl = "http://127.0.0.1:" + closedPort + "/sign";
        try {
            assertEquals("-1000", call(ApiEndpoints.dictQuery, new JSONObject().put("dictType", "country")).code);
            assertEquals("-1000", callJson(ApiEndpoints.dictQuery, new JSONObject().put("dictType", "country")).code);
        } finally {
            XaidApplication.signServerUrl = base + "sign";
        }
    }

    @Test
    public void walletOpenedAndRechargedReadsBackBalanceAndCard() throws Exception {
        String phone = phone();
        String openId = signUp(phone);
        String card = "6217001234567890123";
        JSONObject sent = ok(call(PathConfig.tempPath + "api/payment/wallet/ewallet/account/openVerifyCode", new JSONObject()
                .put("openId", openId).put("custName", "张三").put("mobileNo", phone).put("bindMediumId", card)));
        JSONObject opened = ok(call(PathConfig.tempPath + "api/payment/wallet/ewallet/account/open", new JSONObject()
                .put("corpSerno", sent.getString("corpSerno")).put("smsSendNo", sent.getString("smsSendNo"))
                .put("smsScode", BackendStandIn.smsCode(phone)).put("phoneNo", phone).put("openId", openId)
                .put("operType", "0").put("bindMediumId", card)));
        assertEquals(2, opened.getInt("successFlag"));

        Result recharge = callJson(PathConfig.tempPath + "api/payment/wallet/ewallet/recharge",
                new JSONObject().put("openId", openId).put("bindMedium", card).put("amount", "100.50"));
        assertEquals("0", recharge.code);

        assertEquals("100.50", ok(call(PathConfig.tempPath + "api/payment/wallet/ewallet/balance/query",
                new JSONObject().put("openId", openId))).getString("accountBalance"));
        JSONObject cards = ok(call(ApiEndpoints.bankcardQueryV1, new JSONObject().put("openId", openId).put("operType", "2")));
        assertEquals("0123", cards.getJSONArray("list").getJSONObject(0).getString("bankCardTail"));
    }

    @Test
    public void wrongSecurityPasswordIsRefusedAndTheLockHolds() throws Exception {
        String phone = phone();
        String openId = signUp(phone);
        String card = "6222021234567890";
        JSONObject sent = ok(call(PathConfig.tempPath + "api/payment/wallet/ewallet/account/openVerifyCode", new JSONObject()
                .put("openId", openId).put("custName", "李四").put("mobileNo", phone).put("bindMediumId", card)));
        ok(call(PathConfig.tempPath + "api/payment/wallet/ewallet/account/open", new JSONObject().put("corpSerno", sent.getString("corpSerno"))
                .put("smsScode", BackendStandIn.smsCode(phone)).put("openId", openId).put("bindMediumId", card)));
        ok(call(PathConfig.tempPath + "api/payment/wallet/security/setSecurityCode",
                new JSONObject().put("securityCode", "135790").put("openId", openId).put("operType", "1")));

        String verifyUrl = PathConfig.tempPath + "api/payment/wallet/security/verifySecurityCode";
        for (int i = 1; i < 5; i++) {
            Result wrong = callJson(verifyUrl, new JSONObject().put("securityCode", "000000").put("openId", openId));
            assertEquals("-1", wrong.code);
            assertEquals(String.valueOf(i), wrong.data.getString("count"));
        }
        assertEquals("-2", callJson(verifyUrl, new JSONObject().put("securityCode", "000000").put("openId", openId)).code);
        assertEquals("-2", callJson(verifyUrl, new JSONObject().put("securityCode", "135790").put("openId", openId)).code);
    }
}
