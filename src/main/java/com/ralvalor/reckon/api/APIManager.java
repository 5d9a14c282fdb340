/*
 * Each getInstance call makes a new small object, but all instances share one static Retrofit
 * built from the ip and port stored in shared preferences. Every service getter rebuilds the URL
 * from the preferences. It reuses the cached Retrofit unless that address has changed.
 */
package com.ralvalor.reckon.api;

import android.content.Context;

import com.ralvalor.reckon.share.SharePrefUtil;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 统计服务器接口管理，地址取自 ReckonAgent.config 保存的 ip 和 port
 */
public class APIManager {
    private static String baseUrl;
    private static Retrofit retrofit;
    private final Context mContext;

    private APIManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static APIManager getInstance(Context context) {
        return new APIManager(context);
    }

    /**
     * The Retrofit instance is kept until config() stores another address.
     */
    private Retrofit retrofit() {
        String url = "http://" + SharePrefUtil.getString(mContext, "ip", "") + ":"
                + SharePrefUtil.getString(mContext, "port", "") + "/";
        // The check and the rebuild run under the class lock, so concurrent callers see a matching
        // baseUrl and retrofit pair.
        synchronized (APIManager.class) {
            if (null == retrofit || !url.equals(baseUrl)) {
                baseUrl = url;
                retrofit = new Retrofit.Builder()
                        .baseUrl(url)
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build();
            }
            return retrofit;
        }
    }

    public DeviceApiService getDeviceApiService() {
        // create runs on every call, so each request for a service returns a new proxy.
        return retrofit().create(DeviceApiService.class);
    }

    public AppInfoApiService getAppInfoApiService() {
        return retrofit().create(AppInfoApiService.class);
    }
}
