package com.mibefen.sdk.engine.mediators.adcolony.banner;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

/**
 * Identifies an AdColony banner for MibeFen: the container the app shows the AdColony banner view
 * in. The app registers the listener MibeFen returns with its AdColony banner request.
 */
public class AdColonyBannerWrapper {
    /**
     * Passed to the adapter that is built for every filled banner view.
     */
    @NonNull
    private final ViewGroup container;

    public AdColonyBannerWrapper(@NonNull ViewGroup container) {
        this.container = container;
    }

    @NonNull
    public ViewGroup getContainer() {
        return container;
    }
}
