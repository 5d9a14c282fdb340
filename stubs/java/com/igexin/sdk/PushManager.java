// Stand-in for com.igexin.sdk.PushManager of the Getui push SDK (served only from Getui's own
// repository). initialize() gives this install a client id once and turns push on; the id and the
// Huawei badge number are kept in the app's preferences instead of on Getui's servers.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("getui_push", Context.MODE_PRIVATE);
    }

    public void initialize(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit().putBoolean("push_on", true);
        if (!prefs.contains("client_id")) {
            editor.putString("client_id", UUID.randomUUID().toString().replace("-", ""));
        }
        editor.apply();
    }

    /** The client id, or null before initialize() has run on this install. */
    public String getClientid(Context context) {
        return prefs(context).getString("client_id", null);
    }

    public boolean isPushTurnedOn(Context context) {
        return prefs(context).getBoolean("push_on", false);
    }

    public void setHwBadgeNum(Context context, int num) {
        prefs(context).edit().putInt("hw_badge_num", num).apply();
    }
}
