/*
 * Initialises the SDK by keeping the `Application` in a static field and building the shared
 * OkHttp client. The client uses 30-second timeouts, a logging interceptor chosen by the dev flag,
 * and a hostname verifier that defers to the platform default. The same flag turns `LogUtils`
 * logging on or off. `getContext` returns null until `initSDK` has run.
 */
package com.meldavik.live;

import android.app.Application;

import com.meldavik.http.okhttp.OkHttpUtils;
import okhttp3.OkHttpClient;

import com.meldavik.http.okhttp.utils.InterceptorUtils;
import com.meldavik.http.okhttp.utils.LogUtils;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class MeldavikApplication {


    public static Application mLibApp;
    public static MeldavikApplication mInstance;

    /**
     * Creates the instance on first call and returns that same instance afterwards.
     */
    public static MeldavikApplication getAppInstance() {
        if (null == mInstance) {
            mInstance = new MeldavikApplication();
        }
        return mInstance;
    }

    /**
     * 获取上下文
     */
    public static Application getContext() {
        return mLibApp;
    }

    /**
     * 初始化SDK方法
     */
    public void initSDK(Application libApp, boolean is_dev) {
        mLibApp = libApp;
        initOkHttp(libApp, is_dev);
        initEnv(is_dev);

    }

    /**
     * 初始化OKHTTP
     */
    private void initOkHttp(Application app, boolean is_dev) {
        // Connect, read and write timeouts are each 30 × 1000 ms, that is 30 seconds.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .addInterceptor(InterceptorUtils.getHttpLoggingInterceptor(is_dev))
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        // Every hostname check is handed to `HttpsURLConnection`'s default
                        // verifier.
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                })
                .build();
        OkHttpUtils.initClient(okHttpClient);
    }

    /**
     * 初始化环境
     *
     * @param isDev true时开启日志
     */
    private void initEnv(boolean isDev) {
        // The same flag that picks the HTTP logging interceptor also switches `LogUtils` output.
        setDebugValue(isDev);
    }

    private void setDebugValue(boolean debugValue) {
        LogUtils.setIsLog(debugValue);
    }
}
