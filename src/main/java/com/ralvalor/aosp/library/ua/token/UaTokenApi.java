/*
 * Requests a login token from a separate UA client app through its content provider, and reports
 * the result to a UaReqCallBack. The caller first runs init, which registers a broadcast receiver
 * and stores the callback. It then calls request, which queries the provider, and finally
 * onRelease, which unregisters the receiver. A successful query returns the token and a connection
 * status in a Bundle. A not-logged-in answer opens the UA client's login screen instead; a later
 * broadcast whose action is this app's package name runs the same query again with the saved
 * message id. The isRequesting flag lets only one request run until a callback clears it.
 */
package com.ralvalor.aosp.library.ua.token;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralvalor.aosp.library.ua.UaReqApi;
import com.ralvalor.aosp.library.ua.UaReqCallBack;

import java.util.HashMap;
import java.util.Map;

public class UaTokenApi implements UaReqApi {
    /**
     * Maps known UA client packages to their login activities; isTokenProviderExist looks up the
     * package that owns the token provider here, and a package missing from the map gives a null
     * activity name.
     */
    private static Map<String,String> packageActivityMap = new HashMap<String,String>();
    static {
        packageActivityMap.put("com.ralvalor.uaac","com.ralvalor.uaac.ui.InitActivity");
        packageActivityMap.put("com.ralvalor.unifyauthorize","com.ralvalor.unifyauthorize.activity.LoginActivity");
        packageActivityMap.put("com.ralvalor.safeclient","com.ralvalor.safeclient.frame.SplashActivity");
        packageActivityMap.put("com.ralvalor.jxclient","com.ralvalor.unifyauthorize.activity.LoginActivity");
    }

    /**
     * token
     */
    public final static String KEY_BILL_STR = "billStr";
    /**
     * 调用结果（0:成功，-1：异常，-5：未登录）
     */
    public final static String KEY_RESULT_CODE = "resultCode";
    /**
     * 版本号
     */
    public final static String KEY_VERSION = "version";
    /**
     * 消息ID
     */
    public final static String KEY_MESSAGE_ID = "messageId";
    /**
     * 错误信息
     */
    public final static String KEY_MESSAGE = "message";
    /**
     * 组织编码
     */
    public final static String KEY_ORG_ID = "orgId";
    /**
     * 应用编码
     */
    public final static String KEY_APP_ID = "appId";
    /**
     * 网域编码
     */
    public final static String KEY_NETWORK_AREA_CODE = "networkAreaCode";
    /**
     * 应用包名
     */
    public final static String KEY_PACKAGE_NAME = "packageName";
    /**
     * 退出UA客户端广播的ACTION
     */
    public final static String ACTION_QUIT = "com.ralvalor.unifyauthorize.ACTION_QUIT";

    /**
     * 安全客户端连接状态
     */
    public final static String KEY_SAFE_CLIENT_STATUS = "safeClientStatus";
    /**
     * 退出UAAC客户端广播
     */
    public final static String ACTION_UA_LOGOUT = "com.ralvalor.unifyauthorize.ACTION_LOGOUT";
    public final static String KEY_LOGIN_TIME = "login_time";
    public final static String KEY_LOGOUT_TIME = "logout_time";
    /**
     * UA客户端未安装
     */
    static final int UA_CLIENT_NOT_INSTALLED = -7;
    /**
     * UA客户端关联启动权限未开启,请检查手机设置
     */
    static final int UA_CLIENT_START_NOT_ENABLED = -8;
    /**
     * UA通道获取token成功
     */
    static final int UA_CLIENT_TOKEN_GET_SUCCESS = 0;
    /**
     * UA通道获取token失败:其他原因
     */
    static final int UA_CLIENT_TOKEN_ERROR_OTHER = -1;
    /**
     * UA通道获取token失败:未登录
     */
    static final int UA_CLIENT_TOKEN_ERROR_NOT_EXISTS = -5;
    /**
     * UA登陆广播的后缀
     */
    public final static String ACTION_SUFFIX_UA_LOGIN = ".ACTION_LOGIN";
    public final static String KEY_THIRD_APP_INFO = "third_app_info";
    public final static String KEY_THIRD_APP_PACKAGE_NAME = "third_app_package_name";
    public final static String PROVIDER_URI_GET_TOKEN = "content://com.ralvalor.app.pj";

    /**UA客户端包名*/
    private static String uaPackageName;
    /**UA登陆界面路径*/
    private static String uaLoginActivityName;

    private Context mContext;

    private UaReqCallBack tokenReqCallBack;

    /**
     * Set by request and cleared only in callBackSuccess or callBackFailure after a callback is
     * delivered; while it is set, further request calls are ignored, including while waiting for
     * the login broadcast.
     */
    private boolean isRequesting;

    /**
     * Message id of the pending request, kept so the login broadcast can retry with the same id.
     */
    private String curMessageId;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(isDestroy || TextUtils.isEmpty(action)){return;}
            // Only the action equal to this app's package name is handled; ACTION_QUIT and
            // ACTION_UA_LOGOUT are registered but pass through here without effect.
            if(mContext.getPackageName().equals(action)){//登录成功的广播
                reqToken(mContext,curMessageId);
            }
        }
    };

    public UaTokenApi(Context context) {
        this.mContext = context;
    }

    @Override
    public void init(UaReqCallBack callBack) {
        // 注册UA登录广播 分别接收登录成功的广播以及UA查验失败的广播
        IntentFilter intentFilter = new IntentFilter();
        // Login success arrives with this app's own package name as the action, which onReceive
        // matches.
        intentFilter.addAction(mContext.getPackageName());
        intentFilter.addAction(ACTION_QUIT);
        intentFilter.addAction(ACTION_UA_LOGOUT);
        // The UA client is another app, so its broadcasts need an exported receiver on API 33+.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(broadcastReceiver, intentFilter);
        }
        tokenReqCallBack = callBack;
    }

    @Override
    public void request(String messageId) {
        if(isRequesting){return;}
        isRequesting = true;
        this.curMessageId = messageId;
        reqToken(mContext,messageId);
    }

    @Override
    public void onRelease() {
        // Setting isDestroy before unregistering turns any broadcast still being delivered into a
        // no-op.
        isDestroy = true;
        if (broadcastReceiver != null) {
            mContext.unregisterReceiver(broadcastReceiver);// 注销广播
        }
    }

    /**
     * 验证uaContentProvider存在
     */
    private boolean isTokenProviderExist(Context context){
        // Both names are cleared first so a missing provider leaves no values from an earlier
        // lookup; they are static, so every instance shares them.
        uaPackageName = "";
        uaLoginActivityName = "";
        PackageManager nPackageManager = context.getPackageManager();
        Uri uri = Uri.parse(PROVIDER_URI_GET_TOKEN);
        ProviderInfo providerInfo = nPackageManager.resolveContentProvider(uri.getAuthority(),
                PackageManager.GET_META_DATA);
        if(providerInfo == null){
            return false;
        }
        // The provider's owning package becomes the login target that parseCursor launches on a
        // not-logged-in result.
        uaPackageName = providerInfo.applicationInfo.packageName;
        uaLoginActivityName = packageActivityMap.get(uaPackageName);
        return true;
    }

    private boolean isDestroy = false;
    private void reqToken(final Context context,String messageId){
        if(!isTokenProviderExist(context)){
            callBackFailure(UA_CLIENT_NOT_INSTALLED,"未检测到UA客户端，请检查UA客户端是否安装",messageId);
            return;
        }
        String packageName = context.getPackageName();//请求token的应用包名
        Uri uri = Uri.parse(PROVIDER_URI_GET_TOKEN + "/" + packageName);
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // A null cursor means the provider gave no data, which is handled as the UA client not
            // yet running.
            cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null) {
                parseCursor(context, cursor, packageName, messageId);
            } else {
                // ContentProvider没有返回数据,拉起UAAC客户端后重试查询
                Intent intent = new Intent("com.ralvalor.uaac.action.start");
                // A non-Activity context has no task to start into, so FLAG_ACTIVITY_NEW_TASK is
                // needed for startActivity to succeed.
                if (!(context instanceof Activity)) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                int count = 1;
                // Polls up to 30 times with a 50 ms sleep after each null result, so the calling
                // thread blocks for about 1.5 s at most while the UA client starts.
                while (count <= 30) {
                    cursor = contentResolver.query(uri, null, null, null, null);
                    if (cursor != null) {
                        break;
                    }
                    count++;
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // If every retry returned null, parseCursor throws on the null cursor and the
                // generic catch reports code -1.
                parseCursor(context, cursor, packageName, messageId);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // startActivity throws this when the start action cannot be resolved, reported to the
            // caller as -8.
            callBackFailure(UA_CLIENT_START_NOT_ENABLED,"UA客户端关联启动权限未开启,请检查手机设置",messageId);
        } catch (Exception e){
            e.printStackTrace();
            callBackFailure(UA_CLIENT_TOKEN_ERROR_OTHER,
                    "获取Token异常，原因：" + e.getMessage(),messageId);
        } finally {
            // Closes whichever cursor was obtained, including one from the retry loop.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads the first row, whose resultCode selects success, not-logged-in or provider error. Only
     * the success and error paths invoke the callback; the not-logged-in path leaves isRequesting
     * set and relies on the login broadcast to retry.
     */
    private void parseCursor(Context context, Cursor cursor,String packageName,String messageId){
        cursor.moveToFirst();
        int resultCode = cursor.getInt(cursor.getColumnIndex(KEY_RESULT_CODE));
        if (resultCode == UA_CLIENT_TOKEN_GET_SUCCESS) {
            String token = cursor.getString(cursor.getColumnIndex(KEY_BILL_STR));
            int safeClientStatus = 0;
            try {
                // This column is optional: any failure while reading it, such as a missing column,
                // keeps the status at 0.
                safeClientStatus = cursor.getInt(cursor.getColumnIndex(KEY_SAFE_CLIENT_STATUS));
            } catch (Exception ignored){};
            Bundle bundle = new Bundle();
            // Callers read the token under "token" and the safe-client status under
            // "vpnConnState".
            bundle.putString("token",token);
            bundle.putInt("vpnConnState",safeClientStatus);
            callBackSuccess(messageId,bundle);
        }else if (UA_CLIENT_TOKEN_ERROR_NOT_EXISTS == resultCode){
            // Below API 29 a not-logged-in result produces neither a login screen nor a callback.
            if (Build.VERSION.SDK_INT >= 29) {
                Intent uaLoginIntent = new Intent();
                uaLoginIntent.setPackage(packageName);
                // The target component comes from the provider lookup, and this app's package goes
                // to the UA client as the KEY_THIRD_APP_PACKAGE_NAME extra.
                uaLoginIntent.setClassName(uaPackageName, uaLoginActivityName);
                uaLoginIntent.putExtra(KEY_THIRD_APP_PACKAGE_NAME, packageName);
                if (!(context instanceof Activity)) {
                    uaLoginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(uaLoginIntent);
            }
        } else {
            // Any other code, including values not defined in this class, is passed to the
            // callback unchanged with the provider's message.
            String message = cursor.getString(cursor.getColumnIndex("message"));
            cursor.close();
            callBackFailure(resultCode,message,messageId);
        }
    }

    /**
     * 回调成功
     * @param messageId 请求的消息id
     * @param bundle 返回的结果
     */
    private void callBackSuccess(String messageId,Bundle bundle){
        // Without a callback the result is dropped and isRequesting stays set.
        if(tokenReqCallBack == null){
            return;
        }
        tokenReqCallBack.callBack(UA_CLIENT_TOKEN_GET_SUCCESS,
                "请求成功",messageId,bundle);
        isRequesting = false;
    }

    /**
     * 回调失败
     * @param messageId 请求的消息id
     * @param code 错误码
     * @param msg 错误信息
     */
    private void callBackFailure(int code,String msg,String messageId){
        if(tokenReqCallBack == null){
            return;
        }
        tokenReqCallBack.callBack(code,msg,messageId,null);
        isRequesting = false;
    }
}
