package com.mibefen.sdk.engine.mediators.fyber.interstitial;

import androidx.annotation.NonNull;

/**
 * Identifies a Fyber FairBid interstitial ad for MibeFen: the app passes it, with the placement id it
 * loads, when it adds the interstitial ad.
 */
public class FyberInterstitialAd {
    /**
     * Should be the same placement id the app loads this interstitial with.
     */
    @NonNull
    private final String placementId;

    public FyberInterstitialAd(@NonNull String placementId) {
        this.placementId = placementId;
    }

    @NonNull
    public String getPlacementId() {
        return placementId;
    }
}
