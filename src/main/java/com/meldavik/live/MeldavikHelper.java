/*
 * Authenticates the app against a backend with an HMAC-SHA1 signed POST and, when the backend
 * answers retCode "0", launches the liveness screen and translates its decision into caller
 * callbacks. The eight-argument startMeldaVikFace stores the URL, app id, secret, params and
 * caller callback on the singleton, then authForMeldavik builds the signature, optionally shows a
 * loading dialog and posts. The response handler hides the dialog and either reports a failure or
 * calls hasAuthDoMeldaVikFace, which registers a decision-mapping callback and starts
 * MeldaVikLiveActivity for result. All fields are shared singleton state, so a second start
 * overwrites the first one's settings and callback.
 */
package com.meldavik.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.meldavik.callback.IMeldaVikFaceCallback;
import com.meldavik.http.okhttp.HttpException;
import com.meldavik.http.okhttp.OkHttpUtils;
import com.meldavik.http.okhttp.callback.XaidStringMeldavikCallback;
import okhttp3.Call;
import com.meldavik.http.okhttp.utils.LogUtils;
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

/**
 * 向后台鉴权，鉴权通过后开启倍加福活体检测
 * 调用方需要实现IBASFaceCallback 接收成功与失败结果
 */
public class MeldavikHelper {

    /**
     * Request code passed to startActivityForResult, so the calling activity receives the live
     * screen's result in onActivityResult under this code.
     */
    public static final int XAID_EYE_COOL_REQUEST_DETECT = 1050; // 倍加福活体调用


    // 401 未授权
    public static final int UNAUTHORIZED = 401;
    // 403 禁止访问
    public static final int FORBIDDEN = 403;
    // 404 资源未找到
    public static final int NOT_FOUND = 404;
    // 405 方法不被允许
    public static final int MERHOD_NOT_ALLOWED = 405;
    // 408 服务器执行时间超
    public static final int REQUEST_TIMEOUT = 408;
    // 500内部服务器错误
    public static final int INTERNAL_SERVER_ERROR = 500;
    // 503服务器不可用
    public static final int SERVICE_UNAVAILABLE = 503;

    /**
     * Endpoint that authForMeldavik posts to; it is set only by the eight-argument
     * startMeldaVikFace, so it is null if authForMeldavik runs first.
     */
    public String mUrl;

    /**
     * mDefaultParams is sent as EXTRA_PARAM to the live activity, mAppSecret is the HMAC key, and
     * mAppId goes into the Authorization header.
     */
    public String mDefaultParams;
    public String mAppSecret;
    public String mAppId;

    /**
     * Static, so it belongs to the class rather than the singleton instance; each call of the
     * two-argument startMeldaVikFace replaces it.
     */
    public static IMeldaVikFaceCallback mMeldaVikFaceCallback; // 倍加福算法回调
    /**
     * The caller's result sink; every path checks it for null, so with none set, results are
     * dropped without notice.
     */
    public IBASFaceCallback mIbasFaceCallback; // 调用方调用启动倍加福回调

    /**
     * Holds at most one dialog, because showing hides the previous one first and hiding clears the
     * reference after dismissing.
     */
    public XaidLoadProgressDialog mMeldaVikLoadProgressDialog;

    // 将异常转换为提示用字符串
    private String checkError4Toast(final Exception ex) {
        // Starts empty so that a null exception yields an empty string rather than null.
        String message = "";

        if (ex != null) {
            if (ex instanceof SocketTimeoutException) {
                message = "网络请求超时，请重试";
            } else if (ex instanceof UnknownHostException) {
                message = "网络未连接，请联网后重试";
            } else if (ex instanceof HttpException) {
                HttpException httpException = (HttpException) ex;
                int errorCode = httpException.code();
                // Example: a 404 maps to the NOT_FOUND resource-missing text, while a 502 has no
                // case and ends in the default generic network-error text.
                switch (errorCode) {
                    case UNAUTHORIZED:
                        message = "操作未授权";
                        break;
                    case FORBIDDEN:
                        message = "请求被拒绝";
                        break;
                    case NOT_FOUND:
                        message = "资源不存在";
                        break;
                    case MERHOD_NOT_ALLOWED:
                        message = "方法不被允许";
                        break;
                    case REQUEST_TIMEOUT:
                        message = "服务器执行超时";
                        break;
                    case INTERNAL_SERVER_ERROR:
                        message = "服务器内部错误";
                        break;
                    case SERVICE_UNAVAILABLE:
                        message = "服务器不可用";
                        break;
                    default:
                        message = "网络错误";
                        break;
                }
            } else {
                // Other exception types pass their own message through, which may be null.
                message = ex.getMessage();
            }
        }

        return message;
    }


    /**
     * Returns the single instance held by InnerClass; JVM class initialization creates it on first
     * access, and the private constructor prevents other instances.
     */
    public static MeldavikHelper getInstance() {
        return InnerClass.meldavikHelper;
    }

    public static class InnerClass {
        public static final MeldavikHelper meldavikHelper = new MeldavikHelper();
    }

    private MeldavikHelper() {
    }

    /**
     * 用户调用，开启倍加福
     *
     * @param activity           调用者的activity，不能为空
     * @param defaultParams      algo参数配置
     * @param text               在加载dialog需要显示的内容
     * @param url                调用后台鉴权的地址
     * @param appId              倍加福的参数,与后台配置有关
     * @param appSecret          倍加福的参数
     * @param ibasFaceCallback   ibas活体成功与失败回调内容
     * @param isShowLoadingDialog 是否显示一个dialog在调用时使用
     */
    public void startMeldaVikFace(Activity activity, String defaultParams,
                                 String text, String url, String appId, String appSecret,
                                 IBASFaceCallback ibasFaceCallback, boolean isShowLoadingDialog) {
        // Stored before authenticating, because the auth request reads mAppSecret, mAppId and
        // mUrl, and the later launch reads mDefaultParams and mIbasFaceCallback.
        this.mDefaultParams = defaultParams;
        this.mAppId = appId;
        this.mAppSecret = appSecret;
        this.mUrl = url;
        this.mIbasFaceCallback = ibasFaceCallback;
        authForMeldavik(activity, text, isShowLoadingDialog);
    }


    /**
     * 使用已保存的参数开启倍加福活体界面
     * @param activity 用于启动活体界面
     * @param iMeldaVikFaceCallback 倍加福  算法接口，返回decision值来判定结果是否成功
     */
    public void startMeldaVikFace(Activity activity, IMeldaVikFaceCallback iMeldaVikFaceCallback) {
        mMeldaVikFaceCallback = iMeldaVikFaceCallback;

        // Reads the mDefaultParams saved by the eight-argument overload; called on its own, it
        // sends whatever was stored last, or null.
        Intent intent = new Intent(activity, MeldaVikLiveActivity.class);
        intent.putExtra(BaseLiveActivity.EXTRA_PARAM, mDefaultParams);
        activity.startActivityForResult(intent, XAID_EYE_COOL_REQUEST_DETECT);
    }

    /**
     * 一切检查通过，开启eyecool活体
     */
    private void hasAuthDoMeldaVikFace(final Activity activity) {
        // Translates the live decision: -1 means success with the captured data, each listed code
        // from 1001 to 1010 becomes a failure with that number as text, and any other value
        // triggers no caller callback. For example, decision 1003 calls onBASFaceCallbackFail with
        // "1003" and the face-lost text.
        startMeldaVikFace(activity, new IMeldaVikFaceCallback() {
            @Override
            public boolean onMeldaVikLiveFaceSuccess(Context context, String data, int decision) {
                if(decision == -1) {
                    if(mIbasFaceCallback != null) {
                        mIbasFaceCallback.onBASFaceCallbackSuccess(activity, data);
                    }
                } else if(decision == 1009) {
                    if(mIbasFaceCallback != null) {
                        mIbasFaceCallback.onBASFaceCallbackFail(activity, "1009",  "验证失败，请重新验证");
                    }
                } else if(decision == 1001) {
                    if(mIbasFaceCallback != null) {
                        mIbasFaceCallback.onBASFaceCallbackFail(activity, "1001", "超时，未检测到人脸");
                    }
                } else if(decision == 1002) {
                    if(mIbasFaceCallback != null) {
                        mIbasFaceCallback.onBASFaceCallbackFail(activity, "1002", "超时，未配合动作");
                    }
                } else if(decision == 1003) {
                    if(mIbasFaceCallback != null) {
                        mIbasFaceCallback.onBASFaceCallbackFail(activity, "1003", "人脸丢失，请重试");
                    }
                } else if(decision == 1004) {
                    if(mIbasFaceCallback != null) {
                        mIbasFaceCallback.onBASFaceCallbackFail(activity, "1004", "活体检测失败");
                    }
                } else if(decision == 1005) {
                    if(mIbasFaceCallback != null) {
                        mIbasFaceCallback.onBASFaceCallbackFail(activity, "1005", "授权过期");
                    }
                } else if(decision == 1006) {
                    if(mIbasFaceCallback != null) {
                        mIbasFaceCallback.onBASFaceCallbackFail(activity, "1006", "授权文件不存在");
                    }
                } else if(decision == 1007) {
                    if(mIbasFaceCallback != null) {
                        mIbasFaceCallback.onBASFaceCallbackFail(activity, "1007", "授权包名不匹配");
                    }
                } else if(decision == 1008) {
                    if(mIbasFaceCallback != null) {
                        mIbasFaceCallback.onBASFaceCallbackFail(activity, "1008", "授权文件不匹配");
                    }
                } else if(decision == 1010) {
                    if(mIbasFaceCallback != null) {
                        mIbasFaceCallback.onBASFaceCallbackFail(activity, "1010", "没有授予权限");
                    }
                }

                // Returns false for every decision.
                return false;
            }
        });
    }


    // MARK:Eyecool鉴权
    public void authForMeldavik(final Activity activity, final String dialogText, final boolean isShowLoadProgress) {

        // One captured value serves both as a signed line and as the Date header, so the two
        // cannot differ.
        String gmtTime = I18NUtils.getGMTTime();
        LogUtils.d("gmtTime="+gmtTime);

        // The map is empty, so the JSON body is "{}"; Content-MD5 carries the MD5 of that string.
        final Map<String, String> postParams = new HashMap<String, String>();

        JSONObject jsonContentObject = new JSONObject(postParams);

        // A random UUID with its dashes removed gives a 32-character hex nonce, new for each
        // request.
        String signatureNonce = UUID.randomUUID().toString().replace("-", "");
        LogUtils.d("signatureNonce="+signatureNonce);

        String content_md5 = Md5Util.md5(jsonContentObject.toString());
        LogUtils.d("md5="+content_md5);
        // The MD5 string's bytes (default charset) are Base64 encoded with NO_WRAP, so the header
        // value contains no line breaks.
        content_md5 = Base64.encodeToString(content_md5.getBytes(), Base64.NO_WRAP);

        // Lines are joined with \n in a fixed order: method, the two content-type values,
        // Content-MD5, date, then the three x-cs headers. Changing any value or the order changes
        // the HMAC.
        String headerStringToSign = "POST"+"\n"+
                                    "application/json;charset=UTF-8"+"\n"+
                                    content_md5+"\n"+
                                    "application/json;charset=UTF-8"+"\n"+
                                    gmtTime+"\n"+
                                    "x-cs-signature-method:HMAC-SHA1"+"\n"+
                                    "x-cs-signature-nonce:"+signatureNonce+"\n"+
                                    "x-cs-version:1.0"+"\n";

        LogUtils.d("headerStringToSign="+headerStringToSign);

        // Despite its name, this holds the request path, which is appended after the final header
        // line.
        String body = "/ai/sdk/auth/abis/live";

        String stringToSign = headerStringToSign+body;

        LogUtils.d("stringToSign 1="+stringToSign);

        try {
            // Converts form encoding into percent-encoding. Example: URLEncoder turns "a b*~" into
            // "a+b*%7E", and the replacements then give "a%20b%2A~"; newlines become %0A.
            stringToSign = URLEncoder.encode(stringToSign, "UTF-8");
            stringToSign = stringToSign.replace("+", "%20");
            stringToSign = stringToSign.replace("*", "%2A");
            stringToSign = stringToSign.replace("=", "%3D");
            stringToSign = stringToSign.replace("%7E", "~");

            LogUtils.d("stringToSign 2="+stringToSign);
            // Computes an HMAC-SHA1 keyed with mAppSecret over the encoded string; the returned
            // string is then Base64 encoded once more to form the signature.
            String encryptHmacSHA1 = EncryptUtils.encryptHmacSHA1ToString(stringToSign, mAppSecret);

            LogUtils.d("encryptHmacSHA1="+encryptHmacSHA1);

            String signature = Base64.encodeToString(encryptHmacSHA1.getBytes(), Base64.NO_WRAP);

            LogUtils.d("signature="+signature);

            // The header value has the form "cs <appId>:<signature>".
            String Authorization = "cs" + " " + mAppId + ":" + signature;

            LogUtils.d("authorization="+Authorization);

            // The header map repeats the exact MD5, date, nonce, method and version that went into
            // the string to sign.
            final Map<String,Object> headers = new HashMap<String,Object>();
            headers.put("Authorization", Authorization);
            headers.put("Content-Type", "application/json;charset=UTF-8");
            headers.put("Content-MD5", content_md5);
            headers.put("Date", gmtTime);
            headers.put("Accept", "application/json;charset=UTF-8");
            headers.put("x-cs-signature-nonce", signatureNonce);
            headers.put("x-cs-signature-method", "HMAC-SHA1");
            headers.put("x-cs-version", "1.0");

            // The dialog appears only after the signature is built, just before the request, and
            // each response path below hides it again.
            if(isShowLoadProgress) {
                showMeldaVikLoadingProgress(activity, dialogText);
            }


            OkHttpUtils.postString()
                    .headers(headers)
                    .url(mUrl)
                    .content(jsonContentObject.toString())
                    .build()
                    .execute(new XaidStringMeldavikCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Transport and HTTP failures are reported with code "-2" and the text
                            // from checkError4Toast.
                            if(mIbasFaceCallback != null) {
                                mIbasFaceCallback.onBASFaceCallbackFail(activity, "-2", checkError4Toast(e));
                            }

                            hideLoadProgressDialog();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // "result" holds JSON as a string and is parsed a second time; if
                                // it is absent, optString gives "" and the parse throws, landing
                                // in the catch.
                                String result = jsonObject.optString("result");
                                jsonObject.optString("sign");
                                JSONObject resultObject = new JSONObject(result);
                                String resultCode = resultObject.optString("retCode");
                                String message = resultObject.optString("retMsg");
                                // retCode "0" is the only success; the dialog is hidden before the
                                // live screen starts.
                                if("0".equals(resultCode)) {
                                    hideLoadProgressDialog();
                                    // 鉴权通过，开启倍加福
                                    hasAuthDoMeldaVikFace(activity);
                                    LogUtils.d("resultCode="+resultCode);
                                } else {
                                    hideLoadProgressDialog();
                                    // Any other retCode, including an empty one, is passed to the
                                    // caller together with retMsg.
                                    if(mIbasFaceCallback != null) {
                                        mIbasFaceCallback.onBASFaceCallbackFail(activity, resultCode, message);
                                    }
                                }
                            } catch (JSONException e) {
                                // On malformed JSON the dialog is hidden, but no caller callback
                                // fires.
                                hideLoadProgressDialog();
                                e.printStackTrace();
                            }

                        }
                    });

        } catch (UnsupportedEncodingException e) {
            // Catches the exception declared by URLEncoder.encode; the dialog is hidden and no
            // caller callback fires.
            hideLoadProgressDialog();
            e.printStackTrace();
        }


    }


    /**
     * 隐藏加载对话框
     */
    public void hideLoadProgressDialog() {
        // The reference is cleared only when a showing dialog was dismissed.
        if (mMeldaVikLoadProgressDialog != null && mMeldaVikLoadProgressDialog.isShowing()) {
            mMeldaVikLoadProgressDialog.dismiss();
            mMeldaVikLoadProgressDialog = null;
        }
    }

    /**
     * 加载对话框
     * @param content 对话框显示内容，为空时显示默认文字
     */
    public void showMeldaVikLoadingProgress(Context context, String content) {
        // The context must be an Activity, since it is cast unconditionally; nothing is shown for
        // a finishing activity.
        if(!((Activity)context).isFinishing()) {
            // Dismisses any earlier dialog so that only one is held at a time.
            hideLoadProgressDialog();

            if(TextUtils.isEmpty(content)) {
                content = "正在加载";
            }

            mMeldaVikLoadProgressDialog = new XaidLoadProgressDialog(context, content, false);
            mMeldaVikLoadProgressDialog.show();
        }
    }


    /**
     * Failure codes arrive as strings from three sources: "-2" from network errors, the server's
     * retCode, or a live decision number such as "1005".
     */
    public interface IBASFaceCallback {
        void onBASFaceCallbackSuccess(Activity activity, String data);
        void onBASFaceCallbackFail(Activity activity, String code, String message);

    }

}
