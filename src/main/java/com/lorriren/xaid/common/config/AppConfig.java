/*
 * Singleton that sets up the SDK's shared services: an HTTP client with a cookie jar, response
 * cache and logging, the gateway base paths, log switching and a lazily built thread pool. The
 * boolean initSDKConfig wires up networking, logging and paths. The Application overload sets
 * paths, utility classes, the executor and activity tracking. The executor is the only mutable
 * state: getExecutor builds it on first use, and closeExecutor shuts it down and clears it so the
 * next getExecutor starts a fresh pool.
 */
package com.lorriren.xaid.common.config;

import android.app.Application;
import android.os.Environment;

import com.lorriren.xaid.common.XaidApplication;
import com.lorriren.xaid.common.utils.xaid.Utils;

import java.io.File;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import app.lifecycle.ActivityLifecycleTracker;
import sdk.core.lib.base.app.ExecutorPolicy;
import app.api.endpoints.PathConfig;
import app.logging.LogUtils2;
import app.logging.PreferenceHelper;
import app.logging.ToastUtils;
import sdk.core.lib.executor.TaskExecutor;
import sdk.core.lib.net.http.HttpManager;
import sdk.core.lib.net.http.client.HttpCache;
import sdk.core.lib.net.http.client.HttpClient;
import sdk.core.lib.net.http.cookie.HttpCookieJar;
import sdk.core.lib.net.http.cookie.store.PersistentCookieStore;

import sdk.core.lib.net.http.interceptor.HttpLogInterceptor;

public enum AppConfig {
    INSTANCE;

    public TaskExecutor executor;

    public void closeExecutor(){
        if(executor != null){
            executor.shutdown();
            executor = null;
        }
    }

    public TaskExecutor getExecutor(){
        initExecutor();
        return executor;
    }

    /**
     * 初始化SDK
     * @param isDebug 是否调试模式
     */
    public void initSDKConfig(boolean isDebug) {
        // 初始化网络请求框架
        initHttpClient(XaidApplication.getContext(),isDebug);

        // 是否启用日志记录
        setLogEnabled(isDebug);

        // 设置环境及服务地址
        configureUrls();
    }

    /**
     * 初始化网络请求框架
     */
    public final void initHttpClient(Application application, boolean isDebug) {
        HttpCookieJar cookieJar = new HttpCookieJar(
                new PersistentCookieStore(application)
        );

        // response cache (30 MB)
        HttpCache responseCache = new HttpCache(new File(application.getCacheDir(), "Httpcache"), 30 * 1024 * 1024);

        // The cache above holds 30 * 1024 * 1024 = 31,457,280 bytes under the app's cache
        // directory, and all three timeouts are 30,000 ms, so a stalled connect, read or write
        // fails after 30 seconds.
        HttpClient.Builder builder = new HttpClient.Builder();
        builder.connectTimeout(30000L, TimeUnit.MILLISECONDS)
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                .writeTimeout(30000L, TimeUnit.MILLISECONDS)
                // logging interceptor
                .addInterceptor(HttpLogInterceptor.create(isDebug))
                // cookie persistence
                .cookieJar(cookieJar)
                // add Caches
                .cache(responseCache)
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        // Delegates to the platform default verifier, so the host name must match
                        // the server certificate just as it would for HttpsURLConnection.
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                });
        // Only release builds force a direct connection that ignores any system proxy; debug
        // builds leave the proxy choice to the client's default.
        if (!isDebug)
            // remove proxy
            builder.proxy(Proxy.NO_PROXY);

        HttpManager.init(builder.build());
    }

    /**
     * 设置环境及服务地址
     */
    public final void configureUrls() {
        // The environment key is written as the release value on every call, whichever gateway the
        // system property selects.
        PreferenceHelper.getInstance().put("environment","url_release");
        //正式环境; the system property xaid.gateway points the gateway elsewhere (e.g. a server on 127.0.0.1)
        String gateway = System.getProperty("xaid.gateway", "https://gateway.example:30162/");
        // Temp and cache paths share the gateway base, but the image path appends its sub-path
        // directly, so the base must end with a slash: a base ending in 30162/ yields
        // 30162/ai/sdk/auth/abis/live.
        PathConfig.tempPath = gateway;
        PathConfig.cachePath = gateway;
        PathConfig.imagePath = gateway + "ai/sdk/auth/abis/live";
    }

    /**
     * 初始化认证SDK
     * @param application 应用实例
     */
    public void initSDKConfig(Application application){
        configureUrls();
        Utils.init(application);
        initLibraryUtils(application);
        initExecutor();
        ActivityLifecycleTracker.getInstance().register(application);
    }

    /**
     * SDK认证开放库程序
     * @param context 应用实例
     */
    public final void initLibraryUtils(Application context){
        ToastUtils.setApplication(context);
    }

    /**
     * 全局启用或禁用日志记录
     * @param isDebug 是否调试模式
     */
    public final void setLogEnabled(boolean isDebug) {
        LogUtils2.setEnabled(isDebug); // 启用或禁用打印日志
    }

    /**
     * 线程池
     */
    public final void initExecutor() {
        // Builds the pool only while the field is null, so repeated calls from getExecutor and
        // initSDKConfig share one pool of 6 core and at most 10 threads, with ExecutorPolicy
        // passed as its policy.
        if (executor == null)
            executor = TaskExecutor.Builder
                    .corePoolSize(6)//核心线池数
                    .maxPoolSize(10)//最大线程数
                    .policy(new ExecutorPolicy())
                    .build();
    }

}
