package com.dalvalia.cwy;

import org.json.JSONObject;
import app.api.endpoints.PathConfig;
import app.identity.auth.SignVerifier;
import com.lorriren.xaid.module.receive.StandIn;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.dalvalia.cwy.intent.handler.RNIntentHandlerModule;
import com.dalvalia.cwy.network.RCTNetworkModule;
import com.dalvalia.cwy.wechat.EventEmitManager;
import com.dalvalia.cwy.wxapi.WXEntryActivity;
import com.dalvalia.encrypt.RNEncryptModule;
import com.dalvalia.file.FileSearchModule;
import com.dalvalia.getui.embed.RNGTEmbedModule;
import com.dalvalia.getui.embed.method.GTNativeMethod;
import com.dalvalia.getui.embed.service.GTIntentService;
import com.dalvalia.getui.embed.service.GTPushService;
import com.dalvalia.servicebus.ServiceBusModule;
import com.dalvalia.servicebus.ServiceBusStandIns;
import com.facebook.react.bridge.JavaOnlyMap;
import com.igexin.sdk.message.GTTransmitMessage;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import stubs.reckon.AnalyticsServerStandIn;
import stubs.rsb.ResourceAddressStandIn;
import stubs.ua.UaClientStandIn;

/**
 * README example: JS's part. Creates the app's ReactApplicationContext with MainApplication's
 * packages and calls every method of the app's native modules as JS would, printing the answers and
 * the events sent to JS. Run from the root:
 * {@code mvn -B test -Dtest=ReadmeExample -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {
    private final Application app = RuntimeEnvironment.getApplication();
    private JsSide js;
    private int eventsShown;

    private void show(String call, JsSide.Answer answer) {
        System.out.println(call + "\n    -> " + (answer == null || answer.method == null ? "(no answer)" : answer));
        for (; eventsShown < js.events.size(); eventsShown++) {
            Object[] e = js.events.get(eventsShown);
            System.out.println("    event " + e[0] + ": " + e[1]);
        }
    }

    @Test
    public void run() throws Exception {
        js = new JsSide(app);
        System.out.println("native modules: " + js.modules.keySet());

        RNEncryptModule encrypt = js.module("encryptModule");
        JsSide.Answer a = new JsSide.Answer();
        encrypt.sign("SHA256withRSA", "order=1", a.promise);
        show("encryptModule.sign('SHA256withRSA', 'order=1')", a);
        encrypt.sign("", "order=1", (a = new JsSide.Answer()).promise);
        show("encryptModule.sign('', 'order=1')", a);
        encrypt.randomIV(12, (a = new JsSide.Answer()).callback);
        show("encryptModule.randomIV(12)", a);
        String iv = new org.json.JSONObject((String) a.value()).getString("data");
        encrypt.aes_encrypt("AES/GCM/NoPadding", "0123456789abcdef", iv, 16, "secret", (a = new JsSide.Answer()).callback);
        show("encryptModule.aes_encrypt('AES/GCM/NoPadding', '0123456789abcdef', iv, 16, 'secret')", a);
        encrypt.rsa_encrypt("secret", (a = new JsSide.Answer()).promise);
        show("encryptModule.rsa_encrypt('secret')", a);
        encrypt.md5("abc", (a = new JsSide.Answer()).callback);
        show("encryptModule.md5('abc')", a);
        File key = new File(app.getFilesDir(), "key.der");
        Files.copy(getClass().getResourceAsStream("/key/rsaprivatekey_pass.der"), key.toPath());
        encrypt.replacePrivateKey(key.getPath());
        show("encryptModule.replacePrivateKey('" + key + "')", null);

        FileSearchModule files = js.module("LocalFileSystemModule");
        File doc = new File(app.getExternalFilesDir(null), "plan.doc");
        Files.write(doc.toPath(), "plan".getBytes());
        MediaStoreFiles.install().add(doc, "application/msword", 1700000000L);
        files.queryFileByExtension("doc", JavaOnlyMap.of("perPageSize", 10, "currentPage", 1), (a = new JsSide.Answer()).callback);
        show("LocalFileSystemModule.queryFileByExtension('doc', {perPageSize: 10, currentPage: 1})", a);
        files.queryFileByExtensionAndFileName("other", "plan", new JavaOnlyMap(), (a = new JsSide.Answer()).callback);
        show("LocalFileSystemModule.queryFileByExtensionAndFileName('other', 'plan', {})", a);
        files.transFileToBase64(doc.getPath(), (a = new JsSide.Answer()).callback);
        show("LocalFileSystemModule.transFileToBase64('" + doc + "')", a);
        files.getAvailableDownloadPath((a = new JsSide.Answer()).callback);
        show("LocalFileSystemModule.getAvailableDownloadPath()", a);
        File downloads = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        files.getAvailableDownloadPath((a = new JsSide.Answer()).callback);
        show("(Download folder made) LocalFileSystemModule.getAvailableDownloadPath()", a);
        files.refreshMedia(doc.getPath());
        show("LocalFileSystemModule.refreshMedia('" + doc + "')  scanned: "
                + org.robolectric.shadows.ShadowMediaScannerConnection.getSavedPaths(), null);
        files.base64ToLocal("aGVsbG8=", "hello.txt", (a = new JsSide.Answer()).promise);
        show("LocalFileSystemModule.base64ToLocal('aGVsbG8=', 'hello.txt')", a);
        files.base64ToLocal("aGVsbG8=", "../hello.txt", (a = new JsSide.Answer()).promise);
        show("LocalFileSystemModule.base64ToLocal('aGVsbG8=', '../hello.txt')", a);
        files.stringToBase64("abc", (a = new JsSide.Answer()).promise);
        show("LocalFileSystemModule.stringToBase64('abc')", a);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/manual.bin", ex -> {
            ex.sendResponseHeaders(200, 50_000);
            ex.getResponseBody().write(new byte[50_000]);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/manual.bin";
        RnModulesTest.bindDownloadService(app, url);
        files.download(url);
        RnModulesTest.awaitEvent(js, 100);
        server.stop(0);
        show("LocalFileSystemModule.download('" + url + "')", null);

        RCTNetworkModule network = js.module("NetworkModule");
        try (ServerSocket open = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            network.telnet("127.0.0.1", open.getLocalPort(), 1000, (a = new JsSide.Answer()).promise);
            show("NetworkModule.telnet('127.0.0.1', " + open.getLocalPort() + " (open), 1000)", a);
        }
        try (ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            int port = closed.getLocalPort();
            closed.close();
            network.telnet("127.0.0.1", port, 1000, (a = new JsSide.Answer()).promise);
            show("NetworkModule.telnet('127.0.0.1', " + port + " (closed), 1000)", a);
        }

        RNIntentHandlerModule intents = js.module("IntentHandler");
        intents.launchNewTask(Intent.ACTION_VIEW, "geo:36.6,101.8", JavaOnlyMap.of("zoom", "12"), (a = new JsSide.Answer()).promise);
        show("IntentHandler.launchNewTask('android.intent.action.VIEW', 'geo:36.6,101.8', {zoom: '12'})  (no map app)", a);

        EventEmitManager wechat = js.module("WechatEventEmitManager");
        wechat.openInvoice();
        show("WechatEventEmitManager.openInvoice()  (request to WeChat; WeChat is not installed here)", null);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        js.makeCurrent();
        ChooseCardFromWXCardPackage.Resp resp = new ChooseCardFromWXCardPackage.Resp();
        resp.cardItemList = "[{\"card_id\":\"c1\",\"encrypt_code\":\"e1\"}]";
        entry.onResp(resp);
        show("(WeChat answers WXEntryActivity with one invoice)", null);

        RNGTEmbedModule getui = js.module("GTNotification");
        getui.getClientId((a = new JsSide.Answer()).callback);
        show("GTNotification.getClientId()  (push SDK not started)", a);
        GTNativeMethod.initialize(app);
        getui.getClientId((a = new JsSide.Answer()).callback);
        show("GTNotification.getClientId()  (after GTNativeMethod.initialize)", a);
        app.startService(new Intent(app, GTPushService.class));
        Robolectric.buildService(GTIntentService.class).create().get().onReceiveMessageData(app,
                new GTTransmitMessage("task-9", "{\"launchURL\":\"pages/notice/index\"}".getBytes()));
        show("(push pass-through message {launchURL: 'pages/notice/index'})  opens: "
                + shadowOf(app).getNextStartedActivity().getDataString(), null);

        ServiceBusModule serviceBus = js.module("ServiceBus");
        serviceBus.getCredential();
        show("ServiceBus.getCredential()  (UA credential app not installed)", null);
        AnalyticsServerStandIn analytics = ServiceBusStandIns.install(app);
        UaClientStandIn.signIn("u-001", "Li Lei", "110101199001011234");
        UaClientStandIn.allow("YOUR_APP_ID");
        ResourceAddressStandIn.register("YOUR_APP_ID", "case-query", "https://rsb.example/case");
        android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        js.context.onHostResume(screen);
        serviceBus.getCredential();
        for (int i = 0; i < 500 && analytics.received("app/uploadAppInfo").isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        android.view.ViewGroup content = screen.findViewById(android.R.id.content);
        show("(UA client, resource-address app and analytics server stand-ins) ServiceBus.getCredential()"
                + "\n    screen: " + content.getChildAt(content.getChildCount() - 1).findViewById(
                com.ralvalor.watermarklibrary.R.id.grid_rotate).getClass().getSimpleName() + " watermark over the content"
                + "\n    analytics received: device " + analytics.received("device/getDeviceID")
                + ", app " + analytics.received("app/getAppId") + ", state " + analytics.received("app/uploadAppInfo"), null);
        serviceBus.destroy();
        for (int i = 0; i < 500 && analytics.received("app/uploadAppInfo").size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        show("ServiceBus.destroy()\n    analytics received: state " + analytics.received("app/uploadAppInfo").get(1)
                + ", unbound: " + !shadowOf(app).getUnboundServiceConnections().isEmpty(), null);
        analytics.stop();

        com.dalvalia.cwy.oauth.xaid.RCTOAuthXAIDModule xaid = js.module("XAIDOAuth");
        xaid.doBrideRaQuickLogin((a = new JsSide.Answer()).promise);
        show("XAIDOAuth.doBrideRaQuickLogin()  (before initSDK)", a);
        String base = stubs.backend.BackendStandIn.start("0123456789abcdefghijklmn");
        System.setProperty("xaid.gateway", base + "gw/");
        xaid.initSDK(JavaOnlyMap.of("appId", "YOUR_APP_ID", "orgId", "YOUR_ORG_ID", "des3Key", "0123456789abcdefghijklmn",
                "signServerUrl", base + "sign", "verifyServerUrl", base + "verify"));
        Thread.setDefaultUncaughtExceptionHandler(null);
        show("XAIDOAuth.initSDK({appId, orgId, des3Key, signServerUrl: '" + base + "sign', verifyServerUrl: '" + base + "verify'})  (backend stand-in)", null);
        xaid.doBrideRaQuickLogin((a = new JsSide.Answer()).promise);
        show("XAIDOAuth.doBrideRaQuickLogin()\n    opens: " + flow(screen), a);
        xaid.getDataByAuth("OPEN_ID", (a = new JsSide.Answer()).promise);
        show("XAIDOAuth.getDataByAuth('OPEN_ID')\n    opens: " + flow(screen), a);
        xaid.openBrideRaScanPreview("OPEN_ID", (a = new JsSide.Answer()).promise);
        show("XAIDOAuth.openBrideRaScanPreview('OPEN_ID')\n    opens: " + flow(screen), a);

        // Wallet jobs on the stand-in through the SDK's signed requests (SignVerifier), as its screens send them.
        String openId = StandIn.signedIn(app);
        StandIn.wallet("100.50");
        show("open a wallet, set the security password, recharge 100.50\n    balance: "
                + StandIn.call("api/payment/wallet/ewallet/balance/query", new JSONObject().put("openId", openId))
                + "\n    cards: " + StandIn.call("api/payment/wallet/bankcard/query", new JSONObject().put("openId", openId)), null);
        StringBuilder tries = new StringBuilder();
        for (String code : new String[] {"000000", "000000", "000000", "000000", "000000", StandIn.PASSWORD}) {
            final String[] answer = new String[1];
            SignVerifier.getInstance().requestSignWithJsonCallback(app, false, true,
                    PathConfig.tempPath + "api/payment/wallet/security/verifySecurityCode",
                    new JSONObject().put("openId", openId).put("securityCode", code), null, new SignVerifier.JsonCallback() {
                        public void onSuccess(String c, String message, JSONObject data, JSONObject raw) { answer[0] = c + " " + message; }
                        public void onError(String c, String message) { answer[0] = c + " " + message; }
                    });
            StandIn.idleUntil(() -> answer[0] != null);
            tries.append("\n    ").append(code).append(" -> ").append(answer[0]);
        }
        show("verifySecurityCode: five wrong tries, then the right one" + tries, null);
        StandIn.tearDown();
    }

    /** The H5 flow a XAIDOAuth call opened: the screen and the SDK call it carries. */
    private static String flow(android.app.Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        return started.getComponent().getShortClassName() + " " + started.getStringExtra("webviewThirdFlag");
    }
}
