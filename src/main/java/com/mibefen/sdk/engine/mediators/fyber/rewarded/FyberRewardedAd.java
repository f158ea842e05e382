package com.mibefen.sdk.engine.mediators.fyber.rewarded;

import androidx.annotation.NonNull;

/**
 * Identifies a Fyber FairBid rewarded ad for MibeFen: the app passes it, with the placement id it
 * loads, when it adds the rewarded ad.
 */
public class FyberRewardedAd {
    /**
     * Should be the same placement id the app loads this rewarded ad with.
     */
    @NonNull
    private final String placementId;

    public FyberRewardedAd(@NonNull String placementId) {
        this.placementId = placementId;
    }

    @NonNull
    public String getPlacementId() {
        return placementId;
    }
}
