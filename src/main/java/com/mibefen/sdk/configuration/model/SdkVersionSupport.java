package com.mibefen.sdk.configuration.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;

import p.haeg.ads.AdUtils2;
import p.haeg.ads.AdapterMismatchInfo;

/**
 * One row of the "native_ad_support" table: the ad network versions (min - max) that one SDK
 * version supports, checked against the ad network version integrated in the app.
 */
public class SdkVersionSupport {

    @NonNull
    private final AdSdk adSdk;
    @NonNull
    private final String adapterVersion;
    @NonNull
    private final String sdkVersion;
    @NonNull
    private String minVersion;
    @NonNull
    private String maxVersion;

    /**
     * min and max both start at one version, so the range first holds that version alone.
     */
    public SdkVersionSupport(@NonNull AdSdk adSdk, @NonNull String adapterVersion, @NonNull String sdkVersion, @NonNull String minAdNetworkVersion) {
        this.adSdk = adSdk;
        this.adapterVersion = adapterVersion;
        this.sdkVersion = sdkVersion;
        this.minVersion = minAdNetworkVersion;
        this.maxVersion = minAdNetworkVersion;
    }

    /** Widens the supported range so that it holds adNetworkVersion. */
    public void updateMinMaxVersions(@NonNull String sdkVersion, @NonNull String adNetworkVersion) {
        int version = AdUtils2.parseVersionCode(adNetworkVersion);
        // An empty bound takes the first version given. The bounds are compared as parsed version
        // codes, not as strings. For example, a range of 20.1.0–20.1.0 updated with 21.0.0 becomes
        // 20.1.0–21.0.0.
        if (minVersion.isEmpty() || version < AdUtils2.parseVersionCode(minVersion)) {
            minVersion = adNetworkVersion;
        }
        if (maxVersion.isEmpty() || version > AdUtils2.parseVersionCode(maxVersion)) {
            maxVersion = adNetworkVersion;
        }
    }

    @NonNull
    public AdapterStatus getAdapterStatus() {
        int version = AdUtils2.parseVersionCode(adapterVersion);
        // Both bounds are inclusive, so a version equal to min or max counts as COMPLETE.
        return version >= AdUtils2.parseVersionCode(minVersion) && version <= AdUtils2.parseVersionCode(maxVersion)
                ? AdapterStatus.COMPLETE : AdapterStatus.VERSION_MISMATCH;
    }

    /** The mismatch for the debug table and the host's listener; null when the versions match. */
    @Nullable
    public AdapterMismatchInfo getAdapterMismatchInfo() {
        if (getAdapterStatus() == AdapterStatus.COMPLETE) {
            return null;
        }
        // The supported range is sent as text "min - max", for example "20.1.0 - 21.0.0".
        return new AdapterMismatchInfo(adSdk, adapterVersion, sdkVersion, minVersion + " - " + maxVersion);
    }

    @NonNull
    public String getMinVersion() {
        return minVersion;
    }

    @NonNull
    public String getMaxVersion() {
        return maxVersion;
    }
}
