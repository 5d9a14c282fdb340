/*
 * Holds the application context, set by initAOSPClient, that RsbResourceApi later reads through
 * getContext.
 */
package com.ralvalor.aosp.library;

import android.content.Context;

public class AOSPClient {

    private static Context mContext;

    public static void initAOSPClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }
}
