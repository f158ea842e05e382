/*
 * Holds the three things the app hands in for one banner, typed as Object so any network's view
 * and listener fit; each getter returns exactly what the constructor stored.
 */
package com.mibefen.sdk.engine.adformat.banner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;

/**
 * One banner for MibeFen.addBannerViews: its network, its view and the app's listener on it.
 */
public class BannerDetails {

    @NonNull
    private final AdSdk sdkAdNetwork;
    @NonNull
    private final Object adViews;
    /**
     * Nullable because a banner may come without an app listener; null is stored as is.
     */
    @Nullable
    private final Object adListeners;

    public BannerDetails(@NonNull AdSdk sdkAdNetwork, @NonNull Object adViews, @Nullable Object adListeners) {
        this.sdkAdNetwork = sdkAdNetwork;
        this.adViews = adViews;
        this.adListeners = adListeners;
    }

    @NonNull
    public AdSdk getSdkAdNetwork() {
        return sdkAdNetwork;
    }

    @NonNull
    public Object getAdViews() {
        return adViews;
    }

    @Nullable
    public Object getAdListeners() {
        return adListeners;
    }
}
