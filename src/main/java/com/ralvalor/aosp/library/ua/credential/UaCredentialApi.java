/*
 * Requests app and user credentials from a separate client app through its content provider, and
 * listens for that client's login and logout broadcasts. The Builder collects appId, orgId,
 * networkAreaCode and an optional version for the constructor. init registers the receiver and
 * stores the result callback, so it must run before request, and onRelease undoes the
 * registration. Each request checks that the provider exists, calls it with a message id, and
 * checks that the reply echoes that id. A success delivers both credentials in a Bundle. A
 * not-logged-in code (-5) launches the client's login activity on API 29 and above and calls no
 * callback. Every other outcome reaches the callback as a failure.
 */
package com.ralvalor.aosp.library.ua.credential;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralvalor.aosp.library.ua.UaReqApi;
import com.ralvalor.aosp.library.ua.UaReqCallBack;
import com.ralvalor.uaac.data.bean.ThirdAppInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 统一应用凭证API
 */
public class UaCredentialApi implements UaReqApi {
    /**
     * uap版本号
     */
    private String version = "1";

    /**
     * appId, orgId and networkAreaCode are copied from the Builder, sent on every provider call,
     * and forwarded to the login activity inside ThirdAppInfo.
     */
    private String appId;
    private String orgId;
    private String networkAreaCode;

    /**
     * This is the context exactly as passed to the Builder, not its application context. If it is
     * an Activity, the login launch does not need FLAG_ACTIVITY_NEW_TASK.
     */
    private Context mContext;


    /**
     * uapp 客户端登录，发送广播
     */
    public static final String ACTION_SUFFIX_UA_LOGIN = ".ACTION_LOGIN";

    /**
     * uapp 账号登出
     */
    public static final String ACTION_UA_LOGOUT = "com.ydjw.ua.ACTION_LOGOUT";


    /**
     * 接口版本
     */
    public static final String PARAMS_KEY_UA_VERSION = "version";

    /**
     * 发起凭证请求入参key - 应用凭证
     */
    public static final String PARAMS_KEY_UA_APP_CREDENTIAL = "appCredential";

    /**
     * 发起凭证请求入参key - 用户凭证
     */
    public static final String PARAMS_KEY_UA_USER_CREDENTIAL = "userCredential";

    /**
     * 发起凭证请求入参key - 组织id
     */
    public static final String PARAMS_KEY_UA_ORG_ID = "orgId";

    /**
     * 应用id
     */
    public static final String PARAMS_KEY_UA_APP_ID = "appId";

    /**
     * 网络区域码
     */
    public static final String PARAMS_KEY_UA_NETWORK_AREA_CODE = "networkAreaCode";


    /**
     * 发起凭证请求入参key - message id
     */
    public static final String PARAMS_KEY_UA_MESSAGE_ID = "messageId";

    /**
     * 发起凭证请求入参key - packageName
     */
    public static final String PARAMS_KEY_UA_PACKAGE_NAME = "packageName";

    /**
     * 接口版本
     */
    public static final String PARAMS_KEY_UA_VERSION_VALUE = "1";

    /**
     * 返回结果-返回标记
     */
    public static final String PARAMS_KEY_UA_RET_CODE = "resultCode";

    /**
     * 应用凭证客户端不存在
     */
    public static final int CREDENTIAL_CLIENT_NOT_INSTALLED = -7;

    /**
     * ua请求返回结果-失败,参数异常
     */
    public static final int PARAMS_KEY_UA_RET_ERROR_PARAMS = -3;

    /**
     * ua请求返回结果-失败,参数不存在
     */
    public static final int PARAMS_KEY_UA_RET_ERROR_NOT_EXISTS = -5;

    /**
     * ua请求返回结果-失败,其他错误
     */
    public static final int PARAMS_KEY_UA_RET_ERROR_OTHER = -99;

    /**
     * ua请求返回结果-成功
     */
    public static final int PARAMS_KEY_UA_RET_SUCCESS = 0;

    /**
     * 返回结果-返回消息内容
     */
    public static final String PARAMS_KEY_UA_RET_MESSAGE = "message";


    /**
     * 入参-THIRD_APP_INFO，给UAP传参
     */
    public static final String PARAMS_KEY_THIRD_APP_INFO = "third_app_info";

    /**
     * 请求端口
     */
    public static final String PROVIDER_URI_GET_CREDENTIAL = "content://com.ydjw.ua.getCredential";


    /**
     * Maps each known client package to its login activity. If the provider belongs to a package
     * not listed here, uacLoginActivityName becomes null.
     */
    private static Map<String, String> packageActivityMap = new HashMap<>();


    static {
        packageActivityMap.put("com.ralvalor.uaac", "com.ralvalor.uaac.ui.InitActivity");
        packageActivityMap.put("com.ralvalor.unifyauthorize", "com.ralvalor.unifyauthorize.activity.LoginActivity");
        packageActivityMap.put("com.ralvalor.safeclient", "com.ralvalor.safeclient.frame.SplashActivity");
        packageActivityMap.put("com.ralvalor.jxclient", "com.ralvalor.unifyauthorize.activity.LoginActivity");
    }


    /**
     * 应用凭证客户端的activity
     */
    private static String uacLoginActivityName;

    /**
     * 应用凭证客户端的packagename
     */
    private static String uacPackageName;


    /**
     * 初始化：注册账号登录监听广播并设置回调
     *
     * @param credentialReqCallBack 回调函数
     */
    @Override
    public void init(UaReqCallBack credentialReqCallBack) {
        //注册广播
        IntentFilter filter = new IntentFilter();
        // The login action is this app's package name plus the suffix, so the receiver matches
        // only the login action built from its own package.
        String packageName = mContext.getPackageName();

        //登录监听
        filter.addAction(packageName + ACTION_SUFFIX_UA_LOGIN);
        //退出登录的后续操作监听
        filter.addAction(ACTION_UA_LOGOUT);

        // The UA client is another app, so its broadcasts need an exported receiver on API 33+.
        if (Build.VERSION.SDK_INT >= 33) {
            // The receiver is registered on the stored context, so onRelease unregisters it on
            // that same context.
            mContext.registerReceiver(uaLoginInReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(uaLoginInReceiver, filter);
        }
        // The callback is stored after registration. The receiver stays idle until a request has
        // set uacExist, so no early broadcast reaches a missing callback.
        this.credentialReqCallBack = credentialReqCallBack;
    }


    @Override
    public void request(String messageId) {
        // Goes straight to the provider call. The id is stored there, so a later login broadcast
        // can repeat the request with the same id.
        loginUaForCredential(messageId);
    }

    /**
     * 当前请求的message id
     */
    private String mMessageId;
    /**
     * 当前请求凭证的回调
     */
    private UaReqCallBack credentialReqCallBack;
    /**
     * 标记，uac app是否存在
     */
    private boolean uacExist = false;


    /**
     * 关闭当前Fragment 时，取消注册相关监听接口
     */
    @Override
    public void onRelease() {
        // The flag is cleared first, so the receiver stops retrying even when the unregister step
        // is skipped.
        uacExist = false;
        if (uaLoginInReceiver == null) {
            return;
        }
        mContext.unregisterReceiver(uaLoginInReceiver);
    }


    /**
     * 注册UA账号登录相关内容A - 广播
     */
    private BroadcastReceiver uaLoginInReceiver = new BroadcastReceiver() {
        // Acts only when the last request found the client and did not end with -5, and only for
        // actions that contain the login suffix. Logout broadcasts are received but do nothing. A
        // retry reuses mMessageId, so the caller can match the late result to its original
        // request.
        @Override
        public void onReceive(Context context, Intent intent) {
            //返回账号登录相关内容
            String value = intent.getAction();
            //仅在UA客户端存在时处理
            if (uacExist && !TextUtils.isEmpty(value)) {
                //收到统一应用 账号登录消息
                if (value.contains(ACTION_SUFFIX_UA_LOGIN)) {
                    //重新请求获取统一应用凭证
                    loginUaForCredential(mMessageId);
                } else {
                    return;
                }
            }
        }
    };


    /**
     * 请求uap获计凭证
     */
    private void loginUaForCredential(String messageId) {
        // The flag is reset first, so it stays false, and the receiver stays idle, whenever the
        // client is missing.
        uacExist = false;//客户端存在标识false
        // 查看应用凭证客户端是否存在
        if (!isCredentialProviderExist(mContext)) {
            // Reports -7 with the caller's id. mMessageId keeps its previous value in this case.
            callBackFailure(CREDENTIAL_CLIENT_NOT_INSTALLED, "未找到UA客户端", messageId);
            return;
        }
        uacExist = true;
        // Stored before the call, so the receiver can retry with this id and the reply check below
        // uses it.
        mMessageId = messageId;
        Uri uri = Uri.parse(PROVIDER_URI_GET_CREDENTIAL);
        ContentResolver contentResolver = mContext.getContentResolver();
        // 设置请求参数
        Bundle params = new Bundle();
        params.putString(PARAMS_KEY_UA_MESSAGE_ID, mMessageId);
        // The version is "1" unless the Builder supplied a non-null value. Unset appId, orgId or
        // networkAreaCode are sent as null values.
        params.putString(PARAMS_KEY_UA_VERSION, version);
        params.putString(PARAMS_KEY_UA_APP_ID, appId);
        params.putString(PARAMS_KEY_UA_ORG_ID, orgId);
        params.putString(PARAMS_KEY_UA_NETWORK_AREA_CODE, networkAreaCode);
        params.putString(PARAMS_KEY_UA_PACKAGE_NAME, mContext.getPackageName());

        try {
            // The method name is empty and arg is null; all request data travels in params.
            Bundle bundle = contentResolver.call(uri, "", null, params);
            if (bundle == null) {
                callBackFailure(PARAMS_KEY_UA_RET_ERROR_OTHER,
                        "获取应用凭证失败,bundle为空", mMessageId);
                return;
            }
            // 回执的messageId
            String bundleMessageId = bundle.getString(PARAMS_KEY_UA_MESSAGE_ID);
            // If the caller passed a null messageId, this call throws, and the generic catch below
            // reports it as -99.
            if (!mMessageId.equals(bundleMessageId)) {
                callBackFailure(PARAMS_KEY_UA_RET_ERROR_OTHER,
                        "获取应用凭证失败,messageId不对应", mMessageId);
                return;
            }

            receiveCredential(bundle, mMessageId);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            receiveCredentialError(mMessageId, e);
        } catch (Exception e) {
            e.printStackTrace();
            receiveCredentialError(mMessageId, e);
        }
    }


    /**
     * 凭证请求异常时的处理
     *
     * @param e
     */
    private void receiveCredentialError(String messageId, Exception e) {
        // A null exception gives an empty detail. Otherwise getMessage is appended, and a null
        // message prints as the text null.
        callBackFailure(PARAMS_KEY_UA_RET_ERROR_OTHER,
                "调用UA客户端获取凭证接口异常：" + (e == null ? "" : e.getMessage()), messageId);
    }

    /**
     * 接收凭证
     *
     * @param bundle
     */
    private void receiveCredential(Bundle bundle, String messageId) {
        // 反参中的resultCode
        int resultCode = bundle.getInt(PARAMS_KEY_UA_RET_CODE);
        // getInt yields 0 for a missing resultCode, so a reply without one goes down the success
        // path. Either credential may then be null.
        if (resultCode == PARAMS_KEY_UA_RET_SUCCESS) {
            String appCredential = bundle.getString(PARAMS_KEY_UA_APP_CREDENTIAL);
            String userCredential = bundle.getString(PARAMS_KEY_UA_USER_CREDENTIAL);

            Bundle data = new Bundle();
            data.putString(UaReqCallBack.PARAMS_RET_APP_CREDENTIAL, appCredential);
            data.putString(UaReqCallBack.PARAMS_RET_USER_CREDENTIAL, userCredential);
            callBackSuccess(messageId, data);
        } else if (PARAMS_KEY_UA_RET_ERROR_NOT_EXISTS == resultCode) {
            //重新更新标记
            uacExist = false;//为失败
            //当前账号未登录，需要拉起安全帐号登录界面
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent restartIntent = new Intent();
                // The package and activity were set by the isCredentialProviderExist call made
                // earlier in this same request.
                restartIntent.setClassName(uacPackageName, uacLoginActivityName);
                ThirdAppInfo thirdAppInfo = new ThirdAppInfo();
                // The reply's messageId is used here; the earlier check already proved it equals
                // mMessageId.
                thirdAppInfo.setMessageId(bundle.getString(PARAMS_KEY_UA_MESSAGE_ID));
                thirdAppInfo.setPackageName(mContext.getPackageName());
                thirdAppInfo.setAppId(appId);
                thirdAppInfo.setOrgId(orgId);
                thirdAppInfo.setNetworkAreaCode(networkAreaCode);
                thirdAppInfo.setVersion(version);

                restartIntent.putExtra(PARAMS_KEY_THIRD_APP_INFO, thirdAppInfo);
                if (!(mContext instanceof Activity)) {
                    // Starting an activity from a context that is not an Activity requires a new
                    // task.
                    restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                mContext.startActivity(restartIntent);
            }
            // This outcome calls no callback at all, and below API 29 it also starts nothing.
            return;
        } else {
            // 失败回执
            String strMsg = bundle.getString(PARAMS_KEY_UA_RET_MESSAGE);
            // Any other code is passed through with the provider's own message, which may be null.
            callBackFailure(resultCode, strMsg, messageId);
        }
    }


    /**
     * 判断是否安装了应用凭证客户端
     *
     * @param context
     * @return 应用凭证客户端是否安装
     */
    private static boolean isCredentialProviderExist(Context context) {
        Uri uri = Uri.parse(PROVIDER_URI_GET_CREDENTIAL);
        String authority = uri.getAuthority();
        ProviderInfo provider =
                context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (provider == null) {
            return false;
        }
        // Records which package actually serves the authority, so the login intent can target that
        // package.
        uacPackageName = provider.applicationInfo.packageName;
        //这里保存了应用凭证客户端的activity列表
        uacLoginActivityName = packageActivityMap.get(uacPackageName);
        return true;
    }


    /**
     * 请求成功的回调
     *
     * @param bundle
     */
    private void callBackSuccess(String messageId, Bundle bundle) {
        // Without a callback, which is set only by init, results are dropped silently.
        if (credentialReqCallBack == null) {
            return;
        }
        credentialReqCallBack.callBack(PARAMS_KEY_UA_RET_SUCCESS, "请求成功", messageId, bundle);
    }


    /**
     * 请求失败时的回调
     *
     * @param resultCode 结果码
     * @param msg        结果码说明
     */
    private void callBackFailure(int resultCode, String msg, String messageId) {
        if (credentialReqCallBack == null) {
            return;
        }
        // Failure callbacks always carry a null bundle.
        credentialReqCallBack.callBack(resultCode, msg, messageId, null);
    }


    /**
     * 建造者模式
     */
    public static class Builder {

        /**
         * The Builder fields stay null unless their setters are called. The constructor reads them
         * directly.
         */
        protected Context mContext;

        protected String appId;
        protected String version;
        protected String orgId;
        protected String networkAreaCode;


        public Builder(Context context) {
            mContext = context;
        }


        /**
         * 文桉包 - 设置入参 应用id
         *
         * @param appId 应用id
         * @return
         */
        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * 文桉包 - 设置入参 接口版本号
         *
         * @param version 接口版本号
         * @return
         */
        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        /**
         * 文桉包 - 设置入参 组织id
         *
         * @param orgId 组织id
         * @return
         */
        public Builder setOrgId(String orgId) {
            this.orgId = orgId;
            return this;
        }

        /**
         * 文桉包 - 设置入参 网络区域码
         *
         * @param networkAreaCode 网络区域码
         * @return
         */
        public Builder setNetworkAreaCode(String networkAreaCode) {
            this.networkAreaCode = networkAreaCode;
            return this;
        }

        /**
         * 配置完成后调用 - 创建并返回申请统一应付凭证api
         *
         * @return
         */
        public UaReqApi build() {
            // Each build call creates a new instance. init must still be called on it before
            // request.
            return new UaCredentialApi(this);
        }
    }

    public UaCredentialApi(Builder builder) {
        mContext = builder.mContext;
        // Only version has a default. A null builder value keeps "1", while the other three fields
        // are copied even when null.
        if (builder.version != null) {
            version = builder.version;
        }
        appId = builder.appId;
        orgId = builder.orgId;
        networkAreaCode = builder.networkAreaCode;
    }
}
