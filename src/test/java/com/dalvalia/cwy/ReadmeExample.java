package com.dalvalia.cwy;

import org.json.JSONArray;
import org.json.JSONObject;
import app.api.endpoints.PathConfig;
import app.identity.auth.SignVerifier;
import com.lorriren.xaid.common.XaidApplication;
import com.lorriren.xaid.module.receive.StandIn;
import com.lorriren.xaid.scankit.XaidHwScanActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.dalvalia.cwy.intent.handler.RNIntentHandlerModule;
import com.dalvalia.cwy.network.RCTNetworkModule;
import com.dalvalia.cwy.wechat.EventEmitManager;
import com.dalvalia.cwy.wxapi.WXEntryActivity;
import com.dalvalia.encrypt.RNEncryptModule;
import com.dalvalia.encrypt.util.HexUtil;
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
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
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
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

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
    /**
     * Index of the first entry in js.events not yet printed, so each event is shown once, under
     * the call that caused it.
     */
    private int eventsShown;

    private void show(String call, JsSide.Answer answer) {
        System.out.println(answer == null ? call : call + "\n    -> " + (answer.method == null ? "(no answer)" : answer));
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
        // An empty algorithm name shows the module's failure answer next to the good one above.
        encrypt.sign("", "order=1", (a = new JsSide.Answer()).promise);
        show("encryptModule.sign('', 'order=1')", a);
        encrypt.randomIV(12, (a = new JsSide.Answer()).callback);
        show("encryptModule.randomIV(12)", a);
        // The randomIV answer is a JSON string whose data field holds the IV; aes_encrypt below
        // reuses it.
        String iv = new org.json.JSONObject((String) a.value()).getString("data");
        encrypt.aes_encrypt("AES/GCM/NoPadding", "0123456789abcdef", iv, 16, "secret", (a = new JsSide.Answer()).callback);
        show("encryptModule.aes_encrypt('AES/GCM/NoPadding', '0123456789abcdef', iv, 16, 'secret')", a);
        encrypt.rsa_encrypt("secret", (a = new JsSide.Answer()).promise);
        show("encryptModule.rsa_encrypt('secret')", a);
        encrypt.md5("abc", (a = new JsSide.Answer()).callback);
        show("encryptModule.md5('abc')", a);
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        File key = new File(app.getFilesDir(), "key.der");
        Files.write(key.toPath(), pair.getPrivate().getEncoded());
        // From here on, sign uses this freshly made private key, so only the matching public key
        // can verify the signature.
        encrypt.replacePrivateKey(key.getPath());
        encrypt.sign("SHA256withRSA", "order=1", (a = new JsSide.Answer()).promise);
        Signature check = Signature.getInstance("SHA256withRSA");
        check.initVerify(pair.getPublic());
        check.update("order=1".getBytes());
        show("encryptModule.replacePrivateKey('" + key + "')  (a key pair made here), then sign('SHA256withRSA', 'order=1')", a);
        System.out.println("    verifies with the new public key: "
                + check.verify(HexUtil.fromHexString(new JSONObject((String) a.value()).getString("data"))));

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
        // On the first call no Download folder exists yet, so the module answers with its failure;
        // once the folder is made, the second call answers with its path.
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
        // Port 0 lets the system choose a free port, so the URL is built from the port actually
        // bound; the server answers with 50000 zero bytes.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/manual.bin", ex -> {
            ex.sendResponseHeaders(200, 50_000);
            ex.getResponseBody().write(new byte[50_000]);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/manual.bin";
        // Gives the download module a bound DownloadService, since Robolectric won't run a real
        // service when bindService is called.
        RnModulesTest.bindDownloadService(app, url);
        files.download(url);
        // Waits until an event whose data is 100 has been sent, before the server is stopped.
        RnModulesTest.awaitEvent(js, 100);
        server.stop(0);
        show("LocalFileSystemModule.download('" + url + "')", null);

        RCTNetworkModule network = js.module("NetworkModule");
        try (ServerSocket open = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            network.telnet("127.0.0.1", open.getLocalPort(), 1000, (a = new JsSide.Answer()).promise);
            show("NetworkModule.telnet('127.0.0.1', " + open.getLocalPort() + " (open), 1000)", a);
        }
        // The port is taken and then closed right away, so nothing listens there when telnet tries
        // to connect.
        try (ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            int port = closed.getLocalPort();
            closed.close();
            network.telnet("127.0.0.1", port, 1000, (a = new JsSide.Answer()).promise);
            show("NetworkModule.telnet('127.0.0.1', " + port + " (closed), 1000)", a);
        }

        RNIntentHandlerModule intents = js.module("IntentHandler");
        // Nothing resolves a geo: VIEW intent in this environment, so the module rejects.
        intents.launchNewTask(Intent.ACTION_VIEW, "geo:36.6,101.8", JavaOnlyMap.of("zoom", "12"), (a = new JsSide.Answer()).promise);
        show("IntentHandler.launchNewTask('android.intent.action.VIEW', 'geo:36.6,101.8', {zoom: '12'})  (no map app)", a);

        EventEmitManager wechat = js.module("WechatEventEmitManager");
        wechat.openInvoice();
        show("WechatEventEmitManager.openInvoice()  (request to WeChat; WeChat is not installed here)", null);
        // WeChat's answer: the user picked one invoice. WeChat sends it with the SDK's own channel
        // (MMessageActV2) from its package to this app's .wxapi.WXEntryActivity.
        js.makeCurrent();
        ChooseCardFromWXCardPackage.Resp resp = new ChooseCardFromWXCardPackage.Resp();
        resp.cardItemList = "[{\"card_id\":\"c1\",\"encrypt_code\":\"e1\"}]";
        MMessageActV2.Args reply = new MMessageActV2.Args();
        reply.targetPkgName = app.getPackageName();
        // The content carries the app id read from resources, and the token set below marks the
        // bundle as a message.
        reply.content = "weixin://sendresp?appid=" + app.getString(com.dalvalia.cwy.wechat.R.string.WX_APP_ID);
        reply.bundle = new android.os.Bundle();
        resp.toBundle(reply.bundle);
        reply.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        // The wrapper reports the WeChat package as its own name, so the SDK's channel sends the
        // reply as if WeChat sent it.
        MMessageActV2.send(new android.content.ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
            }
        }, reply);
        // MMessageActV2.send started an activity, and building WXEntryActivity from that intent
        // runs the app's handling of the reply.
        Intent fromWeChat = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup();
        show("(WeChat answers, one invoice picked: the Intent from " + fromWeChat.getStringExtra("_mmessage_appPackage")
                + " starts " + fromWeChat.getComponent().getShortClassName() + ")", null);

        RNGTEmbedModule getui = js.module("GTNotification");
        getui.getClientId((a = new JsSide.Answer()).callback);
        show("GTNotification.getClientId()  (push SDK not started)", a);
        // Before initialize, getClientId reports failure; afterwards it answers with a client id.
        GTNativeMethod.initialize(app);
        getui.getClientId((a = new JsSide.Answer()).callback);
        show("GTNotification.getClientId()  (after GTNativeMethod.initialize)", a);
        app.startService(new Intent(app, GTPushService.class));
        // The pass-through message's launchURL decides the data of the activity that gets started,
        // printed below.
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
        // Resuming the host gives the module a current activity, which is where the watermark view
        // gets added.
        js.context.onHostResume(screen);
        serviceBus.getCredential();
        // Polls for up to about 5 seconds (500 rounds of 10 ms), running the main looper each
        // round so that posted work can send the state upload.
        for (int i = 0; i < 500 && analytics.received("app/uploadAppInfo").isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // The watermark is the last child added to the content view; its grid_rotate view's class
        // is printed.
        android.view.ViewGroup content = screen.findViewById(android.R.id.content);
        show("(UA client, resource-address app and analytics server stand-ins) ServiceBus.getCredential()"
                + "\n    screen: " + content.getChildAt(content.getChildCount() - 1).findViewById(
                com.ralvalor.watermarklibrary.R.id.grid_rotate).getClass().getSimpleName() + " watermark over the content"
                + "\n    analytics received: device " + analytics.received("device/getDeviceID")
                + ", app " + analytics.received("app/getAppId") + ", state " + analytics.received("app/uploadAppInfo"), null);
        serviceBus.destroy();
        // destroy() sends a second state upload, so the wait ends once two have arrived or about 5
        // seconds have passed.
        for (int i = 0; i < 500 && analytics.received("app/uploadAppInfo").size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        show("ServiceBus.destroy()\n    analytics received: state " + analytics.received("app/uploadAppInfo").get(1)
                + ", unbound: " + !shadowOf(app).getUnboundServiceConnections().isEmpty(), null);
        analytics.stop();

        com.dalvalia.cwy.oauth.xaid.RCTOAuthXAIDModule xaid = js.module("XAIDOAuth");
        // Called before initSDK, this shows what the module answers while the SDK is not set up.
        xaid.doBrideRaQuickLogin((a = new JsSide.Answer()).promise);
        show("XAIDOAuth.doBrideRaQuickLogin()  (before initSDK)", a);
        String base = stubs.backend.BackendStandIn.start("0123456789abcdefghijklmn");
        System.setProperty("xaid.gateway", base + "gw/");
        xaid.initSDK(JavaOnlyMap.of("appId", "YOUR_APP_ID", "orgId", "YOUR_ORG_ID", "des3Key", "0123456789abcdefghijklmn",
                "signServerUrl", base + "sign", "verifyServerUrl", base + "verify"));
        Thread.setDefaultUncaughtExceptionHandler(null);
        show("XAIDOAuth.initSDK({appId: 'YOUR_APP_ID', orgId, des3Key, signServerUrl: '" + base + "sign', verifyServerUrl: '" + base + "verify'})"
                + "  (backend stand-in)\n    set: appId " + XaidApplication.appId + ", gateway " + PathConfig.tempPath, null);
        // Grants camera and storage up front, so the SDK's screens don't stop to ask for them.
        StandIn.grantPermissions(app);   // camera and storage, asked for by the SDK's screens
        String phone = StandIn.newPhone();
        String zhang = StandIn.identity(app, phone, "张三");
        show("(an identity claimed on this device on the stand-in: 张三, phone " + phone + ", openId " + zhang + ")", null);

        // Each call opens the SDK's H5 flow; JsSide.H5Page plays its page, which works through the SDK's JS bridge.
        xaid.doBrideRaQuickLogin((a = new JsSide.Answer()).promise);
        // The SDK call starts its web screen from the resumed activity, so that activity's next
        // started intent is the one to open.
        JsSide.H5Page page = new JsSide.H5Page(shadowOf(screen).getNextStartedActivity());
        // the page finds this device's identities; the face check (left out here) gets the openId of the one it matches
        JSONObject device = new JSONObject().put("carrierTypeId", 1).put("deviceId", page.scene.getString("deviceId"));
        JSONArray bids = page.request("api/basic/device/bidlist/v1", device).getJSONArray("bidlist");
        // The bsn returned by uniteapply and the bid list from the first request both feed the
        // openid request that follows.
        device.put("bizType", "4001").put("bsn", page.request("api/basic/uniteapply", device).getString("bsn")).put("bidList", bids);
        page.answer(new JSONObject().put("openID", page.request("api/basic/quick/openid/v1", device).getString("openId")));
        show("XAIDOAuth.doBrideRaQuickLogin()" + page, a);
        // Runs the same call twice: once the user agrees and the page answers with the details,
        // once the user refuses and the page answers with retCode -2.
        for (boolean agrees : new boolean[] {true, false}) {
            xaid.getDataByAuth(zhang, (a = new JsSide.Answer()).promise);
            page = new JsSide.H5Page(shadowOf(screen).getNextStartedActivity());
            // the page asks the user to let the app have the rule's data (10242: the phone number)
            JSONObject asked = page.scene.getJSONObject("params").getJSONObject("thirdInfo");
            JSONObject user = new JSONObject().put("openId", asked.getString("openID")).put("ruleIds", asked.getString("ruleIds"));
            // The copy keeps isAgree and rememberMe out of user, so the details request sends only
            // openId and ruleIds.
            page.request("api/data/auth/app/check/agree", new JSONObject(user.toString()).put("isAgree", agrees ? "1" : "0").put("rememberMe", "0"));
            page.answer(agrees ? new JSONObject().put("retCode", "0").put("result", page.request("api/data/auth/app/details", user).toString())
                    : new JSONObject().put("retCode", "-2").put("retMsg", "取消授权"));
            show("XAIDOAuth.getDataByAuth('" + zhang + "')  (the user " + (agrees ? "agrees" : "refuses") + ")" + page, a);
        }
        xaid.openBrideRaScanPreview(zhang, (a = new JsSide.Answer()).promise);
        page = new JsSide.H5Page(shadowOf(screen).getNextStartedActivity());
        // The page's scan message makes the SDK start its scanner for a result, which is picked up
        // next.
        page.send(new JSONObject().put("name", "scan"));
        // the SDK's scanner: its camera sees a QR code made from a text
        Intent scan = shadowOf(page.screen).getNextStartedActivityForResult().intent;
        XaidHwScanActivity scanner = Robolectric.buildActivity(XaidHwScanActivity.class, scan).setup().get();
        // The QR code is drawn as a square whose side is the preview height, so it fits in each
        // row of the frame.
        android.hardware.Camera.Size size = scanner.remoteView.camera.getParameters().getPreviewSize();
        BitMatrix qr = new QRCodeWriter().encode("https://shop.example/item/7", BarcodeFormat.QR_CODE, size.height, size.height);
        // An NV21 preview frame holds width*height luminance bytes followed by half as many chroma
        // bytes, hence the factor of 3/2; for example 640x480 gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        // Every byte starts at 255 (white), and only the code's dark modules are set to 0, at row
        // y, column x of the luminance plane.
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.height; x++) {
                if (qr.get(x, y)) {
                    frame[y * size.width + x] = 0;   // the code's dark modules in the frame's luminance
                }
            }
        }
        scanner.remoteView.onPreviewFrame(frame, scanner.remoteView.camera);
        // Hands the scanner's result back to the web screen, which then passes the decoded text to
        // the page in a scan message.
        shadowOf(page.screen).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        String scanned = page.received("scan").getJSONObject("params").getString("scanResult");
        page.answer(new JSONObject().put("retCode", "0").put("retMsg", scanned).put("businessType", 0));
        show("XAIDOAuth.openBrideRaScanPreview('" + zhang + "')  (the camera sees a QR code of 'https://shop.example/item/7')" + page, a);

        // Wallet jobs on the stand-in through the SDK's signed requests (SignVerifier), as its screens send them.
        String openId = StandIn.signedIn(app);
        StandIn.wallet("100.50");
        show("open a wallet, set the security password, recharge 100.50\n    balance: "
                + StandIn.call("api/payment/wallet/ewallet/balance/query", new JSONObject().put("openId", openId))
                + "\n    cards: " + StandIn.call("api/payment/wallet/bankcard/query", new JSONObject().put("openId", openId)), null);
        StringBuilder tries = new StringBuilder();
        // Five wrong codes come before the right one, so the printout shows what the backend
        // answers at each try, wrong tries and the right code alike.
        for (String code : new String[] {"000000", "000000", "000000", "000000", "000000", StandIn.PASSWORD}) {
            final String[] answer = new String[1];
            // The answer comes back asynchronously, so the success and error callbacks both store
            // code and message and idleUntil waits until one of them has run.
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
}
