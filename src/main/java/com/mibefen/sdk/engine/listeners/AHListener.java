package com.mibefen.sdk.engine.listeners;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.adformat.AdFormat;

/**
 * The app's listener for ads that the SDK blocks; called on the main thread.
 */
public interface AHListener {
    /**
     * ad and adUnitId may be null. reasons lists why the ad was blocked.
     */
    void onAdBlocked(@Nullable Object ad, @Nullable String adUnitId, @NonNull AdFormat adFormat, @NonNull AdBlockReason[] reasons);
}
