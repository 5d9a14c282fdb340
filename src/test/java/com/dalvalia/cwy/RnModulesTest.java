/*
 * Checks JS's calls into each native module, one test per module, by asserting on the answers
 * recorded in JsSide.Answer and on the events in JsSide.events. JUnit makes a new instance for
 * each test, so every test gets its own JsSide, with fresh modules and an empty event list. Each
 * test reuses a single Answer, and every call overwrites its method and args. Where a module
 * relies on Android (services, intents, the media store, push), the test supplies that part
 * through Robolectric shadows or small local servers; bindDownloadService and awaitEvent are
 * shared with ReadmeExample.
 */
package com.dalvalia.cwy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;

import com.dalvalia.cwy.intent.handler.RNIntentHandlerModule;
import com.dalvalia.cwy.network.RCTNetworkModule;
import com.dalvalia.cwy.wxapi.WXEntryActivity;
import com.dalvalia.encrypt.RNEncryptModule;
import com.dalvalia.encrypt.util.KeyUtil;
import com.dalvalia.file.FileSearchModule;
import com.dalvalia.file.service.DownloadService;
import com.dalvalia.getui.embed.RNGTEmbedModule;
import com.dalvalia.getui.embed.method.GTNativeMethod;
import com.dalvalia.getui.embed.service.GTIntentService;
import com.facebook.react.bridge.JavaOnlyMap;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** JS's calls into the app's native modules, one test per module. */
@RunWith(RobolectricTestRunner.class)
public class RnModulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final JsSide js = new JsSide(app);

    /**
     * Module answers are JSON strings; value() unwraps the first argument, so this parses what
     * resolve, reject or invoke received.
     */
    private static JSONObject json(JsSide.Answer answer) throws Exception {
        return new JSONObject((String) answer.value());
    }

    @Test
    public void encryptModule() throws Exception {
        RNEncryptModule m = js.module("encryptModule");
        // The default signing key must match the certificate in the test resources, so a signature
        // made without replacePrivateKey verifies against that public key.
        PublicKey bundled = CertificateFactory.getInstance("X.509")
                .generateCertificate(getClass().getResourceAsStream("/key/rsapublic_cert.cert")).getPublicKey();

        JsSide.Answer a = new JsSide.Answer();
        m.sign("SHA256withRSA", "order=1", a.promise);
        Signature verify = Signature.getInstance("SHA256withRSA");
        verify.initVerify(bundled);
        verify.update("order=1".getBytes(StandardCharsets.UTF_8));
        assertTrue(verify.verify(org.bouncycastle.util.encoders.Hex.decode(json(a).getString("data"))));

        m.randomIV(12, a.callback);
        String iv = json(a).getString("data");
        // 12 random bytes written as hex come to 24 characters, and the decrypt below hex-decodes
        // the IV.
        assertEquals(24, iv.length());

        m.aes_encrypt("AES/GCM/NoPadding", "0123456789abcdef", iv, 16, "secret", a.callback);
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        // A 128-bit GCM tag is used on decrypt, matching the 16 passed as the tag length in bytes
        // to aes_encrypt.
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(), "AES"),
                new GCMParameterSpec(128, org.bouncycastle.util.encoders.Hex.decode(iv)));
        assertEquals("secret", new String(aes.doFinal(org.bouncycastle.util.encoders.Hex.decode(json(a).getString("data")))));

        char[] longText = new char[300];
        Arrays.fill(longText, 'x');
        m.rsa_encrypt(new String(longText), a.promise);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");   // only the private key's holder reads it
        rsa.init(Cipher.DECRYPT_MODE, KeyUtil.loadDERPrivateKey(getClass().getResourceAsStream("/key/rsaprivatekey_pass.der")));
        byte[] encrypted = org.bouncycastle.util.encoders.Base64.decode(json(a).getString("data"));
        // A 1024-bit RSA key with PKCS#1 padding takes at most 117 bytes per block, so 300
        // characters need 3 blocks of 128 bytes each, 384 bytes in all.
        assertEquals(3 * 128, encrypted.length);
        // Decrypting the first 128-byte block gives the first 117 characters back.
        assertEquals(new String(longText).substring(0, 117), new String(rsa.doFinal(encrypted, 0, 128)));

        m.md5("abc", a.callback);
        // The well-known MD5 of abc, written as lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", json(a).getString("data"));

        KeyPair replacement = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        File keyFile = new File(app.getFilesDir(), "new_key.der");
        Files.write(keyFile.toPath(), replacement.getPrivate().getEncoded());
        m.replacePrivateKey(keyFile.getPath());
        m.sign("SHA256withRSA", "order=1", a.promise);
        verify.initVerify(replacement.getPublic());
        verify.update("order=1".getBytes(StandardCharsets.UTF_8));
        assertTrue(verify.verify(org.bouncycastle.util.encoders.Hex.decode(json(a).getString("data"))));

        // wrong arguments give the fail JSON (code 400)
        m.sign("NoSuchAlgorithm", "x", a.promise);
        assertEquals("reject", a.method);
        assertEquals(400, json(a).getInt("code"));
        // A 5-byte key is not a valid AES key length, so aes_encrypt answers with code 400.
        m.aes_encrypt("AES/GCM/NoPadding", "short", iv, 16, "secret", a.callback);
        assertEquals(400, json(a).getInt("code"));
    }

    @Test
    public void localFileSystemModule() throws Exception {
        FileSearchModule m = js.module("LocalFileSystemModule");
        File dir = app.getExternalFilesDir(null);
        File doc = new File(dir, "plan.doc"), docx = new File(dir, "report.docx"), pdf = new File(dir, "plan.pdf");
        for (File f : new File[]{doc, docx, pdf}) {
            Files.write(f.toPath(), new byte[2048]);
        }
        MediaStoreFiles media = MediaStoreFiles.install();
        media.add(doc, "application/msword", 1700000000L);
        media.add(docx, "application/vnd.openxmlformats-officedocument.wordprocessingml.document", 1700000100L);
        media.add(pdf, "application/pdf", 1700000200L);
        JsSide.Answer a = new JsSide.Answer();

        // doc also finds its equivalent docx, newest first; paging of one per page
        m.queryFileByExtension("doc", new JavaOnlyMap(), a.callback);
        JSONObject result = json(a).getJSONObject("result");
        assertEquals(2, result.getInt("sum"));
        assertEquals(docx.getPath(), result.getJSONArray("data").getJSONObject(0).getString("path"));
        // 2048 bytes divided by 1024 gives 2.0KB.
        assertEquals("2.0KB", result.getJSONArray("data").getJSONObject(0).getString("size"));
        // At one file per page, page 2 holds the older file, doc, and two files make two pages.
        m.queryFileByExtension("doc", JavaOnlyMap.of("perPageSize", 1, "currentPage", 2), a.callback);
        assertEquals(doc.getPath(), json(a).getJSONObject("result").getJSONArray("data").getJSONObject(0).getString("path"));
        assertEquals(2, json(a).getJSONObject("result").getInt("totalPage"));

        m.queryFileByExtensionAndFileName("doc", "plan", new JavaOnlyMap(), a.callback);
        // Only plan.doc matches both the extension group and the name plan; plan.pdf is left out
        // by its extension.
        assertEquals(1, json(a).getJSONObject("result").getInt("sum"));

        m.transFileToBase64(pdf.getPath(), a.callback);
        // Base64 of 2048 bytes is ceil(2048/3)*4 = 683*4 = 2732 characters.
        assertEquals(2732, json(a).getString("data").length());

        File downloads = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        m.getAvailableDownloadPath(a.callback);
        // The Download folder doesn't exist yet; mkdirs returning true below shows that it was
        // just made.
        assertEquals(400, json(a).getInt("code"));
        assertTrue(downloads.mkdirs());
        m.getAvailableDownloadPath(a.callback);
        assertEquals(downloads.getPath(), json(a).getString("data"));

        m.base64ToLocal("aGVsbG8=", "hello.txt", a.promise);
        // The answer's value is the path of the written file, which holds the decoded text.
        assertEquals("hello", new String(Files.readAllBytes(new File((String) a.value()).toPath())));
        m.base64ToLocal("aGVsbG8=", "../escape.txt", a.promise);
        // A file name that climbs out of the target folder through ../ gets a reject.
        assertEquals("reject 下载失败", a.method + " " + a.value());

        m.stringToBase64("abc", a.promise);
        assertEquals("YWJj", json(a).getString("data"));

        m.refreshMedia(pdf.getPath());
        assertTrue(org.robolectric.shadows.ShadowMediaScannerConnection.getSavedPaths().contains(pdf.getPath()));

        // 100000 zero bytes are served, and the size of the saved file must match this exactly.
        byte[] body = new byte[100_000];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/manual.bin", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/manual.bin";
            bindDownloadService(app, url);
            m.download(url);
            awaitEvent(js, 100);
        } finally {
            server.stop(0);
        }
        // The saved file takes the last segment of the URL as its name and goes into the Download
        // folder made above.
        assertEquals(body.length, new File(downloads, "manual.bin").length());
        assertEquals("DOWNLOAD_PROGRESS", js.events.get(0)[0]);
    }

    /** Plays Android's part of bindService: the DownloadService declared in the manifest answers. */
    static void bindDownloadService(Application app, String url) {
        // The URL travels as the download_url extra, and the same intent is registered with the
        // shadow below so that the binding matches it.
        Intent intent = new Intent(app, DownloadService.class).putExtra("download_url", url);
        // create() runs onCreate before onBind, so the service is set up by the time it hands out
        // its binder.
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
        // From now on, a bindService call for this intent connects to this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, DownloadService.class), service.onBind(intent));
    }

    /**
     * Polls for up to about 5 seconds (500 rounds of 10 ms) until some event's data equals the
     * given value, running the main looper each round so posted work happens; if the time runs out
     * it returns anyway, and the caller's asserts then fail.
     */
    static void awaitEvent(JsSide js, Object data) throws InterruptedException {
        for (int i = 0; i < 500 && js.events.stream().noneMatch(e -> data.equals(e[1])); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void networkModuleTelnet() throws Exception {
        RCTNetworkModule m = js.module("NetworkModule");
        JsSide.Answer a = new JsSide.Answer();
        // The port is kept so the second call can reach the same port once its socket has been
        // closed.
        int port;
        try (ServerSocket open = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = open.getLocalPort();
            m.telnet("127.0.0.1", port, 1000, a.promise);
            assertEquals(200, json(a).getInt("code"));
        }
        // The socket was closed when the try block ended, so nothing listens and telnet rejects
        // with the string 400.
        m.telnet("127.0.0.1", port, 1000, a.promise);
        assertEquals("reject", a.method);
        assertEquals("400", a.args[0]);
    }

    @Test
    public void intentHandlerLaunchNewTask() throws Exception {
        RNIntentHandlerModule m = js.module("IntentHandler");
        JsSide.Answer a = new JsSide.Answer();
        m.launchNewTask(Intent.ACTION_VIEW, "geo:36.6,101.8", JavaOnlyMap.of("zoom", "12"), a.promise);
        // No activity resolves the VIEW intent yet, so the module rejects with its not-installed
        // message.
        assertEquals("reject", a.method);
        assertEquals("当前设备未安装相关应用", json(a).getString("data"));

        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("geo:36.6,101.8"));
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "org.example.maps";
        maps.activityInfo.name = "org.example.maps.MapActivity";
        // Registers a resolver for an equal intent, so the same call now finds an activity and
        // starts it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, maps);
        m.launchNewTask(Intent.ACTION_VIEW, "geo:36.6,101.8", JavaOnlyMap.of("zoom", "12"), a.promise);
        assertEquals(200, json(a).getInt("code"));
        Intent started = shadowOf(app).getNextStartedActivity();
        // The map's entries are copied into the started intent as string extras.
        assertEquals("12", started.getStringExtra("zoom"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void wechatInvoiceRequestAndWXEntryActivityAnswer() throws Exception {
        js.<com.dalvalia.cwy.wechat.EventEmitManager>module("WechatEventEmitManager").openInvoice();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // The activity sends its events through the app's current React context, so makeCurrent()
        // has to come before onResp.
        js.makeCurrent();

        ChooseCardFromWXCardPackage.Resp resp = new ChooseCardFromWXCardPackage.Resp();
        resp.cardItemList = "[{\"card_id\":\"c1\",\"encrypt_code\":\"e1\"}]";
        entry.onResp(resp);
        // An empty card list sends the err event instead of the data event.
        resp.cardItemList = "";
        entry.onResp(resp);

        assertEquals("getSelectedInvoiceInfo", js.events.get(0)[0]);
        assertEquals(JavaOnlyMap.of("data", "[{\"card_id\":\"c1\",\"encrypt_code\":\"e1\"}]"), js.events.get(0)[1]);
        assertEquals(JavaOnlyMap.of("err", "用户未选择发票"), js.events.get(1)[1]);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void getuiClientIdAndPassThroughMessage() throws Exception {
        RNGTEmbedModule m = js.module("GTNotification");
        JsSide.Answer a = new JsSide.Answer();
        m.getClientId(a.callback);
        assertEquals("已达到最大重试次数，仍无法正确获取推送CID，请检查当前设备网络情况或联系管理员", json(a).getString("error"));
        GTNativeMethod.initialize(app);
        m.getClientId(a.callback);
        assertEquals(32, json(a).getString("cid").length());

        // The HUAWEI brand takes the push code down its badge path, whose count is kept in the
        // getui_push preferences under hw_badge_num.
        ShadowBuild.setBrand("HUAWEI");
        GTIntentService service = Robolectric.buildService(GTIntentService.class).create().get();
        service.onNotificationMessageArrived(app, new GTNotificationMessage());
        service.onNotificationMessageArrived(app, new GTNotificationMessage());
        service.onReceiveMessageData(app, new GTTransmitMessage("task-9", "{\"launchURL\":\"pages/notice/index\"}".getBytes()));
        Intent started = shadowOf(app).getNextStartedActivity();
        // The started intent's data is built from the app's scheme, the launchURL path and the
        // task id as a query parameter.
        assertEquals("dalvalia-cwyapp://pages/notice/index?taskId=task-9", started.getDataString());
        assertEquals(1, app.getSharedPreferences("getui_push", 0).getInt("hw_badge_num", -1));
    }

    @Test
    public void getuiPassThroughMessageOfPlainTextOpensNoPage() {
        GTIntentService service = Robolectric.buildService(GTIntentService.class).create().get();
        // A payload that isn't JSON has no launchURL, so no activity is started.
        service.onReceiveMessageData(app, new GTTransmitMessage("task-10", "系统维护通知".getBytes()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
