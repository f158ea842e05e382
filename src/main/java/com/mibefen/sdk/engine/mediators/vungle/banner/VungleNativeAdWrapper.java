package com.mibefen.sdk.engine.mediators.vungle.banner;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

/**
 * Identifies a Vungle native banner for MibeFen: the container the app shows the banner in.
 */
public class VungleNativeAdWrapper {
    /**
     * The view the app shows the Vungle native banner in.
     */
    @NonNull
    private final ViewGroup container;

    public VungleNativeAdWrapper(@NonNull ViewGroup container) {
        this.container = container;
    }

    @NonNull
    public ViewGroup getContainer() {
        return container;
    }
}
