/*
 * Every read and write goes to one private SharedPreferences file named "reckon", so ids saved
 * here are what the model builders read back.
 */
package com.ralvalor.reckon.share;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 统计分析本地存储
 */
public class SharePrefUtil {
    private static final String NAME = "reckon";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String key, String value) {
        // apply() writes to disk in the background, but getString sees the new value at once in
        // this process.
        sp(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void saveInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }
}
