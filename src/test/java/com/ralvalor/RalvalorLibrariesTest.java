/*
 * Three independent Robolectric tests for shared libraries. The first walks the UaTokenApi flow:
 * with no signed-in client a login screen opens, and after a sign-in plus a broadcast the callback
 * gets code 0 and a token. The second checks that RsbUtil flattens nested query conditions into a
 * key/value list. The third checks the text format of the total RAM figure.
 */
package com.ralvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvalia.servicebus.ServiceBusStandIns;
import com.ralvalor.aosp.library.ua.token.UaTokenApi;
import com.ralvalor.aosp.library.util.RsbUtil;
import com.ralvalor.reckon.device.MemoryUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.reckon.AnalyticsServerStandIn;
import stubs.ua.UaClientStandIn;

@RunWith(RobolectricTestRunner.class)
public class RalvalorLibrariesTest {

    @Test
    public void uaTokenComesFromTheSignedInClientElseLoginOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // install returns the analytics server, which the test stops at once so this flow runs
        // with it down.
        AnalyticsServerStandIn server = ServiceBusStandIns.install(app);
        server.stop();
        // Slot 0 receives the callback's code and slot 1 its bundle.
        Object[] result = new Object[2];
        UaTokenApi api = new UaTokenApi(app);
        api.init((code, msg, messageId, bundle) -> {
            result[0] = code;
            result[1] = bundle;
        });

        api.request("m-1");
        // With no signed-in client, the request does not answer yet; it only opens the login
        // screen checked below.
        assertNull(result[0]);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals("com.ralvalor.uaac.ui.InitActivity", login.getComponent().getClassName());
        // The login intent carries the calling app's package name under third_app_package_name.
        assertEquals(app.getPackageName(), login.getStringExtra("third_app_package_name"));

        UaClientStandIn.signIn("u-001", "Li Lei", "110101199001011234");
        // The broadcast's action is the app's own package name. Idling the main looper delivers
        // it, so the callback has run before the assertions.
        app.sendBroadcast(new Intent(app.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, result[0]);
        assertFalse(((Bundle) result[1]).getString("token").isEmpty());
        api.onRelease();
    }

    @Test
    public void rsbQueryFlattensConditions() {
        JSONObject query = (JSONObject) JSON.toJSON(RsbUtil.getQueryInterface(
                "{\"a\":{\"b\":1},\"c\":[{\"d\":\"x\"}],\"e\":true}", "obj-1", "630000", "3"));
        JSONObject parameter = query.getJSONObject("parameter");
        assertEquals("obj-1", parameter.getString("dataObjId"));
        assertEquals(JSON.parseArray("[{\"key\":\"b\",\"relationOperator\":\"=\",\"value\":\"1\"},"
                        + "{\"key\":\"d\",\"relationOperator\":\"=\",\"value\":\"x\"}]"),
                parameter.getJSONObject("condition").getJSONArray("keyValueList"));
        // The page size must come out as 100000 for this call.
        assertEquals(100000, parameter.getJSONObject("page").getIntValue("pageSize"));
    }

    @Test
    public void totalRamIsReadFromProc() {
        // The value must be a number with an optional decimal part, one space, then a unit. For
        // example, "3.72 GB" matches but "3.72GB" does not.
        assertTrue(MemoryUtils.getTotalRAM().matches("\\d+(\\.\\d+)? (TB|GB|MB|KB)"));
    }
}
