/*
 * Holds what an app passes to MibeFen.initialize: an API key fixed at construction, plus optional
 * settings set through chained setters that each return this. Unset values read as empty or off:
 * empty arrays and map, timeout 0, and debug settings with debug and blockAll off and no domains.
 */
package com.mibefen.sdk.configuration;

import androidx.annotation.NonNull;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the app passes to MibeFen.initialize: its API key and optional settings. An empty array
 * means every value is allowed.
 */
public class AHSdkConfiguration {

    @NonNull
    private final String apiKey;
    /**
     * Defaults to false, so ads are not muted unless setMuteAds(true) is called.
     */
    private boolean muteAds;
    @NonNull
    private AdSdk[] monitoredAdNetworks = new AdSdk[0];
    @NonNull
    private Map<AdSdk, Map<AdFormat, List<String>>> monitoredSpecificAdNetworks = new HashMap<>();
    /** Seconds; below 1 the ad timeout is off. */
    private int adTimeoutSeconds;
    @NonNull
    private AdFormat[] adTimeoutFormats = new AdFormat[0];
    @NonNull
    private AdSdk[] adTimeoutAdNetworks = new AdSdk[0];
    @NonNull
    private AHSdkDebugSettings debugSettings = new AHSdkDebugSettings(false, false, null);

    public AHSdkConfiguration(@NonNull String apiKey) {
        this.apiKey = apiKey;
    }

    public AHSdkConfiguration setMuteAds(boolean muteAds) {
        this.muteAds = muteAds;
        return this;
    }

    public AHSdkConfiguration setMonitoredAdNetworks(@NonNull AdSdk... monitoredAdNetworks) {
        // The array is stored as passed, not copied, so later changes by the caller show through
        // the getter.
        this.monitoredAdNetworks = monitoredAdNetworks;
        return this;
    }

    public AHSdkConfiguration setMonitoredSpecificAdNetworks(@NonNull Map<AdSdk, Map<AdFormat, List<String>>> monitoredSpecificAdNetworks) {
        this.monitoredSpecificAdNetworks = monitoredSpecificAdNetworks;
        return this;
    }

    /**
     * Sets all three together. A seconds value below 1 leaves the timeout off, whatever formats
     * and networks are given.
     */
    public AHSdkConfiguration setAdTimeout(int seconds, @NonNull AdFormat[] formats, @NonNull AdSdk[] adNetworks) {
        this.adTimeoutSeconds = seconds;
        this.adTimeoutFormats = formats;
        this.adTimeoutAdNetworks = adNetworks;
        return this;
    }

    public AHSdkConfiguration setDebugSettings(@NonNull AHSdkDebugSettings debugSettings) {
        this.debugSettings = debugSettings;
        return this;
    }

    @NonNull
    public String getApiKey() {
        return apiKey;
    }

    public boolean shouldMuteAds() {
        return muteAds;
    }

    @NonNull
    public AdSdk[] getMonitoredAdNetworks() {
        return monitoredAdNetworks;
    }

    @NonNull
    public Map<AdSdk, Map<AdFormat, List<String>>> getMonitoredSpecificAdNetworks() {
        return monitoredSpecificAdNetworks;
    }

    /** Ad timeout in seconds. */
    public int getAdTimeoutSeconds() {
        return adTimeoutSeconds;
    }

    /** Ad formats the ad timeout applies to. */
    @NonNull
    public AdFormat[] getAdTimeoutFormats() {
        return adTimeoutFormats;
    }

    /** Ad networks the ad timeout applies to. */
    @NonNull
    public AdSdk[] getAdTimeoutAdNetworks() {
        return adTimeoutAdNetworks;
    }

    @NonNull
    public AHSdkDebugSettings getDebugSettings() {
        return debugSettings;
    }

    public boolean getDebugMode() {
        // Read through debugSettings each time, so a later setDebugSettings changes the result.
        return debugSettings.isDebug();
    }
}
