/*
 * Sets up, once per test and before the module is built, everything ServiceBus reaches outside its
 * own code, and returns the analytics server, which the caller must stop. State that earlier tests
 * leave behind is cleared first: the UA sign-in, the registered resource addresses and the static
 * ReckonAgent. Each provider class is entered in the package manager under its own package and
 * then created once per authority. ReckonService is reached through a real instance's binder, and
 * the activity manager lists it as the only running service.
 */
package com.dalvalia.servicebus;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;

import com.ralvalor.reckon.ReckonAgent;
import com.ralvalor.reckon.service.ReckonService;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;

import stubs.reckon.AnalyticsServerStandIn;
import stubs.rsb.ResourceAddressStandIn;
import stubs.ua.UaClientStandIn;

/**
 * Puts the outside apps and the analytics server ServiceBus talks to on this machine: the UA client
 * and resource-address providers as installed packages, the analytics stand-in on 127.0.0.1 (the
 * reckon.ip/reckon.port setting points at it) and ReckonService bindable and listed as running.
 */
public final class ServiceBusStandIns {

    public static AnalyticsServerStandIn install(Application app) throws IOException {
        UaClientStandIn.signOut();
        ResourceAddressStandIn.clear();
        installProvider(app, UaClientStandIn.class, "com.ralvalor.uaac",
                UaClientStandIn.CREDENTIAL_AUTHORITY, UaClientStandIn.TOKEN_AUTHORITY);
        installProvider(app, ResourceAddressStandIn.class, "com.ydjw.rsb", ResourceAddressStandIn.AUTHORITY);

        // The server is given port 0 and the port it reports is what goes into reckon.port, so the
        // property and the server always agree.
        AnalyticsServerStandIn server = new AnalyticsServerStandIn(0);
        System.setProperty("reckon.ip", "127.0.0.1");
        System.setProperty("reckon.port", String.valueOf(server.port()));

        ComponentName service = new ComponentName(app, ReckonService.class);
        // Binding to this component returns the binder of a real created ReckonService, so the
        // module talks to the actual service code.
        shadowOf(app).setComponentNameAndServiceForBindService(service,
                Robolectric.buildService(ReckonService.class).create().get().onBind(new Intent()));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = service;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        // The agent is a process-wide singleton holding the first Application; each test has a new one.
        try {
            // A private static field read by reflection: if it is renamed, install fails with
            // IllegalStateException instead of leaving the previous test's agent in place.
            Field agent = ReckonAgent.class.getDeclaredField("reckonAgent");
            agent.setAccessible(true);
            agent.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    /**
     * Builds one ProviderInfo per authority, all with the same class and ApplicationInfo; with no
     * authorities, only an empty package is installed.
     */
    private static void installProvider(Application app, Class<? extends ContentProvider> cls, String pkg,
                                        String... authorities) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = ai;
        info.providers = new ProviderInfo[authorities.length];
        for (int i = 0; i < authorities.length; i++) {
            ProviderInfo pi = new ProviderInfo();
            pi.authority = authorities[i];
            pi.name = cls.getName();
            pi.packageName = pkg;
            pi.applicationInfo = ai;
            info.providers[i] = pi;
        }
        shadowOf(app.getPackageManager()).installPackage(info);
        for (ProviderInfo pi : info.providers) {
            // Creates and attaches a separate provider instance for each authority, so queries to
            // either UA authority reach an instance of cls.
            Robolectric.buildContentProvider(cls).create(pi);
        }
    }

    private ServiceBusStandIns() {
    }
}
