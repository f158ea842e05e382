/*
 * Callbacks a mediation platform receives for one direct-mediation ad: verified, blocked, not
 * verified with a reason, or blocked on display. Each carries the ad, its format, the network id
 * and name, and a timestamp; the two block callbacks add reasons and a placement id.
 */
package com.mibefen.sdk.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.adformat.AdFormat;

/**
 * The mediation platform's listener for the verdict on a direct-mediation ad.
 */
public interface AdQualityListener {
    void onAdVerified(@Nullable Object ad, @NonNull AdFormat adFormat, int adSdkId, @Nullable String adSdkName, long timestamp);

    void onAdBlocked(@Nullable Object ad, @NonNull AdFormat adFormat, @NonNull AdBlockReason[] reasons, @NonNull String placementId, int adSdkId, @Nullable String adSdkName, long timestamp);

    void onAdNotVerified(@Nullable Object ad, @NonNull AdFormat adFormat, @NonNull DirectMediationAdNotVerifyReason reason, int adSdkId, @Nullable String adSdkName, long timestamp);

    /**
     * Comes through the display path (AdQualityAdapterManager.onAdDisplayed), separate from
     * onAdBlocked at verification.
     */
    void onAdBlockedOnDisplay(@Nullable Object ad, @NonNull AdFormat adFormat, @NonNull AdBlockReason[] reasons, @NonNull String placementId, int adSdkId, @Nullable String adSdkName, long timestamp);
}
