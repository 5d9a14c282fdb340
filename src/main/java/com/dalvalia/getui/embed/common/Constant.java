/*
 * Retry settings and error text used by getClientId. Ten polls 300 ms apart give roughly a
 * three-second budget before the error message is returned.
 */
package com.dalvalia.getui.embed.common;

public class Constant {
    /**
     * 最大重试次数：10次
     */
    public static final int MAX_RETRY_TIMES = 10;
    /**
     * 重试间隔：300毫秒（SDK在初始化后异步取得CID）
     */
    public static final long RETRY_INTERVAL_MS = 300;
    /**
     * 已达到最大重试次数仍无法获取推送CID错误信息
     */
    public static final String RETRY_TIME_OUT_ERR_MSG = "已达到最大重试次数，仍无法正确获取推送CID，请检查当前设备网络情况或联系管理员";
}
