/*
 * Looks up a resource address by calling a content provider published by another installed app.
 * getRsbResourceApi hands out one shared instance. Its request method first checks that the
 * provider authority resolves, then sends the app credential, the interface version and a fresh
 * random message id through ContentResolver.call. It accepts the reply only if the reply echoes
 * that id, and then reads the reply's result code. Each outcome is given both as the boolean
 * return value and, when a callback is passed, through ResReqCallBack. AOSPClient.initAOSPClient
 * must run first, because request reads its context.
 */
package com.ralvalor.aosp.library.rsb;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;

import com.ralvalor.aosp.library.AOSPClient;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 资源server中心api
 */
public class RsbResourceApi implements IRsbResourceApi {

    /**
     * 请求端口
     */
    public static final String PROVIDER_URI_GET_RESOURCE_ADDRESS = "content://com.ydjw.rsb.getResourceAddress";


    // 反参
    /**
     * 错误码
     */
    public static final String PARAMS_KEY_GET_RESOURCE_ADDRESS_RESULT_CODE = "resultCode";
    /**
     * appcredential
     */
    public static final String PARAMS_KEY_GET_RESOURCE_ADDRESS_APP_CREDENTIAL = "appCredential";
    /**
     * messageId
     */
    public static final String PARAMS_KEY_GET_RESOURCE_ADDRESS_MESSAGE_ID = "messageId";
    /**
     * 资源列表
     */
    public static final String PARAMS_KEY_GET_RESOURCE_ADDRESS_RESOURCE_LIST = "resourceList";
    /**
     * 错误信息
     */
    public static final String PARAMS_KEY_GET_RESOURCE_ADDRESS_MESSAGE = "message";

    // 入参
    /**
     * 接口版本
     */
    public static final String PARAMS_KEY_GET_RESOURCE_ADDRESS_VERSION = "version";
    /**
     * 接口版本
     */
    public static final String PARAMS_KEY_GET_RESOURCE_ADDRESS_VERSION_VALUE = "1";


    /**
     * 资源地址接口返回结果 成功
     */
    public static final int GET_RESOURCE_ADDRESS_RESULT_SUCCESS = 0;
    /**
     * 资源地址接口返回结果 失败
     */
    public static final int GET_RESOURCE_ADDRESS_RESULT_FAIL = -1;


    public static final String SP_RESOURCE = "resource";

    private static IRsbResourceApi rsbResourceApi;

    public static final int PARAMS_KEY_GET_RESOURCE_ADDRESS_RESULT_SUCCESS = 0;

    /**
     * 单例获取RsbResourceApi
     *
     * @return
     */
    public static IRsbResourceApi getRsbResourceApi() {
        // The null test is repeated inside the class lock, so two threads that both pass the first
        // test create only one instance.
        if (rsbResourceApi == null) {
            synchronized (RsbResourceApi.class) {
                if (rsbResourceApi == null) {
                    rsbResourceApi = new RsbResourceApi();
                }
            }
        }
        return rsbResourceApi;
    }


    private Map<String, String> resourceCache = new HashMap<>();
    private String mMessageId;

    @Override
    public boolean request(ResReqCallBack resReqCallBack,
                           String appCredential) {
        //判断应用凭证客户端是否已安装
        if (!isRsbProviderExist(AOSPClient.getContext())) {
            // Fails before any provider call when no installed package declares the authority. The
            // callback gets -1 and an empty address.
            callBackFailure(resReqCallBack, GET_RESOURCE_ADDRESS_RESULT_FAIL, "未找到寻址客户端");
            return false;
        }

        // 生成message id
        String messageId = UUID.randomUUID().toString();
        // Records the last id sent. The reply check below compares against the local copy, not
        // this field.
        mMessageId = messageId;

        Uri uri = Uri.parse(PROVIDER_URI_GET_RESOURCE_ADDRESS);
        ContentResolver contentResolver = AOSPClient.getContext().getContentResolver();
        // 设置请求参数
        Bundle params = new Bundle();
        params.putString(PARAMS_KEY_GET_RESOURCE_ADDRESS_APP_CREDENTIAL, appCredential);
        params.putString(PARAMS_KEY_GET_RESOURCE_ADDRESS_VERSION, PARAMS_KEY_GET_RESOURCE_ADDRESS_VERSION_VALUE);
        params.putString(PARAMS_KEY_GET_RESOURCE_ADDRESS_MESSAGE_ID, messageId);


        Bundle bundle = null;
        try {
            // The method and arg strings are empty; everything the provider needs travels in
            // params. Any exception is printed and swallowed, so it shows up below as a null
            // bundle.
            bundle = contentResolver.call(uri, "", "", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bundle == null) {
            callBackFailure(resReqCallBack, GET_RESOURCE_ADDRESS_RESULT_FAIL,
                    "应用资源寻址失败,调用接口时失败,可能和【寻址客户端】未安装或关联启动有关，请检查是否安装或相关权限");
            return false;
        }
        // 回执的messageId
        String bundleMessageId = bundle.getString(PARAMS_KEY_GET_RESOURCE_ADDRESS_MESSAGE_ID);
        // messageId is never null here, so a reply with no messageId, or a different one, simply
        // compares unequal and is rejected as not belonging to this request.
        if (!messageId.equals(bundleMessageId)) {
            callBackFailure(resReqCallBack, GET_RESOURCE_ADDRESS_RESULT_FAIL,
                    "应用资源寻址失败,【返回的messageId与调用时传入不对应】");
            return false;
        }
        // 反参中的resultCode
        int resultCode = bundle.getInt(PARAMS_KEY_GET_RESOURCE_ADDRESS_RESULT_CODE);
        if (resultCode != GET_RESOURCE_ADDRESS_RESULT_SUCCESS) {
            String message = bundle.getString(PARAMS_KEY_GET_RESOURCE_ADDRESS_MESSAGE);
            message = "应用资源寻址失败,失败原因：" + message;
            // The provider's own code is passed on unchanged. Its message is prefixed, and string
            // concatenation turns a missing message into the text null.
            callBackFailure(resReqCallBack, resultCode, message);
            return false;
        }
        //若请求成功
        callBackSuccess(resReqCallBack,
                bundle.getString(PARAMS_KEY_GET_RESOURCE_ADDRESS_RESOURCE_LIST));
        // Reached only after the callback has received code 0 and the raw resourceList string as
        // the address, without parsing.
        return true;
    }


    /**
     * 判断资源寻址客户端是否已安装
     *
     * @return 资源寻址客户端是否已安装
     */
    private static boolean isRsbProviderExist(Context context) {
        Uri uri = Uri.parse(PROVIDER_URI_GET_RESOURCE_ADDRESS);
        String authority = uri.getAuthority();
        // Only the authority part of the URI is used. resolveContentProvider returns null when no
        // installed package declares it.
        ProviderInfo provider =
                context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (provider == null) {
            return false;
        }
        return true;
    }


    /**
     * 请求失败回调
     *
     * @param resReqCallBack
     * @param resultCode
     * @param msg
     */
    private void callBackFailure(ResReqCallBack resReqCallBack, int resultCode, String msg) {
        if (resReqCallBack == null) {
            return;
        }
        // Failure callbacks always carry an empty string as the address, never null.
        resReqCallBack.callBack(resultCode, msg, "");
    }


    /**
     * 请求成功回调
     *
     * @param resReqCallBack
     * @param resourceAdress
     */
    private void callBackSuccess(ResReqCallBack resReqCallBack, String resourceAdress) {
        if (resReqCallBack == null) {
            return;
        }
        // The success text is fixed; the address is whatever the provider returned under
        // resourceList, and it may be null.
        resReqCallBack.callBack(GET_RESOURCE_ADDRESS_RESULT_SUCCESS, "请求成功", resourceAdress);
    }

}
