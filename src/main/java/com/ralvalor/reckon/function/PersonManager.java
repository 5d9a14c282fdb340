/*
 * Stores and reads the person id under the person_id preference key.
 */
package com.ralvalor.reckon.function;

import android.content.Context;

import com.ralvalor.reckon.share.SharePrefUtil;

/**
 * 用户信息管理
 */
public class PersonManager extends BaseManager {

    public static void savePersonID(Context context, String personId) {
        SharePrefUtil.saveString(context, "person_id", personId);
    }

    public static String getLocalPersonID(Context context) {
        // Returns null until an id has been saved.
        return SharePrefUtil.getString(context, "person_id", null);
    }
}
