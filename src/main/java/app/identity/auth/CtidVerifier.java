/*
 * Wraps CtidAuthService so that each request method validates its string arguments, calls the
 * service and reports the outcome through a Callback2. Every method first checks its required
 * values with isMissing and returns without invoking the callback if any of them is null or the
 * text "null". A result code of 0 passes the service's value to the callback; any other code goes
 * to reportError. Every call except createQrCode runs synchronously on the caller's thread.
 * Methods that take a Context cast it to Activity, so a non-Activity context throws
 * ClassCastException.
 */
package app.identity.auth;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.anicert.verification.lib_identify.identification.CtidAuthService;
import cn.anicert.verification.lib_identify.identification.IctidAuthService;
import cn.anicert.verification.lib_identify.third.CtidNum;
import cn.anicert.verification.lib_identify.third.Result;

import com.lorriren.xaid.common.config.AppConfig;

import java.util.concurrent.Callable;

import app.core.lib.task.callback.AsyncCallback;
import ewallet.sdk.common.ui.image.BitmapUtils;
import app.logging.LogUtils2;
import app.logging.ToastUtils;

/**
 * 身份证安全控件
 */
public class CtidVerifier {

    /**
     * 申请证书
     *
     * @param context    Context
     * @param ctidAppId  ctidAppId
     * @param ctidOrgId  ctidOrgId
     * @param validyDate 有效期
     * @param callback   回调
     */
    public void applyForCert(Context context, final String ctidAppId, final String ctidOrgId, final int validyDate, final Callback2 callback) {
        // A missing value is only logged; the callback is not called, so the caller gets no result
        // at all.
        if (isMissing("ctidAppId", ctidAppId)) {

            return;
        }
        if (isMissing("ctidOrgId", ctidOrgId)) {

            return;
        }
        // ApplyData takes its values in the order validity, org id, app id, which differs from the
        // order of this method's parameters.
        IctidAuthService.ApplyData params = new IctidAuthService.ApplyData(validyDate, ctidOrgId, ctidAppId);
        Result<String> result = new CtidAuthService((Activity) context).getApplyData(params);
        int code = result.code;
        String msg = result.msg;
        String value = result.value;
        // Only code 0 counts as success. A null callback is skipped here, and reportError still
        // shows its toast when the message is empty.
        if (code == 0) {
            if (callback != null) {
                callback.onResult(code, msg, value);
            }
        } else {
            reportError(code, msg, callback);
        }
    }

    /**
     * 获取二维码请求数据
     *
     * @param context    Context
     * @param ctid       ctid
     * @param ctidAppId  ctidAppId
     * @param ctidOrgId  ctidOrgId
     * @param initParams 随机数
     * @param callback   回调
     */
    public void requestQrCode(Context context, String ctid, String ctidAppId, String ctidOrgId,
                              String initParams, Callback2 callback) {
        if (isMissing("ctid", ctid)) {

            return;
        }
        if (isMissing("ctidAppId", ctidAppId)) {

            return;
        }
        if (isMissing("ctidOrgId", ctidOrgId)) {

            return;
        }
        // When initParams is missing, the log names it randomNum.
        if (isMissing("randomNum", initParams)) {

            return;
        }
        IctidAuthService.ReqCodeData params = new IctidAuthService.ReqCodeData(ctid, ctidOrgId, ctidAppId);
        // initParams is passed as its own first argument, not inside ReqCodeData.
        Result<String> result = new CtidAuthService((Activity) context).getReqQRCodeData(initParams, params);
        int code = result.code;
        String msg = result.msg;
        String value = result.value;
        if (code == 0) {
            if (callback != null) {
                callback.onResult(code, msg, value);
            }
        } else {
            reportError(code, msg, callback);
        }
    }

    /**
     * Validates and handles results like authIdCard; the only difference is that it calls
     * getEnrollmentIDCardData instead of getAuthIDCardData with the same IdCardData.
     */
    public void enrollIdCard(Context context, String ctid, String ctidAppId, String ctidOrgId,
                             String initParams, Callback2 callback) {
        if (isMissing("ctid", ctid)) {

            return;
        }
        if (isMissing("ctidAppId", ctidAppId)) {

            return;
        }
        if (isMissing("ctidOrgId", ctidOrgId)) {

            return;
        }
        if (isMissing("randomNum", initParams)) {

            return;
        }
        IctidAuthService.IdCardData params = new IctidAuthService.IdCardData(ctid, ctidOrgId, ctidAppId);
        Result<String> result = new CtidAuthService((Activity) context).getEnrollmentIDCardData(initParams, params);
        int code = result.code;
        String msg = result.msg;
        String value = result.value;
        if (code == 0) {
            if (callback != null) {
                callback.onResult(code, msg, value);
            }
        } else {
            reportError(code, msg, callback);
        }
    }

    /**
     * 获取身份证认证数据
     */
    public void authIdCard(Context context, String ctid, String ctidAppId, String ctidOrgId,
                           String initParams, Callback2 callback) {
        if (isMissing("ctid", ctid)) {

            return;
        }
        if (isMissing("ctidAppId", ctidAppId)) {

            return;
        }
        if (isMissing("ctidOrgId", ctidOrgId)) {

            return;
        }
        if (isMissing("randomNum", initParams)) {

            return;
        }
        IctidAuthService.IdCardData params = new IctidAuthService.IdCardData(ctid, ctidOrgId, ctidAppId);
        Result<String> result = new CtidAuthService((Activity) context).getAuthIDCardData(initParams, params);
        int code = result.code;
        String msg = result.msg;
        String value = result.value;
        if (code == 0) {
            if (callback != null) {
                callback.onResult(code, msg, value);
            }
        } else {
            reportError(code, msg, callback);
        }
    }

    /**
     * 查询有效期
     */
    public void queryValidDate(String ctid, Callback2 callback) {
        if (isMissing("ctid", ctid)) {

            return;
        }
        // getCtidNum is static and needs no Activity, which is why this method takes no Context.
        Result<CtidNum> result = CtidAuthService.getCtidNum(ctid);
        int code = result.code;
        String msg = result.msg;
        CtidNum value = result.value;
        if (code == 0) {
            if (callback != null) {
                // Only the validDate of the returned CtidNum reaches the callback.
                callback.onResult(code, msg, value.validDate);
            }
        } else {
            reportError(code, msg, callback);
        }

    }

    /**
     * Unlike the other methods, this one runs the service call on the AppConfig executor, and the
     * result arrives later through AsyncCallback.
     */
    public void createQrCode(Context context, final String content, final String width, final Callback2 callback) {
        if (isMissing("content", content)) {

            return;
        }
        if (isMissing("width", width)) {

            return;
        }
        AppConfig.INSTANCE.getExecutor().execute(new Callable<Result<Bitmap>>() {
            @Override
            public Result<Bitmap> call() throws Exception {
                // width is parsed inside the task, so a non-numeric width throws within call()
                // rather than in createQrCode; 420 is passed unchanged on every call.
                return new CtidAuthService((Activity) context).createQRCodeImage(content, 420, Integer.parseInt(width));
            }
        }, new AsyncCallback<Result<Bitmap>>() {
            @Override
            public void onSuccess(Result<Bitmap> result) {
                int code = result.code;
                String msg = result.msg;
                Bitmap value = result.value;
                if (code == 0) {
                    // On success the Bitmap is encoded to a Base64 string, because Callback2
                    // carries only strings.
                    final String url = BitmapUtils.toBase64(value);
                    if (callback != null) {
                        callback.onResult(code, msg, url);
                    }
                } else {
                    reportError(code, msg, callback);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Task failures are reported with code -1 and the throwable's message. When the
                // throwable is null the message is null, which also triggers the toast in
                // reportError.
                reportError(-1, throwable == null ? null : throwable.getMessage(), callback);
            }
        });
    }

    /**
     * Shows a fixed toast only when msg is null or empty, then passes the code and msg on with an
     * empty string as the value.
     */
    public final void reportError(int code, String msg, Callback2 callback) {
        if (TextUtils.isEmpty(msg)) {
            ToastUtils.show("认证控件接口异常");
        }
        if (callback != null) {
            callback.onResult(code, msg, "");
        }
    }

    /**
     * Both null and the literal text "null" count as missing. For example, isMissing("ctid",
     * "null") logs the name and returns true; any other value returns false.
     */
    public final boolean isMissing(String name, String value) {
        if (value != null && !"null".equals(value)) {

            return false;
        }
        LogUtils2.log(name + "不能为null");

        return true;
    }

    /**
     * One callback serves both outcomes: code 0 carries the service value, and any other code
     * comes from reportError with an empty value.
     */
    public interface Callback2 {
        /**
         * 获取结果
         *
         * @param code  code
         * @param msg   msg
         * @param value value
         */
        void onResult(int code, String msg, String value);
    }

    /**
     * The class holds no fields, so an instance made with this public constructor behaves like the
     * shared one.
     */
    public CtidVerifier() {
    }

    public static CtidVerifier getInstance() {

        return CtidVerifier.InstanceHolder.getInstance();
    }

    /**
     * The holder class is initialized on the first getInstance call, so the JVM creates the shared
     * instance lazily and only once.
     */
    public static class InstanceHolder {

        public static final CtidVerifier INSTANCE = new CtidVerifier();

        public static CtidVerifier getInstance() {

            return INSTANCE;
        }
    }
}
