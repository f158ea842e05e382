package com.mibefen.sdk.engine.mediators.ironsource.rewarded;

import androidx.annotation.Nullable;

/**
 * Identifies an ironSource rewarded video for MibeFen: the app passes it with its
 * RewardedVideoListener when it adds the rewarded ad.
 */
public class IronsourceRewardedAd {
    /**
     * Nullable, unlike the ids of the other networks, so readers must handle a missing placement.
     */
    @Nullable
    private final String placementId;

    public IronsourceRewardedAd(@Nullable String placementId) {
        this.placementId = placementId;
    }

    @Nullable
    public String getPlacementId() {
        return placementId;
    }
}
