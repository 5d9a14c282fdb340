/*
 * Sets up the SDK's process-wide state on an Android Application and tears it down again. initSDK
 * first runs initActivityLifecycle, which stores the Application and starts crash handling, the
 * country database, the network receiver, the X5 web view and a foreground/background monitor. It
 * then copies the key, ids and server URLs from the parameter entity into static fields and passes
 * the debug flag on. destroySDK undoes the cache, receiver and executor parts so setup can run
 * again. All state lives in static fields, shared by every instance.
 */
package com.lorriren.xaid.common;

import android.app.Application;

import app.api.endpoints.AppConfig2;
import app.api.endpoints.PathConfig;
import app.core.base.common.util.tools.ActivityLifecycleMonitor;
import app.logging.LogUtils2;
import app.db.CountryDatabase;
import app.identity.auth.CrashHandler;
import app.identity.auth.IdentityCache;
import com.meldavik.live.MeldavikApplication;
import com.lorriren.xaid.common.config.AppConfig;
import com.lorriren.xaid.common.mvp.NetStateChangeReceiver;
import com.lorriren.xaid.module.receive.bean.BrideRaCommonParameterEntity;
import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;

public class XaidApplication {

    public static String isBankFaceSDK;
    public static Application mLibApp;                 // 全局唯一的上下文
    public static XaidApplication mInstance;

    public static String appId;                        // AppId
    public static String orgId;                        // OrgId
    public static String signServerUrl;
    public static String verifyServerUrl;

    public static String ctidOrgId;
    public static String ctidAppId;

    public static String serviceTab;

    public static boolean isInitActivityLifeCycle = false;

    /**
     * Creates the instance lazily on first call; every field is static, so the instance itself
     * carries no state.
     */
    public static XaidApplication getAppInstance() {
        if (mInstance == null) mInstance = new XaidApplication();
        return mInstance;
    }

    public static Application getContext() {
        return mLibApp;
    }

    // ----------------------------------------------------------------------------------------------------------------初始化功能
    public void initSDK(Application mApplication, BrideRaCommonParameterEntity stParams){
        // Runs first so mLibApp and the lifecycle setup exist before the parameters are applied;
        // if setup already ran, the Application stored earlier is kept.
        initActivityLifecycle(mApplication);

        // stParams must not be null: this first read would throw after lifecycle setup has already
        // run, leaving the key, ids and URLs unset.
        boolean isDebug = stParams.isDebug();
        PathConfig.encryptKey = stParams.getDes3Key();
        appId = stParams.getAppId();
        orgId = stParams.getOrgId();
        signServerUrl = stParams.getSignServerUrl();
        verifyServerUrl = stParams.getVerifyServerUrl();

        // The debug flag goes to both the live module and AppConfig; the Application-taking
        // initSDKConfig overload already ran during lifecycle setup.
        MeldavikApplication.getAppInstance().initSDK(mApplication, isDebug);
        AppConfig.INSTANCE.initSDKConfig(isDebug);
    }

    public void initActivityLifecycle(Application mApplication) {
        // This guard makes the setup run only once until destroySDK. Later calls before that,
        // including the one from initSDK, do nothing.
        if (!isInitActivityLifeCycle) {
            isInitActivityLifeCycle = true;

            // Stored before the other steps, so getContext returns this Application from here on.
            mLibApp = mApplication;

            CrashHandler.getInstance().init(mApplication);

            CountryDatabase.initDatabase(mApplication);

            // 清空缓存信息
            IdentityCache.initialize(mApplication).clear();

            AppConfig.INSTANCE.initSDKConfig(mApplication);

            NetStateChangeReceiver.registerReceiver(mApplication);

            initX5Webview(mApplication);

            // Going to background sets livenessEnabled true; returning sets it false and sets
            // retryEnabled true, which nothing here resets.
            new ActivityLifecycleMonitor().start(mApplication, new ActivityLifecycleMonitor.Callback() {
                @Override
                public void onForeground() {
                    AppConfig2.livenessEnabled = false;
                    AppConfig2.retryEnabled = true;
                }

                @Override
                public void onBackground() {
                    AppConfig2.livenessEnabled = true;
                }
            });

        }
    }

    /**
     * The parameter shadows the static mLibApp; the settings map and no-Wi-Fi download flag are
     * applied before initX5Environment, and both callbacks only log.
     */
    private void initX5Webview(Application mLibApp) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("use_speedy_classloader", true);
        QbSdk.initTbsSettings(map);
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.initX5Environment(mLibApp, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                LogUtils2.log("开启TBS===X5加速成功 - onCoreInitFinished");
            }

            @Override
            public void onViewInitFinished(boolean b) {
                LogUtils2.log("开启TBS===X5加速成功-onViewInitFinished,isX5Core =" + b);
            }
        });
    }

    /**
     * Clears the cache, unregisters the receiver and resets isInitActivityLifeCycle, so a later
     * initActivityLifecycle call runs the setup again.
     */
    public void destroySDK(Application mLibApp) {
        // 清空缓存信息
        IdentityCache.initialize(mLibApp).clear();
        // Pairs with registerReceiver in setup; nothing here checks the flag, so these steps run
        // even if setup never did.
        NetStateChangeReceiver.unregisterReceiver(mLibApp);
        AppConfig.INSTANCE.closeExecutor();
        isInitActivityLifeCycle = false;
    }

}
