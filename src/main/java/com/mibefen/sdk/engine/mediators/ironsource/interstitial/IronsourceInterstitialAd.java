package com.mibefen.sdk.engine.mediators.ironsource.interstitial;

import androidx.annotation.Nullable;

/**
 * Identifies an ironSource interstitial for MibeFen: the app passes it with its
 * InterstitialListener when it adds the interstitial.
 */
public class IronsourceInterstitialAd {
    /**
     * Nullable, unlike the ids of the other networks, so readers must handle a missing placement.
     */
    @Nullable
    private final String placementId;

    public IronsourceInterstitialAd(@Nullable String placementId) {
        this.placementId = placementId;
    }

    @Nullable
    public String getPlacementId() {
        return placementId;
    }
}
