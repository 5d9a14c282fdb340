/*
 * Drives SignVerifier's two request styles against the local HTTP backend whose base URL
 * TestSdk.init returns. Each call blocks in await until a callback fills a Result. call wraps
 * requestSignAndDismiss and records success as code "0". callJson wraps
 * requestSignWithJsonCallback, which hands over the server's own code on success. Tests that
 * repoint XaidApplication.signServerUrl restore it in finally.
 */
package app.identity.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lorriren.xaid.common.XaidApplication;
import com.lorriren.xaid.module.receive.StandIn;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.PathConfig;
import app.logging.DeviceUtils;
import stubs.backend.TestSdk;

/**
 * SignVerifier's sign → business → verify calls against the backend stand-in on 127.0.0.1, with
 * the SDK pointed at it by initSDK and the xaid.gateway setting.
 */
@RunWith(RobolectricTestRunner.class)
public class SignVerifierBackendTest {

    private static final String KEY = "0123456789abcdefghijklmn";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Base URL from TestSdk.init; base + "sign" is the sign endpoint that tests restore after
     * repointing it.
     */
    private String base;

    /** What a callback received. */
    static final class Result {
        String code;
        String message;
        JSONObject data;
    }

    @Before
    public void initSdk() throws Exception {
        // Runs before each test, so every test starts with the SDK aimed at the local backend.
        base = TestSdk.init(app, KEY);
    }


    /**
     * Polls for up to 10 seconds, idling the main looper each round so callbacks posted there run.
     * A Result whose code is still null then fails with "no callback".
     */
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
                // The "error:" prefix marks that onError, not onSuccess, produced the code.
                r.message = "error:" + message;
                r.code = code;
            }
        });
        return await(r);
    }

    private JSONObject ok(Result r) {
        // Puts the server message into the failure text, so a wrong code shows why.
        assertEquals(r.message, "0", r.code);
        return r.data;
    }

    @Test
    public void signedRequestIsDecodedByTheServerAndTheReplyInTheCallback() throws Exception {
        // Checks that the endpoint constants really point at the loopback backend before calling
        // it.
        assertTrue(ApiEndpoints.dictQuery.startsWith("http://127.0.0.1:"));
        JSONObject data = ok(call(ApiEndpoints.dictQuery, new JSONObject().put("dictType", "country")));
        assertEquals("CHN", data.getJSONArray("dictList").getJSONObject(0).getString("dictValue"));

        // The status query needs an openId, taken from StandIn.identity for a new phone number.
        String openId = StandIn.identity(app, StandIn.newPhone(), "张三");
        JSONObject status = ok(call(ApiEndpoints.bidStatus, new JSONObject().put("openId", openId).put("deviceId", DeviceUtils.getDeviceId(app))));
        assertEquals("1", status.getString("szsfBidStatus"));
        assertEquals("1", status.getString("szsfStatus"));
    }

    @Test
    public void serverErrorAndRefusedConnectionReachTheErrorCallbacks() throws Exception {
        // An unknown path is expected to come back as -1000 with a non-empty message.
        Result notFound = call(PathConfig.tempPath + "api/no/such/endpoint", new JSONObject());
        assertEquals("-1000", notFound.code);
        assertFalse(notFound.message.isEmpty());

        // A business refusal keeps the server's own code, 1025, instead of -1000.
        Result business = call(PathConfig.tempPath + "api/payment/wallet/ewallet/balance/query", new JSONObject().put("openId", "nobody"));
        assertEquals("1025", business.code);

        // Binding port 0 picks a free port. Closing the socket at once leaves nothing listening
        // there, so pointing signServerUrl at it makes the sign step fail.
        int closedPort;
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = s.getLocalPort();
        }
        XaidApplication.signServerUrl = "http://127.0.0.1:" + closedPort + "/sign";
        try {
            // Both callback styles must map a refused sign connection to -1000.
            assertEquals("-1000", call(ApiEndpoints.dictQuery, new JSONObject().put("dictType", "country")).code);
            assertEquals("-1000", callJson(ApiEndpoints.dictQuery, new JSONObject().put("dictType", "country")).code);
        } finally {
            // Restored in finally, so a failed assertion does not leave later tests on the closed
            // port.
            XaidApplication.signServerUrl = base + "sign";
        }
    }

    @Test
    public void aSignReplyThatIsNotJsonReachesTheErrorCallbacks() throws Exception {
        // Answers every path with the same HTML body and status 200, so the sign reply is
        // well-formed HTTP but not JSON.
        HttpServer page = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getByName("127.0.0.1"), 0), 0);
        page.createContext("/", ex -> {   // e.g. a network's login page in place of the sign server
            byte[] html = "<html>login</html>".getBytes("UTF-8");
            ex.sendResponseHeaders(200, html.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(html);
            }
        });
        page.start();
        XaidApplication.signServerUrl = "http://127.0.0.1:" + page.getAddress().getPort() + "/sign";
        try {
            assertEquals("-1000", call(ApiEndpoints.dictQuery, new JSONObject().put("dictType", "country")).code);
            assertEquals("-1000", callJson(ApiEndpoints.dictQuery, new JSONObject().put("dictType", "country")).code);
        } finally {
            XaidApplication.signServerUrl = base + "sign";
            // stop(0) shuts the server down without waiting.
            page.stop(0);
        }
    }
}
