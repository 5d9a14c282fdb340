/*
 * Tests the ServiceBus React Native module against local copies of the outside apps and analytics
 * server, driving it only through getCredential and destroy. setUp installs those copies, signs a
 * user in, builds a JsSide bridge and resumes it with a fresh Activity so the module has a host
 * screen; tearDown stops the server. Each test reads the single event the module sends to JS
 * through event(). The success test also inspects the watermark overlay and the analytics
 * requests, which arrive off the main thread, so waitFor polls for them while running queued
 * main-looper work.
 */
package com.dalvalia.servicebus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dalvalia.cwy.JsSide;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvalor.watermarklibrary.NoScrollGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.BooleanSupplier;

import stubs.reckon.AnalyticsServerStandIn;
import stubs.rsb.ResourceAddressStandIn;
import stubs.ua.UaClientStandIn;

@RunWith(RobolectricTestRunner.class)
public class ServiceBusModuleTest {
    /**
     * Records every emit; event() reads each entry as an array holding the event name at [0] and
     * the JSON payload string at [1].
     */
    private JsSide js;
    private AnalyticsServerStandIn server;
    private Activity activity;
    private ServiceBusModule module;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // install signs the UA client out, so it has to come before signIn or the signed-in user
        // would be wiped.
        server = ServiceBusStandIns.install(app);
        UaClientStandIn.signIn("u-001", "Li Lei", "110101199001011234");
        js = new JsSide(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Resuming with this activity makes it the module's host, which is where the watermark is
        // later looked for through android.R.id.content.
        js.context.onHostResume(activity);
        module = js.module("ServiceBus");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void getCredentialEmitsUserAddsWatermarkAndReportsUntilDestroy() {
        // Allowing the app ID and registering its address is what makes the credential succeed;
        // refusedCredentialGivesItsError skips both and gets code -99.
        UaClientStandIn.allow("YOUR_APP_ID");
        ResourceAddressStandIn.register("YOUR_APP_ID", "case-query", "https://rsb.example/case");
        module.getCredential();

        JsonObject event = event();
        assertEquals(0, event.get("code").getAsInt());
        JsonObject data = event.getAsJsonObject("data");
        // userCredential and resourceAddress are JSON strings nested in the event, so they are
        // checked by substring instead of being parsed.
        assertTrue(data.get("userCredential").getAsString().contains("\"userId\":\"u-001\""));
        assertTrue(data.get("resourceAddress").getAsString().contains("https://rsb.example/case"));

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The overlay is expected to be the last child added to the content view; its rotated grid
        // holds the watermark text.
        GridView grid = content.getChildAt(content.getChildCount() - 1).findViewById(com.ralvalor.watermarklibrary.R.id.grid_rotate);
        assertTrue(grid instanceof NoScrollGridView);
        assertTrue(grid.getAdapter().getCount() > 0);
        // 26 characters cover the name line (7 characters with its newline) plus the ID number and
        // its newline (19).
        assertEquals("Li Lei\n110101199001011234\n", ((String) grid.getAdapter().getItem(0)).substring(0, 26));

        // All three uploads are awaited before counting, so the size-1 checks below show that no
        // request was repeated.
        waitFor(() -> !server.received("app/uploadAppInfo").isEmpty() && !server.received("app/appCountPlus").isEmpty()
                && !server.received("device/uploadDeviceState").isEmpty());
        assertEquals(1, server.received("device/getDeviceID").size());
        assertEquals(1, server.received("device/uploadDeviceState").size());
        assertEquals(1, server.received("app/getAppId").size());
        JsonObject count = server.received("app/appCountPlus").get(0);
        assertEquals("u-001", count.get("personId").getAsString());
        // The first uploadAppInfo reports state "1"; the second, sent on destroy, must report "3".
        assertEquals("1", server.received("app/uploadAppInfo").get(0).get("appState").getAsString());

        module.destroy();
        // Destroy both unbinds ReckonService and reports resource use, and either can land later,
        // so the wait covers both.
        waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty()
                && !server.received("app/uploadAppResUsed").isEmpty());
        assertEquals("3", server.received("app/uploadAppInfo").get(1).get("appState").getAsString());
        assertEquals(1, server.received("app/uploadAppResUsed").size());
        String login = activity.getPackageName() + ".ACTION_LOGIN";
        // No receiver may still be listening for this package's ACTION_LOGIN action once the
        // module is destroyed.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.intentFilter.hasAction(login)));
    }

    @Test
    public void refusedCredentialGivesItsError() {
        // Without allow(), the UA client refuses the app: the event carries code -99 and no data,
        // and no analytics traffic begins.
        module.getCredential();

        JsonObject event = event();
        assertEquals(-99, event.get("code").getAsInt());
        assertTrue(event.get("message").getAsString().contains("not allowed"));
        assertFalse(event.has("data"));
        assertTrue(server.received("device/getDeviceID").isEmpty());
    }

    /** The one event sent to JS, which must be service_bus_initialized. */
    private JsonObject event() {
        assertEquals(1, js.events.size());
        assertEquals("service_bus_initialized", js.events.get(0)[0]);
        return JsonParser.parseString((String) js.events.get(0)[1]).getAsJsonObject();
    }

    /**
     * Gives up with an AssertionError after 10 seconds; a condition that is already true returns
     * at once without idling.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Runs tasks posted to the main looper, which under Robolectric wait until idled; the
            // 20 ms sleep then gives background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
