package com.mibefen.sdk.engine.mediators.vungle.rewarded;

import androidx.annotation.NonNull;

/**
 * Identifies a Vungle rewarded video for MibeFen: the app passes it with its PlayAdCallback when it adds
 * the ad.
 */
public class VungleRewardedAd {
    /**
     * Should be the reference id the app loads and plays this rewarded ad with.
     */
    @NonNull
    private final String placementReferenceId;

    public VungleRewardedAd(@NonNull String placementReferenceId) {
        this.placementReferenceId = placementReferenceId;
    }

    @NonNull
    public String getPlacementReferenceId() {
        return placementReferenceId;
    }
}
