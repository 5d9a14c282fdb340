/*
 * Stand-in for the identity and wallet backend that the xaid SDK talks to and that no registry
 * serves: the sign server, the verify server and the business gateway. It runs on 127.0.0.1 on a
 * free port (one per process) and speaks SignVerifier's protocol: POST {base}sign issues a sign,
 * POST {base}gw/<api path> takes the sign and the 3DES data (CryptoUtils' codec, keyed by the
 * des3Key) and answers {"result": "<JSON text>", "sign"}, POST {base}verify checks the reply's
 * sign. The answers come from the state the requests build: identities and their devices, other
 * persons, addresses, wallet accounts, balances, bank cards, security passwords and their lock,
 * app authorisations and their history, identity QR codes and their pay status; the org's function
 * list and service tab are its operator's setting (orgConfig). SMS codes are not sent anywhere:
 * they wait in an outbox (smsCode). POST {base}merchant/collect plays the merchant who scans an
 * identity QR code and takes a payment from the wallet, or (with a decpMerId) asks the user to pay
 * the order from the e-CNY wallet.
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendStandIn {

    /** Wrong security passwords in a row that lock the password. */
    static final int MAX_PASSWORD_FAILURES = 5;

    /** The wallet balance a bus ride needs. */
    static final BigDecimal TRAFFIC_LIMIT = new BigDecimal("2.00");

    private static BackendStandIn running;

    /**
     * Starts the server once per process (later calls keep it and its state, and take the new
     * key) and returns its base URL, e.g. http://127.0.0.1:PORT/. Sign URL: base + "sign",
     * verify URL: base + "verify", gateway (the xaid.gateway setting): base + "gw/".
     */
    public static synchronized String start(String des3Key) throws IOException {
        if (running == null) {
            running = new BackendStandIn();
        }
        running.des3Key = des3Key;
        return running.baseUrl;
    }

    /**
     * Plays a PC site or third app that shows a QR code for the identity app to scan: type pclogin,
     * pcrealperson or pcauthdata. Returns the code's text ("001..."); pcAnswer reads the user's answer.
     */
    public static synchronized String pcQrcode(String type, String appName) throws JSONException {
        String qrCode = "001" + id();
        running.pcCodes.put(qrCode, new JSONObject().put("qrCodeType", type).put("appName", appName)
                .put("appId", "pc-" + appName).put("serialNumber", id()).put("ruleIds", "10242"));
        return qrCode;
    }

    /**
     * The same for a pay code (pcpay, openPay) made for an order: merName, merId or decpMerId, goodsName, goodsId,
     * goodsNum, amount (pcpay) or orderId (openPay); pc/check/qrcode answers with it.
     */
    public static synchronized String pcQrcode(String type, String appName, JSONObject order) throws JSONException {
        String qrCode = pcQrcode(type, appName);
        running.pcCodes.get(qrCode).put("pcpay".equals(type) ? "orderInfo" : "openQrcodeInfo", order);
        return qrCode;
    }

    /** The user's answer to a PC QR code: isAgree "1"/"0", or null while unanswered. */
    public static synchronized String pcAnswer(String qrCode) {
        JSONObject session = running == null ? null : running.pcCodes.get(qrCode);
        return session == null || !session.has("isAgree") ? null : session.optString("isAgree");
    }

    /**
     * Plays a card issuer: an ID card (custName, certNo, validityDate, ...) or a bank card (cardNo)
     * whose photo is width x height pixels; the OCR reads these fields from a photo of that size.
     */
    public static synchronized void printCard(int width, int height, JSONObject fields) {
        running.printedCards.put(width + "x" + height, fields);
    }

    /** Plays the operator: the apps' liveness check runs on the bank face SDK (isBankFaceSDK "1") or not. */
    public static synchronized void bankFaceSdk(boolean on) {
        running.bankFaceSdk = on;
    }

    /** The functions the SDK shows an entry for: an org has them all until its operator says otherwise (orgConfig). */
    public static final String[] SDK_FUNCTIONS = {"0004", "0005", "0010", "0020", "0050", "0080", "1000005"};

    /**
     * Plays the operator setting up the org: serviceTab ("1" or empty: the main screen has its
     * services tab) and the function codes enabled for it; every other function is off.
     */
    public static synchronized void orgConfig(String serviceTab, String... functionCodes) {
        running.serviceTab = serviceTab;
        running.functions.clear();
        running.functions.addAll(Arrays.asList(functionCodes));
    }

    /**
     * Plays the operator setting the org's e-CNY notice: a PDF document in Base64 (null: none) and
     * whether the notice and the white-list apply link show. By default there is no notice and the link shows.
     */
    public static synchronized void ecnyNote(String pdfBase64, boolean noteShows, boolean applyLinkShows) {
        running.ecnyNote = pdfBase64;
        running.ecnyNoteShows = noteShows;
        running.ecnyApplyLinkShows = applyLinkShows;
    }

    /** Plays a merchant's scanner reading an identity QR code: its order is processing (1600) until collected. */
    public static synchronized void scan(String roundId) throws JSONException {
        running.orders.get(roundId).put("status", "1600");
    }

    /** Plays the organisation: this phone's user may look for lost persons (the 爱心防走失 service). */
    public static synchronized void lostPersonHelper(String phone) {
        running.lostPersonHelpers.add(phone);
    }

    /**
     * The user's identity code that the app has polled the pay status of twice since the newest code
     * was issued: the code on screen once it no longer changes; null before that.
     */
    public static String polledCode(String openId) {
        synchronized (running) {
            Map<String, Integer> counts = running.polls.getOrDefault(openId, new HashMap<>());
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                if (e.getValue() >= 2) {
                    return e.getKey();
                }
            }
            return null;
        }
    }

    /** The last SMS code sent to this phone number, or null. */
    public static synchronized String smsCode(String phone) {
        return running == null ? null : running.outbox.get(phone);
    }

    private final HttpServer server;
    private final String baseUrl;
    private final byte[] signKey = new byte[32];
    private final SecureRandom random = new SecureRandom();
    private volatile String des3Key;
    private boolean bankFaceSdk;
    private String serviceTab = "1";
    private String ecnyNote;
    private boolean ecnyNoteShows;
    private boolean ecnyApplyLinkShows = true;
    private final Set<String> functions = new java.util.LinkedHashSet<>(Arrays.asList(SDK_FUNCTIONS));   // enabled function codes

    // state, guarded by this
    private final Set<String> issuedSigns = new HashSet<>();
    private final Map<String, String> outbox = new HashMap<>();
    private final Map<String, JSONObject> applies = new HashMap<>();      // bsn -> apply
    private final Map<String, User> users = new LinkedHashMap<>();        // openId -> user
    private final Map<String, Wallet> wallets = new HashMap<>();          // openId -> wallet
    private final Map<String, JSONObject> pending = new HashMap<>();      // corpSerno -> open/bind in progress
    private final Map<String, JSONObject> transfers = new HashMap<>();    // corpSerno -> recharge/withdraw
    private final Map<String, JSONObject> orders = new HashMap<>();       // roundId -> QR order
    private final Map<String, Map<String, Integer>> polls = new HashMap<>(); // openId -> roundId -> status polls since the newest code
    private final Map<String, JSONObject> auths = new LinkedHashMap<>();  // openId|appId -> authorisation
    private final List<JSONObject> history = new ArrayList<>();
    private final Map<String, String> apps = new LinkedHashMap<>();       // appId -> name (apps that signed)
    private final Map<String, String> settings = new HashMap<>();         // openId|name -> hasPubGoPay, face, ctid@device
    private final Map<String, JSONObject> decpWallets = new HashMap<>();  // openId -> e-CNY wallet
    private final Set<String> whiteList = new HashSet<>();                // phones on the e-CNY white list
    private final Set<String> lostPersonHelpers = new HashSet<>();        // phones on the 爱心防走失 white list
    private final Map<String, JSONObject> pcCodes = new HashMap<>();      // qrCode -> PC/third-party session
    private final Map<String, JSONObject> printedCards = new HashMap<>(); // photo size -> card fields

    static final class User {
        String openId, szsfId, ctid, phone, certNo = "", userName = "", bidStatus = "1", status = "1", mainOpenId = "", relation = "";
        JSONObject baseMsg = new JSONObject(), idPhotos = new JSONObject();   // personal data and ID card photos
        int level = 1;
        final Set<String> devices = new HashSet<>();
        final Map<String, JSONObject> addresses = new LinkedHashMap<>();
        final Map<String, JSONObject> carriers = new LinkedHashMap<>();   // deviceId -> binding of an app on that device
        JSONObject linkMsg = new JSONObject();                            // emergency contact
        final Map<String, String> sceneAuths = new HashMap<>();           // scene -> isAuth
    }

    static final class Wallet {
        String cardNo, phone;
        BigDecimal balance = BigDecimal.ZERO.setScale(2);
        final Map<String, JSONObject> cards = new LinkedHashMap<>();       // cardNo -> card
        String securityHash;
        int failures;
        boolean locked;
        String lockStatus = "2", payStatus = "2";
    }

    /** A business answer other than "0". */
    static final class Fail extends Exception {
        final String code;
        final JSONObject data;

        Fail(String code, String message) {
            this(code, message, new JSONObject());
        }

        Fail(String code, String message, JSONObject data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    private BackendStandIn() throws IOException {
        random.nextBytes(signKey);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // ------------------------------------------------------------------ protocol

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String reply;
        try {
            String path = ex.getRequestURI().getPath();
            JSONObject body = new JSONObject(read(ex.getRequestBody()));
            synchronized (this) {
                if (path.equals("/sign")) {
                    reply = sign(body).toString();
                } else if (path.equals("/verify")) {
                    reply = verify(body).toString();
                } else if (path.equals("/merchant/collect")) {
                    reply = collect(body).toString();
                } else if (path.equals("/gw/ai/sdk/auth/abis/live")) {
                    reply = liveAuth(ex, body).toString();
                } else if (path.startsWith("/gw/") && known(path.substring(4))) {
                    reply = gateway(path.substring(4), body).toString();
                } else {
                    status = 404;
                    reply = "{\"retCode\":\"404\",\"retMsg\":\"no such endpoint\"}";
                }
            }
        } catch (JSONException | RuntimeException e) {
            status = 500;
            reply = "{\"retCode\":\"500\",\"retMsg\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JSONObject sign(JSONObject req) throws JSONException {
        JSONObject out = new JSONObject();
        String appId = req.optString("appId");
        if (appId.isEmpty() || req.optString("msgId").isEmpty() || req.optString("timestamp").isEmpty()) {
            return out.put("retCode", "1001").put("retMsg", "签名参数不完整");
        }
        if (!apps.containsKey(appId)) {
            apps.put(appId, "应用" + appId);
        }
        String sign = hmac(appId + "|" + req.optString("orgId") + "|" + req.optString("msgId") + "|" + req.optString("timestamp"));
        issuedSigns.add(sign);
        return out.put("retCode", "0").put("retMsg", "").put("sign", sign);
    }

    private JSONObject verify(JSONObject req) throws JSONException {
        boolean ok = hmac(req.optString("data")).equals(req.optString("sign"));
        return new JSONObject().put("retCode", ok ? "0" : "1004").put("retMsg", ok ? "" : "验签失败");
    }

    private JSONObject gateway(String path, JSONObject req) throws JSONException {
        String code = "0", msg = "成功";
        JSONObject data, file = null;
        try {
            if (!issuedSigns.remove(req.optString("sign"))) {
                throw new Fail("1002", "签名无效");
            }
            String plain = req.optString("data").isEmpty() ? "{}" : codec(Cipher.DECRYPT_MODE, req.optString("data"));
            if (plain == null) {
                throw new Fail("1003", "数据解密失败");
            }
            JSONObject in = new JSONObject(plain);
            JSONObject[] fileOut = new JSONObject[1];
            data = business(path, in, req.optJSONObject("file"), req.optString("appId"), fileOut);
            file = fileOut[0];
        } catch (Fail f) {
            code = f.code;
            msg = f.getMessage();
            data = f.data;
        }
        String encoded = codec(Cipher.ENCRYPT_MODE, data.toString());
        JSONObject result = new JSONObject().put("retCode", code).put("retMsg", msg).put("data", encoded);
        if (file != null) {
            result.put("file", file);
        }
        return new JSONObject().put("result", result.toString()).put("sign", hmac(encoded));
    }

    // ------------------------------------------------------------------ business endpoints

    private static final Set<String> PATHS = new HashSet<>(Arrays.asList(
            "api/manage/functionInfo/unAuth/v4/getFunctionInfoCtidInfoByApp",
            "api/basic/sign/smscode", "api/basic/phone/code", "api/basic/uniteapply", "api/basic/sign/v1",
            "api/basic/phone/code/check/v1", "api/basic/quick/get", "api/basic/quick/details",
            "api/basic/other/sign", "api/basic/bid/status/v1", "api/basic/device/bidlist/v1",
            "api/basic/phone/bidlist/v1", "api/basic/get/v1", "api/basic/check/openid/login",
            "api/basic/frozen/v1", "api/basic/unfrozen/v1", "api/basic/xid/unfreeze", "api/basic/destroy/v1",
            "api/basic/other/list", "api/basic/other/delete", "api/basic/person/address",
            "api/basic/person/address/manage", "api/basic/dict/query",
            "api/basic/person/linkmsg", "api/basic/person/linkmsg/save", "api/basic/other/relation/manage",
            "api/basic/carrier/binding/list/v1", "api/basic/carrier/unbinding/v2",
            "api/basic/qrcode/generate", "api/basic/qrcode/generate/v1", "api/basic/qrcode/deal/self/result",
            "api/basic/other/qrcode/generate/v1", "api/basic/carrier/update", "api/basic/carrier/update/v1", "api/basic/other/update",
            "api/payment/wallet/ewallet/account/isOpenWallet", "api/payment/wallet/cardType/query",
            "api/payment/wallet/ewallet/account/openVerifyCode", "api/payment/wallet/verifyCode/resend",
            "api/payment/wallet/ewallet/account/open", "api/payment/wallet/ewallet/bind",
            "api/payment/wallet/ewallet/bind/query", "api/payment/wallet/bankcard/query",
            "api/payment/wallet/bankcard/query/v1", "api/payment/wallet/bankcard/unbinging",
            "api/payment/wallet/ewallet/balance/query", "api/payment/wallet/ewallet/recharge",
            "api/payment/wallet/ewallet/withdraw", "api/payment/wallet/ewallet/transferStatus",
            "api/payment/wallet/security/setSecurityCode", "api/payment/wallet/security/securityCodeState/query",
            "api/payment/wallet/security/verifySecurityCode", "api/payment/wallet/status/query",
            "api/payment/wallet/scLock/cfg", "api/payment/wallet/account/check", "api/payment/wallet/account/OCRinfo",
            "api/basic/get/byUserPhon", "api/basic/pay/unpaidpayment/query",
            "api/basic/get/identityOfOthers", "api/basic/pay/manage", "api/payment/wallet/pay/payway/set", "api/basic/pay/manage/query",
            "api/basic/faceswiping/get", "api/basic/realperson/onelevel/v1", "api/data/auth/app/termlist",
            "api/data/scene/auth/query/v1", "api/data/scene/auth/query/v2", "api/data/scene/auth/manage",
            "api/basic/person/find/manage", "api/payment/wallet/digi/pswallet/phonenocheck",
            "api/payment/wallet/digi/protocolmgr/cancel", "api/payment/wallet/digi/whiteList/save",
            "api/payment/digitalwallet/freepay/signRequest", "api/payment/digitalwallet/freepay/sign",
            "api/payment/wallet/traffic/record/query", "api/payment/wallet/traffic/limit/compar",
            "api/basic/pubgo/query/pay", "api/basic/pubgo/manage/pay",
            "api/payment/digitalwallet/userinfo/query", "api/basic/person/basemsg/v1", "api/basic/person/basemsg/save/v1",
            "api/payment/wallet/nspay/sendSms", "api/payment/wallet/nspay/sign", "api/payment/wallet/payDesk/query",
            "api/payment/wallet/payDesk/pay", "api/payment/wallet/digi/tokenpay", "api/payment/wallet/digi/qrCode/pay",
            "api/manage/appTerminalManage/ecny/note", "api/data/scene/auth/batchQuery", "api/basic/person/whitelist/query",
            "api/data/auth/app/check/right", "api/data/auth/app/check/agree", "api/data/auth/app/details",
            "api/manage/appManage/unAuth/getAppListByOpenId", "api/manage/appManage/unAuth/getAppInfoById",
            "api/data/auth/app/history", "api/data/auth/app/term/delete", "api/basic/pc/check/qrcode", "api/basic/pc/deal",
            "api/data/auth/app/terminfos", "api/basic/quick/openid/v1",
            "api/basic/person/help", "api/basic/other/check", "api/basic/other/get", "api/basic/xid/upgrade",
            "api/basic/xcx/batch/userinfo", "api/basic/device/bidlist/deleteone", "api/manage/userNoQuery/medical/isCheckAll"));

    /** The data authorisation rules the stand-in knows: ruleId -> the data it gives. */
    private static final Map<String, String> RULES = new HashMap<>();

    /** The names of the functions the SDK shows: function code -> name. */
    private static final Map<String, String> FUNCTION_NAMES = new HashMap<>();

    static {
        RULES.put("10242", "手机号");
        String[] names = {"个人数据", "爱心防走失", "他人身份", "数字身份解冻", "电子钱包", "扫码支付", "数据授权"};
        for (int i = 0; i < SDK_FUNCTIONS.length; i++) {
            FUNCTION_NAMES.put(SDK_FUNCTIONS[i], names[i]);
        }
    }

    private static boolean known(String path) {
        return PATHS.contains(path);
    }

    private JSONObject business(String path, JSONObject in, JSONObject fileIn, String appId, JSONObject[] fileOut)
            throws Fail, JSONException {
        JSONObject out = new JSONObject();
        switch (path) {
            case "api/manage/functionInfo/unAuth/v4/getFunctionInfoCtidInfoByApp": {
                // the org's functions: each the SDK shows, on or off, and any other the operator enabled
                JSONArray list = new JSONArray();
                Set<String> codes = new java.util.LinkedHashSet<>(Arrays.asList(SDK_FUNCTIONS));
                codes.addAll(functions);
                for (String code : codes) {
                    list.put(new JSONObject().put("functionCode", code).put("functionName", FUNCTION_NAMES.getOrDefault(code, code))
                            .put("enable", functions.contains(code) ? "1" : "0").put("iconImg", ""));
                }
                JSONObject agreements = new JSONObject();
                for (String name : new String[]{"authData", "help", "pay", "traffic", "user", "wallet"}) {
                    agreements.put(name, baseUrl + "gw/open/h5/static/protocol/" + name + ".html");
                }
                return out.put("ctidInfo", new JSONObject().put("ctidAppId", appId).put("ctidOrgId", appId))
                        .put("functionInfo", new JSONObject().put("list", list)).put("isBankFaceSDK", bankFaceSdk ? "1" : "0")
                        .put("configInfo", new JSONObject().put("serviceTab", serviceTab)).put("agreementInfo", agreements);
            }
            case "api/basic/sign/smscode":
            case "api/basic/phone/code":
                return out.put("smsSendNo", sendSms(need(in, "userPhone")));
            case "api/basic/phone/code/check/v1": {
                // the phone its code was sent to becomes the identity's phone: a holder on a new device, or a new number
                User user = user(need(in, "openId"));
                checkSms(need(in, "userPhone"), in.optString("smsCode"));
                user.phone = in.optString("userPhone");
                return out.put("openId", user.openId).put("szsfLevel", user.level);
            }
            case "api/basic/uniteapply": {
                User user = in.optString("openId").isEmpty() ? null : user(in.optString("openId"));
                // a frozen identity shows no code ("2001"); an apply to get it back on a device (and unfreeze it) goes on
                if (user != null && "0".equals(user.status) && "2001".equals(in.optString("bizType"))) {
                    throw new Fail("1301", "数字身份已冻结");
                }
                if (user != null && expired(user) && !"4002".equals(in.optString("bizType")) && !"7004".equals(in.optString("bizType"))) {
                    // past its validity an identity applies only for its update (4002, 7004 at level 2)
                    throw new Fail("1043", "数字身份已过期，请更新");
                }
                String bsn = id();
                applies.put(bsn, new JSONObject().put("deviceId", in.optString("deviceId"))
                        .put("openId", in.optString("openId")).put("bizType", in.optString("bizType"))
                        .put("applyData", in.optString("applyData")));
                return out.put("bsn", bsn).put("randomNum", String.format(Locale.ROOT, "%08d", random.nextInt(100000000)))
                        .put("szsfId", user == null ? "" : user.szsfId)
                        // no identity named yet (a claim or a quick login): the apply's own network identity handle
                        .put("ctid", user == null ? sha256(bsn).substring(0, 24) : user.ctid);
            }
            case "api/basic/sign/v1":
            case "api/basic/other/sign": {
                JSONObject apply = applies.get(need(in, "bsn"));
                if (apply == null) {
                    throw new Fail("1030", "申领流水不存在");
                }
                checkSms(in.optString("userPhone"), in.optString("smsCode"));   // a wrong code keeps the apply for the next try
                applies.remove(in.optString("bsn"));
                User held = path.equals("api/basic/sign/v1") ? users.get(apply.optString("openId")) : null;
                if (held != null && !"0".equals(held.bidStatus)) {
                    // the apply named an identity held on another device: its holder's phone code binds it to this one
                    if (!held.phone.equals(in.optString("userPhone"))) {
                        throw new Fail("1201", "手机号与数字身份不一致");
                    }
                    carrier(held, appId, in);
                    return out.put("openId", held.openId).put("szsfLevel", held.level);
                }
                User user = new User();
                user.openId = id();
                user.szsfId = id().substring(0, 16);
                user.ctid = ctid(apply.optString("applyData"), sha256(apply.optString("applyData") + in.optString("userCertNo") + user.openId).substring(0, 24));
                user.phone = in.optString("userPhone");
                // the own claim names no one: the name and number the form gave with this apply (get/v1)
                user.userName = in.optString("userName", apply.optString("userName"));
                user.certNo = in.optString("userCertNo", apply.optString("userCertNo")).toUpperCase(Locale.ROOT);
                user.level = "6001".equals(apply.optString("bizType")) ? 2 : 1;   // a pass type gives level 2
                if (path.equals("api/basic/other/sign")) {
                    user.mainOpenId = user(need(in, "openIdMain")).openId;
                    user.relation = in.optString("relation");
                }
                carrier(user, appId, in);
                users.put(user.openId, user);
                return out.put("openId", user.openId).put("szsfLevel", user.level);
            }
            case "api/basic/bid/status/v1": {
                User user = users.get(in.optString("openId"));
                if (user == null) {
                    return out.put("szsfBidStatus", "0").put("szsfStatus", "-1");
                }
                return out.put("szsfBidStatus", user.bidStatus).put("szsfStatus", user.devices.contains(in.optString("deviceId")) ? user.status : "-1")
                        .put("userName", user.userName).put("ctid", user.ctid).put("szsfLevel", user.level);
            }
            case "api/basic/device/bidlist/v1":
            case "api/basic/phone/bidlist/v1": {
                JSONArray list = new JSONArray();
                for (User user : users.values()) {
                    boolean match = path.contains("device") ? user.devices.contains(in.optString("deviceId"))
                            : user.phone.equals(in.optString("userPhone"));
                    if (match && user.mainOpenId.isEmpty() && !"0".equals(user.bidStatus)) {
                        list.put(new JSONObject().put("szsfBid", user.szsfId).put("userName", user.userName)
                                .put("szsfBidStatus", user.bidStatus).put("szsfLevel", user.level));
                    }
                }
                return out.put("bidlist", list);
            }
            case "api/basic/get/v1": {
                JSONObject apply = applies.get(in.optString("bsn"));
                String openId = apply != null && !apply.optString("openId").isEmpty() ? apply.optString("openId") : in.optString("openId");
                if (apply != null && openId.isEmpty()) {
                    // a claim: the form's name and number wait on the apply for the SMS step (sign/v1)
                    apply.put("userName", in.optString("userName")).put("userCertNo", in.optString("userCertNo"));
                }
                User user = user(openId.isEmpty() ? holder(in.optString("userCertNo")) : openId);
                carrier(user, appId, in);
                return out.put("szsfId", user.szsfId).put("openId", user.openId).put("szsfLevel", user.level);
            }
            case "api/basic/check/openid/login": {
                User user = user(need(in, "openId"));
                return out.put("loginStatus", "1".equals(user.status) ? "1" : "0");
            }
            case "api/basic/frozen/v1":
            case "api/basic/unfrozen/v1":
            case "api/basic/xid/unfreeze":
            case "api/basic/destroy/v1": {
                String openId = in.optString("openId");
                if (path.equals("api/basic/xid/unfreeze")) {
                    // the SDK names the identity by the apply made for it on this device
                    JSONObject apply = applies.get(need(in, "bsn"));
                    if (apply == null || !apply.optString("deviceId").equals(in.optString("deviceId"))) {
                        throw new Fail("1030", "申领流水不存在");
                    }
                    applies.remove(in.optString("bsn"));
                    openId = apply.optString("openId");
                }
                User user = user(openId);
                if (path.equals("api/basic/frozen/v1")) {
                    user.bidStatus = "2";
                    user.status = "0";
                } else if (path.equals("api/basic/destroy/v1")) {
                    user.bidStatus = "0";
                    user.devices.clear();
                    user.carriers.clear();
                } else {
                    user.bidStatus = "1";
                    user.status = "1";
                    carrier(user, appId, in);
                }
                return out.put("openId", user.openId).put("szsfId", user.szsfId).put("szsfLevel", user.level);
            }
            case "api/basic/other/list": {
                JSONArray list = new JSONArray();
                for (User user : users.values()) {
                    if (user.mainOpenId.equals(in.optString("openIdMain")) && !user.mainOpenId.isEmpty()) {
                        list.put(new JSONObject().put("userName", user.userName).put("ctid", user.ctid).put("openId", user.openId)
                                .put("szsfBidStatus", user.bidStatus).put("szsfId", user.szsfId).put("szsfStatus", user.status)
                                .put("relation", user.relation).put("status", user.status));
                    }
                }
                return out.put("otherList", list);
            }
            case "api/basic/other/delete": {
                User other = user(need(in, "openIdRel"));
                if (!other.mainOpenId.equals(in.optString("openIdMain"))) {
                    throw new Fail("1025", "不是本人添加的他人身份");
                }
                users.remove(other.openId);
                return out.put("openIdRel", other.openId);
            }
            case "api/basic/person/address": {
                JSONArray list = new JSONArray();
                for (JSONObject a : user(in.optString("openId")).addresses.values()) {
                    list.put(a);
                }
                return out.put("addresslist", list);
            }
            case "api/basic/person/address/manage": {
                JSONObject address = new JSONObject();
                for (String k : new String[]{"addressType", "address", "addressArea", "addressColumn", "addressAreaColumn", "isChoose"}) {
                    address.put(k, in.optString(k));
                }
                User owner = user(in.optString("openId"));
                if ("1".equals(address.optString("isChoose"))) {
                    for (JSONObject other : owner.addresses.values()) {
                        other.put("isChoose", "0");   // one address is the chosen one
                    }
                }
                owner.addresses.put(in.optString("addressType"), address);
                return out.put("addressType", in.optString("addressType"));
            }
            case "api/basic/dict/query": {
                String[][] entries = "country".equals(in.optString("dictType"))
                        ? new String[][]{{"中国", "CHN"}, {"中国香港", "HKG"}, {"中国澳门", "MAC"}, {"中国台湾", "TWN"}}
                        : new String[][]{{"居民身份证", "1"}, {"港澳居民来往内地通行证", "516"}, {"台湾居民来往大陆通行证", "511"}, {"外国人永久居留身份证", "553"}, {"护照", "3"}};
                JSONArray list = new JSONArray();
                for (String[] e : entries) {
                    list.put(new JSONObject().put("dictName", e[0]).put("dictValue", e[1]));
                }
                return out.put("dictList", list);
            }
            case "api/basic/qrcode/generate":
            case "api/basic/qrcode/generate/v1":
            case "api/basic/other/qrcode/generate/v1": {
                User user = path.contains("other") ? other(in) : user(in.optString("openId"));
                String held = settings.get(user.openId + "|ctid@" + in.optString("deviceId"));
                if (held != null && !held.equals(user.ctid)) {
                    throw new Fail("1043", "数字身份已在其他设备更新，请更新");
                }
                String roundId = id();
                orders.put(roundId, new JSONObject().put("openId", user.openId).put("status", "0"));   // "0": not scanned yet
                polls.put(user.openId, new HashMap<>());
                fileOut[0] = new JSONObject().put("imgStream",
                        Base64.getEncoder().encodeToString(("xaid:" + user.szsfId + ":" + roundId).getBytes(StandardCharsets.UTF_8)));
                return out.put("width", "420").put("roundId", roundId);
            }
            case "api/basic/qrcode/deal/self/result": {
                JSONObject order = orders.get(need(in, "roundId"));
                if (order == null) {
                    throw new Fail("1601", "订单不存在");
                }
                polls.computeIfAbsent(order.optString("openId"), k -> new HashMap<>()).merge(in.optString("roundId"), 1, Integer::sum);
                if (!"1600".equals(order.optString("status")) && !"0".equals(order.optString("status"))) {
                    out = new JSONObject(order.toString());
                }
                throw new Fail(order.optString("status"), "1602".equals(order.optString("status")) ? "支付成功"
                        : "1600".equals(order.optString("status")) ? "等待支付" : "0".equals(order.optString("status")) ? "等待扫码" : order.optString("reason"), out.put("roundId", in.optString("roundId")));
            }
            case "api/basic/carrier/update":
            case "api/basic/carrier/update/v1":
            case "api/basic/other/update": {
                // a new network identity from the update's apply, held by this device from now on
                User user = path.contains("other") ? other(in) : user(in.optString("openId"));
                JSONObject apply = applies.remove(need(in, "bsn"));
                if (apply == null || !user.openId.equals(apply.optString("openId"))) {
                    throw new Fail("1030", "申领流水不存在");
                }
                user.ctid = ctid(apply.optString("applyData"), sha256(apply.optString("applyData") + in.optString("idcardAuthData")).substring(0, 24));
                carrier(user, appId, in);
                settings.put(user.openId + "|ctid@" + in.optString("deviceId"), user.ctid);
                return out.put("openId", user.openId).put("szsfId", user.szsfId);
            }

            // ---------------------------------------------------------- wallet
            case "api/payment/wallet/ewallet/account/isOpenWallet": {
                Wallet w = wallets.get(user(in.optString("openId")).openId);
                // cardNo: the card bound now, which the SDK signs for quick pay
                return out.put("status", w == null ? "1" : "0").put("cardNo", w == null || w.cards.isEmpty() ? "" : w.cards.keySet().iterator().next())
                        .put("signStatus", w == null ? "1" : "0").put("reservePhone", w == null ? "" : w.phone);
            }
            case "api/payment/wallet/cardType/query":
                return cardType(need(in, "cardNo"));
            case "api/payment/wallet/ewallet/account/openVerifyCode": {
                user(in.optString("openId"));
                JSONObject card = cardType(need(in, "bindMediumId"));
                String corpSerno = id();
                pending.put(corpSerno, new JSONObject().put("kind", "open").put("openId", in.optString("openId"))
                        .put("phone", need(in, "mobileNo")).put("card", card.put("cardNo", in.optString("bindMediumId"))));
                return out.put("corpSerno", corpSerno).put("smsSendNo", sendSms(in.optString("mobileNo")));
            }
            case "api/payment/wallet/verifyCode/resend": {
                JSONObject p = pending(in.optString("corpSerno").isEmpty() ? in.optString("serialNo") : in.optString("corpSerno"));
                return out.put("smsSendNo", sendSms(p.optString("phone")));
            }
            case "api/payment/wallet/ewallet/account/open": {
                JSONObject p = pending(need(in, "corpSerno"));
                checkSms(p.optString("phone"), in.optString("smsScode"));
                if (wallets.containsKey(p.optString("openId"))) {
                    throw new Fail("4010", "电子钱包已开通");
                }
                pending.remove(in.optString("corpSerno"));
                Wallet w = new Wallet();
                w.cardNo = "6231" + String.format(Locale.ROOT, "%012d", Math.abs(random.nextLong()) % 1000000000000L);
                w.phone = p.optString("phone");
                addCard(w, p.getJSONObject("card"));
                wallets.put(p.optString("openId"), w);
                // successFlag 2: quick pay is not signed yet; cardNo is the card bound, which the SDK signs next (nspay)
                return out.put("successFlag", 2).put("cardNo", p.getJSONObject("card").getString("cardNo")).put("reversePhone", w.phone);
            }
            case "api/payment/wallet/ewallet/bind": {
                if (in.has("smsScode")) {
                    JSONObject p = pending(need(in, "corpSerno"));
                    checkSms(p.optString("phone"), in.optString("smsScode"));
                    pending.remove(in.optString("corpSerno"));
                    addCard(wallet(p.optString("openId")), p.getJSONObject("card"));
                    return out.put("bindStatus", "1");
                }
                wallet(in.optString("openId"));
                JSONObject card = cardType(need(in, "bindMedium")).put("cardNo", in.optString("bindMedium"));
                String corpSerno = id();
                pending.put(corpSerno, new JSONObject().put("kind", "bind").put("openId", in.optString("openId"))
                        .put("phone", need(in, "reservePhone")).put("card", card));
                return out.put("serialNo", corpSerno).put("corpSerno", corpSerno).put("smsSendNo", sendSms(in.optString("reservePhone")));
            }
            case "api/payment/wallet/ewallet/bind/query":
                return out.put("ewalletBindStatus", findCard(wallet(in.optString("openId")), in.optString("bindMedium")) != null ? "1" : "2");
            case "api/payment/wallet/bankcard/query":
            case "api/payment/wallet/bankcard/query/v1": {
                JSONArray list = new JSONArray();
                for (JSONObject card : wallet(in.optString("openId")).cards.values()) {
                    list.put(card);
                }
                return out.put("exist", String.valueOf(list.length() > 0)).put("list", list);
            }
            case "api/payment/wallet/bankcard/unbinging": {
                Wallet w = wallet(in.optString("openId"));
                JSONObject card = null;
                for (JSONObject c : w.cards.values()) {
                    if (c.optString("cardId").equals(in.optString("cardId"))) {
                        card = c;
                    }
                }
                if (card == null) {
                    throw new Fail("4020", "银行卡不存在");
                }
                w.cards.remove(card.optString("bankCard"));
                return out.put("cardId", card.optString("cardId"));
            }
            case "api/payment/digitalwallet/userinfo/query": {
                User user = user(in.optString("openId"));
                return out.put("userName", user.baseMsg.optString("userName", user.userName)).put("mobilePhone", user.phone)
                        .put("certNo", user.baseMsg.optString("userCertNo"));
            }
            case "api/basic/person/basemsg/v1": {
                User user = user(in.optString("openId"));
                fileOut[0] = new JSONObject(user.idPhotos.toString());
                return new JSONObject(user.baseMsg.toString());
            }
            case "api/basic/person/basemsg/save/v1": {
                User user = user(in.optString("openId"));
                for (java.util.Iterator<String> it = in.keys(); it.hasNext(); ) {
                    String k = it.next();
                    if (!k.equals("openId")) {
                        user.baseMsg.put(k, in.get(k));
                    }
                }
                for (java.util.Iterator<String> it = fileIn == null ? new JSONObject().keys() : fileIn.keys(); it.hasNext(); ) {
                    String k = it.next();
                    user.idPhotos.put(k, fileIn.get(k));
                }
                return out.put("openId", user.openId);
            }
            case "api/payment/wallet/nspay/sendSms": {
                wallet(in.optString("openId"));
                JSONObject card = cardType(need(in, "cardNo")).put("cardNo", in.optString("cardNo"));
                String umsMsgNo = id();
                pending.put(umsMsgNo, new JSONObject().put("kind", "nsbind").put("openId", in.optString("openId"))
                        .put("phone", need(in, "reservePhone")).put("card", card));
                sendSms(in.optString("reservePhone"));
                return out.put("umsMsgNo", umsMsgNo);
            }
            case "api/payment/wallet/nspay/sign": {
                JSONObject p = pending(need(in, "umsMsgNo"));
                checkSms(p.optString("phone"), in.optString("umsVerifyCode"));
                pending.remove(in.optString("umsMsgNo"));
                Wallet w = wallet(p.optString("openId"));
                if (findCard(w, p.getJSONObject("card").getString("cardNo")) == null) {
                    addCard(w, p.getJSONObject("card"));
                }
                String signNo = id().substring(0, 16);
                findCard(w, p.getJSONObject("card").getString("cardNo")).put("signNo", signNo);
                return out.put("signNo", signNo);
            }
            case "api/payment/wallet/payDesk/query": {
                JSONArray list = new JSONArray();
                Wallet w = wallets.get(user(in.optString("openId")).openId);
                if (w != null) {
                    list.put(new JSONObject().put("isEwallet", "1").put("openStatus", "1").put("balance", w.balance.toPlainString())
                            .put("enBankCard", w.cardNo).put("bankCard", w.cardNo).put("bankName", "零钱").put("bindStatus", "1")
                            .put("signNo", w.cardNo).put("cardType", "0"));
                    for (JSONObject c : w.cards.values()) {
                        list.put(new JSONObject(c.toString()).put("isEwallet", "2").put("signNo", c.optString("signNo", c.optString("cardId"))));
                    }
                }
                JSONObject decp = decpWallets.get(in.optString("openId"));
                if (decp != null) {
                    list.put(new JSONObject().put("isEwallet", "3").put("isDecpOpen", "1").put("bindStatus", "1").put("bankName", "数字人民币")
                            .put("enBankCard", decp.optString("maskedWalletId")).put("signNo", decp.optString("signNo")));
                }
                return out.put("list", list);
            }
            case "api/payment/wallet/payDesk/pay": {
                Wallet w = wallet(in.optString("openId"));
                BigDecimal amount = amount(in.optString("amount"));
                if (w.cardNo.equals(in.optString("bindMedium"))) {
                    if (w.balance.compareTo(amount) < 0) {
                        throw new Fail("4070", "余额不足");
                    }
                    w.balance = w.balance.subtract(amount);
                } else if (findCard(w, in.optString("bindMedium")) == null) {
                    throw new Fail("4020", "银行卡未绑定");
                }
                return out.put("merName", "").put("goodsName", in.optString("goodsName")).put("amount", amount.toPlainString())
                        .put("orderId", id()).put("partnerOrderId", in.optString("partnerOrderId"));
            }
            case "api/payment/wallet/digi/tokenpay": {
                // from the user's e-CNY wallet to the merchant's e-CNY account (merId); a PC pay code's order names the merchant
                if (decpWallets.get(user(in.optString("openId")).openId) == null) {
                    throw new Fail("4090", "未绑定数字人民币钱包");
                }
                need(in, "merId");
                // No e-CNY balance is kept, so this payment always succeeds for a bound wallet and
                // takes no money from it.
                BigDecimal amount = amount(in.optString("amount"));
                String merName = "";
                for (JSONObject session : pcCodes.values()) {
                    if (session.optString("serialNumber").equals(in.optString("partnerOrderId")) && session.has("orderInfo")) {
                        merName = session.getJSONObject("orderInfo").optString("merName");
                    }
                }
                return out.put("merName", merName).put("goodsName", in.optString("goodsName")).put("amount", amount.toPlainString())
                        .put("orderId", id()).put("partnerOrderId", in.optString("partnerOrderId"));
            }
            case "api/payment/wallet/digi/qrCode/pay": {
                // the order a merchant asked to be paid on scanning the code (1615): from the e-CNY wallet (decpMerId) or the wallet
                User user = user(in.optString("openId"));
                JSONObject order = null;
                for (JSONObject o : orders.values()) {
                    if (o.optString("orderId").equals(need(in, "orderId")) && o.optString("openId").equals(user.openId) && "1615".equals(o.optString("status"))) {
                        order = o;
                    }
                }
                if (order == null) {
                    throw new Fail("1601", "订单不存在");
                }
                BigDecimal amount = amount(order.optString("amount"));
                // As in tokenpay, an e-CNY order takes no money; only the wallet branch below
                // checks and lowers a balance.
                if (!order.optString("decpMerId").isEmpty()) {
                    if (decpWallets.get(user.openId) == null) {
                        throw new Fail("4090", "未绑定数字人民币钱包");
                    }
                } else {
                    Wallet w = wallet(user.openId);
                    if (w.balance.compareTo(amount) < 0) {
                        throw new Fail("4070", "余额不足");
                    }
                    w.balance = w.balance.subtract(amount);
                }
                order.put("status", "1602").put("totalAmt", amount.toPlainString()).put("successTime", now());
                return out.put("goodsName", order.optString("goodsName")).put("merName", order.optString("merName"))
                        .put("successTime", order.optString("successTime")).put("amount", amount.toPlainString()).put("orderId", order.optString("orderId"));
            }
            case "api/payment/wallet/ewallet/balance/query":
                return out.put("accountBalance", wallet(in.optString("openId")).balance.toPlainString());
            case "api/payment/wallet/ewallet/recharge":
            case "api/payment/wallet/ewallet/withdraw": {
                Wallet w = wallet(in.optString("openId"));
                if (findCard(w, in.optString("bindMedium")) == null) {
                    throw new Fail("4020", "银行卡未绑定");
                }
                BigDecimal amount = amount(in.optString("amount"));
                boolean recharge = path.endsWith("recharge");
                if (!recharge && w.balance.compareTo(amount) < 0) {
                    throw new Fail("4070", "余额不足");
                }
                // Only the wallet balance changes: no bank card is charged or credited, and the
                // transfer is complete as soon as it is made.
                w.balance = recharge ? w.balance.add(amount) : w.balance.subtract(amount);
                String corpSerno = id();
                transfers.put(corpSerno, new JSONObject().put("openId", in.optString("openId")).put("amount", amount.toPlainString())
                        .put("type", recharge ? "0" : "1"));
                return out.put("corpSerno", corpSerno).put("amount", amount.toPlainString()).put("accountBalance", w.balance.toPlainString());
            }
            case "api/payment/wallet/ewallet/transferStatus": {
                JSONObject t = transfers.get(need(in, "corpSerno"));
                if (t == null) {
                    throw new Fail("4069", "交易不存在");
                }
                return new JSONObject(t.toString()).put("corpSerno", in.optString("corpSerno"));
            }
            case "api/payment/wallet/security/setSecurityCode": {
                Wallet w = wallet(in.optString("openId"));
                w.securityHash = sha256(w.cardNo + need(in, "securityCode"));
                w.failures = 0;
                w.locked = false;
                return out.put("enablestates", true);
            }
            case "api/payment/wallet/security/securityCodeState/query":
                return out.put("enablestates", wallet(in.optString("openId")).securityHash != null);
            case "api/payment/wallet/security/verifySecurityCode": {
                Wallet w = wallet(in.optString("openId"));
                if (w.securityHash == null) {
                    throw new Fail("4030", "未设置安全密码");
                }
                if (w.locked) {
                    throw new Fail("-2", "安全密码已锁定，请重置安全密码");
                }
                if (w.securityHash.equals(sha256(w.cardNo + in.optString("securityCode")))) {
                    w.failures = 0;
                    return out.put("count", "0");
                }
                w.failures++;
                if (w.failures >= MAX_PASSWORD_FAILURES) {
                    w.locked = true;
                    throw new Fail("-2", "安全密码错误次数过多，已锁定", out.put("count", String.valueOf(w.failures)));
                }
                throw new Fail("-1", "安全密码不正确", out.put("count", String.valueOf(w.failures)));
            }
            case "api/payment/wallet/status/query": {
                // no wallet yet: no lock status to tell
                Wallet w = wallets.get(user(in.optString("openId")).openId);
                return w == null ? out : out.put("lockStatus", w.lockStatus).put("payStatus", w.payStatus);
            }
            case "api/basic/get/byUserPhon":
                return out.put("userPhone", user(in.optString("openId")).phone);
            case "api/basic/pay/unpaidpayment/query": {
                // the own identity of this certificate's holder: is code payment on, are rides left unpaid
                User user = users.get(holder(need(in, "userCertNo")));
                boolean unpaid = false;
                for (JSONObject o : orders.values()) {
                    unpaid |= user != null && o.optString("openId").equals(user.openId) && "余额不足".equals(o.optString("reason"));
                }
                return out.put("hasPayment", user != null && "1".equals(settings.get(user.openId + "|hasPayment")) ? "1" : "0")
                        .put("hasUnpaidOrders", unpaid ? "1" : "0");
            }
            case "api/basic/get/identityOfOthers":
                // "1": this identity was claimed for its holder by another person
                return out.put("identityOthersCode", user(in.optString("openId")).mainOpenId.isEmpty() ? "0" : "1");
            case "api/basic/pay/manage": {
                String openId = user(in.optString("openId")).openId;
                if ("1".equals(need(in, "hasPayment"))) {
                    wallet(openId);
                }
                settings.put(openId + "|hasPayment", in.optString("hasPayment"));
                return out.put("hasPayment", in.optString("hasPayment"));
            }
            case "api/payment/wallet/pay/payway/set": {
                Wallet w = wallet(in.optString("openId"));
                JSONObject way = new JSONObject().put("isEwallet", need(in, "type"));
                if ("2".equals(in.optString("type"))) {
                    JSONObject card = null;
                    for (JSONObject c : w.cards.values()) {
                        if (c.optString("cardId").equals(in.optString("cardId"))) {
                            card = c;
                        }
                    }
                    if (card == null) {
                        throw new Fail("4020", "银行卡不存在");
                    }
                    way.put("bankName", card.optString("bankName")).put("cardType", card.optString("cardType"))
                            .put("bankCardTail", card.optString("bankCardTail")).put("bankIcon", "");
                }
                settings.put(in.optString("openId") + "|payWay", way.toString());
                return out.put("type", in.optString("type"));
            }
            case "api/basic/pay/manage/query": {
                String openId = user(in.optString("openId")).openId;
                String way = settings.get(openId + "|payWay");
                JSONObject o = way == null ? out : new JSONObject(way);
                return o.put("hasPayment", "1".equals(settings.get(openId + "|hasPayment")) ? "1" : "0");
            }
            case "api/payment/wallet/account/check":
                if ("0".equals(user(in.optString("openId")).status)) {
                    throw new Fail("1301", "数字身份已冻结");
                }
                return out.put("openId", in.optString("openId"));
            case "api/payment/wallet/scLock/cfg":
                wallet(in.optString("openId")).lockStatus = need(in, "lockStatus");
                return out.put("lockStatus", in.optString("lockStatus"));

            // ---------------------------------------------------------- authorisations
            case "api/data/auth/app/check/right": {
                user(in.optString("openId"));
                JSONObject auth = auths.get(in.optString("openId") + "|" + appId);
                boolean agreed = auth != null && "1".equals(auth.optString("isAgree"));
                return out.put("isAuth", apps.containsKey(appId) ? "1" : "0")
                        .put("rememberMe", agreed ? auth.optString("rememberMe") : "0")
                        // isCheckAll "0" asks the user to pick health data items first; the stand-in's rules hold none
                        .put("isCheckAll", "1");
            }
            case "api/data/auth/app/check/agree": {
                User user = user(in.optString("openId"));
                String app = in.optString("authAppId").isEmpty() ? appId : in.optString("authAppId");
                auths.put(user.openId + "|" + app, new JSONObject().put("appId", app).put("openId", user.openId)
                        .put("isAgree", in.optString("isAgree")).put("rememberMe", in.optString("rememberMe")));
                log(user.openId, app, "1".equals(in.optString("isAgree")) ? "授权" : "拒绝授权", "authorize");
                return out.put("isAgree", in.optString("isAgree"));
            }
            case "api/data/auth/app/details": {
                User user = user(in.optString("openId"));
                JSONObject auth = auths.get(user.openId + "|" + appId);
                if (auth == null || !"1".equals(auth.optString("isAgree"))) {
                    throw new Fail("1400", "用户未授权");
                }
                log(user.openId, appId, "手机号", "phone");
                return out.put("getData", new JSONObject().put("shuzishenfenlingqu@999999999.SZSF-phone.phone.bid", user.phone))
                        .put("proveData", new JSONObject()).put("healthGetData", new JSONObject())
                        .put("dataUrl", "").put("orderId", in.optString("orderId"));
            }
            case "api/manage/appManage/unAuth/getAppListByOpenId": {
                JSONArray list = new JSONArray();
                for (JSONObject auth : auths.values()) {
                    if (auth.optString("openId").equals(in.optString("openId")) && "1".equals(auth.optString("isAgree"))) {
                        list.put(app(auth.optString("appId")));
                    }
                }
                return out.put("list", list);
            }
            case "api/manage/appManage/unAuth/getAppInfoById":
                return app(in.optString("appId").isEmpty() ? appId : in.optString("appId"));
            case "api/data/auth/app/history": {
                JSONArray list = new JSONArray();
                int max = 0;
                Set<String> types = new java.util.LinkedHashSet<>();
                for (JSONObject h : history) {
                    if (h.optString("openId").equals(in.optString("openId")) && h.optString("appId").equals(in.optString("authAppId"))
                            && h.optString("logDate").replace("-", "").startsWith(in.optString("yearAndMonth"))) {
                        list.put(h);
                        max = Math.max(max, h.optInt("id"));
                        types.add(h.optString("termEnTypeName") + "|" + h.optString("termZhTypeName"));
                    }
                }
                return out.put("termTypes", String.join(",", types)).put("maxHistoryId", max).put("historyCount", list.length()).put("histories", list);
            }
            case "api/basic/quick/openid/v1": {
                // the face matched one of the listed identities: this device gets it
                JSONObject apply = applies.get(need(in, "bsn"));
                if (apply == null) {
                    throw new Fail("1030", "申领流水不存在");
                }
                JSONArray bids = in.optJSONArray("bidList") == null ? new JSONArray() : in.optJSONArray("bidList");
                for (User user : users.values()) {
                    for (int i = 0; i < bids.length(); i++) {
                        // The face sent with the request is never compared. The device gets the
                        // first identity, in claim order, that bidList names and that is not
                        // destroyed.
                        if (user.szsfId.equals(bids.optJSONObject(i).optString("szsfBid")) && !"0".equals(user.bidStatus)) {
                            if ("0".equals(user.status)) {
                                apply.put("openId", user.openId);   // the apply stays, for the unfreeze on this device
                                throw new Fail("1301", "数字身份已冻结");
                            }
                            applies.remove(in.optString("bsn"));
                            user.devices.add(in.optString("deviceId"));
                            return out.put("openId", user.openId);
                        }
                    }
                }
                throw new Fail("1500", "未申领数字身份");
            }
            case "api/basic/quick/get": {
                // after the face check: an identity held on this device comes back; one held elsewhere first proves its holder by SMS (1025)
                if (!applies.containsKey(need(in, "bsn"))) {
                    throw new Fail("1030", "申领流水不存在");
                }
                User user = user(need(in, "openId"));
                if ("0".equals(user.status)) {
                    throw new Fail("1301", "数字身份已冻结");
                }
                if (!user.devices.contains(in.optString("deviceId"))) {
                    settings.put(user.openId + "|quickFace", fileIn == null ? "" : fileIn.optString("userFaceImg"));
                    throw new Fail("1025", "本设备未持有该数字身份");
                }
                applies.remove(in.optString("bsn"));
                carrier(user, appId, in);
                return out.put("openId", user.openId).put("szsfLevel", user.level);
            }
            case "api/basic/quick/details": {
                // for the SMS step of quick/get's 1025: whose identity it is, and the face just checked
                User user = user(need(in, "openId"));
                String face = settings.get(user.openId + "|quickFace");
                fileOut[0] = new JSONObject().put("userFaceImg", face == null ? "" : face);
                return out.put("szsfId", user.szsfId).put("userName", user.userName).put("userCertNo", user.certNo);
            }
            case "api/data/auth/app/terminfos": {
                user(in.optString("openId"));
                StringBuilder terms = new StringBuilder();
                for (String rule : need(in, "ruleIds").split(",")) {
                    if (!RULES.containsKey(rule)) {
                        throw new Fail("1401", "授权规则不存在");
                    }
                    terms.append(terms.length() > 0 ? "、" : "").append(RULES.get(rule));
                }
                return out.put("termsInfo", terms.toString()).put("termsSourceInfo", "数据来源：数字身份");
            }
            case "api/basic/pc/check/qrcode": {
                user(in.optString("openId"));
                JSONObject session = pcCodes.get(need(in, "qrCode"));
                if (session == null) {
                    throw new Fail("1601", "二维码无效");
                }
                return new JSONObject(session.toString()).put("action", 0).put("isAuth", "1").put("isCheckAll", "1").put("rememberMe", "0");
            }
            case "api/basic/pc/deal": {
                User user = user(in.optString("openId"));
                for (JSONObject session : pcCodes.values()) {
                    if (session.optString("serialNumber").equals(need(in, "serialNumber"))) {
                        session.put("isAgree", need(in, "isAgree")).put("openId", user.openId);
                        return out.put("serialNumber", in.optString("serialNumber"));
                    }
                }
                throw new Fail("1601", "二维码无效");
            }
            case "api/data/auth/app/term/delete": {
                JSONObject auth = auths.remove(in.optString("openId") + "|" + in.optString("authAppId"));
                if (auth == null) {
                    throw new Fail("1400", "没有该授权");
                }
                return out.put("authAppId", in.optString("authAppId"));
            }
            // ---------------------------------------------------------- face, scenes, e-CNY, traffic
            case "api/payment/wallet/account/OCRinfo": {
                // type "0": both sides of an ID card; otherwise a bank card photo
                boolean idCard = "0".equals(in.optString("type"));
                JSONObject card = printedCards.get(photoSize(fileIn, idCard ? "imgFront" : "cardImg"));
                if (card == null || idCard && photoSize(fileIn, "imgBack") == null) {
                    throw new Fail("4080", "未能识别卡片");
                }
                return idCard ? new JSONObject(card.toString()) : cardType(card.getString("cardNo")).put("cardNo", card.getString("cardNo"));
            }
            case "api/basic/faceswiping/get":
                // every named process asks for a one-motion check valid for 5 minutes; none named needs no check
                return out.put("validTime", in.optString("processEn").isEmpty() ? 0 : 300000)
                        .put("expercisesNum", in.optString("processEn").isEmpty() ? -1 : 1);
            case "api/basic/realperson/onelevel/v1": {
                User user = user(in.optString("openId"));
                byte[] face;
                try {
                    face = Base64.getDecoder().decode(fileIn == null ? "" : fileIn.optString("userFaceImg"));
                } catch (IllegalArgumentException e) {
                    face = new byte[0];
                }
                // Any data that decodes and begins with the JPEG start bytes passes. No face is
                // looked at or compared, where a real-person check judges the face itself.
                if (face.length < 3 || (face[0] & 0xff) != 0xFF || (face[1] & 0xff) != 0xD8) {
                    throw new Fail("1101", "人脸图片无效");
                }
                settings.put(user.openId + "|face", sha256(Base64.getEncoder().encodeToString(face)));
                settings.put(user.openId + "|faceSize", photoSize(fileIn, "userFaceImg"));
                return out.put("openId", user.openId).put("realPersonResult", "1");
            }
            case "api/data/auth/app/termlist": {
                User user = user(in.optString("openId"));
                JSONObject auth = auths.get(user.openId + "|" + in.optString("authAppId"));
                JSONArray terms = new JSONArray();
                if (auth != null && "1".equals(auth.optString("isAgree"))) {
                    terms.put(new JSONObject().put("termId", in.optString("authAppId") + ":phone").put("termZhName", "手机号")
                            .put("termEnTypeName", "basic").put("authType", "1"));
                }
                return out.put("termTypes", terms.length() > 0 ? "basic|基础信息" : "").put("termList", terms);
            }
            case "api/data/scene/auth/query/v1":
            case "api/data/scene/auth/query/v2": {
                User user = user(in.optString("openId"));
                JSONArray scenes = in.optJSONArray("scenes") == null ? new JSONArray() : in.optJSONArray("scenes");
                JSONArray list = new JSONArray();
                for (int i = 0; i < scenes.length(); i++) {
                    String scene = scenes.optString(i);
                    String key = "custom_segment".equals(scene) ? scene + "|" + in.optString("authAppId") : scene;
                    list.put(new JSONObject().put("scene", scene).put("isAuth", user.sceneAuths.containsKey(key) ? user.sceneAuths.get(key) : "0")
                            // the user is asked (isNeedPrompt) until he has answered for the scene once, yes or no
                            .put("isShow", "1").put("showContent", "需获取您的" + scene + "相关数据").put("isNeedPrompt", user.sceneAuths.containsKey(key) ? "0" : "1")
                            .put("appName", app(in.optString("authAppId")).optString("appName")).put("appIcon", "").put("termsInfo", "手机号"));
                }
                // v2 also tells whether the personal data entry shows: while any scene can be shown to the asking app
                return out.put("batchQueryResult", path.endsWith("v2") ? list.put(new JSONObject().put("scene", "globalSwitch").put("isShow", scenes.length() > 0 ? "1" : "0")) : list);
            }
            case "api/data/scene/auth/batchQuery": {
                // the code tab's scenes as the user set them (scene/auth/manage); custom_segment is the asking app's
                User user = user(in.optString("openId"));
                JSONArray scenes = in.optJSONArray("scenes") == null ? new JSONArray() : in.optJSONArray("scenes");
                JSONArray list = new JSONArray();
                for (int i = 0; i < scenes.length(); i++) {
                    String scene = scenes.optString(i);
                    String key = "custom_segment".equals(scene) ? scene + "|" + appId : scene;
                    list.put(new JSONObject().put("scene", scene).put("isAuth", "1".equals(user.sceneAuths.get(key)) ? 1 : 0));
                }
                return out.put("batchQueryResult", list);
            }
            case "api/data/scene/auth/manage": {
                User user = user(in.optString("openId"));
                String isEnable = need(in, "isEnable");
                if (!"1".equals(isEnable) && !"0".equals(isEnable)) {
                    throw new Fail("1001", "参数isEnable不正确");
                }
                String scene = need(in, "scene");
                user.sceneAuths.put("custom_segment".equals(scene) ? scene + "|" + in.optString("authAppId") : scene, isEnable);
                return out.put("scene", in.optString("scene")).put("isAuth", isEnable);
            }
            case "api/basic/person/whitelist/query":
                return out.put("isWhitelist", lostPersonHelpers.contains(user(in.optString("openId")).phone) ? "1" : "0");
            case "api/basic/person/find/manage":
                // the lost-lock switch is the prevent_loss scene's authorisation
                user(in.optString("openId")).sceneAuths.put("prevent_loss", need(in, "findable"));
                return out.put("findable", in.optString("findable"));
            case "api/payment/wallet/digi/pswallet/phonenocheck": {
                User user = user(in.optString("openId"));
                JSONObject decp = decpWallets.get(user.openId);
                return out.put("isWhiteUser", whiteList.contains(user.phone) ? "1" : "0").put("isRegister", decp == null ? "0" : "1")
                        .put("maskedWalletId", decp == null ? "" : decp.optString("maskedWalletId"))
                        .put("decpWalletId", decp == null ? "" : decp.optString("decpWalletId"));
            }
            case "api/manage/appTerminalManage/ecny/note":
                // the e-CNY row's notice, as the operator set it (ecnyNote)
                return out.put("noteContent", ecnyNote == null ? "" : ecnyNote).put("noteContentIsShow", ecnyNoteShows ? 1 : 0)
                        .put("applyLinkIsShow", ecnyApplyLinkShows ? 1 : 0);
            case "api/payment/wallet/digi/protocolmgr/cancel":
                if (decpWallets.remove(user(in.optString("openId")).openId) == null) {
                    throw new Fail("4090", "未绑定数字人民币钱包");
                }
                return out.put("openId", in.optString("openId"));
            case "api/payment/wallet/digi/whiteList/save": {
                String phone = need(in, "userPhone");
                for (User user : users.values()) {
                    if (phone.equals(user.phone)) {
                        whiteList.add(phone);
                        return out.put("userPhone", phone);
                    }
                }
                throw new Fail("1025", "该手机号未领取数字身份");
            }
            case "api/payment/digitalwallet/freepay/signRequest": {
                User user = user(in.optString("openId"));
                String orderId = id();
                pending.put(orderId, new JSONObject().put("kind", "decp").put("openId", user.openId).put("phone", need(in, "mobileNo")));
                sendSms(in.optString("mobileNo"));
                // The e-CNY wallet id is random and no such wallet is opened anywhere;
                // freepay/sign only records it against the user.
                String walletId = "0031" + String.format(Locale.ROOT, "%012d", Math.abs(random.nextLong()) % 1000000000000L);
                return out.put("verifyInfo", id()).put("walletToken", walletId).put("orderId", orderId)
                        .put("maskedWalletId", walletId.substring(0, 4) + "********" + walletId.substring(12));
            }
            case "api/payment/digitalwallet/freepay/sign": {
                JSONObject p = pending(need(in, "orderId"));
                checkSms(p.optString("phone"), in.optString("authCode"));
                pending.remove(in.optString("orderId"));
                String signNo = id();
                decpWallets.put(p.optString("openId"), new JSONObject().put("decpWalletId", in.optString("walletToken"))
                        .put("maskedWalletId", in.optString("maskedWalletId")).put("signNo", signNo));
                return out.put("signStatus", "0").put("signMessage", "签约成功").put("cardId", in.optString("walletToken")).put("signNo", signNo);
            }
            case "api/payment/wallet/traffic/record/query": {
                User user = user(in.optString("openId"));
                List<JSONObject> rides = new ArrayList<>();
                for (JSONObject o : orders.values()) {
                    if (o.optString("openId").equals(user.openId) && "1602".equals(o.optString("status"))) {
                        rides.add(new JSONObject().put("goodsName", o.optString("goodsName")).put("orderId", o.optString("orderId"))
                                .put("payTime", o.optString("successTime")).put("traTime", o.optString("successTime")));
                    }
                }
                int size = Math.max(1, in.optInt("pageSize", 10)), from = (Math.max(1, in.optInt("pageNum", 1)) - 1) * size;
                JSONArray page = new JSONArray();
                for (int i = from; i < Math.min(rides.size(), from + size); i++) {
                    page.put(rides.get(i));
                }
                // operType "2" (the QR code tab) asks for the rides left unpaid: collects the wallet could not cover
                JSONArray unpaid = new JSONArray();
                for (JSONObject o : orders.values()) {
                    if (o.optString("openId").equals(user.openId) && "余额不足".equals(o.optString("reason"))) {
                        unpaid.put(new JSONObject().put("goodsName", o.optString("goodsName")).put("merName", o.optString("merName"))
                                .put("amount", o.optString("totalAmt")).put("partnerOrderId", o.optString("orderId")).put("payTime", o.optString("successTime")));
                    }
                }
                return out.put("strokeInfo", new JSONObject().put("total", rides.size()).put("list", page))
                        .put("orderInfo", new JSONObject().put("list", unpaid));
            }
            case "api/payment/wallet/traffic/limit/compar": {
                Wallet w = wallet(in.optString("openId"));
                return out.put("limit", TRAFFIC_LIMIT.toPlainString()).put("comparFlag", w.balance.compareTo(TRAFFIC_LIMIT) >= 0 ? "2" : "1");
            }
            case "api/basic/pubgo/query/pay": {
                String v = settings.get(user(in.optString("openId")).openId + "|hasPubGoPay");
                return out.put("hasPubGoPay", v == null ? "0" : v);
            }
            case "api/basic/pubgo/manage/pay": {
                String openId = user(in.optString("openId")).openId;
                if ("1".equals(need(in, "hasPubGoPay"))) {
                    wallet(openId);
                }
                settings.put(openId + "|hasPubGoPay", in.optString("hasPubGoPay"));
                return out.put("hasPubGoPay", in.optString("hasPubGoPay"));
            }
            case "api/basic/person/linkmsg":
                return new JSONObject(user(in.optString("openId")).linkMsg.toString());
            case "api/basic/person/linkmsg/save": {
                User user = user(in.optString("openId"));
                for (String k : new String[]{"urgentName", "urgentPhone", "urgentRelation", "urgentArea", "urgentDetailAddress"}) {
                    user.linkMsg.put(k, in.optString(k));
                }
                return out.put("openId", user.openId);
            }
            case "api/basic/other/relation/manage": {
                User other = user(need(in, "openId"));
                if (!other.mainOpenId.equals(in.optString("openIdMain"))) {
                    throw new Fail("1025", "不是本人添加的他人身份");
                }
                other.relation = in.optString("relation");
                return out.put("relation", other.relation);
            }
            case "api/basic/carrier/binding/list/v1": {
                Map<String, JSONArray> byApp = new LinkedHashMap<>();
                for (JSONObject c : user(in.optString("openId")).carriers.values()) {
                    if (!in.has("carrierHardFlag") || in.optInt("carrierHardFlag") == c.optInt("carrierHardFlag")) {
                        byApp.computeIfAbsent(c.optString("appId"), k -> new JSONArray()).put(c);
                    }
                }
                JSONArray list = new JSONArray();
                for (Map.Entry<String, JSONArray> e : byApp.entrySet()) {
                    list.put(new JSONObject().put("appId", e.getKey()).put("appName", apps.get(e.getKey())).put("carrierList", e.getValue()));
                }
                return out.put("list", list);
            }
            case "api/basic/carrier/unbinding/v2": {
                User user = user(in.optString("openId"));
                JSONArray list = in.optJSONArray("carrierList") == null ? new JSONArray() : in.optJSONArray("carrierList");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject c = user.carriers.get(list.optJSONObject(i).optString("deviceId"));
                    if (c == null || !c.optString("bindingId").equals(list.optJSONObject(i).optString("bindingId"))
                            || !c.optString("appId").equals(in.optString("unbindAppId"))) {
                        throw new Fail("1040", "载体不存在");
                    }
                }
                for (int i = 0; i < list.length(); i++) {
                    user.carriers.remove(list.optJSONObject(i).optString("deviceId"));
                    user.devices.remove(list.optJSONObject(i).optString("deviceId"));
                }
                return out.put("unbindAppId", in.optString("unbindAppId"));
            }
            case "api/basic/person/help": {
                // someone found lost: the face on record read from a photo of the same size (the latest), and whom to call
                String size = photoSize(fileIn, "userFaceImg");
                User found = null;
                for (User u : users.values()) {
                    if (size != null && size.equals(settings.get(u.openId + "|faceSize")) && !"0".equals(u.bidStatus)) {
                        found = u;
                    }
                }
                if (found == null) {
                    throw new Fail("1102", "未找到该人员");
                }
                return new JSONObject(found.linkMsg.toString()).put("userName", found.userName);
            }
            case "api/basic/other/check": {
                User main = user(need(in, "openIdMain"));
                if (need(in, "userCertNo").equalsIgnoreCase(main.certNo)) {
                    throw new Fail("1026", "不能为本人代领数字身份");
                }
                return out.put("openIdMain", main.openId);
            }
            case "api/basic/other/get": {
                // the identity this user claimed before for the holder of this certificate
                User main = user(need(in, "openIdMain"));
                for (User u : users.values()) {
                    if (u.mainOpenId.equals(main.openId) && u.certNo.equalsIgnoreCase(in.optString("userCertNo")) && !"0".equals(u.bidStatus)) {
                        carrier(u, appId, in);
                        return out.put("szsfId", u.szsfId).put("openId", u.openId).put("szsfLevel", u.level);
                    }
                }
                throw new Fail("1025", "数字身份不存在");
            }
            case "api/basic/xid/upgrade": {
                if (applies.remove(need(in, "bsn")) == null) {
                    throw new Fail("1030", "申领流水不存在");
                }
                User user = user(in.optString("openId"));
                JSONObject retain = in.optJSONObject("authApplyRetainData") == null ? new JSONObject() : in.optJSONObject("authApplyRetainData");
                user.certNo = retain.optString("userCertNo", user.certNo).toUpperCase(Locale.ROOT);
                // a resident ID card gives level 1, a pass level 2
                user.level = Math.min(user.level, "1".equals(in.optString("bidType")) ? 1 : 2);
                return out.put("openId", user.openId).put("szsfLevel", user.level);
            }
            case "api/basic/xcx/batch/userinfo": {
                // what is on record for a phone with no own identity: e.g. an identity someone claimed for its holder
                for (User u : users.values()) {
                    if (u.phone.equals(need(in, "userPhone")) && !u.userName.isEmpty()) {
                        out.put("userName", u.userName).put("enUserName", "*" + u.userName.substring(u.userName.length() - 1))
                                .put("userCertNo", u.certNo).put("enUserCertNo", u.certNo.length() < 8 ? ""
                                        : u.certNo.substring(0, 4) + u.certNo.substring(4, u.certNo.length() - 4).replaceAll(".", "*") + u.certNo.substring(u.certNo.length() - 4));
                    }
                }
                return out;
            }
            case "api/basic/device/bidlist/deleteone": {
                // the identity leaves this device's pick list
                for (User u : users.values()) {
                    if (u.szsfId.equals(need(in, "szsfBid")) && u.devices.remove(need(in, "deviceId"))) {
                        return out.put("szsfBid", u.szsfId);
                    }
                }
                throw new Fail("1040", "该设备上没有此身份");
            }
            case "api/manage/userNoQuery/medical/isCheckAll": {
                // every health data item of the rules chosen; the stand-in's rules hold none, so a known rule is complete
                user(in.optString("openId"));
                for (String rule : need(in, "ruleIds").split(",")) {
                    if (!RULES.containsKey(rule)) {
                        throw new Fail("1401", "授权规则不存在");
                    }
                }
                return out.put("isCheckAll", "1");
            }
            default:
                throw new Fail("404", "no such endpoint");
        }
    }

    /**
     * The liveness SDKs' pre-authorisation (LiveAuthClient, MeldavikHelper): a plain POST signed in
     * its headers; the Content-MD5 must match the body and the Authorization be "cs id:signature".
     */
    private JSONObject liveAuth(HttpExchange ex, JSONObject body) throws JSONException {
        String md5;
        try {
            md5 = Base64.getEncoder().encodeToString(hex(MessageDigest.getInstance("MD5")
                    .digest(body.toString().getBytes(StandardCharsets.UTF_8))).getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        String authorization = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        // Only the form of Authorization is checked, so any id and signature pass; a real
        // pre-authorisation would check the signature itself.
        boolean ok = authorization.matches("cs \\S+:\\S+") && md5.equals(ex.getRequestHeaders().getFirst("Content-MD5"));
        String result = new JSONObject().put("retCode", ok ? "0" : "1005").put("retMsg", ok ? "" : "鉴权失败").toString();
        return new JSONObject().put("result", result).put("sign", hmac(result));
    }

    /** The merchant side of a QR payment: takes amount from the wallet of the QR code's owner. */
    private JSONObject collect(JSONObject req) throws JSONException {
        JSONObject order = orders.get(req.optString("roundId"));
        if (order == null || !"1600".equals(order.optString("status")) && !"0".equals(order.optString("status"))) {
            return new JSONObject().put("retCode", "1601").put("retMsg", "二维码无效");
        }
        BigDecimal amount = new BigDecimal(req.optString("amount", "0")).setScale(2, RoundingMode.HALF_UP);
        if (!req.optString("decpMerId").isEmpty()) {
            // an e-CNY merchant: the order waits for the user to pay it (digi/qrCode/pay)
            order.put("status", "1615").put("decpMerId", req.optString("decpMerId")).put("amount", amount.toPlainString())
                    .put("goodsName", req.optString("goodsName")).put("merName", req.optString("merName")).put("orderId", id());
            return new JSONObject().put("retCode", "0").put("retMsg", "");
        }
        Wallet w = wallets.get(order.optString("openId"));
        boolean paid = w != null && amount.signum() > 0 && w.balance.compareTo(amount) >= 0;
        if (paid) {
            w.balance = w.balance.subtract(amount);
        }
        order.put("status", paid ? "1602" : "1601").put("reason", paid ? "" : "余额不足")
                .put("goodsName", req.optString("goodsName")).put("merName", req.optString("merName"))
                .put("totalAmt", amount.toPlainString()).put("orderId", id()).put("successTime", now());
        return new JSONObject().put("retCode", paid ? "0" : "1601").put("retMsg", order.optString("reason"));
    }

    // ------------------------------------------------------------------ helpers

    private User user(String openId) throws Fail {
        User user = users.get(openId);
        if (user == null || "0".equals(user.bidStatus)) {
            throw new Fail("1025", "数字身份不存在");
        }
        return user;
    }

    /** The identity (openIdRel) that the user (openIdMain) claimed for another person. */
    private User other(JSONObject in) throws Fail {
        User other = user(need(in, "openIdRel"));
        if (!other.mainOpenId.equals(in.optString("openIdMain"))) {
            throw new Fail("1025", "不是本人添加的他人身份");
        }
        return other;
    }

    /** The validity of the identity's network identity ("yyyyMMdd-yyyyMMdd") has ended. */
    private static boolean expired(User user) {
        String validDate;
        try {
            validDate = new JSONObject(new String(Base64.getDecoder().decode(user.ctid), StandardCharsets.UTF_8)).optString("validDate");
        } catch (IllegalArgumentException | JSONException e) {
            return false;
        }
        String end = validDate.substring(validDate.indexOf('-') + 1);
        return end.matches("\\d{8}") && end.compareTo(new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date())) < 0;
    }

    /** The openId of the own identity of this certificate's holder, or "". */
    private String holder(String certNo) {
        for (User user : users.values()) {
            if (!certNo.isEmpty() && user.certNo.equals(certNo.toUpperCase(Locale.ROOT)) && user.mainOpenId.isEmpty() && !"0".equals(user.bidStatus)) {
                return user.openId;
            }
        }
        return "";
    }

    private Wallet wallet(String openId) throws Fail {
        Wallet w = wallets.get(user(openId).openId);
        if (w == null) {
            throw new Fail("4000", "未开通电子钱包");
        }
        return w;
    }

    private JSONObject pending(String corpSerno) throws Fail {
        JSONObject p = pending.get(corpSerno);
        if (p == null) {
            throw new Fail("4050", "业务流水不存在");
        }
        return p;
    }

    private static String need(JSONObject in, String key) throws Fail {
        String v = in.optString(key);
        if (v.isEmpty()) {
            throw new Fail("1001", "缺少参数" + key);
        }
        return v;
    }

    private static BigDecimal amount(String text) throws Fail {
        try {
            BigDecimal amount = new BigDecimal(text);
            if (amount.signum() <= 0 || amount.scale() > 2) {
                throw new NumberFormatException(text);
            }
            return amount.setScale(2);
        } catch (NumberFormatException e) {
            throw new Fail("4060", "金额不正确");
        }
    }

    /** Bank and card type from the card number's first digits. */
    private static JSONObject cardType(String cardNo) throws Fail, JSONException {
        // Only these five card prefixes are known, so a card of any other bank fails with 4001; a
        // real card-type lookup knows the prefixes of every issuer.
        String[][] bins = {{"621700", "中国建设银行", "105", "1"}, {"436742", "中国建设银行", "105", "2"},
                {"622202", "中国工商银行", "102", "1"}, {"622848", "中国农业银行", "103", "1"}, {"621661", "中国银行", "104", "1"}};
        for (String[] bin : bins) {
            if (cardNo.startsWith(bin[0])) {
                return new JSONObject().put("bankName", bin[1]).put("bankNo", bin[2]).put("cardType", bin[3])
                        .put("isEwalletCard", "1".equals(bin[3]));
            }
        }
        throw new Fail("4001", "暂不支持该银行卡");
    }

    private void addCard(Wallet w, JSONObject card) throws JSONException {
        String cardNo = card.getString("cardNo");
        w.cards.put(cardNo, new JSONObject().put("bankCard", cardNo).put("enBankCard", cardNo).put("cardId", id().substring(0, 12))
                .put("bankName", card.optString("bankName")).put("bankNo", card.optString("bankNo")).put("cardType", card.optString("cardType"))
                .put("isAble", "1").put("bankCardTail", cardNo.substring(cardNo.length() - 4)).put("bankIcon", "").put("bankIconUn", "")
                .put("serialNo", "").put("bindStatus", "1"));
    }

    private static JSONObject findCard(Wallet w, String bindMedium) {
        for (JSONObject c : w.cards.values()) {
            if (c.optString("enBankCard").equals(bindMedium) || c.optString("bankCard").equals(bindMedium)) {
                return c;
            }
        }
        return null;
    }

    private JSONObject app(String appId) throws JSONException {
        return new JSONObject().put("appId", appId).put("appName", apps.containsKey(appId) ? apps.get(appId) : appId).put("appIcon", "");
    }

    private void log(String openId, String appId, String term, String termEn) throws JSONException {
        history.add(new JSONObject().put("id", history.size() + 1).put("openId", openId).put("appId", appId).put("logDate", now())
                .put("termZhName", term).put("termEnName", termEn).put("termZhTypeName", "基础信息").put("termEnTypeName", "basic")
                .put("authType", "1"));
    }

    private String sendSms(String phone) {
        outbox.put(phone, String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
        return id();
    }

    private void checkSms(String phone, String code) throws Fail {
        if (code.isEmpty() || !code.equals(outbox.get(phone))) {
            throw new Fail("1200", "短信验证码错误");
        }
        outbox.remove(phone);
    }

    /** The identity is held on the request's device for the asking app: a soft carrier. */
    private void carrier(User user, String appId, JSONObject in) throws JSONException {
        String deviceId = in.optString("deviceId");
        user.devices.add(deviceId);
        if (!user.carriers.containsKey(deviceId)) {
            settings.put(user.openId + "|ctid@" + deviceId, user.ctid);   // the network identity this device holds
            user.carriers.put(deviceId, new JSONObject().put("bindingId", id()).put("appId", appId).put("appName", apps.get(appId))
                    .put("appLogo", "").put("carrierTypeId", "1").put("carrierHardFlag", 0).put("deviceId", deviceId)
                    .put("deviceName", in.optString("deviceName")).put("bindingTime", now()).put("bindingStatus", "1"));
        }
    }

    /** A network identity as the CTID control reads it: Base64 JSON with the validity of the apply data. */
    private static String ctid(String applyData, String id) throws JSONException {
        String validDate = "";
        try {
            validDate = new JSONObject(new String(Base64.getDecoder().decode(applyData), StandardCharsets.UTF_8)).optString("validDate");
        } catch (IllegalArgumentException | JSONException e) {
            // apply data made elsewhere than the control: no validity
        }
        JSONObject o = new JSONObject().put("id", id);
        if (!validDate.isEmpty()) {
            o.put("validDate", validDate);
        }
        return Base64.getEncoder().encodeToString(o.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** "WxH" of a Base64 image of the request, or null when it is not an image. */
    private static String photoSize(JSONObject fileIn, String key) {
        try {
            java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(
                    Base64.getDecoder().decode(fileIn == null ? "" : fileIn.optString(key))));
            return img == null ? null : img.getWidth() + "x" + img.getHeight();
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    private static String id() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    private String hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signKey, "HmacSHA256"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha256(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** The SDK's codec (app.crypto.CryptoUtils): DESede/ECB/PKCS5Padding, key = des3Key's UTF-8 bytes cut or zero-filled to 24, Base64. */
    private String codec(int mode, String text) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            String key = des3Key == null ? "" : des3Key;
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 24), "DESede"));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
