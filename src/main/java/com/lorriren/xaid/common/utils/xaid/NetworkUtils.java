/*
 * Answers connectivity questions against XaidApplication's context. isConnected and its three
 * aliases defer to ContextUtils. getNetworkType maps the NetworkInfo type to NetworkType,
 * returning NETWORK_NO when there is no context, no info or no connection.
 */
package com.lorriren.xaid.common.utils.xaid;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorriren.xaid.common.XaidApplication;

import app.util.ContextUtils;

/**
 * Network state of the SDK's application context (no context yet counts as not connected).
 */
public class NetworkUtils {

    public enum NetworkType {
        NETWORK_WIFI, NETWORK_MOBILE, NETWORK_ETHERNET, NETWORK_UNKNOWN, NETWORK_NO
    }

    public static boolean isConnected() {
        return ContextUtils.isNetworkConnected(XaidApplication.getContext());
    }

    public static boolean isNetworkAvailable() {
        return isConnected();
    }

    public static boolean isNetworkConnected() {
        return isConnected();
    }

    /**
     * Same result as isConnected.
     */
    public static boolean ʽ() {
        return isConnected();
    }

    public static NetworkType getNetworkType() {
        // Checks for a null context before calling ContextUtils.
        NetworkInfo info = XaidApplication.getContext() == null ? null
                : ContextUtils.getNetworkInfo(XaidApplication.getContext());
        if (info == null || !info.isConnected()) {
            return NetworkType.NETWORK_NO;
        }
        // Any type other than Wi-Fi, mobile or Ethernet, such as Bluetooth or VPN, falls to
        // NETWORK_UNKNOWN.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.NETWORK_MOBILE;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.NETWORK_ETHERNET;
            default:
                return NetworkType.NETWORK_UNKNOWN;
        }
    }
}
