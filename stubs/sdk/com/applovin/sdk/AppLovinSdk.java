// Stand-in for the AppLovin SDK: the SDK instance, which keeps its settings and the ad it loaded last.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    public static final String VERSION = "11.6.0";
    private static AppLovinSdk instance;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    /** The ad the SDK loaded last (its response JSON travels with it). */
    private AppLovinAd currentAd;

    /**
     * The context is ignored; every caller gets the same instance.
     */
    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    /** Records the ad the SDK has just loaded. */
    public void setCurrentAd(AppLovinAd ad) {
        currentAd = ad;
    }
}
