package com.mibefen.sdk.engine.mediators.unity.interstitial;

import androidx.annotation.NonNull;

/**
 * Identifies a Unity Ads interstitial for MibeFen: the app passes it, with the surfacing (placement)
 * id it loads, when it adds the interstitial.
 */
public class UnityInterstitialAd {
    /**
     * The surfacing id is the placement id that Unity Ads loads with. It must not be null.
     */
    @NonNull
    private final String surfacingId;

    public UnityInterstitialAd(@NonNull String surfacingId) {
        this.surfacingId = surfacingId;
    }

    @NonNull
    public String getSurfacingId() {
        return surfacingId;
    }
}
