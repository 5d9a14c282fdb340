/*
 * Runs each business request through a three-step signed exchange: fetch a signature from the
 * configured sign server, post the encoded payload plus that signature to the business URL, then
 * optionally post the returned data and signature to the verify server before handing decoded JSON
 * to the caller. Three public entry families (JSON, object and string callbacks) share one
 * pattern: a requestSign method builds the sign parameters, a handleSignResponse method calls the
 * business endpoint, and a postVerify method checks the reply. All of them share the singleton's
 * signUrl, verifyUrl, loading dialog and dismissOnFinish flag, so overlapping requests see each
 * other's writes to these fields. Transport and parse failures are reported with code "-1000".
 */
package app.identity.auth;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.crypto.CryptoUtils;
import app.http.HttpClient;
import app.http.callback.HttpCallback;
import app.http.request.RequestBuilder;
import app.http.response.HttpResponse;
import app.logging.LogUtils2;
import app.logging.ToastUtils;
import app.time.TimeUtils;

import com.lorriren.xaid.common.XaidApplication;
import com.lorriren.xaid.common.utils.dialog.XaidLoadProgressDialog;
import com.meldavik.http.okhttp.HttpException;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used through the shared instance from getInstance, so every field below is process-wide state
 * overwritten by whichever request ran last.
 */
public class SignVerifier {
    public String signUrl;//签名接口地址
    public String verifyUrl;//验签接口地址
    public String loadingMessage;//进度弹出框信息
    /**
     * Holds the dialog only while it is showing; dismissLoading sets it back to null, and
     * showLoading replaces it.
     */
    public XaidLoadProgressDialog loadingDialog;
    public boolean dismissOnFinish;//为true时对业务接口返回的数据再做一次验签

    public interface StringCallback {
        void onSuccess(String action, String code, String message, String data, String attach);

        void onError(String action, String attach, String code, String message);
    }

    public interface JsonCallback {
        void onSuccess(String code, String message, JSONObject data, JSONObject attach);

        void onError(String code, String message);
    }

    public interface ObjectCallback {
        void onSuccess(JSONObject data, JSONObject attach);

        void onError(String code, String message);
    }

    public SignVerifier() {
    }

    /**
     * The nested holder creates the single instance once, when the holder class is first loaded.
     */
    public static class SingletonHolder {
        public static final SignVerifier INSTANCE = new SignVerifier();

        public static SignVerifier getInstance() {
            return INSTANCE;
        }
    }

    public static SignVerifier getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Converts a failure into a user-facing message. A null exception gives "", a timeout or
     * unknown-host error gives a fixed retry hint, an HttpException gives its own message(), and
     * anything else gives getMessage(), which may be null. The url argument does not affect the
     * result.
     */
    public final String describeError(String url, Exception exc) {
        if (exc != null) {
            if (exc instanceof SocketTimeoutException) {
                return "网络请求超时，请重试";
            }
            return exc instanceof UnknownHostException ? "网络未连接，请联网后重试" : exc instanceof HttpException ? ((HttpException) exc).message() : exc.getMessage();
        }
        return "";
    }

    /**
     * Always sends channel 1 and always verifies the business reply when it carries data, whatever
     * dismissOnFinish holds. The url parameter is the business endpoint that receives the signed
     * payload once the sign server replies.
     */
    public void requestSignWithJsonCallback(final Context context, final boolean showLoading, final boolean dismissAfterRequest, final String url, final JSONObject dataObject, final JSONObject attachObject, final JsonCallback jsonCallback) {
        if (showLoading) {
            showLoading(context);
        }
        // appId, orgId and both server URLs come from static application fields, so they must be
        // set before any request is made.
        String appId = XaidApplication.appId;
        String orgId = XaidApplication.orgId;
        this.signUrl = XaidApplication.signServerUrl;
        this.verifyUrl = XaidApplication.verifyServerUrl;
        // If either server URL is empty, the method only logs and returns: no callback fires, and
        // a dialog opened just above stays on screen.
        if (TextUtils.isEmpty(this.signUrl) || TextUtils.isEmpty(this.verifyUrl)) {
            LogUtils2.logWarn("签名或验签地址不能为空");
            return;
        }
        String timestamp = TimeUtils.format("yyyy-MM-dd HH:mm:ss");
        // A UUID string is 36 characters with four dashes, so msgId ends up as 32 hex characters,
        // giving each request its own message id.
        String msgId = UUID.randomUUID().toString().replace("-", "");
        // This map is sent to the sign server and is then reused as the business request body,
        // with sign, data and file added to it later.
        final HashMap params = new HashMap();
        params.put("appId", appId);
        params.put("msgId", msgId);
        params.put("orgId", orgId);
        params.put("channel", 1);
        params.put("timestamp", timestamp);
        JSONObject requestBody = new JSONObject(params);
        // The sign request body holds only appId, msgId, orgId, channel and timestamp; the
        // business data itself is not sent to the sign server.
        HttpClient.getInstance().url(this.signUrl).body(requestBody.toString()).build().enqueue(new HttpCallback() {
            @Override
            public void onFailure(HttpResponse httpResponse, Exception exc, int i) {
                SignVerifier.this.dismissLoading();
                jsonCallback.onError("-1000", describeError(signUrl, exc));
            }

            @Override
            public void onResponse(String response, int i) {
                handleSignResponseWithJsonCallback(response, params, url, dataObject, attachObject, jsonCallback, dismissAfterRequest);
            }
        });
    }

    /**
     * Handles the sign server's reply. A retCode of "0" causes the business call. Any other code
     * goes to onError unchanged, and an unparseable reply goes to onError with "-1000" and an
     * empty message.
     */
    public final void handleSignResponseWithJsonCallback(String response, final HashMap<String, Object> hashMap, final String url, final JSONObject dataObject, final JSONObject attachObject, final JsonCallback jsonCallback, final boolean dismissAfterVerify) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException above leaves jsonObject null, so this branch is the parse-failure path.
        if (jsonObject == null) {
            dismissLoading();
            jsonCallback.onError("-1000", "");
            return;
        }
        String retCode = jsonObject.optString("retCode");
        String retMsg = jsonObject.optString("retMsg");
        if ("0".equals(retCode)) {
            // 获取sign
            String sign = jsonObject.optString("sign");
            RequestBuilder requestBuilder = HttpClient.getInstance().url(url);
            // The business server receives the same appId, msgId, orgId, channel and timestamp
            // that were signed, plus the signature, so it can check them against each other.
            hashMap.put("sign", sign);
            // 拼装data
            if (dataObject != null) {
                // The payload is sent as the CryptoUtils-encoded text of the JSON. With no
                // payload, data is the empty string rather than being absent.
                hashMap.put("data", CryptoUtils.getInstance().encode(dataObject.toString()));
            } else {
                hashMap.put("data", "");
            }
            // 放入file
            if (attachObject != null) {
                hashMap.put("file", attachObject);
            }
            // 请求业务接口
            requestBuilder.body(new JSONObject(hashMap).toString()).build().enqueue(new HttpCallback() {
                @Override
                public void onResponse(String responseBody, int i) {
                    try {
                        // The business reply is expected to wrap its real answer as a JSON string
                        // in "result", next to a "sign" over it. If "result" is missing, optString
                        // returns "" and the JSONObject constructor throws, which reaches the
                        // catch below.
                        JSONObject resultJson = new JSONObject(responseBody);
                        String result = resultJson.optString("result");
                        String responseSign = resultJson.optString("sign");
                        JSONObject verifyResultJson = new JSONObject(result);
                        // Unlike the object and string paths, this retCode is not checked here; it
                        // is passed unchanged to onSuccess, so the caller must inspect it.
                        String verifyRetCode = verifyResultJson.optString("retCode");
                        String verifyRetMsg = verifyResultJson.optString("retMsg");
                        String data = verifyResultJson.optString("data");
                        JSONObject file = verifyResultJson.optJSONObject("file");
                        String dataDecrypt = CryptoUtils.getInstance().decode(data);
                        // A decoded value that is empty, the two-character text "" (a JSON empty
                        // string) or the word null counts as no data, so the verify step is
                        // skipped.
                        if (!TextUtils.isEmpty(dataDecrypt) && !dataDecrypt.equals("\"\"") && !dataDecrypt.equals("null")) {
                            HashMap wrapperMap = new HashMap();
                            // The verify server gets the still-encoded data together with the
                            // business server's signature, not the decoded text.
                            wrapperMap.put("data", data);
                            wrapperMap.put("sign", responseSign);
                            JSONObject joSignCode = new JSONObject(wrapperMap);
                            postVerifyWithJsonCallback(verifyRetCode, verifyRetMsg, dataDecrypt, file, joSignCode, jsonCallback, dismissAfterVerify);
                        } else {
                            // On success the dialog is closed only when dismissAfterVerify is
                            // true, which lets a caller keep it open while chaining another
                            // request. Every error path closes it unconditionally.
                            if (dismissAfterVerify) {
                                dismissLoading();
                            }
                            // The data argument is null here, while attach may still hold the
                            // "file" object from the result.
                            jsonCallback.onSuccess(verifyRetCode, verifyRetMsg, null, file);
                        }

                    } catch (JSONException e2) {
                        dismissLoading();
                        e2.printStackTrace();
                        jsonCallback.onError("-1000", describeError(url, e2));
                    }
                }

                @Override
                public void onFailure(HttpResponse httpResponse, Exception e2, int i) {
                    dismissLoading();
                    jsonCallback.onError("-1000", describeError(url, e2));
                }
            });
        } else {
            //签名接口响应状态码不为0时，回调到业务层
            dismissLoading();
            // The sign server's own retCode and retMsg reach the caller directly, unlike transport
            // errors, which use "-1000".
            jsonCallback.onError(retCode, retMsg);
        }
    }

    /**
     * Posts wrapperObject ({data, sign}) to verifyUrl. Only when that server answers retCode "0"
     * is the already-decoded json parsed and delivered, along with the business call's code and
     * message. json must hold a JSON object; a bare array or scalar throws and ends in onError
     * with "-1000".
     */
    public final void postVerifyWithJsonCallback(String code, String message, String json, final JSONObject attachObject, JSONObject wrapperObject, final JsonCallback callback, boolean dismiss) {
        final String verifyCode = code;
        final String verifyMessage = message;
        final String dataJson = json;
        final boolean dismissLoading = dismiss;
        // verifyUrl is read from the field when this runs, so a request started in between can
        // change the endpoint used here.
        HttpClient.getInstance().url(this.verifyUrl).body(wrapperObject.toString()).build().enqueue(new HttpCallback() {
            @Override
            public void onResponse(String response, int i) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String retCode = jsonObject.optString("retCode");
                    String retMsg = jsonObject.optString("retMsg");
                    if ("0".equals(retCode)) {
                        JSONObject dataObject = new JSONObject(dataJson);
                        if (dismissLoading) {
                            dismissLoading();
                        }
                        callback.onSuccess(verifyCode, verifyMessage, dataObject,attachObject);
                    } else {
                        // On a verify rejection the caller receives the verify server's code and
                        // message, not the business result's.
                        dismissLoading();
                        callback.onError(retCode, retMsg);
                    }
                } catch (JSONException e) {
                    dismissLoading();
                    e.printStackTrace();
                    callback.onError("-1000", describeError(verifyUrl, e));
                }
            }

            @Override
            public void onFailure(HttpResponse httpResponse, Exception e, int i) {
                dismissLoading();
                callback.onError("-1000", describeError(verifyUrl, e));
            }
        });
    }

    /**
     * The loadingMessage parameter is used as the business endpoint URL in the handler and as the
     * url argument to describeError; it is not the dialog text, which comes from the
     * loadingMessage field.
     */
    public void requestSignWithObjectCallback(final Context context, final int channel, final boolean showLoading, final boolean dismissAfterRequest, final String loadingMessage, final JSONObject dataObject, final JSONObject attachObject, final ObjectCallback callback) {
        if (showLoading) {
            showLoading(context);
        }
        String appId = XaidApplication.appId;
        String orgId = XaidApplication.orgId;
        this.signUrl = XaidApplication.signServerUrl;
        this.verifyUrl = XaidApplication.verifyServerUrl;
        if (TextUtils.isEmpty(this.signUrl) || TextUtils.isEmpty(this.verifyUrl)) {
            // Unlike the JSON variant, an empty server URL shows a toast; in every variant no
            // callback fires in this case.
            ToastUtils.showText("签名或验签地址不能为空");
            return;
        }
        String timestamp = TimeUtils.format("yyyy-MM-dd HH:mm:ss");
        String msgId = UUID.randomUUID().toString().replace("-", "");
        final HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("appId", appId);
        paramsMap.put("msgId", msgId);
        paramsMap.put("orgId", orgId);
        paramsMap.put("channel", channel);
        paramsMap.put("timestamp", timestamp);
        // Captures the verify flag at request time, because the wrapper methods set the field just
        // before calling this and another call may change it while the sign request is in flight.
        final boolean verifyData = this.dismissOnFinish;
        final JSONObject signParamsJson = new JSONObject(paramsMap);
        HttpClient.getInstance()
                .url(this.signUrl)
                .body(signParamsJson.toString())
                .build()
                .enqueue(new HttpCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        // Restores the captured value to the field before the handler reads it, so
                        // the handler decides on the value set when this request started.
                        dismissOnFinish = verifyData;
                        handleSignResponseWithObjectCallback(response, paramsMap, loadingMessage, dataObject, attachObject, callback, dismissAfterRequest);
                    }

                    @Override
                    public void onFailure(HttpResponse response, Exception e, int id) {
                        dismissLoading();
                        // describeError ignores its first argument, so passing the business URL
                        // here does not change the message.
                        callback.onError("-1000", describeError(loadingMessage, e));
                    }
                });
    }

    /**
     * Same sign-then-business flow as the JSON handler. Here the business retCode must be "0"
     * before any data is read, and the verify round trip happens only when dismissOnFinish was
     * true.
     */
    public final void handleSignResponseWithObjectCallback(String response, final HashMap<String, Object> paramsMap, final String loadingMessage, final JSONObject dataObject, final JSONObject attachObject, final ObjectCallback callback, final boolean dismissAfterVerify) {
        final boolean verifyData = dismissOnFinish;
        JSONObject signResultJson = null;
        try {
            signResultJson = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (signResultJson == null) {
            dismissLoading();
            callback.onError("-1000", "");
            return;
        }
        final String retCode = signResultJson.optString("retCode");
        final String retMsg = signResultJson.optString("retMsg");
        if ("0".equals(retCode)) {
            final String sign = signResultJson.optString("sign");
            // Builds the business call to the URL that came in as loadingMessage.
            RequestBuilder requestBuilder = HttpClient.getInstance().url(loadingMessage);
            paramsMap.put("sign", sign);
            if (dataObject != null) {
                paramsMap.put("data", CryptoUtils.getInstance().encode(dataObject.toString()));
            } else {
                paramsMap.put("data", "");
            }
            if (attachObject != null) {
                paramsMap.put("file", attachObject);
            }
            requestBuilder
                    .body(new JSONObject(paramsMap).toString())
                    .build()
                    .enqueue(new HttpCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject resultJson = new JSONObject(response);
                                String result = resultJson.optString("result");
                                String resultSign = resultJson.optString("sign");
                                JSONObject verifyResultJson = new JSONObject(result);
                                String retCode = verifyResultJson.optString("retCode");
                                String retMsg = verifyResultJson.optString("retMsg");
                                // A non-zero business retCode skips decoding entirely and passes
                                // that code and message to onError.
                                if ("0".equals(retCode)) {
                                    String data = verifyResultJson.optString("data");
                                    JSONObject attach = verifyResultJson.optJSONObject("file");
                                    String dataDecrypt = CryptoUtils.getInstance().decode(data);
                                    if (!TextUtils.isEmpty(dataDecrypt) && !dataDecrypt.equals("\"\"") && !dataDecrypt.equals("null")) {
                                        // With verification off, the decoded text is parsed and
                                        // delivered straight away; the business server's signature
                                        // is not checked.
                                        if (verifyData) {
                                            HashMap wrapperMap = new HashMap();
                                            wrapperMap.put("data", data);
                                            wrapperMap.put("sign", resultSign);
                                            JSONObject wrapperObj = new JSONObject(wrapperMap);
                                            postVerifyWithObjectCallback(dataDecrypt, attach, wrapperObj, callback, dismissAfterVerify);
                                        } else {
                                            if (dismissAfterVerify) {
                                                dismissLoading();
                                            }
                                            // The decoded data must be a JSON object; otherwise
                                            // the JSONException reaches the catch and the caller
                                            // gets "-1000".
                                            JSONObject dataJson = new JSONObject(dataDecrypt);
                                            callback.onSuccess(dataJson, attach);
                                        }
                                    } else {
                                        if (dismissAfterVerify) {
                                            dismissLoading();
                                        }
                                        callback.onSuccess(null, attach);
                                    }
                                } else {
                                    dismissLoading();
                                    callback.onError(retCode, retMsg);
                                }
                            } catch (JSONException e) {
                                dismissLoading();
                                e.printStackTrace();
                                callback.onError("-1000", describeError(loadingMessage, e));
                            }
                        }

                        @Override
                        public void onFailure(HttpResponse response, Exception e, int id) {
                            dismissLoading();
                            callback.onError("-1000", describeError(loadingMessage, e));
                        }
                    });
        } else {
            dismissLoading();
            callback.onError(retCode, retMsg);
        }
    }

    /**
     * Object-callback counterpart of postVerifyWithJsonCallback. On success it reports only the
     * parsed data and attach, without any code or message.
     */
    public final void postVerifyWithObjectCallback(final String dataDecrypt, final JSONObject attach, JSONObject verifyParams, final ObjectCallback callback, final boolean dismissAfterVerify) {
        HttpClient.getInstance()
                .url(this.verifyUrl)
                .body(verifyParams.toString())
                .build()
                .enqueue(new HttpCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String retCode = jsonObject.optString("retCode");
                            String retMsg = jsonObject.optString("retMsg");
                            if ("0".equals(retCode)) {
                                // Parsing happens only after the verify server accepts, so an
                                // invalid payload is never delivered even if it would parse.
                                JSONObject data = new JSONObject(dataDecrypt);
                                if (dismissAfterVerify) {
                                    dismissLoading();
                                }
                                callback.onSuccess(data, attach);
                            } else {
                                dismissLoading();
                                callback.onError(retCode, retMsg);
                            }
                        } catch (JSONException e) {
                            dismissLoading();
                            e.printStackTrace();
                            callback.onError("-1000", describeError(verifyUrl, e));
                        }
                    }

                    @Override
                    public void onFailure(HttpResponse response, Exception e, int id) {
                        dismissLoading();
                        callback.onError("-1000", describeError(verifyUrl, e));
                    }
                });
    }

    /**
     * String-callback entry point. action is not sent anywhere; it is only echoed back in every
     * callback so a caller can tell its requests apart. As in the object variant, loadingMessage
     * is the business endpoint URL.
     */
    public void requestSignWithStringCallback(final Context mInstence, final String action, final int channel, final boolean showLoading, final boolean dismissAfterRequest, final String loadingMessage, final JSONObject dataObject, final JSONObject wrapperObject, final StringCallback callback) {
        if (showLoading) {
            showLoading(mInstence);
        }
        String appId = XaidApplication.appId;
        String orgId = XaidApplication.orgId;
        this.signUrl = XaidApplication.signServerUrl;
        this.verifyUrl = XaidApplication.verifyServerUrl;
        if (TextUtils.isEmpty(this.signUrl) || TextUtils.isEmpty(this.verifyUrl)) {
            ToastUtils.showText("签名或验签地址不能为空");
            return;
        }
        String timestamp = TimeUtils.format("yyyy-MM-dd HH:mm:ss");
        String msgId = UUID.randomUUID().toString().replace("-", "");
        final HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("appId", appId);
        parameters.put("msgId", msgId);
        parameters.put("orgId", orgId);
        parameters.put("channel", channel);
        parameters.put("timestamp", timestamp);
        // Captured here and restored in onResponse, for the same reason as in
        // requestSignWithObjectCallback.
        final boolean verifyData = this.dismissOnFinish;
        JSONObject signRequestBody = new JSONObject(parameters);
        HttpClient.getInstance()
                .url(this.signUrl)
                .body(signRequestBody.toString())
                .build()
                .enqueue(new HttpCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        dismissOnFinish = verifyData;
                        handleSignResponseWithStringCallback(response, action, parameters, loadingMessage, dataObject, wrapperObject, callback, dismissAfterRequest);
                    }

                    @Override
                    public void onFailure(HttpResponse response, Exception e, int id) {
                        dismissLoading();
                        // The attach slot of onError is "" for transport failures.
                        callback.onError(action, "", "-1000", describeError(loadingMessage, e));
                    }
                });
    }

    /**
     * Unlike the other two handlers, one try block covers parsing the sign reply as well, so a
     * malformed sign response gives onError with "-1000" and describeError's message rather than
     * an empty one.
     */
    public final void handleSignResponseWithStringCallback(String response, final String action, final HashMap<String, Object> parameters, final String loadingMessage, final JSONObject dataObject, JSONObject attachObj, final StringCallback callback, final boolean dismissAfterVerify) {
        final boolean verifyData = dismissOnFinish;
        try {
            JSONObject signResult = new JSONObject(response);
            final String retCode = signResult.optString("retCode");
            final String retMsg = signResult.optString("retMsg");
            if ("0".equals(retCode)) {
                final String sign = signResult.optString("sign");
                final String action_v1 = action;
                // As in the object handler, the URL comes from the loadingMessage parameter.
                RequestBuilder requestBuilder = HttpClient.getInstance().url(loadingMessage);
                parameters.put("sign", sign);
                if (dataObject != null) {
                    LogUtils2.logDebug("dataObject===" + dataObject.toString());
                    // Changes the caller's own dataObject: any carrierTypeId it already holds is
                    // replaced by 1 before encoding, and a missing key is not added.
                    if (dataObject.has("carrierTypeId")) {
                        dataObject.put("carrierTypeId", 1);
                    }
                    LogUtils2.logDebug("dataObject change===" + dataObject.toString());
                    parameters.put("data", CryptoUtils.getInstance().encode(dataObject.toString()));
                } else {
                    parameters.put("data", "");
                }
                if (attachObj != null) {
                    parameters.put("file", attachObj);
                }
                requestBuilder
                        .body(new JSONObject(parameters).toString())
                        .build()
                        .enqueue(new HttpCallback() {
                            @Override
                            public void onResponse(String response, int id) {
                                try {
                                    JSONObject verifyResult = new JSONObject(response);
                                    String result = verifyResult.optString("result");
                                    String sign = verifyResult.optString("sign");
                                    JSONObject resultMap = new JSONObject(result);
                                    String retCode = resultMap.optString("retCode");
                                    String retMsg = resultMap.optString("retMsg");
                                    String data = resultMap.optString("data");
                                    // Decoding happens before the retCode check so that the
                                    // decoded text can also be passed to onError below.
                                    String dataDecrypt = CryptoUtils.getInstance().decode(data);
                                    if ("0".equals(retCode)) {
                                        JSONObject attach = resultMap.optJSONObject("file");
                                        if (!TextUtils.isEmpty(dataDecrypt) && !dataDecrypt.equals("\"\"") && !dataDecrypt.equals("null")) {
                                            // The return that follows the verify call prevents the
                                            // direct-delivery code below from also running, which
                                            // would otherwise report success twice.
                                            if (verifyData) {
                                                HashMap wrapperMap = new HashMap();
                                                wrapperMap.put("data", data);
                                                wrapperMap.put("sign", sign);
                                                JSONObject wrapperObj = new JSONObject(wrapperMap);
                                                postVerifyWithStringCallback(action_v1, dataDecrypt, attach, wrapperObj, callback, dismissAfterVerify);
                                                return;
                                            }
                                            if (dismissAfterVerify) {
                                                dismissLoading();
                                            }
                                            JSONObject jsonObject = new JSONObject(dataDecrypt);
                                            if (attach != null) {
                                                // Data and attach are handed over as JSON text, and
                                                // an absent attach becomes "" instead of null, so
                                                // every onSuccess argument here is non-null apart
                                                // from code and message as read from the result.
                                                callback.onSuccess(action_v1, retCode, retMsg, jsonObject.toString(), attach.toString());
                                            } else {
                                                callback.onSuccess(action_v1, retCode, retMsg, jsonObject.toString(), "");
                                            }
                                        } else {
                                            if (dismissAfterVerify) {
                                                dismissLoading();
                                            }
                                            if (attach != null) {
                                                callback.onSuccess(action_v1, retCode, retMsg, "", attach.toString());
                                            } else {
                                                callback.onSuccess(action_v1, retCode, retMsg, "", "");
                                            }
                                        }
                                    } else {
                                        dismissLoading();
                                        // On a business error the decoded data is passed in the
                                        // attach slot of onError, so the caller can still read any
                                        // error payload.
                                        callback.onError(action_v1, dataDecrypt, retCode, retMsg);
                                    }
                                } catch (JSONException exception2) {
                                    dismissLoading();
                                    exception2.printStackTrace();
                                    callback.onError(action_v1, "", "-1000", describeError(loadingMessage, exception2));
                                }
                            }

                            @Override
                            public void onFailure(HttpResponse response, Exception e, int id) {
                                dismissLoading();
                                callback.onError(action_v1, "", "-1000", describeError(loadingMessage, e));
                            }
                        });
                // Returns after starting the business call so the sign-error lines below run only
                // when retCode is not "0".
                return;
            }
            dismissLoading();
            callback.onError(action, "", retCode, retMsg);
        } catch (JSONException exception) {
            exception.printStackTrace();
            dismissLoading();
            callback.onError(action, "", "-1000", describeError(loadingMessage, exception));
        }
    }


    /**
     * String-callback counterpart of the verify step. It re-serialises the parsed data, so the
     * caller receives normalised JSON text rather than the decoded string as it came.
     */
    public final void postVerifyWithStringCallback(final String action, final String dataDecrypt, final JSONObject attach, JSONObject verifyParams, final StringCallback callback, final boolean dismissAfterVerify) {
        HttpClient.getInstance()
                .url(this.verifyUrl)
                .body(verifyParams.toString())
                .build()
                .enqueue(new HttpCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject verifyResult = new JSONObject(response);
                            String retCode = verifyResult.optString("retCode");
                            String retMsg = verifyResult.optString("retMsg");
                            if ("0".equals(retCode)) {
                                // Parsing checks that the decoded data is a JSON object before it
                                // is reported as a success.
                                JSONObject jsonObject = new JSONObject(dataDecrypt);
                                if (dismissAfterVerify) {
                                    dismissLoading();
                                }
                                if (attach != null) {
                                    callback.onSuccess(action, retCode, retMsg, jsonObject.toString(), attach.toString());
                                } else {
                                    callback.onSuccess(action, retCode, retMsg, jsonObject.toString(), "");
                                }
                            } else {
                                dismissLoading();
                                // The attach slot is "" here, not the decoded data.
                                callback.onError(action, "", retCode, retMsg);
                            }
                        } catch (JSONException e) {
                            dismissLoading();
                            e.printStackTrace();
                            callback.onError(action, "", "-1000", describeError(verifyUrl, e));
                        }
                    }

                    @Override
                    public void onFailure(HttpResponse response, Exception e, int id) {
                        dismissLoading();
                        callback.onError(action, "", "-1000", describeError(verifyUrl, e));
                    }
                });
    }

    /**
     * Stores the verify flag in the shared field and then starts a string-callback request on
     * channel 1; the request captures the flag at once, so later changes do not affect it.
     */
    public void requestSignWithDismissFlag(Context context, boolean dismissOnFinish, String action, boolean showLoading, boolean dismissAfterRequest, String loadingMessage, JSONObject dataObject, JSONObject wrapperObject, StringCallback callback) {
        this.dismissOnFinish = dismissOnFinish;
        requestSignWithStringCallback(context, action, 1, showLoading, dismissAfterRequest, loadingMessage, dataObject, wrapperObject, callback);
    }


    /**
     * Same as requestSignWithDismissFlag but with the object callback.
     */
    public void requestSignWithDismissFlagAndObjectCallback(Context context, boolean dismissOnFinish, boolean showLoading, boolean dismissAfterRequest, String loadingMessage, JSONObject dataObject, JSONObject attachObject, ObjectCallback callback) {
        this.dismissOnFinish = dismissOnFinish;
        requestSignWithObjectCallback(context, 1, showLoading, dismissAfterRequest, loadingMessage, dataObject, attachObject, callback);
    }

    /**
     * Object-callback request on channel 1 that always verifies the business reply.
     */
    public void requestSignAndDismiss(Context context, boolean showLoading, boolean dismissAfterRequest, String loadingMessage, JSONObject dataObject, JSONObject attachObject, ObjectCallback callback) {
        this.dismissOnFinish = true;
        requestSignWithObjectCallback(context, 1, showLoading, dismissAfterRequest, loadingMessage, dataObject, attachObject, callback);
    }

    /**
     * Does nothing unless a dialog exists and is showing; a dialog that exists but is not showing
     * is kept in the field.
     */
    public void dismissLoading() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException. Nothing is shown
     * while that Activity is finishing.
     */
    public void showLoading(Context context) {
        if (!((Activity) context).isFinishing()) {
            // Closes any earlier dialog first, so at most one dialog is tracked at a time.
            dismissLoading();
            if (TextUtils.isEmpty(this.loadingMessage)) {
                // With no text set through setLoadingMessage, a default loading text is used.
                this.loadingMessage = "正在加载";
            }
            this.loadingDialog = new XaidLoadProgressDialog(context, this.loadingMessage, false);
            this.loadingDialog.show();
            // Clearing the text means a message set through setLoadingMessage applies to the next
            // dialog only; later dialogs fall back to the default.
            this.loadingMessage = "";
        }
    }

    /**
     * Call before a request that shows loading; showLoading consumes the text and clears it.
     */
    public void setLoadingMessage(String message) {
        this.loadingMessage = message;
    }
}
