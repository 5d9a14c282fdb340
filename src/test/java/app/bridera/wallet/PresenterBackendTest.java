package app.bridera.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.PathConfig;
import app.common.core.identity.module.presenter.DigitalIdCodePresenter;
import app.identity.auth.SignVerifier;
import app.identity.callback.DigitalIdCodeView;
import stubs.backend.BackendStandIn;
import stubs.backend.TestSdk;

/**
 * A presenter against the backend stand-in: the safe lock switch of a wallet reaches the view's
 * success method, and a server error its failure method.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenterBackendTest {

    private static final String KEY = "0123456789abcdefghijklmn";
    private final Application app = RuntimeEnvironment.getApplication();

    /** The view: records which of its methods the presenter called. */
    static final class CodeView implements DigitalIdCodeView {
        String called;
        String code;

        @Override
        public void onCodeResult(String code, String msg) {
            this.code = code;
            called = "onCodeResult";
        }

        @Override
        public void resetCode() {
            called = "resetCode";
        }
    }

    @Before
    public void initSdk() throws Exception {
        String base = TestSdk.init(app, KEY);
    }

    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no callback", done.call());
    }

    /** A signed request made directly, for the setup; returns the reply data. */
    private JSONObject call(String url, JSONObject data) throws Exception {
        final String[] error = new String[1];
        final JSONObject[] reply = new JSONObject[1];
        SignVerifier.getInstance().requestSignAndDismiss(app, false, true, url, data, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject d, JSONObject attach) {
                reply[0] = d;
            }

            @Override
            public void onError(String code, String message) {
                error[0] = code;
                reply[0] = new JSONObject();
            }
        });
        idleUntil(() -> reply[0] != null);
        assertEquals(null, error[0]);
        return reply[0];
    }

    /** A user with an opened wallet; returns the openId. */
    private String userWithWallet() throws Exception {
        String phone = "139" + String.format("%08d", (int) (Math.random() * 1e8));
        call(PathConfig.tempPath + "api/basic/phone/code", new JSONObject().put("userPhone", phone));
        String bsn = call(PathConfig.tempPath + "api/basic/uniteapply", new JSONObject().put("bizType", "4001").put("applyData", "ctid-data").put("deviceId", "dev-1")).getString("bsn");
        String openId = call(ApiEndpoints.basicSign, new JSONObject().put("bsn", bsn).put("deviceId", "dev-1").put("deviceName", "test")
                .put("carrierTypeId", 1).put("userPhone", phone).put("smsCode", BackendStandIn.smsCode(phone))).getString("openId");
        String card = "6217001234567890123";
        JSONObject sent = call(PathConfig.tempPath + "api/payment/wallet/ewallet/account/openVerifyCode", new JSONObject()
                .put("openId", openId).put("custName", "张三").put("mobileNo", phone).put("bindMediumId", card));
        call(PathConfig.tempPath + "api/payment/wallet/ewallet/account/open", new JSONObject().put("corpSerno", sent.getString("corpSerno"))
                .put("smsScode", BackendStandIn.smsCode(phone)).put("openId", openId).put("bindMediumId", card));
        return openId;
    }

    @Test
    public void safeLockSwitchReachesResetCodeAndAnUnknownUserOnCodeResult() throws Exception {
        String openId = userWithWallet();
        // The screens pass themselves: the loading dialog needs an activity.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        DigitalIdCodePresenter presenter = new DigitalIdCodePresenter();
        final CodeView view = new CodeView();
        presenter.attachView(screen, view);

        presenter.submit(screen, new JSONObject().put("openId", openId).put("lockStatus", "1"));
        idleUntil(() -> view.called != null);
        assertEquals("resetCode", view.called);
        assertEquals("1", call(PathConfig.tempPath + "api/payment/wallet/status/query", new JSONObject().put("openId", openId)).getString("lockStatus"));

        view.called = null;
        presenter.submit(screen, new JSONObject().put("openId", "nobody").put("lockStatus", "1"));
        idleUntil(() -> view.called != null);
        assertEquals("onCodeResult", view.called);
        assertEquals("1025", view.code);
    }
}
