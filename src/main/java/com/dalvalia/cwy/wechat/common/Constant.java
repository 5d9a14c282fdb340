/*
 * Holds the error text sent when invoice selection returns nothing.
 */
package com.dalvalia.cwy.wechat.common;

public class Constant {
    //用户未选择发票时的提示
    public static final String NOTHING_SELECTED_INFO = "用户未选择发票";
}
