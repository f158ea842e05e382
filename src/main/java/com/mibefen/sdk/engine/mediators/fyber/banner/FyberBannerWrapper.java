package com.mibefen.sdk.engine.mediators.fyber.banner;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

/**
 * Identifies a Fyber FairBid banner for MibeFen: its placement id and the container the app shows
 * the banner in.
 */
public class FyberBannerWrapper {
    /**
     * Tells which Fyber banner the container belongs to.
     */
    @NonNull
    private final String placementId;
    /**
     * The view the app shows this placement's banner in.
     */
    @NonNull
    private final ViewGroup container;

    public FyberBannerWrapper(@NonNull String placementId, @NonNull ViewGroup container) {
        this.placementId = placementId;
        this.container = container;
    }

    @NonNull
    public String getPlacementId() {
        return placementId;
    }

    @NonNull
    public ViewGroup getContainer() {
        return container;
    }
}
