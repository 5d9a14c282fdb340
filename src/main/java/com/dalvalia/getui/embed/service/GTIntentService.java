/*
 * Push SDK receiver service that handles pass-through messages and notification arrivals. A
 * payload whose JSON launchURL starts with "pages" is turned into a deep link under the app's URL
 * scheme, tagged with the task ID and opened. On devices of the two listed brands, a static
 * counter shared by both callbacks goes up on each notification and down on each pass-through
 * message. The SDK badge is set to the new value each time.
 */
package com.dalvalia.getui.embed.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.dalvalia.getui.embed.R;
import com.dalvalia.getui.embed.bo.GTTransmitMessageBO;
import com.dalvalia.getui.embed.utils.BrandUtil;

public class GTIntentService extends com.igexin.sdk.GTIntentService {
    /**
     * RN路由前缀
     */
    private static final String RN_ROUTE_PREFIX = "pages";
    /**
     * GSON
     */
    private static final Gson gson = new Gson();
    /**
     * Huawei/Honor brand push badge num
     */
    private static int BADGE_NUM = 0;

    /**
     * 继承方法构造函数
     */
    public GTIntentService() {
        super();
    }

    @Override
    public void onReceiveClientId(Context context, String s) {
        super.onReceiveClientId(context, s);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        String URLScheme = context.getString(R.string.app_url_scheme);
        String message = new String(gtTransmitMessage.getPayload());
        GTTransmitMessageBO messageBO = null;
        try {
            messageBO = gson.fromJson(message, GTTransmitMessageBO.class);
        } catch (JsonParseException e) {
            messageBO = null;
        }
        String launchURL = messageBO == null ? null : messageBO.getLaunchURL();
        if (launchURL != null
                && launchURL.length() > 0
                && launchURL.startsWith(RN_ROUTE_PREFIX)) {
            String url = URLScheme + "://" + gson.fromJson(message, GTTransmitMessageBO.class).getLaunchURL();
            url += (url.contains("?") ? "&" : "?") + "taskId=" + gtTransmitMessage.getTaskId();
            Intent intent = new Intent("android.intent.action.VIEW",
                    Uri.parse(url));
            // Needed because the context here is a service, not an activity; Android requires this
            // flag to start an activity from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        /**
         * 华为手机接收透传消息后的角标计数递减
         */
        if (BrandUtil.getBrand().equals("HUAWEI")
                || BrandUtil.getBrand().equals("HONOR")) {
            PushManager.getInstance().setHwBadgeNum(context, --BADGE_NUM);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
        /**
         * 华为手机对于接收推送后的角标计数累增
         */
        if (BrandUtil.getBrand().equals("HUAWEI")
                || BrandUtil.getBrand().equals("HONOR")) {
            PushManager.getInstance().setHwBadgeNum(context, ++BADGE_NUM);
        }
        super.onNotificationMessageArrived(context, gtNotificationMessage);
    }

}
