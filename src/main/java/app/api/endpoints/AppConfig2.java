/*
 * Holds app-wide settings and session state as public static fields that any code reads and writes
 * directly.
 */
package app.api.endpoints;

import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;

import java.io.File;

public class AppConfig2 {

    /**
     * With Android's "/" separator this is "/xaid".
     */
    public static final String appDirectory = File.separator + "xaid";

    static {
        String markImg = File.separator + "xaid.png";
    }

    /**
     * 超时时间（默认5分钟）
     */
    public static long timeoutMillis = 5 * 60 * 1000;

    public static boolean retryEnabled = true;

    public static boolean cacheEnabled = true;

    public static boolean autoFinish;

    public static boolean logEnabled = true;

    public static boolean livenessEnabled;

    public static boolean uploadEnabled;

    public static boolean debugEnabled;

    public static boolean verifyEnabled;

    public static boolean captureEnabled;

    public static boolean cameraEnabled;

    /**
     * These three start false explicitly; the other booleans without initializers also default to
     * false, and the two long timestamps default to 0.
     */
    public static boolean isRunning = false;

    public static boolean isPaused = false;

    public static boolean isFinished = false;

    public static long lastUpdateTime;

    public static long startTime;

    public static String statusCode = "0";


    public static int resultCode = 0;

    /**
     * No code here assigns userToken or userInfo, so both stay null until set.
     */
    public static String userToken;
    public static BrideRaReceiveUserInfoEntity userInfo;

    public static boolean networkAvailable;
}
