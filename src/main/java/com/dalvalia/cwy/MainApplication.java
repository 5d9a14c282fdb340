/*
 * Sets up the React Native host for the app. Developer support follows BuildConfig.DEBUG, and the
 * JS entry module is "index". The package list joins React's main package, the app's own native
 * packages and an adapter over the unimodules registry. onCreate initialises AOSPClient and then
 * SoLoader on application start.
 */
package com.dalvalia.cwy;

import android.app.Application;

import com.dalvalia.cwy.generated.BasePackageList;
import com.dalvalia.cwy.intent.handler.RNIntentHandlerPackage;
import com.dalvalia.cwy.network.RCTNetworkPackage;
import com.dalvalia.cwy.oauth.xaid.RCTOAuthXAIDPackage;
import com.dalvalia.cwy.wechat.RNWXPackage;
import com.dalvalia.encrypt.RNEncryptPackage;
import com.dalvalia.file.FileSearchPackage;
import com.dalvalia.getui.embed.RNGTEmbedPackage;
import com.dalvalia.servicebus.RNServiceBusPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.ralvalor.aosp.library.AOSPClient;

import org.unimodules.adapters.react.ModuleRegistryAdapter;
import org.unimodules.adapters.react.ReactModuleRegistryProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: hosts React Native with the app's native module packages and the Expo
 * unimodules.
 */
public class MainApplication extends Application implements ReactApplication {
    /**
     * The registry provider is built once per application from the generated base package list.
     * The adapter added in getPackages shares it.
     */
    private final ReactModuleRegistryProvider mModuleRegistryProvider =
            new ReactModuleRegistryProvider(new BasePackageList().getPackageList(), null);

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return BuildConfig.DEBUG;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // Builds a new list on each call. MainReactPackage supplies React Native's core
            // modules, the next eight packages add the app's own modules, and the unimodules
            // adapter comes last.
            List<ReactPackage> packages = new ArrayList<>();
            packages.add(new MainReactPackage());
            packages.add(new RNIntentHandlerPackage());
            packages.add(new RCTNetworkPackage());
            packages.add(new RNWXPackage());
            packages.add(new RNEncryptPackage());
            packages.add(new FileSearchPackage());
            packages.add(new RNGTEmbedPackage());
            packages.add(new RNServiceBusPackage());
            packages.add(new RCTOAuthXAIDPackage());
            packages.add(new ModuleRegistryAdapter(mModuleRegistryProvider));
            return packages;
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AOSPClient.initAOSPClient(this);
        // The false argument tells SoLoader the app is not a native exopackage. SoLoader must be
        // ready before React Native loads its native libraries.
        SoLoader.init(this, false);
    }
}
