/*
 * Reads the device brand from Build.BRAND. GTIntentService compares it using exact, case-sensitive
 * string matches.
 */
package com.dalvalia.getui.embed.utils;

import android.os.Build;

/**
 * 获取手机品牌工具
 */
public class BrandUtil {
    /**
     * 获取手机品牌
     *
     * @return Build.BRAND的值
     */
    public static String getBrand() {
        return Build.BRAND;
    }
}
