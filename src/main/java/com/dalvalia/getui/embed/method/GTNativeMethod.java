/*
 * Static wrappers over the push SDK's PushManager singleton, each passing the given Context
 * through unchanged. getClientID is the call RNGTEmbedModule polls, because it can return an empty
 * value until the SDK has its ID.
 */
package com.dalvalia.getui.embed.method;

import android.content.Context;

import com.igexin.sdk.PushManager;

public class GTNativeMethod {
    /**
     * 初始化个推推送SDK
     */
    public static void initialize(Context context) {
        PushManager.getInstance().initialize(context);
    }

    /**
     * 获取推送CID
     *
     * @return 推送CID
     */
    public static String getClientID(Context context) {
        return PushManager.getInstance().getClientid(context);
    }

    /**
     * 获取推送功能状态
     *
     * @return 是否启用推送功能
     */
    public static boolean getStatus(Context context) {
        return PushManager.getInstance().isPushTurnedOn(context);
    }
}
