package com.mibefen.sdk.engine.mediators.vungle.interstitial;

import androidx.annotation.NonNull;

/**
 * Identifies a Vungle interstitial for MibeFen: the app passes it with its PlayAdCallback when it adds
 * the ad.
 */
public class VungleInterstitialAd {
    /**
     * Should be the reference id the app loads and plays this interstitial with.
     */
    @NonNull
    private final String placementReferenceId;

    public VungleInterstitialAd(@NonNull String placementReferenceId) {
        this.placementReferenceId = placementReferenceId;
    }

    @NonNull
    public String getPlacementReferenceId() {
        return placementReferenceId;
    }
}
