package com.mibefen.sdk.engine.mediators.unity.rewarded;

import androidx.annotation.NonNull;

/**
 * Identifies a Unity Ads rewarded video for MibeFen: the app passes it, with the placement id it
 * loads, when it adds the rewarded ad.
 */
public class UnityRewardedAd {
    /**
     * Should be the same placement id the app loads this rewarded ad with.
     */
    @NonNull
    private final String placementId;

    public UnityRewardedAd(@NonNull String placementId) {
        this.placementId = placementId;
    }

    @NonNull
    public String getPlacementId() {
        return placementId;
    }
}
