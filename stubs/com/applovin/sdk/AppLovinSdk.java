// Stand-in for AppLovin MAX (com.applovin:applovin-sdk), which is not served here: only the members the app calls.
package com.applovin.sdk;

import android.content.Context;

import standin.AdStandIn;

public class AppLovinSdk {
    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private String mediationProvider;

    public interface SdkInitializationListener {
        /**
         * The AppLovin SDK passes an AppLovinSdkConfiguration to this callback; this stub passes
         * none.
         */
        void onSdkInitialized();
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    /**
     * Always reports success; nothing is initialized.
     */
    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        AdStandIn.post(listener::onSdkInitialized);
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    /** The debugger screen is not rebuilt; nothing opens. */
    public void showMediationDebugger() {
    }
}
