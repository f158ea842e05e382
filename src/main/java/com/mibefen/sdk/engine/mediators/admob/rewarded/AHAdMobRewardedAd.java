package com.mibefen.sdk.engine.mediators.admob.rewarded;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.rewarded.RewardedAd;

/**
 * Holds the app's AdMob rewarded ad: pass this to MibeFen, hand the returned load callback to the ad's load
 * call, and show the ad from here once it has loaded.
 */
public class AHAdMobRewardedAd {
    /**
     * Null until the loaded ad is set. Check it before showing.
     */
    @Nullable
    private RewardedAd ad;

    @Nullable
    public RewardedAd getAdMobRewardedAd() {
        return ad;
    }

    /**
     * Passing null clears the held ad.
     */
    public void setRewardedAd(@Nullable RewardedAd ad) {
        this.ad = ad;
    }
}
