/*
 * Builds a signed POST request for live-detection authentication and reports the outcome through a
 * caller-supplied callback, optionally showing a progress dialog while it runs. authenticate
 * assembles a canonical string from the method, content types, body MD5, GMT date, signature
 * headers and resource path, then URL-encodes it and signs it with HMAC-SHA1. The same values are
 * sent as request headers. The response handler unwraps a nested JSON result and treats retCode
 * "0" as success. The progressDialog field is state shared by showProgress and dismissProgress,
 * and callers reach the class through one shared instance.
 */
package app.face.live;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.meldavik.http.okhttp.HttpException;
import com.meldavik.http.okhttp.OkHttpUtils;
import com.meldavik.http.okhttp.callback.XaidStringMeldavikCallback;
import okhttp3.Call;
import com.meldavik.util.EncryptUtils;
import com.meldavik.util.I18NUtils;
import com.meldavik.util.Md5Util;
import com.lorriren.xaid.common.utils.dialog.XaidLoadProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.PathConfig;
import app.logging.LogUtils2;

public class LiveAuthClient {
    /**
     * Dialog opened by showProgress, or null; dismissProgress resets it to null after closing it,
     * so the next showProgress creates a fresh one.
     */
    public XaidLoadProgressDialog progressDialog;

    /**
     * onFailure receives the Activity given to authenticate, a code and a message. The code is the
     * server's retCode, or "-2" for transport and JSON parse failures.
     */
    public interface AuthCallback {
        void onSuccess();

        void onFailure(Activity context, String errorCode, String errorMsg);
    }

    /**
     * The instance is created when this holder class is first initialized, and every getInstance
     * call returns that same object.
     */
    public static class SingletonHolder {
        public static final LiveAuthClient instance = new LiveAuthClient();

        public static LiveAuthClient getInstance() {
            return instance;
        }
    }

    public static LiveAuthClient getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Returns as soon as the request is queued; the callback fires later from the HTTP callback.
     * When showDialog is true, context must be a live Activity. If UTF-8 encoding fails, the
     * dialog is dismissed and the callback is never called.
     */
    public void authenticate(final Activity context, final AuthCallback callback, boolean showDialog) {
        String accessKeyId = "YOUR_ACCESS_KEY_ID";
        String accessKeySecret = "YOUR_ACCESS_KEY_SECRET";

        String method = "POST";
        String contentType = "application/json;charset=UTF-8";
        String acceptContentType = "application/json;charset=UTF-8";

        String xCsSignatureMethod = "HMAC-SHA1";
        String xCsVersion = "1.0";
        String accessResourceUrl = "/ai/sdk/auth/abis/live";

        String timeGmt = I18NUtils.getGMTTime(); // GMT 时间
        LogUtils2.log("gmtTime=" + timeGmt);

        // The map is empty, so the body is "{}". Both contentMd5 and the request content come from
        // param.toString(), so adding parameters changes the digest and the body together.
        Map<String, String> paramsMap = new HashMap<>();

        JSONObject param = new JSONObject(paramsMap);
        // Removing the dashes leaves 32 hex characters, which are sent both in the signed string
        // and in the x-cs-signature-nonce header.
        String signatureNonce = UUID.randomUUID().toString().replace("-", ""); // 生成一个UUID, 这里需要将其中"-"去除
        LogUtils2.log("signatureNonce=" + signatureNonce);

        String contentMd5Byte = Md5Util.md5(param.toString());
        LogUtils2.log("md5=" + contentMd5Byte);
        // The bytes of the digest string are Base64-encoded. This value appears both in the signed
        // string and in the Content-MD5 header, so the two must stay identical.
        String contentMd5 = Base64.encodeToString(contentMd5Byte.getBytes(), Base64.NO_WRAP);// Base64进行编码

        // Each field is newline-terminated in a fixed order. Any value changed here must also
        // change in headerMap, because the receiver only sees the headers.
        String stringToSign = method + "\n" + acceptContentType + "\n" + contentMd5 + "\n" + contentType + "\n" + timeGmt + "\n"
                + "x-" + "cs-signature-method:" + xCsSignatureMethod + "\n"
                + "x-" + "cs-signature-nonce:" + signatureNonce + "\n"
                + "x-" + "cs-version:" + xCsVersion + "\n";
        LogUtils2.log("headerStringToSign=" + stringToSign);
        // The resource path is appended last, with no trailing newline.
        stringToSign += accessResourceUrl;
        LogUtils2.log("stringToSign 1=" + stringToSign);
        if (showDialog) {
            showProgress(context);
        }
        try {
            // 编码
            stringToSign = URLEncoder.encode(stringToSign, "UTF-8");
            // Turns URLEncoder's form encoding into percent encoding. For example, "a b*~" encodes
            // to "a+b*%7E", and these replacements turn that into "a%20b%2A~".
            stringToSign = stringToSign.replace("+", "%20").replace("*", "%2A").replace("=", "%3D").replace("%7E", "~");
            LogUtils2.log("stringToSign 2=" + stringToSign);
            String encryptHmacSHA1 = EncryptUtils.encryptHmacSHA1ToString(stringToSign, accessKeySecret);
            // The HMAC result string is converted to bytes and Base64-encoded, then placed into
            // "cs <accessKeyId>:<signature>".
            String signature = Base64.encodeToString(encryptHmacSHA1.getBytes(), Base64.NO_WRAP); // Base64进行编码
            String authorization = "cs " + accessKeyId + ":" + signature;

            Map<String, Object> headerMap = new HashMap<>();
            headerMap.put("Authorization", authorization);
            headerMap.put("Content-Type", contentType);
            headerMap.put("Content-MD5", contentMd5);
            headerMap.put("Date", timeGmt);
            headerMap.put("Accept", acceptContentType);
            headerMap.put("x-cs-signature-nonce", signatureNonce);
            headerMap.put("x-cs-signature-method", xCsSignatureMethod);
            headerMap.put("x-cs-version", xCsVersion);

            // The posted content is the same param string whose MD5 was signed.
            OkHttpUtils.postString()
                    .headers(headerMap)
                    .url(PathConfig.imagePath)
                    .content(param.toString())
                    .build()
                    .execute(new XaidStringMeldavikCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // The dialog is closed before the callback runs, so the callback may
                            // open its own dialog without it being dismissed afterwards.
                            dismissProgress();
                            if (null != callback) {
                                callback.onFailure(context, "-2", getErrorMessage(e));
                            }
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // The response must be JSON whose "result" field holds a JSON string.
                            // If "result" is missing, optString returns "" and new JSONObject("")
                            // throws, which is reported as "-2".
                            try {
                                JSONObject result = new JSONObject(response);
                                String resultResult = result.optString("result");
                                String resultSign = result.optString("sign");
                                JSONObject resultJson = new JSONObject(resultResult);
                                String resultCode = resultJson.optString("retCode");
                                String resultMsg = resultJson.optString("retMsg");
                                // A missing retCode reads as "", so it goes to the failure branch
                                // with an empty code.
                                if ("0".equals(resultCode)) {
                                    dismissProgress();
                                    if (null != callback) {
                                        callback.onSuccess();
                                    }
                                    LogUtils2.log("resultCode=" + resultCode);
                                } else {
                                    dismissProgress();
                                    if (null != callback) {
                                        callback.onFailure(context, resultCode, resultMsg);
                                    }
                                }
                            } catch (JSONException e) {
                                dismissProgress();
                                e.printStackTrace();
                                if (null != callback) {
                                    callback.onFailure(context, "-2", getErrorMessage(e));
                                }
                            }
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            dismissProgress();
            e.printStackTrace();
        }
    }

    /**
     * Can be called repeatedly. A dialog that exists but is not showing is left in the field and
     * is not cleared.
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public final void showProgress(Context context) {
        // A non-Activity context fails this cast. A finishing Activity gets no dialog at all.
        if (((Activity) context).isFinishing()) {
            return;
        }
        // Any earlier dialog is closed first, so the field never holds more than one dialog.
        dismissProgress();
        progressDialog = new XaidLoadProgressDialog(context, "正在加载", false);
        progressDialog.show();
    }
    /**
     * Maps an exception to a user-facing message. Timeouts and unknown hosts get fixed texts, and
     * HTTP errors are matched by status code. Any other exception returns its own getMessage(),
     * which may be null, and a null exception returns "".
     */
    public final String getErrorMessage(Exception exception) {
        String errorMessage = "";
        if (null != exception) {
            if (exception instanceof SocketTimeoutException) {
                errorMessage = "网络请求超时，请重试";
            } else if (exception instanceof UnknownHostException) {
                errorMessage = "网络未连接，请联网后重试";
            } else if (exception instanceof HttpException) {
                int code = ((HttpException) exception).code();
                switch (code) {
                    case 500:
                        errorMessage = "服务器内部错误";
                        break;
                    case 503:
                        errorMessage = "服务器不可用";
                        break;
                    case 408:
                        errorMessage = "服务器执行超时";
                        break;
                    case 401:
                        errorMessage = "操作未授权";
                        break;
                    case 403:
                        errorMessage = "请求被拒绝";
                        break;
                    case 404:
                        errorMessage = "资源不存在";
                        break;
                    case 405:
                        errorMessage = "方法不被允许";
                        break;
                    // Covers every unlisted status; for example, 502 gets the generic
                    // network-error text.
                    default:
                        errorMessage = "网络错误";
                        break;
                }
            } else {
                errorMessage = exception.getMessage();
            }
        }
        return errorMessage;
    }
}
