package stubs.backend;

import android.app.Application;

import com.lorriren.xaid.common.XaidApplication;
import com.lorriren.xaid.module.receive.bean.BrideRaCommonParameterEntity;

import java.util.UUID;

/** Points the SDK at the backend stand-in as a host app's initSDK would. */
public final class TestSdk {
    private TestSdk() {
    }

    /** Starts the stand-in, runs initSDK against it and returns the stand-in's base URL. */
    public static String init(Application app, String des3Key) throws Exception {
        String base = BackendStandIn.start(des3Key);
        System.setProperty("xaid.gateway", base + "gw/");
        BrideRaCommonParameterEntity params = new BrideRaCommonParameterEntity();
        params.setAppId("app-" + UUID.randomUUID());
        params.setOrgId("org-test");
        params.setDes3Key(des3Key);
        params.setSignServerUrl(base + "sign");
        params.setVerifyServerUrl(base + "verify");
        XaidApplication.getAppInstance().initSDK(app, params);
        // initSDK installs the app's crash handler, which would end the whole test JVM on a later
        // background thread's error (e.g. React Native's JS engine, which can't load here).
        Thread.setDefaultUncaughtExceptionHandler(null);
        return base;
    }
}
